// Stand-in for the egcodes speedtest library's ping test: measures round-trip time as the TCP
// connect time to the speed-test server.
package egcodes.com.speedtest.test;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects pingTryCount times to "host:port" (port 80 for a bare host) and reports the connect
 * times in ms. The average counts the successful tries only and is 0 when all of them fail.
 */
public class PingTest extends Thread {
    private final String host;
    private final int port;
    private final int pingTryCount;
    private volatile double instantRtt = 0;
    private volatile double avgRtt = 0;
    private volatile boolean finished = false;

    public PingTest(String serverIpAddress, int pingTryCount) {
        int colon = serverIpAddress.lastIndexOf(':');
        this.host = colon > 0 ? serverIpAddress.substring(0, colon) : serverIpAddress;
        this.port = colon > 0 ? Integer.parseInt(serverIpAddress.substring(colon + 1)) : 80;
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
        for (int i = 0; i < pingTryCount; i++) {
            try (Socket socket = new Socket()) {
                long start = System.nanoTime();
                socket.connect(new InetSocketAddress(host, port), 2000);
                instantRtt = (System.nanoTime() - start) / 1000000.0;
                total += instantRtt;
                successes++;
                Thread.sleep(100);
            } catch (Exception e) {
                System.out.println("Ping to " + host + ":" + port + " failed: " + e);
            }
        }
        avgRtt = successes > 0 ? total / successes : 0;
        finished = true;
    }
}
