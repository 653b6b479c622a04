/*
 * Plays sounds read from resource packs through the MIDP media API, keeping at most one active
 * Player. On first play, a sound's bytes are loaded from pack "/10" into a stream cached in a
 * 16-slot table beside a type code; play maps that code to a content type, stops the current
 * player and starts a new one. initialize must run before load or play, since both index its
 * tables.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {

    // Sound manager
    public static Player player;
    private static ByteArrayInputStream[] streams;
    private static int[] soundTypes;
    public static int lastPlayed;

    public static void initialize(int num) {
        lastPlayed = -1;
        // Sound indices must be 0 to 15, or indexing these arrays throws.
        streams = new ByteArrayInputStream[16];
        soundTypes = new int[16];
    }

    public static void release() {
        try {
            streams = null;
        } catch (Exception e) {
        }
    }

    public static void load(String packName, int sound) {
        try {
            GameCanvas.openPack(packName);
            streams[sound] = new ByteArrayInputStream(GameCanvas.readEntry(sound));
            soundTypes[sound] = GameCanvas.entryType;
            GameCanvas.closePack();
        } catch (Exception e) {
        }
    }

    public static void play(int sound, boolean looping) {
        // Stopping first keeps a single player alive at a time.
        stop();
        String desc = "";

        if (streams[sound] == null) {
            load("/10", sound);
        }

        // Type 3 returns without playing; other unknown codes leave the content type empty.
        switch (soundTypes[sound]) {
            case 0:
                desc = "audio/x-wav";
                break;

            case 1:
                desc = "audio/midi";
                break;

            case 2:
                desc = "audio/amr";
                break;

            case 3:
                return;
        }
        try {
            if (streams[sound] != null) {
                // Rewinds the cached stream to its start, since an earlier player may have read it
                // through.
                streams[sound].reset();
                player = Manager.createPlayer(streams[sound], desc);
                if (looping) {
                    // A loop count of -1 repeats until stop is called.
                    player.setLoopCount(-1);
                }
                player.start();
                lastPlayed = sound;
            }
        } catch (Exception e) {
        }
    }

    public static void stop() {
        try {
            if (player != null) {
                player.stop();
                player.deallocate();
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }
}
