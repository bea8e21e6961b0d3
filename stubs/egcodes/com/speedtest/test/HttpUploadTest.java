// Stand-in for the egcodes speedtest library's upload test: POSTs payloads to the speed-test
// server's upload URL for about two seconds and measures the real throughput in Mb/s.
package egcodes.com.speedtest.test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUploadTest extends Thread {
    static final int CHUNK = 16 * 1024;
    static final int CHUNKS_PER_POST = 16;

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
        byte[] chunk = new byte[CHUNK];
        long start = System.nanoTime();
        long sent = 0;
        try {
            while (System.nanoTime() - start < HttpDownloadTest.TIME_CAP_NANOS) {
                HttpURLConnection connection = (HttpURLConnection) new URL(fileURL).openConnection();
                connection.setConnectTimeout(HttpDownloadTest.TIMEOUT_MS);
                connection.setReadTimeout(HttpDownloadTest.TIMEOUT_MS);
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(CHUNK * CHUNKS_PER_POST);
                OutputStream out = connection.getOutputStream();
                for (int i = 1; i <= CHUNKS_PER_POST; i++) {
                    out.write(chunk);
                    instantUploadRate = HttpDownloadTest.megabitsPerSecond(sent + (long) i * CHUNK, System.nanoTime() - start);
                }
                out.close();
                if (connection.getResponseCode() != 200) {
                    throw new Exception("HTTP " + connection.getResponseCode());
                }
                sent += CHUNK * CHUNKS_PER_POST;
                connection.disconnect();
            }
        } catch (Exception e) {
            System.out.println("Upload test error: " + e);
        } finally {
            finalUploadRate = HttpDownloadTest.megabitsPerSecond(sent, System.nanoTime() - start);
            finished = true;
        }
    }
}
