/*
 * Serves a fixed config JSON from a JDK HttpServer on a loopback port and points the
 * "broker_base_url" preference at it. It then checks that ConfigRepository.getConfig parses
 * minVersion, and that the server list and the time offset read back from the same data. Once the
 * server is stopped, the same call must still return an object. That object's minVersion is null,
 * which VersionUtils maps to version -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.lorderex.broker.App;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ConfigRepositoryTest {

    @Test
    public void configComesFromTheBaseUrlSettingAndIsNeverNull() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the base
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] config = "{\"minVersion\":\"170\",\"timeOffset\":7200,\"servers\":[{\"url\":\"http://127.0.0.1:1\"}]}"
                .getBytes(StandardCharsets.UTF_8);
        server.createContext("/api/config", exchange -> {
            // The response length is given up front, and closing the body stream in the try block
            // ends the exchange.
            exchange.sendResponseHeaders(200, config.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(config);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        App.getPreferences().edit().putString("broker_base_url", base + "/").commit();
        try {
            ConfigResponse response = ConfigRepository.getConfig();
            assertEquals("170", response.minVersion);
            assertEquals(1, VersionUtils.parseServers(response.body).size());
            assertEquals(7200, AnalyticsUtils.loadServerConfig().timeOffset);
        } finally {
            server.stop(0);
        }
        // The server is already stopped here, so this request fails and exercises the fallback
        // result.
        ConfigResponse failed = ConfigRepository.getConfig();
        assertNotNull(failed);
        assertNull(failed.minVersion);
        assertEquals(-1, VersionUtils.parseVersion(failed.minVersion));
    }
}
