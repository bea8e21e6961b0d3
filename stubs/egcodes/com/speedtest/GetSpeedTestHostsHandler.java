// Stand-in for the egcodes speedtest library's host lookup: reads the client's position and the
// server list from the speed-test server that the System property "speedtest.server" names.
package egcodes.com.speedtest;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Reads {@code /speedtest/config} (lines "lat=..." and "lon=...") and {@code /speedtest/servers}
 * (one server a line, tab separated: uploadUrl, lat, lon, name, country, sponsor, id,
 * host:port). The upload URL goes to mapKey, the other fields to mapValue (lat at 0, lon at 1,
 * id at 5, host at 6). On a failure it still finishes, with empty maps.
 */
public class GetSpeedTestHostsHandler extends Thread {
    private final HashMap<Integer, String> mapKey = new HashMap<Integer, String>();
    private final HashMap<Integer, List<String>> mapValue = new HashMap<Integer, List<String>>();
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

    @Override
    public void run() {
        String base = System.getProperty("speedtest.server", "http://localhost:8080");
        try {
            for (String line : fetchLines(base + "/speedtest/config")) {
                if (line.startsWith("lat=")) {
                    selfLat = Double.parseDouble(line.substring(4));
                } else if (line.startsWith("lon=")) {
                    selfLon = Double.parseDouble(line.substring(4));
                }
            }
            for (String line : fetchLines(base + "/speedtest/servers")) {
                String[] fields = line.split("\t");
                if (fields.length == 8) {
                    mapValue.put(mapKey.size(), new ArrayList<String>(Arrays.asList(fields).subList(1, 8)));
                    mapKey.put(mapKey.size(), fields[0]);
                }
            }
        } catch (Exception e) {
            System.out.println("Speed test host lookup failed: " + e);
            mapKey.clear();
            mapValue.clear();
        }
        finished = true;
    }

    private static List<String> fetchLines(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line.trim());
        }
        reader.close();
        connection.disconnect();
        return lines;
    }
}
