/*
 * Runs a flocking simulation in which every boid steers by cohesion, separation and alignment with
 * nearby boids plus a push back inside the world cube. A uniform 3D grid of cells, each holding
 * the boids whose positions fall inside it, limits the neighbour search to the 3x3x3 block of
 * cells around a boid. init rebuilds the grid and gives each boid a random velocity, and update
 * must keep the grid in step by moving a boid between cells whenever its cell changes.
 * getNeighbors and the steering vectors are shared fields reused for each boid in turn.
 */
package com.belrimex.livepixels.scenes;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.belrimex.livepixels.Boid;
import com.belrimex.livepixels.Game;
import com.belrimex.livepixels.Scene;
import com.belrimex.livepixels.utils.VectorUtils;

public class FlockingScene extends Scene {

	/**
	 * Edge length of one cubic cell; a coordinate maps to a cell index by truncating coordinate /
	 * GRID_UNIT, so x = 5.3 falls in cell 2.
	 */
	private static final float GRID_UNIT = 2f;
	private static final float MAXSTEER = 0.1f;
	private static final float MINSPEED = 4f;
	private static final float MAXSPEED = 8f;

	/**
	 * Scratch vectors shared across all boids, reset at the start of each boid's step so that
	 * update allocates nothing per frame.
	 */
	private final Vector3 cohesion = new Vector3();
	private final Vector3 separation = new Vector3();
	private final Vector3 alignment = new Vector3();
	private final Vector3 bounds = new Vector3();
	private final Vector3 tmp = new Vector3();

	/**
	 * Reused result of getNeighbors; its contents are valid only until the next call.
	 */
	private Array<Array<Boid>> getNeighborsRes = new Array<Array<Boid>>();
	private final int gridSize; // = 48;
	private final Array<Boid>[][][] grid;

	@SuppressWarnings("unchecked")
	public FlockingScene() {
		// Cells per axis, found by dividing the world size by the cell edge and rounding.
		gridSize = Math.round(Game.WORLDSIZE / GRID_UNIT);
		grid = new Array[gridSize][gridSize][gridSize];
		for (int x = 0; x < gridSize; x++) {
			for (int y = 0; y < gridSize; y++) {
				for (int z = 0; z < gridSize; z++) {
					grid[x][y][z] = new Array<Boid>();
				}
			}
		}
	}

	@Override
	protected State[] createStates() {
		return new State[] { new State(16f, GRID_UNIT, StateFlag.Loopable) {
			@Override
			public void init(Boid[] boids) {
				for (int x = 0; x < gridSize; x++) {
					for (int y = 0; y < gridSize; y++) {
						for (int z = 0; z < gridSize; z++) {
							// Cells are emptied first so boids left over from an earlier run of
							// this state are not counted twice.
							grid[x][y][z].clear();
						}
					}
				}
				for (Boid b : boids) {
					final Vector3 pos = b.getPosition();
					// Boids outside the world get no cell and are found by no neighbour search
					// until update puts them back in one.
					if (inWorld(pos)) {
						grid[(int) (pos.x / GRID_UNIT)][(int) (pos.y / GRID_UNIT)][(int) (pos.z / GRID_UNIT)].add(b);
					}
					// Random direction scaled to a speed drawn between MINSPEED and MAXSPEED.
					b.setVelocity(VectorUtils.randomVec3().scl(Game.rnd.nextFloat(MINSPEED, MAXSPEED)));
				}
			}

			@Override
			public void update(float delta, Boid[] boids) {
				for (Boid b : boids) {
					final float worldSize = Game.WORLDSIZE;
					final Vector3 pos = b.getPosition();
					// The cell and in-world status are captured before steering so that they can
					// be compared with the ones after the move.
					final boolean oldPosInWorld = inWorld(pos);
					final int oldGX = (int) (pos.x / GRID_UNIT);
					final int oldGY = (int) (pos.y / GRID_UNIT);
					final int oldGZ = (int) (pos.z / GRID_UNIT);

					final Array<Array<Boid>> neighbors = getNeighbors(b);
					cohesion.set(0, 0, 0);
					separation.set(0, 0, 0);
					alignment.set(0, 0, 0);
					bounds.set(0, 0, 0);
					int count = 0;
					for (int i = 0; i < neighbors.size; i++) {
						final Array<Boid> nn = neighbors.get(i);
						for (int j = 0; j < nn.size; j++) {
							final Boid n = nn.get(j);
							if (n == b) continue; // skip self!!
							final Vector3 nPos = n.getPosition();
							cohesion.add(nPos);
							// Each neighbour adds a unit vector pointing away from it, divided by
							// the distance, so one at distance 0.5 contributes 2 and one at 4
							// contributes 0.25; coincident positions are skipped because their
							// distance is zero.
							if (!pos.epsilonEquals(nPos, 1e-6f)) {
								separation.add(tmp.set(pos).sub(nPos).nor().scl(1f / nPos.dst(pos)));
							}
							alignment.add(n.getVelocity());
							count++;
						}
					}

					// Each axis on which the boid lies outside [0, worldSize] adds a unit push
					// back toward the inside.
					if (pos.x < 0f) {
						bounds.add(1f, 0f, 0f);
					} else if (pos.x > worldSize) {
						bounds.add(-1f, 0f, 0f);
					}
					if (pos.y < 0f) {
						bounds.add(0f, 1f, 0f);
					} else if (pos.y > worldSize) {
						bounds.add(0f, -1f, 0f);
					}
					if (pos.z < 0f) {
						bounds.add(0f, 0f, 1f);
					} else if (pos.z > worldSize) {
						bounds.add(0f, 0f, -1f);
					}
					// A nonzero sum implies count > 0, so the division is safe; the result points
					// from the boid toward the neighbours' average position.
					if (!cohesion.isZero()) {
						cohesion.scl(1f / count).sub(pos).nor();
					}
					if (!separation.isZero()) {
						separation.nor();
					}
					if (!alignment.isZero()) {
						// Points from the boid's own velocity toward the neighbours' average
						// velocity.
						alignment.scl(1f / count).sub(b.getVelocity()).nor();
					}
					if (!bounds.isZero()) {
						// Outside on two axes, for example (1, -1, 0), becomes about (1.41, -1.41,
						// 0), so the push always has length 2.
						bounds.nor().scl(2f);
					}
					// The four terms are summed into cohesion and handed to steer with the
					// steering and speed limits.
					b.steer(delta, cohesion.add(separation).add(alignment).add(bounds), MAXSTEER, MINSPEED, MAXSPEED);
					final int gX = (int) (pos.x / GRID_UNIT);
					final int gY = (int) (pos.y / GRID_UNIT);
					final int gZ = (int) (pos.z / GRID_UNIT);
					final boolean newPosInWorld = inWorld(pos);
					// Cell lists change only when the cell or the in-world status changes;
					// removeValue with true matches by identity.
					if (oldGX != gX || oldGY != gY || oldGZ != gZ || oldPosInWorld != newPosInWorld) {
						// remove from old cell
						if (oldPosInWorld) {
							grid[oldGX][oldGY][oldGZ].removeValue(b, true);
						}
						// add to new cell
						if (newPosInWorld) {
							grid[gX][gY][gZ].add(b);
						}
					}
				}
			}
		} };
	}

	/**
	 * Collects the cells around the boid's cell, clamped to the grid, and returns an empty list
	 * for a boid outside the world.
	 */
	private Array<Array<Boid>> getNeighbors(Boid boid) {
		getNeighborsRes.clear();
		final Vector3 pos = boid.getPosition();
		if (inWorld(pos)) {
			final int gX = (int) (pos.x / GRID_UNIT);
			final int gY = (int) (pos.y / GRID_UNIT);
			final int gZ = (int) (pos.z / GRID_UNIT);
			// Clamping at the edges: gX = 0 scans x from 0 to 1, and gX = gridSize - 1 scans from
			// gridSize - 2 to gridSize - 1.
			for (int x = gX - 1 < 0 ? gX : gX - 1; x <= (gX + 1 >= gridSize ? gX : gX + 1); x++) {
				for (int y = gY - 1 < 0 ? gY : gY - 1; y <= (gY + 1 >= gridSize ? gY : gY + 1); y++) {
					for (int z = gZ - 1 < 0 ? gZ : gZ - 1; z <= (gZ + 1 >= gridSize ? gZ : gZ + 1); z++) {
						getNeighborsRes.add(grid[x][y][z]);
					}
				}
			}
		}
		return getNeighborsRes;
	}

	/**
	 * A position counts as in the world only if every coordinate is between 0 and the limit below;
	 * only such positions are used as grid indices.
	 */
	private boolean inWorld(Vector3 pos) {
		final float worldSize = 95.999f;
		return !(pos.x < 0 || pos.x > worldSize || pos.y < 0 || pos.y > worldSize || pos.z < 0 || pos.z > worldSize);
	}

}
