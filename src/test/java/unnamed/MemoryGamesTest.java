/*
 * Plays the memory mini-games 7, 8 and 0 through check from free practice. It then drives the path
 * game (index 8) directly with onKey, showing that a full retrace scores a hit and a retrace one
 * step short does not.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4, the memory games, and the path game's retrace. */
public class MemoryGamesTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("memory");
		path(0, 0x15, 0, 0x07);
	}

	@Test public void bulb() throws Exception { check(7); }
	@Test public void footprints() throws Exception { check(8); }
	@Test public void fontQuiz() throws Exception { check(0); }

	@Test
	public void thePathCountsOnlyAnExactRetrace() throws Exception {
		game.stage = 1;
		HangmanScreen g = create(8);
		byte[][][] solution = (byte[][][]) get(g, "solution");
		set(g, "showingPattern", false);
		for (int i = 1; i < solution[0].length; i++) {
			g.onKey(1, move(solution[0], i, false), 0);
			// At step 2 the test steps back and forward again; the finished path still counts as a
			// hit.
			if (i == 2) {
				g.onKey(1, move(solution[0], i, true), 0);
				g.onKey(1, move(solution[0], i, false), 0);
			}
		}
		g.onKey(1, SELECT, 0);
		assertEquals(1, g.hitCount);
		set(g, "showingPattern", false);
		// Stops one step before the solution's last step, so hitCount stays 1.
		for (int i = 1; i < solution[1].length - 1; i++) g.onKey(1, move(solution[1], i, false), 0);
		g.onKey(1, SELECT, 0);
		assertEquals(1, g.hitCount);
		g.release();
	}
}
