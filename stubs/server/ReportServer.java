/*
 * Stand-in for the reporting server, which can't be had here. It listens on localhost, takes
 * POST /api/v1/report with the multipart "body" (the report's JSON) and "image" (the PNG), keeps
 * each report in its own folder and answers with a message made from what it received.
 *
 * Start: java stubs/server/ReportServer.java [port, default 8080] [folder, default target/reports]
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReportServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path folder = Paths.get(args.length > 1 ? args[1] : "target/reports");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/report", exchange -> handle(exchange, folder));
        server.start();
        System.out.println("Reporting server stand-in on http://localhost:" + port + "/api/v1/, keeping reports in " + folder);
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(.+)").matcher(contentType == null ? "" : contentType);
        if (!exchange.getRequestMethod().equals("POST") || !boundary.find()) {
            answer(exchange, 400, "Expected a multipart POST");
            return;
        }
        Map<String, byte[]> parts = parts(exchange.getRequestBody().readAllBytes(), boundary.group(1));
        byte[] json = parts.get("body");
        if (json == null) {
            answer(exchange, 400, "The report has no body part");
            return;
        }
        Path report = Files.createDirectories(folder.resolve("report-" + System.currentTimeMillis()));
        Files.write(report.resolve("report.json"), json);
        byte[] image = parts.get("image");
        if (image != null) {
            Files.write(report.resolve("screenshot.png"), image);
        }
        Matcher activity = Pattern.compile("\"activity_name\":\"([^\"]*)\"").matcher(new String(json, StandardCharsets.UTF_8));
        answer(exchange, 200, "Report from " + (activity.find() ? activity.group(1) : "an unnamed activity") + " received: "
                + json.length + " bytes of JSON, " + (image == null ? "no" : image.length + " bytes of") + " screenshot");
        System.out.println("Kept " + report);
    }

    /** The multipart parts by their form name; ISO-8859-1 keeps every byte as one char. */
    private static Map<String, byte[]> parts(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void answer(HttpExchange exchange, int status, String message) throws IOException {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
