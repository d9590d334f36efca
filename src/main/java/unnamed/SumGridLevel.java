/*
 * Runs a quiz of ten random three-by-three boards of digits 1 to 9, where the player adds up the
 * highlighted cells and picks the sum from a two-by-two grid of options. setLevel fills every
 * board, computes its sum and shuffled options, and resets the timers and selections; init loads
 * the cell sprite and starts at the first board. paintTitle draws the current board and its
 * options, and onKey either moves the selection or scores the answer and advances, ending in the
 * results state after the tenth. The level sets how many cells are highlighted and the time limit:
 * 3 cells and 60 s by default, 5 cells and 50 s at level 2, and 6 cells and 40 s at level 3.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sum puzzles: ten boards of nine numbered cells. cells[board][cell][0] marks
 * the cells to add up, cells[board][cell][1] holds the cell's number. The
 * player picks the sum among four options, one of which may be "no answer".
 */
public final class SumGridLevel extends HangmanScreen {

	private static final byte NUM_SUMS = 10;
	private static final byte LEVEL2 = 2;
	private static final byte LEVEL3 = 3;

	private static final short CELL_TARGET = 0;
	private static final short CELL_NUMBER = 1;
	private static final short CELLS_PER_BOARD = 9;
	private static final short NUMBER_FILLER = 0;
	private static final short NUMBER_TARGET = 1;
	/**
	 * Count of highlighted cells per board, kept at most 9 so that fillCellsDefault can place them
	 * all.
	 */
	private byte numbersInCell = (byte) 2;
	private byte[][][] cells;
	private short[][] options;
	private byte currentIndex;
	/**
	 * Cell sprite set by loadImages; drawBoard reads its cell size and draws every cell with it.
	 */
	public SpriteFont boardSprites;
	private boolean[] answered;
	private long totalTime;
	private boolean paused;
	private long elapsedStep;
	private byte[] selection;
	/**
	 * Sum of the highlighted cells of each board, compared with the chosen option in onKey.
	 */
	private short[] targets;

	public SumGridLevel(StringTable strings, byte level, byte gameNumber, Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor, Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine, short successKey) {
		super(strings, level, gameNumber, 0L, (short) 77, (short) 70, (short) 79, boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont, smallFont, engine, (byte) 1, successKey);
	}

	public final void setLevel(byte level) {
		super.setLevel(level);
		long levelTimeLimit;
		byte nSums = NUM_SUMS;
		switch (level) {
			case LEVEL2: {
				levelTimeLimit = 50 * 1000;
				this.totalTime = 50 * 1000;
				this.numbersInCell = (byte) 5;
				this.cells = new byte[nSums][CELLS_PER_BOARD][2];
			}
				break;
			case LEVEL3: {
				levelTimeLimit = 40 * 1000;
				this.totalTime = 40 * 1000;
				this.numbersInCell = (byte) 6;
				this.cells = new byte[nSums][CELLS_PER_BOARD][2];
			}
				break;
			default: {
				levelTimeLimit = 60 * 1000;
				this.totalTime = 60 * 1000;
				this.numbersInCell = (byte) 3;
				this.cells = new byte[nSums][CELLS_PER_BOARD][2];
			}
				break;
		}
		for (int l = 0; l < nSums; l++) {
			this.fillCellsDefault(l);
		}
		this.targets = new short[nSums];
		this.selection = new byte[nSums];
		this.options = new short[nSums][4];
		this.answered = new boolean[nSums];
		for (int l = 0; l < nSums; l++) {
			this.selection[l] = 0;
			this.answered[l] = false;
			// The targets must be set before buildOptions, which reads them.
			this.targets[l] = (short) this.sumCells(l);
			this.buildOptions(l);
		}
		this.timeLimit = levelTimeLimit;
		this.paused = false;
		this.hitCount = 0;
		// Worked value: by default 60000 / 3 = 20000, and times 2 / 3 gives 13333 ms.
		this.elapsedStep = (this.totalTime / this.numbersInCell) * 2 / 3;
		this.timerRunning = true;
	}

	public final void release() {
		super.release();
		this.cells = null;
		this.options = null;
		this.boardSprites = null;
	}

	private void drawBoard(Graphics g, Painter p, short width) {
		String numberStr;
		int boardY = titleFrame.getHeight() + 3;
		short nYSeparation = this.boardSprites.getCellHeight((short) 0);
		short cellW = this.boardSprites.getCellWidth((short) 0);
		// Centres the three columns: a 176-wide screen with 40-wide cells gives left = (176 - 120)
		// / 2 = 28.
		int left = (width - (3 * cellW)) / 2;
		for (int m = 0; m < CELLS_PER_BOARD; m++) {
			// Cell m sits in column m % 3 and row m / 3, so cell 5 is in row 1, column 2.
			int cellX = left + (m % 3 * cellW);
			int cellY = boardY + (m / 3 * nYSeparation);
			HangmanScreen.buffer.append(this.cells[this.currentIndex][m][CELL_NUMBER]);
			// Highlighted cells pass 1 instead of 0 as the sprite argument, which sets them apart
			// from filler cells.
			if (this.cells[this.currentIndex][m][CELL_TARGET] == 1) {
				this.boardSprites.draw(g, p, (short) cellX, (short) cellY, (short) 0, (short) 0, (short) 1, (byte) 0);
			} else {
				this.boardSprites.draw(g, p, (short) cellX, (short) cellY, (short) 0, (short) 0, (short) 0, (byte) 0);
			}
			HangmanScreen.buffer.setLength(0);
			HangmanScreen.buffer.append(this.cells[this.currentIndex][m][CELL_NUMBER]);
			numberStr = HangmanScreen.buffer.toString();
			// The number is drawn 3 pixels below the cell's top, within the cell width.
			GameScreen.drawWrappedText(g, p, numberStr, cellX, cellY + 3, cellW, this.mediumBitmapFont, this.smallFont, true, false, 0);
		}
		// The option grid starts below the three cell rows.
		boardY += (nYSeparation * 3);
		String sNoAnswer = this.strings.getLine(14);
		short chalkSpriteX = 0;
		short chalkSpriteY = 0;
		int elementDiff = 0;
		for (int elementY = 0; elementY < (this.options[this.currentIndex].length / 2); elementY++) {
			int elementX = 0;
			for (int elementX2 = 0; elementX2 < (this.options[this.currentIndex].length / 2); elementX2++) {
				int n2 = this.options[this.currentIndex].length / 2;
				// Option index is row * 2 + column; Short.MIN_VALUE is shown as the text from
				// strings.getLine(14) instead of a number.
				int options = (elementY * n2) + elementX2;
				HangmanScreen.buffer.setLength(0);
				HangmanScreen.buffer.append(Tables.suffixLetters[options]).append(')');
				if ((this.options[this.currentIndex][options]) != Short.MIN_VALUE) {
					HangmanScreen.buffer.append(this.options[this.currentIndex][options]);
				} else {
					HangmanScreen.buffer.append(sNoAnswer);
				}
				GameScreen.drawWrappedText(g, p, HangmanScreen.buffer.toString(), elementX, boardY, width / 2, this.smallBitmapFont, this.mediumFont, true, false, 0);
				if (options == this.selection[this.currentIndex]) {
					chalkSpriteX = (short) elementX;
					chalkSpriteY = (short) boardY;
				}
				elementX += width / 2;
			}
			boardY += this.smallBitmapFont.glyphHeight;
		}
		this.chalkSprite.draw(g, p, chalkSpriteX, chalkSpriteY, (short) 0, (short) this.chalkState, (short) this.chalkFrame, (byte) 0);
	}

	public final void paintTitle(Graphics g, Painter p, short width, short height) {
		if (!this.paused) {
			// After the tenth answer currentIndex is 10, past the end of the arrays, so the board
			// is skipped.
			if (this.currentIndex < NUM_SUMS) {
				this.drawBoard(g, p, width);
			}
		}
		super.paintTitle(g, p, width, height);
	}

	public final void onKey(int eventType, int keyCode, int gameAction) {
		// Only type 1 events act, and not while chalkState is 1; up and down both add 2 modulo 4,
		// which switches rows in the same column.
		if ((this.chalkState != 1) && (!this.paused) && (eventType == 1)) {
			// key 4 or left
			if ((keyCode == Canvas.KEY_NUM4) || (gameAction == Canvas.LEFT)) {
				(this.selection[this.currentIndex])--;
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
				this.selection[this.currentIndex] = (byte) ((this.selection[this.currentIndex] + 2) % 4);
			// key 8 or down
			} else if ((keyCode == Canvas.KEY_NUM8) || (gameAction == Canvas.DOWN)) {
				this.selection[this.currentIndex] = (byte) ((this.selection[this.currentIndex] + 2) % 4);
			// key 5 or fire
			} else if ((keyCode == Canvas.KEY_NUM5) || (gameAction == Canvas.FIRE) || (Util.isCancelKey(keyCode, gameAction))) {
				this.answered[this.currentIndex] = true;
				if (this.targets[this.currentIndex] == this.options[this.currentIndex][this.selection[this.currentIndex]]) {
					this.hitCount++;
					this.hitBonus += 5;
				} else {
					// If the sum is missing from the options, buildOptions put the "no answer"
					// marker in its place, so picking that marker scores.
					boolean bError = true;
					for (int oa = 0; oa < this.options[this.currentIndex].length; oa++) {
						if (this.options[this.currentIndex][oa] == this.targets[this.currentIndex]) {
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
				// Worked bonus: 30 seconds left and 9 hits add 30 * 9 * 2 / 10 = 54.
				if (this.currentIndex == NUM_SUMS) {
					// Last board answered: add the time bonus and finish
					this.timeBonus += (short) (this.secondsLeft * this.hitCount * 2L / 10L);
					this.setState(STATE_RESULTS);
				}
			}
		}
	}

	public final void init() {
		// The sprites load here because drawBoard needs them; setLevel must also have built the
		// boards.
		this.loadImages();
		this.currentIndex = 0;
	}

	private void loadImages() {
		try {
			// If the image fails to load, the exception is swallowed and boardSprites keeps its
			// previous value.
			Image boardImage = Image.createImage("/juegos/cuadro.png");
			this.boardSprites = new SpriteFont(new Image[]{boardImage}, new short[][]{{2, 1}}, new byte[]{1});
		} catch (Exception e) {
		}
	}

	// The right sum and three nearby wrong ones; one slot may become the "no answer" marker.
	private void buildOptions(int nOptions) {
		short[] auxOptions = new short[5];
		// Same layout as the arithmetic options: slot 0 holds the sum, slots 1 to 3 distractors
		// and slot 4 the marker, and only the first four are copied out.
		auxOptions[0] = this.targets[nOptions];
		short[] distractors = new short[6];
		// The distractors are sum-1, sum-2 and sum+1 to sum+4, so a sum of 10 draws three of 9, 8,
		// 11, 12, 13 and 14.
		for (int x = 0; x < 2; x++) {
			distractors[x] = (short) ((this.targets[nOptions]) - x - 1);
		}
		for (int y = 0; y < 4; y++) {
			distractors[y + 2] = (short) ((this.targets[nOptions]) + y + 1);
		}
		int nOption = 1;
		int nDistractors = 6;
		for (; nOption < (auxOptions.length - 1); nOption++) {
			int nRnd = Util.randomInRange(0, nDistractors - 1);
			auxOptions[nOption] = distractors[nRnd];
			distractors[nRnd] = distractors[--nDistractors];
		}
		auxOptions[auxOptions.length - 1] = Short.MIN_VALUE;
		// A random slot takes the marker: slot 0 hides the sum, slots 1 to 3 drop a distractor,
		// and slot 4 leaves four numbers.
		auxOptions[Util.randomInRange(0, auxOptions.length - 1)] = auxOptions[auxOptions.length - 1];
		System.arraycopy(auxOptions, 0, this.options[nOptions], 0, this.options[nOptions].length);
		int nNewOptions = this.options[nOptions].length;
		for (int i = 0; i < nNewOptions; i++) {
			// A marker among the first four is fixed in the last option, and the remaining values
			// are shuffled into positions 0 onward.
			if (auxOptions[i] == Short.MIN_VALUE) {
				auxOptions[i] = auxOptions[nNewOptions - 1];
				this.options[nOptions][nNewOptions - 1] = Short.MIN_VALUE;
				nNewOptions--;
				break;
			}
		}
		int nPos = 0;
		for (nOption = nNewOptions; nOption > 0; nOption--) {
			int nRnd = Util.randomInRange(0, nOption - 1);
			this.options[nOptions][nPos++] = auxOptions[nRnd];
			auxOptions[nRnd] = auxOptions[nOption - 1];
		}
	}

	private void fillCellsDefault(int bd) {
		for (int l = 0; l < CELLS_PER_BOARD; l++) {
			// Every cell first gets a digit from 1 to 9 and is set as filler.
			byte n = (byte) Util.randomInRange(1, 9);
			this.cells[bd][l][CELL_NUMBER] = n;
			this.cells[bd][l][CELL_TARGET] = NUMBER_FILLER;
		}
		for (int n = 0; n < this.numbersInCell; n++) {
			// Drawing a cell that is already highlighted undoes the count, so exactly
			// numbersInCell distinct cells end up highlighted.
			byte l = (byte) Util.randomInRange(0, CELLS_PER_BOARD - 1);
			if (this.cells[bd][l][CELL_TARGET] == NUMBER_FILLER) {
				this.cells[bd][l][CELL_TARGET] = NUMBER_TARGET;
			} else {
				n--;
			}
		}
	}

	private int sumCells(int bd) {
		// Sum range: 3 highlighted cells give 3 to 27, and 6 give 6 to 54.
		int s = 0;
		for (int l = 0; l < CELLS_PER_BOARD; l++) {
			if (this.cells[bd][l][CELL_TARGET] == NUMBER_TARGET) {
				s += this.cells[bd][l][CELL_NUMBER];
			}
		}
		return s;
	}

	public final void startRound(byte previous) {
		super.startRound(previous);
		// Returning from the hint state restores the full time limit.
		if (previous == STATE_HINT) {
			this.timeLimit = this.totalTime;
		}
	}

    public final byte getMode() {
        return 1;
    }
}
