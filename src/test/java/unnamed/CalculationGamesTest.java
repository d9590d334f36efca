/*
 * Plays the three calculation mini-games, createMinigame indexes 6, 2 and 1, through
 * GameDriver.check from the free practice menu. It also checks that the last option, holding
 * Short.MIN_VALUE, counts as right only when no option equals the game's stored result. Every test
 * shares the one MIDlet that launch starts.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4, the calculation games, and the "no answer" option. */
public class CalculationGamesTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("calculation");
		// Main menu option 0 to screen 0x15, then option 0 to 0x07, the screen that check's open
		// starts from and returns to.
		path(0, 0x15, 0, 0x07);
	}

	@Test public void operations() throws Exception { check(6); }
	@Test public void disco() throws Exception { check(2); }
	@Test public void sums() throws Exception { check(1); }

	/** Picks option i of the current question with the game's own keys. */
	static void pick(HangmanScreen g, String cursor, int i) {
		int q = question(g);
		// In mode 2 the question-shown flag is cleared, so the key presses below reach the answer
		// at once.
		if (g.getMode() == 2) set(g, "showing", false);
		// Presses RIGHT until the cursor byte for question q equals i, at most four times, so an
		// option the cursor never reaches cannot loop forever.
		for (int n = 0; n < 4 && ((byte[]) get(g, cursor))[q] != i; n++) g.onKey(1, RIGHT, 0);
		g.onKey(1, SELECT, 0);
	}

	@Test
	public void noAnswerIsRightOnlyWhenTheResultIsMissing() throws Exception {
		game.stage = 1;
		for (int index : new int[] { 1, 6, 2 }) {
			HangmanScreen g = create(index);
			short[][] options = (short[][]) get(g, "options");
			// The same per-mode field that GameDriver.right reads the correct value from.
			short[] targets = (short[]) get(g, index == 6 ? "result" : index == 1 ? "targets" : "target");
			// No option equals the target, so only index 3, the missing-result marker, is right:
			// picking it raises hitCount to 1.
			options[0] = new short[] { (short) (targets[0] + 1), (short) (targets[0] + 2), (short) (targets[0] + 3), Short.MIN_VALUE };
			pick(g, CURSOR[index], 3);
			assertEquals(1, g.hitCount);
			// The target now sits at index 1, so picking index 3 is wrong and hitCount stays 1.
			options[1] = new short[] { (short) (targets[1] + 1), targets[1], (short) (targets[1] + 3), Short.MIN_VALUE };
			pick(g, CURSOR[index], 3);
			assertEquals(1, g.hitCount);
			g.release();
		}
	}
}
