// Stand-in for the egcodes speedtest library's host lookup: reads the client position and the
// server list from the speed-test server named by the System property "speedtest.server".
package egcodes.com.speedtest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches two plain-text documents from the server base address:
 * <ul>
 * <li>{@code /speedtest/config}: lines {@code lat=<degrees>} and {@code lon=<degrees>}.</li>
 * <li>{@code /speedtest/servers}: one server per line, tab separated:
 * {@code uploadUrl lat lon name country sponsor id host:port}. Blank lines and lines starting
 * with '#' are skipped.</li>
 * </ul>
 * The upload URL goes to {@link #getMapKey()}, the remaining seven fields to
 * {@link #getMapValue()} (lat at 0, lon at 1, id at 5, host at 6). On any failure the thread
 * still finishes, with empty maps.
 */
public class GetSpeedTestHostsHandler extends Thread {
    public static final String SERVER_PROPERTY = "speedtest.server";
    public static final String DEFAULT_SERVER = "http://localhost:8080";
    static final int TIMEOUT_MS = 5000;

    private HashMap<Integer, String> mapKey = new HashMap<Integer, String>();
    private HashMap<Integer, List<String>> mapValue = new HashMap<Integer, List<String>>();
    private volatile double selfLat = 0.0;
    private volatile double selfLon = 0.0;
    private volatile boolean finished = false;

    public HashMap<Integer, String> getMapKey() {
        return mapKey;
    }

    public HashMap<Integer, List<String>> getMapValue() {
        return mapValue;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }

    public boolean isFinished() {
        return finished;
    }

    public static String serverBase() {
        String base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    @Override
    public void run() {
        HashMap<Integer, String> keys = new HashMap<Integer, String>();
        HashMap<Integer, List<String>> values = new HashMap<Integer, List<String>>();
        try {
            String base = serverBase();
            double lat = 0.0;
            double lon = 0.0;
            for (String line : fetchLines(base + "/speedtest/config")) {
                if (line.startsWith("lat=")) {
                    lat = Double.parseDouble(line.substring(4).trim());
                } else if (line.startsWith("lon=")) {
                    lon = Double.parseDouble(line.substring(4).trim());
                }
            }
            int index = 0;
            for (String line : fetchLines(base + "/speedtest/servers")) {
                String[] fields = line.split("\t");
                if (fields.length < 8) {
                    continue;
                }
                keys.put(index, fields[0]);
                values.put(index, new ArrayList<String>(Arrays.asList(fields).subList(1, 8)));
                index++;
            }
            selfLat = lat;
            selfLon = lon;
        } catch (Exception e) {
            System.out.println("Speed test host lookup failed: " + e);
            keys.clear();
            values.clear();
        }
        mapKey = keys;
        mapValue = values;
        finished = true;
    }

    private static List<String> fetchLines(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        List<String> lines = new ArrayList<String>();
        try {
            if (connection.getResponseCode() != 200) {
                throw new Exception("HTTP " + connection.getResponseCode() + " from " + address);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } finally {
            connection.disconnect();
        }
        return lines;
    }
}
