/*
 * Runs a ten-question quiz. Each question shows six glyphs drawn from five sprite fonts, forming a
 * progression with one position replaced by a question image, and the player picks the missing
 * glyph from four candidates. setLevel must run first: it builds every question's glyph codes,
 * hidden position, correct code and shuffled options. init loads the fonts and images that
 * drawOptions needs and resets the question counter. onKey moves a per-question cursor and scores
 * the confirmed choice; after the tenth answer it adds a time bonus and switches to the results
 * state.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Class modifying super to show the characters used to determine
 * if they belong to a progression
 */
public final class FontQuizScreen2 extends HangmanScreen {

    public SpriteFont azulFont;
    public SpriteFont fucsiaFont;
    public SpriteFont rojoFont;
    public SpriteFont verdeFont;
    public SpriteFont negroFont;
    public Image arrowImage;
    public Image questionImage;

    /**
     * Per question, the position 0..5 in glyphCodes whose glyph is replaced by questionImage; the
     * code at that position is the correct answer.
     */
    private byte hiddenIndex[];
    /**
     * Glyphs per sequence. drawOptions loops over it while indexing glyphCodes rows of width 6, so
     * the two must stay equal.
     */
    private byte optionCount;
    /**
     * Index of the current question, 0..9 while playing; it reaches 10 after the last answer.
     */
    private byte question;
    private long timePerStep;
    private long initialTime;
    private boolean paused;
    /**
     * Cursor position 0..3 within optionValues, kept separately for each question.
     */
    private byte[] selectedIndex;
    private boolean[] answered;
    /**
     * Two-digit codes. The tens digit 0..4 picks azulFont, fucsiaFont, rojoFont, verdeFont or
     * negroFont, and the units digit picks the cell in that font; for example, 23 is cell 3 of
     * rojoFont.
     */
    private byte[][] glyphCodes;
    /**
     * Four candidate codes per question; one of them always equals that question's entry in
     * targetValues.
     */
    private short[][] optionValues;
    private short[] targetValues;


    public FontQuizScreen2(StringTable strings, byte level, byte gameNumber, Image boardImage,
                           BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor, Image bubbleImage, Font smallFont,
                           Font mediumFont, GameScreen engine, short successKey) {

        super(strings, level, gameNumber, 0L, (short) 97, (short) 90, (short) 99, boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont, smallFont, engine, (byte) 1, successKey);

        // Six glyphs per question, laid out by drawOptions as three rows of two.
        optionCount = 6;

    }

    public final void setLevel(byte difficulty) {
        super.setLevel(difficulty);
        long aLevelTime;
        long aTimeLimit;
        // Difficulty 2 allows 50 seconds, 3 allows 40 and anything else 60. timeLimit is assigned
        // after the super call, so this screen's value is the one left in place.
        switch (difficulty) {
            case 2:
                aLevelTime = 50 * 1000;
                aTimeLimit = 50 * 1000;
                glyphCodes = new byte[10][6];

                break;
            case 3:
                aLevelTime = 40 * 1000;
                aTimeLimit = 40 * 1000;
                glyphCodes = new byte[10][6];

                break;
            default:
                aLevelTime = 60 * 1000;
                aTimeLimit = 60 * 1000;
                glyphCodes = new byte[10][6];
                break;
        }

        // hiddenIndex must exist before randomizeGlyphs runs, because it writes each question's
        // hidden position into it.
        hiddenIndex = new byte[10];
        for (int i = 0; i < 10; i++) {
            randomizeGlyphs(i);
        }

        targetValues = new short[10];
        selectedIndex = new byte[10];

        optionValues = new short[10][4];
        answered = new boolean[10];

        // This loop runs only after every sequence is built. The target is read from glyphCodes at
        // the hidden position, and shuffleTargets writes into optionValues, which is allocated
        // just above.
        for (int q = 0; q < 10; q++) {
            selectedIndex[q] = 0;
            answered[q] = false;
            targetValues[q] = glyphCodes[q][hiddenIndex[q]];
            shuffleTargets(q);
        }

        timeLimit = aTimeLimit;
        initialTime = aLevelTime;
        paused = false;
        hitCount = 0;
        // Time per glyph is two thirds of an even share. For example, 60000 ms / 6 = 10000, and
        // 20000 / 3 = 6666 ms.
        timePerStep = aLevelTime / optionCount;
        timePerStep = (timePerStep * 2) / 3;
        timerRunning = true;
    }



    /**
     * Drops question data, fonts and images after the base class releases its own. setLevel and
     * init must both run again before the screen is painted.
     */
    public final void release() {
        super.release();
        glyphCodes = null;
        optionValues = null;
        azulFont = null;
        fucsiaFont = null;
        rojoFont = null;
        verdeFont = null;
        negroFont = null;
        arrowImage = null;
        questionImage = null;
    }

    /**
     * Draws the current question in two blocks. First comes the six-glyph sequence as three rows
     * of two, with an arrow after each left glyph. Then come the four options side by side, each a
     * quarter of the screen wide, with the chalk cursor at the selected one. Cell size is read
     * from azulFont frame 0 and applied to all five fonts, so their sheets need matching cells.
     */
    private void drawOptions(Graphics g, Painter p, short screenW) {
        int ys = titleFrame.getHeight() + 6;

        int xPadding;
        short cellHeight = azulFont.getCellHeight((short) 0);
        short cellWidth = azulFont.getCellWidth((short) 0);
        int arrowHeight;
        int arrowWidth;

        byte aFirstGlyph;
        byte aSecondGlyph;

        int candidateIndex, cursorX, cursorY, yGlyph;

        arrowHeight = arrowImage.getHeight();
        arrowWidth = arrowImage.getWidth();

        // two glyphs per row with an arrow between them; the hidden one shows a question mark
        for (int indexIm = 0; indexIm < optionCount; indexIm++) {

            // Even indices sit at x 21 and odd ones one arrow and one cell further right. For
            // example, with 16-pixel cells and a 10-pixel arrow, index 3 lands at x 47 in row 1.
            xPadding = 21 + (indexIm % 2) * (arrowWidth + cellWidth);
            yGlyph = ys + (indexIm / 2) * cellHeight;

            // Splits the code into a font (tens) and a cell (units), so 34 becomes verdeFont cell
            // 4. A tens value outside 0..4 draws nothing.
            aFirstGlyph = (byte) (glyphCodes[question][indexIm] / 10);
            aSecondGlyph = (byte) (glyphCodes[question][indexIm] % 10);

            if (indexIm != hiddenIndex[question]) {
                switch (aFirstGlyph) {
                    case 0:
                        azulFont.draw(g, p, (short) xPadding, (short) yGlyph, (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                        break;
                    case 1:
                        fucsiaFont.draw(g, p, (short) xPadding, (short) yGlyph, (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                        break;
                    case 2:
                        rojoFont.draw(g, p, (short) xPadding, (short) yGlyph, (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                        break;
                    case 3:
                        verdeFont.draw(g, p, (short) xPadding, (short) yGlyph, (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                        break;
                    case 4:
                        negroFont.draw(g, p, (short) xPadding, (short) yGlyph, (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                        break;
                    default:
                        break;
                }
            } else {
                p.drawRegion(g, questionImage, 0, 0, xPadding, yGlyph, questionImage.getWidth(), questionImage.getHeight());
            }

            if (indexIm % 2 == 0) {
                // The arrow is bottom-aligned with the glyph cell, just right of the left glyph.
                p.drawRegion(g, arrowImage, 0, 0, xPadding + cellWidth, yGlyph + cellHeight - arrowHeight, arrowWidth, arrowHeight);
            }
        }

        // Moves below the three glyph rows, plus a 9-pixel gap.
        ys += optionCount / 2 * cellHeight + 9;

        cursorX = 0;
        cursorY = 0;
        xPadding = 2;

        // One pass per option, each advancing x by a quarter of the screen width.
        for (int rowIndex = 0; rowIndex < optionValues[question].length; rowIndex++) {


            candidateIndex = rowIndex;

            buffer.setLength(0);
            buffer.append(Tables.suffixLetters[candidateIndex]).append(')');
            // The label is the option letter followed by ')', wrapped within a quarter of the
            // screen width.
            Util.drawWrappedText(g, p, buffer.toString(), xPadding, ys, screenW / 4, smallBitmapFont, mediumFont, false, false, 0);

            aFirstGlyph = (byte) (optionValues[question][candidateIndex] / 10);
            aSecondGlyph = (byte) (optionValues[question][candidateIndex] % 10);

            // The option glyph is drawn 12 pixels right of its label and 6 pixels higher.
            switch (aFirstGlyph) {
                case 0:
                    azulFont.draw(g, p, (short) (xPadding + 12), (short) (ys - 6), (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                    break;
                case 1:
                    fucsiaFont.draw(g, p, (short) (xPadding + 12), (short) (ys - 6), (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                    break;
                case 2:
                    rojoFont.draw(g, p, (short) (xPadding + 12), (short) (ys - 6), (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                    break;
                case 3:
                    verdeFont.draw(g, p, (short) (xPadding + 12), (short) (ys - 6), (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                    break;
                case 4:
                    negroFont.draw(g, p, (short) (xPadding + 12), (short) (ys - 6), (short) 0, (short) 0, (short) aSecondGlyph, (byte) 0);
                    break;
                default:
                    break;
            }
            // Records where the selected option's label starts, so the chalk cursor is drawn there
            // after the loop.
            if (candidateIndex == selectedIndex[question]) {
                cursorX = xPadding;
                cursorY = ys;

            }

            xPadding += screenW / 4;
        }

        chalkSprite.draw(g, p, (short) cursorX, (short) cursorY, (short) 0, (short) super.chalkState, (short) chalkFrame, (byte) 0);
    }

    public final void paintTitle(Graphics g, Painter p, short w, short h) {
        // question equals 10 once the last answer is in, and the per-question arrays hold only
        // indices 0..9, so drawing stops there.
        if (!paused && question < 10) {
            drawOptions(g, p, w);
        }
        super.paintTitle(g, p, w, h);
    }

    public final void onKey(int eventType, int keyCode, int gameAction) {
        // Input is ignored while chalkState is 1 or the screen is paused; only eventType 1 acts.
        if (super.chalkState == 1 || paused) return;

        if (eventType == 1) {
            if (keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.LEFT || gameAction == Canvas.UP) {
                // The byte cursor drops to -1 from 0, which wraps to the last option, 3.
                selectedIndex[question]--;
                if (selectedIndex[question] < 0) {
                    selectedIndex[question] = (byte) (optionValues[question].length - 1);
                }
            } else if (keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.RIGHT || gameAction == Canvas.DOWN) {
                selectedIndex[question]++;
                if (selectedIndex[question] == optionValues[question].length)
                    selectedIndex[question] = 0;
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
                // Confirming also accepts whatever Util.isCancelKey reports as a cancel key.
                answered[question] = true;
                if (targetValues[question] == optionValues[question][selectedIndex[question]]) {
                    // hitCount is incremented on a correct answer and is used as the correct
                    // count in the bonus below.
                    hitCount++;
                    hitBonus += 5;
                } else {
                    // A wrong choice still scores when the correct code is absent from the options
                    // and the chosen entry holds -32768, the smallest short.
                    boolean providedNotExists = true;
                    for (int idxOp = 0; idxOp < optionValues[question].length; idxOp++) {
                        if (optionValues[question][idxOp] == targetValues[question]) {
                            providedNotExists = false;
                            break;
                        }
                    }
                    if (providedNotExists && (optionValues[question][selectedIndex[question]] == -32768)) {
                        hitCount++;
                        hitBonus += 5;
                    }
                }

                // The question advances on every confirmed answer, right or wrong.
                question++;
                if (question == 10) {
                    // The result is truncated by integer division. For example, 30 seconds left, 8
                    // hits and level 2 give 30*8*2*2 = 960, and 960/10 = 96.
                    timeBonus += (short) (secondsLeft * hitCount * level * 2L / 10L);
                    setState(STATE_RESULTS);
                }
            }
        }
    }


    // GLOBAL SCREEN STATE HANDLER METHODS
    public final void init() {
        // Loads fonts and images, then starts from the first question; the question data itself
        // comes from setLevel.
        loadImages();
        question = 0;
    }

    private void loadImages() {
        // Loading stops at the first failing image. That field and the ones after it keep their
        // earlier values, which are null on a first load.
        try {
            Image[] azulImages = new Image[1];
            Image[] fucsiaImages = new Image[1];
            Image[] rojoImages = new Image[1];
            Image[] verdeImages = new Image[1];
            Image[] negroImages = new Image[1];

            // All five fonts share these offsets and anim arrays, each font with a single image.
            short[][] offsets = new short[1][2];
            offsets[0][0] = 10;
            offsets[0][1] = 1;
            byte[] anim = new byte[1];
            anim[0] = 1;

            azulImages[0] = Image.createImage("/juegos/fuente_azul.png");
            azulFont = new SpriteFont(azulImages, offsets, anim);

            fucsiaImages[0] = Image.createImage("/juegos/fuente_fucsia.png");
            fucsiaFont = new SpriteFont(fucsiaImages, offsets, anim);

            rojoImages[0] = Image.createImage("/juegos/fuente_rojo.png");
            rojoFont = new SpriteFont(rojoImages, offsets, anim);

            verdeImages[0] = Image.createImage("/juegos/fuente_verde.png");
            verdeFont = new SpriteFont(verdeImages, offsets, anim);

            negroImages[0] = Image.createImage("/juegos/fuente_negro.png");
            negroFont = new SpriteFont(negroImages, offsets, anim);

            questionImage = Image.createImage("/juegos/interrogante.png");
            arrowImage = Image.createImage("/juegos/flecha.png");
        } catch (Exception ex) {
            // whatever failed to load stays unset
        }
    }

    /**
     * Builds four distinct options. Slot 0 holds the correct code, and each other slot holds that
     * code plus a random 1..9, wrapped modulo 50 and redrawn on a clash. For example, 46 plus 7
     * gives 3, so a distractor can fall in another font. Each slot is then swapped with a random
     * slot, which keeps the correct code among the four.
     */
    private void shuffleTargets(int val) {
        short[] letters = new short[4];
        letters[0] = glyphCodes[val][hiddenIndex[val]];
        for (int i = 1; i < letters.length; i++) {
            boolean sameVal = false;
            int correct = Util.randomInRange(1, 9) + letters[0];
            for (int k = 0; k < i; k++) {
                if (correct % 50 == letters[k]) {
                    sameVal = true;
                }
            }
            if (!sameVal)
                letters[i] = (short) (correct % 50);
            else {
                // Stepping i back redraws the same slot until it differs from every earlier one.
                // Nine offsets exist and at most two are taken, so a free value is always
                // available.
                i--;
            }
        }
        for (int i = 0; i < letters.length; i++) {
            int swapIndex = Util.randomInRange(0, 3);
            short aux = letters[i];
            letters[i] = letters[swapIndex];
            letters[swapIndex] = aux;
        }
        for (int i = 0; i < letters.length; i++) {
            optionValues[val][i] = letters[i];
        }
    }

    /**
     * Builds one question's six codes as two interleaved progressions. Even slots use font
     * aFirstGlyph with cells base, base+increment and base+2*increment. Odd slots use font
     * aSecondGlyph with the same cells shifted by deltaX. For example, fonts 1 and 3, base 2,
     * deltaX 1 and increment 2 give 12, 33, 14, 35, 16, 37. The two fonts may coincide.
     */
    private void randomizeGlyphs(int val) {
        byte increment = 1;
        int deltaX = 0;
        byte aFirstGlyph = (byte) Util.randomInRange(0, 4);
        byte aSecondGlyph = (byte) Util.randomInRange(0, 4);
        byte rows = (byte) Util.randomInRange(0, 1);
        byte sequenceBase = (byte) Util.randomInRange(0, 9);
        // The hidden slot can be any of the six positions.
        hiddenIndex[val] = (byte) Util.randomInRange(0, 5);


        glyphCodes[val][0] = (byte) (aFirstGlyph * 10 + sequenceBase);
        // Low bases step upward, bases 4 and 5 step either way, and high bases step downward. Each
        // case bounds increment and deltaX so every cell stays within 0..9 and never carries into
        // the font digit. For example, base 9 with deltaX -1 and increment -4 reaches 9-8-1 = 0,
        // and base 0 with deltaX 1 and increment 4 reaches 9.
        switch (sequenceBase) {
            case 0:
                deltaX = 1;
                increment = (byte) Util.randomInRange(1, 4);
                break;
            case 1:
                increment = (byte) Util.randomInRange(1, 4);
                break;
            case 2:
                deltaX = 1;
                increment = (byte) Util.randomInRange(1, 3);
                break;
            case 3:
                increment = (byte) Util.randomInRange(1, 3);
                break;
            case 4:
            case 5:

                byte sign = (byte) Util.randomInRange(1, 2);
                if (sign == 1)
                    increment = (byte) (Util.randomInRange(1, 2));
                else
                    increment = (byte) (-Util.randomInRange(1, 2));

                sign = (byte) Util.randomInRange(1, 2);

                break;
            case 6:
                increment = (byte) (-Util.randomInRange(1, 3));
                break;
            case 7:
                deltaX = -1;
                increment = (byte) (-Util.randomInRange(1, 3));
                break;
            case 8:
                increment = (byte) (-Util.randomInRange(1, 4));
                break;
            case 9:
                deltaX = -1;
                increment = (byte) (-Util.randomInRange(1, 4));
                break;
            default:
                break;
        }

        glyphCodes[val][1] = (byte) (aSecondGlyph * 10 + sequenceBase + deltaX);
        glyphCodes[val][2] = (byte) (aFirstGlyph * 10 + sequenceBase + increment);
        glyphCodes[val][3] = (byte) (aSecondGlyph * 10 + sequenceBase + increment + deltaX);
        glyphCodes[val][4] = (byte) (aFirstGlyph * 10 + sequenceBase + increment * 2);
        glyphCodes[val][5] = (byte) (aSecondGlyph * 10 + sequenceBase + increment * 2 + deltaX);

        // The swap runs before setLevel reads the target, so the correct code follows the swapped
        // order.
        if(rows == 1) // swap the two glyphs of each pair
            for(int aIndex = 0; aIndex < 3; aIndex++)
            {
              byte  aTmpVal = glyphCodes[val][aIndex * 2 + 0];
              glyphCodes[val][aIndex * 2 + 0] = glyphCodes[val][aIndex * 2 + 1];
              glyphCodes[val][aIndex * 2 + 1] = aTmpVal;
            }

         
    }

    public final void startRound(byte previous) {
        super.startRound(previous);
        // Coming back from the hint state restores the full level time in timeLimit.
        if (previous == STATE_HINT) {
            timeLimit = initialTime;

        }
    }


    public final byte getMode() {
        return 4;
    }
}
