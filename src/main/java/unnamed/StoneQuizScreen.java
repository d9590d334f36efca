/*
 * Runs a ten-question quiz in which each question shows stones of three kinds: one set apart above
 * a "vs" label and the rest below. The player picks one of three fixed outcomes for the first
 * stone against all the others. setLevel must run first: it sets the stone count (4, 7 or 10 by
 * difficulty), randomizes the stones and derives each correct outcome with computeTargetValue.
 * init loads the stone sprites, and paintTitle draws the current question through drawOptions.
 * onKey moves a cursor over the three answers and scores the confirmed one; after the tenth answer
 * it adds a time bonus and switches to results.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoneQuizScreen extends HangmanScreen {

    public SpriteFont stoneSprites;

    // number of stones shown per question
    private byte optionCount;
    /**
     * Current question, 0..9 while playing; it reaches 10 after the last answer.
     */
    private byte question;
    private long timePerStep;
    private long initialTime;

    private boolean paused;
    // user selected options for each question
    private byte[] selectedIndex;
    // set once the user has answered each question
    private boolean[] answered;
    /**
     * Per question, optionCount stone kinds in 0..2; index 0 is the stone compared against the
     * rest.
     */
    private byte[][] stoneTypes;
    private short[][] optionValues;
    /**
     * Correct answer code per question, taken from computeTargetValue.
     */
    private short[] targetValues;



    public StoneQuizScreen(StringTable strings, byte level, byte gameNumber, Image boardImage,
                           BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor, Image bubbleImage, Font smallFont,
                           Font mediumFont, GameScreen engine, short successKey) {

        super(strings, level, gameNumber, 0L, (short) 94, (short) 90, (short) 96, boardImage, smallBitmapFont, mediumBitmapFont, professor, bubbleImage, mediumFont, smallFont, engine, (byte) 1, successKey);
        // Default count; setLevel replaces it according to difficulty.
        optionCount = 4;
    }

    public final void setLevel(byte difficulty) {
        super.setLevel(difficulty);
        // target and options count differs with level
        long aLevelTime;
        long aTimeLimit;
        // Every difficulty gets 50 seconds; only the stone count changes, to 7 at difficulty 2, 10
        // at 3 and 4 otherwise. optionCount is set here before the targets are computed, because
        // computeTargetValue loops up to it.
        switch (difficulty) {
            case 2:
                aLevelTime = aTimeLimit = 50 * 1000;
                stoneTypes = new byte[10][7];
                optionCount = 7;
                for (int i = 0; i < 10; i++) {
                    randomizeSevenStones(i);
                }
                break;

            case 3:
                aLevelTime = aTimeLimit = 50 * 1000;
                stoneTypes = new byte[10][10];
                optionCount = 10;
                for (int i = 0; i < 10; i++) {
                    randomizeTenStones(i);
                }
                break;

            default:
                aLevelTime = aTimeLimit = 50 * 1000;
                stoneTypes = new byte[10][4];
                optionCount = 4;
                for (int i = 0; i < 10; i++) {
                    randomizeFourStones(i);
                }
                break;
        }

        targetValues = new short[10];
        selectedIndex = new byte[10];
        // Three options at every difficulty, one for each outcome computeTargetValue can return.
        optionValues = new short[10][3];
        answered = new boolean[10];


        for (int q = 0; q < 10; q++) {
            selectedIndex[q] = 0;
            answered[q] = false;
            targetValues[q] = (short) computeTargetValue(q);

            initOptions(q);
        }

        timeLimit = aTimeLimit;
        initialTime = aLevelTime;
        paused = false;
        hitCount = 0;


        // For example, four stones give 50000 / 4 = 12500, and two thirds of that is 8333 ms; ten
        // stones give 3333 ms.
        timePerStep = aLevelTime / optionCount;
        timePerStep = (timePerStep * 2) / 3;
        timerRunning = true;
    }





    /**
     * Clears question data and sprites after the base class; setLevel and init must run again
     * before painting.
     */
    public final void release() {

        super.release();
        stoneTypes = null;
        optionValues = null;
        stoneSprites = null;
    }

    /**
     * Lays out, top to bottom: the first stone centred, a centred "vs", the other stones in
     * centred rows of three, a dashed divider, then the three answers in two columns with the
     * chalk cursor at the selected one. Each centred text call's return value becomes the next y,
     * then a few pixels are taken back to tighten the spacing.
     */
    private void drawOptions(Graphics g, Painter p, short screenW) {
        int cursorY;
        int ys = titleFrame.getHeight() + 3;
        short targetH = stoneSprites.getCellHeight((short) 0);
        short targetW = stoneSprites.getCellWidth((short) 0);

        int xStr, indexIm, iniX1, lineId;

        buffer.setLength(0);

        // the first stone is compared against all the others
        xStr = (screenW - targetW) / 2;

        stoneSprites.draw(g, p, (short) xStr, (short) ys, (short) 0, (short) 0, (short) stoneTypes[question][0], (byte) 0);


        String sFigures = "--------";

        buffer.setLength(0);
        buffer.append("vs");
        // "vs" starts 3 pixels above the bottom of the first stone's cell.
        ys = GameScreen.drawWrappedText(g, p, buffer.toString(), 0, ys + (targetH - 3), screenW, smallBitmapFont, mediumFont, true, false, 0);
        ys -= 3;

        // remaining stones, three per row
        iniX1 = (screenW - targetW * 3) / 2;

        // iniX1 centres a block three stones wide. For example, a 176-pixel screen and 32-pixel
        // stones give (176 - 96) / 2 = 40.
        for (indexIm = 1; indexIm < optionCount; indexIm++) {

            // Stone i fills column (i-1)%3 of row (i-1)/3, so stones 1..3 form row 0 and stones
            // 4..6 form row 1.
            xStr = iniX1 + ((indexIm - 1) % 3) * targetW;
            stoneSprites.draw(g, p, (short) xStr, (short) (ys + ((indexIm - 1) / 3) * targetH), (short) 0, (short) 0, (short) stoneTypes[question][indexIm], (byte) 0);
        }
        // The stones after the first number 3, 6 or 9, so optionCount / 3 is exactly the row
        // count: 4/3 = 1, 7/3 = 2, 10/3 = 3.
        ys += optionCount / 3 * targetH;

        ys -= 4;
        ys = GameScreen.drawWrappedText(g, p, sFigures, 0, ys, screenW, smallBitmapFont, mediumFont, true, false, 0);

        ys -= 6;

        iniX1 = 0;
        cursorY = ys;

        for (int i = 0; i < optionValues[question].length; i++) {

            // With three answers, length/2 is 1, so only answer 2 moves down a line; answers 0 and
            // 1 share the first line.
            if (i > optionValues[question].length / 2) ys += smallBitmapFont.glyphHeight;

            // Even answers sit at x 6 and odd ones at half the screen width plus 6.
            xStr = 6 + (i % 2) * (screenW / 2);
            lineId = 66 + optionValues[question][i];
            buffer.setLength(0);
            buffer.append(Tables.suffixLetters[i]).append(')');
            // Records the selected answer's position so the chalk cursor is drawn there after the
            // loop.
            if (i == selectedIndex[question]) {
                iniX1 = xStr;
                cursorY = ys;
            }
            Util.drawWrappedText(g, p, buffer.toString() + strings.getLine(lineId), xStr, ys, screenW, smallBitmapFont, mediumFont, false, false, 0);

        }

        chalkSprite.draw(g, p, (short) iniX1, (short) cursorY, (short) 0, (short) chalkState, (short) chalkFrame, (byte) 0);
    }

    public final void paintTitle(Graphics g, Painter p, short w, short h) {
        // question reaches 10 after the last answer, and indexing the arrays there would
        // throw.
        if (!paused && question < 10) {
            drawOptions(g, p, w);
        }
        super.paintTitle(g, p, w, h);
    }

    public final void onKey(int eventType, int keyCode, int gameAction) {
        // Input is ignored while chalkState is 1 or the screen is paused; only eventType 1 acts.
        if (chalkState == 1 || paused) return;

        if (eventType == 1) {
            // Left and right cycle through 0, 1, 2 with wraparound.
            if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                selectedIndex[question]--;
                if (selectedIndex[question] < 0) {
                    selectedIndex[question] = (byte) (optionValues[question].length - 1);
                }
            } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                // Up and down follow the two-line layout, where answer 2 sits under answer 0. Up
                // from 1 or 2 goes to 0 and from 0 wraps to 2; down from 0 or 1 goes to 2 and from
                // 2 wraps to 0.
                if (selectedIndex[question] == 1 || selectedIndex[question] == 2)
                    selectedIndex[question] = 0;
                else {
                    selectedIndex[question] = 2;
                }
            } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
                selectedIndex[question]++;
                if (selectedIndex[question] == optionValues[question].length)
                    selectedIndex[question] = 0;
            } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                if (selectedIndex[question] == 0 || selectedIndex[question] == 1)
                    selectedIndex[question] = 2;
                else {
                    selectedIndex[question] = 0;
                }
            } else if (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
                answered[question] = true;
                if (targetValues[question] == optionValues[question][selectedIndex[question]]) {
                    //exito
                    hitCount++;
                    hitBonus += 5;
                } else {
                    //fallo
                    boolean providedNotExists = true;
                    for (int idxOp = 0; idxOp < optionValues[question].length; idxOp++) {
                        if (optionValues[question][idxOp] == targetValues[question]) {
                            providedNotExists = false;
                            break;
                        }
                    }
                    // As with a correct choice, the answer scores when the target is absent from
                    // the options and the chosen entry holds -32768.
                    if (providedNotExists && (optionValues[question][selectedIndex[question]] == -32768)) {
                        hitCount++;
                        hitBonus += 5;
                    }
                }

                question++;
                if (question == 10) {
                    // No level factor here. For example, 20 seconds left and 7 hits give 20*7*2/10
                    // = 28.
                    timeBonus += (short) (secondsLeft * hitCount * 2L / 10L);
                    setState(STATE_RESULTS);
                }
            }
        }
    }

    // GLOBAL SCREEN STATE HANDLER METHODS
    public final void init() {
        loadImages();
        question = 0;
    }

    /**
     * One sheet serves every stone kind; if it fails to load, stoneSprites keeps its earlier
     * value, which is null on a first load.
     */
    private void loadImages() {
        try {
            Image[] aStones = new Image[1];
            short[][] offsets = new short[1][2];
            offsets[0][0] = 3;
            offsets[0][1] = 1;
            byte[] anim = new byte[1];
            anim[0] = 1;

            aStones[0] = Image.createImage("/juegos/piedra.png");


            stoneSprites = new SpriteFont(aStones, offsets, anim);
        } catch (Exception ex) {
            // the sprites stay unset if the image cannot be loaded
        }
    }

    /**
     * The options never vary, so each answer letter always maps to the same outcome.
     */
    private void initOptions(int val) {
        optionValues[val][0] = 0;
        optionValues[val][1] = 1;
        optionValues[val][2] = 2;
    }

    /**
     * Each stone kind is drawn independently from 0..2, so repeats and all-equal sets are
     * possible; an all-equal set yields a tie.
     */
    private void randomizeFourStones(int val) {
        stoneTypes[val][0] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][1] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][2] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][3] = (byte) (Util.randomInRange(0, 2));
    }

    private void randomizeSevenStones(int val) {
        stoneTypes[val][0] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][1] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][2] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][3] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][4] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][5] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][6] = (byte) (Util.randomInRange(0, 2));

    }

    private void randomizeTenStones(int val) {
        stoneTypes[val][0] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][1] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][2] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][3] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][4] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][5] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][6] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][7] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][8] = (byte) (Util.randomInRange(0, 2));
        stoneTypes[val][9] = (byte) (Util.randomInRange(0, 2));

    }

    // tallies the first stone against the others: 0 = it wins overall, 1 = tie, 2 = it loses
    private int computeTargetValue(int val) {
        // The kinds form a cycle. Kind t counts -1 against kind (t+1)%3 and +1 against kind
        // (t+2)%3, and equal kinds count 0. For example, stones 0, 1, 2, 2 give -1 +1 +1 = 1, so
        // the answer is 0.
        int targetType = 0;
        for (int other = 1; other < optionCount; other++) {
            if (stoneTypes[val][0] != stoneTypes[val][other]) {
                if (stoneTypes[val][0] == 0) {
                    if (stoneTypes[val][other] == 1) {
                        targetType--;
                    } else {
                        targetType++;
                    }
                }
                if (stoneTypes[val][0] == 1) {
                    if (stoneTypes[val][other] == 2) {
                        targetType--;
                    } else {
                        targetType++;
                    }
                }
                if (stoneTypes[val][0] == 2) {
                    if (stoneTypes[val][other] == 0) {
                        targetType--;
                    } else {
                        targetType++;
                    }
                }
            }
        }
        if (targetType > 0) {
            return 0;
        }
        if (targetType < 0) {
            return 2;
        }
        return 1;
    }

    public final void startRound(byte previous) {
        super.startRound(previous);
        // Coming back from the hint state restores the full level time in timeLimit.
        if (previous == STATE_HINT) {
            timeLimit = initialTime;
        }
    }


    public final byte getMode() {
        return 3;
    }
}
