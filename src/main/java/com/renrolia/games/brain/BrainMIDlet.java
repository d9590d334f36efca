/*
 * MIDlet entry point that builds one GameScreen and starts its thread at construction, shows it on
 * each startApp, and on destroy asks it to exit and drops it.
 */
package com.renrolia.games.brain;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;

public class BrainMIDlet extends MIDlet {

  private GameScreen game;

  public BrainMIDlet() {
    try {
      game = new GameScreen( false, this );
    } catch ( Exception ex ) {
      ex.printStackTrace();
    }
    // startThread runs before runThread is read and started.
    game.startThread();
    game.runThread.start();
  }


  public final void startApp() throws MIDletStateChangeException {
    Display.getDisplay( this ).setCurrent( game );
  }

  public final void pauseApp() {}

  public final void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
    // The null check makes a second destroyApp call, such as one from exit, do nothing.
    if ( game != null ) {
      game.requestExit();
      game = null;
    }
  }
  
  public void exit() {
    try {
      destroyApp(true);
    }
    catch ( MIDletStateChangeException e ) {
      e.printStackTrace();
    }
    notifyDestroyed();
  }

} // Fin de la clase MIDlet
