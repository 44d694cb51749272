/**
 * Tracks elapsed time in milliseconds and formats it as m:ss. update returns true when the
 * displayed second changes, and toString caches the formatted string in text.
 */
final class GameTimer {

	private long startTime, lastTime;
	private StringBuffer ms = new StringBuffer();
	public String text;

	final int elapsed() {
		return (int) (lastTime - startTime);
	}

	final void reset(final int offset) {
		long now = System.currentTimeMillis();
		startTime = now - offset;
		lastTime = now;
		text = null;
	}

	final boolean update(final long newTime) {
		// A gap over 500 ms moves startTime forward by the whole gap, so the pause adds no elapsed
		// time.
		if (newTime - lastTime > 500) {
			//screen lock ; pause, etc...
			startTime += newTime - lastTime;
			lastTime = newTime;
			return true;
		}
		long previousSeconds = (lastTime - startTime) / 1000;
		long newSeconds = (newTime - startTime) / 1000;
		lastTime = newTime;
		// reset clears text, so the first update after it returns true.
		return newSeconds != previousSeconds || text == null;
	}

	@Override
	public final String toString() {
		long seconds = (lastTime - startTime) / 1000;
		if (seconds < 0) {
			seconds = -seconds;
		}
		int s = (int) (seconds % 60);
		int m = (int) (seconds / 60);
		ms.setLength(0);
		ms.append(m);
		ms.append(':');
		if (s < 10) {
			ms.append('0');
		}
		ms.append(s);
		text = ms.toString();
		return text;
	}
}
