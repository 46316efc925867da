package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The request queue and transport of the platform client. send builds the request URL from the
 * server base, the path, the request's parameters, the cached settings it names and its form
 * fields, and queues it; one QueueWorker sends the queue in order over HTTP, parses each TML reply
 * with XmlParser and hands its elements to the RequestManager. A failed request is queued again
 * until its retries run out, then the manager shows the error. cancel and disconnect drop the
 * queue and any answer still on its way.
 */
public final class HttpCommunicator {
    private AppController app;
    private RequestManager manager;
    private final Object lock = new Object();
    private final Vector queue = new Vector();
    private volatile boolean running;
    // Each request is stamped with a rising number; answers to those stamped up to dropped are ignored.
    private long sent;
    private volatile long dropped;
    private volatile HttpURLConnection current;

    public HttpCommunicator(AppController app, RequestManager manager) {
        this.app = app;
        this.manager = manager;
    }

    /** Starts the worker once. It runs below normal priority, so it also takes last retries. */
    public final void start() {
        // The flag is tested and set under the lock, so two callers cannot start two workers.
        synchronized (lock) {
            if (running) {
                return;
            }
            running = true;
        }
        QueueWorker worker = new QueueWorker(this);
        worker.setPriority(Thread.NORM_PRIORITY - 1);
        worker.setDaemon(true);
        worker.start();
    }

    public final void send(Config config, AddField[] fields) {
        start();
        StringBuffer url = new StringBuffer();
        if (!config.path.startsWith("http://")) {
            url.append(HttpRequest.MBSVRT_URL);
        }
        url.append(config.path);
        // Continues a query string that the path already has.
        char separator = config.path.indexOf('?') < 0 ? '?' : '&';
        Hashtable params = config.params;
        if (params == null) {
            // links and redirects carry no parameters of their own, only the session
            params = new Hashtable();
            String[] session = { "_uid", "_sid", "_a8" };
            for (int i = 0; i < session.length; i++) {
                Object value = app.settings.get(session[i]);
                // A missing session value is sent empty, so all three names are always present.
                params.put(session[i], value == null ? "" : value);
            }
        }
        // When config.params is set, these values go into that Hashtable itself. Named settings
        // override same-named parameters, and settings that are absent are left out.
        if (config.parts != null) {
            for (int i = 0; i < config.parts.length; i++) {
                Object value = app.settings.get(config.parts[i]);
                if (value != null) {
                    params.put(config.parts[i], value);
                }
            }
        }
        // Hashtable order is unspecified, so the order of the parameters in the URL can vary. The
        // form fields follow in array order and may repeat a name.
        for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
            String key = (String) keys.nextElement();
            separator = append(url, separator, key, params.get(key).toString());
        }
        if (fields != null) {
            for (int i = 0; i < fields.length; i++) {
                separator = append(url, separator, fields[i].name, fields[i].value);
            }
        }
        HttpRequest request = new HttpRequest(url.toString(), null, this);
        manager.begin();
        synchronized (lock) {
            // The stamp and the enqueue happen under one lock, so stamps rise in queue order and
            // cancel cannot fall between them.
            request.timestamp = ++sent;
            queue.addElement(request);
            lock.notifyAll();
        }
    }

    private static char append(StringBuffer url, char separator, String name, String value) {
        try {
            url.append(separator).append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // The platform always supports UTF-8, so this is not expected to happen.
            throw new RuntimeException(e);
        }
        return '&';
    }

    public final void cancel() {
        synchronized (lock) {
            queue.removeAllElements();
            // Marks every request stamped so far as dropped, including one the worker is fetching.
            // Later sends get higher stamps.
            dropped = sent;
        }
    }

    /** Cancels and also closes the connection in use, so a stalled request ends at once. */
    public final void disconnect() {
        cancel();
        HttpURLConnection connection = current;
        if (connection != null) {
            // This makes the blocked read fail, and execute then ignores the failure because the
            // request is dropped.
            connection.disconnect();
        }
    }

    /** Big-endian 2-byte value at offset. */
    public static short readShort(byte[] data, int offset) {
        // For example, bytes 0x01 0x02 give 258, and 0xFF 0xFE give -2.
        return (short) ((data[offset] & 0xFF) << 8 | data[offset + 1] & 0xFF);
    }

    static boolean isRunning(HttpCommunicator c) {
        return c.running;
    }

    static Object getLock(HttpCommunicator c) {
        return c.lock;
    }

    static Vector getQueue(HttpCommunicator c) {
        return c.queue;
    }

    /**
     * Sends one request and hands the reply to the manager. On failure the request goes back to
     * the end of the queue while it has retries left, unless lastTry is set.
     */
    static void execute(HttpCommunicator c, HttpRequest request, QueueWorker worker, boolean lastTry) {
        String text;
        // busy is cleared in the finally block, before the reply is parsed.
        worker.busy = true;
        try {
            text = c.fetch(request);
        } catch (Exception e) {
            // A failure of a dropped request is neither retried nor reported.
            if (request.timestamp <= c.dropped) {
                return;
            }
            // retryCount counts attempts in all: a count of 3 allows three failures, with each
            // retry taken from the end of the queue.
            if (!lastTry && --request.retryCount > 0) {
                synchronized (c.lock) {
                    c.queue.addElement(request);
                }
            } else {
                c.manager.showError("网络连接繁忙, 请稍后再试!");
            }
            return;
        } finally {
            worker.busy = false;
        }
        // Checked again after the fetch, because cancel may have run while it was in progress.
        if (request.timestamp <= c.dropped) {
            return;
        }
        request.responseText = text;
        // Parse and handler errors are only printed; the request is not retried.
        try {
            XmlParser parser = new XmlParser();
            parser.parse(text);
            Hashtable[] elements = new Hashtable[parser.getElementCount()];
            for (int i = 0; i < elements.length; i++) {
                ItemList element = parser.getElement(i);
                elements[i] = new Hashtable();
                for (int j = 0; j < element.items.size(); j++) {
                    Item item = (Item) element.items.elementAt(j);
                    if (item != null && item.value != null) {
                        // Attributes without a value are left out, since a Hashtable takes no
                        // null.
                        elements[i].put(item.name, item.value);
                    }
                }
                // the tag name, which RequestManager reads as the element's type
                elements[i].put("type", element.name);
            }
            c.manager.storeResponses(elements);
            c.manager.handleResponse(elements);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String fetch(HttpRequest request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        // Kept so that disconnect can close the connection from another thread.
        current = connection;
        try {
            connection.setRequestMethod(request.method);
            connection.setRequestProperty("User-Agent", app.userAgent);
            // A timeout counts as a failure and goes through the retry path in execute.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // An error status (400 and up) makes getInputStream throw, so it takes the failure
            // path.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at the end of the stream; the loop also stops on 0.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8, whatever charset the server names.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            current = null;
            connection.disconnect();
        }
    }
}
