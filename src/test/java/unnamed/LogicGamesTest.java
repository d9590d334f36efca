/*
 * Plays the three logic mini-games, createMinigame indexes 5, 3 and 4, through check from free
 * practice.
 */
package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 4, the logic games. */
public class LogicGamesTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("logic");
		path(0, 0x15, 0, 0x07);
	}

	@Test public void swings() throws Exception { check(5); }
	@Test public void stones() throws Exception { check(3); }
	@Test public void progression() throws Exception { check(4); }
}
