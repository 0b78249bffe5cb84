/*
 * Stand-in for the game's update/file server: a static file server on 127.0.0.1 that serves the server meta files
 * (serverupdate.meta, serverversion.meta), the forced-update version file and the APK from a folder
 * (stubs/server/updatefiles by default: update/meta/ and update/apk/, as the URL strings in res/ name them).
 * Answers GET with the file, 404 with a short page when there is none, and the rest of the file from byte N
 * ("Range: bytes=N-") with 206, as AppUpdateService asks when it resumes a download; each file with its Last-Modified.
 * Start: UpdateFileServer.start(port, folder) (port 18080 by default).
 */
package com.tortatix.mini.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateFileServer {
    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_FOLDER = "stubs/server/updatefiles";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    public static HttpServer start(int port, File folder) throws IOException {
        final File root = folder.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                serve(exchange, root);
            } catch (IOException e) {
                // the client went away (e.g. it only read the headers)
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "update-file-server");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
            byte[] body = "Not Found".getBytes("UTF-8");
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            return;
        }
        long length = file.length();
        long from = 0;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m != null && m.matches()) {
            from = Long.parseLong(m.group(1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
            code = 206;
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
        long count = length - from;
        exchange.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            while (count > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
                if (n < 0)
                    break;
                out.write(buffer, 0, n);
                count -= n;
            }
        }
    }
}
