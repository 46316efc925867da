// Stand-in for the J2ME/MIDP interface javax.microedition.media.Player, written for this project.
package javax.microedition.media;

public interface Player {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void setLoopCount(int count);

	int getState();

	void close();

	void deallocate();
}
