/*
 * Stand-in for the IP-authentication server, which can't be had here. Not the real server: it
 * answers every request with 403, since no institution subscribes here.
 * Run: java stubs/IpAuthServer.java [port]   (default 8089, the port of the ip_auth_url setting)
 */

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class IpAuthServer {
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            System.out.println("refused " + exchange.getRemoteAddress().getAddress().getHostAddress());
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
        });
        server.start();
        System.out.println("IpAuthServer listening on localhost:" + port);
    }
}
