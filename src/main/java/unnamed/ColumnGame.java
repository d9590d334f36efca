/*
 * Runs a ten-round puzzle in which three swings carry colored pieces and the player picks, from
 * four choices, the color with the greatest weight. setLevel draws a random weight order per
 * round, fills each row's left and right halves through the fill method for the level's piece
 * count, and has scoreRows record each row's lean. drawPanel renders those leans, the pieces and
 * the lettered choices. onKey moves the cursor and, on confirm, scores the answer and advances,
 * switching to the results state after round ten. drawPanel needs both init's images and
 * setLevel's arrays.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColumnGame extends HangmanScreen {
	/**
	 * Color per round, row and slot; slots below slotCount / 2 form a row's left half, the rest
	 * its right half.
	 */
	private byte[][][] layouts;
	private short[][] choices;
	/**
	 * Per round and row: 0 when the left half is heavier, 1 when both halves are equal, 2 when the
	 * right half is heavier.
	 */
	private short[][] results;
	private byte round;
	public Image swingFrame1;
	public Image swingFrame2;
	public Image swingFrame3;
	public SpriteFont spriteSheet;
	private boolean[] answered;
	private long roundTime;
	private boolean paused;
	private long slotTimeLimit;
	/**
	 * Cursor per round, an index into choices[round] kept in 0 to 3 by onKey.
	 */
	private byte[] selected;
	/**
	 * Per round, the four colors 0 to 3 in random order; slot 3 holds the answer, and scoreRows
	 * weighs slots 3, 2, 1 and 0 as 3, 2, 1 and 0.
	 */
	private short[][] solution;
	private byte slotCount = 2;

	public ColumnGame(StringTable strings, byte level, byte gameNumber, Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor,
			Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine, short successKey) {
		super(strings, level, gameNumber, 0L, (short) 91, (short) 90, (short) 93, boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont,
				smallFont, engine, (byte) 1, successKey);
	}

	/**
	 * Level 2 gives four pieces per row, level 3 gives six, and any other value takes the default
	 * of two. Each case sizes layouts to its slot count before filling, since the fill method
	 * writes every slot index up to slotCount - 1.
	 */
	public final void setLevel(byte level) {
		super.setLevel(level);
		long roundMillis;
		long levelMillis;
		switch (level) {
		case 2:
			roundMillis = 30000L;
			levelMillis = 30000L;
			layouts = new byte[10][3][4];
			results = new short[10][3];
			solution = new short[10][4];
			slotCount = 4;

			for (int index = 0; index < 10; ++index) {
				fillLayoutMedium(index);
			}
			break;
		default:
			roundMillis = 30000L;
			levelMillis = 30000L;
			layouts = new byte[10][3][2];
			results = new short[10][3];
			solution = new short[10][4];
			slotCount = 2;

			for (int index = 0; index < 10; ++index) {
				fillLayoutSimple(index);
			}
			break;
		case 3:
			roundMillis = 30000L;
			levelMillis = 30000L;
			layouts = new byte[10][3][6];
			results = new short[10][3];
			solution = new short[10][4];
			slotCount = 6;

			for (int index = 0; index < 10; ++index) {
				fillLayoutHard(index);
			}
			break;
		}

		selected = new byte[10];
		choices = new short[10][4];
		answered = new boolean[10];

		// scoreRows must follow the fill loop above, since it reads the round's layouts and
		// solution.
		for (int index = 0; index < 10; ++index) {
			selected[index] = 0;
			answered[index] = false;
			scoreRows(index);
			resetChoices(index);
		}

		timeLimit = levelMillis;
		roundTime = roundMillis;
		paused = false;
		hitCount = 0;
		// Worked values: 30000 / 2 = 15000, then 10000 ms for two slots; 7500 then 5000 for four;
		// 5000 then 3333 for six, the last truncated by integer division.
		slotTimeLimit = roundMillis / slotCount;
		slotTimeLimit = slotTimeLimit * 2L / 3L;
		timerRunning = true;
	}

	public final void release() {
		super.release();
		layouts = null;
		choices = null;
		swingFrame1 = null;
		swingFrame2 = null;
		swingFrame3 = null;
		spriteSheet = null;
	}

	/**
	 * Swings are centered horizontally and stacked one frame height apart, with each row's pieces
	 * drawn over its swing; the four choices follow in a line below, and the chalk cursor sits 3
	 * pixels left of and above the selected one.
	 */
	private void drawPanel(Graphics graphics, Painter painter, short screenWidth) {
		int top = titleFrame.getHeight() + 6;
		int frameHeight = swingFrame1.getHeight();
		int frameWidth = swingFrame1.getWidth();
		short cellWidth = spriteSheet.getCellWidth((short) 0);

		// swing frame per row: 0 tilted left, 1 level, 2 tilted right
		for (int row = 0; row < 3; ++row) {
			if (results[round][row] == 0) {
				painter.drawRegion(graphics, swingFrame3, 0, 0, (screenWidth - frameWidth) / 2, top + row * frameHeight, frameWidth, frameHeight);
			}

			if (results[round][row] == 1) {
				painter.drawRegion(graphics, swingFrame1, 0, 0, (screenWidth - frameWidth) / 2, top + row * frameHeight, frameWidth, frameHeight);
			}

			if (results[round][row] == 2) {
				painter.drawRegion(graphics, swingFrame2, 0, 0, (screenWidth - frameWidth) / 2, top + row * frameHeight, frameWidth, frameHeight);
			}
		}

		top += 3;
		int tilt = 0;

		for (int row = 0; row < 3; ++row) {
			byte slots = slotCount;
			for (int slot = 0; slot < slots; ++slot) {
				if (results[round][row] == 1) {
					tilt = 0;
				}

				// For a right-leaning row with six slots, the left pieces get tilts -4, -3, -2 and
				// the right pieces 4, 3, 2, so the outermost pieces shift most, with negative
				// meaning upward; a left-leaning row mirrors the signs. tilt carries over between
				// iterations, but each result 0, 1 or 2 assigns it.
				if (results[round][row] == 2) {
					if (slot < slots / 2) {
						tilt = -4 + slot * 1;
					} else {
						tilt = 4 - (slot - slots / 2) * 1;
					}
				}

				if (results[round][row] == 0) {
					if (slot < slots / 2) {
						tilt = 4 - slot * 1;
					} else {
						tilt = -4 + (slot - slots / 2) * 1;
					}
				}

				// Left-half pieces step inward one cell apart, starting one cell inside the
				// frame's left edge; right-half pieces step inward from two cells inside its right
				// edge, so slot slots / 2 is the outermost on the right.
				if (slot < slots / 2) {
					spriteSheet.draw(graphics, painter, (short) (screenWidth / 2 - frameWidth / 2 + (slot + 1) * cellWidth),
							(short) (top + row * frameHeight + tilt), (short) 0, (short) 0, (short) layouts[round][row][slot], (byte) 0);
				} else {
					spriteSheet.draw(graphics, painter, (short) (screenWidth / 2 + frameWidth / 2 - (slot - slots / 2 + 2) * cellWidth),
							(short) (top + row * frameHeight + tilt), (short) 0, (short) 0, (short) layouts[round][row][slot], (byte) 0);
				}
			}
		}

		int choicesY = top + swingFrame1.getHeight() * 3;
		short cursorX = 0;
		short cursorY = (short) (choicesY - 3);
		short choiceX = 0;

		// Each choice takes a quarter of the screen width: its letter from Tables.suffixLetters,
		// then its color piece 15 pixels to the right.
		for (int choice = 0; choice < choices[round].length; ++choice) {
			buffer.setLength(0);
			buffer.append(Tables.suffixLetters[choice]).append(')');
			Util.drawWrappedText(graphics, painter, buffer.toString(), choiceX + 3, choicesY, screenWidth / 2, smallBitmapFont, mediumFont, false, false, 0);
			spriteSheet.draw(graphics, painter, (short) (choiceX + 15), (short) choicesY, (short) 0, (short) 0, choices[round][choice], (byte) 0);
			if (choice == selected[round]) {
				cursorX = (short) (choiceX - 3);
			}

			choiceX += screenWidth / 4;
		}

		chalkSprite.draw(graphics, painter, cursorX, cursorY, (short) 0, (short) chalkState, (short) chalkFrame, (byte) 0);
	}

	public final void paintTitle(Graphics graphics, Painter painter, short screenWidth, short screenHeight) {
		// Skipped at round 10, where drawPanel would index past the ten-round arrays.
		if (!paused && round < 10) {
			drawPanel(graphics, painter, screenWidth);
		}

		super.paintTitle(graphics, painter, screenWidth, screenHeight);
	}

	/**
	 * Ignores input while chalkState is 1 or the game is paused, and handles only event type 1.
	 * Moving wraps around, so left from choice 0 goes to 3 and right from 3 goes to 0; 5, fire and
	 * the cancel key all confirm.
	 */
	public final void onKey(int eventType, int keyCode, int gameAction) {
		if (chalkState != 1 && !paused) {
			if (eventType == 1) {
				if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
					--selected[round];
					if (selected[round] < 0) {
						selected[round] = (byte) (choices[round].length - 1);
						return;
					}
				} else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
					++selected[round];
					if (selected[round] == choices[round].length) {
						selected[round] = 0;
						return;
					}
				} else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
					answered[round] = true;
					// A hit needs the chosen color to equal solution slot 3; with the identity
					// order set by resetChoices, that is the choice whose index equals that color.
					if (solution[round][3] == choices[round][selected[round]]) {
						++hitCount;
						hitBonus += 5;
					}

					++round;
					if (round == 10) {
						// Example: 20 seconds left and 8 hits add 20 * 8 * 2 / 10 = 32.
						timeBonus += (short) (secondsLeft * hitCount * 2L / 10L);
						setState(STATE_RESULTS);
					}
				}
			}
		}
	}

	public final void init() {
		loadImages();
		round = 0;
	}

	private void loadImages() {
		try {
			Image[] images;
			(images = new Image[1])[0] = Image.createImage("/juegos/colores.png");
			short[][] cells;
			(cells = new short[1][2])[0][0] = 4;
			cells[0][1] = 1;
			byte[] counts;
			(counts = new byte[1])[0] = 1;
			spriteSheet = new SpriteFont(images, cells, counts);
			swingFrame1 = Image.createImage("/juegos/columpio1.png");
			swingFrame2 = Image.createImage("/juegos/columpio2.png");
			swingFrame3 = Image.createImage("/juegos/columpio3.png");
		} catch (Exception e) {
		}
	}

	private void resetChoices(int index) {
		choices[index][0] = 0;
		choices[index][1] = 1;
		choices[index][2] = 2;
		choices[index][3] = 3;
	}

	// Picks a random target color and fills the other three slots with distinct colors.
	private void pickSolution(int index) {
	}

	/**
	 * First draws solution: slot 3 gets a random color, then slots 2, 1 and 0 get colors not yet
	 * used, with a repeated draw retried through --count, so the result is a permutation of 0 to
	 * 3. Example: target 1 and draws 1, 3, 0, 3, 2 give solution {2, 0, 3, 1}, both repeats
	 * retried.
	 */
	private void fillLayoutSimple(int index) {
		byte filled = 0;
		byte target = (byte) Util.randomInRange(0, 3);
		solution[index][3] = (short) target;

		for (int count = 0; count < 3; ++count) {
			byte color = (byte) Util.randomInRange(0, 3);
			boolean duplicate = false;

			// The scan covers only filled slots; the unfilled ones still hold 0 from allocation
			// and would reject color 0.
			for (int slot = 3; slot > 2 - filled; --slot) {
				if (solution[index][slot] == color) {
					duplicate = true;
					break;
				}
			}

			if (!duplicate) {
				solution[index][2 - filled] = (short) color;
				++filled;
			} else {
				--count;
			}
		}

		// Row patterns in solution slots are {s0 | s2}, {s1 | s3} and {s2 | s3}, weighing 0 vs 2,
		// 1 vs 3 and 2 vs 3, so all three lean right. rowShift rotates which screen row gets each
		// pattern; slotShift 1 swaps the halves, and all three lean left.
		byte rowShift = (byte) Util.randomInRange(0, 2);
		byte slotShift = (byte) Util.randomInRange(0, 1);
		layouts[index][(0 + rowShift) % 3][(0 + slotShift) % 2] = (byte) solution[index][0];
		layouts[index][(0 + rowShift) % 3][(1 + slotShift) % 2] = (byte) solution[index][2];
		layouts[index][(1 + rowShift) % 3][(0 + slotShift) % 2] = (byte) solution[index][1];
		layouts[index][(1 + rowShift) % 3][(1 + slotShift) % 2] = (byte) solution[index][3];
		layouts[index][(2 + rowShift) % 3][(0 + slotShift) % 2] = (byte) solution[index][2];
		layouts[index][(2 + rowShift) % 3][(1 + slotShift) % 2] = (byte) solution[index][3];
	}

	private void fillLayoutMedium(int index) {
		byte filled = 0;
		byte target = (byte) Util.randomInRange(0, 3);
		solution[index][3] = (short) target;

		for (int count = 0; count < 3; ++count) {
			byte color = (byte) Util.randomInRange(0, 3);
			boolean duplicate = false;

			for (int slot = 3; slot > 2 - filled; --slot) {
				if (solution[index][slot] == color) {
					duplicate = true;
					break;
				}
			}

			if (!duplicate) {
				solution[index][2 - filled] = (short) color;
				++filled;
			} else {
				--count;
			}
		}

		// Same color draw as fillLayoutSimple. Patterns {s0, s1 | s2, s3}, {s0, s2 | s1, s3} and
		// {s0, s3 | s1, s2} weigh 1 vs 5, 2 vs 4 and 3 vs 3, so two lean right and one balances;
		// slotShift 1 adds 2 modulo 4, swapping halves.
		byte rowShift = (byte) Util.randomInRange(0, 2);
		byte slotShift = (byte) Util.randomInRange(0, 1);
		layouts[index][(0 + rowShift) % 3][(0 + slotShift * 2) % 4] = (byte) solution[index][0];
		layouts[index][(0 + rowShift) % 3][(1 + slotShift * 2) % 4] = (byte) solution[index][1];
		layouts[index][(0 + rowShift) % 3][(2 + slotShift * 2) % 4] = (byte) solution[index][2];
		layouts[index][(0 + rowShift) % 3][(3 + slotShift * 2) % 4] = (byte) solution[index][3];
		layouts[index][(1 + rowShift) % 3][(0 + slotShift * 2) % 4] = (byte) solution[index][0];
		layouts[index][(1 + rowShift) % 3][(1 + slotShift * 2) % 4] = (byte) solution[index][2];
		layouts[index][(1 + rowShift) % 3][(2 + slotShift * 2) % 4] = (byte) solution[index][1];
		layouts[index][(1 + rowShift) % 3][(3 + slotShift * 2) % 4] = (byte) solution[index][3];
		layouts[index][(2 + rowShift) % 3][(0 + slotShift * 2) % 4] = (byte) solution[index][0];
		layouts[index][(2 + rowShift) % 3][(1 + slotShift * 2) % 4] = (byte) solution[index][3];
		layouts[index][(2 + rowShift) % 3][(2 + slotShift * 2) % 4] = (byte) solution[index][1];
		layouts[index][(2 + rowShift) % 3][(3 + slotShift * 2) % 4] = (byte) solution[index][2];
	}

	private void fillLayoutHard(int index) {
		byte filled = 0;
		byte target = (byte) Util.randomInRange(0, 3);
		solution[index][3] = (short) target;

		for (int count = 0; count < 3; ++count) {
			byte color = (byte) Util.randomInRange(0, 3);
			boolean duplicate = false;

			for (int slot = 3; slot > 2 - filled; --slot) {
				if (solution[index][slot] == color) {
					duplicate = true;
					break;
				}
			}

			if (!duplicate) {
				solution[index][2 - filled] = (short) color;
				++filled;
			} else {
				--count;
			}
		}

		// Same color draw; the six-slot patterns weigh 5 vs 6, 3 vs 4 and 3 vs 5, so all three
		// lean right by one or two. Adding 3 modulo 6 under slotShift 1 swaps the halves, so all
		// three lean left.
		byte rowShift = (byte) Util.randomInRange(0, 2);
		byte slotShift = (byte) Util.randomInRange(0, 1);
		layouts[index][(0 + rowShift) % 3][(0 + slotShift * 3) % 6] = (byte) solution[index][0];
		layouts[index][(0 + rowShift) % 3][(1 + slotShift * 3) % 6] = (byte) solution[index][2];
		layouts[index][(0 + rowShift) % 3][(2 + slotShift * 3) % 6] = (byte) solution[index][3];
		layouts[index][(0 + rowShift) % 3][(3 + slotShift * 3) % 6] = (byte) solution[index][3];
		layouts[index][(0 + rowShift) % 3][(4 + slotShift * 3) % 6] = (byte) solution[index][1];
		layouts[index][(0 + rowShift) % 3][(5 + slotShift * 3) % 6] = (byte) solution[index][2];
		layouts[index][(1 + rowShift) % 3][(0 + slotShift * 3) % 6] = (byte) solution[index][1];
		layouts[index][(1 + rowShift) % 3][(1 + slotShift * 3) % 6] = (byte) solution[index][0];
		layouts[index][(1 + rowShift) % 3][(2 + slotShift * 3) % 6] = (byte) solution[index][2];
		layouts[index][(1 + rowShift) % 3][(3 + slotShift * 3) % 6] = (byte) solution[index][0];
		layouts[index][(1 + rowShift) % 3][(4 + slotShift * 3) % 6] = (byte) solution[index][3];
		layouts[index][(1 + rowShift) % 3][(5 + slotShift * 3) % 6] = (byte) solution[index][1];
		layouts[index][(2 + rowShift) % 3][(0 + slotShift * 3) % 6] = (byte) solution[index][0];
		layouts[index][(2 + rowShift) % 3][(1 + slotShift * 3) % 6] = (byte) solution[index][1];
		layouts[index][(2 + rowShift) % 3][(2 + slotShift * 3) % 6] = (byte) solution[index][2];
		layouts[index][(2 + rowShift) % 3][(3 + slotShift * 3) % 6] = (byte) solution[index][2];
		layouts[index][(2 + rowShift) % 3][(4 + slotShift * 3) % 6] = (byte) solution[index][0];
		layouts[index][(2 + rowShift) % 3][(5 + slotShift * 3) % 6] = (byte) solution[index][3];
	}

	// Weighs both halves of every row; colors weigh 3, 2 and 1 by solution slots 3, 2 and 1.
	private void scoreRows(int index) {
		// Example with two slots: row {s1 | s3} sums 1 on the left and 3 on the right, giving
		// result 2. Because solution's colors are distinct, at most one of the three checks
		// matches each piece, and color s0 adds nothing.
		byte slots = slotCount;

		for (int row = 0; row < 3; ++row) {
			byte leftWeight = 0;
			byte rightWeight = 0;

			for (int slot = 0; slot < slots / 2; ++slot) {
				if (layouts[index][row][slot] == solution[index][3]) {
					leftWeight += 3;
				}

				if (layouts[index][row][slot] == solution[index][2]) {
					leftWeight += 2;
				}

				if (layouts[index][row][slot] == solution[index][1]) {
					++leftWeight;
				}
			}

			for (int slot = slots / 2; slot < slots; ++slot) {
				if (layouts[index][row][slot] == solution[index][3]) {
					rightWeight += 3;
				}

				if (layouts[index][row][slot] == solution[index][2]) {
					rightWeight += 2;
				}

				if (layouts[index][row][slot] == solution[index][1]) {
					++rightWeight;
				}
			}

			if (leftWeight == rightWeight) {
				results[index][row] = 1;
			}

			if (leftWeight > rightWeight) {
				results[index][row] = 0;
			}

			if (leftWeight < rightWeight) {
				results[index][row] = 2;
			}
		}

	}

	public final void startRound(byte previous) {
		super.startRound(previous);
		// Only coming from the hint page resets the countdown to the full round time.
		if (previous == STATE_HINT) {
			timeLimit = roundTime;
		}
	}

	public final byte getMode() {
		return 5;
	}
}
