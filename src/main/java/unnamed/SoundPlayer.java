/*
 * Plays audio clips through MIDP media Players, each clip named by an int that packs a type in its
 * high 16 bits and a resource index in its low 16. preload builds a Player once per sound and
 * caches it; play takes the cached Player or builds an uncached one, stops the current Player,
 * then starts the new one at volume level 30. The single listener instance gets every Player's
 * events: a Player that stops, ends or fails is closed if it failed or is not cached, otherwise
 * deallocated so it stays reusable. Only one Player is tracked as current at a time.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * SoundPlayer
 */
public final class SoundPlayer implements PlayerListener {
    private static Hashtable players;
    private static SoundPlayer instance = new SoundPlayer();
    private static boolean enabled = true;
    private static Player currentPlayer;

    public static final void setEnabled(boolean e) {
        enabled = e;
    }

    private SoundPlayer() {
    }

    private static int lowWord(int value) {
        return value & 0xffff;
    }

    private static int highWord(int value) {
        // Signed shift, so for example 0x000A0003 gives type 10 and, through lowWord, index 3.
        return value >> 16;
    }

    public static final void preload(int sound) {
        if (sound == -1)
            return;

        int index = lowWord(sound);
        int type = highWord(sound);
        // The key is the whole packed value, so one index with two types is cached twice.
        Integer key = new Integer(sound);

        if (players == null) {
            players = new Hashtable();
        }

        // preload the audio player if not already cached
        if (players.get(key) == null) {
            Player p = createPlayer(type, index);
            if (p != null)
                players.put(key, p);
        }
    }

    private static String getMimeType(int type) {
        switch (type) {
        case 2:
            return "audio/midi";
        case 10:
            return "audio/x-wav";
        case 9:
            return "audio/mpeg";
        default:
            return "";
        }
    }

    private static Player createPlayer(int type, int index) {
        Player p;
        DataInputStream dataInputStream = null;

        try {
            // open the stream for the audio player
            dataInputStream = AudioManager.openStream(type, index);
            // create a player for the audio data
            p = Manager.createPlayer(dataInputStream, getMimeType(type));
            // add the current instance as a listener to this player
            p.addPlayerListener(instance);
        } catch (Exception e) {
            // A failed build returns null, so preload caches nothing and play starts nothing.
            p = null;
            try {
                dataInputStream.close();
            } catch (Exception closeError) {
            }
        }
        return p;
    }

    public static final void play(int sound, int loopCount) {
        if (!enabled)
            return;

        if (sound == -1)
            return;

        int index = lowWord(sound);
        int type = highWord(sound);
        Integer key = new Integer(sound);
        Player p = null;
        // Marks whether p came from the cache, since only cached players are rebuilt after a
        // failure.
        boolean flag = true;

        if (players != null) {
            p = (Player) players.get(key);
        }

        if (p == null) {
            flag = false;
            p = createPlayer(type, index);
        }

        try {
            Player curr = currentPlayer;

            // A sound that is already current is not restarted.
            if (curr == p)
                return;
            if (curr != null)
                curr.stop();
            if (p != null) {
                // loop the player if applicable
                if (loopCount != 0)
                    p.setLoopCount(loopCount);

                p.prefetch();
                VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
                // VolumeControl levels run from 0 to 100, so 30 is a fixed, fairly low volume on
                // every play.
                if (vc != null)
                    vc.setLevel(30);
                p.start();
                currentPlayer = p;
            }
        } catch (Exception e) {
            currentPlayer = null;
            try {
                p.close();
            } catch (Exception closeError) {
            }
            if (flag) {
                // The broken Player is replaced with a fresh one for the next call; this call
                // plays nothing.
                players.remove(key);
                preload(sound);
            }
        }
    }

    public final void playerUpdate(Player p, String state, Object data) {
        if (state == PlayerListener.STOPPED || state == PlayerListener.STOPPED_AT_TIME
                || state == PlayerListener.END_OF_MEDIA || state == PlayerListener.ERROR) {
            // clear the current player reference if this is the player that stopped
            if (currentPlayer == p) {
                currentPlayer = null;
            }
            // close on error or when not cached, otherwise deallocate the player's resources
            try {
                // Hashtable.contains tests values, so any Player held in the cache is only
                // deallocated and can be started again.
                if (state == PlayerListener.ERROR || players == null || !players.contains(p))
                    p.close();
                else
                    p.deallocate();
            } catch (Exception e) {
            }
        }
    }

    public static final void stop() {
        // check if player is not a nullptr
        if (currentPlayer != null) {
            // stop current player
            try {
                // Stopping a started Player sends STOPPED to playerUpdate, which then frees or
                // closes it.
                currentPlayer.stop();
            } catch (Exception e) {
            }
            // set current player to nullptr
            currentPlayer = null;
        }
    }
}
