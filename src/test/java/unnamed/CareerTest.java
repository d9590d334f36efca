/*
 * Drives the career, free practice, pause and saved-run flows with real key presses on one MIDlet
 * shared by every test in the class. startCareer creates a player through name entry and returns
 * the first career game. GameScreen fields such as lastMiniGame, stage and messageId are read and
 * set by reflection. The last test puts lastMiniGame and messageId back to empty values after it
 * changes them.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 5, 7 and 8: free practice, pause and continue, the career and its saved run. */
public class CareerTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("career");
	}

	static HangmanScreen startCareer(int... name) throws Exception {
		// Same menu path as PlayersTest.newPlayer to the name entry screen 0x03; CONFIRM then
		// leads to 0x0A, and SELECT to the game screen 0x09.
		path(0, 0x15, 1, 0x02, 0, 0x03);
		for (int k : name) key(k);
		key(CONFIRM);
		waitScreen(0x0A);
		key(SELECT);
		waitScreen(0x09);
		return minigame();
	}

	@Test
	public void freePracticeGoesFromTheMenusIntoAGameAndBack() throws Exception {
		// Free practice route to a group and its game; the asserts below expect mode 6 at level 2.
		path(0, 0x15, 0, 0x07, 0, 0x18, 0, 0x08, 1, 0x09);
		HangmanScreen g = minigame();
		assertEquals(6, g.getMode());
		assertEquals(2, g.level);
		play(g, 10);
		close(g);
		waitScreen(0x07);
		key(MENU);
		waitScreen(0x01);
	}

	@Test
	public void pauseKeepsTheGameAndEraseDropsIt() throws Exception {
		path(0, 0x15, 0, 0x07, 2, 0x16, 1, 0x08, 0, 0x09);
		HangmanScreen g = minigame();
		begin(g);
		answer(g, true);
		answer(g, true);
		// Remaining time taken before pausing; had the countdown run through the one-second sleep,
		// it would now be at least 1000 ms lower.
		long left = g.timeLimit - (System.currentTimeMillis() - g.pauseStart);
		key(MENU);
		waitScreen(0x01);
		assertSame(g, minigame());
		g.onKeyEvent(1, MENU, 0);
		Thread.sleep(1000);
		path(0, 0x12, 0, 0x09);
		assertSame(g, minigame());
		// State 2, question 2 and two hits show that continuing resumed the paused game exactly
		// after its two right answers.
		assertEquals(2, g.state);
		assertTrue("the countdown stood still while paused", g.timeLimit - (System.currentTimeMillis() - g.pauseStart) > left - 1000);
		assertEquals(2, question(g));
		assertEquals(2, g.hitCount);
		key(MENU);
		waitScreen(0x01);
		// Option 1 on screen 0x12, then option 1 on 0x14, erases the paused game, so lastMiniGame
		// becomes null.
		path(0, 0x12, 1, 0x14, 1, 0x15);
		assertNull(minigame());
		key(MENU);
		waitScreen(0x01);
	}

	@Test
	public void careerPassesAStageAndEndsOnAFailedOneWithItsScoresStored() throws Exception {
		HangmanScreen g = startCareer(50, 54, 54, 50);
		assertEquals(5, g.getMode());
		game.stageGame = 7; // on to the stage's last game once this one ends
		play(g, 10);
		close(g);
		HangmanScreen sums = minigame();
		assertEquals(1, sums.getMode());
		play(sums, 10);
		close(sums);
		waitScreen(0x19);
		// Message 58 together with stage 2 is what a passed stage shows.
		assertEquals(58, ((Short) get(game, "messageId")).intValue());
		assertEquals(2, game.stage);
		key(SELECT);
		waitScreen(0x09);
		g = minigame();
		assertEquals(5, g.getMode());
		assertEquals(2, g.level);
		game.stageGame = 7;
		// Zero right answers fail this game; after the stage's last game the run ends with message
		// 56.
		play(g, 0);
		close(g);
		sums = minigame();
		play(sums, 10);
		close(sums);
		waitScreen(0x19);
		assertEquals(56, ((Short) get(game, "messageId")).intValue());
		// The three category scores summed; this total must reappear as finalScore, as the newest
		// stored generation and as the top rank.
		int total = game.categoryScore90 + game.categoryScore80 + game.categoryScore70;
		assertTrue(total > 0);
		// Read before SELECT, so the difference afterwards shows that the results screen 0x1B adds
		// exactly this run's category scores.
		long[] categories = GameStorage.loadCategoryStats(game.playerIndex + 1);
		key(SELECT);
		waitScreen(0x1B);
		assertEquals(62, ((Short) get(game, "messageId")).intValue());
		assertEquals(total, ((Integer) get(game, "finalScore")).intValue());
		long[] after = GameStorage.loadCategoryStats(game.playerIndex + 1);
		assertEquals(categories[0] + game.categoryScore90, after[0]);
		assertEquals(categories[2] + game.categoryScore70, after[2]);
		assertEquals(total, GameStorage.loadGenerations(game.playerIndex + 1)[0]);
		assertArrayEquals(new int[] { game.playerIndex + 1, total }, GameStorage.loadRanks()[0]);
		// An equal score is refused and a higher one accepted, which shows the run's total is
		// already the stored best.
		assertFalse(GameStorage.updateBestScore(game.playerIndex, total));
		assertTrue(GameStorage.updateBestScore(game.playerIndex, total + 1));
		key(SELECT);
		waitScreen(0x01);
	}

	@Test
	public void aCareerLeftByExitIsRestoredAtTheNextStart() throws Exception {
		HangmanScreen g = startCareer(52, 52, 52); // I
		key(MENU);
		waitScreen(0x01);
		// Option 4 exits the MIDlet; restart then opens it again on the same record stores.
		choose(4);
		restart();
		assertEquals("I", game.playerName);
		assertEquals(1, game.stage);
		assertEquals(0, game.stageGame);
		assertEquals(g.getMode(), minigame().getMode());
		path(0, 0x12, 0, 0x09);
		// The restored game starts again from state 0 rather than where it was left.
		assertEquals(0, minigame().state);
		key(MENU);
		waitScreen(0x01);
		path(0, 0x12, 1, 0x14, 1, 0x15);
		key(MENU);
		waitScreen(0x01);
	}

	@Test
	public void nextGameCountsMistakesAndEndsTheRunAtAStageEnd() throws Exception {
		// No earlier test may leave a mini-game behind, or nextMinigame below would start from it.
		HangmanScreen failed = (HangmanScreen) get(game, "lastMiniGame");
		assertNull(failed);
		game.stage = 1;
		game.stageGame = 2;
		game.mistakes = 0;
		failed = create(1);
		failed.mistake = true;
		set(game, "lastMiniGame", failed);
		// With game 2 of stage 1 just failed, nextMinigame returns stage 1's next game and counts
		// one mistake.
		HangmanScreen next = (HangmanScreen) call(game, "nextMinigame");
		assertEquals(Tables.stageGames[0][3], next.getMode());
		assertEquals(1, game.mistakes);
		game.stage = 3;
		game.stageGame = 8;
		// At the end of stage 3 the run ends with no next game: message 57 with one mistake, 60
		// with none.
		assertNull(call(game, "nextMinigame"));
		assertEquals(57, ((Short) get(game, "messageId")).intValue());
		failed.mistake = false;
		game.stage = 3;
		game.stageGame = 8;
		game.mistakes = 0;
		assertNull(call(game, "nextMinigame"));
		assertEquals(60, ((Short) get(game, "messageId")).intValue());
		set(game, "lastMiniGame", null);
		set(game, "messageId", (short) -1);
	}
}
