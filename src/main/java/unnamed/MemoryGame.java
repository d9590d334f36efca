/*
 * Runs a ten-question recall game: setLevel sizes the card rows and builds every question's cards,
 * hidden target and four options up front, and init loads the fonts and bulb images that painting
 * needs. While waiting is set, updateTimer times a lit half and a dark half of flashInterval each,
 * and paintTitle shows the cards with the target visible only in the lit half. After that the
 * answer grid replaces the cards. onKey moves a per-question cursor over the 2x2 grid and scores
 * the confirmed pick. It then either restarts the waiting phase for the next question or switches
 * to results after the tenth.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Memory round: a row of letter cards is shown while a bulb flashes, then the player picks which
 * of four options was the card that blinked; ten rounds per game, indexed by question.
 */
public final class MemoryGame extends HangmanScreen {
	/**
	 * One row per question with cardCount distinct values from randomInRange(0, 49); value / 10
	 * picks one of the five color fonts and value % 10 the letter cell, so 37 draws cell 7 in
	 * greenFont.
	 */
	private byte[][] cards;
	/**
	 * Four candidate values per question in the same encoding as cards, one of which is the target
	 * value.
	 */
	private short[][] options;
	private byte question;
	/**
	 * True during the half of the waiting phase that shows the lit bulb and the target card.
	 */
	private boolean flashOn;
	public SpriteFont bulbSprite;
	public SpriteFont blueFont;
	public SpriteFont fuchsiaFont;
	public SpriteFont redFont;
	public SpriteFont greenFont;
	public SpriteFont blackFont;
	private boolean[] answered;
	/**
	 * Level's starting time limit, put back into timeLimit by startRound after the hint page.
	 */
	private long savedTime;
	/**
	 * True while the cards are shown; false while the answer grid takes keys.
	 */
	private boolean waiting;
	private long phaseStart;
	/**
	 * Length of each lit or dark half in ms, half of the level's cycle value.
	 */
	private long flashInterval;
	/**
	 * Per-question cursor into options, 0 to 3 in row-major order of the answer grid.
	 */
	private byte[] cursor;
	/**
	 * Per question, [0] is the target's card position and [1] its value.
	 */
	private byte[][] targets;
	private byte cardCount = 4;

	public MemoryGame(StringTable strings, byte level, byte gameNumber, Image boardImage,
			BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor,
			Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine, short successKey) {
		super(strings, level, gameNumber, 0L, (short) 81, (short) 80, (short) 83, boardImage, smallBitmapFont, mediumBitmapFont,
				professor, bubbleImage, mediumFont, smallFont, engine, (byte) 1, successKey);
	}

	@Override
	public final void setLevel(byte level) {
		super.setLevel(level);

		long count;
		long initialTime;

		// Higher levels show more cards with shorter flashes and less time: level 2 gives 6 cards,
		// a 2500 ms cycle and limit 50000; level 3 gives 8 cards, 2000 ms and 40000; any other
		// level gives 4 cards, 3000 ms and 60000.
		switch (level) {
		case 2:
			count = 2500L;
			initialTime = 50000L;
			cardCount = 6;
			this.cards = new byte[10][6];
			this.targets = new byte[10][2];
			break;
		case 3:
			count = 2000L;
			initialTime = 40000L;
			cardCount = 8;
			this.cards = new byte[10][8];
			this.targets = new byte[10][2];
			break;
		default:
			count = 3000L;
			initialTime = 60000L;
			cardCount = 4;
			this.cards = new byte[10][4];
			this.targets = new byte[10][2];
			break;
		}

		this.options = new short[10][4];
		// Order matters: generateCards needs cardCount set above, pickTarget reads the new cards,
		// and generateOptions reads the new target.
		for (int i = 0; i < 10; i++) {
			this.generateCards(i);
			this.pickTarget(i);
			this.generateOptions(i);
		}

		this.answered = new boolean[10];
		this.cursor = new byte[10];
		for (int i = 0; i < 10; i++) {
			this.cursor[i] = 0;
			this.answered[i] = false;
		}

		this.timeLimit = initialTime;
		this.savedTime = initialTime;
		this.waiting = true;
		super.hitCount = 0;
		// The default 3000, for example, gives 1500 ms lit and 1500 ms dark before the answers
		// appear.
		this.flashInterval = count / 2L;
		this.timerRunning = true;
		this.flashOn = true;
	}

	@Override
	public final void release() {
		// Drops images and per-question arrays, so setLevel and init must run again before the
		// next paint or key.
		super.release();
		this.cards = null;
		this.answered = null;
		this.targets = null;
		this.options = null;
		this.bulbSprite = null;
		this.blueFont = null;
		this.fuchsiaFont = null;
		this.redFont = null;
		this.greenFont = null;
		this.blackFont = null;
	}

	@Override
	public final void updateTimer() {
		super.updateTimer();

		// After flashInterval lit, flashOn turns off and the clock restarts; after flashInterval
		// dark, flashOn is set again for the next question and waiting ends, which shows the
		// answer grid.
		if (this.waiting) {
			if (this.flashOn) {
				if (System.currentTimeMillis() - this.phaseStart > this.flashInterval) {
					this.flashOn = false;
					this.phaseStart = System.currentTimeMillis();
				}
			} else if (System.currentTimeMillis() - this.phaseStart > this.flashInterval) {
				this.flashOn = true;
				this.waiting = false;
				this.phaseStart = System.currentTimeMillis();
			}
		}
	}

	private void drawCards(Graphics g, Painter p, short screenW) {
		int startY = super.titleFrame.getHeight() + 3;

		short bw = this.bulbSprite.getCellWidth((short) 0);
		short bh = this.bulbSprite.getCellHeight((short) 0);

		short fw = this.blueFont.getCellWidth((short) 0);
		short fh = this.blueFont.getCellHeight((short) 0);

		// The bulb cell follows flashOn, 1 while lit and 0 while dark, centered just under the
		// title frame.
		if (this.flashOn) {
			this.bulbSprite.draw(g, p, (short) ((screenW - bw) / 2), (short) startY, (short) 0, (short) 0, (short) 1,
					(byte) 0);
		} else {
			this.bulbSprite.draw(g, p, (short) ((screenW - bw) / 2), (short) startY, (short) 0, (short) 0, (short) 0,
					(byte) 0);
		}

		startY += bh;
		// Cards sit in two rows of cardCount / 2, centered by the width of one row.
		int totalW = fw * this.cardCount / 2;
		int startX = (screenW - totalW) / 2;

		for (int i = 0; i < this.cardCount; i++) {
			int drawY;
			if (i >= this.cardCount / 2) {
				drawY = startY + fh;
			} else {
				drawY = startY;
			}

			// Second-row cards reuse the column through i % half; with 6 cards, card 4 lands in
			// row two, column 1.
			int drawX = startX + i % (this.cardCount / 2) * fw;
			byte colorType;
			byte letterIdx;
			// Cards are distinct, so only the target matches here; it is drawn only while flashOn,
			// which makes it blink while the others stay.
			if (this.targets[this.question][1] != this.cards[this.question][i]) {
				colorType = (byte) (this.cards[this.question][i] / 10);
				letterIdx = (byte) (this.cards[this.question][i] % 10);
				switch (colorType) {
				case 0:
					this.blueFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 1:
					this.fuchsiaFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 2:
					this.redFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 3:
					this.greenFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 4:
					this.blackFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
				}
			} else if (this.flashOn) {
				colorType = (byte) (this.cards[this.question][i] / 10);
				letterIdx = (byte) (this.cards[this.question][i] % 10);
				switch (colorType) {
				case 0:
					this.blueFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 1:
					this.fuchsiaFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 2:
					this.redFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 3:
					this.greenFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
					break;
				case 4:
					this.blackFont.draw(g, p, (short) drawX, (short) drawY, (short) 0, (short) 0, (short) letterIdx,
							(byte) 0);
				}
			}
		}
	}

	private void drawAnswers(Graphics g, Painter p, short w) {
		int textY = super.titleFrame.getHeight() + 6;

		short fontH = this.blueFont.getCellHeight((short) 0);

		HangmanScreen.buffer.setLength(0);
		HangmanScreen.buffer.append(this.strings.getLine(50));

		textY = GameScreen.drawWrappedText(g, p, HangmanScreen.buffer.toString(), 0, textY, w, this.smallBitmapFont,
				this.mediumFont, true, false, (short) 0) + 1;

		short chalkToY = 0;
		short chalkToX = 0;

		// Options form a 2x2 grid, with length 4 / 2 rows and columns; optIdx = row * 2 + col, so
		// bottom-right is 3.
		for (int row = 0; row < this.options[this.question].length / 2; row++) {
			short curX = 0;

			for (int col = 0; col < this.options[this.question].length / 2; col++) {
				int optIdx = row * (this.options[this.question].length / 2) + col;
				HangmanScreen.buffer.setLength(0);
				HangmanScreen.buffer.append(Tables.suffixLetters[optIdx]).append(')');

				Util.drawWrappedText(g, p, HangmanScreen.buffer.toString(), curX + 6, textY, w / 2, this.smallBitmapFont,
						this.mediumFont, false, false, (short) 0);

				// The option glyph goes 18 px right of its column start and is decoded like the
				// cards: /10 for color, %10 for letter.
				byte colorType = (byte) (this.options[this.question][optIdx] / 10);
				byte letterIdx = (byte) (this.options[this.question][optIdx] % 10);
				switch (colorType) {
				case 0:
					this.blueFont.draw(g, p, (short) (curX + 18), (short) textY, (short) 0, (short) 0,
							(short) letterIdx, (byte) 0);
					break;
				case 1:
					this.fuchsiaFont.draw(g, p, (short) (curX + 18), (short) textY, (short) 0, (short) 0,
							(short) letterIdx, (byte) 0);
					break;
				case 2:
					this.redFont.draw(g, p, (short) (curX + 18), (short) textY, (short) 0, (short) 0,
							(short) letterIdx, (byte) 0);
					break;
				case 3:
					this.greenFont.draw(g, p, (short) (curX + 18), (short) textY, (short) 0, (short) 0,
							(short) letterIdx, (byte) 0);
					break;
				case 4:
					this.blackFont.draw(g, p, (short) (curX + 18), (short) textY, (short) 0, (short) 0,
							(short) letterIdx, (byte) 0);
				}

				// Remembers the cursor's cell so the chalk sprite is drawn there once, after the
				// whole grid.
				if (optIdx == this.cursor[this.question]) {
					chalkToX = curX;
					chalkToY = (short) textY;
				}

				curX += w / 2;
			}

			textY += fontH;
			textY++;
		}

		this.chalkSprite.draw(g, p, chalkToX, chalkToY, (short) 0, (short) super.chalkState, (short) this.chalkFrame,
				(byte) 0);
	}

	@Override
	public final void paintTitle(Graphics g, Painter p, short w, short h) {
		if (this.waiting) {
			this.drawCards(g, p, w);
		} else if (this.question < 10) {
			this.drawAnswers(g, p, w);
		}

		super.paintTitle(g, p, w, h);
	}

	@Override
	public final void onKey(int eventType, int keyCode, int gameAction) {
		// Keys count only on event type 1, outside the waiting phase and while chalkState is not
		// 1.
		if (super.chalkState != 1 && !this.waiting && eventType == 1) {
			if (keyCode != Canvas.KEY_NUM4 && gameAction != Canvas.LEFT) {
				if (keyCode != Canvas.KEY_NUM6 && gameAction != Canvas.RIGHT) {
					// up or down: jump to the other row of the 2x2 answer grid
					if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
						// Adding 2 mod 4 keeps the column, so 1 goes to 3 and 3 to 1.
						this.cursor[this.question] = (byte) ((this.cursor[this.question] + 2) % 4);
						return;
					}
					if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
						this.cursor[this.question] = (byte) ((this.cursor[this.question] + 2) % 4);
						return;
					}
					// Select, fire and the cancel key all confirm, and the answer is final because
					// question advances either way.
					if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
						this.answered[this.question] = true;
						// Picking the target option counts toward hitCount and hitBonus.
						if (this.targets[this.question][1] != this.options[this.question][this.cursor[this.question]]) {
							boolean notFound = true;
							for (int i = 0; i < this.options[this.question].length; i++) {
								if (this.options[this.question][i] == this.targets[this.question][1]) {
									notFound = false;
									break;
								}
							}

							if (notFound && this.options[this.question][this.cursor[this.question]] == -32768) {
								super.hitCount++;
								this.hitBonus += 5;
							}

						} else {
							super.hitCount++;
							this.hitBonus += 5;
						}

						this.question++;

						if (this.question == 10) {
							// After all ten, the time bonus adds secondsLeft * hits * 2 / 10; for
							// example 30 seconds and 8 hits add 48.
							this.timeBonus += (short) (this.secondsLeft * super.hitCount * 2L / 10L);
							this.setState(STATE_RESULTS);
							return;
						}
						// Restarts the flash clock; flashOn is still true from the end of the last
						// wait, so the next question opens lit.
						this.waiting = true;
						this.phaseStart = System.currentTimeMillis();
					}
				} else {
					// Right steps forward and wraps from 3 to 0; left, below, steps back and wraps
					// from 0 to 3.
					this.cursor[this.question]++;

					if (this.cursor[this.question] == this.options[this.question].length) {
						this.cursor[this.question] = 0;
						return;
					}
				}
			} else {
				this.cursor[this.question]--;
				if (this.cursor[this.question] < 0) {
					this.cursor[this.question] = (byte) (this.options[this.question].length - 1);
					return;
				}
			}
		}
	}

	public final void init() {
		this.loadImages();
		this.question = 0;
		// With flashOn false, the first wait runs only the dark half before the answers show,
		// provided waiting is set.
		this.flashOn = false;
		this.phaseStart = System.currentTimeMillis();
	}

	private void loadImages() {
		// Any failure is swallowed; fonts after the failing load keep their earlier value, which
		// is null before the first load.
		try {
			Image[] imgs = new Image[1];
			short[][] cellSizes = new short[1][2];
			byte[] frameCounts = new byte[1];

			cellSizes[0][0] = 10;
			cellSizes[0][1] = 1;
			frameCounts[0] = 1;

			// The five color fonts share one cell-size and frame-count set, and their order
			// matches color cases 0 to 4 in the draw code.
			imgs[0] = Image.createImage("/juegos/fuente_azul.png");
			this.blueFont = new SpriteFont(imgs, cellSizes, frameCounts);

			Image img1 = Image.createImage("/juegos/fuente_fucsia.png");
			this.fuchsiaFont = new SpriteFont(new Image[] { img1 }, cellSizes, frameCounts);

			Image img2 = Image.createImage("/juegos/fuente_rojo.png");
			this.redFont = new SpriteFont(new Image[] { img2 }, cellSizes, frameCounts);

			Image img3 = Image.createImage("/juegos/fuente_verde.png");
			this.greenFont = new SpriteFont(new Image[] { img3 }, cellSizes, frameCounts);

			Image img4 = Image.createImage("/juegos/fuente_negro.png");
			this.blackFont = new SpriteFont(new Image[] { img4 }, cellSizes, frameCounts);

			Image[] bulbImgs = new Image[1];
			short[][] bulbCellSizes = new short[1][2];
			byte[] bulbFrameCounts = new byte[1];

			bulbCellSizes[0][0] = 2;
			bulbCellSizes[0][1] = 1;
			bulbFrameCounts[0] = 1;

			bulbImgs[0] = Image.createImage("/juegos/bombilla.png");
			this.bulbSprite = new SpriteFont(bulbImgs, bulbCellSizes, bulbFrameCounts);
		} catch (Exception e) {
		}
	}

	private void generateOptions(int level) {
		// The target value fills slot 0 and three distinct distractors follow; a duplicate draw
		// repeats the slot by stepping i back.
		short[] temp = new short[4];
		temp[0] = (short) this.targets[level][1];
		for (int i = 1; i < 4; i++) {
			boolean dup = false;
			int rnd = Util.randomInRange(0, 49);

			for (int j = 0; j < i; j++) {
				if (rnd % 50 == temp[j]) {
					dup = true;
				}
			}

			if (!dup) {
				temp[i] = (short) (rnd % 50);
			} else {
				i--;
			}
		}

		// Each slot swaps with a random slot, so the target can land in any of the four positions.
		for (int i = 0; i < 4; i++) {
			int rnd = Util.randomInRange(0, 3);
			short tmp = temp[i];
			temp[i] = temp[rnd];
			temp[rnd] = tmp;
		}

		for (int i = 0; i < 4; i++) {
			this.options[level][i] = temp[i];
		}

	}

	private void generateCards(int level) {
		// Redraws on a duplicate by decrementing i; distinct values keep the target unique among
		// the cards.
		for (int i = 0; i < this.cardCount; i++) {
			boolean dup = false;
			byte rnd = (byte) Util.randomInRange(0, 49);

			for (int j = 0; j < i; j++) {
				if (rnd == this.cards[level][j]) {
					dup = true;
					break;
				}
			}

			if (!dup) {
				this.cards[level][i] = rnd;
			} else {
				i--;
			}
		}

	}

	private void pickTarget(int level) {
		// Stores a random card position with its value; drawing and scoring compare only the
		// value.
		int rnd = Util.randomInRange(0, this.cardCount - 1);
		this.targets[level][0] = (byte) rnd;
		this.targets[level][1] = this.cards[level][rnd];
	}

	public final void startRound(byte previous) {
		super.startRound(previous);

		// Coming from the hint page restores the level's starting time limit and resets the flash clock.
		if (previous == STATE_HINT) {
			this.phaseStart = System.currentTimeMillis();
			this.timeLimit = this.savedTime;
		}

	}

	public final byte getMode() {
		return 7;
	}
}
