/*
 * Wraps one sound: short effects are loaded into a shared SoundPool and longer tracks into their
 * own MediaPlayer. startLooped and stop do not play or stop directly. They put a request marker in
 * the clip's own bounded queue and the clip itself in a shared EventQueue, while playNow and
 * stopPlayback do the actual work. For music, playNow seeks to 0, onSeekComplete starts the
 * player, and onCompletion either replays for the remaining loops or sets
 * GameEngine.musicFinished.
 */
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

final class SoundClip extends ArrayBlockingQueue implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Shared by all clips; the first constructor call creates them and releaseResources tears them
     * down.
     */
    private static SoundPool soundPool;
    private static EventQueue playQueue;
    /**
     * Only the first suffix is used when building file names.
     */
    private static final String[] audioSuffixes = {".ogg", ".mp3", ".mid"};
    MediaPlayer mediaPlayer;
    /**
     * Number of plays wanted; -1 repeats forever, and on the effect path 0 still plays once.
     */
    int loopCount;
    boolean loaded;
    /**
     * True while no playback is wanted; the music callbacks check it to decide whether to start or
     * repeat.
     */
    boolean paused;
    int soundId;
    int streamId;
    public boolean isEffect;

    static {
        soundPool = null;
        playQueue = null;
    }

    public SoundClip(String soundResource, boolean longSound) throws IOException {
        // The clip itself is a queue holding up to 10 pending requests.
        super(10);
        this.mediaPlayer = null;
        this.loopCount = 1;
        this.loaded = false;
        this.paused = true;
        this.soundId = 0;
        this.streamId = 0;
        this.isEffect = false;
        if (SoundClip.soundPool == null) {
            // Allows up to 3 simultaneous effect streams on the music stream type; the shared
            // queue holds up to 100 clips.
            SoundClip.soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            SoundClip.playQueue = new EventQueue(100);
        }
        if (SoundClip.audioSuffixes.length <= 0) {
            throw new IOException();
        }
        GameEngine.tickLoading();
        if (!longSound) {
            final String fileName = soundResource + SoundClip.audioSuffixes[0];
            this.isEffect = true;
            if (fileName != null) {
                this.soundId = SoundClip.soundPool.load(fileName, 1);
            }
            // SoundPool.load returns a positive id on success; any other value makes construction
            // fail.
            if (this.soundId <= 0) {
                throw new IOException();
            }
            this.loaded = true;
        } else {
            final String fileName = soundResource + SoundClip.audioSuffixes[0];
            this.isEffect = false;
            // Music gets its own player, and the listeners set below drive starting and looping
            // it.
            this.mediaPlayer = new MediaPlayer();
            if (fileName != null) {
                this.mediaPlayer.setDataSource(fileName);
            }
            this.mediaPlayer.setOnSeekCompleteListener(this);
            this.mediaPlayer.setOnCompletionListener(this);
            this.mediaPlayer.setOnPreparedListener(this);
            this.mediaPlayer.prepare();
            // prepare() returns with the player prepared; onPrepared only comes later, on the main looper
            this.loaded = true;
            System.out.println("initMusic " + soundResource);
        }
    }

    // Plays a queued clip; SoundPool takes the number of extra repeats, -1 loops forever.
    static void playNow(final SoundClip clip) {
        // Does nothing while the clip is unloaded or sound is globally paused; a clip that is
        // already playing is stopped first so it restarts from the beginning.
        if (clip.loaded && !SoundManager.paused) {
            if (!clip.paused) {
                clip.stopPlayback();
            }
            clip.paused = false;
            SystemClock.sleep(11L);
            if (clip.isEffect) {
                // For example, loopCount 3 passes 2 repeats for 3 plays in all, and loopCount 0
                // passes 0.
                clip.streamId = SoundClip.soundPool.play(clip.soundId, 1.0F, 1.0F, 1, clip.loopCount != 0 ? (clip.loopCount < 0 ? -1 : clip.loopCount - 1) : 0, 1.0F);
            }
            else {
                // Music does not start here; the completion callback of this seek starts the
                // player.
                clip.mediaPlayer.seekTo(0);
            }
        }
    }

    public static final void releaseResources() {
        if (SoundClip.playQueue != null) {
            // stop the worker and wake it up
            final EventQueue queue = SoundClip.playQueue;
            queue.running = false;
            queue.offer(new Object());
            Thread.yield();
            SoundClip.playQueue = null;
        }
        if (SoundClip.soundPool != null) {
            SoundClip.soundPool.release();
            SoundClip.soundPool = null;
        }
    }

    final void stopPlayback() {
        if (this.isEffect) {
            if (this.streamId > 0) {
                SoundClip.soundPool.stop(this.streamId);
                this.streamId = 0;
            }
        }
        else if (this.mediaPlayer.isPlaying()) {
            // Pausing rather than stopping keeps the player prepared, so a later seekTo(0) can
            // restart it.
            this.mediaPlayer.pause();
        }
        this.paused = true;
    }

    public final void stop() {
        if (this.loaded) {
            // Both queues use offer, which returns false and drops the entry when that queue is
            // full.
            this.offer(SoundManager.stopRequest);
            SoundClip.playQueue.offer(this);
        }
    }

    public final void startLooped(final int loops) {
        if (!this.loaded || SoundManager.paused) {
            return;
        }
        this.loopCount = loops;
        this.offer(SoundManager.playRequest);
        SoundClip.playQueue.offer(this);
        // paused is cleared right away, so isPlaying reports true before the queued request runs.
        this.paused = false;
    }

    public final void unload() {
        // Clearing loaded first turns later startLooped and stop calls into no-ops.
        this.loaded = false;
        if (this.isEffect) {
            SoundClip.soundPool.unload(this.soundId);
        }
        else {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    public final boolean isPlaying() {
        // An effect counts as playing while it holds a stream id and is not paused; music counts
        // while playback is wanted or the player is still running.
        return this.isEffect ? (this.streamId > 0 && !this.paused) : (!this.paused || this.mediaPlayer.isPlaying());
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        // Replays while loops remain and playback is still wanted. For example, with loopCount 2
        // the first completion drops it to 1 and seeks, so onSeekComplete plays again, and the
        // second completion sets musicFinished.
        if ((this.loopCount > 1 || this.loopCount == -1) && !this.paused) {
            if (this.loopCount > 1) {
                --this.loopCount;
            }
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            SystemClock.sleep(5L);
            mediaPlayer.seekTo(0);
        }
        else {
            GameEngine.musicFinished = true;
            this.paused = true;
        }
    }

    @Override
    public final void onPrepared(final MediaPlayer mediaPlayer) {
        this.loaded = true;
    }

    @Override
    public final void onSeekComplete(final MediaPlayer mediaPlayer) {
        // Polls every 10 ms, calling start until the player runs or playback is no longer wanted,
        // and blocks the thread delivering this callback meanwhile.
        do {
            SystemClock.sleep(10L);
            if (!this.paused) {
                mediaPlayer.start();
                SystemClock.sleep(10L);
            }
        } while (!this.paused && !mediaPlayer.isPlaying());
    }
}
