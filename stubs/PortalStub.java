// Stands in for the campus portal (not compiled into the app): serves notifications, takes crash reports.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PortalStub {
    public static void main(String[] args) throws Exception {
        byte[] notifications = Files.readAllBytes(Path.of(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/api/", exchange -> {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().entrySet()
                    + "\n" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            byte[] answer = exchange.getRequestMethod().equals("GET") ? notifications : new byte[0];
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
    }
}
