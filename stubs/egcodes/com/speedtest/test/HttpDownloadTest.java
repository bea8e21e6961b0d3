// Stand-in for the egcodes speedtest library's download test: fetches payload files from the
// speed-test server and measures the real throughput.
package egcodes.com.speedtest.test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the payload files under the base URL (for example
 * "http://host:port/speedtest/") one after another, cycling through {@link #PAYLOADS}, until
 * {@link #TIME_CAP_MS} has passed or {@link #BYTE_CAP} bytes were read. Rates are in Mb/s
 * (megabits per second).
 */
public class HttpDownloadTest extends Thread {
    public static final String[] PAYLOADS = {"payload_256k.bin", "payload_1m.bin", "payload_4m.bin"};
    static final long TIME_CAP_MS = 2000;
    static final long BYTE_CAP = 1024L * 1024 * 1024;
    static final int TIMEOUT_MS = 5000;

    private final String fileURL;
    private volatile double instantDownloadRate = 0;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    public HttpDownloadTest(String fileURL) {
        this.fileURL = fileURL.endsWith("/") ? fileURL : fileURL + "/";
    }

    public double getInstantDownloadRate() {
        return instantDownloadRate;
    }

    public double getFinalDownloadRate() {
        return finalDownloadRate;
    }

    public boolean isFinished() {
        return finished;
    }

    static double megabitsPerSecond(long bytes, long nanos) {
        if (nanos <= 0) {
            return 0;
        }
        return bytes * 8.0 / 1000000.0 / (nanos / 1000000000.0);
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        long total = 0;
        byte[] buffer = new byte[64 * 1024];
        try {
            int file = 0;
            while (!isInterrupted() && total < BYTE_CAP
                    && System.nanoTime() - start < TIME_CAP_MS * 1000000L) {
                HttpURLConnection connection = (HttpURLConnection) new URL(fileURL + PAYLOADS[file % PAYLOADS.length]).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                try {
                    if (connection.getResponseCode() != 200) {
                        System.out.println("Download failed: HTTP " + connection.getResponseCode());
                        break;
                    }
                    InputStream in = connection.getInputStream();
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            total += n;
                            long elapsed = System.nanoTime() - start;
                            instantDownloadRate = megabitsPerSecond(total, elapsed);
                            if (total >= BYTE_CAP || elapsed >= TIME_CAP_MS * 1000000L) {
                                break;
                            }
                        }
                    } finally {
                        in.close();
                    }
                } finally {
                    connection.disconnect();
                }
                file++;
            }
        } catch (Exception e) {
            System.out.println("Download test error: " + e);
        } finally {
            finalDownloadRate = megabitsPerSecond(total, System.nanoTime() - start);
            finished = true;
        }
    }
}
