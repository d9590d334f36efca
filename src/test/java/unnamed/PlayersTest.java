/*
 * Tests player handling through the menus and straight through GameStorage's static and instance
 * methods on the record stores that start creates. Most storage tests first empty the stores with
 * removeAll and empty them again at the end, so each test begins with no players. GameStorage
 * takes 0-based player indexes for updates, removeEntry and updateBestScore. loadGenerations and
 * loadCategoryStats take indexes counted from 1, and rank rows hold 1-based player numbers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 6, players, and the storage and name entry rules it rests on. */
public class PlayersTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("players");
	}

	/**
	 * A -1 waits 900 ms so the multi-tap letter is committed and the next press of the same key
	 * starts a new letter.
	 */
	static void type(int... keys) throws Exception {
		for (int k : keys) {
			if (k == -1) Thread.sleep(900); else key(k);
		}
	}

	static void newPlayer(int... keys) throws Exception {
		path(0, 0x15, 1, 0x02, 0, 0x03);
		type(keys);
		key(CONFIRM);
	}

	@Test
	public void playersAreAddedListedSelectedAndErased() throws Exception {
		// The name typed is "ANA", shown as playerName once screen 0x0A is reached.
		newPlayer(50, 54, 54, 50); // A, M N, A
		waitScreen(0x0A);
		assertEquals("ANA", game.playerName);
		key(MENU);
		newPlayer(50, 50, 54, 54, 54); // A B, M N O
		waitScreen(0x0A);
		key(MENU);
		// A name already stored: after a second the screen is still the entry screen 0x03 and no
		// third player is stored.
		newPlayer(50, 54, 54, 50);
		Thread.sleep(1000);
		assertEquals(0x03, screen());
		assertEquals(Arrays.asList("ANA", "BO"), Arrays.asList(GameStorage.loadIndexNames()));
		key(MENU);
		// Option 1 on the player list 0x04 selects the second player, BO at index 1.
		path(0, 0x15, 1, 0x02, 1, 0x04, 1, 0x0A);
		assertEquals("BO", game.playerName);
		assertEquals(1, game.playerIndex);
		key(MENU);
		// Option 2 leads to erase (0x05), option 0 erases the first player, ANA, and 0x13 returns
		// to 0x02.
		path(0, 0x15, 1, 0x02, 2, 0x05, 0, 0x13, 1, 0x02);
		assertEquals(Arrays.asList("BO"), Arrays.asList(GameStorage.loadIndexNames()));
		key(MENU);
	}

	/**
	 * Removes entry 0 until loadIndexNames returns null, which it does once no name is stored.
	 */
	static void removeAll() {
		GameStorage storage = new GameStorage();
		while (GameStorage.loadIndexNames() != null) storage.removeEntry(0);
	}

	@Test
	public void erasingTheLastPlayerLeavesNothingForTheNext() throws Exception {
		removeAll();
		GameStorage storage = new GameStorage();
		GameStorage.registerName("ANA");
		assertTrue(GameStorage.updateBestScore(0, 100));
		storage.removeEntry(0);
		assertNull(GameStorage.loadIndexNames());
		GameStorage.registerName("BO");
		assertTrue(GameStorage.updateBestScore(0, 50));
		storage.recordGeneration(0, 50);
		storage.addRankEntry(0, 50);
		storage.addCategoryStats(0, 1, 2, 3);
		storage.removeEntry(0);
		GameStorage.registerName("CY");
		assertEquals(-1, GameStorage.loadGenerations(1)[0]);
		assertArrayEquals(new long[] { 0, 0, 0 }, GameStorage.loadCategoryStats(1));
		assertNull(GameStorage.loadRanks());
		removeAll();
	}

	@Test
	public void removingAPlayerShiftsTheLaterOnes() throws Exception {
		removeAll();
		GameStorage storage = new GameStorage();
		for (int i = 0; i < 3; i++) {
			assertEquals(0, GameStorage.registerName("P" + i));
			storage.recordGeneration(i, 10 * (i + 1));
			storage.addCategoryStats(i, i + 1, 0, 0);
			GameStorage.updateBestScore(i, 100 * (i + 1));
			storage.addRankEntry(i, 10 * (i + 1));
		}
		assertEquals(-2, GameStorage.registerName("P1"));
		assertNull(GameStorage.loadCategoryStats(4));
		// Erasing P1 shifts P2 down: its generation 30 and stats 3 are then read at number 2, and
		// number 3 returns null.
		storage.removeEntry(1);
		assertEquals(Arrays.asList("P0", "P2"), Arrays.asList(GameStorage.loadIndexNames()));
		assertEquals(30, GameStorage.loadGenerations(2)[0]);
		assertEquals(3, GameStorage.loadCategoryStats(2)[0]);
		assertNull(GameStorage.loadGenerations(3));
		// False because P2's best of 300 now sits at index 1.
		assertFalse(GameStorage.updateBestScore(1, 250));
		int[][] ranks = GameStorage.loadRanks();
		assertEquals(2, ranks.length);
		// P1's rank row of 20 is gone, and P2's row is renumbered from 3 to 2.
		assertArrayEquals(new int[] { 2, 30 }, ranks[0]);
		assertArrayEquals(new int[] { 1, 10 }, ranks[1]);
		// A new player takes the freed slot 2 with empty records, and any first best score, even
		// 1, is accepted.
		assertEquals(0, GameStorage.registerName("P3"));
		assertEquals(-1, GameStorage.loadGenerations(3)[0]);
		assertArrayEquals(new long[] { 0, 0, 0 }, GameStorage.loadCategoryStats(3));
		assertTrue(GameStorage.updateBestScore(2, 1));
		storage.removeEntry(0);
		storage.removeEntry(0);
		assertNull(GameStorage.loadRanks());
		removeAll();
	}

	@Test
	public void rankingHistoryAndBestKeepTheirRules() throws Exception {
		removeAll();
		GameStorage storage = new GameStorage();
		GameStorage.registerName("ANA");
		// addRankEntry returns true only for a new top score. The list then holds 70, 60, 50, 50
		// and 30: five entries in falling order with ties kept, and the 10 dropped.
		assertTrue(storage.addRankEntry(0, 50));
		assertFalse(storage.addRankEntry(0, 30));
		assertTrue(storage.addRankEntry(0, 70));
		assertFalse(storage.addRankEntry(0, 50));
		assertFalse(storage.addRankEntry(0, 10));
		assertFalse(storage.addRankEntry(0, 60));
		int[][] ranks = GameStorage.loadRanks();
		int[] scores = new int[ranks.length];
		for (int i = 0; i < ranks.length; i++) scores[i] = ranks[i][1];
		assertArrayEquals(new int[] { 70, 60, 50, 50, 30 }, scores);
		// Eleven results recorded; only the last ten are kept, so 1 is dropped.
		for (int i = 1; i <= 11; i++) storage.recordGeneration(0, i);
		assertArrayEquals(new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 }, GameStorage.loadGenerations(1));
		// updateBestScore accepts only a strictly higher score.
		assertTrue(GameStorage.updateBestScore(0, 50));
		assertFalse(GameStorage.updateBestScore(0, 50));
		assertTrue(GameStorage.updateBestScore(0, 51));
		removeAll();
	}

	@Test
	public void aSavedGameLoadsBack() throws Exception {
		removeAll();
		GameStorage.registerName("ANA");
		GameStorage.registerName("BO");
		GameStorage storage = new GameStorage();
		game.playerIndex = 1;
		game.stage = 2;
		game.stageGame = 4;
		game.score = 321;
		game.categoryScore90 = 9;
		game.categoryScore80 = 8;
		game.categoryScore70 = 7;
		game.mistakes = 1;
		// Saved as game 4 of stage 2 for player 1; it loads back as stageGame 3 with the same
		// stage, score and mistakes.
		storage.saveGame(game);
		game.playerIndex = 0;
		game.score = 0;
		game.categoryScore90 = game.categoryScore80 = game.categoryScore70 = game.mistakes = 0;
		assertTrue(storage.loadGame(game));
		assertEquals("BO", game.playerName);
		assertEquals(1, game.playerIndex);
		assertEquals(2, game.stage);
		assertEquals(3, game.stageGame);
		assertEquals(321, game.score);
		assertEquals(9 + 8 + 7, game.categoryScore90 + game.categoryScore80 + game.categoryScore70);
		assertEquals(8, game.categoryScore80);
		assertEquals(1, game.mistakes);
		game.stageGame = 0;
		// A save made with stageGame 0 loads as stage 1, not stage 2.
		storage.saveGame(game);
		assertTrue(storage.loadGame(game));
		assertEquals(1, game.stage);
		// With the saved game deleted, loadGame returns false.
		GameStorage.deleteGame();
		assertFalse(storage.loadGame(game));
		removeAll();
	}

	@Test
	public void multiTapCyclesLettersDeletesAndStopsAtSeven() throws Exception {
		path(0, 0x15, 1, 0x02, 0, 0x03);
		type(55, 55, 55, 55, 55); // P Q R S P
		assertEquals("P", GameScreen.nameBuffer.toString());
		// Pausing commits P, two presses of 55 start Q, and 48 deletes it.
		type(-1, 55, 55, 48); // P Q, deleted
		assertEquals("P", GameScreen.nameBuffer.toString());
		// Eight letters are typed, but the name stops at seven.
		type(50, 51, 52, 53, 54, 56, 57); // A D G J M T, then W is ignored
		assertEquals("PADGJMT", GameScreen.nameBuffer.toString());
		key(MENU);
		waitScreen(0x01);
	}

	@Test
	public void reportsShowTheStoredValues() throws Exception {
		removeAll();
		GameStorage storage = new GameStorage();
		GameStorage.registerName("ANA");
		GameStorage.registerName("BO");
		storage.recordGeneration(0, 120);
		storage.recordGeneration(0, 420);
		storage.recordGeneration(1, 40);
		storage.addCategoryStats(1, 0, 2, 5);
		storage.addRankEntry(0, 420);
		storage.addRankEntry(1, 40);
		// Generation report for the first player: ten slots, with -1 where nothing is recorded,
		// and chartScale 100 for a best of 420.
		path(1, 0x0C, 0, 0x06, 0, 0x0F);
		assertArrayEquals(new int[] { 120, 420, -1, -1, -1, -1, -1, -1, -1, -1 }, (int[]) get(game, "generations"));
		assertEquals(100, ((Integer) get(game, "chartScale")).intValue());
		// RIGHT moves the report to the next player, BO, whose single result of 40 gives
		// chartScale 50.
		key(RIGHT);
		assertEquals("BO", game.playerName);
		assertEquals(40, ((int[]) get(game, "generations"))[0]);
		assertEquals(50, ((Integer) get(game, "chartScale")).intValue());
		key(CONFIRM);
		waitScreen(0x0C);
		path(1, 0x06, 1, 0x10);
		// Category report: BO's stored 0, 2, 5; LEFT returns to ANA, who has none.
		assertArrayEquals(new long[] { 0, 2, 5 }, (long[]) get(game, "categoryStats"));
		key(LEFT);
		assertEquals("ANA", game.playerName);
		assertArrayEquals(new long[] { 0, 0, 0 }, (long[]) get(game, "categoryStats"));
		key(CONFIRM);
		waitScreen(0x0C);
		path(2, 0x11);
		// Rank rows are {player number, score}, highest score first.
		int[][] ranks = (int[][]) get(game, "ranks");
		assertArrayEquals(new int[] { 1, 420 }, ranks[0]);
		assertArrayEquals(new int[] { 2, 40 }, ranks[1]);
		key(MENU);
		waitScreen(0x01);
		removeAll();
	}

	@Test
	public void theListScrollsAndTakesTenPlayersAtMost() throws Exception {
		removeAll();
		for (int i = 0; i < 10; i++) GameStorage.registerName("P" + i);
		path(0, 0x15, 1, 0x02, 1, 0x04);
		// Six DOWN presses from the top select player 6, held as listOffset 2 plus row 4.
		for (int i = 0; i < 6; i++) key(DOWN);
		assertEquals(2, ((Byte) get(game, "listOffset")).intValue());
		assertEquals(4, ((Byte) get(game, "selectedOption")).intValue());
		key(SELECT);
		waitScreen(0x0A);
		assertEquals("P6", game.playerName);
		key(MENU);
		path(0, 0x15, 1, 0x02);
		// With ten players stored, new player is refused: after a second the screen is still 0x02.
		choose(0);
		Thread.sleep(1000);
		assertEquals(0x02, screen());
		key(MENU);
		waitScreen(0x01);
		removeAll();
	}
}
