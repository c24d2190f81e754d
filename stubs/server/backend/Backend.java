// Stand-in for the site's backend (api.cloud.portal.example and service.example), which can't be had here:
// serves the paths the app calls over HTTPS on 127.0.0.1:443 from backend.properties, and keeps the JSON
// each report_web.php POST carries for its caller. The build's hosts file and trust store point the app at it.
package backend;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers each request by its path's last segment: a report_web.php body is queued on reports and
 * answered "success", and any other name gets its backend.properties entry or a 404. Requests are
 * served only after start, and stop shuts the server down.
 */
public class Backend extends Dispatcher {
    public final Properties pages = new Properties();
    public final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final MockWebServer server = new MockWebServer();

    public Backend() throws IOException {
        try (Reader in = new FileReader("stubs/server/backend.properties")) {
            pages.load(in);
        }
    }

    public void start() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server.useHttps(tls.getSocketFactory(), false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 443);
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (name.equals("report_web.php")) {
            reports.add(request.getBody().readUtf8());
            return new MockResponse().setBody("success");
        }
        String page = pages.getProperty(name);
        return page == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(page);
    }
}
