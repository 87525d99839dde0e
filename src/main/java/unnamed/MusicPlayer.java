/*
 * Plays one MIDI track at a time from the resource /<n>.mid through a single MIDP Player, closing
 * the previous one first. play records the track and loop count even when it returns early for
 * track -1 or while muted, so resumeTrack can start that track later. setMuted(true) and reset
 * both close the player, but only reset forgets the track. The volume level is kept here and
 * applied to each new player as it starts.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer implements PlayerListener {
    private static final String[] AUDIO_TYPES = {"audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi", "audio/midi"};
    private static MusicPlayer instance;
    public Player player = null;
    public VolumeControl volumeControl = null;
    public boolean muted;
    public int currentTrack;
    public int loopCount;
    private int volume;
    
    public MusicPlayer() {
        instance = this;
        volume = 100;
        currentTrack = -1;
        loopCount = -1;
        muted = false;
    }

    /**
     * Stops and deallocates according to the player's current state before closing it, then drops
     * the reference so that play creates a fresh player.
     */
    public final void closePlayer() {
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.close();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Values above 100 are cut to 100. The level is kept for the next player even when no player
     * is open.
     */
    public final void setVolume(int vol) {
        if (vol > 100) vol = 100;
        
        this.volume = vol;
        if (volumeControl != null) {
            volumeControl.setLevel(volume);
        }
    }

    public final void play(int trackIndex, int loops) {
        currentTrack = trackIndex;
        loopCount = loops;
        if (trackIndex == -1) return;
        if (muted) return;
        
        closePlayer();

        try {
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + trackIndex + ".mid"), "audio/midi");
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }

            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }

            player.addPlayerListener(instance);
            player.setLoopCount(loops);
            volumeControl = null;
            // The control is fetched again for each new player, because it belongs to that player.
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            volumeControl.setLevel(volume);
            player.start();
        } catch (Exception e) {
            System.out.println("sound:" + e.toString());
        }
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
    }

    public final void setMuted(boolean isMuted) {
        muted = isMuted;
        if (muted) {
            closePlayer();
        }
    }

    public final void reset() {
        currentTrack = -1;
        loopCount = -1;
        closePlayer();
    }

    /**
     * Restarts the recorded track only when it was started with loop count -1, which MMAPI treats
     * as looping without end. After reset the track is -1, so play returns at once.
     */
    public final void resumeTrack() {
        if (loopCount == -1) {
            play(currentTrack, loopCount);
        }
    }
}
