/*
 * Runs a quiz of ten randomly built arithmetic expressions, each evaluated strictly left to right,
 * where the player picks the value from a two-by-two grid of options. setLevel builds every
 * expression, its result and its shuffled options, and resets the timers and selections; init then
 * starts at the first expression. paintTitle draws the current expression and its options, and
 * onKey either moves the selection or scores the answer and advances, ending in the results state
 * after the tenth. The level fixes the term count and the operator mix: two terms with + and - by
 * default, two terms with all four operators at level 2, and three terms with all four at level 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Arithmetic puzzles: ten expressions. operations[expression][term][0] is the
 * operator applied before the term, operations[expression][term][1] is the
 * term's value. The player picks the result among four options, one of which
 * may be "no answer".
 */
public final class OperationGridLevel extends HangmanScreen {

	private static final byte NUM_OPERATIONS = 10;
	private static final byte LEVEL2 = 2;
	private static final byte LEVEL3 = 3;
	/**
	 * Term count per expression, set by setLevel to 2 or 3; the arrays sized from it are rebuilt
	 * on every setLevel.
	 */
	private byte NUMBERS_IN_OPERATION = 2;
	private byte[][][] operations;
	private short[][] options;
	private byte currentIndex;
	private boolean[] answered;
	private long totalTime;
	private boolean paused;
	private long elapsedStep;
	/**
	 * Selected option per expression, 0 to 3, counted row by row over the two-by-two grid that
	 * drawBoard lays out.
	 */
	private byte[] selection;
	private short[] result;

	public OperationGridLevel(StringTable strings, byte level, byte gameNumber, Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor, Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine, short successKey) {
		super(strings, level, gameNumber, 0L, (short) 71, (short) 70, (short) 73, boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont, smallFont, engine, (byte) 1, successKey);
	}

	public final void setLevel(byte level) {
		super.setLevel(level);
		long levelTimeLimit;
		byte nOp = NUM_OPERATIONS;
		switch (level) {
			case LEVEL2:
				levelTimeLimit = 30 * 1000;
				this.totalTime = 30 * 1000;
				this.NUMBERS_IN_OPERATION = 2;
				this.operations = new byte[nOp][this.NUMBERS_IN_OPERATION][2];
				for (int l = 0; l < nOp; l++) {
					this.fillCellsLevel2(l);
				}
				break;
			case LEVEL3:
				levelTimeLimit = 30 * 1000;
				this.totalTime = 30 * 1000;
				this.NUMBERS_IN_OPERATION = 3;
				this.operations = new byte[nOp][this.NUMBERS_IN_OPERATION][2];
				for (int l = 0; l < nOp; l++) {
					this.fillCellsLevel3(l);
				}
				break;
			default: {
				levelTimeLimit = 30 * 1000;
				this.totalTime = 30 * 1000;
				this.NUMBERS_IN_OPERATION = 2;
				this.operations = new byte[nOp][this.NUMBERS_IN_OPERATION][2];
				for (int l = 0; l < nOp; l++) {
					this.fillCellsDefault(l);
				}
			}
				break;
		}
		this.result = new short[nOp];
		this.selection = new byte[nOp];
		this.options = new short[nOp][4];
		this.answered = new boolean[nOp];
		for (int l = 0; l < nOp; l++) {
			this.selection[l] = 0;
			this.answered[l] = false;
			// Evaluating up to the last term index gives the whole expression; buildOptions reads
			// result, so it must run after this assignment.
			this.result[l] = (short) this.evaluateRow(NUMBERS_IN_OPERATION - 1, l);
			this.buildOptions(l);
		}
		this.timeLimit = levelTimeLimit;
		this.hitCount = 0;
		this.paused = false;
		// Worked value: at level 3, 30000 / 3 = 10000, and times 2 / 3 gives 6666 ms.
		this.elapsedStep = (this.totalTime / this.NUMBERS_IN_OPERATION) * 2 / 3;
		this.timerRunning = true;
	}

	public final void release() {
		super.release();
		// After release, setLevel must run again before drawing or key handling touches these
		// arrays.
		this.operations = null;
		this.options = null;
	}

	private static final byte ADDITION = 0;

	private static final byte SUBTRACTION = 1;
	private static final byte MULTIPLICATION = 2;
	private static final byte DIVISION = 3;
	/**
	 * Index 0 of a term holds its operator code and index 1 its value; the first term's operator
	 * is -1.
	 */
	private static final byte OPERATOR = 0;
	private static final byte NUMBER = 1;

	private void drawBoard(Graphics g, Painter p, short width) {
		int boardY = titleFrame.getHeight() + 6;
		HangmanScreen.buffer.setLength(0);
		byte operator = 0;
		// Each term's value is followed by the operator stored on the next term, so 7 followed by
		// 3 with operator 2 reads "7x3"; an unknown code adds no symbol.
		for (int l = 0; l < (this.NUMBERS_IN_OPERATION - 1); l++) {
			HangmanScreen.buffer.append(this.operations[this.currentIndex][l][NUMBER]);
			switch (this.operations[this.currentIndex][l + 1][OPERATOR]) {
				case ADDITION:
					operator = '+';
					break;
				case MULTIPLICATION:
					operator = 'x';
					break;
				case SUBTRACTION:
					operator = '-';
					break;
				case DIVISION:
					operator = ':';
					break;
				default:
					operator = 0;
					break;
			}
			if (operator != 0) {
				HangmanScreen.buffer.append((char) operator);
			}
		}
		HangmanScreen.buffer.append(this.operations[this.currentIndex][this.NUMBERS_IN_OPERATION - 1][NUMBER]);
		// The inner call draws the expression and returns the Y below it, where the outer call
		// draws the dashed line; the outer call's return value is where the option grid starts.
		int originY = GameScreen.drawWrappedText(g, p, "--------", 0, GameScreen.drawWrappedText(g, p, HangmanScreen.buffer.toString(), 0, boardY, width, this.mediumBitmapFont, this.smallFont, true, false, 0), width, this.smallBitmapFont, this.mediumFont, true, false, 0);
		String sNoAnswer = this.strings.getLine(14);
		short chalkSpriteX = 0;
		short chalkSpriteY = 0;
		int elementDiff = 0;
		for (int elementY = 0; elementY < (this.options[this.currentIndex].length / 2); elementY++) {
			short elementX = 0;
			for (int elementX2 = 0; elementX2 < (this.options[this.currentIndex].length / 2); elementX2++) {
				int n2 = this.options[this.currentIndex].length / 2;
				// Option index is row * 2 + column, so index 3 sits bottom right.
				int option = (elementY * n2) + elementX2;
				HangmanScreen.buffer.setLength(0);
				HangmanScreen.buffer.append(Tables.suffixLetters[option]).append(')');
				// Short.MIN_VALUE marks the "no answer" option, which is shown with the text from
				// strings.getLine(14) instead of a number.
				if ((this.options[this.currentIndex][option]) != Short.MIN_VALUE) {
					HangmanScreen.buffer.append(this.options[this.currentIndex][option]);
				} else {
					HangmanScreen.buffer.append(sNoAnswer);
				}
				GameScreen.drawWrappedText(g, p, HangmanScreen.buffer.toString(), elementX, originY, width / 2, this.smallBitmapFont, this.mediumFont, true, false, 0);
				// The chalk sprite is drawn once, after the grid, at the cell that matches the
				// current selection.
				if (option == this.selection[this.currentIndex]) {
					chalkSpriteX = elementX;
					chalkSpriteY = (short) originY;
				}
				elementX += width / 2;
			}
			originY += this.smallBitmapFont.glyphHeight;
		}
		this.chalkSprite.draw(g, p, chalkSpriteX, chalkSpriteY, (short) 0, (short) this.chalkState, (short) this.chalkFrame, (byte) 0);
	}

	public final void paintTitle(Graphics g, Painter p, short width, short height) {
		if (!this.paused) {
			// After the tenth answer currentIndex equals 10, past the end of the arrays, so the
			// board is not drawn.
			if (this.currentIndex < NUM_OPERATIONS) {
				this.drawBoard(g, p, width);
			}
		}
		super.paintTitle(g, p, width, height);
	}

	public final void onKey(int eventType, int keyCode, int gameAction) {
		// Only events of type 1 act, and input is ignored while chalkState is 1.
		if ((this.chalkState != 1) && (!this.paused) && (eventType == 1)) {
			// key 4 or left
			if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
				(this.selection[this.currentIndex])--;
				// Left wraps from 0 to 3, and right wraps from 3 to 0.
				if (this.selection[this.currentIndex] < 0) {
					this.selection[this.currentIndex] = (byte) (this.options[this.currentIndex].length - 1);
				}
			// key 6 or right
			} else if ((keyCode == Canvas.KEY_NUM6) || (gameAction == Canvas.RIGHT)) {
				(this.selection[this.currentIndex])++;
				if ((this.selection[this.currentIndex]) == this.options[this.currentIndex].length) {
					this.selection[this.currentIndex] = 0;
				}
			// key 2 or up
			} else if ((keyCode == Canvas.KEY_NUM2) || (gameAction == Canvas.UP)) {
				// Adding 2 modulo 4 switches rows within the same column, for example 1 to 3; up
				// and down do the same because there are only two rows.
				this.selection[this.currentIndex] = (byte) ((this.selection[this.currentIndex] + 2) % 4);
			// key 8 or down
			} else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
				this.selection[this.currentIndex] = (byte) ((this.selection[this.currentIndex] + 2) % 4);
			// key 5 or fire
			} else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (Util.isCancelKey(keyCode, gameAction))) {
				// The cancel key also confirms; currentIndex only moves forward here, so an
				// answered expression is not shown again.
				this.answered[this.currentIndex] = true;
				if (this.result[this.currentIndex] == this.options[this.currentIndex][this.selection[this.currentIndex]]) {
					this.hitCount++;
					this.hitBonus += 5;
				} else {
					// When the result is absent from the options, buildOptions replaced it with
					// the "no answer" marker, so choosing that marker scores as correct.
					boolean bError = true;
					for (int oa = 0; oa < this.options[this.currentIndex].length; oa++) {
						if (this.options[this.currentIndex][oa] == this.result[this.currentIndex]) {
							bError = false;
							break;
						}
					}
					if (bError) {
						if (this.options[this.currentIndex][this.selection[this.currentIndex]] == Short.MIN_VALUE) {
							this.hitCount++;
							this.hitBonus += 5;
						}
					}
				}
				this.currentIndex++;
				// Worked bonus: 20 seconds left and 8 hits add 20 * 8 * 2 / 10 = 32.
				if (this.currentIndex == NUM_OPERATIONS) {
					// Last expression answered: add the time bonus and finish
					this.timeBonus += (short) (this.secondsLeft * this.hitCount * 2L / 10L);
					this.setState(STATE_RESULTS);
				}
			}
		}
	}

	public final void init() {
		// setLevel must already have built the arrays that drawing and key handling index with
		// this.
		this.currentIndex = 0;
	}

	// The right result and three nearby wrong ones; one slot may become the "no answer" marker.
	private void buildOptions(int nOperation) {
		// Slot 0 holds the result, slots 1 to 3 hold distractors and slot 4 holds the marker; only
		// the first four slots reach options.
		short[] auxOptions = new short[5];
		auxOptions[0] = this.result[nOperation];
		short[] distractors = new short[20];
		// The distractors are result-1 down to result-10 and result+1 up to result+10, which gives
		// twenty distinct values.
		for (int x = 0; x < 10; x++) {
			distractors[x] = (short) ((this.result[nOperation]) - x - 1);
		}
		for (int y = 0; y < 10; y++) {
			distractors[y + 10] = (short) ((this.result[nOperation]) + y + 1);
		}
		int nOption = 1;
		int nDistractors = 20;
		for (; nOption < (auxOptions.length - 1); nOption++) {
			int nRnd = Util.randomInRange(0, nDistractors - 1);
			auxOptions[nOption] = distractors[nRnd];
			// Moving the last live entry into the used place removes the used one, so the three
			// distractors always differ.
			distractors[nRnd] = distractors[--nDistractors];
		}
		auxOptions[auxOptions.length - 1] = Short.MIN_VALUE;
		// Copying the marker over a random slot decides the "no answer" case: over slot 0 it hides
		// the result, over slots 1 to 3 it drops a distractor, and if it lands on slot 4 the four
		// numbers stay.
		auxOptions[Util.randomInRange(0, auxOptions.length - 1)] = auxOptions[auxOptions.length - 1];
		System.arraycopy(auxOptions, 0, this.options[nOperation], 0, this.options[nOperation].length);
		int nNewOptions = this.options[nOperation].length;
		// A marker in the first four slots is pinned to options[3], aux[3] takes its place, and
		// three values are left to shuffle.
		for (int i = 0; i < nNewOptions; i++) {
			if (auxOptions[i] == Short.MIN_VALUE) {
				auxOptions[i] = auxOptions[nNewOptions - 1];
				this.options[nOperation][nNewOptions - 1] = Short.MIN_VALUE;
				nNewOptions--;
				break;
			}
		}
		int nPos = 0;
		// Draws the remaining values in random order into positions 0 onward, again by
		// swap-remove; with no marker, all four values are shuffled.
		for (nOption = nNewOptions; nOption > 0; nOption--) {
			int nRnd = Util.randomInRange(0, nOption - 1);
			this.options[nOperation][nPos++] = auxOptions[nRnd];
			auxOptions[nRnd] = auxOptions[nOption - 1];
		}
	}

	private void fillCellsDefault(int op) {
		// Each operator is + or - with equal odds, each value is 1 to 20, and the first term gets
		// operator -1.
		byte[] operator = new byte[this.NUMBERS_IN_OPERATION - 1];
		int flag = 0;
		for (int l = 0; l < (this.NUMBERS_IN_OPERATION - 1); l++) {
			flag = Util.randomInRange(0, 99);
			if (flag < 50) {
				operator[l] = ADDITION;
			} else {
				operator[l] = SUBTRACTION;
			}
		}
		for (int l = 0; l < this.NUMBERS_IN_OPERATION; l++) {
			byte n = (byte) Util.randomInRange(1, 20);
			if (l == 0) {
				this.operations[op][l][OPERATOR] = (byte) -1;
			} else {
				this.operations[op][l][OPERATOR] = operator[l - 1];
			}
			this.operations[op][l][NUMBER] = n;
		}
	}

	private void fillCellsLevel2(int op) {
		byte[] operator = new byte[this.NUMBERS_IN_OPERATION - 1];
		int flag = 0;
		for (int l = 0; l < (this.NUMBERS_IN_OPERATION - 1); l++) {
			flag = Util.randomInRange(0, 99);
			// Thresholds on a 0 to 99 draw: below 30 gives addition, below 60 subtraction, below
			// 85 multiplication, and the rest division.
			if (flag < 30) {
				operator[l] = ADDITION;
			} else if (flag < 60) {
				operator[l] = SUBTRACTION;
			} else if (flag < 85) {
				operator[l] = MULTIPLICATION;
			} else {
				operator[operator.length - l - 1] = DIVISION;
			}
		}
		int iResultSoFar = 0;
		for (int l = 0; l < this.NUMBERS_IN_OPERATION; l++) {
			if (l == 0) {
				this.operations[op][l][OPERATOR] = (byte) -1;
			} else {
				this.operations[op][l][OPERATOR] = operator[l - 1];
			}
			byte n;
			if (this.operations[op][l][OPERATOR] == MULTIPLICATION) {
				n = (byte) Util.randomInRange(1, 9);
			} else if (this.operations[op][l][OPERATOR] == DIVISION) {
				// The divisor comes from the left-to-right value of the terms before it, capped at
				// 10; a null list gives 1, and a first entry of 0 gives a random 1 to 9.
				iResultSoFar = evaluateRow(l - 1, op);
				int max = iResultSoFar < ((byte) 10) ? iResultSoFar : 10;
				int[] divisors = Util.divisorsOf(iResultSoFar, max);
				if (divisors != null) {
					if (divisors[0] != 0) {
						n = (byte) divisors[(byte) Util.randomInRange(0, divisors.length - 1)];
					} else {
						n = (byte) Util.randomInRange(1, 9);
					}
				} else {
					n = (byte) 1;
				}
			} else {
				n = (byte) Util.randomInRange(1, 20);
			}
			this.operations[op][l][NUMBER] = n;
		}
	}

	private void fillCellsLevel3(int op) {
		byte[] operator = new byte[this.NUMBERS_IN_OPERATION - 1];
		int flag = 0;
		for (int l = 0; l < (this.NUMBERS_IN_OPERATION - 1); l++) {
			flag = Util.randomInRange(0, 99);
			// Each of the four operators takes a quarter of the 0 to 99 draw.
			if (flag < 25) {
				operator[l] = ADDITION;
			} else if (flag < 50) {
				operator[l] = SUBTRACTION;
			} else if (flag < 75) {
				operator[l] = MULTIPLICATION;
			} else {
				operator[l] = DIVISION;
			}
		}
		int iResultSoFar = 0;
		for (int l = 0; l < this.NUMBERS_IN_OPERATION; l++) {
			if (l == 0) {
				this.operations[op][l][OPERATOR] = (byte) -1;
			} else {
				this.operations[op][l][OPERATOR] = operator[l - 1];
			}
			byte n;
			if (this.operations[op][l][OPERATOR] == MULTIPLICATION) {
				n = (byte) Util.randomInRange(1, 9);
			} else if (this.operations[op][l][OPERATOR] == DIVISION) {
				// This picks the divisor the same way as level 2, fed the running value of the
				// terms before this one.
				iResultSoFar = evaluateRow(l - 1, op);
				int max = iResultSoFar < ((byte) 10) ? iResultSoFar : 10;
				int[] divisors = Util.divisorsOf(iResultSoFar, max);
				if (divisors != null) {
					if (divisors[0] != 0) {
						n = (byte) divisors[(byte) Util.randomInRange(0, divisors.length - 1)];
					} else {
						n = (byte) Util.randomInRange(1, 9);
					}
				} else {
					n = (byte) 1;
				}
			} else {
				n = (byte) Util.randomInRange(1, 20);
			}
			this.operations[op][l][NUMBER] = n;
		}
	}

	private int evaluateRow(int n, int operation) {
		// Applies each operator in order, with no precedence and with int division truncating: 7 +
		// 3 x 2 gives 20, and 7 - 9 : 2 gives -1.
		int iResult = this.operations[operation][0][NUMBER];
		// n is the last term index included, so n = 0 returns the first value alone.
		for (int l = 1; l < n + 1; l++) {
			byte number = this.operations[operation][l][NUMBER];
			switch (this.operations[operation][l][OPERATOR]) {
				case ADDITION:
					iResult += number;
					break;
				case MULTIPLICATION:
					iResult *= number;
					break;
				case SUBTRACTION:
					iResult -= number;
					break;
				case DIVISION:
					iResult /= number;
					break;
			}
		}
		return iResult;
	}

	public final void startRound(byte previous) {
		super.startRound(previous);
		// Coming back from the hint state restores the full time limit.
		if (previous == STATE_HINT) {
			this.timeLimit = this.totalTime;
		}
	}

    public final byte getMode() {
        return 6;
    }
}
