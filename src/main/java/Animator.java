/*
 * Plays one music track at a time from MIDI resources through MMAPI players kept in a per-track
 * cache. Callers first fill the per-track tables with setFrames and setDelays, then ask for a
 * track with send. Update does the work: it stops the current track, opens or reuses the player,
 * sets volume, start position and loops, and starts it. closeOthers limits how many players stay
 * open, sparing the requested track and the marked one, and any player that throws is closed so
 * the next request builds it afresh. The fields requested, current and marked use -1 for none.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's music: one MIDI resource per track, played through MMAPI. A track asked for with
 * send starts on the next update; where the phone has no sound, a player that fails is dropped
 * and the game goes on.
 */
public final class Animator {

    /**
     * The upper bound send checks; requests outside 0 to lastTrack are ignored.
     */
    private final int lastTrack;
    private final int openLimit;
    /**
     * Indexed by track; null means the player is closed, so update creates a new one.
     */
    private final Player[] players;
    private byte[] starts;
    private byte[] resources;
    private byte[] volumeOffsets;
    private byte[] loops;
    private byte[] volumes;
    private int masterVolume = 100;
    /**
     * Set only after a start succeeds, and cleared to -1 by every stop.
     */
    private int current = -1;
    /**
     * Set by send, then read and cleared by update, so several sends before one update keep only
     * the last.
     */
    private int requested = -1;
    private int marked = -1;

    /** lastTrack: the highest track number; tracks: how many; openLimit: players kept open at once. */
    public Animator(int lastTrack, int tracks, int openLimit) {
        this.lastTrack = lastTrack;
        this.openLimit = openLimit;
        players = new Player[tracks];
    }

    /** Per track: start position (tenths of a second), resource number, volume offset, loop count (-1 for ever). */
    public void setFrames(byte[] starts, byte[] resources, byte[] volumeOffsets, byte[] loops) {
        this.starts = starts;
        this.resources = resources;
        this.volumeOffsets = volumeOffsets;
        this.loops = loops;
    }

    /** The master volume, 0 to 100. */
    public void setSpeed(byte volume) {
        masterVolume = volume;
    }

    /** Per track volume, 0 to 100, scaled by the master volume. */
    public void setDelays(byte[] volumes) {
        this.volumes = volumes;
    }

    /** Remembers the track as the game's own: its player stays open when others are closed. */
    public void mark(byte track) {
        marked = track;
    }

    /** Asks for the track; it starts on the next update. */
    public void send(byte track) {
        if (track >= 0 && track <= lastTrack) {
            requested = track;
        }
    }

    /** Starts the track at once. */
    public void sendAlternate(byte track) {
        send(track);
        update();
    }

    /** Starts the track asked for, stopping the one before. */
    public void update() {
        if (requested < 0) {
            return;
        }
        int track = requested;
        requested = -1;
        stop();
        try {
            Player p = players[track];
            if (p == null) {
                closeOthers(track);
                // The resource name is the track's resource number, so 7 gives /7.mid. Other
                // players are closed first, so that the new one fits within openLimit.
                p = Manager.createPlayer(getClass().getResourceAsStream("/" + resources[track] + ".mid"), "audio/midi");
                p.realize();
                p.setLoopCount(loops[track]);
                players[track] = p;
            }
            p.prefetch();
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                // Per-track volume plus its offset, scaled by the master volume and clamped to 0
                // to 100: master 80, volume 50 and offset 10 give 80 * 60 / 100 = 48.
                vc.setLevel(Math.max(0, Math.min(100, masterVolume * (volumes[track] + volumeOffsets[track]) / 100)));
            }
            // The start position in tenths of a second becomes microseconds: 5 gives 500000, half
            // a second in.
            p.setMediaTime(starts[track] * 100000L);
            p.start();
            current = track;
        } catch (Exception e) {
            // Any failure drops the player; current stays -1 from stop, so the track does not
            // count as playing.
            close(track);
        }
    }

    public boolean isPlaying(int track) {
        // True only for the track started last whose player is still STARTED, so a track that has
        // run through its loops reads false.
        return track == current && players[track] != null && players[track].getState() == Player.STARTED;
    }

    /** Stops the music that plays. */
    public void stop() {
        if (current >= 0 && players[current] != null) {
            try {
                players[current].stop();
            } catch (Exception e) {
                // A player that cannot stop is closed; current is cleared either way.
                close(current);
            }
        }
        current = -1;
    }

    /** Stops all music and frees every player. */
    public void reset() {
        requested = -1;
        marked = -1;
        current = -1;
        for (int i = 0; i < players.length; i++) {
            close(i);
        }
    }

    private void closeOthers(int keep) {
        int open = 0;
        for (int i = 0; i < players.length; i++) {
            // Counts open players other than keep and marked, and closes each one from the
            // openLimit-th on: with openLimit 2 and players 0, 1 and 2 open, 0 stays while 1 and 2
            // close, which leaves room for the new player.
            if (players[i] != null && i != keep && i != marked && ++open >= openLimit) {
                close(i);
            }
        }
    }

    private void close(int track) {
        if (players[track] != null) {
            players[track].close();
            players[track] = null;
        }
    }
}
