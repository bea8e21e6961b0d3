// Stand-in for the egcodes speedtest library's ping test: measures round-trip time as the TCP
// connect time to the speed-test server.
package egcodes.com.speedtest.test;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects {@code pingTryCount} times to "host:port" (port 80 when the argument is a bare host)
 * and reports each connect time in milliseconds. The average counts successful tries only and is
 * 0 when every try fails.
 */
public class PingTest extends Thread {
    static final int TIMEOUT_MS = 2000;
    static final int PAUSE_MS = 100;

    private final String host;
    private final int port;
    private final int pingTryCount;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String serverIpAddress, int pingTryCount) {
        String address = serverIpAddress.trim();
        int port = 80;
        int colon = address.lastIndexOf(':');
        if (colon > 0 && address.indexOf(':') == colon) {
            try {
                port = Integer.parseInt(address.substring(colon + 1));
                address = address.substring(0, colon);
            } catch (NumberFormatException e) {
                port = 80;
            }
        }
        this.host = address;
        this.port = port;
        this.pingTryCount = pingTryCount;
    }

    public double getInstantRtt() {
        return instantRtt;
    }

    public double getAvgRtt() {
        return avgRtt;
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public void run() {
        double total = 0;
        int successes = 0;
        try {
            for (int i = 0; i < pingTryCount; i++) {
                Socket socket = new Socket();
                try {
                    long start = System.nanoTime();
                    socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
                    double rtt = (System.nanoTime() - start) / 1000000.0;
                    instantRtt = rtt;
                    total += rtt;
                    successes++;
                } catch (Exception e) {
                    System.out.println("Ping to " + host + ":" + port + " failed: " + e);
                } finally {
                    try {
                        socket.close();
                    } catch (Exception e) {
                    }
                }
                if (i < pingTryCount - 1) {
                    Thread.sleep(PAUSE_MS);
                }
            }
        } catch (InterruptedException e) {
            // Stop early; report what was measured.
        } finally {
            avgRtt = successes > 0 ? total / successes : 0;
            finished = true;
        }
    }
}
