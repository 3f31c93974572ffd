package com.belrimex.livepixels;

import com.badlogic.gdx.math.Interpolation;
import com.belrimex.livepixels.utils.LoopArray;

/**
 * Base class for all the scenes
 * 
 * <p>Each scene is assigned a list of boids that the scene must
 * manipulate. A scene is a set of several states. Each state
 * has its duration and behaviour.
 * <p>Obtaining a fluid transition between the states is an
 * important feature of this program. Two types of behaviors
 * are provided to simplify fluid transitions. The slow
 * duration parameter is there to provide slow shutdown behavior,
 * while the interpolation parameter is there to provide
 * smooth transitions between updates. It is not required to use either
 * mechanism. Simply providing 0.0f for the slow duration and
 * null for the interpolation object will result in the default update
 * behaviour.
 */
public abstract class Scene {

	protected static enum StateFlag {
		/**
		 * The state runs for its base time whatever the "sceneDuration" setting holds.
		 */
		IgnoreDurationSetting,
		/**
		 * Lets the state restart its own timer when it is the only scene, instead of ending.
		 */
		Loopable
	}

	protected abstract static class State {

		/**
		 * Alpha for the interpolation step.
		 * State object are responsible for handling of this value.
		 * The value is updated before {@code update} is called.
		 */
		protected float alpha;

		/**
		 * Alpha for the slow duration step.
		 * State object are responsible for handling of this value.
		 * The value is updated before {@code updateSlow} is called.
		 */
		protected float sAlpha;

		/**
		 * Seconds since init0; runs from 0 up to totalTime.
		 */
		private float timer;
		private float time;
		/**
		 * The scaled duration plus slowTime.
		 */
		private float totalTime;
		private float baseTime;
		private float slowTime;

		private Interpolation interp;

		protected boolean loopable;

		private boolean ignoreDurationSetting;

		/**
		 * Constructor with specified behavior for the duration of the state.
		 * @param time how long a state is active (in seconds).
		 * @param slowTime for how long the {@code updateSlow} is called.
		 * @param interp the interpolation of the alpha value. float value between
		 * 0.0 and 1.0.
		 * @param flag behavioral flags
		 */
		protected State(float time, float slowTime, Interpolation interp, StateFlag... flag) {
			this.baseTime = time;
			this.slowTime = slowTime;
			this.interp = interp;

			for (StateFlag f : flag) {
				switch (f) {
				case IgnoreDurationSetting:
					ignoreDurationSetting = true;
					break;
				case Loopable:
					loopable = true;
					break;
				}
			}

			// Needs Game.crossPlatform set up, unless IgnoreDurationSetting was passed.
			recalculateTime();
		}

		/** Constructor with no interp. */
		protected State(float time, float slowTime, StateFlag... flag) {
			this(time, slowTime, null, flag);
		}

		/** Constructor with no slowTime. */
		protected State(float time, Interpolation interp, StateFlag... flag) {
			this(time, 0f, interp, flag);
		}

		/** Constructor with no slowTime or interp. */
		protected State(float time, StateFlag... flag) {
			this(time, 0f, null, flag);
		}

		public void recalculateTime() {
			final float f;
			if (ignoreDurationSetting) {
				f = 1f;
			} else {
				f = Game.crossPlatform.settings.getInt("sceneDuration") / 100f;
			}

			// Example: a base of 10 s with "sceneDuration" 150 gives 15 s.
			this.time = baseTime * f;
			this.totalTime = time + slowTime;
		}

		private void init0(Boid[] boids) {
			timer = 0f;
			init(boids);
		}

		private void update0(float delta, Boid[] boids) {
			// Taken before advancing, so initSlow fires only on the update that first crosses into
			// the slow phase.
			final boolean initSlow = timer <= time;

			timer += delta;
			// Covers the slow phase too, so alpha reaches 1 only at totalTime.
			alpha = timer / totalTime;
			if (interp != null) {
				alpha = interp.apply(alpha);
			}

			if (timer >= time && loopable) {
				// Looping applies only when this is the only scene; the timer then restarts and
				// the background changes.
				if (Game.boidManager.getNumScenes() == 1) {
					timer = 0;
					Game.backgroundManager.nextBackground();
				}
			}

			// A state without a slow phase that overshoots its time keeps the plain update.
			if (timer > time && slowTime > 0) {
				sAlpha = (timer - time) / slowTime;
				// Scales the step down linearly across the slow phase; e.g. at sAlpha 0.75 a 0.04
				// s delta becomes 0.01 s.
				final float d = delta * (1f - sAlpha);
				update(d, boids);
				if (initSlow) initSlow(boids);
				updateSlow(d, boids);
			} else {
				update(delta, boids);
			}
		}

		protected void done() {
			// Scene.update sees no time left and moves to the next state.
			timer = totalTime;
		}

		private float timeLeft() {
			return totalTime - timer;
		}

		/**
		 * Called when the state starts.
		 * @param boids the list of boids
		 */
		public abstract void init(Boid[] boids);

		/**
		 * Called once during the slow duration, before
		 * the first {@code updateSlow}
		 * @param boids the list of boids
		 */
		public void initSlow(Boid[] boids) {}

		/**
		 * Called on updates.
		 * @param delta the elapsed time (in seconds) since
		 * the last update
		 * @param boids the list of boids
		 */
		public abstract void update(float delta, Boid[] boids);

		/**
		 * Called on updates. This is called during
		 * the slow duration if {@code slowTime > 0}.
		 * Called after {@code update}.
		 * @param delta the elapsed time (in seconds) since
		 * the last update
		 * @param boids the list of boids
		 */
		public void updateSlow(float delta, Boid[] boids) {}
	}

	/**
	 * Called when the scene is reloaded.
	 */
	public void reload() {}

	/**
	 * Called by the BoidManager when
	 * the scene is initialized.
	 * @param parent the BoidManager
	 */
	public void init(BoidManager parent) {
		done = false;
		index = 0;
		// Resets to the first state; createStates must return at least one state.
		states[index].init0(parent.getBoids());
	}

	/** The states for this scene */
	private State[] states = createStates();

	private int index;

	/**
	 * Return true when this scene is done.
	 * @return true when this scene is done
	 */
	public boolean isDone() {
		return done;
	}

	protected boolean done;

	private LoopArray<String> preferredBackgrounds;

	/**
	 * @see BoidManager#update(float)
	 * @param delta the time between each update
	 * @param parent the BoidManager
	 */
	public void update(float delta, BoidManager parent) {
		State state = states[index];
		// Splits a large delta across state boundaries so no state runs past its end and the
		// leftover time goes to the next state.
		while (delta > 0) {
			final Boid[] boids = parent.getBoids();
			final float timeLeft = state.timeLeft();
			if (delta < timeLeft) {
				state.update0(delta, boids);
				delta = 0;
			} else {
				state.update0(timeLeft, boids);
				delta -= timeLeft;

				// Checked again because a looping state may have reset its timer during update0.
				if (state.timeLeft() <= 0) {
					if (index + 1 >= states.length) {
						// The last state ended; the time left over is dropped.
						done = true;
						delta = 0;
					} else {
						state = states[++index];
						state.init0(boids);
					}
				}
			}
		}
	}

	protected abstract State[] createStates();

	/**
	 * @param parent the BoidManager
	 */
	public void cleanup(BoidManager parent) {}

	public void resize(int width, int height) {}

	public void dispose() {}

	/**
	 * Rescales the state durations after a settings change, then runs the subclass hook.
	 */
	void reload0() {
		for (State state : states) {
			state.recalculateTime();
		}

		reload();
	}

	public void setPreferredBackgrounds(String... bgs) {
		preferredBackgrounds = new LoopArray<String>(bgs.length);
		preferredBackgrounds.addAll(bgs);
	}

	public LoopArray<String> getPreferredBackgrounds() {
		return preferredBackgrounds;
	}
}
