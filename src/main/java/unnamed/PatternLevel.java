/*
 * Runs a memory round of ten boards on a 6x6 tile grid. setLevel builds a random path per board
 * that never revisits a cell, and updateTimer reveals it one footprint at a time from stepStart
 * until showDelay passes. The player then retraces it from the shared start cell with the
 * direction keys. The arrays solution and playerPath are indexed by boardIndex, which init resets.
 * Submitting a board scores it and either reveals the next board or, after the tenth, adds the
 * time bonus and switches to STATE_RESULTS.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PatternLevel  extends HangmanScreen
{
    /**
     * Per board, point 0 is the start cell and points 1..stepCount are the steps; each holds x, y
     * and a direction code (1 up, 2 right, 3 down, 4 left, 0 for the start).
     */
    private byte[][][] solution;
    /**
     * Board being shown or played; it reaches 10 once every board is submitted, after which
     * paintTitle draws no grid.
     */
    private byte boardIndex;
    public SpriteFont footprints;
    public Image crossImage;
    public Image tileImage;

    private boolean[] boardDone;

    /**
     * Time limit of the level, restored by startRound after the hint page.
     */
    private long fullDelay;
    private long showDelay;
    private boolean showingPattern;

    /**
     * Number of solution steps revealed so far, recomputed in updateTimer.
     */
    private byte visibleSteps = 0;
    private long stepStart;
    private long stepInterval;
    /**
     * Steps the player has laid on each board, from 0 up to stepCount.
     */
    private byte[] playerSteps;
    /**
     * Player's path per board, laid out like solution; slots not yet reached hold 6,6, outside the
     * 0..5 grid, until a move fills them.
     */
    private byte[][][] playerPath;
    private byte stepCount = 2;

    public PatternLevel(StringTable strings, byte level, byte gameNumber, Image boardImage, BitmapFont smallBitmapFont, BitmapFont mediumBitmapFont, SpriteFont professor, Image bubbleImage, Font smallFont, Font mediumFont, GameScreen engine, short successKey)
    {
        super(  strings,  level,  gameNumber,  0L,  (short)84,  (short)80, (short)86,  boardImage,  smallBitmapFont,  mediumBitmapFont,  professor,  bubbleImage,  mediumFont, smallFont, engine, (byte)1,successKey);
    }

    public final void setLevel( byte lev )
    {
        super.setLevel( lev );

        long newShowDelay;
        long newTimeLimit;

        // Higher levels get longer paths with more reveal and play time; each path array has
        // stepCount+1 points so the start cell fits at index 0.
        switch ( lev )
        {
            case 2:
                newShowDelay = 5000L;
                newTimeLimit = 75000L;
                stepCount = 6;
                solution = new byte[10][6+1][3];
                playerPath = new byte[10][6+1][3];
                break;
            case 3:
                newShowDelay = 6000L;
                newTimeLimit = 90000L;
                stepCount = 8;
                solution = new byte[10][8+1][3];
                playerPath = new byte[10][8+1][3];
                break;
            default:
                newShowDelay = 4000L;
                newTimeLimit = 60000L;
                stepCount = 4;
                solution = new byte[10][4+1][3];
                playerPath = new byte[10][4+1][3];
            break;

        }
        // stepCount and both arrays must already be set by the switch, since generatePattern sizes
        // its loops by stepCount and writes into both arrays.
        for(int i = 0; i<10; i++)
        {
            generatePattern(i);
        }
        boardDone = new boolean[10];
        playerSteps = new byte[10];
        for ( int i = 0; i < 10; i++ )
        {
            playerSteps[i] = 0;
            boardDone[i] = false;
        }
        timeLimit = newTimeLimit;
        fullDelay = newTimeLimit;
        showDelay = newShowDelay;
        showingPattern = true;
        hitCount = 0;
        // Steps appear at two thirds of an even spread, so the whole path is on screen before the
        // reveal ends; for the default level 4000/4 = 1000, then 1000*2/3 = 666 ms, so the fourth
        // step shows at about 2.7 s of the 4 s.
        stepInterval = showDelay/stepCount;
        stepInterval = stepInterval * 2 / 3;
        timerRunning = true;
    }

    public final void release() {
        super.release();
        solution    = null;
        boardDone   = null;
        playerPath = null;
        footprints  = null;
        crossImage = null;
        tileImage = null;
    }

    public final void updateTimer()
    {
        super.updateTimer();
        if ( showingPattern )
        {
            // Once showDelay has passed since stepStart the pattern hides and onKey starts
            // accepting moves.
            if ( System.currentTimeMillis() - stepStart > showDelay )
            {
                showingPattern = false;
            }
            visibleSteps = (byte)((System.currentTimeMillis() - stepStart)/stepInterval);
        }
    }

    private void drawSolution( Graphics g, Painter painter, short b )
    {
        int topY = titleFrame.getHeight() + 6;
        int tileW = tileImage.getWidth();
        int tileH = tileImage.getHeight();
        // Centers the six-tile-wide grid in width b; with b 176 and 24-pixel tiles, left =
        // (176-144)/2 = 16.
        int left = ( b - ( tileW * 6 ) )/2;

        // j walks columns and i rows, matching x and y in the path arrays.
        for ( int j = 0; j < 6; j++ )
        {
            for ( int i = 0; i < 6; i++ )
            {
               painter.drawRegion( g, tileImage, 0, 0, left+(j*tileW), topY+(i*tileH), tileW, tileH);
            }
        }

        // Only steps already revealed are drawn; point 0 gets the cross and later points a
        // footprint whose frame is the direction code minus one.
        for(int i = 0; i <= stepCount && i <= visibleSteps; i++)
            {
                if(i==0)
                    {
                        painter.drawRegion( g, crossImage, 0, 0, left+(solution[ boardIndex ][i][0]*tileW), topY+(solution[boardIndex][i][1]*tileH), crossImage.getWidth(), crossImage.getHeight());
                    }
                else
                    {
                        footprints.draw( g, painter, (short)( left+(solution[ boardIndex ][i][0]*tileW)),(short)( topY+(solution[ boardIndex ][i][1]*tileH)), (short)0, (short)0, (short)(solution[boardIndex][i][2]-1), (byte)0 );
                    }
            }


    }

    private void drawPlayerPath( Graphics g, Painter painter, short b )

    {

        int topY = titleFrame.getHeight() + 6;

        int tileW = tileImage.getWidth();

        int tileH = tileImage.getHeight();

        int left = ( b - ( tileW * 6 ) )/2;



        for ( int j = 0; j < 6; j++ )

        {

            for ( int i = 0; i < 6; i++ )

            {

                painter.drawRegion( g, tileImage, 0, 0, left+(j*tileW), topY+(i*tileH), tileW, tileH);

            }

        }



        // Draws the start cell and each step laid so far, in the same layout as drawSolution.
        for(int i = 0; i <= playerSteps[ boardIndex ]; i++)

        {

            if(i==0)

                {

                    painter.drawRegion( g, crossImage, 0, 0, left+(playerPath[ boardIndex][i][0]*tileW), topY+(playerPath[boardIndex][i][1]*tileH), crossImage.getWidth(), crossImage.getHeight());

                }

            else

                {

                    footprints.draw( g, painter, (short)( left+(playerPath[ boardIndex ][i][0]*tileW)),(short)( topY+(playerPath[ boardIndex ][i][1]*tileH)), (short)0, (short)0, (short)(playerPath[boardIndex][i][2]-1), (byte)0 );

                }

        }





    }

    public final void paintTitle( Graphics g, Painter painter, short w, short h )
    {
        // After the tenth board neither grid is drawn, since boardIndex would index past the
        // arrays.
        if ( showingPattern )
        {
            drawSolution( g, painter, w );
        }
        else if ( boardIndex < 10 )
        {
            drawPlayerPath( g, painter, w );
        }

        super.paintTitle( g, painter, w, h );
    }


    public final void onKey( int eventType, int keyCode, int gameAction )
    {
        // Input is ignored while chalkState is 1 and while the pattern is still being shown.
        if ( chalkState != 1 && !showingPattern )
        {
            if ( eventType == 1 )
            {
                // Keypad 4, 6, 2 and 8 or the matching game actions move one cell; x grows to the
                // right and y downward.
                if ( keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT )
                {
                    movePlayer(-1,0);
                }
                else if ( keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT )
                {
                    movePlayer(1,0);
                }
                else if ( keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP )
                {
                    movePlayer(0,-1);
                }
                else if ( keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN )
                {
                    movePlayer(0,1);
                }
                else if ( keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE || Util.isCancelKey( keyCode, gameAction ) )
                {
                    // The centre key, fire or a cancel key all submit the board, whatever state
                    // the path is in.
                    boardDone[boardIndex] = true;
                    int errores = 0;
                    // errores counts points whose x and y match the solution, only when the player
                    // took exactly stepCount steps; direction codes are not compared. With
                    // stepCount 4 all 5 points must match, and the start cell always does because
                    // generatePattern copies it.
                    if(playerSteps[boardIndex]==stepCount)
                        {
                            for(int i = 0; i<=stepCount; i++)
                                {
                                    if(playerPath[boardIndex][i][0]==solution[boardIndex][i][0] && playerPath[boardIndex][i][1]==solution[boardIndex][i][1])
                                        {
                                            errores++;
                                        }
                                }
                        }
                    // A full match increases hitCount and adds a 5-unit hit bonus.
                    if(errores==(stepCount+1))
                        {
                            hitCount++;
                            hitBonus+=5;
                        }
                    boardIndex++;

                    // Example: 30 secondsLeft and 7 hits add 30*7*2/10 = 42.
                    if ( boardIndex == 10 )
                    {
                        // After the tenth board, hitCount feeds the bonus: 2/10 of secondsLeft
                        // per counted board.
                        timeBonus += (short) (secondsLeft * hitCount * 2L / 10L);
                        setState(STATE_RESULTS);
                    }
                    else
                    {
                        // Otherwise the next board is revealed from a fresh stepStart.
                        showingPattern = true;
                        stepStart = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    private void movePlayer(int x, int y)
    {
        boolean aux = false;
        boolean correcto = false;
        // Moving back onto the previous point undoes the last step, so the player can retrace;
        // e.g. at (2,3) after (2,2), pressing up removes (2,3).
        if(playerSteps[boardIndex]>0 && (playerPath[boardIndex][playerSteps[boardIndex]][0]+x)==playerPath[boardIndex][playerSteps[boardIndex]-1][0] &&(playerPath[boardIndex][playerSteps[boardIndex]][1]+y)==playerPath[boardIndex][playerSteps[boardIndex]-1][1])
        {
            playerSteps[boardIndex]--;
        }
        else if(playerSteps[boardIndex]<stepCount)
        {
            // A new step is added only while fewer than stepCount exist, the target is inside 0..5
            // on both axes, and it is not already on the path.
            if((playerPath[boardIndex][playerSteps[boardIndex]][0]+x)<6 && (playerPath[boardIndex][playerSteps[boardIndex]][1]+y)<6 && (playerPath[boardIndex][playerSteps[boardIndex]][0]+x)>=0 && (playerPath[boardIndex][playerSteps[boardIndex]][1]+y)>=0)
            {
                for(int i = 0; i<=playerSteps[boardIndex]; i++)
                {
                    if((playerPath[boardIndex][playerSteps[boardIndex]][0]+x)==playerPath[boardIndex][i][0] && (playerPath[boardIndex][playerSteps[boardIndex]][1]+y)==playerPath[boardIndex][i][1])
                    {
                        aux = true;
                        break;
                    }
                }
                if(aux == false)
                    {
                        correcto = true;
                    }
            }

            if ( correcto )
            {
                // Writes the new point one past the current last step, then records the direction
                // code that picks the footprint frame: up 1, right 2, down 3, left 4.
                playerPath[boardIndex][playerSteps[boardIndex]+1][0] = (byte)(playerPath[boardIndex][playerSteps[boardIndex]][0]+x);
                playerPath[boardIndex][playerSteps[boardIndex]+1][1] = (byte)(playerPath[boardIndex][playerSteps[boardIndex]][1]+y);

                    if(x==0 && y==1)
                        {
                            playerPath[boardIndex][playerSteps[boardIndex]+1][2] = 3;
                        }
                    if(x==0 && y==-1)
                        {
                            playerPath[boardIndex][playerSteps[boardIndex]+1][2] = 1;
                        }
                    if(x==1 && y==0)
                        {
                            playerPath[boardIndex][playerSteps[boardIndex]+1][2] = 2;
                        }
                    if(x==-1 && y==0)
                        {
                            playerPath[boardIndex][playerSteps[boardIndex]+1][2] = 4;
                        }

                    playerSteps[boardIndex]++;

            }
        }
    }
    public final void init()
    {
        // Loads the sprites, then starts the first board's reveal clock from now.
        loadImages();

        boardIndex = 0;
        stepStart = System.currentTimeMillis();
    }

    private void loadImages()
    {
        try
        {
            Image[] footprintImage = new Image[ 1 ];
            footprintImage[ 0] = Image.createImage( "/juegos/huellas.png" );
            short[][] footprintFrames = new short[ 1 ][ 2 ];
            footprintFrames[ 0 ][ 0] = (short)4;
            footprintFrames[ 0][  1] = (short)1;
            byte[] flip = new byte[ 1 ];
            flip[ 0 ] = (byte)1;
            footprints = new SpriteFont( footprintImage, footprintFrames, flip );
            crossImage = Image.createImage("/juegos/cruz.png");
            tileImage = Image.createImage("/juegos/casilla.png");

        } catch ( Exception e ){}
    }

    /**
     * Builds board in: a random start cell, copied into playerPath, then stepCount steps that each
     * move one cell without leaving the grid or revisiting a cell.
     */
    private void generatePattern(int in)
    {
        int dir = 0;
        byte dx = 0;
        byte dy = 0;
        int t = 0;
        boolean fail = false;
        dx = (byte)Util.randomInRange(0,5);
        dy = (byte)Util.randomInRange(0,5);
        solution[in][0][0] = (byte)dx;
        solution[in][0][1] = (byte)dy;
        solution[in][0][2] = (byte)0;

        playerPath[in][0][0] = (byte)dx;
        playerPath[in][0][1] = (byte)dy;
        playerPath[in][0][2] = (byte)0;

        // Player slots after the start get 6,6 and code 5, outside both the grid and the direction
        // codes.
        for(int i = 0; i<stepCount; i++)
            {
                playerPath[in][i+1][0] = 6;
                playerPath[in][i+1][1] = 6;
                playerPath[in][i+1][2] = 5;
            }

        for(int i = 1; i<=stepCount; i++)
            {

                // Tries up to three of the four directions, starting at a random one and going
                // round: 0 right, 1 left, 2 down, 3 up; dx and dy keep the first free one.
                dir = (byte)Util.randomInRange(0,3);
                fail = false;
                for(int k = 0; k<3; k++)
                    {
                        t = 0;
                        if((dir+k)%4 == 0)
                            {
                                dx = 1;
                                dy = 0;
                            }
                        if((dir+k)%4 == 1)
                            {
                                dx = -1;
                                dy = 0;
                            }
                        if((dir+k)%4 == 2)
                            {
                                dx = 0;
                                dy = 1;
                            }
                        if((dir+k)%4 == 3)
                            {
                                dx = 0;
                                dy = -1;
                            }

                        if((solution[in][i-1][0]+dx)<6 && (solution[in][i-1][1]+dy)<6 && (solution[in][i-1][0]+dx)>=0 && (solution[in][i-1][1]+dy)>=0)
                            {
                                for(int j = 0; j<i; j++)
                                    {
                                        if((solution[in][i-1][0]+dx)==solution[in][j][0] && (solution[in][i-1][1]+dy)==solution[in][j][1])
                                            {
                                                t=1;
                                                break;
                                            }
                                    }
                                // fail set to true means a free cell was found, so the loop stops
                                // with that dx and dy.
                                if(t == 0)
                                    {
                                        fail = true;
                                        break;
                                    }
                            }
                    }


                if ( fail ) //si ninguna de las 3 direcciones probadas es valida, se vuelve a generar el camino desde el principio
                    {
                        solution[in][i][0] = (byte)(solution[in][i-1][0]+dx);
                        solution[in][i][1] = (byte)(solution[in][i-1][1]+dy);

                        if(dx==0 && dy==1)
                            {
                                solution[in][i][2] = 3;
                            }
                        if(dx==0 && dy==-1)
                            {
                                solution[in][i][2] = 1;
                            }
                        if(dx==1 && dy==0)
                            {
                                solution[in][i][2] = 2;
                            }
                        if(dx==-1 && dy==0)
                            {
                                solution[in][i][2] = 4;
                            }
                    }
                else
                {
                    // With no free direction, i=0 plus the loop's i++ restarts at step 1, keeping
                    // the same start cell and overwriting the earlier steps.
                    i=0;
                    continue;
                }

            }
    }




    public final void startRound( byte previous )
    {
        super.startRound( previous );

        switch ( previous )
        {
            // Coming from the hint page restarts the reveal clock and the full time limit.
            case STATE_HINT:
                stepStart = System.currentTimeMillis();
                timeLimit = fullDelay;
                break;
        }
    }

    
    public final byte getMode()
    {
        return 8;
    }
}
