/*
 * Serves a folder's files over HTTPS on localhost using a PKCS12 key; a request path that resolves
 * outside the folder or to no regular file gets 404, others get 200, typed application/json for
 * .json names and image/png otherwise.
 */
package server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the pack's feed server: serves the files of a folder over HTTPS on localhost, with
 * the self-signed localhost key in stubs/localhost.p12 (password "changeit"). From the project
 * folder, `java stubs/server/FeedServer.java` serves stubs/feed on https://localhost:8443, the
 * address pack.json names.
 */
public final class FeedServer {
    private FeedServer() {}

    public static HttpsServer start(int port, Path keystore, Path folder) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try(InputStream input = new FileInputStream(keystore.toFile())) { keys.load(input, "changeit".toCharArray()); }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(managers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        Path root = folder.toAbsolutePath().normalize();
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if(!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".json") ? "application/json" : "image/png");
                exchange.sendResponseHeaders(200, Files.size(file));
                try(OutputStream output = exchange.getResponseBody()) { Files.copy(file, output); }
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] arguments) throws Exception {
        start(8443, Paths.get("stubs/localhost.p12"), Paths.get("stubs/feed"));
        System.out.println("Serving stubs/feed on https://localhost:8443/");
    }
}
