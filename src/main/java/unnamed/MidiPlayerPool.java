/*
 * Keeps a fixed array of MIDI players addressed by byte slot indices. setCapacity must run first:
 * it closes any players already held and allocates the slots, and until then every other method
 * returns -1 or false. loadMidi fills the first empty slot with a realized player and returns that
 * slot's index, which prefetch, startPlayer and closePlayer then take. closePlayer and closeAll
 * empty slots so that later loads can reuse them.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class MidiPlayerPool {

	private Player[] players;

	public MidiPlayerPool() {}

	public final void setCapacity(byte capacity) {
		// Closing first means the players in the old array are not dropped while still open.
		closeAll();
		players = new Player[capacity];
	}

	public final byte loadMidi(InputStream input) {
		byte index = -1;
		if (players != null) {
			index = 0;
			boolean found = false;
			while ((index < players.length) && !found) {
				if (players[index] == null) {
					found = true;
				} else {
					++index;
				}
			}
			if (!found) {
				index = -1;
			} else {
				try {
					// Only the first empty slot is tried; -1 comes back when no capacity was set,
					// every slot is taken, or create or realize fails.
					players[index] = Manager.createPlayer(input, "audio/midi");
					players[index].realize();
				} catch (Exception e) {
					// The slot is freed again on failure so a later load can reuse it, and a player
					// that was created is closed.
					if (players[index] != null) {
						players[index].close();
					}
					players[index] = null;
					index = -1;
				}
			}
		}
		return index;
	}

	public final boolean prefetch(byte index) {
		boolean success = false;
		// Prefetch is attempted only from the REALIZED state, so a player already prefetched or
		// started gives false.
		if ((players != null) && (index > -1) && (index < players.length) && (players[index] != null) && (players[index].getState() == Player.REALIZED)) {
			try {
				players[index].prefetch();
				success = true;
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	public final boolean closePlayer(byte index) {
		boolean success = false;
		if ((players != null) && (index > -1) && (index < players.length) && (players[index] != null)) {
			try {
				players[index].close();
				success = true;
			} catch (Exception e) {
				success = false;
			} finally {
				// The slot is emptied even when close throws.
				players[index] = null;
			}
		}
		return success;
	}

	public final boolean startPlayer(byte index) {
		boolean success = false;
		if ((players != null) && (index > -1) && (index < players.length) && (players[index] != null)) {
			try {
				players[index].setLoopCount(1);
				players[index].start();
				success = true;
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	public final void closeAll() {
		if (players != null) {
			for (int i = 0; i < players.length; i++) {
				if (players[i] != null) {
					players[i].close();
					players[i] = null;
				}
			}
		}
	}

}
