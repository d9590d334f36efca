package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator's headless host, with file record stores in a fresh
 * user.home, and drives its GameScreen with key presses as a player does.
 */
public abstract class GameDriver {
	/**
	 * Digit keys use the MIDP KEY_NUM codes (50 is '2'); the two negative codes are the ones the
	 * game takes as MENU and CONFIRM.
	 */
	static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, SELECT = 53, MENU = -6, CONFIRM = -7;
	static GameScreen game;

	static void start(String name) throws Exception {
		// Each test class gets its own home, emptied first, so its record stores start blank.
		File home = new File("target/home/" + name);
		deleteAll(home);
		home.mkdirs();
		// Set before the MIDlet starts so that the file record stores are placed under this home.
		System.setProperty("user.home", home.getAbsolutePath());
		restart();
	}

	/** Starts the MIDlet again, on the same record stores, once the last one has ended. */
	static void restart() throws Exception {
		final GameScreen last = game;
		// A new MIDlet must not start on these stores while the last run loop is still going.
		waitUntil("the MIDlet to end", 10000, new Condition() {
			public boolean holds() {
				return last == null || last.runThread == null;
			}
		});
		Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "com.renrolia.games.brain.BrainMIDlet" });
		waitUntil("a new GameScreen", 20000, new Condition() {
			public boolean holds() {
				// The old screen can still be current for a while, so it must not be taken for the
				// new one.
				return current() instanceof GameScreen && current() != last;
			}
		});
		game = (GameScreen) current();
		waitScreen(0x01);
		waitUntil("the main menu", 5000, new Condition() {
			public boolean holds() {
				// A nonzero professorFrame means the main menu is drawn and ready for keys.
				return ((Byte) get(game, "professorFrame")).intValue() != 0;
			}
		});
	}

	static Object current() {
		return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	static void deleteAll(File f) {
		File[] children = f.listFiles();
		// listFiles gives null for a plain file or a missing directory, so the recursion stops
		// there.
		if (children != null) for (File c : children) deleteAll(c);
		f.delete();
	}

	static Object get(Object target, String field) {
		try {
			Field f = find(target.getClass(), field);
			f.setAccessible(true);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String field, Object value) {
		try {
			Field f = find(target.getClass(), field);
			f.setAccessible(true);
			f.set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static Object call(Object target, String method) throws Exception {
		// Looks on the exact class only, unlike find, which also walks the superclasses.
		Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(target);
	}

	/** A mini-game as GameScreen.createMinigame makes it, for the current stage. */
	static HangmanScreen create(int index) throws Exception {
		Method m = GameScreen.class.getDeclaredMethod("createMinigame", int.class);
		m.setAccessible(true);
		return (HangmanScreen) m.invoke(game, index);
	}

	private static Field find(Class<?> c, String name) throws NoSuchFieldException {
		// Walks up the class chain so fields declared in a superclass of the mini-game are found
		// too.
		for (; c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredField(name);
			} catch (NoSuchFieldException e) { }
		}
		throw new NoSuchFieldException(name);
	}

	static int screen() {
		return ((Byte) get(game, "screen")).intValue();
	}

	static HangmanScreen minigame() {
		return (HangmanScreen) get(game, "lastMiniGame");
	}

	interface Condition {
		boolean holds() throws Exception;
	}

	static void waitUntil(String what, long millis, Condition c) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	static void waitScreen(final int id) throws Exception {
		waitUntil("screen " + Integer.toHexString(id) + " (at " + Integer.toHexString(screen()) + ")", 15000, new Condition() {
			public boolean holds() {
				// A nextScreen of -1 means no screen change is pending.
				return screen() == id && ((Byte) get(game, "nextScreen")).intValue() == -1;
			}
		});
	}

	/**
	 * Presses and releases a key once the run loop has taken every earlier event, and on the first
	 * two menus once the professor is there to take it.
	 */
	static void key(int code) throws Exception {
		final Object queue = get(game, "keyQueue");
		Condition empty = new Condition() {
			public boolean holds() {
				// The queue is empty when head equals tail.
				return get(queue, "head").equals(get(queue, "tail"));
			}
		};
		waitUntil("key queue", 5000, empty);
		waitUntil("the professor", 5000, new Condition() {
			public boolean holds() {
				// On screens 1 and 2 a key is only taken while the professor is shown and not
				// knocking.
				return screen() > 2 || ((Byte) get(game, "professorFrame")).intValue() != 0 && !((Boolean) get(game, "knocking")).booleanValue();
			}
		});
		game.keyPressed(code);
		game.keyReleased(code);
		waitUntil("key queue", 5000, empty);
		// An empty queue only means the keys were taken; this pause gives the run loop time to act
		// on them.
		Thread.sleep(30);
	}

	/** On a menu screen: moves to the option and knocks on it. */
	static void choose(int option) throws Exception {
		waitScreen(screen());
		// Moves down only, so it relies on DOWN reaching the option.
		while (((Byte) get(game, "selectedOption")).intValue() != option) {
			key(DOWN);
		}
		key(SELECT);
		// Waits for the knock to finish, since later keys are only taken after it.
		waitUntil("knock", 5000, new Condition() {
			public boolean holds() {
				return !((Boolean) get(game, "knocking")).booleanValue();
			}
		});
	}

	/** Chooses one option on each menu in turn, waiting for each next screen. */
	static void path(int... steps) throws Exception {
		// Steps come in pairs: an option to choose, then the id of the screen it leads to.
		for (int i = 0; i < steps.length; i += 2) {
			choose(steps[i]);
			waitScreen(steps[i + 1]);
		}
	}

	// Per createMinigame index: the flag that is set while a question is shown, the question
	// counter and the cursor.
	static final String[] BUSY = { "showing", null, "showing", null, null, null, null, "waiting", "showingPattern" };
	/**
	 * All three tables are indexed by getMode(); a null busy flag means there is nothing to wait
	 * for, and game 8 has no cursor because it is answered by moving along a path.
	 */
	static final String[] QUESTION = { "question", "currentIndex", "question", "question", "question", "round",
			"currentIndex", "question", "boardIndex" };
	static final String[] CURSOR = { "cursor", "selection", "cursor", "selectedIndex", "selectedIndex", "selected", "selection",
			"cursor", null };

	static int question(HangmanScreen g) {
		return ((Number) get(g, QUESTION[g.getMode()])).intValue();
	}

	/** Goes through the intro and explanation pages into the countdown. */
	static void begin(HangmanScreen g) throws Exception {
		while (g.state != 2) key(SELECT);
	}

	static void ready(final HangmanScreen g) throws Exception {
		final String busy = BUSY[g.getMode()];
		waitUntil("question " + question(g), 20000, new Condition() {
			public boolean holds() {
				// Keys are only sent once the game is not paused and the question is no longer
				// being shown.
				return !g.paused && (busy == null || !((Boolean) get(g, busy)).booleanValue());
			}
		});
	}

	/** The option that the game's own arrays score as right, for the current question. */
	static int right(HangmanScreen g) {
		int q = question(g);
		switch (g.getMode()) {
			case 3:
			case 4:
				// Games 3 and 4 store the target as a value, so the right option is where that
				// value is found.
				return indexOf(((short[][]) get(g, "optionValues"))[q], ((short[]) get(g, "targetValues"))[q]);
			case 5:
				// Game 5 stores the right index directly in column 3.
				return ((short[][]) get(g, "solution"))[q][3];
			case 0:
				return indexOf(((short[][]) get(g, "options"))[q], ((byte[][]) get(g, "target"))[q][1]);
			case 7:
				return indexOf(((short[][]) get(g, "options"))[q], ((byte[][]) get(g, "targets"))[q][1]);
			default:
				String res = g.getMode() == 6 ? "result" : g.getMode() == 1 ? "targets" : "target";
				short[] options = ((short[][]) get(g, "options"))[q];
				int i = indexOf(options, ((short[]) get(g, res))[q]);
				// When the target is not among the options, the right answer is the "no answer"
				// option marked with Short.MIN_VALUE.
				return i != -1 ? i : indexOf(options, Short.MIN_VALUE);
		}
	}

	static int indexOf(short[] values, int v) {
		for (int i = 0; i < values.length; i++) if (values[i] == v) return i;
		return -1;
	}

	/** The key that moves from step i - 1 of a path to step i, or back when back is set. */
	static int move(byte[][] path, int i, boolean back) {
		int dx = path[i][0] - path[i - 1][0];
		int dy = path[i][1] - path[i - 1][1];
		if (back) {
			dx = -dx;
			dy = -dy;
		}
		// Assumes that consecutive steps differ by one in exactly one axis; any other difference
		// falls through to UP.
		return dx == 1 ? RIGHT : dx == -1 ? LEFT : dy == 1 ? DOWN : UP;
	}

	/** Answers the current question: the right option when right is true, another one otherwise. */
	static void answer(HangmanScreen g, boolean right) throws Exception {
		ready(g);
		int q = question(g);
		if (g.getMode() == 8) {
			byte[][] path = ((byte[][][]) get(g, "solution"))[q];
			// A wrong answer in the path game makes no move at all and selects the empty path.
			for (int i = 1; right && i < path.length; i++) key(move(path, i, false));
		} else {
			// A wrong answer is the option after the right one, wrapping: game 3 has three
			// options, the others four, so with four options right 3 gives 0.
			int target = right ? right(g) : (right(g) + 1) % (g.getMode() == 3 ? 3 : 4);
			while (((byte[]) get(g, CURSOR[g.getMode()]))[q] != target) key(RIGHT);
		}
		key(SELECT);
	}

	/** Plays a game from its intro with the given number of right answers, up to its results. */
	static void play(HangmanScreen g, int hits) throws Exception {
		begin(g);
		// The right answers come last: with 9 hits, only i = 0 is answered wrong.
		for (int i = 0; i < 10; i++) answer(g, i >= 10 - hits);
	}

	/** From the results: through the eraser and the bonuses, revealed up to the total, to the game's end. */
	static void close(final HangmanScreen g) throws Exception {
		key(SELECT);
		waitUntil("the total", 10000, new Condition() {
			public boolean holds() {
				// State 5 at stage 4 is the results page once the total has been revealed.
				return g.state == 5 && g.stage == 4;
			}
		});
		// Read before the last SELECT ends the game and credits the score.
		int total = g.totalScore;
		key(SELECT);
		waitUntil("the game's end", 10000, new Condition() {
			public boolean holds() {
				return minigame() != g;
			}
		});
		assertEquals("the revealed total is the score credited", total, game.score);
	}

	// Free practice: createMinigame index -> category option, group screen, group option
	static final int[][] ROUTE = { { 1, 0x17, 2 }, { 0, 0x18, 2 }, { 0, 0x18, 1 }, { 2, 0x16, 1 }, { 2, 0x16, 2 },
			{ 2, 0x16, 0 }, { 0, 0x18, 0 }, { 1, 0x17, 0 }, { 1, 0x17, 1 } };

	static HangmanScreen open(int index) throws Exception {
		// ROUTE gives the category option, its group screen and the group option; then 0x08 and
		// option 0 open the game on 0x09.
		path(ROUTE[index][0], ROUTE[index][1], ROUTE[index][2], 0x08, 0, 0x09);
		HangmanScreen g = minigame();
		assertEquals(index, g.getMode());
		// Each SELECT moves one page on, through the states 7, 1 and 2; state 2 is the countdown.
		for (int page : new int[] { 7, 1, 2 }) {
			key(SELECT);
			assertEquals(page, g.state);
		}
		return g;
	}

	/** Job 4: plays a game from the free practice menus, one wrong answer and nine right ones. */
	static void check(int index) throws Exception {
		HangmanScreen g = open(index);
		answer(g, false);
		assertEquals(0, g.hitCount);
		for (int i = 1; i < 10; i++) answer(g, true);
		assertEquals(3, g.state);
		assertEquals(9, g.hitCount);
		// Nine hits give a hit bonus of 45, that is 5 for each hit.
		assertEquals(45, g.hitBonus);
		assertEquals(17, g.messageId);
		int score = game.score;
		int bonus = g.getBonus();
		close(g);
		// The game adds exactly getBonus() to the running score.
		assertEquals(score + bonus, game.score);
		waitScreen(0x07);
		assertNull(minigame());
	}
}
