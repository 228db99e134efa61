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
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Radio services on 127.0.0.1 (an ephemeral port), over the stations in standin/radio/stations.json.
 * GET /path of a station answers after a short connect delay with the station's audio file in an
 * endless loop, until the client goes away. A request with Icy-MetaData: 1 to a station with a title
 * gets icy-metaint and a StreamTitle block after every META_INT audio bytes; icy-name is sent
 * whenever the station has one. Other paths get 404.
 */
public final class RadioServices {
    public static final int META_INT = 2048;
    private static final int CONNECT_DELAY_MS = 300;
    private static RadioServices instance;

    private final HttpServer server;
    private final List<Station> stations;
    private final Map<String, HttpHandler> routes = new ConcurrentHashMap<>();

    /** One entry of stations.json; the directory fields serve the station-directory API. */
    public static final class Station {
        public int id;
        public String name, path, file, contentType, icyName, title, country, language, genre;
        public int votes;
        transient byte[] audio;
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
                try (InputStream audio = resource(station.file)) {
                    station.audio = audio.readAllBytes();
                }
                routes.put(station.path, exchange -> stream(exchange, station));
            }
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

    private void dispatch(HttpExchange exchange) {
        try (exchange) {
            HttpHandler handler = routes.get(exchange.getRequestURI().getPath().substring(1));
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
        try {
            Thread.sleep(CONNECT_DELAY_MS);
        } catch (InterruptedException e) {
            return;
        }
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
            pos = (pos + n) % audio.length;
            untilMeta -= n;
            if (untilMeta == 0) {
                out.write(block);
                untilMeta = META_INT;
            }
            out.flush();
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
        InputStream in = RadioServices.class.getClassLoader().getResourceAsStream("standin/radio/" + name);
        if (in == null) throw new IOException("missing standin/radio/" + name);
        return in;
    }
}
