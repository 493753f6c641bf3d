// Stand-in for the native DRM library behind LibZoneDRM's native methods (libzonedrm can't be had): a Robolectric shadow.
package stubs.drm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.Executors;

/**
 * What LibZoneDRM's natives do, in Java. Registered through robolectric.properties ({@code shadows=} with
 * {@code instrumentedPackages=kr.co.ixtevio.lib.zonedrm}, which also makes System.loadLibrary a no-op there).
 * <ul>
 * <li>startHttpd(root): a local HTTP server on 127.0.0.1 that serves the files under root by their path
 * (GET/HEAD, honouring Range), as the player plays downloaded contents from http://localhost:port/path.</li>
 * <li>saveCertificate: fetches the certificate of a protected file from the DRM server (the URL format given,
 * %s = the file name; headers Client-Id, User-Id, User-Key, Etcinfo, Device-Info) and saves it beside the
 * file, as {@code <file>.cert}. 0 when saved; the server's {@code error-code} (2007 not protected, 3060
 * unregistered device, 3070 refused) or 3070 when it can't be reached, with its message in lastErrorMessage.</li>
 * <li>loadCertificate(file): reads the certificate saved for the file ({@code <file>.cert}), a plain properties
 * file: {@code create-date}, {@code start-date}, {@code end-date} (epoch seconds), {@code access-way} (four
 * comma-separated ints), {@code max-play-count}, {@code cur-play-count}. 0 when read, else a code below with
 * its message in lastErrorMessage.</li>
 * </ul>
 */
@Implements(className = "kr.co.ixtevio.lib.zonedrm.LibZoneDRM")
public class ShadowLibZoneDRM {
    public static final int ERROR_HTTPD = 3010;
    public static final int ERROR_NO_CERTIFICATE = 3020;
    public static final int ERROR_BAD_CERTIFICATE = 3030;
    public static final int ERROR_SERVER = 3070;

    private static HttpServer httpd;
    private static String lastError = "";
    private static String certificateRoot;
    private static String globalCertificate;

    private long createDate, startDate, endDate, maxPlayCount, curPlayCount;
    private final int[] accessWays = new int[4];

    @Implementation
    protected synchronized int nativeStartHttpd(String path, String basePath) {
        if (httpd != null) return 0;
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "zonedrm-httpd");
                t.setDaemon(true);
                return t;
            }));
            final File root = new File(path);
            server.createContext("/", exchange -> serve(root, exchange));
            server.start();
            httpd = server;
            return 0;
        } catch (IOException e) {
            lastError = "httpd: " + e.getMessage();
            return ERROR_HTTPD;
        }
    }

    @Implementation
    protected synchronized int nativeStopHttpd() {
        if (httpd != null) {
            httpd.stop(0);
            httpd = null;
        }
        return 0;
    }

    @Implementation
    protected int nativeGetPort() {
        return httpd != null ? httpd.getAddress().getPort() : 0;
    }

    private static void serve(File root, HttpExchange exchange) throws IOException {
        File file = new File(root, URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long length = file.length(), from = 0, to = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Long.parseLong(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) to = Math.min(Long.parseLong(parts[1]), length - 1);
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Content-Type", "video/mp4");
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : to - from + 1);
        if (!head) {
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
                in.seek(from);
                byte[] buffer = new byte[8192];
                long left = to - from + 1;
                int n;
                while (left > 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) > 0) {
                    out.write(buffer, 0, n);
                    left -= n;
                }
            }
        }
        exchange.close();
    }

    @Implementation
    protected int nativeLoadCertificate(String file, String basePath) {
        File cert = new File(file + ".cert");
        if (!cert.isAbsolute() && certificateRoot != null) cert = new File(certificateRoot, file + ".cert");
        return read(cert);
    }

    @Implementation
    protected int nativeSaveCertificate(String certFormat, String playKey, String customData, String udid,
                                        String requestKey, String privateKey, String certFile, String clientName,
                                        String guid, String path, String encDataIndex) {
        Properties answer = new Properties();
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(String.format(certFormat,
                    URLEncoder.encode(guid, StandardCharsets.UTF_8))).openConnection();
            con.setRequestProperty("Client-Id", playKey);
            con.setRequestProperty("User-Id", customData);
            con.setRequestProperty("User-Key", requestKey);
            con.setRequestProperty("Etcinfo", privateKey);
            con.setRequestProperty("Device-Info", certFile);
            byte[] body;
            try (InputStream in = con.getInputStream()) {
                body = in.readAllBytes();
            }
            answer.load(new StringReader(new String(body, StandardCharsets.UTF_8)));
            if (answer.getProperty("error-code") != null) {
                lastError = answer.getProperty("error-message", "");
                return Integer.parseInt(answer.getProperty("error-code").trim());
            }
            File cert = new File(encDataIndex + ".cert");
            cert.getParentFile().mkdirs();
            Files.write(cert.toPath(), body);
            return 0;
        } catch (IOException | RuntimeException e) {
            lastError = "certificate server: " + e;
            return ERROR_SERVER;
        }
    }

    @Implementation
    protected int nativeLoadGlobalCertificate(String file) {
        return read(new File(file != null ? file : String.valueOf(globalCertificate)));
    }

    private int read(File file) {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            p.load(in);
            createDate = Long.parseLong(p.getProperty("create-date").trim());
            startDate = Long.parseLong(p.getProperty("start-date").trim());
            endDate = Long.parseLong(p.getProperty("end-date").trim());
            String[] ways = p.getProperty("access-way", "0,0,0,0").split(",");
            for (int i = 0; i < accessWays.length; i++) accessWays[i] = i < ways.length ? Integer.parseInt(ways[i].trim()) : 0;
            maxPlayCount = Long.parseLong(p.getProperty("max-play-count", "0").trim());
            curPlayCount = Long.parseLong(p.getProperty("cur-play-count", "0").trim());
            return 0;
        } catch (IOException e) {
            lastError = "no certificate: " + file;
            return ERROR_NO_CERTIFICATE;
        } catch (RuntimeException e) {
            lastError = "bad certificate: " + file;
            return ERROR_BAD_CERTIFICATE;
        }
    }

    @Implementation
    protected void nativeSetCertificateGlobalFile(String file) {
        globalCertificate = file;
    }

    @Implementation
    protected void nativeSetCertificateRoot(String path) {
        certificateRoot = path;
    }

    @Implementation
    protected void nativeSetDebug(int debug) {
    }

    @Implementation
    protected String nativeLastErrorMessage() {
        return lastError;
    }

    @Implementation
    protected int nativeGetAccessWay1() {
        return accessWays[0];
    }

    @Implementation
    protected int nativeGetAccessWay2() {
        return accessWays[1];
    }

    @Implementation
    protected int nativeGetAccessWay3() {
        return accessWays[2];
    }

    @Implementation
    protected int nativeGetAccessWay4() {
        return accessWays[3];
    }

    @Implementation
    protected long nativeGetCreateDate() {
        return createDate;
    }

    @Implementation
    protected long nativeGetStartDate() {
        return startDate;
    }

    @Implementation
    protected long nativeGetEndDate() {
        return endDate;
    }

    @Implementation
    protected long nativeGetMaxPlayCount() {
        return maxPlayCount;
    }

    @Implementation
    protected long nativeGetCurPlayCount() {
        return curPlayCount;
    }
}
