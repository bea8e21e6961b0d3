// Stand-in for a public speed-test server: a small HTTP server on the loopback address that
// speaks the formats read by the egcodes.com.speedtest stand-in classes. Transfers are paced to
// a link speed, so the app measures a plausible rate.
package speedtest.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;

/**
 * Serves, under {@link #getUrl()}:
 * GET /speedtest/config: "lat=..." and "lon=..." lines, the client's position;
 * GET /speedtest/servers: one line per server, tab separated: uploadUrl, lat, lon, name,
 * country, sponsor, id, host:port; every entry points at this server, and the list is empty
 * after setListServers(false);
 * GET /speedtest/payload_*.bin: 1 MiB of bytes;
 * POST /speedtest/upload.php: reads the body.
 */
public class StandInServer {
    static final double SELF_LAT = 48.8566, SELF_LON = 2.3522;
    private final double linkMbps;
    private volatile boolean listServers = true;
    private HttpServer server;

    /** A 40 Mb/s link. */
    public StandInServer() {
        this(40);
    }

    public StandInServer(double linkMbps) {
        this.linkMbps = linkMbps;
    }

    public StandInServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/speedtest/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                sendText(exchange, "lat=" + SELF_LAT + "\nlon=" + SELF_LON + "\n");
            }
        });
        server.createContext("/speedtest/servers", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String list = "";
                if (listServers) {
                    list = entry(0.05, 0.05, "Local Near", "1") + entry(1.0, 1.5, "Local Middle", "2") + entry(-3.0, 4.0, "Local Far", "3");
                }
                sendText(exchange, list);
            }
        });
        server.createContext("/speedtest/upload.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[16 * 1024];
                long start = System.nanoTime(), size = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    size += n;
                    pace(start, size);
                }
                in.close();
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.createContext("/speedtest/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!exchange.getRequestURI().getPath().matches("/speedtest/payload_[^/]*\\.bin")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                int size = 1024 * 1024;
                byte[] block = new byte[16 * 1024];
                exchange.sendResponseHeaders(200, size);
                OutputStream out = exchange.getResponseBody();
                long start = System.nanoTime();
                for (int sent = 0; sent < size; sent += block.length) {
                    out.write(block);
                    pace(start, sent + block.length);
                }
                out.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return this;
    }

    /** The base address, for example "http://127.0.0.1:40123". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void setListServers(boolean listServers) {
        this.listServers = listServers;
    }

    public void stop() {
        server.stop(0);
    }

    /** Waits until the bytes moved since start fit the link speed. */
    private void pace(long start, long bytes) {
        long due = start + (long) (bytes * 8 / linkMbps * 1000);
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1000000, (int) (wait % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private String entry(double dLat, double dLon, String name, String id) {
        String host = getUrl().substring("http://".length());
        return getUrl() + "/speedtest/upload.php\t" + String.format(Locale.ROOT, "%.4f\t%.4f", SELF_LAT + dLat, SELF_LON + dLon)
                + "\t" + name + "\tLocal\tStand-in\t" + id + "\t" + host + "\n";
    }

    private static void sendText(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
