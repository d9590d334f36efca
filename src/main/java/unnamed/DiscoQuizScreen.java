/*
 * Runs a counting quiz of ten questions about people going into and out of a disco. For each
 * question, a timed animation shows people entering and then leaving over several rounds. The
 * player then picks the net number of people from four options laid out in a two-by-two grid.
 * updateTimer drives the rounds from the clock, and paintTitle draws either the animation or the
 * answer grid. onKey moves the cursor, scores the choice and restarts the animation for the next
 * question. setLevel has to run before any painting or key handling, because it builds every
 * count, target and option array.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DiscoQuizScreen extends HangmanScreen {

	// per question and round: [people entering, people leaving]
	private byte[][][] crowdCounts;
	/**
	 * Per question, the four answers shown. generateOptions builds them around target, so target
	 * has to be filled first.
	 */
	private short[][] options;
	/**
	 * Index of the current question, from 0 to 9. When onKey raises it to 10, the results state is
	 * entered.
	 */
	private byte question;
	/**
	 * Animation round within the current question. drawFlash stops drawing people once it reaches
	 * roundCount.
	 */
	private byte round = 0;
	private byte enterStep = 0;
	private byte leaveStep = 0;
	/**
	 * True for the first half of each round, while entering people are drawn. False for the second
	 * half, while leaving people are drawn.
	 */
	private boolean flashOn;
	/**
	 * Clock time at which the current round began. All elapsed-time checks in updateTimer are
	 * measured from this value.
	 */
	private long phaseStart;
	private long phaseDuration;
	/**
	 * True while the animation plays. Keys are ignored and the answer grid stays hidden until it
	 * turns false.
	 */
	private boolean showing;
	/**
	 * Per question, the selected option index from 0 to 3, read in row order across the two-by-two
	 * grid.
	 */
	private byte[] cursor;
	/**
	 * Per question, the correct answer: total people entering minus total people leaving over all
	 * rounds.
	 */
	private short[] target;
	private boolean[] answered;
	private byte roundCount = 2;
	/**
	 * Full time limit, kept so that startRound can restore timeLimit after a hint.
	 */
	private long totalTime;
	public Image discoImage;
	public Image personImage;

	public DiscoQuizScreen(StringTable strings, byte level, byte gameNumber,
			Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont,
			SpriteFont professor, Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine,
			short successKey) {
		super(strings, level, gameNumber, 0, (short) 74, (short) 70, (short) 76,
				boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont,
				smallFont, engine, (byte) 1, successKey);
	}

	/**
	 * Level 2 uses three rounds and 80 s, level 3 uses four rounds and 100 s, and any other value
	 * falls back to two rounds and 60 s. Every round lasts 2 s, split evenly between the entering
	 * half and the leaving half. Each target is computed before its options because
	 * generateOptions builds the wrong answers around the target.
	 */
	public final void setLevel(byte rounds) {
		super.setLevel(rounds);
		long flashTime;
		long questionDuration;
		switch (rounds) {
			default:
				roundCount = 2;
				crowdCounts = new byte[10][roundCount][2];
				for (int i = 0; i < 10; i++) {
					randomizeCountsEasy(i);
				}

				questionDuration = 60000L;
				flashTime = 2000L;
				break;

			case 2:
				roundCount = 3;
				crowdCounts = new byte[10][roundCount][2];
				for (int i = 0; i < 10; i++) {
					randomizeCountsMid(i);
				}

				questionDuration = 80000L;
				flashTime = 2000L;
				break;

			case 3:
				roundCount = 4;
				crowdCounts = new byte[10][roundCount][2];
				for (int i = 0; i < 10; i++) {
					randomizeCountsHard(i);
				}

				questionDuration = 100000L;
				flashTime = 2000L;
				break;
		}
		target = new short[10];
		cursor = new byte[10];
		options = new short[10][4];
		answered = new boolean[10];
		for (int i = 0; i < 10; i++) {
			cursor[i] = 0;
			answered[i] = false;
			target[i] = (short) netCount(i);
			generateOptions(i);
		}

		timeLimit = questionDuration;
		totalTime = questionDuration;
		showing = true;
		hitCount = 0;
		phaseDuration = flashTime;
		timerRunning = true;
		flashOn = true;
	}

	public final void release() {
		super.release();
		crowdCounts = null;
		options = null;
	}

	/**
	 * enterStep is 5 * elapsed / phaseDuration, so with 2000 ms it reaches 2 at 800 ms. leaveStep
	 * is 4 * elapsed / phaseDuration, and because elapsed still counts from the round start, it
	 * runs from 2 at the midpoint up to 4 at the end.
	 */
	public final void updateTimer() {
		super.updateTimer();
		if (flashOn) {
			enterStep = (byte) (5L
					* (System.currentTimeMillis() - phaseStart) / phaseDuration);
		} else {
			leaveStep = (byte) (4L
					* (System.currentTimeMillis() - phaseStart) / phaseDuration);
		}
		if (showing) {
			// Once past the midpoint, the entering group is hidden and the leaving group is shown.
			if (System.currentTimeMillis() - phaseStart > phaseDuration / 2L) {
				enterStep = 0;
				flashOn = false;
			}
			// When the whole round has passed, the next round begins with its entering group.
			// After the last round, the animation stops and the answer grid appears.
			if (System.currentTimeMillis() - phaseStart > phaseDuration) {
				flashOn = true;
				round++;
				leaveStep = 0;
				if (round == roundCount) {
					showing = false;
					phaseStart = System.currentTimeMillis();
					return;
				}
				phaseStart = System.currentTimeMillis();
			}
		}
	}

	/**
	 * The disco image is centred 3 px right of middle, just below the title frame, and people are
	 * drawn 18 px above its bottom edge. Entering people line up leftwards from 15 px left of
	 * centre, one personW apart. Leaving people line up rightwards from 15 px right of centre.
	 */
	private void drawFlash(Graphics g, Painter p, short width) {
		int top = titleFrame.getHeight() + 6;
		int discoH = discoImage.getHeight();
		int discoW = discoImage.getWidth();
		int personH = personImage.getHeight();
		int personW = personImage.getWidth();
		p.drawRegion(g, discoImage, 0, 0,
				(width - discoW) / 2 + 3, top,
				discoW, discoH);
		int bottom = top + discoH;
		if (round < roundCount) {
			byte x = round;
			if (flashOn) {
				// people entering slide in from the left
				for (int i = 0; i < crowdCounts[question][x][0]; i++) {
					int x2;
					// Steps 0 to 3 give offsets of 0, 3, 6 and 9 px, and any later step uses 6 px.
					// The entering row is also pulled a further 6 px left.
					if (enterStep <= 3) {
						x2 = enterStep * 3;
					} else {
						x2 = 6;
					}

					p.drawRegion(g, personImage,
							0, 0, width / 2 + 3 - 15 - personW * i + x2 - 6,
							bottom - 18, personW, personH);
				}
			} else {
				// people leaving walk out to the right
				for (int i = 0; i < crowdCounts[question][x][1]; i++) {
					int x2;
					// Leaving people use the same offsets. During this half leaveStep runs from 2
					// to 4, giving 6, 9 and then 6 px.
					if (leaveStep <= 3) {
						x2 = leaveStep * 3;
					} else {
						x2 = 6;
					}

					p.drawRegion(g, personImage,
							0, 0, width / 2 + 3 + 15 + personW * i + x2,
							bottom - 18, personW, personH);
				}
			}
		}
	}

	/**
	 * Draws the question text and a dashed rule, then the options in a grid. The four options
	 * halve to 2, which serves as both the row count and the column count, so optionNumber = k * 2
	 * + j. Row 0 holds options 0 and 1, row 1 holds 2 and 3, and each column is half the width.
	 * The cursor cell's position is noted during the loop, and the chalk sprite is drawn there
	 * last.
	 */
	private void drawAnswers(Graphics g, Painter p, short width) {
		int top = titleFrame.getHeight() + 6;
		int discoH = discoImage.getHeight();
		int discoW = discoImage.getWidth();
		int personH = personImage.getHeight();
		int personW = personImage.getWidth();
		buffer.setLength(0);
		buffer.append(strings.getLine(69));
		top = GameScreen.drawWrappedText(g, p, buffer.toString(), 0, top, width, mediumBitmapFont,
				smallFont, true, false, 0);
		top = GameScreen.drawWrappedText(g, p, "--------", 0, top, width, mediumBitmapFont,
				smallFont, true, false, 0);
		String cancel = strings.getLine(14);
		short xp = 0;
		short yp = 0;
		for (int k = 0; k < options[question].length / 2; k++) {
			short xCoord = 0;
			for (int j = 0; j < options[question].length / 2; j++) {
				int optionNumber = k * (options[question].length / 2) + j;
				buffer.setLength(0);
				buffer.append(Tables.suffixLetters[optionNumber]).append(')');
				// -32768 marks the option without a number
				if (options[question][optionNumber] != -32768) {
					buffer.append(options[question][optionNumber]);
				} else {
					buffer.append(cancel);
				}
				GameScreen.drawWrappedText(g, p, buffer.toString(), xCoord, top, width / 2,
						mediumBitmapFont, smallFont, true, false, 0);
				if (optionNumber == cursor[question]) {
					xp = xCoord;
					yp = (short) top;
				}
				xCoord += width / 2;
			}
			top += mediumBitmapFont.glyphHeight;
		}

		chalkSprite.draw(g, p, xp, yp, (short) 0, (short) chalkState,
				(short) chalkFrame, (byte) 0);
	}

	@Override
	public final void paintTitle(Graphics g, Painter p, short width, short height) {
		if (showing) {
			drawFlash(g, p, width);
		} else if (question < 10) {
			drawAnswers(g, p, width);
		}
		super.paintTitle(g, p, width, height);
	}

	/**
	 * Input is ignored while the animation plays or while chalkState is 1.
	 */
	@Override
	public final void onKey(int eventType, int keyCode, int gameAction) {
		if (chalkState == 1 || showing) {
			return;
		}
		if (eventType == 1) {
			// Left and right move through indexes 0 to 3 with wraparound, so pressing right from 1
			// moves to 2 on the next row.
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
				// Up and down both add 2 modulo 4, which switches rows within the same column: 0
				// with 2, and 1 with 3.
				cursor[question] = (byte) ((cursor[question] + 2) % 4);
			} else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
				cursor[question] = (byte) ((cursor[question] + 2) % 4);
			} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
					|| Util.isCancelKey(keyCode, gameAction)) {
				// The 5 key, fire or the cancel key submits the current selection.
				answered[question] = true;
				// hitCount goes up when the chosen option equals the target.
				if (target[question] != options[question][cursor[question]]) {
					// A non-matching pick still scores when the target appears in none of the four
					// options and the chosen option holds -32768.
					boolean hidden = true;
					for (int i = 0; i < options[question].length; i++) {
						if (options[question][i] == target[question]) {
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
					// After the tenth answer, the bonus is seconds left times hits times 4 / 10.
					// For example, 30 s left and 8 hits add 30 * 8 * 4 / 10 = 96.
					timeBonus += (short) (secondsLeft
							* hitCount * 4L / 10L);
					setState(STATE_RESULTS);
					return;
				}
				// Otherwise, the animation restarts at round 0 for the next question's counts.
				round = 0;
				showing = true;
				flashOn = true;
				phaseStart = System.currentTimeMillis();
			}
		}
	}

	@Override
	public final void init() {
		loadImages();
		question = 0;
		flashOn = false;
		phaseStart = System.currentTimeMillis();
	}

	private void loadImages() {
		try {
			discoImage = Image.createImage("/juegos/discoteca.png");
			personImage = Image.createImage("/juegos/persona.png");
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a pool of the five numbers below the target and the five above it; for example,
	 * target 2 gives 1, 0, -1, -2, -3 and 3 to 7. Each pick is drawn from the first `remaining`
	 * slots. An accepted value is overwritten by the last live slot and the pool shrinks, so no
	 * value is picked twice. A negative value is rejected and redrawn without shrinking the pool.
	 */
	private void generateOptions(int i) {
		short[] choices = new short[4];
		choices[0] = target[i];
		short[] buffer = new short[10];
		for (int j = 0; j < 5; j++) {
			buffer[j] = (short) (target[i] - j - 1);
		}
		for (int j = 0; j < 5; j++) {
			buffer[j + 5] = (short) (target[i] + j + 1);
		}
		// pick three distinct non-negative wrong answers near the target
		int remaining = 10;
		for (int j = 1; j < 4; j++) {
			int rand = Util.randomInRange(0, remaining - 1);
			if (buffer[rand] >= 0) {
				choices[j] = buffer[rand];
				remaining--;
				buffer[rand] = buffer[remaining];
			} else {
				j--;
			}
		}
		System.arraycopy(choices, 0, options[i], 0, options[i].length);
		// shuffle the choices into the option slots
		int slot = 0;
		for (int j = options[i].length; j > 0; j--) {
			// Each pass takes a random choice from the j still unused and moves the last unused
			// choice into its place, so every choice fills exactly one slot.
			int rand = Util.randomInRange(0, j - 1);
			options[i][slot++] = choices[rand];
			choices[rand] = choices[j - 1];
		}
	}

	/**
	 * The easy, mid and hard methods each fill every round of question i with an entering count
	 * and a leaving count. At each level, the lowest entering bound equals the highest leaving
	 * bound, which keeps each round's net from going below zero.
	 */
	private void randomizeCountsEasy(int i) {
		for (int j = 0; j < roundCount; j++) {
			crowdCounts[i][j][0] = (byte) Util.randomInRange(2, 3);
			crowdCounts[i][j][1] = (byte) Util.randomInRange(1, 2);
		}
	}

	private void randomizeCountsMid(int i) {
		for (int j = 0; j < roundCount; j++) {
			crowdCounts[i][j][0] = (byte) Util.randomInRange(3, 4);
			crowdCounts[i][j][1] = (byte) Util.randomInRange(1, 3);
		}
	}

	private void randomizeCountsHard(int i) {
		for (int j = 0; j < roundCount; j++) {
			crowdCounts[i][j][0] = (byte) Util.randomInRange(4, 5);
			crowdCounts[i][j][1] = (byte) Util.randomInRange(1, 4);
		}
	}

	/**
	 * For example, rounds of 3 in and 1 out, then 2 in and 2 out, give (3 - 1) + (2 - 2) = 2.
	 */
	private int netCount(int i) {
		int sum = 0;
		for (int j = 0; j < roundCount; j++) {
			sum += crowdCounts[i][j][0];
			sum -= crowdCounts[i][j][1];
		}
		return sum;
	}

	/**
	 * When coming back from the hint state, restarts the round clock and gives back the full time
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
		return 2;
	}
}
