/*
 * Drives a phone game canvas as a state machine keyed by the byte field screen. A worker thread
 * runs run(), which loops until pause is set: each pass advances the current screen's timers and
 * animations, repaints about every 66 ms, and handles one queued key event. Key callbacks only
 * push (keyCode, type) pairs onto keyQueue, so menu logic, screen changes and minigame updates
 * happen on that thread, while paint switches on the same screen value. Menu choices mostly set
 * nextScreen, which run applies after a knock animation and a 500 ms wait. changeScreen frees what
 * the old screen loaded, loads what the new one needs, and ends by resetting nextScreen to -1. In
 * career mode minigames follow Tables.stageGames stage by stage, and the category bonuses are
 * written to GameStorage when the sequence ends.
 */
package unnamed;

import com.renrolia.games.brain.BrainMIDlet;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas implements Runnable {

	/**
	 * Static scratch buffers shared by drawWrappedText, paint and the chart and ranking code;
	 * every call overwrites them, so a string built here is only valid until the next text routine
	 * runs.
	 */
	private static StringBuffer wordBuffer = new StringBuffer();
	private static StringBuffer lineBuffer = new StringBuffer();
	private Painter painter;
	/**
	 * Created by startThread but not started there; run clears it once the loop has finished and
	 * the midlet has been told to exit.
	 */
	public Thread runThread;
	/**
	 * Once true, paint draws nothing, key events are dropped and the run loop exits into
	 * releaseResources; handleSelect and requestExit are the only places that set it.
	 */
	private boolean pause;
	private long lastRepaint;
	/**
	 * Holds (keyCode, type) pairs, type 1 from keyPressed and type 2 from keyReleased;
	 * processInput pops one pair per pass of the run loop.
	 */
	private IntPairQueue keyQueue;
	/**
	 * Selects the branch in paint, run and processInput; it is changed through changeScreen so
	 * that the resources of the old screen get released.
	 */
	private byte screen; //valor actual de la pantalla
	/**
	 * -1 means no change is pending; run applies any other value once 500 ms have passed since
	 * selectTime.
	 */
	private byte nextScreen; //siguiente
	private MIDlet midlet;
	/**
	 * Created with capacity 1; midiId is the handle of its one player, and playMusic closes that
	 * player before loading another file.
	 */
	private MidiPlayerPool midiPlayer;
	/**
	 * Restored by GameStorage.loadOptions in the constructor and saved again in releaseResources;
	 * updateMusic uses it to pick the main menu's sound label.
	 */
	public boolean soundEnabled;
	public short score;
	/**
	 * Both are taken from the clip size the first time drawSplash runs and clamped to 128 x 160;
	 * layout on every other screen reads them, and they stay 0 until the splash has been painted.
	 */
	private short screenWidth;
	private short screenHeight;
	private StringTable texts;
	/**
	 * Vertical offset of the scrolling text, 0 at the top and negative when scrolled down;
	 * updateScroll keeps it between 0 and a minimum derived from the last entry of lineOffsets.
	 */
	private short scrollPos;
	private long lastScroll;
	/**
	 * Set while an up or down key is held on the scrolling screen and cleared on its release by
	 * handleScrollKey; changeScreen clears both when the screen is left.
	 */
	private boolean scrollingUp;
	private boolean scrollingDown;
	/**
	 * Pixels moved per step and the minimum milliseconds between steps; changeScreen sets 10 and
	 * 50 for screen 0x0D.
	 */
	private byte scrollSpeed;
	private long scrollDelay;
	/**
	 * Start y of each text line relative to the first one, as measured by layoutLines, plus one
	 * trailing entry holding the total height plus one line height.
	 */
	private short[] lineOffsets;
	private Font mediumFont;
	private Font smallFont;
	private Font italicFont;
	private boolean showCredits;
	private Image splashImage;
	private Image boardImage;
	private Image bottomImage;
	private Image titleImage;
	private Image subtitleImage;
	private Image bubbleImage;
	private Image chartImage;
	public Image menuBarImage;
	/**
	 * Cached by drawTitle and then used by drawMenu to centre the options between the title and
	 * the bottom bar.
	 */
	private int titleHeight;
	private long splashTime;
	/**
	 * Time the knock animation finished; run waits 500 ms after it before applying nextScreen.
	 */
	private long selectTime;
	private BitmapFont mediumBitmapFont;
	private BitmapFont smallBitmapFont;
	/**
	 * Frame 0 is the idle state, during which menu options are hidden and key presses on screens 1
	 * and 2 are dropped; run moves it to frame 1 after one second on a menu screen.
	 */
	private SpriteFont professor;
	private byte professorFrame;
	/**
	 * Static so drawProfessorScene can read it; drawMenu sets it from the pose table of the
	 * current menu for the selected row, and drawProfessorScene forces it to 0 while the frame is
	 * 0.
	 */
	private static byte professorPose;
	private long professorTime;
	private SpriteFont arm;
	private SpriteFont barSprite;
	private SpriteFont knockSprite;
	/**
	 * -1 hides the knock sprite and 0 shows it; the key handlers set 0 when a knock starts and run
	 * resets -1 when it ends.
	 */
	private byte knockState;
	/**
	 * Cell drawn from the knock sprite; run advances it every second tick and puts it back to 0
	 * when the knock finishes.
	 */
	private byte knockFrame;
	/**
	 * Row to highlight when going back to a menu: returnToMainMenu fills it for the main menu, and
	 * the help and report menus set it before leaving.
	 */
	private byte returnOption;
	/**
	 * Row index in the current menu; on the player lists it counts from listOffset, so the chosen
	 * player is listOffset + selectedOption.
	 */
	private byte selectedOption;
	private long knockTime;
	/**
	 * Counts 100 ms steps of the knock; at 4 run ends the knock and calls handleSelect, so a
	 * choice takes about 400 ms plus the 500 ms wait.
	 */
	private byte knockTicks;
	private boolean knocking;
	//TEXT FIELD
	public static byte cursorPos;
	/**
	 * Index into the current row of Tables.keypadLetters while one key is pressed repeatedly in
	 * the name field.
	 */
	public static byte letterIndex;
	/**
	 * Digit of the key that set the current letter; handleDigitKey only cycles the letter when the
	 * same digit comes again within 800 ms of lastKeyTime.
	 */
	public static byte lastKey;
	public static long lastKeyTime;
	/**
	 * Largest name length accepted by handleDigitKey; changeScreen sets 7 when the name screen
	 * opens, so cursorPos runs from -1 to 6.
	 */
	public static byte maxNameLength;
	public static StringBuffer nameBuffer;
	private GameStorage storage;
	private String[] playerNames;
	/**
	 * Index of the first player name shown; at most five rows are visible, and handleListKey moves
	 * it when the selection hits the top or bottom row.
	 */
	private byte listOffset;
	/**
	 * Minigame being played; a non-null value on the main menu means a game is in progress, so
	 * Play leads to the continue-or-erase menu instead of the mode menu.
	 */
	private HangmanScreen lastMiniGame;
	/**
	 * Line of texts shown in the professor's speech bubble, or -1 for no bubble; nextMinigame and
	 * the career summary in handleSelect set the values it takes.
	 */
	private short messageId;
	public String playerName;
	public int playerIndex;
	/**
	 * Copies of the player made when a minigame pauses; changeScreen restores them when screen
	 * 0x09 resumes that game, because the main menu clears playerName.
	 */
	public String savedPlayerName;
	public int savedPlayerIndex;
	/**
	 * Chart screen, 0x0F or 0x10, that the player list on screen 6 leads to; changeScreen resets
	 * it to -1 on every arrival at the main menu.
	 */
	private byte statsScreen;
	/**
	 * Values plotted by drawLineChart, one per x position; entries equal to -1 are skipped.
	 */
	private int[] generations;
	private long[] categoryStats;
	/**
	 * Value of one tick on the y axis of the line chart; it is always a multiple of 50 and at
	 * least 50, so the divisor in drawLineChart is never zero.
	 */
	private int chartScale;
	/**
	 * Rows of [1-based player number, score] from GameStorage.loadRanks, drawn in order by
	 * drawRanking.
	 */
	private int[][] ranks;
	private byte midiId;
	/**
	 * 1-based index into Tables.stageGames; resetScores sets it to 1 and nextMinigame raises it
	 * when a stage's row runs out.
	 */
	public byte stage;
	/**
	 * Index of the current game within the stage's row; resetScores sets -1 so the first
	 * nextMinigame call moves it to 0.
	 */
	public byte stageGame;
	public byte mistakes;
	/**
	 * Career bonuses summed by each finished minigame's categoryKey of 90, 80 or 70; their total
	 * is the career score handed to GameStorage.
	 */
	public int categoryScore90;
	public int categoryScore80;
	public int categoryScore70;
	private boolean careerMode;
	/**
	 * Lowest level listed on screen 0x08; the level screen shows levels firstLevel to 3.
	 */
	private byte firstLevel;
	/**
	 * Index handed to createMinigame when a level is picked on screen 0x08.
	 */
	private byte selectedGame;
	public SpriteFont signSprite;
	private long loadingStart;
	private Image loadingBar;
	private Image loadingFrame;
	private int finalScore;
	/**
	 * Nine flags indexed by a minigame's getMode(), set as each career game ends; isUnlocked reads
	 * it only in career mode.
	 */
	private boolean[] playedGames;

	/**
	 * Throws if the class-name resource or the text table cannot be read, so a half-built screen
	 * is never returned; the order matters, since the saved options are loaded before updateMusic
	 * decides whether to start music.
	 */
	public GameScreen(boolean suppressKeyEvents, MIDlet midlet) throws Exception {
		super(suppressKeyEvents);
		setFullScreenMode(true);
		InputStream is = getClass().getResourceAsStream("/classnames.properties");
		String[] classNames = new String[3];
		int entry = 0;
		wordBuffer.setLength(0);
		int c;
		// Byte 13 is dropped and byte 10 ends an entry, so LF and CRLF endings give the same
		// names; text after the last LF is never stored, and a fourth line would run past the
		// three-slot array.
		while ((c = is.read()) != -1) {
			if (c != 10 && c != 13) {
				wordBuffer.append((char) c);
			} else {
				if (c != 13) {
					classNames[entry++] = wordBuffer.toString();
					wordBuffer.setLength(0);
				}
			}
		}
		is.close();

		this.keyQueue = new IntPairQueue((short) 5);
		this.midlet = midlet;
		this.painter = (Painter) Class.forName("unnamed.Painter").newInstance();
		this.midiPlayer = (MidiPlayerPool) Class.forName("unnamed.MidiPlayerPool").newInstance();
		// With a single slot only one MIDI file plays at a time, which is why playMusic closes the
		// current player first.
		this.midiPlayer.setCapacity((byte) 1);
		// screen is still 0 here, so leaving "screen 0" in changeScreen loads the bottom bar image
		// before the splash image; nothing in those two steps needs the text table, which is
		// loaded below.
		changeScreen((byte) 0);
		this.texts = new StringTable();
		is = this.getClass().getResourceAsStream("/textos.txt"); //obtener mensajes del juego
		InputStream is2 = this.getClass().getResourceAsStream("/unicode.txt");
		// A failed load ends construction with a bare Exception, because every screen draws its
		// labels from this table.
		if (!texts.load(is, is2, 3000, 101)) {
			throw new Exception();
		}
		try {
			if (is != null) {
				is.close();
			}
			if (is2 != null) {
				is2.close();
			}
		} catch (Exception ex) { }
		nameBuffer = new StringBuffer();
		this.storage = new GameStorage();
		storage.loadOptions(this);
		this.updateMusic();
		this.smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		this.italicFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
	}

	/**
	 * Returns null on any failure, including a missing image, instead of throwing; callers test
	 * for null before loading so each font is built at most once while it loads.
	 */
	public static BitmapFont loadFont(String resource, short glyphWidth, String glyphChars) {
		BitmapFont font = null;
		try {
			Image im = Image.createImage(resource);
			font = new BitmapFont(im, glyphWidth, glyphChars, (short) 3);
		} catch (Exception ex) { }
		return font;
	}

	/**
	 * Each sprite is built only while its field is null, so returning to the main menu reuses
	 * them; the call also clears messageId so no speech bubble is left over on the menu.
	 */
	private void loadSprites() throws Exception {
		Image[] images = null;
		short[][] cellSizes = null;
		byte[] cellCounts = null;
		if (this.professor == null) {
			images = new Image[1];
			images[0] = Image.createImage("/profesor.png");
			cellSizes = new short[1][2];
			cellSizes[0][0] = 4;
			cellSizes[0][1] = 1;
			cellCounts = new byte[1];
			cellCounts[0] = 2;
			this.professor = new SpriteFont(images, cellSizes, cellCounts);
			this.professor.setCell((short) 0, (short) 0, (short) 0, (short) 1, (byte) 1);
			this.professor.setCell((short) 0, (short) 1, (short) 1, (short) 1, (byte) 1);
			this.professorFrame = 0;
			this.professorTime = System.currentTimeMillis();
		}
		if (this.arm == null) {
			images = new Image[1];
			images[0] = Image.createImage("/brazo.png"); //brazo o manito
			cellSizes = new short[1][2];
			cellSizes[0][0] = 5;
			cellSizes[0][1] = 1;
			cellCounts = new byte[1];
			cellCounts[0] = 1;
			this.arm = new SpriteFont(images, cellSizes, cellCounts);
			this.arm.setCell((short) 0, (short) 0, (short) 0, (short) 1, (byte) 1);
		}
		messageId = -1;
	}

	/**
	 * Places the bubble 3 px left of x0 and centres it on a point one professor cell height above
	 * y0, then wraps the text inside the bubble's width starting a seventh of its height down; for
	 * example x0 128 with an 80 px bubble gives x2 45.
	 */
	private static void drawIconLabel(Graphics g, Painter painter, SpriteFont spriteFont, short x0, short y0, Image bubble, BitmapFont bitmapFont, Font f, String text) {
		short x2 = (short) (x0 - 3 - bubble.getWidth());
		short y2 = (short) (y0 - spriteFont.getCellHeight((short) 0) - bubble.getHeight() / 2);
		painter.drawRegion(g, bubble, 0, 0, x2, y2, bubble.getWidth(), bubble.getHeight());
		drawWrappedText(g, painter, text, x2, (short) (y2 + bubble.getHeight() / 7), bubble.getWidth(), bitmapFont, f, true, false, 0);
	}

	/**
	 * Measures lines firstLine to lastLine by calling drawWrappedText with a null Graphics; for
	 * three lines where the first wraps twice and lh is 12, the offsets come out 0, 24, 36 and a
	 * trailing 60.
	 */
	private void layoutLines(int firstLine, int lastLine) {
		this.scrollPos = 0;
		int lh = this.smallFont.getHeight();
		int y = this.scrollPos;
		// The extra slot holds the total height, which updateScroll uses as the scroll limit and
		// drawTextLines reads as the next line's offset for the last line.
		this.lineOffsets = new short[lastLine - firstLine + 2];
		for (int i = 0; i < lastLine - firstLine + 1; i++) {
			this.lineOffsets[i] = (short) y;
			String str;
			if ((str = this.texts.getLine(i + firstLine)) != null) {
				// The width matches the screenWidth - 12 used by drawTextLines, so the measured
				// line breaks fall where the drawn ones do; the x offset does not change heights.
				y = drawWrappedText(null, null, str, 3, y, this.screenWidth - 12, null, this.smallFont, false, true, 0);
			} else {
				y += lh;
			}
		}
		this.lineOffsets[this.lineOffsets.length - 1] = (short) (y + lh);
	}

	/**
	 * The second block starts at the y where the first one ended, so the two texts never overlap
	 * however many lines the first wraps to.
	 */
	private void drawConnectionError(Graphics g) {
		int startY = this.boardImage.getHeight() / 3;
		this.drawBoard(g);
		int midY;
		midY = drawWrappedText(g, this.painter, this.texts.getLine(64), 0, startY, this.screenWidth, null, this.italicFont, true, true, 0);
		drawWrappedText(g, this.painter, this.texts.getLine(100), 0, midY, this.screenWidth, null, this.smallFont, true, true, 0);
	}

	/**
	 * Draws from scrollPos inside a clip that leaves a 6 px margin and stops above the bottom bar;
	 * the font and a full-screen clip are restored afterwards so later drawing in paint is not cut
	 * off.
	 */
	private void drawTextLines(Graphics g, int startLine, int endLine, boolean centered) {
		Font previousFont = g.getFont();
		drawBoard(g);
		g.setFont(this.smallFont);
		int lh = this.smallFont.getHeight();
		int y = this.scrollPos;
		if (this.bottomImage != null) {
			g.setClip(6, 6, this.screenWidth - 12, this.screenHeight - this.bottomImage.getHeight() - 6);
		} else {
			g.setClip(6, 6, this.screenWidth - 12, this.screenHeight - 6);
		}
		// endLine is inclusive, and line - startLine + 1 stays inside lineOffsets because
		// layoutLines makes the array one longer than the number of lines.
		for (int line = startLine; line < endLine + 1; line++) {
			Graphics g2;
			// las lineas fuera de la vista solo se miden
			if (this.lineOffsets[line - startLine + 1] + 20 > -lh) {
				g2 = g;
			} else {
				g2 = null;
			}
			Font font = this.smallFont;
			String str;
			if ((str = this.texts.getLine(line)) != null) {
				y = drawWrappedText(g2, this.painter, str, 6, y, this.screenWidth - 12, null, font, centered, true, 0);
			} else {
				y += lh;
			}
			// Once y passes the top of the bottom bar, or the screen bottom without one, the
			// remaining lines cannot be seen and are not measured.
			if (this.bottomImage != null) {
				if (y > screenHeight - bottomImage.getHeight()) {
					break;
				}
			} else if (y > screenHeight) {
				break;
			}
		}
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		g.setFont(previousFont);
	}

	/**
	 * Starts a quarter of the board height down and chains each line's start y to where the
	 * previous one ended; with showCredits false only the board is drawn.
	 */
	private void drawCredits(Graphics g, boolean centered) {
		int startY = this.boardImage.getHeight() / 4;
		this.drawBoard(g);
		if (showCredits) { //si es true se muestran los creditos
			Font font = this.italicFont;
			String str;
			for (int line = 29; line <= 31; line++) { //creditos
				str = texts.getLine(line);
				startY = drawWrappedText(g, painter, str, 3, startY, screenWidth - 6, null, font, centered, true, 0);
			}
		}
	}

	/**
	 * Returns early until all three images exist, because changeScreen(0x1A) swallows load
	 * failures and leaves them null.
	 */
	private void drawLoading(Graphics g) {
		if (this.loadingFrame == null) {
			return;
		}
		if (this.loadingBar == null) {
			return;
		}
		if (this.boardImage == null) {
			return;
		}
		this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
		int x = this.screenWidth / 2 - this.loadingFrame.getWidth() / 2;
		int y = this.screenHeight / 2 - this.loadingFrame.getHeight() / 2;
		int y2 = y + loadingFrame.getHeight();
		this.painter.drawRegion(g, this.loadingFrame, 0, 0, x, y, this.loadingFrame.getWidth(), this.loadingFrame.getHeight());
		x = this.screenWidth / 2 - this.loadingBar.getWidth() / 2;
		y = this.screenHeight / 2 - this.loadingBar.getHeight() / 2;
		int w = this.loadingBar.getWidth();
		// la barra se llena en 1,5 segundos
		int barW = (int) ((System.currentTimeMillis() - this.loadingStart) * w / 1500L);
		if (barW > w) {
			barW = w;
		}
		this.painter.drawRegion(g, this.loadingBar, 0, 0, x, y, barW, this.loadingBar.getHeight());
		drawWrappedText(g, this.painter, this.texts.getLine(61), 0, y2, this.screenWidth, this.mediumBitmapFont, this.mediumFont, true, false, 0);
	}

	/**
	 * Clears to black first, because several screens draw only the board image over part of the
	 * canvas; nothing is drawn while paused since releaseResources may have nulled the images.
	 */
	public final void paint(Graphics g) {
		if (this.pause) {
			return;
		}
		g.setColor(0x000000);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		switch (this.screen) {
			case 0x00:
				this.drawSplash(g);
				break;
			case 0x01:
			case 0x02:
			case 0x03:
			case 0x04:
			case 0x05:
			case 0x06:
			case 0x07:
			case 0x08:
			case 0x0B:
			case 0x0C:
			case 0x12:
			case 0x13:
			case 0x14:
			case 0x15:
			case 0x16:
			case 0x17:
			case 0x18:
				this.drawMenu(g);
				this.drawBottomBar(g);
				break;
			case 0x09:
				this.drawMinigameBoard(g);
				break;
			case 0x0A:
				this.drawTitle(g);
				drawProfessorScene(g, this.painter, this.professor, professorFrame, messageId, screenWidth, screenHeight, this.bubbleImage, this.smallBitmapFont, this.smallFont, this.playerName, this.texts, null);
				this.drawBottomBar(g);
				break;
			case 0x0D:
				this.drawTextLines(g, 24, 26, false);
				this.drawBottomBar(g);
				break;
			case 0x0E:
				this.drawCredits(g, true);
				this.drawBottomBar(g);
				break;
			case 0x0F:
			case 0x10:
				this.drawGameInfo(g);
				this.drawBottomBar(g);
				break;
			case 0x11:
				this.drawRanking(g);
				this.drawBottomBar(g);
				break;
			case 0x19:
				if (this.boardImage != null) {
					this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
				}
				drawProfessorScene(g, this.painter, this.professor, professorFrame, messageId, screenWidth, screenHeight, this.bubbleImage, this.smallBitmapFont, this.smallFont, this.playerName, this.texts, null);
				this.drawBottomBar(g);
				break;
			case 0x1A:
				this.drawLoading(g);
				break;
			case 0x1B:
				this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
				wordBuffer.setLength(0);
				// Three spaces separate the score from the message; drawWrappedText treats spaces
				// as break points, so the score can wrap onto its own line in the bubble.
				wordBuffer.append(' ').append(' ').append(' ').append(finalScore);
				drawProfessorScene(g, this.painter, this.professor, professorFrame, messageId, screenWidth, screenHeight, this.bubbleImage, this.smallBitmapFont, this.smallFont, this.playerName, this.texts, wordBuffer.toString());
				this.drawBottomBar(g);
				break;
			case 0x1C:
				this.drawConnectionError(g);
				this.drawBottomBar(g);
				break;
		}
	}

	/**
	 * Draws the chart screen for the current player: on 0x0F a line chart with x labels 1 to 9 and
	 * six y ticks of chartScale, on 0x10 a bar chart with percent ticks; only the arrows are drawn
	 * when chartImage failed to load.
	 */
	private void drawGameInfo(Graphics g) {
		if (this.chartImage != null) {
			painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
			wordBuffer.setLength(0);
			if (this.screen == 0x0F) {
				wordBuffer.append(this.texts.getLine(37));
			} else if (this.screen == 0x10) {
				wordBuffer.append(this.texts.getLine(38));
				wordBuffer.append(' ').append('(').append('%').append(')');
			}
			drawWrappedText(g, this.painter, wordBuffer.toString(), 0, 6, this.screenWidth, this.smallBitmapFont, this.smallFont, true, false, 0);
			// The player's name starts two thirds of a glyph height below the title line, so both
			// fit in the space above the chart.
			int nameY = 6 + this.smallBitmapFont.glyphHeight * 2 / 3;
			wordBuffer.setLength(0);
			wordBuffer.append('(').append(this.playerName).append(')');
			drawWrappedText(g, this.painter, wordBuffer.toString(), 0, nameY, this.screenWidth, this.smallBitmapFont, this.smallFont, true, false, 0);
			int chartY = this.boardImage.getHeight() / 2 - this.chartImage.getHeight() / 2;
			int x;
			if (this.screen == 0x0F) {
				x = this.screenWidth - this.chartImage.getWidth() - 6;
			} else {
				x = this.screenWidth / 2 - (-this.smallBitmapFont.glyphWidth + this.chartImage.getWidth()) / 2;
			}
			// The three steps move the chart by a net -2 px on 0x0F and +1 px on 0x10.
			if (this.screen == 0x0F) {
				x++;
				x -= 6;
				x += 3;
			} else {
				x++;
				x -= 6;
				x += 6;
			}
			int chartX = x;
			this.painter.drawRegion(g, this.chartImage, 0, 0, x, chartY, this.chartImage.getWidth(), this.chartImage.getHeight());
			x += 7;
			int y = chartY + this.chartImage.getHeight();
			if (this.screen == 0x0F) {
				// Labels are 9 px apart starting 7 px right of the chart edge, so each sits under
				// a point that drawLineChart places 13 px in and 9 px apart.
				for (int i = 1; i < 10; i++) {
					wordBuffer.setLength(0);
					wordBuffer.append(i);
					this.smallBitmapFont.draw(g, this.painter, x, y, wordBuffer.toString());
					x += 9;
					drawLineChart(g, chartX, chartY);
				}
			} else if (this.screen == 0x10) {
				// Label boxes are 29 px wide and 29 px apart, matching the bar spacing in
				// drawBarChart; the text lines come from Tables.barChartLabels.
				for (int i = 0; i < 3; i++) {
					wordBuffer.setLength(0);
					wordBuffer.append(i);
					drawWrappedText(g, this.painter, this.texts.getLine(Tables.barChartLabels[i]), x, y, 29, this.smallBitmapFont, this.smallFont, true, false, 0);
					x += 29;
					drawBarChart(g, chartX, chartY);
				}
			}
			int dx = this.smallBitmapFont.glyphWidth / 2;
			int tickY = chartY;
			if (this.screen == 0x0F) {
				int tickX = chartX;
				// Ticks run from 6 x chartScale down to chartScale, 9 px apart and right-aligned
				// to the chart's left edge; with a scale of 50 they read 300, 250, 200, 150, 100,
				// 50 and then 0 a further 4 px down.
				for (int i = 6; i > 0; i--) {
					wordBuffer.setLength(0);
					wordBuffer.append(i * this.chartScale);
					String sc = wordBuffer.toString();
					int w2 = this.smallBitmapFont.measure(sc);
					this.smallBitmapFont.draw(g, this.painter, tickX - w2, tickY, sc);
					tickY += 9;
				}
				tickY += 4;
				wordBuffer.setLength(0);
				wordBuffer.append('0');
				if (this.screen == 0x0F) {
					tickX -= this.smallBitmapFont.measure(wordBuffer.toString());
				} else {
					tickX += 9;
				}
				this.smallBitmapFont.draw(g, this.painter, tickX, tickY, wordBuffer.toString());
			} else if (this.screen == 0x10) {
				// The percent axis starts one pixel higher with 100, then Tables.thresholds from
				// index 5 down to 0, each 9 px lower, all half a glyph width from the left edge.
				tickY--;
				wordBuffer.setLength(0);
				wordBuffer.append(100);
				this.smallBitmapFont.draw(g, this.painter, dx, tickY, wordBuffer.toString());
				for (int i = 5; i > -1; i--) {
					tickY += 9;
					wordBuffer.setLength(0);
					wordBuffer.append(Tables.thresholds[i]);
					this.smallBitmapFont.draw(g, this.painter, dx, tickY, wordBuffer.toString());
				}
			}
		}
		if (this.signSprite != null) {
			int quarterHeight = this.boardImage.getHeight() / 4;
			int y = quarterHeight / 3 + this.signSprite.getCellHeight((short) 0) / 4;
			int x = this.screenWidth - 3 - this.signSprite.getCellWidth((short) 0);
			// The right arrow appears only when a later player exists and the left one only when
			// an earlier player exists, matching the moves handleRankingKey allows.
			if (this.playerIndex < this.playerNames.length - 1) {
				this.signSprite.draw(g, this.painter, (short) x, (short) y, (short) 0, (short) 0, (short) 0, (byte) 0);
			}
			if (this.playerIndex > 0) {
				this.signSprite.draw(g, this.painter, (short) 3, (short) y, (short) 0, (short) 0, (short) 1, (byte) 0);
			}
		}
	}

	/**
	 * A failed load leaves signSprite null, and drawGameInfo then skips the arrows.
	 */
	private void loadSignSprite() {
		try {
			Image[] next = new Image[1];
			next[0] = Image.createImage("/sigant.png");
			short[][] nextCellSizes = new short[1][2];
			nextCellSizes[0][0] = 2;
			nextCellSizes[0][1] = 1;
			byte[] nextCellCounts = new byte[1];
			nextCellCounts[0] = 1;
			signSprite = new SpriteFont(next, nextCellSizes, nextCellCounts);
			signSprite.setCell((short) 0, (short) 0, (short) 0, (short) 2, (byte) 1);
		} catch (IOException ex) { }
	}

	/**
	 * Draws the heading with the medium font, then one row per entry of ranks: number and name
	 * centred in the left two thirds, score in the right third; at width 128, w is 40, so names
	 * take x 0 to 80 and scores x 80 to 120.
	 */
	private void drawRanking(Graphics g) {
		this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
		short s = this.smallBitmapFont.glyphHeight;
		wordBuffer.setLength(0);
		wordBuffer.append(this.texts.getLine(39));
		drawWrappedText(g, this.painter, wordBuffer.toString(), 0, s, this.screenWidth, this.mediumBitmapFont, this.mediumFont, true, false, 0);
		int y = s;
		y += this.smallBitmapFont.glyphHeight * 4 / 3;
		String[] nameArray = GameStorage.loadIndexNames();
		int w = (this.screenWidth - 6) / 3;
		for (int i = 0; i < this.ranks.length; i++) {
			// Player numbers in ranks are 1-based, hence the - 1 before indexing the name list.
			String name = nameArray[this.ranks[i][0] - 1];
			int rankScore = this.ranks[i][1];
			wordBuffer.setLength(0);
			wordBuffer.append(i + 1).append(')');
			wordBuffer.append(name);
			drawWrappedText(g, this.painter, wordBuffer.toString(), 0, y, w * 2, this.smallBitmapFont, this.smallFont, true, false, 0);
			wordBuffer.setLength(0);
			wordBuffer.append(rankScore);
			drawWrappedText(g, this.painter, wordBuffer.toString(), w * 2, y, w, this.smallBitmapFont, this.smallFont, true, false, 0);
			y += this.smallBitmapFont.glyphHeight;
		}
	}

	/**
	 * Points are 9 px apart from baseX + 13 above a baseline at baseY + 58, and 6 x chartScale
	 * maps to 55 px; with chartScale 50 the divisor is 300, so a value of 150 rises 27 px.
	 */
	private void drawLineChart(Graphics g, int baseX, int baseY) {
		int x = baseX + 13;
		int y = baseY + 58;
		g.setColor(0x0FFF);
		int x2 = 0;
		int y2 = 0;
		int divisor;
		divisor = this.chartScale * 6;
		for (int i = 0; i < this.generations.length; i++) {
			// A skipped entry does not advance x, so later points shift left to close the gap.
			if (this.generations[i] == -1) {
				continue;
			}
			int h = this.generations[i] * 55 / divisor;
			g.fillRoundRect(x - 2, y - h - 2, 4, 4, 2, 2);
			if (i != 0) {
				g.drawLine(x2, y2, x, y - h);
			}
			x2 = x;
			y2 = y - h;
			x += 9;
		}
	}

	/**
	 * Each bar's height is its share of the total over 55 px: stats {30, 10, 10} give 30 * 100 /
	 * 50 = 60 %, then 60 * 55 / 100 = 33 px; a total of 0 becomes 1 so every bar is 0 px high
	 * instead of dividing by zero.
	 */
	private void drawBarChart(Graphics g, int baseX, int baseY) {
		int x = baseX + 13 + 9 - 1 - 10;
		int y = baseY + 58;
		g.setColor(0xFFFF0000);
		long v;
		v = Util.sum(this.categoryStats);
		v = v == 0 ? 1 : v;
		for (int i = 0; i < this.categoryStats.length; i++) {
			int h2 = (int) (this.categoryStats[i] * 100L / v * 55L / 100);
			int pX = g.getClipX();
			int pY = g.getClipY();
			int pW = g.getClipWidth();
			int pH = g.getClipHeight();
			// The clip shows only the bottom h2 rows of sprite cell i, so the bar seems to grow
			// from the baseline; the clip is then restored and kept inside the screen.
			g.setClip(x, y - h2, this.barSprite.getCellWidth((short) 0), h2);
			g.clipRect(0, 0, this.screenWidth, this.screenHeight);
			this.barSprite.draw(g, this.painter, (short) x, (short) (y - h2), (short) 0, (short) 0, (short) i, (byte) 0);
			g.setClip(pX, pY, pW, pH);
			g.clipRect(0, 0, this.screenWidth, this.screenHeight);
			x += 29;
		}
	}

	private void loadBarSprite() {
		try {
			Image[] next = new Image[1];
			next[0] = Image.createImage("/bargraf.png");
			short[][] nextCellSizes = new short[1][2];
			nextCellSizes[0][0] = 3;
			nextCellSizes[0][1] = 1;
			byte[] nextCellCounts = new byte[1];
			nextCellCounts[0] = 1;
			barSprite = new SpriteFont(next, nextCellSizes, nextCellCounts);
			barSprite.setCell((short) 0, (short) 0, (short) 0, (short) 3, (byte) 1);
		} catch (Exception ex) { }
	}

	/**
	 * Built only once; the initial knockState of -1 keeps the sprite hidden until a key handler
	 * starts a knock.
	 */
	private void loadKnockSprite() {
		if (knockSprite == null) {
			try {
				Image[] next = new Image[1];
				next[0] = Image.createImage("/toctoc.png");
				short[][] nextCellSizes = new short[1][2];
				nextCellSizes[0][0] = 2;
				nextCellSizes[0][1] = 1;
				byte[] nextCellCounts = new byte[1];
				nextCellCounts[0] = 1;
				knockSprite = new SpriteFont(next, nextCellSizes, nextCellCounts);
				knockSprite.setCell((short) 0, (short) 0, (short) 0, (short) 2, (byte) 1);
				this.knockState = -1;
				this.knockFrame = 0;
			} catch (Exception ex) { }
		}
	}

	/**
	 * Nothing at all is drawn until the board image is loaded; the minigame paints itself over the
	 * board with the shared painter and screen size.
	 */
	private void drawMinigameBoard(Graphics g) {
		if (this.boardImage != null) {
			this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
			if (this.lastMiniGame != null) {
				this.lastMiniGame.paint(g, this.painter, this.screenWidth, this.screenHeight);
			}
		}
	}

	/**
	 * The first clip gives the screen size; values over 128 x 160 or zero are replaced by those
	 * limits, so later layout never works from a zero size.
	 */
	private void drawSplash(Graphics g) {
		this.screenWidth = (short) g.getClipWidth();
		this.screenHeight = (short) g.getClipHeight();
		if (128 < this.screenWidth || this.screenWidth == 0) {
			this.screenWidth = 128;
		}
		if (160 < this.screenHeight || this.screenHeight == 0) {
			this.screenHeight = 160;
		}
		if (this.splashImage != null) {
			this.painter.drawRegion(g, this.splashImage, 0, 0, 0, 0, this.splashImage.getWidth(), this.splashImage.getHeight());
		}
	}

	private void drawBoard(Graphics g) {
		this.painter.drawRegion(g, this.boardImage, 0, 0, 0, 0, this.boardImage.getWidth(), this.boardImage.getHeight());
	}

	//DIBUJAR LA PANTALLA TITULO
	private void drawTitle(Graphics g) {
		// Title and subtitle are both centred by the title's width, and titleHeight is refreshed
		// here for drawMenu.
		this.drawBoard(g);
		int w = this.titleImage.getWidth();
		this.titleHeight = this.titleImage.getHeight();
		this.painter.drawRegion(g, this.titleImage, 0, 0, (this.screenWidth >> 1) - (w >> 1), 7, w, this.titleHeight);
		this.painter.drawRegion(g, this.subtitleImage, 0, 0, (this.screenWidth >> 1) - (w >> 1), 7 + this.titleHeight, w, this.subtitleImage.getHeight());
	}

	/**
	 * dY is the top of the bottom bar, and the options are centred in the space between the title
	 * and the bar: h + 3 + (dY - h >> 1), where the subtraction binds first; with dY 140 and h 40
	 * this gives 93.
	 */
	private void drawMenu(Graphics g) {
		if (this.titleImage != null) {
			this.drawTitle(g);
			int dY = this.screenHeight - this.menuBarImage.getHeight();
			int h = this.titleHeight;
			switch (this.screen) {
				case 0x01:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 5, Tables.mainMenuLabels, Tables.mainMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.mainMenuPoses[this.selectedOption];
					break;
				case 0x02:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.playerMenuLabels, Tables.playerMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.playerMenuPoses[this.selectedOption];
					break;
				case 0x03:
					drawNameField(g, this.painter, this.mediumBitmapFont, this.mediumFont, this.screenWidth / 3, this.screenHeight / 2, (this.screenWidth * 2) / 3, this.texts);
					break;
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x08:
					// The player lists and the level list pass null labels because drawOptions
					// draws those screens from playerNames or from level numbers instead.
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 5, null, Tables.listArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.listPoses[this.selectedOption];
					break;
				case 0x07:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.categoryMenuLabels, Tables.categoryMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.categoryMenuPoses[this.selectedOption];
					break;
				case 0x0B:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.helpMenuLabels, Tables.helpMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.helpMenuPoses[this.selectedOption];
					break;
				case 0x0C:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.reportMenuLabels, Tables.reportMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.reportMenuPoses[this.selectedOption];
					break;
				case 0x12:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 2, Tables.continueMenuLabels, Tables.continueMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.continueMenuPoses[this.selectedOption];
					break;
				case 0x13:
				case 0x14:
					drawWrappedText(g, this.painter, this.texts.getLine(45), this.screenWidth / 4, this.screenHeight / 3 + 10, (this.screenWidth * 3) / 4, this.smallBitmapFont, this.smallFont, true, false, 0);
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 2, Tables.confirmMenuLabels, Tables.confirmMenuArmFrames, this.screenWidth - 15, h + 3 + (dY - h >> 1));
					professorPose = Tables.confirmMenuPoses[this.selectedOption];
					break;
				case 0x15:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 2, Tables.modeMenuLabels, Tables.modeMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.modeMenuPoses[this.selectedOption];
					break;
				case 0x16:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.thirdGroupMenuLabels, Tables.thirdGroupMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.thirdGroupMenuPoses[this.selectedOption];
					break;
				case 0x17:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.secondGroupMenuLabels, Tables.secondGroupMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.secondGroupMenuPoses[this.selectedOption];
					break;
				case 0x18:
					drawOptions(g, this.mediumBitmapFont, this.mediumFont, 3, Tables.firstGroupMenuLabels, Tables.firstGroupMenuArmFrames, this.screenWidth, h + 3 + (dY - h >> 1));
					professorPose = Tables.firstGroupMenuPoses[this.selectedOption];
					break;
			}
		}
		// Drawn even without a title image, so the professor and any bubble still appear while
		// menu images are missing.
		drawProfessorScene(g, this.painter, this.professor, professorFrame, messageId, screenWidth, screenHeight, this.bubbleImage, this.smallBitmapFont, this.smallFont, this.playerName, this.texts, null);
	}

	private static int drawNameField(Graphics g, Painter painter, BitmapFont b, Font font, int x, int dY, int width, StringTable texts) {
		dY = drawWrappedText(g, painter, nameBuffer.toString(), x, dY, width, b, font, true, false, 0);
		int lineY = dY - b.glyphHeight / 2;
		dY = drawWrappedText(g, painter, "--------", x, lineY, width, b, font, true, false, 0) + b.glyphHeight / 4;
		drawWrappedText(g, painter, texts.getLine(54), x, dY, width, b, font, true, false, 0);
		return lineY;
	}

	/**
	 * Draws the professor at the left, 6 px above the bottom minus his cell height, and when scene
	 * is not -1 a bubble with text line scene: scene 15 puts the player name in front, and other
	 * scenes append suffix if one is given.
	 */
	public static void drawProfessorScene(Graphics g, Painter painter, SpriteFont professor, short frame, short scene, short dX, short dY, Image bubble, BitmapFont bitmapFont, Font font, String playerName, StringTable texts, String suffix) {
		if (professor != null) {
			short h = professor.getCellHeight((short) 0);
			short y = (short) (dY - h - 3);
			short y2 = (short) (y - 3);
			if (frame == 0) {
				professorPose = 0;
			}
			professor.draw(g, painter, (short) 0, y2, (short) 0, frame, (short) professorPose, (byte) 0);
		}
		if (scene != -1) {
			wordBuffer.setLength(0);
			String text;
			switch (scene) {
				case 15:
					wordBuffer.append(playerName).append(texts.getLine(scene));
					text = wordBuffer.toString();
					break;
				default:
					wordBuffer.setLength(0);
					wordBuffer.append(texts.getLine(scene));
					if (suffix != null) {
						wordBuffer.append(suffix);
					}
					text = wordBuffer.toString();
					break;
			}
			// The bubble position is computed from the professor's cell height, so a scene needs a
			// loaded professor sprite.
			drawIconLabel(g, painter, professor, dX, dY, bubble, bitmapFont, font, text);
		}
	}

	/**
	 * Lays out menu rows under dY. Simple menus step by glyphHeight - 4, centred on dY and
	 * right-aligned 7 px inside x. The player, category and group menus step 1.5 times that plus
	 * 4. The player lists show up to five names from listOffset. While the professor is animated,
	 * it also draws the arm pointing at the selected row and the knock effect.
	 */
	private void drawOptions(Graphics g, BitmapFont font, Font font2, int amount, short[] labels, short[] armFrames, int x, int dY) {
		dY += 2;
		int separation = font.glyphHeight - 4;
		dY += 19;
		if (this.screen == 0x01) {
			dY -= 5;
		}
		switch (this.screen) {
			case 0x01:
			case 0x07:
			case 0x0B:
			case 0x0C:
			case 0x12:
			case 0x13:
			case 0x14:
			case 0x15:
				{
					// With a 16 px glyph, separation is 12; on screen 1, dY 93 becomes 109 and
					// five rows start at 109 - 30 = 79, at 79, 91, 103, 115 and 127; two-row menus
					// are raised 10 px further.
					int y = dY - (separation * amount >> 1);
					if (amount == 2) {
						y -= 10;
					}
					x -= 7;
					// las opciones aparecen medio segundo despues de entrar al menu
					if (nextScreen == -1 && (professorFrame != 0 || System.currentTimeMillis() - professorTime > 500L)) {
						for (int i = 0; i < amount; i++) {
							String st = this.texts.getLine(labels[i]);
							this.drawFontText(g, font, x - font.measure(st), y, st);
							y += separation;
						}
					}
				}
				break;
			case 0x02:
			case 0x16:
			case 0x17:
			case 0x18:
				{
					// With separation 12 the step is 22 px, so three rows start 34 px above dY and
					// land at dY - 34, dY - 12 and dY + 10.
					int y = dY - (((separation + separation / 2 + 4) * (amount - 1) >> 1) + 12);
					x -= 7;
					if (nextScreen == -1 && (professorFrame != 0 || System.currentTimeMillis() - professorTime > 500L)) {
						for (int i = 0; i < amount; i++) {
							String st = this.texts.getLine(labels[i]);
							this.drawFontText(g, font, x - font.measure(st), y, st);
							y += separation / 2 + 4;
							y += separation;
						}
					}
				}
				break;
			case 0x04:
			case 0x05:
			case 0x06:
				if (this.playerNames != null) {
					int length = playerNames.length;
					int end = listOffset + 5;
					if (length < end) {
						end = length;
					}
					int y = dY - (((separation / 2 + 4) * 4 >> 1) + 12 + 10);
					y += 6;
					for (int i = listOffset; i < end; i++) {
						drawWrappedText(g, painter, playerNames[i], screenWidth / 3, y, screenWidth * 2 / 3, mediumBitmapFont, smallFont, true, false, 0);
						y += separation;
					}
				}
				break;
			case 0x08:
				{
					int y = dY - (((separation / 2 + 4) * 4 >> 1) + 12 + 10);
					y += separation - 2;
					// Lists levels firstLevel..3, so the number of rows is 4-firstLevel, the same
					// count that wraps in handleLevelKey.
					for (int level = this.firstLevel; level < 4; level++) {
						wordBuffer.setLength(0);
						wordBuffer.append(texts.getLine(9));
						wordBuffer.append(' ').append(level);
						drawWrappedText(g, painter, wordBuffer.toString(), screenWidth / 3, y, screenWidth * 2 / 3, mediumBitmapFont, smallFont, true, false, 0);
						y += separation;
					}
				}
				break;
		}
		if (professorFrame != 0) { //animacion
			int aw = this.professor.getCellWidth((short) 0) / 2;
			short professorHeight = this.professor.getCellHeight((short) 0);
			int y3 = this.screenHeight - professorHeight - this.arm.getCellHeight((short) 0) / 3;
			int armX = aw + (this.arm.getCellWidth((short) 0) / 5);
			int armY = y3 + (this.professor.getCellHeight((short) 0) * 3 / 10 - 3 + 13);
			armY -= 3;
			if (knockState != -1) {
				// The knock effect is offset from the arm by the Tables.knockOffsets row for the
				// arm frame of the selected option, so it moves with the pointing pose.
				knockSprite.draw(g, painter, (short) (armX + Tables.knockOffsets[armFrames[selectedOption]][0]), (short) (armY + Tables.knockOffsets[armFrames[selectedOption]][1]), (short) 0, (short) 0, (short) knockFrame, (byte) 0);
			}
			// The arm drops 4 px on even knock ticks and returns on odd ones, which gives the
			// knocking motion.
			if (knocking && knockTicks % 2 == 0) {
				armY += 4;
			}
			this.arm.draw(g, this.painter, (short) armX, (short) armY, (short) 0, (short) 0, armFrames[selectedOption], (byte) 0);
		}
	}

	private void drawFontText(Graphics g, BitmapFont b, int x, int y, String st) {
		b.draw(g, painter, x, y, st);
	}

	private void drawBottomBar(Graphics g) {
		int xI = this.screenWidth / 2 - this.menuBarImage.getWidth() / 2;
		int yI = this.screenHeight - this.menuBarImage.getHeight();
		this.painter.drawRegion(g, this.menuBarImage, 0, 0, xI, yI, this.menuBarImage.getWidth(), this.menuBarImage.getHeight());
		if (screen != 0x01 && screen != 0x19 && screen != 0x1B) {
			drawWrappedText(g, this.painter, this.texts.getLine(32), 0, yI, this.screenWidth / 4, this.smallBitmapFont, this.smallFont, true, false, 0);
		}
		drawWrappedText(g, this.painter, this.texts.getLine(33), this.screenWidth * 3 / 4, yI, this.screenWidth / 4, this.smallBitmapFont, this.smallFont, true, false, 0);
	}

	/**
	 * Word-wraps text into maxWidth px from (startX, startY) and returns the y just below the last
	 * line. With a null Graphics it only measures. systemFont chooses between the Font (drawn on
	 * its baseline, hence lineY + lh) and the bitmap font (drawn from its top). The shared static
	 * buffers are overwritten, so the result must not be used from another thread or passed back
	 * in as text. Example: lh 10 and text needing 3 lines from startY 20 returns 50.
	 */
	public static int drawWrappedText(Graphics g, Painter painter, String text, int startX, int startY, int maxWidth, BitmapFont bitmapFont, Font f, boolean centered, boolean systemFont, int color) {
		if (g != null) {
			if (systemFont) {
				g.setFont(f);
				g.setColor(color);
			}
		}
		int lh;
		if (systemFont) {
			lh = f.getHeight();
		} else {
			lh = bitmapFont.glyphHeight;
		}
		int lineX = startX;
		int lineY = startY;
		int len = text.length();
		wordBuffer.setLength(0);
		lineBuffer.setLength(0);
		for (int index = 0; index < len; index++) {
			boolean inWord;
			// Collects one word: the loop ends after taking a space, which leaves inWord false, or
			// at the end of the text.
			do {
				char character = text.charAt(index++);
				inWord = character != ' ';
				if (inWord) {
					wordBuffer.append(character);
				}
			} while (inWord && index < len);
			int wordLength = wordBuffer.length();
			if (wordLength > 0) {
				String word = wordBuffer.toString();
				int wordW;
				if (systemFont) {
					wordW = f.stringWidth(word);
				} else {
					wordW = bitmapFont.measure(word);
				}
				// A line is flushed before adding a word that would overflow. A single word wider
				// than maxWidth is still placed alone on its own line, with no empty line before it.
				if (lineX + wordW > startX + maxWidth && lineBuffer.length() > 0) {
					lineX = startX;
					int stringX = startX;
					int anchor = 0;
					// Trailing spaces are trimmed on this path only, so a centred line is not
					// pushed off centre by the space that came before the overflowing word.
					String str = lineBuffer.toString().trim();
					if (centered) {
						if (systemFont) {
							stringX = startX + maxWidth / 2;
							anchor = Graphics.BASELINE | Graphics.HCENTER;
						} else {
							int lineWidth = bitmapFont.measure(str);
							// The bitmap font draws from the left edge, so it is centred by hand:
							// with startX 10, maxWidth 100 and a 40 px line, the line starts at 10
							// + 50 - 20 = 40.
							stringX = (maxWidth / 2) + startX - (lineWidth >> 1);
						}
					}
					if (g != null) {
						if (systemFont) {
							g.drawString(str, stringX, lineY + lh, anchor);
						} else {
							bitmapFont.draw(g, painter, stringX, lineY, str);
						}
					}
					lineY += lh;
					lineBuffer.setLength(0);
				}
				lineBuffer.append(wordBuffer);
				lineX += wordW;
			}
			if (!inWord) {
				int spaceWidth;
				if (systemFont) {
					spaceWidth = f.charWidth(' ');
				} else {
					spaceWidth = bitmapFont.glyphWidth;
				}
				// A space that would itself overflow flushes the line first, so a line never ends
				// past maxWidth because of spacing.
				if (lineX + spaceWidth > startX + maxWidth) {
					lineX = startX;
					int stringX = startX;
					int anchor = 0;
					String str = lineBuffer.toString();
					if (centered) {
						if (systemFont) {
							stringX = startX + maxWidth / 2;
							anchor = Graphics.BASELINE | Graphics.HCENTER;
						} else {
							int lineWidth = bitmapFont.measure(str);
							stringX = (maxWidth / 2) + startX - (lineWidth >> 1);
						}
					}
					if (g != null) {
						if (systemFont) {
							g.drawString(str, stringX, lineY + lh, anchor);
						} else {
							bitmapFont.draw(g, painter, stringX, lineY, str);
						}
					}
					lineY += lh;
					lineBuffer.setLength(0);
				}
				// Spaces at the start of a line are dropped, so a wrap never leaves leading spaces
				// and several spaces after a wrap vanish.
				if (lineX != startX) {
					lineX += spaceWidth;
					lineBuffer.append(' ');
				}
				// el espacio se vuelve a consumir en el incremento del bucle
				index--;
			}
			wordBuffer.setLength(0);
		}
		// The last line is always drawn and counted, even if empty, so empty text still returns
		// startY + lh.
		int stringX = startX;
		int anchor = 0;
		String str = lineBuffer.toString();
		if (centered) {
			if (systemFont) {
				anchor = Graphics.BASELINE | Graphics.HCENTER;
				stringX = startX + maxWidth / 2;
			} else {
				int lineWidth = bitmapFont.measure(str);
				stringX = (maxWidth / 2) + startX - (lineWidth >> 1);
			}
		}
		if (g != null) {
			if (systemFont) {
				g.drawString(str, stringX, lineY + lh, anchor);
			} else {
				bitmapFont.draw(g, painter, stringX, lineY, str);
			}
		}
		return lineY + lh;
	}

	/**
	 * Runs on the system event thread and only queues the key. On screens 1 and 2 presses are
	 * dropped while a knock runs or before the professor's first frame, so a choice cannot be
	 * queued twice or made before the options show.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.pause) {
			if (this.screen == 1 || this.screen == 2) {
				if (this.knocking || this.professorFrame == 0) {
					return;
				}
			}
			this.keyQueue.push(keyCode, 1);
		}
	}

	public final void keyReleased(int keyCode) {
		if (!this.pause) {
			// soltó
			this.keyQueue.push(keyCode, 2);
		}
	}

	/**
	 * If the platform call throws, Integer.MIN_VALUE is returned; when Util.isOkKey accepts the
	 * key and the action is FIRE (8), 0 is returned instead, so FIRE checks elsewhere do not also
	 * fire for that key.
	 */
	public final int getGameAction(int keyCode) {
		int action = Integer.MIN_VALUE;
		try {
			action = super.getGameAction(keyCode);
		} catch (Exception exception) {
		}
		if (Util.isOkKey(keyCode, action)) {
			if (action == 8) {
				action = 0;
			}
		}
		return action;
	}

	/**
	 * Maps indexes 0 to 8 to minigame classes, each given the shared text table, images, fonts and
	 * professor, stageGame + 1, this screen and its own constant; the level is set to the current
	 * stage, and any other index returns null.
	 */
	private HangmanScreen createMinigame(int index) {
		HangmanScreen result = null;
		switch (index) {
			case 0:
				result = new FontQuizScreen(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 88);
				result.setLevel(stage);
				break;
			case 1:
				result = new SumGridLevel(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 78);
				result.setLevel(stage);
				break;
			case 2:
				result = new DiscoQuizScreen(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 75);
				result.setLevel(stage);
				break;
			case 3:
				result = new StoneQuizScreen(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 95);
				result.setLevel(stage);
				break;
			case 4:
				result = new FontQuizScreen2(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 98);
				result.setLevel(stage);
				break;
			case 5:
				result = new ColumnGame(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 92);
				result.setLevel(stage);
				break;
			case 6:
				result = new OperationGridLevel(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 72);
				result.setLevel(stage);
				break;
			case 7:
				result = new MemoryGame(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 82);
				result.setLevel(stage);
				break;
			case 8:
				result = new PatternLevel(texts, (byte) 1, (byte) (stageGame + 1), boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, smallFont, mediumFont, this, (short) 85);
				result.setLevel(stage);
				break;
		}
		return result;
	}

	/**
	 * Counts a mistake if the finished game had one, then moves to the next game in the stage's
	 * row. At the end of a row, a stage with mistakes ends the career with message 53 + stage.
	 * Otherwise message 56 + stage is shown on screen 0x19 before the next row. Example: after the
	 * last game of a mistake-free stage 1, stage becomes 2, messageId 58, and the game at
	 * Tables.stageGames[1][0] is returned.
	 */
	private HangmanScreen nextMinigame() {
		if (lastMiniGame != null && lastMiniGame.mistake) {
			++mistakes;
		}
		++stageGame;
		if (stageGame >= Tables.stageGames[stage - 1].length) {
			++stage;
			if (mistakes > 0 || (mistakes == 1 && stage == 3)) {
				playedGames = null;
				messageId = (short) (53 + stage);
				return null;
			}
			messageId = (short) (56 + stage);
			stageGame = 0;
			mistakes = 0;
			// Past the last row the sequence is over; returning null makes the caller show the
			// career summary.
			if (stage > Tables.stageGames.length) {
				playedGames = null;
				return null;
			}
			changeScreen((byte) 0x19);
		}
		return createMinigame(Tables.stageGames[stage - 1][stageGame]);
	}

	public final void addScore(short i) {
		this.score += i;
	}

	/**
	 * Outside career mode every game is available; in career mode a game is unavailable once its
	 * flag is set, so playedGames has to exist then.
	 */
	public final boolean isUnlocked(byte index) {
		if (!this.careerMode) {
			return true;
		}
		return !this.playedGames[index];
	}

	/**
	 * A null result means the sequence is finished, so the player goes back to the main menu
	 * instead of screen 0x09.
	 */
	private void enterMinigame() {
		this.lastMiniGame = nextMinigame();
		if (this.lastMiniGame != null) {
			changeScreen((byte) 0x09);
			return;
		}
		returnToMainMenu();
	}

	/**
	 * Carries out the current screen's choice for selectedOption. Most branches only set
	 * nextScreen, which run applies 500 ms later. Name entry, the career intro and the stage
	 * intermission call changeScreen right away. run calls this after the knock animation, and
	 * processInput calls it directly on screens 3, 0x0A and 0x19.
	 */
	private void handleSelect() {
		switch (this.screen) {
			case 0x01:
				switch (this.selectedOption) {
					case 0x00:
						if (this.lastMiniGame == null) {
							this.nextScreen = 21; //menu de dificultad
						} else {
							this.nextScreen = 18; //continuar o borrar el juego
						}
						break;
					case 0x01:
						this.nextScreen = 12; //menu de informes
						break;
					case 0x02: //sound
						this.soundEnabled = !this.soundEnabled;
						updateMusic();
						break;
					case 0x03:
						this.nextScreen = 11;
						break;
					case 0x04: //exit
						// Only sets pause; the run loop then ends, saves and releases resources,
						// and tells the midlet to exit.
						this.pause = true;
						break;
				}
				return;
			case 0x02:
				switch (this.selectedOption) {
					case 0x00: //new player
						{
							String[] names = GameStorage.loadIndexNames();
							// A new player can be created only while fewer than ten names are
							// stored; a null list counts as none.
							if (names == null || names.length < 10) {
								this.nextScreen = 3;
							}
						}
						break;
					case 0x01: //select player
						if (GameStorage.loadIndexNames() != null) {
							this.nextScreen = 4;
						}
						break;
					case 0x02: //erase player
						if (GameStorage.loadIndexNames() != null) {
							this.nextScreen = 5;
						}
						break;
				}
				return;
			case 0x03:
				{
					String name = nameBuffer.toString();
					if (name.length() > 0) {
						byte error;
						// A non-zero code leaves the name screen open with the text unchanged so
						// it can be edited.
						if ((error = GameStorage.registerName(name)) != 0) {
							System.out.println("Error: " + error);
						} else {
							this.playerName = name;
							// The new player is taken to be the last entry of the stored name
							// list.
							this.playerIndex = GameStorage.loadIndexNames().length - 1;
							changeScreen((byte) 0x0A);
						}
						return;
					}
				}
				break;
			case 0x04:
			case 0x05:
			case 0x06:
				this.playerIndex = this.listOffset + this.selectedOption;
				this.playerName = this.playerNames[this.playerIndex];
				switch (this.screen) {
					case 0x04:
						this.nextScreen = 10;
						break;
					case 0x05:
						this.nextScreen = 19; //saber si deseas borrar el juego
						break;
					case 0x06:
						this.nextScreen = this.statsScreen;
						break;
				}
				return;
			case 0x07:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 24;
						this.returnOption = 0;
						break;
					case 0x01:
						this.nextScreen = 23;
						this.returnOption = 1;
						break;
					case 0x02:
						this.nextScreen = 22;
						this.returnOption = 2;
						break;
				}
				return;
			case 0x08: //menu de niveles de dificultad
				// Free play builds the chosen game directly, and the level firstLevel + row
				// replaces the stage level createMinigame set.
				this.lastMiniGame = createMinigame(this.selectedGame);
				this.lastMiniGame.setLevel((byte) (this.firstLevel + this.selectedOption));
				this.nextScreen = 9;
				return;
			case 0x0A:
				enterMinigame();
				// The flags are created after the first game has been entered, so the new career
				// starts with no game marked as played.
				this.playedGames = new boolean[9];
				break;
			case 0x0B:
				switch (this.selectedOption) {
					case 0x00:
						try {
							((BrainMIDlet) this.midlet).platformRequest(this.texts.getLine(65));
							this.requestExit();
						} catch (ConnectionNotFoundException connectionNotFoundException) {
							this.nextScreen = 28;
							this.returnOption = 0;
						}
						break;
					case 0x01:
						this.nextScreen = 13;
						this.returnOption = 1;
						break;
					case 0x02:
						this.nextScreen = 14; //creditos
						this.returnOption = 2;
						break;
				}
				return;
			case 0x0C:
				switch (this.selectedOption) {
					case 0x00:
						this.statsScreen = 0x0F;
						if (GameStorage.loadIndexNames() != null) {
							this.nextScreen = 6;
						}
						this.returnOption = 0;
						break;
					case 0x01:
						this.statsScreen = 0x10;
						if (GameStorage.loadIndexNames() != null) {
							this.nextScreen = 6;
						}
						this.returnOption = 1;
						break;
					case 0x02:
						// If no ranking is stored, ranks stays null and the menu stays open.
						this.ranks = GameStorage.loadRanks();
						if (this.ranks != null) {
							this.nextScreen = 17;
						}
						this.returnOption = 2;
						break;
				}
				return;
			case 0x12:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 9; //continuar
						break;
					case 0x01:
						this.nextScreen = 20; //borrar juego
						break;
				}
				return;
			case 0x13:
				switch (this.selectedOption) {
					case 0x01:
						// Removal falls through to option 0, so both answers return to the player
						// menu.
						storage.removeEntry(this.playerIndex);
					case 0x00:
						this.nextScreen = 2;
						break;
				}
				return;
			case 0x14:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 18; //regresar
						break;
					case 0x01:
						// Erasing progress releases the current game and deletes the saved one
						// before going to the mode menu.
						this.lastMiniGame.release();
						this.lastMiniGame = null;
						this.nextScreen = 21;
						GameStorage.deleteGame();
						break;
				}
				return;
			case 0x15:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 7; //categorias
						// Free play clears score and stageGame and goes to the categories; career
						// mode goes to the player menu, so a player is chosen before screen 0x0A
						// starts the sequence.
						this.careerMode = false;
						this.score = 0;
						this.stageGame = 0;
						break;
					case 0x01:
						this.nextScreen = 2;
						this.careerMode = true;
						this.score = 0;
						break;
				}
				return;
			case 0x16:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 5;
						break;
					case 0x01:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 3;
						break;
					case 0x02:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 4;
						break;
				}
				return;
			case 0x17:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 7;
						break;
					case 0x01:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 8;
						break;
					case 0x02:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 0;
						break;
				}
				return;
			case 0x18:
				switch (this.selectedOption) {
					case 0x00:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 6;
						break;
					case 0x01:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 2;
						break;
					case 0x02:
						this.nextScreen = 8;
						this.firstLevel = 1;
						this.selectedGame = 1;
						break;
				}
				return;
			case 0x19:
				// With no game left the career is over. The three bonuses are summed and stored;
				// message 62 is shown if the total entered the ranking, otherwise 63 if it beat
				// the player's best. Example: 40 + 30 + 0 gives a total of 70. With no message the
				// player goes straight to the main menu.
				if (this.lastMiniGame == null) {
					int total = this.categoryScore70 + this.categoryScore90 + this.categoryScore80;
					messageId = -1;
					if (this.categoryScore90 > 0 || this.categoryScore80 > 0 || this.categoryScore70 > 0) {
						storage.addCategoryStats(this.playerIndex, categoryScore90, categoryScore80, categoryScore70);
						storage.recordGeneration(this.playerIndex, total);
						if (storage.addRankEntry(this.playerIndex, total)) {
							messageId = 62;
						}
						if (GameStorage.updateBestScore(this.playerIndex, total)) {
							if (messageId == -1) {
								messageId = 63;
							}
						}
					}
					if (messageId == -1) {
						returnToMainMenu();
					} else {
						finalScore = total;
						changeScreen((byte) 0x1B);
					}
					return;
				}
				// A stage intermission with a game prepared by nextMinigame continues into that
				// game.
				changeScreen((byte) 0x09);
				return;
		}
	}

	private void updateMusic() {
		if (soundEnabled) {
			Tables.mainMenuLabels[2] = 2;
			if (this.soundEnabled && this.screen == 0x01) {
				this.playMusic("/menu.mid");
				return;
			}
		} else {
			Tables.mainMenuLabels[2] = 3;
		}
	}

	/**
	 * Does nothing while sound is off; otherwise the current player is closed first, because the
	 * pool was given a single slot.
	 */
	public final void playMusic(String file) {
		if (this.soundEnabled) {
			this.midiPlayer.closePlayer(this.midiId);
			this.midiId = this.midiPlayer.loadMidi(this.getClass().getResourceAsStream(file));
			this.midiPlayer.prefetch(this.midiId);
			this.midiPlayer.startPlayer(this.midiId);
		}
	}

	private void startKnock() {
	}

	/**
	 * Digit keys 2 and 8 (codes 50 and 56), UP or LEFT and DOWN or RIGHT move the selection, which
	 * wraps: with count 5, up from row 0 goes to row 4. Key 5, FIRE or a cancel key starts the
	 * knock that later runs handleSelect. Outside screen 1 an ok key from Util.isOkKey returns to
	 * the main menu.
	 */
	private void handleMenuKey(int type, int keyCode, byte count) {
		if (type == 1) { //Canvas.KEY_PRESSED_EVENT
			boolean up = false;
			boolean down = false;
			boolean ok = false;
			switch (keyCode) {
				case 50:
					up = true;
					break;
				case 53:
					ok = true;
					break;
				case 56:
					down = true;
					break;
				default:
					switch (getGameAction(keyCode)) {
						case 1:
						case 2:
							up = true;
							break;
						case 5:
						case 6:
							down = true;
							break;
						case 8:
							ok = true;
							break;
						default:
							if (Util.isCancelKey(keyCode, getGameAction(keyCode))) {
								ok = true;
							}
							break;
					}
					break;
			}
			if (up) {
				this.selectedOption--;
				if (this.selectedOption < 0) {
					this.selectedOption = (byte) (count - 1);
				}
			} else if (down) {
				this.selectedOption++;
				if (this.selectedOption == count) {
					this.selectedOption = 0;
				}
			} else if (ok && !this.knocking) {
				this.knocking = true;
				this.knockState = 0;
				this.knockTime = System.currentTimeMillis();
				if (this.soundEnabled) {
					this.playMusic("/toctoc.mid");
				}
			}
			// Repainted at once so the highlight moves without waiting for the next 66 ms repaint
			// in run.
			repaint();
			serviceRepaints();
		}
		int action = getGameAction(keyCode);
		if (this.screen != 1 && type == 1 && Util.isOkKey(keyCode, action)) {
			this.returnToMainMenu();
		}
	}

	/**
	 * Unlike handleMenuKey the selection stops at the ends instead of wrapping, and moving past
	 * the top or bottom row scrolls listOffset. With seven names and count 5, pressing down on the
	 * last row moves the offset 0, 1, 2 and then stops, since 3 + 4 would equal 7.
	 */
	private void handleListKey(int type, int keyCode, byte count) {
		if (type == 1) { //Canvas.KEY_PRESSED_EVENT
			boolean up = false;
			boolean down = false;
			boolean ok = false;
			switch (keyCode) {
				case 50:
					up = true;
					break;
				case 53:
					ok = true;
					break;
				case 56:
					down = true;
					break;
				default:
					switch (getGameAction(keyCode)) {
						case 1:
						case 2:
							up = true;
							break;
						case 5:
						case 6:
							down = true;
							break;
						case 8:
							ok = true;
							break;
						default:
							if (Util.isCancelKey(keyCode, getGameAction(keyCode))) {
								ok = true;
							}
							break;
					}
					break;
			}
			if (ok) {
				if (!this.knocking) {
					this.knocking = true;
					this.knockState = 0;
					this.knockTime = System.currentTimeMillis();
					if (this.soundEnabled) {
						this.playMusic("/toctoc.mid");
					}
				}
			} else if (up) {
				this.selectedOption--;
				if (this.selectedOption < 0) {
					this.selectedOption = 0;
					if (listOffset > 0) {
						this.listOffset--;
					}
				}
			} else if (down) {
				this.selectedOption++;
				if (this.selectedOption == count) {
					this.selectedOption = (byte) (count - 1);
					if (this.playerNames.length > 4) {
						this.listOffset++;
						if (listOffset + 5 - 1 == playerNames.length) {
							this.listOffset--;
						}
					}
				}
			}
			repaint();
			serviceRepaints();
		}

		if (Util.isOkKey(keyCode, getGameAction(keyCode)) && type == 1) {
			// An ok key leaves straight for the main menu, where changeScreen resets the highlight
			// to row 0.
			this.changeScreen((byte) 1);
		}
	}

	/**
	 * Rows list levels firstLevel to 3, so there are 4 - firstLevel of them; with firstLevel 1, up
	 * from row 0 wraps to row 2 and down from row 2 wraps to row 0.
	 */
	private void handleLevelKey(int type, int keyCode) {
		if (type == 1) { //Canvas.KEY_PRESSED_EVENT
			boolean up = false;
			boolean down = false;
			boolean ok = false;
			switch (keyCode) {
				case 50:
					up = true;
					break;
				case 53:
					ok = true;
					break;
				case 56:
					down = true;
					break;
				default:
					switch (getGameAction(keyCode)) {
						case 1:
						case 2:
							up = true;
							break;
						case 5:
						case 6:
							down = true;
							break;
						case 8:
							ok = true;
							break;
						default:
							if (Util.isCancelKey(keyCode, getGameAction(keyCode))) {
								ok = true;
							}
							break;
					}
					break;
			}
			if (ok) {
				if (!this.knocking) {
					this.knocking = true;
					this.knockState = 0;
					this.knockTime = System.currentTimeMillis();
					if (this.soundEnabled) {
						this.playMusic("/toctoc.mid");
					}
				}
			} else if (up) {
				this.selectedOption--;
				if (this.selectedOption < 0) {
					this.selectedOption = (byte) (3 - firstLevel);
				}
			} else if (down) {
				this.selectedOption++;
				if (this.selectedOption == (4 - firstLevel)) {
					this.selectedOption = 0;
				}
			}
			repaint();
			serviceRepaints();
		}
		if (Util.isOkKey(keyCode, getGameAction(keyCode)) && type == 1) {
			returnToMainMenu();
		}
	}

	public final void requestExit() {
		this.pause = true;
	}

	/**
	 * Runs once after the run loop ends. A career game in progress is saved so it can be continued
	 * later, and otherwise any saved game is deleted. The references are then dropped, and this is
	 * harmless because paint and keyPressed ignore everything once pause is set.
	 */
	private void releaseResources() {
		GameStorage.saveOptions(this);
		if (this.lastMiniGame != null && this.careerMode) {
			this.storage.saveGame(this);
		} else {
			GameStorage.deleteGame();
		}
		this.painter = null;
		this.menuBarImage = null;
		this.keyQueue.clear();
		this.keyQueue = null;
		this.midiPlayer.closeAll();
		this.midiPlayer = null;
		this.texts.clear();
		this.texts = null;
		nameBuffer = null;
		this.storage = null;
		this.boardImage = null;
		if (this.smallBitmapFont != null) {
			this.smallBitmapFont.release();
			this.smallBitmapFont = null;
		}
		if (this.mediumBitmapFont != null) {
			this.mediumBitmapFont.release();
			this.mediumBitmapFont = null;
		}
		this.smallFont = null;
		this.mediumFont = null;
		this.italicFont = null;
		if (this.professor != null) {
			this.professor.release();
			this.professor = null;
		}
		if (this.arm != null) {
			this.arm.release();
			this.arm = null;
		}
		if (this.knockSprite != null) {
			this.knockSprite.release();
			this.knockSprite = null;
		}
	}

	/**
	 * Only creates the thread; starting it is left to the caller.
	 */
	public final void startThread() {
		this.runThread = new Thread(this);
	}

	/**
	 * Moves by scrollSpeed at most once per scrollDelay, and down wins if both flags are set; with
	 * a total height of 300 and a screen 160 high, scrollPos stops at -300 + 124 = -176.
	 */
	private void updateScroll() {
		if (System.currentTimeMillis() - this.lastScroll > this.scrollDelay) {
			this.lastScroll = System.currentTimeMillis();
			if (this.scrollingDown) {
				this.scrollPos -= this.scrollSpeed;
				int min = -this.lineOffsets[this.lineOffsets.length - 1];
				min += this.screenHeight - 36;
				if (this.scrollPos < min) {
					this.scrollPos = (short) min;
				}
				return;
			}
			if (this.scrollingUp) {
				scrollPos += scrollSpeed;
				if (scrollPos > 0) {
					scrollPos = 0;
				}
			}
		}
	}

	public final void run() {
		// Re-entering the splash screen reloads its image and restarts its two-second timer from
		// the moment the thread begins.
		changeScreen((byte) 0);
		while (!this.pause) {
			switch (this.screen) {
				case 0x00:
					if (System.currentTimeMillis() - this.splashTime > 2000L) {
						changeScreen((byte) 0x1A);
						// The professor starts idle so the menu options stay hidden for the first
						// second on the main menu.
						this.professorFrame = 0;
					}
					break;
				case 0x01:
				case 0x02:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x07:
				case 0x08:
				case 0x0B:
				case 0x0C:
				case 0x12:
				case 0x13:
				case 0x14:
				case 0x15:
				case 0x16:
				case 0x17:
				case 0x18:
					// A pending change waits 500 ms after the knock so the last knock frame stays
					// visible; otherwise the professor wakes after one second, and a knock
					// advances every 100 ms until its fourth tick runs the choice.
					if (this.nextScreen != -1) {
						if (System.currentTimeMillis() - this.selectTime > 500L) {
							changeScreen(this.nextScreen);
						}
					} else {
						if (this.professorFrame == 0 && System.currentTimeMillis() - this.professorTime > 1000L) {
							this.professorFrame++;
						}
						// animacion de tocar la pizarra antes de ejecutar la opcion
						if (this.knocking && System.currentTimeMillis() - this.knockTime > 100L) {
							this.knockTicks++;
							if (this.knockTicks % 2 == 0) {
								this.knockFrame++;
							}
							if (this.knockTicks == 4) {
								this.midiPlayer.closePlayer(this.midiId);
								this.knocking = false;
								this.knockTicks = 0;
								this.selectTime = System.currentTimeMillis();
								this.knockState = -1;
								this.knockFrame = 0;
								this.handleSelect();
							}
							this.knockTime = System.currentTimeMillis();
						}
					}
					// A game waiting on the continue menus is still updated here.
					if (this.lastMiniGame != null) {
						lastMiniGame.update();
					}
					break;
				case 0x09:
					this.lastMiniGame.update();
					// In career mode the game is marked played, its bonus is added to the category
					// named by categoryKey (keys other than 70, 80 and 90 add nothing), and the
					// next game replaces it; in free play it is released and the category menu
					// returns.
					if (this.lastMiniGame.roundOver) {
						if (this.careerMode) {
							playedGames[lastMiniGame.getMode()] = true;
							int bonus = lastMiniGame.getBonus();
							switch (lastMiniGame.categoryKey) {
								case 70:
									categoryScore70 += bonus;
									break;
								case 80:
									categoryScore80 += bonus;
									break;
								case 90:
									categoryScore90 += bonus;
									break;
							}
							this.lastMiniGame.release();
							this.lastMiniGame = nextMinigame();
						} else {
							this.lastMiniGame.release();
							this.lastMiniGame = null;
							changeScreen((byte) 7);
						}
					}
					// A paused game stays in lastMiniGame so Continue can resume it; the player is
					// saved first because the main menu clears playerName.
					if (this.lastMiniGame != null && this.lastMiniGame.isPaused()) {
						this.savedPlayerIndex = this.playerIndex;
						this.savedPlayerName = this.playerName;
						this.returnToMainMenu();
						break;
					}
					// A null game in career mode means nextMinigame ended the sequence, so the
					// intermission screen shows the summary on its next confirm.
					if (this.lastMiniGame == null && this.careerMode) {
						changeScreen((byte) 0x19);
					}
					break;
				case 0x0D:
					updateScroll();
					break;
				case 0x1A:
					if (System.currentTimeMillis() - this.loadingStart > 1500L) {
						changeScreen((byte) 1);
					}
					break;
			}
			// Repaints at most about every 66 ms, roughly 15 frames per second, whatever screen is
			// active.
			if (System.currentTimeMillis() - this.lastRepaint > 66L) {
				this.lastRepaint = System.currentTimeMillis();
				repaint();
				serviceRepaints();
			}
			this.processInput();
		}
		releaseResources();
		((BrainMIDlet) this.midlet).exit();
		this.runThread = null;
	}

	/**
	 * Digit keys 2 and 8 or UP and DOWN set the scroll flag on press and clear it on release.
	 * FIRE, key 5 or a cancel key return to the help menu with its previous row highlighted, and
	 * an ok key goes to the main menu. Screen 0x1C uses the same keys.
	 */
	private void handleScrollKey(int type, int keyCode, int gameAction) {
		boolean up = false;
		boolean down = false;
		boolean handled = false;

		if (type == 1) { //Canvas.KEY_PRESSED_EVENT
			switch (keyCode) {
				case 50:
					up = true;
					break;
				case 56:
					down = true;
					break;
				default:
					switch (getGameAction(keyCode)) {
						case 1:
							up = true;
							break;
						case 6:
							down = true;
							break;
					}
					break;
			}
		} else {
			switch (keyCode) {
				case 50:
					up = true;
					break;
				case 56:
					down = true;
					break;
				default:
					switch (getGameAction(keyCode)) {
						case 1:
							up = true;
							break;
						case 6:
							down = true;
							break;
					}
					break;
			}
		}
		if (gameAction != 8 && keyCode != 53 && !Util.isCancelKey(keyCode, gameAction)) {
			if (Util.isOkKey(keyCode, gameAction)) {
				returnToMainMenu();
				handled = true;
			}
		} else {
			this.changeScreen((byte) 0x0B);
			this.selectedOption = returnOption;
			handled = true;
		}

		if (handled) {
			return;
		}

		if (up) {
			this.scrollingUp = type == 1;
			return;
		}
		if (down) {
			this.scrollingDown = type == 1;
		}
	}

	/**
	 * Picks the main-menu row to highlight from the screen being left: help screens give row 3,
	 * report screens row 1, anything else row 0.
	 */
	private void returnToMainMenu() {
		switch (this.screen) {
			case 0x0B: case 0x0D: case 0x0E: case 0x1C: this.returnOption = 3; break;
			case 0x0C: case 0x0F: case 0x10: case 0x11: this.returnOption = 1; break;
			default: this.returnOption = 0; break;
		}
		this.changeScreen((byte) 0x01);
		// Set after changeScreen, which resets selectedOption to 0 on the way into the main menu.
		this.selectedOption = returnOption;
	}

	/**
	 * Handles at most one queued event per call; slot 0 holds the key code and slot 1 the type.
	 */
	private void processInput() {
		// obtener evento
		final int[] event = this.keyQueue.pop();
		if (event == null) {
			return;
		}

		int type = event[1];
		int keyCode = event[0];
		int gameAction = getGameAction(keyCode);

		switch (this.screen) {
			case 0x01:
				this.handleMenuKey(type, keyCode, (byte) 5);
				return;
			case 0x02:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x03: //introducir nombre
				if (type == 1) { //Canvas.KEY_PRESSED_EVENT
					if (Util.isOkKey(keyCode, gameAction)) {
						this.changeScreen((byte) 1);
						this.selectedOption = 0;
						return;
					}
					// Key 5 is excluded from confirming because it types letters in the name
					// field; FIRE from another key or a cancel key confirms the name.
					if (gameAction == 8 && keyCode != 53 || Util.isCancelKey(keyCode, gameAction)) {
						this.handleSelect();
						return;
					}
					handleDigitKey(keyCode, gameAction, false);
					return;
				}
				break;
			case 0x04:
			case 0x05: //menu de nombres
			case 0x06:
				// The number of visible rows is the smaller of the name count and 5.
				this.handleListKey(type, keyCode, (byte) (this.playerNames.length < 5 ? this.playerNames.length : 5));
				return;
			case 0x07: //categorias
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x08:
				this.handleLevelKey(type, keyCode);
				return;
			case 0x09:
				this.lastMiniGame.onKeyEvent(type, keyCode, this.getGameAction(keyCode));
				return;
			case 0x0A:
				if (type == 1) { //Canvas.KEY_PRESSED_EVENT
					// Key 5, FIRE or a cancel key starts the career sequence; an ok key goes back
					// to the main menu.
					if (keyCode != 53 && gameAction != 8 && !Util.isCancelKey(keyCode, gameAction)) {
						if (Util.isOkKey(keyCode, gameAction)) {
							this.returnToMainMenu();
							return;
						}
						break;
					}
					this.handleSelect();
					return;
				}
				break;
			case 0x0B:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x0C:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x0D:
				this.handleScrollKey(type, keyCode, gameAction);
				return;
			case 0x0E:
				if (type == 1) { //Canvas.KEY_PRESSED_EVENT
					handleCreditsKey(keyCode, gameAction);
					return;
				}
				break;
			case 0x0F:
			case 0x10:
			case 0x11:
				if (type == 1) {
					handleRankingKey(keyCode, gameAction);
					return;
				}
				break;
			case 0x12:
				this.handleMenuKey(type, keyCode, (byte) 2);
				return;
			case 0x13:
			case 0x14:
				this.handleMenuKey(type, keyCode, (byte) 2);
				return;
			case 0x15:
				this.handleMenuKey(type, keyCode, (byte) 2);
				return;
			case 0x16:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x17:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x18:
				this.handleMenuKey(type, keyCode, (byte) 3);
				return;
			case 0x19:
				if (type == 1 && (gameAction == 8 || keyCode == 53 || Util.isCancelKey(keyCode, gameAction))) {
					this.handleSelect();
					return;
				}
				break;
			case 0x1B: //puntaje
				// The score screen is dismissed to the main menu by key 5, FIRE or a cancel key;
				// other keys are ignored.
				if (type == 1 && (keyCode == 53 || gameAction == 8 || Util.isCancelKey(keyCode, gameAction))) {
					returnToMainMenu();
				}
				break;
			case 0x1C:
				this.handleScrollKey(type, keyCode, gameAction);
				return;
		}
	}

	/**
	 * FIRE, key 5 or a cancel key go back to the help menu with its previous row highlighted; an
	 * ok key goes to the main menu; other keys are ignored.
	 */
	private void handleCreditsKey(int keyCode, int gameAction) {
		if (gameAction != 8 && keyCode != 53 && !Util.isCancelKey(keyCode, gameAction)) {
			if (Util.isOkKey(keyCode, gameAction)) {
				returnToMainMenu();
			}
			return;
		}
		changeScreen((byte) 0x0B);
		this.selectedOption = returnOption;
	}

	/**
	 * On the two chart screens LEFT or key 4 and RIGHT or key 6 step to the previous or next
	 * player and reload that player's data, using 1-based numbers in storage. The ranking screen
	 * ignores these keys.
	 */
	private void handleRankingKey(int keyCode, int gameAction) {
		if (Util.isOkKey(keyCode, gameAction)) {
			returnToMainMenu();
		} else if (Util.isCancelKey(keyCode, gameAction) || gameAction == 8 || keyCode == 53) {
			changeScreen((byte) 0x0C);
			this.selectedOption = returnOption;
		} else {
			if (this.screen != 0x11) {
				boolean changed = false;
				if (gameAction == 2 || keyCode == 52) {
					if (playerIndex > 0) {
						playerIndex--;
						changed = true;
					}
				} else if (gameAction == 5 || keyCode == 54) {
					if (playerIndex < this.playerNames.length - 1) {
						playerIndex++;
						changed = true;
					}
				}
				if (changed) {
					this.playerName = this.playerNames[this.playerIndex];
					if (this.screen == 0x10) {
						this.categoryStats = GameStorage.loadCategoryStats(playerIndex + 1);
						return;
					}
					if (this.screen == 0x0F) {
						this.generations = GameStorage.loadGenerations(playerIndex + 1);
						this.chartScale = Util.max(this.generations);
						// escala: multiplo de 50 tal que seis marcas cubran el maximo
						int steps;
						// Finds the smallest multiple of 50 whose six ticks reach the maximum: a
						// maximum of 420 gives steps 2 and a scale of 100, and a maximum of 0
						// gives 50.
						for (steps = 1; 6 * steps * 50 < this.chartScale; steps++) {
						}
						this.chartScale = 50 * steps;
					}
				}
			}
		}
	}

	/**
	 * Multi-tap entry into nameBuffer. Key 0, or LEFT outside the digit keys, deletes the last
	 * character if there is one. Key 1 types nothing when allowDigits is false. Keys 2 to 9 either
	 * start a new letter or cycle the current one through its row of Tables.keypadLetters. Other
	 * game actions change nothing.
	 */
	private static void handleDigitKey(int keyCode, int gameAction, boolean allowDigits) {
		int number = -1;
		// obtener numero
		switch (keyCode) {
			case 48:
				if (allowDigits) {
					number = 0;
					break;
				}
				if (cursorPos != -1) {
					//borrar
					cursorPos--;
					// After a deletion lastKey is 0, so the next digit key from 2 to 9 starts a
					// new letter instead of cycling.
					nameBuffer.setLength(cursorPos + 1);
					letterIndex = 0;
					lastKey = 0;
				}
				break;
			case 49:
				if (allowDigits) {
					number = 1;
				}
				break;
			case 50:
				number = 2;
				break;
			case 51:
				number = 3;
				break;
			case 52:
				number = 4;
				break;
			case 53:
				number = 5;
				break;
			case 54:
				number = 6;
				break;
			case 55:
				number = 7;
				break;
			case 56:
				number = 8;
				break;
			case 57:
				number = 9;
				break;
			default:
				switch (gameAction) {
					case 2:
						if (cursorPos != -1) {
							//borrar
							cursorPos--;
							nameBuffer.setLength(cursorPos + 1);
							letterIndex = 0;
							lastKey = 0;
						}
						break;
				}
				return;
		}
		if (number != -1) {
			// otra tecla o tiempo cumplido: nueva letra; si no, se cambia la letra actual
			if (cursorPos < maxNameLength - 1 && (number != lastKey || System.currentTimeMillis() - lastKeyTime > 800L)) {
				cursorPos++;
				if (nameBuffer.length() < cursorPos + 1) {
					nameBuffer.setLength(cursorPos + 1);
				}
				letterIndex = 0;
				lastKey = (byte) number;
			} else if (number != lastKey) {
				// At the maximum length another key is ignored; only the last key cycles on.
				return;
			} else {
				letterIndex++;
				int y = Tables.keypadLetters[lastKey].length;
				// Without digits the last entry of the key's row is left out of the cycle.
				if (!allowDigits) {
					y--;
				}
				if (letterIndex == y) {
					letterIndex = 0;
				}
			}
			nameBuffer.setCharAt(cursorPos, Tables.keypadLetters[lastKey][letterIndex]);
			lastKeyTime = System.currentTimeMillis();
		}
	}

	/**
	 * Two passes: first the old screen's resources are released, then the new screen's are loaded,
	 * with a garbage collection in between. Load failures are swallowed and leave fields null, and
	 * the draw methods check for that. The 0x10 release and load steps fall through into those of
	 * 0x0F.
	 */
	private void changeScreen(byte newScreen) {
		// liberar recursos de la pantalla actual
		switch (this.screen) {
			case 0x00:
				try {
					// Leaving the splash loads the bottom bar image; since screen starts at 0, the
					// constructor's first call already does this.
					this.menuBarImage = Image.createImage("/bgmenu.png");
				} catch (Exception ex) {
				}
				break;
			case 0x01:
				this.midiPlayer.closePlayer(this.midiId);
				break;
			case 0x04:
			case 0x05:
				this.playerNames = null;
				break;
			case 0x0D:
			case 0x0E:
			case 0x1C:
				this.lineOffsets = null;
				this.scrollingDown = false;
				this.scrollingUp = false;
				break;
			case 0x10:
				if (this.barSprite != null) {
					this.barSprite.release();
					this.barSprite = null;
				}
				if (this.signSprite != null) {
					this.signSprite.release();
					this.signSprite = null;
				}
				this.playerNames = null;
				this.categoryStats = null;
			// Reached from 0x10 as well, so both chart screens drop the chart image, history, sign
			// sprite and name list.
			case 0x0F:
				this.chartImage = null;
				this.generations = null;
				if (this.signSprite != null) {
					this.signSprite.release();
					this.signSprite = null;
				}
				this.playerNames = null;
				break;
			case 0x11:
				this.ranks = null;
				break;
			case 0x1A:
				this.loadingBar = null;
				this.loadingFrame = null;
				break;
		}
		Util.collectGarbage();
		byte previousScreen = this.screen;
		this.screen = newScreen;
		switch (newScreen) {
			case 0x00:
				try {
					this.splashImage = Image.createImage("/renrolia.png");
					this.splashTime = System.currentTimeMillis();
				} catch (IOException ex) {
				}
				break;
			case 0x01:
				try {
					this.statsScreen = -1;
					this.playerName = null;
					if (this.boardImage == null) {
						this.boardImage = Image.createImage("/pizarra.png");
					}
					if (this.smallBitmapFont == null) {
						this.smallBitmapFont = loadFont("/smallfont.png", (short) 3, "abcdefghijklmn\u00f1opqrstuvwxyzABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789+-:;=.,'\u00bf?\u00a1!()\"% ");
					}
					if (this.titleImage == null) {
						this.titleImage = Image.createImage("/title.png");
					}
					if (this.subtitleImage == null) {
						this.subtitleImage = Image.createImage("/title2.png");
					}
					this.loadSprites();
					this.loadKnockSprite();
					if (this.bubbleImage == null) {
						this.bubbleImage = Image.createImage("/bocadillo.png");
					}
					if (this.soundEnabled) {
						this.playMusic("/menu.mid");
					}
				} catch (Exception ex) {
				}
				// Coming back from a submenu only resets the professor and highlight; the first
				// arrival, from loading or splash, also drops the splash image and tries to load a
				// saved career.
				if (previousScreen != 0x1A && previousScreen != 0x00) {
					this.professorFrame = 0;
					this.professorTime = System.currentTimeMillis();
					this.selectedOption = 0;
					break;
				}
				this.splashImage = null;
				// A saved game switches on career mode and prepares its next minigame, so Play
				// then offers to continue or erase it.
				if (storage.loadGame(this)) {
					this.careerMode = true;
					this.lastMiniGame = nextMinigame(); //continue juego
				}
				this.professorFrame = 0;
				this.professorTime = System.currentTimeMillis();
				this.selectedOption = 0;
				break;
			case 0x02: case 0x07: case 0x08: case 0x0B: case 0x0C: case 0x12: case 0x13: case 0x14: case 0x16: case 0x17: case 0x18:
				this.professorFrame = 0;
				this.professorTime = System.currentTimeMillis();
				this.selectedOption = 0;
				break;
			case 0x03:
				this.professorFrame = 0;
				nameBuffer.setLength(0);
				letterIndex = 0;
				cursorPos = -1;
				lastKey = 0;
				maxNameLength = 7;
				break;
			case 0x04:
			case 0x05:
			case 0x06:
				this.listOffset = 0;
				this.selectedOption = 0;
				this.playerNames = GameStorage.loadIndexNames();
				break;
			case 0x09:
				// reanudar un minijuego pausado
				if (this.lastMiniGame != null && lastMiniGame.isPaused()) {
					this.playerIndex = this.savedPlayerIndex;
					this.playerName = this.savedPlayerName;
					this.lastMiniGame.resume();
					break;
				}
				this.playedGames = new boolean[9];
				break;
			case 0x0A:
				this.professorFrame = 0;
				this.messageId = 15;
				// Screen 0x0A starts a career, so the category bonuses and stage counters are
				// zeroed and the professor shows message 15 with the player's name.
				this.resetScores();
				break;
			case 0x0D:
				// The line range matches the one drawTextLines is given for screen 0x0D, so the
				// measured offsets fit the drawn lines.
				layoutLines(24, 26);
				this.scrollSpeed = 10;
				this.scrollDelay = 50L;
				break;
			case 0x0E:
				this.lastScroll = System.currentTimeMillis();
				this.showCredits = true;
				break;
			case 0x10:
				loadBarSprite();
				this.categoryStats = GameStorage.loadCategoryStats(this.playerIndex + 1);
			// Also reached from 0x10, which shares the sign sprite and chart image; the history
			// and scale are loaded only for the line chart.
			case 0x0F:
				this.loadSignSprite();
				if (this.screen == 0x0F) {
					this.generations = GameStorage.loadGenerations(this.playerIndex + 1);
					this.chartScale = Util.max(this.generations);
					int steps;
					for (steps = 1; 6 * steps * 50 < this.chartScale; steps++) {
					}
					this.chartScale = 50 * steps;
				}
				try {
					this.chartImage = Image.createImage("/grafica.png");
				} catch (Exception ex) {
				}
				break;
			case 0x15:
				this.playedGames = null;
				this.professorFrame = 0;
				this.professorTime = System.currentTimeMillis();
				this.selectedOption = 0;
				break;
			case 0x1A:
				this.splashImage = null;
				Util.collectGarbage();
				if (this.mediumBitmapFont == null) {
					this.mediumBitmapFont = loadFont("/mediumfont.png", (short) 3, "abcdefghijklmn\u00f1opqrstuvwxyzABCDEFGHIJKLMN\u00d1OPQRSTUVWXYZ0123456789+-:;=.,'\u00bf?\u00a1!()\"% ");
				}
				try {
					this.loadingBar = Image.createImage("/barra_loading.png");
					this.loadingFrame = Image.createImage("/marco_loading.png");
					this.loadingStart = System.currentTimeMillis();
					// The board is loaded here as well, because drawLoading draws it behind the
					// progress bar.
					this.boardImage = Image.createImage("/pizarra.png");
				} catch (IOException ioException) {
				}
				break;
		}
		this.nextScreen = -1;
	}

	/**
	 * stageGame starts at -1 because nextMinigame increments it before use, so the first game of
	 * stage 1 is index 0.
	 */
	private void resetScores() {
		this.categoryScore90 = 0;
		this.categoryScore80 = 0;
		this.categoryScore70 = 0;
		this.stage = 1;
		this.stageGame = -1;
		this.mistakes = 0;
	}
}
