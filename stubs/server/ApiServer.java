// Stand-in for the app's content server: a small JDK-only HTTP server that answers the ApiService
// calls from the folder it serves and serves that folder's files.
// Run: java stubs/server/ApiServer.java stubs/server/sample 8089
//   GET /getallparallaxwallaper    -> [{"folder_name": "01", "data": [URL of each file]}, ...]
//                                     one object per subfolder of DIR/wallpaper
//   GET /getallparallaxbottom      -> {"bottom": [URL of each file of DIR/bottom]} (likewise
//       /getallparallaxmiddle, /getallparallaxtop)
//   GET /files/<path>              -> that file, only inside DIR
// URLs are made from the request's Host header; anything else is 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class ApiServer {
    public static HttpServer start(File dir, int port) throws IOException {
        File root = dir.getCanonicalFile();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                respond(root, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void respond(File root, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String files = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/";
        String json = null;
        byte[] body = null;
        if (path.equals("/getallparallaxwallaper")) {
            StringBuilder list = new StringBuilder();
            for (File folder : sorted(new File(root, "wallpaper"))) {
                if (folder.isDirectory()) {
                    list.append(list.length() == 0 ? "" : ",").append("{\"folder_name\":\"").append(folder.getName())
                            .append("\",\"data\":").append(urls(files + "wallpaper/" + folder.getName() + "/", folder)).append('}');
                }
            }
            json = "[" + list + "]";
        } else if (path.matches("/getallparallax(bottom|middle|top)")) {
            String type = path.substring("/getallparallax".length());
            json = "{\"" + type + "\":" + urls(files + type + "/", new File(root, type)) + "}";
        } else if (path.startsWith("/files/")) {
            File file = new File(root, path.substring("/files/".length())).getCanonicalFile();
            if (file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
                body = Files.readAllBytes(file.toPath());
            }
        }
        if (json != null) {
            body = json.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static String urls(String prefix, File folder) {
        StringBuilder list = new StringBuilder();
        for (File file : sorted(folder)) {
            list.append(list.length() == 0 ? "\"" : ",\"").append(prefix).append(file.getName()).append('"');
        }
        return "[" + list + "]";
    }

    private static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        files = files == null ? new File[0] : files;
        Arrays.sort(files);
        return files;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
