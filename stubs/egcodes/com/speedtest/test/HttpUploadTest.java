// Stand-in for the egcodes speedtest library's upload test: POSTs generated payloads to the
// speed-test server's upload URL and measures the real throughput.
package egcodes.com.speedtest.test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * POSTs {@link #POST_SIZE}-byte bodies to the upload URL one after another until
 * {@link #TIME_CAP_MS} has passed or {@link #BYTE_CAP} bytes were sent. Only bodies the server
 * answered with HTTP 200 count towards the final rate. Rates are in Mb/s (megabits per second).
 */
public class HttpUploadTest extends Thread {
    // Small bodies keep the overrun past the time cap short on slow links.
    static final int POST_SIZE = 256 * 1024;
    static final int CHUNK_SIZE = 64 * 1024;
    static final long TIME_CAP_MS = 2000;
    static final long BYTE_CAP = 1024L * 1024 * 1024;
    static final int TIMEOUT_MS = 5000;

    private final String fileURL;
    private volatile double instantUploadRate = 0;
    private volatile double finalUploadRate = 0;
    private volatile boolean finished = false;

    public HttpUploadTest(String fileURL) {
        this.fileURL = fileURL;
    }

    public double getInstantUploadRate() {
        return instantUploadRate;
    }

    public double getFinalUploadRate() {
        return finalUploadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        byte[] chunk = new byte[CHUNK_SIZE];
        new Random().nextBytes(chunk);
        byte[] reply = new byte[1024];
        long start = System.nanoTime();
        long confirmed = 0;
        try {
            while (!isInterrupted() && confirmed < BYTE_CAP
                    && System.nanoTime() - start < TIME_CAP_MS * 1000000L) {
                HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setFixedLengthStreamingMode(POST_SIZE);
                try {
                    OutputStream out = connection.getOutputStream();
                    long sent = 0;
                    try {
                        while (sent < POST_SIZE) {
                            int n = (int) Math.min(CHUNK_SIZE, POST_SIZE - sent);
                            out.write(chunk, 0, n);
                            sent += n;
                            instantUploadRate = HttpDownloadTest.megabitsPerSecond(confirmed + sent, System.nanoTime() - start);
                        }
                    } finally {
                        out.close();
                    }
                    if (connection.getResponseCode() != 200) {
                        System.out.println("Upload failed: HTTP " + connection.getResponseCode());
                        break;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        while (in.read(reply) != -1) {
                            // The reply has no body; read it to the end.
                        }
                    } finally {
                        in.close();
                    }
                    confirmed += sent;
                } finally {
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            System.out.println("Upload test error: " + e);
        } finally {
            finalUploadRate = HttpDownloadTest.megabitsPerSecond(confirmed, System.nanoTime() - start);
            finished = true;
        }
    }
}
