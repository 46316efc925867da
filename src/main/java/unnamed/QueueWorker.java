/*
 * A worker thread that takes HTTP requests from a shared communicator's queue and runs them one at
 * a time until the communicator stops. It waits on the communicator's lock while the queue is
 * empty, so anything that adds a request or shuts down must notify that lock.
 */
package unnamed;

public final class QueueWorker extends Thread {

    private HttpCommunicator queue;
    public volatile boolean busy;

    public QueueWorker(HttpCommunicator queue) {
        this.queue = queue;
        busy = false;
    }

    @Override
    public final void run() {
        while (HttpCommunicator.isRunning(queue)) {
            HttpRequest request;
            synchronized (HttpCommunicator.getLock(queue)) {
                while (HttpCommunicator.getQueue(queue).size() == 0) {
                    try {
                        HttpCommunicator.getLock(queue).wait();
                    } catch (InterruptedException interruptedexception) {
                    }

                    if (!HttpCommunicator.isRunning(queue)) {
                        return;
                    }
                }

                request = (HttpRequest) HttpCommunicator.getQueue(
                        queue).firstElement();

                // At priority 5, a request whose retryCount is 1 stays at the head of the queue
                // while the worker sleeps 400 ms holding the lock, then looks again.
                if ((getPriority() == 5) && (request.retryCount == 1)) {
                    try {
                        Thread.sleep(400L);
                    } catch (InterruptedException interruptedexception1) {
                    }

                    continue;
                }

                HttpCommunicator.getQueue(queue).removeElement(request);
            }

            try {
                Thread.sleep(100L);
            } catch (InterruptedException interruptedexception2) {
            }

            busy = false;
            HttpCommunicator.execute(queue, request, this, false);
        }
    }
}
