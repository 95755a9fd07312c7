// Stand-in for the bundle update server: HTTPS on localhost, serving the files of a folder under their
// sha256 name (a file may also be stored under that name), and raw-deflated under <sha256>.deflate. Run: UpdateServer FOLDER KEYSTORE [PORT]; it prints its base URL.
package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class UpdateServer {
    private UpdateServer() {}

    /** Starts serving folder on localhost (port 0: a free one) and returns the server. */
    public static HttpsServer start(Path folder, String keystore, int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            boolean deflate = name.endsWith(".deflate");
            byte[] body = find(folder, deflate ? name.substring(0, name.length() - ".deflate".length()) : name);
            if (body != null && deflate) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (OutputStream d = new DeflaterOutputStream(out, new Deflater(Deflater.BEST_COMPRESSION, true))) {
                    d.write(body);
                }
                body = out.toByteArray();
            }
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The folder's file named sha, else the one whose content has that sha256, or null. */
    private static byte[] find(Path folder, String sha) throws IOException {
        if (sha.matches("[0-9a-f]{64}") && Files.isRegularFile(folder.resolve(sha))) {
            return Files.readAllBytes(folder.resolve(sha));
        }
        try (var files = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                byte[] content = Files.readAllBytes(file);
                if (HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(content)).equals(sha)) {
                    return content;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        return null;
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Path.of(args[0]), args[1], args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("https://localhost:" + server.getAddress().getPort() + "/");
    }
}
