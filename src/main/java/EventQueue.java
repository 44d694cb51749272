/*
 * Runs a worker thread, started by the constructor, that takes queued sound clips one at a time,
 * polls each for its pending request and plays or stops it, skipping any other request and
 * swallowing errors.
 */
import java.util.concurrent.ArrayBlockingQueue;

final class EventQueue extends ArrayBlockingQueue implements Runnable {
    boolean running;

    public EventQueue(final int capacity) {
        super(100);
        this.running = true;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        while (this.running) {
            try {
                final SoundClip soundClip = (SoundClip) this.take();
                final Object request = soundClip.poll();
                // Checked after take returns, so clearing running stops the loop only once another
                // clip has been queued.
                if (!this.running) {
                    break;
                }
                if (request == SoundManager.playRequest) {
                    SoundClip.playNow(soundClip);
                } else {
                    if (request != SoundManager.stopRequest) {
                        continue;
                    }
                    soundClip.stopPlayback();
                }
            } catch (Exception ex) {
            }
        }
        this.clear();
    }
}
