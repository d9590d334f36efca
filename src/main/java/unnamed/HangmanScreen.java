/*
 * Runs one round of a timed mini-game screen whose progress is kept in the byte field state. A
 * round usually moves from the intro, through the optional board text and the hint text, to the
 * countdown header, then to the result message, then through an eraser animation, a bonus reveal
 * and a second eraser pass that sets roundOver. Every timer is a System.currentTimeMillis()
 * difference polled by update(), and the pause state shifts all of them forward by its length on
 * exit. Images and sprites are loaded on entry to the states that draw them and dropped on exit,
 * with Util.collectGarbage() run between the two steps in setState().
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base screen for one mini-game round, driven as a state machine: update() advances timers, paint()
 * draws the current state, onKeyEvent() routes input, and setState() runs the exit work of the old
 * state before the entry work of the new one. Subclasses supply init(), onKey() and getMode().
 */
public abstract class HangmanScreen {
    /**
     * Values of animPhase: no eraser movement, a two-step fly-in, and the erase passes. animPhase
     * is also passed to the eraser sprite when it is drawn.
     */
    private static final int ANIM_NONE = 0;
    private static final int ANIM_FLY_TO_BOARD = 1;
    private static final int ANIM_ERASE_LETTERS = 2;
    /**
     * Values of state. STATE_PAUSED is entered through the OK key, and resume() leaves it for the
     * state saved in savedState.
     */
    protected static final byte STATE_INTRO = 0;
    protected static final byte STATE_HINT = 1;
    protected static final byte STATE_TITLE = 2;
    protected static final byte STATE_RESULTS = 3;
    protected static final byte STATE_ANIMATE = 4;
    protected static final byte STATE_REVEAL = 5;
    protected static final byte STATE_PAUSED = 6;
    protected static final byte STATE_BOARD = 7;

    public StringTable strings;
    public Image titleFrame;
    public Image timerIcon;
    public Image counterIcon;
    /**
     * Length of the countdown in milliseconds. paintDetails shows it divided by 1000, and
     * updateTimer ends the countdown when more than this has passed since pauseStart.
     */
    public long timeLimit;
    /**
     * Moment the countdown began. paintTitle resets it on every frame while the start delay runs,
     * and resumeTimers moves it forward by the paused time.
     */
    public long pauseStart;
    /**
     * Moment the one-second start delay began. update() compares against it while paused is true.
     */
    public long startTime;
    /**
     * Time of the last step of advanceStage, which reveals one results line each second.
     */
    public long lastTick;
    /**
     * Set only at the end of the second eraser pass, after the bonuses have been revealed.
     */
    public boolean roundOver;
    /**
     * Set with roundOver when fewer than 6 hits were counted.
     */
    public boolean mistake;
    public boolean timerRunning;
    /**
     * True only during the one-second delay before the countdown. It is separate from
     * STATE_PAUSED, and pause() clears it.
     */
    public boolean paused;
    /**
     * Number of hits. It selects the result message and tune, and it decides whether the round
     * ends with mistake set.
     */
    public byte hitCount;
    public boolean solved;
    public short hitBonus;
    public short timeBonus;
    public short totalScore;
    /**
     * Whole seconds shown on the timer, recomputed by paintTitle on each frame.
     */
    public long secondsLeft;
    /**
     * How many results lines are shown (0 to 4). Reaching 4 adds the bonuses to totalScore.
     */
    public byte stage;
    /**
     * pausedAt is the time the pause state was entered. pausedFor is the pause length worked out
     * on leaving it.
     */
    public long pausedAt;
    public long pausedFor;
    /**
     * Held-key flags for the text screens. updateScroll reads them every 50 ms until the key
     * release clears them.
     */
    public boolean scrollUpHeld;
    public boolean scrollDownHeld;
    public SpriteFont signSprite;
    public Image bubbleImage;
    public GameScreen engine;
    public BitmapFont digitFont;
    public BitmapFont smallBitmapFont;
    public BitmapFont mediumBitmapFont;
    public byte level;
    public byte gameNumber;
    public short titleKey;
    public short categoryKey;
    public short messageKey;
    public short successKey;
    public Image boardImage;
    /**
     * Chalk animation: while chalkState is 1, updateTimer advances chalkFrame every 142 ms and
     * resets both to 0 after frame 6.
     */
    public byte chalkFrame;
    public byte chalkState;
    public SpriteFont chalkSprite;
    public long chalkStart;
    /**
     * Time of the last eraser step, used by stepAnimation as its 500 ms or 333 ms step clock.
     */
    public long eraserTime;
    public SpriteFont eraserSprite;
    /**
     * Step within the current eraser phase (0 or 1). Together with cycleCount it gives the index
     * into the wipe path.
     */
    public byte animStep;
    public byte animPhase;
    /**
     * Number of completed two-step erase passes. The third pass ends the animation.
     */
    public byte cycleCount;
    /**
     * String id of the result message. It is set by playResultSound and drawn by
     * paintResultMessage.
     */
    public short messageId;
    public SpriteFont professor;
    public Image menuBackground;
    public Font mediumFont;
    public Font smallFont;
    /**
     * Vertical offset of the hint or board text, kept between scrollMin and 0. A scrollMin of -1
     * means the text has not been measured since the screen was entered.
     */
    public short scrollY;
    public short scrollMin;
    public long lastScroll;
    public byte state;
    /**
     * State in which the OK key was pressed. resume() returns to it, and startRound checks it to
     * decide whether to keep the countdown.
     */
    public byte savedState;
    /**
     * A single buffer shared by every instance. Each paint method sets its length to 0 before
     * building text in it.
     */
    public static StringBuffer buffer = new StringBuffer();

    public HangmanScreen(StringTable strings, byte level, byte gameNumber, long timeLimit, short titleKey,
            short categoryKey, short messageKey, Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont,
            SpriteFont professor, Image bubbleImage, Font mediumFont, Font smallFont, GameScreen engine, byte state,
            short successKey) {
        this.strings = strings;
        this.level = level;
        this.gameNumber = gameNumber;
        this.titleKey = titleKey;
        this.categoryKey = categoryKey;
        this.messageKey = messageKey;
        this.successKey = successKey;
        this.timeLimit = timeLimit;
        this.roundOver = false;
        this.mistake = false;
        this.timerRunning = true;
        this.boardImage = boardImage;
        this.smallBitmapFont = smallBitmapFont;
        this.mediumBitmapFont = mediumBitmapFont;
        this.professor = professor;
        this.bubbleImage = bubbleImage;
        this.solved = false;
        this.stage = 0;
        this.lastTick = System.currentTimeMillis();
        this.smallFont = smallFont;
        this.mediumFont = mediumFont;
        this.engine = engine;
        loadMenuBackground();
        // The subclass hook runs inside this constructor, so the subclass's own field initializers
        // have not yet run when it is called. It also runs before scrollMin and the intro state
        // are set.
        init();
        scrollMin = -1;
        // The state field is still its default 0, which is STATE_INTRO, so this first runs the
        // intro exit work (clearImages) and then loads the digit font and sign sprite.
        setState(STATE_INTRO);
        // The running total starts from the engine's score so the results screen can show the new
        // total once the bonuses are added.
        totalScore = engine.score;
    }

    /**
     * Drops this screen's references. Only digitFont and eraserSprite get a release() call here;
     * the other objects are simply set to null.
     */
    public void release() {
        if (digitFont != null) {
            digitFont.release();
            digitFont = null;
        }
        smallBitmapFont = null;
        mediumBitmapFont = null;
        strings = null;

        if (eraserSprite != null) {
            eraserSprite.release();
            eraserSprite = null;
        }

        boardImage = null;
        professor = null;

        menuBackground = null;
        smallFont = null;
        mediumFont = null;
        engine = null;
    }

    /**
     * Loads the bottom menu strip and then the eraser sprite. releaseEraser drops both together,
     * and the pause state pairs the two calls.
     */
    private void loadMenuBackground() {
        try {
            menuBackground = Image.createImage("/bgmenu.png");
        } catch (IOException e) {
        }
        loadEraser();
    }

    /**
     * Frees the menu strip and the eraser sprite while the game is paused. resumeTimers brings
     * both back through loadMenuBackground.
     */
    private void releaseEraser() {
        menuBackground = null;
        if (eraserSprite != null) {
            eraserSprite.release();
            eraserSprite = null;
        }
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public final void update() {
        switch (state) {
            case STATE_INTRO:
                return;
            case STATE_ANIMATE:
                stepAnimation();
                break;
            case STATE_REVEAL:
                advanceStage();
                return;
            // pause() clears paused on entry, so here the delay branch is normally skipped.
            // updateTimer then only moves the chalk frames, because its timeout test requires
            // STATE_TITLE.
            case STATE_PAUSED:
                if (paused) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed > 1000) {
                        paused = false;
                    }
                    return;
                }
                updateTimer();
                return;
            case STATE_RESULTS:
                return;
            case STATE_HINT:
            case STATE_BOARD:
                updateScroll();
                return;
            case STATE_TITLE:
                // short delay before the countdown starts
                if (paused) {
                    // Example: startRound sets startTime to t and paused to true. The first update
                    // after t+1000 clears paused. Until then paintTitle keeps resetting
                    // pauseStart, so the countdown begins from the full timeLimit.
                    long elapsed = System.currentTimeMillis() - startTime;
                    if (elapsed > 1000) {
                        paused = false;
                    }
                    return;
                }
                updateTimer();
                return;
            default:
                return;
        }
    }

    /**
     * Reveals one results line per second: stage 1 shows the hit bonus, 2 the time bonus, 3 the
     * total. The bonuses are added to the total once, on reaching 4, and stage then stays at 4, so
     * the sum is never applied twice.
     */
    private void advanceStage() {
        // Example: entering the reveal at stage 0 shows the hit bonus after about 1 s, the time
        // bonus after 2 s and the total after 3 s. At 4 s the bonuses go into totalScore, and
        // stage then stays at 4.
        if (System.currentTimeMillis() - lastTick > 1000) {
            stage++;
            if (stage == 4) {
                totalScore += hitBonus + timeBonus;
            }
            if (stage == 5) {
                stage = 4;
            }
            lastTick = System.currentTimeMillis();
        }
    }

    /**
     * Moves the eraser one step per interval. The fly-in takes two 500 ms steps and then switches
     * to erasing. Erasing takes two 333 ms steps per pass and three passes, about 2 s in all.
     */
    private void stepAnimation() {
        if (animPhase == ANIM_FLY_TO_BOARD) {
            if (System.currentTimeMillis() - eraserTime > 500) {
                animStep++;
                if (animStep == 2) {
                    animStep = 0;
                    animPhase = ANIM_ERASE_LETTERS;
                }
                eraserTime = System.currentTimeMillis();
                return;
            }
        } else if (animPhase == ANIM_ERASE_LETTERS) {
            if (System.currentTimeMillis() - eraserTime > 333) {
                animStep++;
                if (animStep == 2) {
                    animStep = 0;
                    cycleCount++;
                    // erasing ends after three passes over the board
                    if (cycleCount == 3) {
                        animPhase = ANIM_NONE;
                        // On the first pass solved is still false, so the round goes to the reveal
                        // state. Entering the reveal sets solved, and a key press there replays
                        // this animation, whose end sets roundOver instead.
                        if (solved) {
                            if (hitCount < 6) {
                                mistake = true;
                            }
                            roundOver = true;
                        } else {
                            setState(STATE_REVEAL);
                        }
                    }
                }
                eraserTime = System.currentTimeMillis();
                return;
            }
        }
    }

    /**
     * Creates the chalk sprite and rests it at frame 0, state 0. Errors from loading are
     * swallowed, which leaves chalkSprite null.
     */
    private void loadChalk() {
        try {
            chalkSprite = new SpriteFont(new Image[] { Image.createImage("/tiza.png") }, new short[][] { { 3, 3 } },
                    new byte[] { 2 });
            chalkSprite.setCell((short) 0, (short) 0, (short) 0, (short) 1, (byte) 1);
            chalkSprite.setCell((short) 0, (short) 1, (short) 1, (short) 6, (byte) 7);
            chalkState = 0;
            chalkFrame = 0;
            chalkStart = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Creates the eraser sprite and resets animPhase to ANIM_NONE and animStep to 0, so each
     * reload also cancels any eraser movement in progress.
     */
    private void loadEraser() {
        try {
            eraserSprite = new SpriteFont(new Image[] { Image.createImage("/borrador.png") },
                    new short[][] { { 3, 2 } }, new byte[] { 3 });
            eraserSprite.setCell((short) 0, (short) 0, (short) 0, (short) 1, (byte) 1);
            eraserSprite.setCell((short) 0, (short) 1, (short) 1, (short) 2, (byte) 2);
            eraserSprite.setCell((short) 0, (short) 2, (short) 3, (short) 2, (byte) 3);
            animPhase = ANIM_NONE;
            animStep = 0;
            eraserTime = System.currentTimeMillis();
        } catch (Exception e) {
        }
    }

    /**
     * Moves the text 10 pixels every 50 ms while a scroll key is held. Example with scrollMin at
     * -35, starting from 0: -10, -20, -30, then -35 after clamping. scrollDownHeld brings it back
     * up to 0.
     */
    public final void updateScroll() {
        if (System.currentTimeMillis() - lastScroll > 50) {
            lastScroll = System.currentTimeMillis();
            if (scrollUpHeld) {
                scrollY -= 10;
                if (scrollY < scrollMin) {
                    scrollY = scrollMin;
                }
            } else if (scrollDownHeld) {
                scrollY += 10;
                if (scrollY > 0) {
                    scrollY = 0;
                }
            }
        }
    }

    public void updateTimer() {
        // Chalk frames advance every 142 ms only while chalkState is 1. After the sixth frame the
        // chalk returns to rest.
        if (chalkState == 1 && System.currentTimeMillis() - chalkStart > 142) {
            chalkFrame++;
            if (chalkFrame == 6) {
                chalkFrame = 0;
                chalkState = 0;
            }
            chalkStart = System.currentTimeMillis();
        }
        // Example: with timeLimit 60000 and pauseStart at t, the first call after t+60000 in the
        // title state moves the round to the results state.
        if (timerRunning && System.currentTimeMillis() - pauseStart > timeLimit && state == STATE_TITLE) {
            setState(STATE_RESULTS);
        }
    }

    /**
     * Draws the area for the current state, sized from the board image (minus margins for the text
     * screens), then the eraser, then the menu strip at the bottom, then the two soft-key labels
     * in the left and right quarters of the width.
     */
    public final void paint(Graphics g, Painter painter, short x, short y) {
        short boardWidth = (short) boardImage.getWidth();
        short boardHeight = (short) boardImage.getHeight();

        switch (state) {
            case STATE_INTRO:
                paintIntro(g, painter, (short) (boardWidth - 6), (short) (boardHeight - 6));
                break;
            case STATE_HINT:
                paintDetails(g, painter, (short) (boardWidth - 6), (short) (boardHeight - 9));
                break;
            case STATE_TITLE:
                paintTitle(g, painter, boardWidth, boardHeight);
                break;
            case STATE_RESULTS:
                paintTitle(g, painter, boardWidth, boardHeight);
                if (animPhase == ANIM_NONE) {
                    paintResultMessage(g, painter, boardWidth);
                }
                break;
            case STATE_ANIMATE:
                // During the first eraser pass the countdown header stays visible. Once solved is
                // set, the pass draws the results list instead.
                if (!solved) {
                    paintTitle(g, painter, boardWidth, boardHeight);
                    break;
                }
                paintResults(g, painter, boardWidth, boardHeight);
                break;
            case STATE_REVEAL:
                paintResults(g, painter, boardWidth, boardHeight);
                break;
            case STATE_BOARD:
                paintSuccess(g, painter, (short) (boardWidth - 6), (short) (boardHeight - 9));
                break;
        }

        paintCursor(g, painter, x, y);

        // Centres the menu strip horizontally. Example: with x=176 and a strip 120 wide, menuX is
        // 88-60=28. The strip sits on the bottom edge.
        int menuX = x / 2 - menuBackground.getWidth() / 2;
        int menuY = y - menuBackground.getHeight();

        painter.drawRegion(g, menuBackground, 0, 0, menuX, menuY, menuBackground.getWidth(),
                menuBackground.getHeight());

        // The left label (string 32) is hidden in the reveal, animation and results states. The
        // right label (string 33) is hidden only during the animation.
        if (state != STATE_REVEAL && state != STATE_ANIMATE && state != STATE_RESULTS) {
            GameScreen.drawWrappedText(g, painter, strings.getLine(32), 0, menuY, x / 4, smallBitmapFont, mediumFont, true,
                    false, 0);
        }

        if (state != STATE_ANIMATE) {
            GameScreen.drawWrappedText(g, painter, strings.getLine(33), x * 3 / 4, menuY, x / 4, smallBitmapFont, mediumFont, true,
                    false, 0);
        }
    }

    /**
     * Places the eraser. During fly-in it follows eraserFlyInPath; during erasing it follows
     * eraserWipePath and repaints the board up to each point already passed. Otherwise it rests in
     * the bottom-right corner above the menu strip.
     */
    public final void paintCursor(Graphics g, Painter painter, short x, short y) {
        short cursorX;
        short cursorY;

        if (animPhase == ANIM_FLY_TO_BOARD) {
            int baseX = Tables.eraserFlyInPath[animStep][0];
            int baseY = Tables.eraserFlyInPath[animStep][1];
            cursorX = (short) (baseX - eraserSprite.getCellWidth((short) 0) / 2);
            cursorY = (short) (baseY - eraserSprite.getCellHeight((short) 0) / 2);
        } else if (animPhase == ANIM_ERASE_LETTERS) {
            // redraw the board over the parts already wiped by the eraser
            int cycles = animStep + 2 * cycleCount;
            // Example: with cycleCount 1 and animStep 1, the board is redrawn three times and the
            // eraser sits at wipe point 3. While erasing this index runs from 0 to 5, so
            // eraserWipePath is read at entries 0 to 5.
            for (int i = 0; i < cycles; i++) {
                // Each clip rectangle reaches the far edge of the eraser and is clamped to the
                // board size, so drawRegion never reads past the image.
                int clipX = Tables.eraserWipePath[i][0] + eraserSprite.getCellWidth((short) 0) / 2;
                int clipY = Tables.eraserWipePath[i][1] + eraserSprite.getCellHeight((short) 0) / 2;
                if (clipX > boardImage.getWidth()) {
                    clipX = boardImage.getWidth();
                }
                if (clipY > boardImage.getHeight()) {
                    clipY = boardImage.getHeight();
                }
                // Each redraw copies the board's top-left corner from (0,0) up to the clip point,
                // so the restored area grows with every wipe point passed.
                painter.drawRegion(g, boardImage, 0, 0, 0, 0, clipX, clipY);
            }
            int baseX = Tables.eraserWipePath[cycles][0];
            int baseY = Tables.eraserWipePath[cycles][1];
            cursorX = (short) (baseX - eraserSprite.getCellWidth((short) 0) / 2);
            cursorY = (short) (baseY - eraserSprite.getCellHeight((short) 0) / 2);
        } else {
            cursorX = (short) (x - eraserSprite.getCellWidth((short) 0));
            cursorY = (short) (y - eraserSprite.getCellHeight((short) 0) - menuBackground.getHeight());
        }
        eraserSprite.draw(g, painter, cursorX, cursorY, (short) 0, (short) animPhase, (short) animStep, (byte) 0);
    }

    /**
     * Spaces the lines by a fifth of the height. Example: with y=200 the lines fall at 40, 80 and
     * 120. Each line is a label from strings 34 to 36 followed by the number it shows.
     */
    public final void paintResults(Graphics g, Painter painter, short x, short y) {
        int lineHeight = y / 5;
        int lineY = lineHeight;
        if (stage > 0) {
            buffer.setLength(0);
            buffer.append(strings.getLine(34));
            buffer.append(hitBonus);
            GameScreen.drawWrappedText(g, painter, buffer.toString(), 0, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        }
        if (stage > 1) {
            lineY += lineHeight;
            buffer.setLength(0);
            buffer.append(strings.getLine(35));
            buffer.append(timeBonus);
            GameScreen.drawWrappedText(g, painter, buffer.toString(), 0, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        }
        if (stage > 2) {
            lineY += lineHeight;
            buffer.setLength(0);
            buffer.append(strings.getLine(36));
            buffer.append(totalScore);
            GameScreen.drawWrappedText(g, painter, buffer.toString(), 0, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        }
    }

    /**
     * Lays out text in steps of a quarter of the height. Example: with y=200, totalHeight is 50
     * and the lines fall at 16, 32, 57 and 82, then the second rule at 128 and the quoted title at
     * 149.
     */
    public final void paintIntro(Graphics g, Painter painter, short x, short y) {
        String levelLabel = strings.getLine(9);
        int totalHeight = y >> 2;
        int step = totalHeight / 3;
        int lineY = step;
        buffer.setLength(0);
        buffer.append(levelLabel).append(' ').append(level);
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        GameScreen.drawWrappedText(g, painter, "--------", 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 2;
        String numberLabel = strings.getLine(10);
        buffer.setLength(0);
        buffer.append(numberLabel).append(':');
        // numberLabel is drawn as is; the text with the colon built in buffer is not the string
        // passed here.
        GameScreen.drawWrappedText(g, painter, numberLabel, 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 2;
        buffer.setLength(0);
        buffer.append('-').append(gameNumber).append('-');
        // The game number is drawn with digitFont, which loadDigitFont only loads on entry to the
        // intro state.
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY, x, digitFont, smallFont, true, false, 0);
        lineY += totalHeight;
        GameScreen.drawWrappedText(g, painter, "--------", 3, lineY - 4, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 2;
        String title = strings.getLine(titleKey);
        buffer.setLength(0);
        buffer.append('"').append(title).append('"');
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY - 8, x, mediumBitmapFont, smallFont, true, false, 0);
        int iconY = totalHeight / 3 + signSprite.getCellHeight((short) 0) / 4;
        // Aligns the sign to the right edge of the text area, which starts 3 pixels in.
        int iconX = x + 3 - signSprite.getCellWidth((short) 0);
        signSprite.draw(g, painter, (short) iconX, (short) iconY, (short) 0, (short) 0, (short) 0, (byte) 0);
    }

    /**
     * Lists the title, the time limit, the category, a solution label and the hint text, all
     * shifted by scrollY. Example: a timeLimit of 60000 is shown as 60 followed by two
     * apostrophes.
     */
    public final void paintDetails(Graphics g, Painter painter, short x, short y) {
        String title = strings.getLine(titleKey);
        int totalHeight = y >> 2;
        int step = totalHeight / 3;
        int lineY = step;
        lineY += scrollY;
        GameScreen.drawWrappedText(g, painter, title, 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        GameScreen.drawWrappedText(g, painter, "--------", 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        String timeLabel = strings.getLine(11);
        buffer.setLength(0);
        buffer.append(timeLabel).append(':').append(' ');
        buffer.append(timeLimit / 1000L).append('\'').append('\'');
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY, x, smallBitmapFont, mediumFont, true, false, 0);
        lineY += totalHeight / 3;
        String categoryLabel = strings.getLine(12);
        buffer.setLength(0);
        buffer.append(categoryLabel).append(':').append(' ');
        String category = strings.getLine(categoryKey);
        buffer.append(category);
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY, x, smallBitmapFont, mediumFont, true, false, 0);
        lineY += totalHeight / 3;
        String solutionLabel = strings.getLine(13);
        buffer.setLength(0);
        buffer.append(solutionLabel).append(':');
        GameScreen.drawWrappedText(g, painter, buffer.toString(), 3, lineY, x, smallBitmapFont, mediumFont, true, false, 0);
        lineY += totalHeight / 3;
        GameScreen.drawWrappedText(g, painter, "--------", 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        String hint = strings.getLine(messageKey);
        buffer.setLength(0);

        int textHeight = GameScreen.drawWrappedText(g, painter, hint, 3, lineY, x, smallBitmapFont, mediumFont, true, false, 0);
        // the scroll limit is computed once, from the first drawn text height
        if (scrollMin == -1) {
            // Example: with y=191, a menu strip 20 high, text 300 high and totalHeight/3=15,
            // scrollMin is 191-20-300-15=-144. Text shorter than 171 gets 0, which disables
            // scrolling.
            scrollMin = (short) (y - menuBackground.getHeight() - textHeight - totalHeight / 3);
            if (textHeight < y - menuBackground.getHeight()) {
                scrollMin = 0;
            }
        }
        int iconY = totalHeight / 3 + signSprite.getCellHeight((short) 0) / 4;
        int iconX = x + 3 - signSprite.getCellWidth((short) 0);
        // The sign sprite is drawn at both edges of the text area.
        signSprite.draw(g, painter, (short) iconX, (short) iconY, (short) 0, (short) 0, (short) 0, (byte) 0);
        signSprite.draw(g, painter, (short) 3, (short) iconY, (short) 0, (short) 0, (short) 1, (byte) 0);
    }

    /**
     * Uses the same layout and scroll-limit rule as paintDetails, but shows the text under
     * successKey in place of the time, category and hint.
     */
    public final void paintSuccess(Graphics g, Painter painter, short x, short y) {
        String title = strings.getLine(titleKey);
        int totalHeight = y >> 2;
        int step = totalHeight / 3;
        int lineY = step;
        lineY += scrollY;
        GameScreen.drawWrappedText(g, painter, title, 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        GameScreen.drawWrappedText(g, painter, "--------", 3, lineY, x, mediumBitmapFont, smallFont, true, false, 0);
        lineY += totalHeight / 3;
        String text = strings.getLine(successKey);
        buffer.setLength(0);
        int textHeight = GameScreen.drawWrappedText(g, painter, text, 3, lineY, x, smallBitmapFont, mediumFont, true, false, 0);
        if (scrollMin == -1) {
            scrollMin = (short) (y - menuBackground.getHeight() - textHeight - totalHeight / 3);
            if (textHeight < y - menuBackground.getHeight()) {
                scrollMin = 0;
            }
        }
        int iconY = totalHeight / 3 + signSprite.getCellHeight((short) 0) / 4;
        int iconX = x + 3 - signSprite.getCellWidth((short) 0);
        signSprite.draw(g, painter, (short) iconX, (short) iconY, (short) 0, (short) 0, (short) 0, (byte) 0);
        signSprite.draw(g, painter, (short) 3, (short) iconY, (short) 0, (short) 0, (short) 1, (byte) 0);
    }

    /**
     * Draws the in-game header: the title frame, the title split at its last space onto two lines,
     * and the timer and hit counter in the top right.
     */
    public void paintTitle(Graphics g, Painter painter, short x, short y) {
        int width = titleFrame.getWidth();
        int height = titleFrame.getHeight();
        painter.drawRegion(g, titleFrame, 0, 0, 3, 3, width, height);
        String title = strings.getLine(titleKey);
        // Example: "BIG RED DOG" becomes "BIG RED" and " DOG". The second part keeps its leading
        // space. A title with no space, or whose only space comes first, is drawn on one line.
        int split = title.lastIndexOf(' ');
        int lineY;
        if (split > 0) {
            lineY = 3 + smallBitmapFont.glyphHeight / 4;
            GameScreen.drawWrappedText(g, painter, title.substring(0, split), 3, lineY, width, smallBitmapFont, mediumFont, true,
                    false, 0);
            lineY += smallBitmapFont.glyphHeight / 2;
            GameScreen.drawWrappedText(g, painter, title.substring(split, title.length()), 3, lineY, width, smallBitmapFont,
                    mediumFont, true, false, 0);
        } else {
            lineY = 3 + smallBitmapFont.glyphHeight / 4;
            GameScreen.drawWrappedText(g, painter, title, 3, lineY, width, smallBitmapFont, mediumFont, true, false, 0);
        }
        int timerWidth = timerIcon.getWidth();
        int timerHeight = timerIcon.getHeight();
        painter.drawRegion(g, timerIcon, 0, 0, x - timerWidth - 3, 3, timerWidth, timerHeight);
        // while the start delay runs, the countdown keeps restarting
        if (paused) {
            pauseStart = System.currentTimeMillis();
        }

        // Example: with timeLimit 60000 and 12500 ms since pauseStart, remaining is 47500 and 47
        // is shown. Outside the title state, or during the start delay, the full limit is used.
        long remaining = timeLimit;
        if (state == STATE_TITLE && !paused) {
            remaining -= System.currentTimeMillis() - pauseStart;
        }
        secondsLeft = remaining / 1000;
        // Once the countdown is over, the results and animation states show 0 rather than the
        // leftover time.
        if (secondsLeft < 0 || state == STATE_RESULTS || state == STATE_ANIMATE) {
            secondsLeft = 0;
        }
        buffer.setLength(0);
        buffer.append(secondsLeft);

        GameScreen.drawWrappedText(g, painter, buffer.toString(), x - timerWidth - 3, 3, timerWidth, mediumBitmapFont, smallFont, true,
                false, 0);
        int counterWidth = counterIcon.getWidth();
        int counterHeight = counterIcon.getHeight();
        // The hit counter is placed just to the left of the timer icon.
        painter.drawRegion(g, counterIcon, 0, 0, x - timerWidth - 3 - counterWidth, 3, counterWidth, counterHeight);
        buffer.setLength(0);
        buffer.append(hitCount);
        GameScreen.drawWrappedText(g, painter, buffer.toString(), x - timerWidth - 3 - counterWidth, 3, timerWidth, mediumBitmapFont, smallFont,
                true, false, 0);
    }

    /**
     * Shows the professor with a speech bubble holding message messageId at a fixed y of 160.
     * paint only calls this when no eraser animation is running.
     */
    public final void paintResultMessage(Graphics g, Painter painter, short x) {
        GameScreen.drawProfessorScene(g, painter, professor, (short) 0, messageId, x, (short) 160, bubbleImage, smallBitmapFont,
                mediumFont, null, strings, null);
    }

    /**
     * The OK key sends any interactive state to the paused state, remembering the state to return
     * to. The animation, results and reveal states cannot be paused, and the paused state is not
     * paused again.
     */
    public final void onKeyEvent(int eventType, int keyCode, int gameAction) {
        switch (state) {
            case STATE_INTRO:
                onKeyTitle(eventType, keyCode, gameAction);
                break;
            case STATE_HINT:
                onKeyHint(eventType, keyCode, gameAction);
                break;
            // Keys reach the subclass only after the one-second start delay.
            case STATE_TITLE:
                if (!paused) {
                    onKey(eventType, keyCode, gameAction);
                }
                break;
            case STATE_RESULTS:
                onKeyResults(eventType, keyCode, gameAction);
                break;
            case STATE_REVEAL:
                onKeyPrompt(eventType, keyCode, gameAction);
                break;
            case STATE_BOARD:
                onKeyBoard(eventType, keyCode, gameAction);
                break;
        }

        // This check runs after the per-state handler, so savedState is whatever state that
        // handler left behind.
        if (state != STATE_ANIMATE && state != STATE_RESULTS && state != STATE_REVEAL && state != STATE_PAUSED
                && eventType == 1 && Util.isOkKey(keyCode, gameAction)) {
            savedState = state;
            setState(STATE_PAUSED);
        }
    }

    /**
     * Leaving the pause runs resumeTimers and then the saved state's entry work. For the title
     * state that entry work is startRound, which decides whether to keep the countdown.
     */
    public final void resume() {
        if (state == STATE_PAUSED) {
            setState(savedState);
        }
    }

    /**
     * In the reveal state, 5, fire or cancel replays the eraser animation. Since solved is now
     * set, that second pass ends the round.
     */
    public final void onKeyPrompt(int eventType, int keyCode, int gameAction) {
        if (stage != 5 && eventType == 1
                && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction))) {
            setState(STATE_ANIMATE);
        }
    }

    /**
     * From the intro, a forward key goes to the board text if the engine reports getMode() as
     * unlocked, and to the hint otherwise.
     */
    public final void onKeyTitle(int eventType, int keyCode, int gameAction) {
        if (eventType == 1 && (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE
                || Util.isCancelKey(keyCode, gameAction))) {
            if (engine.isUnlocked(getMode())) {
                setState(STATE_BOARD);
                return;
            }
            setState(STATE_HINT);
        }
    }

    // keys '2' and '8' (or up/down) scroll while held
    public final void onKeyBoard(int eventType, int keyCode, int gameAction) {
        // eventType 1 sets the held flags and any other value clears them. Forward keys move on to
        // the hint, and 4 or left goes back to the intro.
        if (eventType == 1) {
            if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
                setState(STATE_HINT);
                return;
            }
            if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                setState(STATE_INTRO);
                return;
            }
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                // Key 2 sets scrollDownHeld, which raises scrollY toward 0 and brings earlier text
                // back into view.
                scrollDownHeld = true;
                return;
            }
            if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                scrollUpHeld = true;
                return;
            }
        } else {
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                scrollDownHeld = false;
                return;
            }
            if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                scrollUpHeld = false;
                return;
            }
        }
    }

    /**
     * The hint text sits between the board text and the countdown. Forward starts the countdown,
     * and back goes to the board text if unlocked, otherwise to the intro.
     */
    public final void onKeyHint(int eventType, int keyCode, int gameAction) {
        if (eventType == 1) {
            if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction)) {
                setState(STATE_TITLE);
                return;
            }
            if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
                if (engine.isUnlocked(getMode())) {
                    setState(STATE_BOARD);
                    return;
                }
                setState(STATE_INTRO);
                return;
            }
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                scrollDownHeld = true;
                return;
            }
            if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                scrollUpHeld = true;
                return;
            }
        } else {
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                scrollDownHeld = false;
                return;
            }
            if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                scrollUpHeld = false;
                return;
            }
        }
    }

    /**
     * Game input, delivered only in the title state after the start delay.
     */
    public abstract void onKey(int eventType, int keyCode, int gameAction);

    /**
     * From the result message, 5, fire or cancel starts the eraser animation.
     */
    public final void onKeyResults(int eventType, int keyCode, int gameAction) {
        if (eventType == 1
                && (keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey(keyCode, gameAction))) {
            setState(STATE_ANIMATE);
        }
    }

    public final void setState(byte newState) {
        // The old state is kept for startRound and for the animation entry, which act differently
        // when returning from the pause.
        byte previous = state;
        switch (state) {
            case STATE_INTRO:
                clearImages();
                break;
            case STATE_ANIMATE:
                leaveGame();
                break;
            case STATE_PAUSED:
                resumeTimers();
                break;
        }

        // Runs between the exit work, which frees images, and the entry work, which loads new
        // ones.
        Util.collectGarbage();
        state = newState;
        switch (state) {
            case STATE_INTRO:
                loadDigitFont();
                return;
            case STATE_HINT:
            case STATE_BOARD:
                if (state != STATE_PAUSED) {
                    // Entering a text screen resets the scroll, so the next paint measures the
                    // text again and sets scrollMin.
                    scrollY = 0;
                    scrollMin = -1;
                }
                break;
            case STATE_TITLE:
                startRound(previous);
                return;
            case STATE_RESULTS:
                playResultSound();
                return;
            case STATE_ANIMATE:
                if (previous != STATE_PAUSED) {
                    // A fresh entry starts the erase phase at pass 0 and plays the erase tune.
                    animPhase = ANIM_ERASE_LETTERS;
                    eraserTime = System.currentTimeMillis();
                    cycleCount = 0;
                    engine.playMusic("/borrar.mid");
                }
                break;
            case STATE_REVEAL:
                // Marks the round so that the next eraser pass ends it instead of returning here.
                solved = true;
                return;
            case STATE_PAUSED:
                pause();
                return;
        }
    }

    /**
     * Frees the menu strip and eraser, clears the start-delay flag and records when the pause
     * began.
     */
    public final void pause() {
        releaseEraser();
        paused = false;
        pausedAt = System.currentTimeMillis();
    }

    // shifts all running timers by the time spent paused
    public final void resumeTimers() {
        loadMenuBackground();
        // Example: paused at 10000 and resumed at 13000, pausedFor is 3000. Each timer then starts
        // 3000 ms later, so the countdown loses no time.
        pausedFor = System.currentTimeMillis() - pausedAt;
        chalkStart += pausedFor;
        pauseStart += pausedFor;
        eraserTime += pausedFor;
        lastTick += pausedFor;
    }

    /**
     * Loads the digit font and the sign sprite together, only when the font is absent. startRound
     * frees the sign sprite, but the font is kept until release().
     */
    public final void loadDigitFont() {
        if (digitFont == null) {
            digitFont = GameScreen.loadFont("/digitsfont.png", (short) 1, "0123456789+-:x=");
            try {
                signSprite = new SpriteFont(new Image[] { Image.createImage("/sigant.png") },
                        new short[][] { { 2, 1 } }, new byte[] { 1 });
                signSprite.setCell((short) 0, (short) 0, (short) 0, (short) 2, (byte) 1);
            } catch (IOException e) {
            }
        }
    }

    /**
     * Subclass setup, called from the constructor.
     */
    public abstract void init();

    /**
     * Frees the intro sprite and loads the header images once. The countdown restarts unless this
     * is a resume of a paused game; in that case the countdown goes on from where it was paused,
     * resumeTimers having moved its start on by the time spent paused.
     */
    public void startRound(byte previous) {
        if (signSprite != null) {
            signSprite.release();
            signSprite = null;
        }
        if (titleFrame == null) {
            try {
                String title = strings.getLine(titleKey);
                // A one-word title uses the small frame, matching the single line that paintTitle
                // draws for it.
                if (title.indexOf(' ') == -1) {
                    titleFrame = Image.createImage("/cuadro_title_small.png");
                } else {
                    titleFrame = Image.createImage("/cuadro_title_big.png");
                }
                timerIcon = Image.createImage("/circle_time.png");
                counterIcon = Image.createImage("/casillanum.png");
            } catch (Exception e) {
            }
            // The chalk sprite is created only on the first pass through this block, together with
            // the header images.
            loadChalk();
        }
        // The countdown is only kept when the game was paused during the countdown (savedState STATE_TITLE)
        // and a pause length has been recorded.
        if (pausedFor == 0 || savedState != STATE_TITLE) {
            pauseStart = System.currentTimeMillis();
            startTime = System.currentTimeMillis();
            paused = true;
        }
    }

    /**
     * Runs on entry to the results state. The messageId it sets is what paintResultMessage shows
     * there.
     */
    public final void playResultSound() {
        // Picks the result message and jingle from hitCount. A count of 0 to 5 plays the miss
        // tune, 6 to 10 plays the success tune, and any other value shows message 16 with no
        // sound.
        switch (hitCount) {
            case 0:
                messageId = 22;
                engine.playMusic("/fallo.mid");
                return;
            case 1:
            case 2:
                messageId = 21;
                engine.playMusic("/fallo.mid");
                return;
            case 3:
            case 4:
                messageId = 20;
                engine.playMusic("/fallo.mid");
                return;
            case 5:
                messageId = 19;
                engine.playMusic("/fallo.mid");
                return;
            case 6:
            case 7:
                messageId = 18;
                engine.playMusic("/acierto.mid");
                return;
            case 8:
            case 9:
                messageId = 17;
                engine.playMusic("/acierto.mid");
                return;
            case 10:
                messageId = 16;
                engine.playMusic("/acierto.mid");
                return;
            default:
                messageId = 16;
                return;
        }
    }

    /**
     * Runs when leaving the intro. Clearing titleFrame makes startRound reload the header images.
     */
    public final void clearImages() {
        titleFrame = null;
        timerIcon = null;
    }

    /**
     * Runs when leaving the animation state and adds the same bonus sum that advanceStage adds to
     * totalScore to the engine's score.
     */
    public final void leaveGame() {
        engine.addScore((short) (hitBonus + timeBonus));
        titleFrame = null;
        if (chalkSprite != null) {
            chalkSprite.release();
            chalkSprite = null;
        }
    }

    public final boolean isPaused() {
        if (state == STATE_PAUSED) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same sum that leaveGame adds to the engine's score.
     */
    public final int getBonus() {
        return timeBonus + hitBonus;
    }

    /**
     * Mode passed to engine.isUnlocked, which decides whether the board text is shown.
     */
    public abstract byte getMode();
}
