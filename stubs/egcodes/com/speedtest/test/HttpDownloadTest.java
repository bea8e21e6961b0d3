// Stand-in for the egcodes speedtest library's download test: downloads payload files from the
// speed-test server for about two seconds and measures the real throughput in Mb/s.
package egcodes.com.speedtest.test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloadTest extends Thread {
    static final long TIME_CAP_NANOS = 2000000000L;
    static final int TIMEOUT_MS = 5000;

    private final String fileURL;
    private volatile double instantDownloadRate = 0;
    private volatile double finalDownloadRate = 0;
    private volatile boolean finished = false;

    /** fileURL: the folder that holds the payloads, for example "http://host:port/speedtest/". */
    public HttpDownloadTest(String fileURL) {
        this.fileURL = fileURL;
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
        return nanos > 0 ? bytes * 8000.0 / nanos : 0;
    }

    @Override
    public void run() {
        long start = System.nanoTime();
        long total = 0;
        byte[] buffer = new byte[16 * 1024];
        try {
            while (System.nanoTime() - start < TIME_CAP_NANOS) {
                HttpURLConnection connection = (HttpURLConnection) new URL(fileURL + "payload_1m.bin").openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                InputStream in = connection.getInputStream();
                int n;
                while ((n = in.read(buffer)) != -1 && System.nanoTime() - start < TIME_CAP_NANOS) {
                    total += n;
                    instantDownloadRate = megabitsPerSecond(total, System.nanoTime() - start);
                }
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            System.out.println("Download test error: " + e);
        } finally {
            finalDownloadRate = megabitsPerSecond(total, System.nanoTime() - start);
            finished = true;
        }
    }
}
