// Part of the stand-in for the J2ME/MIDP javax.microedition.media API, written for this project.
package javax.microedition.media;

/** A Player that follows the MIDP state rules and plays nothing; a started player stays started until stopped. */
final class SilentPlayer implements Player {
	private final String contentType;
	private int state = UNREALIZED;
	private int loopCount = 1;

	SilentPlayer(String contentType) {
		this.contentType = contentType;
	}

	@Override
	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	@Override
	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	@Override
	public synchronized void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	@Override
	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED)
			state = PREFETCHED;
	}

	/** -1 loops for ever; 0 is refused; not allowed while started (as MIDP). */
	@Override
	public synchronized void setLoopCount(int count) {
		checkOpen();
		if (count == 0)
			throw new IllegalArgumentException("loop count 0");
		if (state == STARTED)
			throw new IllegalStateException("player is started");
		loopCount = count;
	}

	@Override
	public synchronized int getState() {
		return state;
	}

	@Override
	public synchronized void close() {
		state = CLOSED;
	}

	@Override
	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED)
			state = PREFETCHED;
		if (state == PREFETCHED)
			state = REALIZED;
	}

	private void checkOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("player is closed");
	}

	@Override
	public synchronized String toString() {
		return "Player[" + contentType + ", state " + state + ", loops " + loopCount + "]";
	}
}
