/*
 * A libGDX Decal that animates its position, color and size from a start value to a target value,
 * and can also move freely under velocity steering. Each setTarget method stores the current value
 * as the source and resets that property's Timer. The loop, loopOnce and oscillate methods then
 * advance the Timer by delta and pass the resulting fraction to lerpPos, lerpCol or lerpSize.
 * Positions follow a straight line, or a quadratic or cubic Bezier curve through randomly offset
 * control points. setColor, setPosition and setDimensions also set the target to the new value, so
 * any animation already in progress stops at that value.
 */
package com.belrimex.livepixels;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g3d.decals.Decal;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.belrimex.livepixels.utils.ColorUtils;
import com.belrimex.livepixels.utils.MyRandom;
import com.belrimex.livepixels.utils.Pool;
import com.belrimex.livepixels.utils.VectorUtils;

public class Boid extends Decal {
	/**
	 * One full sine period, so a random delay or offset in [0, PI2) can start an oscillation
	 * anywhere in its cycle.
	 */
	private static final float PI2 = MathUtils.PI * 2;
	
	/**
	 * Line gives two path points, Curve adds one random control point and Wave adds two.
	 */
	public enum PathType{
		Line, Curve, Wave;
	}
	
	/**
	 * Per-property clock: loop and loopOnce read time as a fraction of one unit, oscillate reads
	 * it as radians.
	 */
	private static class Timer{
		private float time;
		private float delay;
		
		public float oscillate(float delta, float min, float max, boolean startMin){
			float t = 0;
			delta = delayedDelta(delta);
			time += delta;
			// A negative time, from a negative offset, holds the wave at its starting value until
			// time reaches zero.
			if(!(time<0)) t = time;
			// With min 0, max 1 and startMin, amplitude and offset are both 0.5, so t = 0 gives
			// 0.5 * -1 + 0.5 = 0.
			final float amplitude = (max-min)/2f;
			final float offset = (min+max)/2f;
			if(startMin)
				return amplitude * (float) Math.cos(t + Math.PI) + offset;
			else
				return amplitude * (float) Math.sin(t) + offset;
		}
		
		public float loop(float delta){
			delta = delayedDelta(delta);

			time+=delta;
			// Wraps the time, so a time of 2.3 gives 0.3.
			return time % 1;
		}

		public float loopOnce(float delta){
			delta = delayedDelta(delta);
			
			time+=delta;
			// Clamps at 1 so the animation rests on the target, while time keeps growing.
			return (time>1) ? 1 : time;
		}	
		
		public boolean loopComplete(){
			return (time>=1);
		}
				
		/**
		 * Spends the delay first and lets only the surplus through: with delay 0.3 and delta 0.5,
		 * delay becomes -0.2, so 0.2 is returned and delay is cleared.
		 */
		private float delayedDelta(float delta){
			if(delay > 0){
				delay -=delta;
				
				if(delay<0){
					delta = -delay;
					delay = 0;
				}else{
					delta = 0;
				}
			}
			
			return delta;
		}
		
		/**
		 * Replaces any remaining delay rather than adding to it.
		 */
		public void delay(float delay){
			this.delay = delay;
		}
				
		public void offset(float offset){
			time += offset;
		}
		
		/**
		 * Also clears the delay, so a delay must be set after the setTarget call that resets this
		 * timer.
		 */
		public void reset(){
			time = 0;
			delay = 0;
		}
	}
	
	/**
	 * Used only by steer and move, separate from the path animation.
	 */
	private final Vector3 velocity = new Vector3();
	
	/**
	 * Bezier control points, of which only the first pathPoints (2 to 4) are used.
	 */
	private final Vector3[] path = new Vector3[4];
	private int pathPoints;

	/**
	 * Mirrors the color last sent to the Decal so it can serve as the source of the next color
	 * animation.
	 */
	private final Color color = new Color();
	/**
	 * Hue, saturation, brightness and alpha, so colors are blended in HSB space.
	 */
	private final float[] srcColorHSB = new float[4];
	private final float[] dstColorHSB = new float[4];
	
	private final Vector2 srcSize = new Vector2();
	private final Vector2 dstSize = new Vector2();
		
	private final Timer posTimer = new Timer();
	private final Timer colTimer = new Timer();
	private final Timer sizeTimer = new Timer();
	
	public boolean visible = true;
	public final Vector3 v0 = new Vector3();
	
	/**
	 * Scratch vector shared by setTargetPos and move.
	 */
	private final Vector3 tmp = new Vector3();

	public Boid(Vector3 position, Color color){
		// Must run before setPosition below, which writes path[0] and path[1] through
		// setTargetPos.
		for(int i = 0; i < path.length; i++) path[i] = new Vector3();
	
		setTextureRegion(new TextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Blank)));
		setBlending(-1,-1);
		setDimensions(1,1);
		setColor(color);
		setPosition(position);
	}
	
	public void setTarget(float x, float y, float z, PathType pathType, Color color){
		setTargetPos(x, y, z, pathType);
		setTargetColor(color);
	}
	
	public void setTargetPos(Vector3 target, PathType pathType){
		setTargetPos(target.x, target.y, target.z, pathType);
	}
	
	/**
	 * For Curve, points is 3 and one control point sits at dst/3 along the direction. For Wave,
	 * points is 4 and control points sit at dst/4 and dst/2. Each control point gets a random
	 * offset scaled between 1 and dst/1.5, so for a distance of 30 a Curve control point lies 10
	 * along the direction plus up to 20 off it.
	 */
	public void setTargetPos(float x, float y, float z, PathType pathType){
		pathPoints = 0;
		// Starting from the current position lets a retarget in mid-flight continue from where the
		// boid is.
		path[pathPoints++].set(position);
		
		if(pathType != PathType.Line){
			final float dst = position.dst(x, y, z);
			final Vector3 dir = tmp.set(x, y, z).sub(position).nor();
			
			final int points = (pathType == PathType.Curve) ? 3 : 4;
			
			for(int i = 1; i < points - 1; i++){
				Vector3 offset = VectorUtils.randomVec3().scl(Game.rnd.nextFloat(1, dst/1.5f));

				path[pathPoints++].set(dir).scl(i * (dst/points)).add(offset).add(position);
			}
		}
		path[pathPoints++].set(x, y, z);

		// Restarts at alpha 0 and discards any delay.
		posTimer.reset();
	}
	
	public void setTargetPos(float x, float y, float z){
		setTargetPos(x, y, z, PathType.Line);
	}
	
	public void setTargetOffScreen(){
		setTargetPos(getRandomOffScreen(), PathType.Line);
	}
	
	public void setPosOffScreen(){
		setPosition(getRandomOffScreen());
	}
	
	public void setTargetSize(float w, float h){
		srcSize.set(dimensions);
		dstSize.set(w,h);	
		
		sizeTimer.reset();
	}

	private final Vector3 offScreenVec = new Vector3();
	/**
	 * Picks one of three faces: z at WORLDSIZE, x at -WORLDSIZE, or x at twice WORLDSIZE. The
	 * other two coordinates are random. The returned vector is shared and is overwritten on the
	 * next call.
	 */
	private Vector3 getRandomOffScreen(){
		final float size = Game.WORLDSIZE;
		
		MyRandom rnd = Game.rnd;
		switch(rnd.nextInt(3)){
		case 0: offScreenVec.set(rnd.nextFloat(size), rnd.nextFloat(size), size); break;
		case 1: offScreenVec.set(-size, rnd.nextFloat(size), rnd.nextFloat(size)); break;
		case 2: offScreenVec.set(2 * size, rnd.nextFloat(size), rnd.nextFloat(size)); break;
		}
		
		return offScreenVec;
	}

	public void setTargetColor(Color color){
		setTargetColor(color.r, color.g, color.b, color.a);
	}

	/**
	 * The current color becomes the source, then the target is converted to HSB.
	 */
	public void setTargetColor(float r, float g, float b, float a){
		copyColorToSrcColor();
		
		ColorUtils.RGBtoHSB(r,g,b,a,dstColorHSB);
		colTimer.reset();
	}
	
	/**
	 * Keeps the current hue, saturation and brightness, so only transparency fades.
	 */
	public void setTargetAlpha(float alpha){
		copyColorToSrcColor();
		
		dstColorHSB[0] = srcColorHSB[0];
		dstColorHSB[1] = srcColorHSB[1];
		dstColorHSB[2] = srcColorHSB[2];
		dstColorHSB[3] = alpha;
		colTimer.reset();
	}
	
	private void copyColorToSrcColor(){
		ColorUtils.RGBtoHSB(color.r, color.g, color.b, color.a, srcColorHSB);
	}
	
	public void lerpPosCol(float alpha){
		lerpPos(alpha);
		lerpCol(alpha);
	}
	
	/**
	 * Alpha 0 gives path[0] and alpha 1 gives the last point. At alpha 0.5 the quadratic weights
	 * are 1/4, 1/2, 1/4 and the cubic weights are 1/8, 3/8, 3/8, 1/8, so the curve bends toward
	 * the control points without passing through them.
	 */
	public void lerpPos(float alpha){
		if(pathPoints == 2){
			position.set(path[0]).lerp(path[1], alpha);
		}else if(pathPoints == 3){
			// quadratic Bezier through the path points
			final float t = alpha;
			final float x = (1-t)*(1-t)*path[0].x + 2*(1-t)*t*path[1].x + t*t*path[2].x;
			final float y = (1-t)*(1-t)*path[0].y + 2*(1-t)*t*path[1].y + t*t*path[2].y;
			final float z = (1-t)*(1-t)*path[0].z + 2*(1-t)*t*path[1].z + t*t*path[2].z;
			position.set(x, y, z);
		}else if(pathPoints == 4){
			// cubic Bezier through the path points
			final float t = alpha;
			final float x = (1-t)*(1-t)*(1-t)*path[0].x + (1-t)*3*(1-t)*t*path[1].x  + (1-t)*3*t*t*path[2].x + t*t*t*path[3].x;
			final float y = (1-t)*(1-t)*(1-t)*path[0].y + (1-t)*3*(1-t)*t*path[1].y  + (1-t)*3*t*t*path[2].y + t*t*t*path[3].y;
			final float z = (1-t)*(1-t)*(1-t)*path[0].z + (1-t)*3*(1-t)*t*path[1].z  + (1-t)*3*t*t*path[2].z + t*t*t*path[3].z;
			position.set(x, y, z);
		}
		
		// Clearing the Decal's updated flag makes it rebuild its vertices for the new position.
		updated = false;
	}
	
	public void lerpCol(float alpha){
		// Hue is blended linearly, so going from 0.9 to 0.1 passes through 0.5 instead of wrapping
		// through 0.
		final float h = srcColorHSB[0] * (1 - alpha) + dstColorHSB[0] * alpha;
		final float s = srcColorHSB[1] * (1 - alpha) + dstColorHSB[1] * alpha;
		final float b = srcColorHSB[2] * (1 - alpha) + dstColorHSB[2] * alpha;
		final float a = srcColorHSB[3] * (1 - alpha) + dstColorHSB[3] * alpha;
		
		final Color c = ColorUtils.HSBtoRGBc(h, s, b, a);
		// Calls setColor0 rather than setColor, which would also reset the target and colTimer.
		setColor0(c.r, c.g, c.b, c.a);
	}
	
	public void lerpSize(float alpha){
		// Writes dimensions directly rather than through setSize, which would overwrite the target
		// size.
		dimensions.x = srcSize.x * (1 - alpha) + dstSize.x * alpha;
		dimensions.y = srcSize.y * (1 - alpha) + dstSize.y * alpha;
		
		updated = false;
	}
	
	public void loopPos(float delta){
		loopPos(delta, null);
	}
	/**
	 * Alpha repeats from 0 to 1 each time unit, jumping back to the start of the path at every
	 * wrap; interp, when given, reshapes each pass.
	 */
	public void loopPos(float delta, Interpolation interp){
		float alpha = posTimer.loop(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpPos(alpha);
	}
	public void loopCol(float delta){
		loopCol(delta, null);
	}
	public void loopCol(float delta, Interpolation interp){
		float alpha = colTimer.loop(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpCol(alpha);
	}
	
	public void loopSize(float delta){
		loopSize(delta, null);
	}
	public void loopSize(float delta, Interpolation interp){
		float alpha = sizeTimer.loop(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpSize(alpha);
	}	
	
	public void loopPosOnce(float delta){
		loopPosOnce(delta, null);
	}
	public void loopPosOnce(float delta, Interpolation interp){
		float alpha = posTimer.loopOnce(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpPos(alpha);
	}
	public void loopColOnce(float delta){
		loopColOnce(delta, null);
	}
	public void loopColOnce(float delta, Interpolation interp){
		float alpha = colTimer.loopOnce(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpCol(alpha);
	}
	
	public void loopSizeOnce(float delta){
		loopSizeOnce(delta, null);
	}
	public void loopSizeOnce(float delta, Interpolation interp){
		float alpha = sizeTimer.loopOnce(delta);
		if(interp!=null) alpha = interp.apply(alpha);
		lerpSize(alpha);
	}
	
	public boolean loopPosComplete(){
		return posTimer.loopComplete();
	}
	
	public boolean loopColComplete(){
		return colTimer.loopComplete();
	}
	
	public boolean loopSizeComplete(){
		return sizeTimer.loopComplete();
	}
	
	/**
	 * min and max bound the path fraction, so 0 to 1 travels start to target and back every 2π
	 * time units.
	 */
	public void oscillatePos(float delta, float min, float max, boolean startMin){
		lerpPos(posTimer.oscillate(delta, min, max, startMin));
	}
	public void oscillateCol(float delta, float min, float max, boolean startMin){
		lerpCol(colTimer.oscillate(delta, min, max, startMin));
	}
	public void oscillateSize(float delta, float min, float max, boolean startMin){
		lerpSize(sizeTimer.oscillate(delta, min, max, startMin));
	}
	
	public void delayPos(float delay){
		posTimer.delay(delay);
	}
	
	public void delayCol(float delay){
		colTimer.delay(delay);
	}
	
	public void delaySize(float delay){
		sizeTimer.delay(delay);
	}
	
	public void offsetPos(float offset){
		posTimer.offset(offset);
	}
	
	public void offsetCol(float offset){
		colTimer.offset(offset);
	}
	
	public void offsetSize(float offset){
		sizeTimer.offset(offset);
	}
	
	/**
	 * A random delay up to one loop period, for staggering boids; the Osc variants use up to one
	 * full sine period.
	 */
	public void rndDelayPosLoop(){
		posTimer.delay(Game.rnd.nextFloat());
	}
	public void rndDelayColLoop(){
		colTimer.delay(Game.rnd.nextFloat());
	}
	public void rndDelaySizeLoop(){
		sizeTimer.delay(Game.rnd.nextFloat());
	}
	
	public void rndDelayPosOsc(){
		posTimer.delay(Game.rnd.nextFloat(PI2));
	}
	public void rndDelayColOsc(){
		colTimer.delay(Game.rnd.nextFloat(PI2));
	}
	public void rndDelaySizeOsc(){
		sizeTimer.delay(Game.rnd.nextFloat(PI2));
	}
	
	/**
	 * Using one value for all three timers keeps position, color and size in step.
	 */
	public void rndDelayLoop(){
		float r = Game.rnd.nextFloat();
		delayPos(r);
		delayCol(r);
		delaySize(r);
	}
	public void rndDelayOsc(){
		float r = Game.rnd.nextFloat(PI2);
		delayPos(r);
		delayCol(r);
		delaySize(r);
	}
	
	/**
	 * An offset shifts the phase immediately, unlike a delay, which holds the animation still
	 * first.
	 */
	public void rndOffsetPosLoop(){
		posTimer.offset(Game.rnd.nextFloat());
	}
	public void rndOffsetColLoop(){
		colTimer.offset(Game.rnd.nextFloat());
	}
	public void rndOffsetSizeLoop(){
		sizeTimer.offset(Game.rnd.nextFloat());
	}
	
	public void rndOffsetPosOsc(){
		posTimer.offset(Game.rnd.nextFloat(PI2));
	}
	public void rndOffsetColOsc(){
		colTimer.offset(Game.rnd.nextFloat(PI2));
	}
	public void rndOffsetSizeOsc(){
		sizeTimer.offset(Game.rnd.nextFloat(PI2));
	}
	
	public void rndOffsetLoop(){
		float r = Game.rnd.nextFloat();
		offsetPos(r);
		offsetCol(r);
		offsetSize(r);
	}
	public void rndOffsetOsc(){
		float r = Game.rnd.nextFloat(PI2);
		offsetPos(r);
		offsetCol(r);
		offsetSize(r);
	}
	
	public void move(float delta){
		// A single Euler step using velocity in units per time.
		position.add(tmp.set(velocity).scl(delta));
		updated = false;
	}
	/**
	 * The steer vector is copied, so the caller's vector is untouched. The copy is capped at
	 * maxForce, added to velocity, and speed is then clamped to [minSpeed, maxSpeed]. For example,
	 * steer (0, 0, 10) with maxForce 2 adds (0, 0, 2).
	 */
	public void steer(float delta, Vector3 steer, float maxForce, float minSpeed, float maxSpeed){
		Vector3 steerTmp = Pool.vec3.obtain().set(steer);

		if(steerTmp.len2() > maxForce*maxForce) steerTmp.nor().scl(maxForce);
		
		velocity.add(steerTmp);
		
		Pool.vec3.free(steerTmp);
		
		final float speed2 = velocity.len2();
		if(speed2 < minSpeed*minSpeed){
			velocity.nor().scl(minSpeed);
		}else if(speed2 > maxSpeed*maxSpeed){
			velocity.nor().scl(maxSpeed);
		}
		move(delta);
	}
	public void steerToTarget(float delta, Vector3 target, float maxSteer, float minSpeed, float maxSpeed){
		// The raw offset to the target is used, so distant targets are always cut to maxSteer.
		Vector3 steer = Pool.vec3.obtain().set(target).sub(position);
		steer(delta, steer, maxSteer, minSpeed, maxSpeed);
		Pool.vec3.free(steer);
	}
	
	/**
	 * Restores a blank unit-sized quad and freezes color and position at their current values:
	 * source equals target, and both path points are the current position.
	 */
	public void reset(){
		setBlending(-1,-1);
		setTextureRegion(Game.textureLibrary.get(TextureLibrary.Type.Blank));
		setDimensions(1,1);
		copyColorToSrcColor();
		// With destination equal to source, lerpCol returns the same color for any alpha.
		for(int i = 0; i < 4; i++) dstColorHSB[i] = srcColorHSB[i];
		
		path[0].set(position);
		path[1].set(position);
		pathPoints = 2;
		visible = true;
		f0 = 0;
		f1 = 0;
		b0 = false;
	}
	
	private void setColor0(float r, float g, float b, float a){
		color.set(r, g, b, a);
		super.setColor(r,g,b,a);
	}
	
	@Override
	public void setColor(float r, float g, float b, float a) {
		setColor0(r, g, b, a);
		setTargetColor(r,g,b,a);
	}
	
	@Override
	public void setColor(Color c) {
		setColor(c.r,c.g,c.b,c.a);
	}
	
	public Color getColor(Color c){
		return c.set(color);
	}
	
	private final Color colorTmp = new Color();
	/**
	 * Returns one shared instance that the next call overwrites.
	 */
	public Color getColor(){
		return colorTmp.set(color);
	}	
	
	/**
	 * Jumps to the position and makes it the resting target of a two-point Line path.
	 */
	public void setPosition(Vector3 newPosition){
		position.set(newPosition);
		updated = false;
		setTargetPos(newPosition, PathType.Line);
	}
	
	public void setSize(float w, float h){
		dimensions.set(w, h);
		updated = false;
		setTargetSize(w,h);
	}	
	
	@Override
	public void setDimensions(float w, float h) {
		// Routing through setSize means any Decal-level resize also resets the size animation.
		setSize(w,h);
	}
	
	public Vector3 getVelocity() {
		// The live vector, so changes to it alter this boid's motion.
		return velocity;
	}
	
	public void setVelocity(Vector3 newVelocity) {
		velocity.set(newVelocity);
	}
	
	public void setVelocity(float x, float y, float z) {
		velocity.set(x, y, z);
	}
	
	public float f0, f1;
	public boolean b0;
}
