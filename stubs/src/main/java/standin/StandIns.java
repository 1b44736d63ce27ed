/*
 * Stand-ins, not the real servers: an in-memory MongoDB (mongo-java-server) on 127.0.0.1:27017 and a plain
 * sign-in service on 127.0.0.1:8090 that accepts the signs given on the command line.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.bson.Document;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class StandIns {

    public static void main(String[] args) throws IOException {
        // The memory backend keeps all data only inside this process, so it is lost when the
        // program exits, unlike a real MongoDB server, which stores its databases on disk.
        new MongoServer(new MemoryBackend()).bind("127.0.0.1", 27017);
        System.out.println("MongoDB stand-in on 127.0.0.1:27017");

        Set<String> signs = new HashSet<String>(Arrays.asList(args));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        server.createContext("/auth", exchange -> {
            boolean accepted = signs.contains(readBody(exchange).getString("sign"));
            answer(exchange, accepted
                    ? new Document("status", "200").append("errMsg", "")
                    : new Document("status", "401000").append("errMsg", "sign is invalid"));
        });
        server.createContext("/login", exchange -> {
            boolean accepted = signs.contains(readBody(exchange).getString("sign"));
            answer(exchange, accepted
                    ? new Document("statusCode", "10000200").append("info", "")
                    : new Document("statusCode", "10000401").append("info", "sign is invalid"));
        });
        server.start();
        System.out.println("sign-in stand-in on 127.0.0.1:8090, accepting " + signs);
    }

    private static Document readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        return Document.parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, Document json) throws IOException {
        byte[] bytes = json.toJson().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
