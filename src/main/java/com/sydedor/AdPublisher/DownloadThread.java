/*
 * A daemon worker waits on the AdsService cache for a package marked installed. It then sends that
 * package and the service's own package name to the ActivityFeedback URL and hands the text answer
 * to the service. The cache map is both the lock and the wake-up signal, so code that marks an
 * entry installed must notify on it. A package leaves the cache only after its answer has been
 * handled, and a failed request is retried after a minute.
 */
package com.sydedor.AdPublisher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 工作线程：等待被记下的应用装好，向服务器发 ActivityFeedback，把应答交给 AdsService
 */
final class DownloadThread extends Thread {
    static final String WATCHED = "watched";
    static final String INSTALLED = "installed";
    static String feedbackUrl = "http://dtn.adserver.example/ActivityFeedback";

    private final AdsService service;

    DownloadThread(AdsService service) {
        super("DTN.AdPublisher");
        this.service = service;
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            String packageName;
            try {
                // wait releases the cache lock while idle, and the loop checks again after every
                // wake-up because wake-ups can be spurious.
                synchronized (service.cache) {
                    while ((packageName = installed()) == null)
                        service.cache.wait();
                }
            } catch (InterruptedException e) {
                // An interrupt while waiting or sleeping ends the thread.
                return;
            }
            // The request runs outside the lock, so the service can change the cache while the
            // network call is under way.
            String response = request(packageName);
            if (response == null) {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            service.handleFeedbackResponse(response);
            synchronized (service.cache) {
                service.cache.remove(packageName);
            }
        }
    }

    /**
     * Must be called with the cache lock held. Returns the first installed entry in the map's
     * iteration order, or null if there is none.
     */
    private String installed() {
        for (Iterator it = service.cache.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (INSTALLED.equals(entry.getValue()))
                return (String) entry.getKey();
        }
        return null;
    }

    private String request(String packageName) {
        HttpURLConnection conn = null;
        try {
            // A plain GET with both names in the query string, each URL-encoded as UTF-8.
            conn = (HttpURLConnection) new URL(feedbackUrl + "?package=" + URLEncoder.encode(packageName, "UTF-8")
                    + "&publisher=" + URLEncoder.encode(service.getPackageName(), "UTF-8")).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(8000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder text = new StringBuilder();
            // Lines are joined without separators, so line breaks in the answer are lost.
            for (String line = reader.readLine(); line != null; line = reader.readLine())
                text.append(line);
            reader.close();
            return text.toString();
        } catch (Exception e) {
            Logger.error("DTN.AdPublisher", "ActivityFeedback request failed: " + e);
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
