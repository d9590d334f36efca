/*
 * Runs a memory quiz of ten questions. Each question flashes a sequence of coloured digits one at
 * a time, then asks which value appeared at a given position, offering four coloured digits in a
 * two-by-two grid. Each stored value encodes both colour and digit, and each of the five
 * SpriteFont fields draws one colour. updateTimer steps through the flashes and blank gaps, and
 * paintTitle draws either the current flash or the answer grid. onKey moves the cursor, scores the
 * answer and restarts flashing for the next question. setLevel has to run first, since it builds
 * all numbers, targets and options.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FontQuizScreen extends HangmanScreen {

	/**
	 * Full time limit, restored by startRound after a hint.
	 */
	private long totalTime;
	// numbers flashed per question; tens pick the colour, units the digit
	private byte[][] numbers;
	// per question: [index of the asked number, its value]
	private byte[][] target;
	/**
	 * Per question, four candidate values encoded like numbers. generateOptions puts
	 * target[question][1] among them.
	 */
	private short[][] options;
	private byte[] cursor;
	private boolean[] answered;
	/**
	 * How many numbers each question flashes. It sets the inner size of numbers and the last value
	 * that round reaches.
	 */
	private byte numberCount = 4;
	private byte question;
	/**
	 * Index into numbers[question] of the number currently being flashed.
	 */
	private byte round;
	public SpriteFont fontBlue;
	public SpriteFont fontFuchsia;
	public SpriteFont fontRed;
	public SpriteFont fontGreen;
	public SpriteFont fontBlack;
	/**
	 * True while the flash sequence plays. Keys are ignored and the answers stay hidden until it
	 * ends.
	 */
	private boolean showing;
	private long phaseStart;
	private long phaseDuration;
	/**
	 * True while a number is visible, and false during the blank gap between numbers.
	 */
	private boolean flashOn;

	public FontQuizScreen(StringTable strings, byte level, byte gameNumber,
			Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont,
			SpriteFont professor, Image bubbleImage, Font smallFont, Font mediumFont,
			GameScreen engine, short successKey) {
		super(strings, level, gameNumber, 0, (short) 87, (short) 80, (short) 89,
				boardImage,
				smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont, smallFont,
				engine,
				(byte) 1, successKey);
	}

	/**
	 * Level 2 flashes four numbers and level 3 flashes five, while any other value flashes three.
	 * Each number stays up for flashTotal / numberCount * 2 / 3 ms. At every level this comes to
	 * 1000 * 2 / 3 = 666 ms, followed by a gap of 333 ms.
	 */
	@Override
	public final void setLevel(byte level) {
		super.setLevel(level);
		long flashTotal;
		long timerDuration;
		switch (level) {
			default:
				flashTotal = 3000L;
				timerDuration = 60000L;
				numberCount = 3;
				numbers = new byte[10][numberCount];
				target = new byte[10][2];
				break;

			case 2:
				flashTotal = 4000L;
				timerDuration = 70000L;
				numberCount = 4;
				numbers = new byte[10][numberCount];
				target = new byte[10][2];
				break;

			case 3:
				flashTotal = 5000L;
				timerDuration = 80000L;
				numberCount = 5;
				numbers = new byte[10][numberCount];
				target = new byte[10][2];
				break;
		}
		options = new short[10][4];
		for (int i = 0; i < 10; i++) {
			// The order matters: the target is chosen from the generated numbers, and the options
			// are then built around the target.
			generateChoices(i);
			generateTarget(i);
			generateOptions(i);
		}

		answered = new boolean[10];
		cursor = new byte[10];
		for (int i = 0; i < 10; i++) {
			cursor[i] = 0;
			answered[i] = false;
		}

		timeLimit = timerDuration;
		totalTime = timerDuration;
		showing = true;
		hitCount = 0;
		phaseDuration = (flashTotal / numberCount);
		phaseDuration = (phaseDuration * 2L / 3L);
		timerRunning = true;
		flashOn = true;
	}

	@Override
	public final void release() {
		super.release();
		numbers = null;
		answered = null;
		target = null;
		options = null;
		fontBlue = null;
		fontFuchsia = null;
		fontRed = null;
		fontGreen = null;
		fontBlack = null;
	}

	/**
	 * When a number's display time has passed, it is hidden and round advances, so the next number
	 * appears after a gap of half the display time. After the last number, the flash ends at once,
	 * with no gap, and the answer grid shows.
	 */
	@Override
	public final void updateTimer() {
		super.updateTimer();
		if (showing) {
			if (flashOn) {
				if (System.currentTimeMillis() - phaseStart > phaseDuration) {
					flashOn = false;
					if (round < numberCount - 1) {
						round++;
						phaseStart = System.currentTimeMillis();
					} else {
						showing = false;
					}
				}
			} else if (System.currentTimeMillis() - phaseStart > phaseDuration / 2L) {
				flashOn = true;
				phaseStart = System.currentTimeMillis();
			}
		}
	}

	/**
	 * Centres the current digit 15 px below the title frame, using the blue font's cell width. The
	 * tens value 0 to 4 chooses the colour font, and any other tens value draws nothing. For
	 * example, 27 draws a red 7. Nothing is drawn during a gap.
	 */
	private void drawShowing(Graphics g, Painter p, short width) {
		int top = titleFrame.getHeight() + 15;
		short w = fontBlue.getCellWidth((short) 0);
		if (flashOn) {
			byte val = (byte) (numbers[question][round] / 10);
			byte unit = (byte) (numbers[question][round] % 10);
			switch (val) {
				default:
					break;

				case 0:
					fontBlue.draw(g, p, (short) ((width - w) / 2), (short) top,
							(short) 0, (short) 0, (short) unit, (byte) 0);
					break;

				case 1:
					fontFuchsia.draw(g, p, (short) ((width - w) / 2), (short) top,
							(short) 0, (short) 0, (short) unit, (byte) 0);
					break;

				case 2:
					fontRed.draw(g, p, (short) ((width - w) / 2), (short) top,
							(short) 0, (short) 0, (short) unit, (byte) 0);
					break;

				case 3:
					fontGreen.draw(g, p, (short) ((width - w) / 2), (short) top,
							(short) 0, (short) 0, (short) unit, (byte) 0);
					break;

				case 4:
					fontBlack.draw(g, p, (short) ((width - w) / 2), (short) top,
							(short) 0, (short) 0, (short) unit, (byte) 0);
					break;
			}
		}
	}

	/**
	 * The prompt is string 51 followed by the asked position counted from 1, so index 2 shows as
	 * 3. Options fill a two-by-two grid in row order. Each cell has a letter label 3 px in and its
	 * coloured digit 18 px in, and rows are one cell height plus 1 px apart.
	 */
	private void drawAnswers(Graphics g, Painter p, short width) {
		int top = titleFrame.getHeight() + 6;
		short h = fontBlue.getCellHeight((short) 0);
		buffer.setLength(0);
		buffer.append(strings.getLine(51));
		buffer.append(target[question][0] + 1);
		top = GameScreen.drawWrappedText(g, p, buffer.toString(), 0, top, width, mediumBitmapFont,
				smallFont, true, false, 0);
		short xp = 0;
		short yp = 0;
		for (int k = 0; k < options[question].length / 2; k++) {
			short xCoord = 0;
			for (int j = 0; j < options[question].length / 2; j++) {
				int optionNumber = k * (options[question].length / 2) + j;
				buffer.setLength(0);
				buffer.append(Tables.suffixLetters[optionNumber]).append(')');
				Util.drawWrappedText(g, p, buffer.toString(), xCoord + 3, top, width / 2,
						mediumBitmapFont, smallFont, false, false, 0);
				byte val = (byte) (options[question][optionNumber] / 10);
				byte unit = (byte) (options[question][optionNumber] % 10);
				switch (val) {
					default:
						break;

					case 0:
						fontBlue.draw(g, p, (short) (xCoord + 18), (short) top,
								(short) 0, (short) 0, (short) unit, (byte) 0);
						break;

					case 1:
						fontFuchsia.draw(g, p, (short) (xCoord + 18), (short) top,
								(short) 0, (short) 0, (short) unit, (byte) 0);
						break;

					case 2:
						fontRed.draw(g, p, (short) (xCoord + 18), (short) top,
								(short) 0, (short) 0, (short) unit, (byte) 0);
						break;

					case 3:
						fontGreen.draw(g, p, (short) (xCoord + 18), (short) top,
								(short) 0, (short) 0, (short) unit, (byte) 0);
						break;

					case 4:
						fontBlack.draw(g, p, (short) (xCoord + 18), (short) top,
								(short) 0, (short) 0, (short) unit, (byte) 0);
						break;
				}
				if (optionNumber == cursor[question]) {
					xp = xCoord;
					yp = (short) top;
				}
				xCoord += width / 2;
			}
			top += h + 1;
		}

		chalkSprite.draw(g, p, xp, yp, (short) 0, (short) chalkState,
				(short) chalkFrame, (byte) 0);
	}

	@Override
	public final void paintTitle(Graphics g, Painter p, short width, short height) {
		if (showing) {
			drawShowing(g, p, width);
		} else if (question < 10) {
			drawAnswers(g, p, width);
		}
		super.paintTitle(g, p, width, height);
	}

	@Override
	public final void onKey(int eventType, int keyCode, int gameAction) {
		// Ignored while flashing or while chalkState is 1. Left and right wrap around 0 to 3, up
		// and down add 2 modulo 4 to change row, and 5, fire or cancel submits.
		if (chalkState == 1 || showing) {
			return;
		}
		if (eventType == 1) {
			if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
				cursor[question]--;
				if (cursor[question] < 0) {
					cursor[question] = (byte) (options[question].length - 1);
				}
			} else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
				cursor[question]++;
				if (cursor[question] == options[question].length) {
					cursor[question] = 0;
				}
			} else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
				cursor[question] = (byte) ((cursor[question] + 2) % 4);
			} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				cursor[question] = (byte) ((cursor[question] + 2) % 4);
			} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
					|| Util.isCancelKey(keyCode, gameAction)) {
				answered[question] = true;
				// hitCount goes up when the chosen option equals the target value.
				if (target[question][1] != options[question][cursor[question]]) {
					// A non-matching pick only scores when the target value appears in none of the
					// options and the chosen slot holds -32768.
					boolean hidden = true;
					for (int i = 0; i < options[question].length; i++) {
						if (options[question][i] == target[question][1]) {
							hidden = false;
							break;
						}
					}

					if (hidden && options[question][cursor[question]] == -32768) {
						hitCount++;
						hitBonus += 5;
					}
				} else {
					hitCount++;
					hitBonus += 5;
				}
				question++;
				if (question == 10) {
					// After the tenth answer, the time bonus is seconds left times hits times 2 /
					// 10. For example, 30 s and 8 hits give 48.
					timeBonus += (short) (secondsLeft
							* hitCount * 2L / 10L);
					setState(STATE_RESULTS);
					return;
				}
				// Flashing restarts from the first number of the next question.
				showing = true;
				phaseStart = System.currentTimeMillis();
				round = 0;
			}
		}
	}

	/**
	 * Loads the five fonts and rewinds to question 0 and round 0, restarting the phase clock.
	 */
	@Override
	public final void init() {
		loadImages();
		question = 0;
		round = 0;
		flashOn = false;
		phaseStart = System.currentTimeMillis();
	}

	private void loadImages() {
		try {
			// each font sheet is a single row of ten digits
			short[][] grid = new short[1][2];
			grid[0][0] = 10;
			grid[0][1] = 1;
			// Each font has one sheet with one cell entry. The same grid and count arrays are
			// passed to all five fonts.
			byte[] glyphCounts = new byte[1];
			glyphCounts[0] = 1;
			Image[] blueImages = new Image[1];
			blueImages[0] = Image.createImage("/juegos/fuente_azul.png");
			fontBlue = new SpriteFont(blueImages, grid, glyphCounts);
			Image[] fuchsiaImages = new Image[1];
			fuchsiaImages[0] = Image.createImage("/juegos/fuente_fucsia.png");
			fontFuchsia = new SpriteFont(fuchsiaImages, grid, glyphCounts);
			Image[] redImages = new Image[1];
			redImages[0] = Image.createImage("/juegos/fuente_rojo.png");
			fontRed = new SpriteFont(redImages, grid, glyphCounts);
			Image[] greenImages = new Image[1];
			greenImages[0] = Image.createImage("/juegos/fuente_verde.png");
			fontGreen = new SpriteFont(greenImages, grid, glyphCounts);
			Image[] blackImages = new Image[1];
			blackImages[0] = Image.createImage("/juegos/fuente_negro.png");
			fontBlack = new SpriteFont(blackImages, grid, glyphCounts);
		} catch (Exception e) {
		}

	}

	/**
	 * Slot 0 starts as the target value. The other three slots get random values between the
	 * bounds 0 and 49, each differing from every earlier slot; on a clash the draw is repeated.
	 * Each slot is then swapped with a random slot before the result is copied into options[i].
	 */
	private void generateOptions(int i) {
		short[] choices = new short[4];
		choices[0] = target[i][1];
		for (int j = 1; j < 4; j++) {
			boolean duplicate = false;
			int randomOpt = Util.randomInRange(0, 49);
			for (int k = 0; k < j; k++) {
				if (randomOpt % 50 == choices[k]) {
					duplicate = true;
				}
			}

			if (!duplicate) {
				choices[j] = (short) (randomOpt % 50);
			} else {
				--j;
			}
		}

		for (int j = 0; j < 4; j++) {
			int swapIndex = Util.randomInRange(0, 3);
			short temp = choices[j];
			choices[j] = choices[swapIndex];
			choices[swapIndex] = temp;
		}

		for (int j = 0; j < 4; j++) {
			options[i][j] = choices[j];
		}

	}

	/**
	 * Fills numbers[i] with numberCount distinct random values. When a value repeats an earlier
	 * one, the same index is redrawn.
	 */
	private void generateChoices(int i) {
		for (int j = 0; j < numberCount; j++) {
			boolean duplicate = false;
			byte randomNumber = (byte) Util.randomInRange(0, 49);
			for (int k = 0; k < j; k++) {
				if (randomNumber == numbers[i][k]) {
					duplicate = true;
					break;
				}
			}

			if (!duplicate) {
				numbers[i][j] = randomNumber;
			} else {
				j--;
			}
		}

	}

	/**
	 * Records both the asked position and the value found there. drawAnswers prints the position,
	 * and onKey compares the value.
	 */
	private void generateTarget(int i) {
		int randomIndex = Util.randomInRange(0, numberCount - 1);
		target[i][0] = (byte) randomIndex;
		target[i][1] = numbers[i][randomIndex];
	}

	/**
	 * When coming back from the hint state, restarts the phase clock and restores the full time
	 * limit.
	 */
	@Override
	public final void startRound(byte previous) {
		super.startRound(previous);
		if (previous == STATE_HINT) {
			phaseStart = System.currentTimeMillis();
			timeLimit = totalTime;
		}
	}

	@Override
	public final byte getMode() {
		return 0;
	}
}
