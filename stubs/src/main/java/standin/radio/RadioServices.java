// Stand-in for internet radio stations (stubs/): a local HTTP server that streams looped audio files with ICY headers and in-band metadata.
package standin.radio;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Radio services on 127.0.0.1 (an ephemeral port), over the stations in standin/radio/stations.json.
 * GET /path of a station answers after a short connect delay with the station's audio file in an
 * endless loop, until the client goes away. An Ogg file's header pages are sent only before the
 * first round, so an Ogg station is one endless logical stream, as from a live encoder. A request
 * with Icy-MetaData: 1 to a station with a title gets icy-metaint and a StreamTitle block after
 * every META_INT audio bytes; icy-name is sent whenever the station has one.
 * Further paths: playlist.pls and playlist.m3u list the audio stations in file order (stream/mp3
 * first) with this server's port; a file under standin/radio/ whose extension is in FILE_TYPES (the
 * HLS tree hls/..., tone550.ts) is served as it is; stream/silent accepts and answers nothing for
 * SILENT_MS, then drops the connection; stream/empty is 200 audio/mpeg without a body; page.html is
 * a small HTML page; api/sor/ is the station directory (StationDirectory). Stations without a file
 * are served by those other routes. Other paths get 404.
 */
public final class RadioServices {
    public static final int META_INT = 2048;
    public static final int SILENT_MS = 10_000;
    private static final int CONNECT_DELAY_MS = 500;
    private static final Map<String, String> FILE_TYPES = Map.of(
            "m3u8", "application/vnd.apple.mpegurl", "ts", "video/mp2t", "aac", "audio/aac");
    private static final String PAGE = "<!DOCTYPE html><html><head><title>Not a stream</title></head><body><p>No radio here.</p></body></html>\n";
    private static RadioServices instance;

    private final HttpServer server;
    private final List<Station> stations;
    private final StationDirectory directory;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    /** One entry of stations.json; the directory fields serve the station-directory API. */
    public static final class Station {
        public int id;
        public String name, path, file, contentType, icyName, title, country, language, genre;
        public int votes;
        transient byte[] audio;
        /** Where the second and later rounds of the loop start: 0, or after an Ogg file's header pages. */
        transient int loopFrom;
    }

    /** Starts the services once per process; later calls return the running instance. */
    public static synchronized RadioServices start() {
        if (instance == null) instance = new RadioServices();
        return instance;
    }

    private RadioServices() {
        try (InputStream in = resource("stations.json")) {
            stations = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), new TypeToken<List<Station>>() { }.getType());
            for (Station station : stations) {
                if (station.file == null) continue; // served by another route: HLS or a playlist
                try (InputStream audio = resource(station.file)) {
                    station.audio = audio.readAllBytes();
                }
                station.loopFrom = oggAudioStart(station.audio);
                routes.put(station.path, exchange -> stream(exchange, station));
            }
            routes.put("playlist.pls", exchange -> playlist(exchange, true));
            routes.put("playlist.m3u", exchange -> playlist(exchange, false));
            routes.put("page.html", exchange -> send(exchange, "text/html; charset=utf-8", PAGE.getBytes(StandardCharsets.UTF_8)));
            routes.put("stream/empty", exchange -> send(exchange, "audio/mpeg", new byte[0]));
            routes.put("stream/silent", exchange -> pause(SILENT_MS)); // then the connection drops
            try (InputStream version = resource("latest-version.txt")) {
                directory = new StationDirectory(stations, this::url, new String(version.readAllBytes(), StandardCharsets.UTF_8).trim());
            }
            routes.put("api/sor/stations.php", directory::stations);
            routes.put("api/sor/favorite.php", directory::favorite);
            routes.put("api/sor/version.php", directory::version);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("radio services did not start", e);
        }
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-services");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it.
        Thread starter = new Thread(server::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** http://127.0.0.1:port/path */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public List<Station> stations() { return stations; }

    /** The station-directory API served under api/sor/. */
    public StationDirectory directory() { return directory; }

    private void dispatch(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath().substring(1);
            HttpHandler handler = routes.get(path);
            if (handler == null) handler = fileHandler(path);
            if (handler != null) {
                handler.handle(exchange);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException e) {
            // The client went away.
        }
    }

    /** The station's audio in a loop, with a title block after every META_INT bytes when asked. */
    private static void stream(HttpExchange exchange, Station station) throws IOException {
        boolean withMeta = station.title != null && "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        if (!pause(CONNECT_DELAY_MS)) return;
        exchange.getResponseHeaders().set("Content-Type", station.contentType);
        if (station.icyName != null) exchange.getResponseHeaders().set("icy-name", station.icyName);
        if (withMeta) exchange.getResponseHeaders().set("icy-metaint", Integer.toString(META_INT));
        exchange.sendResponseHeaders(200, 0);
        byte[] block = withMeta ? metaBlock(station.title) : new byte[0];
        OutputStream out = exchange.getResponseBody();
        byte[] audio = station.audio;
        for (int pos = 0, untilMeta = META_INT; ; ) {
            int n = Math.min(audio.length - pos, withMeta ? untilMeta : audio.length);
            out.write(audio, pos, n);
            pos += n;
            if (pos == audio.length) pos = station.loopFrom;
            untilMeta -= n;
            if (untilMeta == 0) {
                out.write(block);
                untilMeta = META_INT;
            }
            out.flush();
        }
    }

    /** The audio stations (content type audio/...), in the order of stations.json, as a .pls or .m3u playlist. */
    private void playlist(HttpExchange exchange, boolean pls) throws IOException {
        StringBuilder text = new StringBuilder(pls ? "[playlist]\n" : "#EXTM3U\n");
        String entry = pls ? "File%1$d=%2$s\nTitle%1$d=%3$s\nLength%1$d=-1\n" : "#EXTINF:-1,%3$s\n%2$s\n";
        int n = 0;
        for (Station station : stations) {
            if (station.file != null && station.contentType.startsWith("audio/")) text.append(String.format(entry, ++n, url(station.path), station.name));
        }
        if (pls) text.append("NumberOfEntries=").append(n).append("\nVersion=2\n");
        send(exchange, pls ? "audio/x-scpls" : "audio/x-mpegurl", text.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves a file under standin/radio/ whose extension is in FILE_TYPES; null when there is none. */
    private static HttpHandler fileHandler(String path) throws IOException {
        String type = FILE_TYPES.get(path.substring(path.lastIndexOf('.') + 1));
        InputStream in = type == null || path.contains("..") ? null : optionalResource(path);
        if (in == null) return null;
        try (in) {
            byte[] body = in.readAllBytes();
            return exchange -> send(exchange, type, body);
        }
    }

    /** 200 with the body and its length; an empty body is sent as none. */
    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    /** Where an Ogg file's first audio page starts (the first page with a positive granule position); 0 for other files. */
    private static int oggAudioStart(byte[] a) {
        for (int p = 0; p + 27 <= a.length && a[p] == 'O' && a[p + 1] == 'g' && a[p + 2] == 'g' && a[p + 3] == 'S'; ) {
            if (ByteBuffer.wrap(a, p + 6, 8).order(ByteOrder.LITTLE_ENDIAN).getLong() > 0) return p;
            int segments = a[p + 26] & 0xFF, next = p + 27 + segments;
            for (int i = 0; i < segments && p + 27 + i < a.length; i++) next += a[p + 27 + i] & 0xFF;
            p = next;
        }
        return 0;
    }

    /** Sleeps; false when interrupted. */
    private static boolean pause(int millis) {
        try {
            Thread.sleep(millis);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** A length byte (length / 16), then StreamTitle='...'; padded with zero bytes. */
    private static byte[] metaBlock(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int units = (text.length + 15) / 16;
        byte[] block = new byte[1 + units * 16];
        block[0] = (byte) units;
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    private static InputStream resource(String name) throws IOException {
        InputStream in = optionalResource(name);
        if (in == null) throw new IOException("missing standin/radio/" + name);
        return in;
    }

    private static InputStream optionalResource(String name) {
        return RadioServices.class.getClassLoader().getResourceAsStream("standin/radio/" + name);
    }
}
