/*
 * Checks the MIDlet's start sequence, the sound switch, the help screens and exit, on one shared
 * MIDlet started with fresh stores. switchSound flips the main menu's sound option and waits until
 * both the flag and the menu label agree. Exit and restart show that the sound option is saved and
 * read back at the next start. Tests that turn sound on switch it off again at the end, so later
 * starts begin with it off.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Jobs 1, 2, 10 and 11: the start, sound, help and exit. */
public class StartTest extends GameDriver {
	@BeforeClass
	public static void launch() throws Exception {
		start("start");
	}

	@Test
	public void startShowsSplashLoadingAndMainMenu() throws Exception {
		// Timestamps kept by GameScreen show at least 2000 ms of splash before loading and at
		// least 1500 ms of loading before the professor.
		long splash = (Long) get(game, "splashTime");
		long loading = (Long) get(game, "loadingStart");
		assertTrue(loading - splash >= 2000);
		assertTrue((Long) get(game, "professorTime") - loading >= 1500);
		// The splash image is released, while the title, professor and menu bar images stay
		// loaded.
		assertNull(get(game, "splashImage"));
		assertNotNull(get(game, "titleImage"));
		assertNotNull(get(game, "professor"));
		assertNotNull(game.menuBarImage);
		assertEquals(0, ((Byte) get(game, "selectedOption")).intValue());
	}

	/** Main menu option 2: the flag flips and the option's label with it (text 2 on, 3 off). */
	static void switchSound(final boolean on) throws Exception {
		choose(2);
		waitUntil("sound " + on, 2000, new Condition() {
			public boolean holds() {
				return game.soundEnabled == on && Tables.mainMenuLabels[2] == (on ? 2 : 3);
			}
		});
	}

	@Test
	public void soundSwitchesAndIsReadAtTheNextStart() throws Exception {
		// Fresh stores start with sound off, shown by label text 3.
		assertFalse(game.soundEnabled);
		assertEquals(3, Tables.mainMenuLabels[2]);
		switchSound(true);
		// Option 4 exits, which saves the options; restart shows sound read back as on.
		choose(4);
		restart();
		assertTrue(game.soundEnabled);
		switchSound(false);
	}

	@Test
	public void helpScrollsTheInstructionsShowsCreditsAndAsksForMoreGames() throws Exception {
		path(3, 0x0B, 1, 0x0D);
		// DOWN is held for 500 ms, which scrolls the instructions (scrollPos goes negative); after
		// release, scrollPos stays where it stopped.
		game.keyPressed(DOWN);
		Thread.sleep(500);
		game.keyReleased(DOWN);
		Thread.sleep(200);
		short down = ((Short) get(game, "scrollPos")).shortValue();
		assertTrue(down < 0);
		Thread.sleep(300);
		assertEquals(down, ((Short) get(game, "scrollPos")).shortValue());
		key(CONFIRM);
		waitScreen(0x0B);
		assertEquals(1, ((Byte) get(game, "selectedOption")).intValue());
		path(2, 0x0E);
		assertTrue(((Boolean) get(game, "showCredits")).booleanValue());
		key(CONFIRM);
		waitScreen(0x0B);
		final List<String> asked = new ArrayList<String>();
		// MicroEmulator reports the MIDlet's request to open an address through its Message
		// listeners, so the text of that request is captured here.
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				asked.add(text);
			}
		});
		choose(0);
		waitUntil("the request", 5000, new Condition() {
			public boolean holds() {
				return !asked.isEmpty();
			}
		});
		assertTrue(asked.get(0).endsWith("http://localhost/"));
		// Restarted so later tests begin from a fresh main menu.
		restart();
	}

	@Test
	public void exitSavesTheOptionsAndEndsTheMidlet() throws Exception {
		GameScreen last = game;
		last.soundEnabled = true;
		choose(4);
		// Exit clears runThread, releases the text table and leaves the display on something other
		// than GameScreen.
		waitUntil("the run loop to end", 5000, new Condition() {
			public boolean holds() {
				return game.runThread == null;
			}
		});
		assertNull(get(last, "texts"));
		assertFalse(current() instanceof GameScreen);
		last.soundEnabled = false;
		// Reading the options back into the ended screen restores the soundEnabled value that exit
		// saved.
		new GameStorage().loadOptions(last);
		assertTrue(last.soundEnabled);
		restart();
		switchSound(false);
	}
}
