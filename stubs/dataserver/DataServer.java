/*
 * Stand-in for the app's own data server, which can't be had here. It serves, on port 80 of one
 * address (127.0.0.1 unless told otherwise), the three pages that the app reads:
 *   /pz/ipad.html      the server's address, after "ipad>"
 *   /tr/read.php?l=N   level N's timetable for today, a cell a slot: <td class="styleK">H</td>
 *   /tr/event.txt      the event text
 * The timetable comes from a schedule file, a line a level: "<level> <kind>:<hour> ...".
 * Usage: java dataserver.DataServer [schedule] [event text] [address]
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class DataServer {
    private final HttpServer server;

    public DataServer(String address, Path schedule, Path event) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/pz/ipad.html", exchange ->
                reply(exchange, "<html><body><p id=ipad>" + address + "</p></body></html>"));
        server.createContext("/tr/read.php", exchange ->
                reply(exchange, timetable(schedule, exchange.getRequestURI().getQuery())));
        server.createContext("/tr/event.txt", exchange -> reply(exchange, Files.readString(event)));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The level's line of the schedule as table cells; a level with no line gets no table. */
    static String timetable(Path schedule, String query) throws IOException {
        String level = query == null ? "" : query.replaceFirst("^l=", "");
        for (String line : Files.readAllLines(schedule)) {
            String[] fields = line.trim().split("\\s+");
            if (fields[0].equals(level)) {
                StringBuilder cells = new StringBuilder();
                for (int i = 1; i < fields.length; i++) {
                    String[] slot = fields[i].split(":");
                    cells.append("<td class=\"style").append(slot[0]).append("\">").append(slot[1]).append("</td>");
                }
                return "<html><body><table><tr>" + cells + "</tr></table></body></html>";
            }
        }
        return "<html><body>no timetable for level " + level + "</body></html>";
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new DataServer(args.length > 2 ? args[2] : "127.0.0.1",
                Paths.get(args.length > 0 ? args[0] : "stubs/dataserver/schedule.txt"),
                Paths.get(args.length > 1 ? args[1] : "stubs/dataserver/event.txt"));
        System.out.println("data server stand-in on port 80");
    }
}
