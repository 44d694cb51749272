import java.util.concurrent.ArrayBlockingQueue;

final class EventQueue extends ArrayBlockingQueue implements Runnable {
    boolean running;

    public EventQueue(final int n) {
        super(100);
        this.running = false;
        this.running = true;
        new Thread(this).start();
    }

    @Override
    public final void run() {
        while (this.running) {
            try {
                final SoundClip soundClip = (SoundClip) this.take();
                final Object poll = soundClip.poll();
                if (!this.running) {
                    break;
                }
                if (poll == SoundManager.lockFirst) {
                    SoundClip.playNow(soundClip);
                } else {
                    if (poll != SoundManager.lockSecond) {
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
