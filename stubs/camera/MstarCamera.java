/*
 * Stand-in for the MStar Wi-Fi dash camera (a device, not rebuilt here). It answers the app's HTTP
 * requests from its settings and from a folder used as its SD card. Requests reach it through the
 * JVM proxy setting (absolute URI) or directly (path only); both carry the same path.
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

public class MstarCamera {
    private static final String OK = "0\nOK\n";
    private static final String NO_KEY = "723\n?\n";
    private static final String[] FOLDERS = {"Normal/F", "Normal/R", "Event/F", "Event/R", "Photo/F", "Photo/R", "Parking/F"};
    private static final String[] DEFAULTS = {
            "Camera.Menu.MuteStatus", "ON", "Camera.Menu.VideoClipTime", "1MIN", "Camera.Menu.GSensor", "LEVEL2",
            "Camera.Menu.LCDPower", "1MIN", "Camera.Menu.TimeStamp", "ON", "Camera.Menu.TimeFormat", "YMD",
            "Camera.Menu.EV", "EV0", "Camera.Menu.FWversion", "V1.0.0", "Net.WIFI_AP.SSID", "CARDV",
            "Net.WIFI_AP.CryptoKey", "12345678", "Camera.Preview.Source.1.Camid", "front",
            "Camera.Preview.MJPEG.status.mode", "Videomode", "Camera.Preview.MJPEG.status.record", "Recording",
            "Playback", "exit"};

    public final Map<String, String> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Path mSdCard;
    private HttpServer mServer;
    private int mPhotoCount;

    public MstarCamera(Path sdCard) {
        mSdCard = sdCard;
        try {
            for (String folder : FOLDERS) {
                Files.createDirectories(sdCard.resolve(folder));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        restoreDefaults();
    }

    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", new byte[0]);
            }
        });
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void restoreDefaults() {
        settings.clear();
        for (int i = 0; i < DEFAULTS.length; i += 2) {
            settings.put(DEFAULTS[i], DEFAULTS[i + 1]);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        requests.add(uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        if (path.startsWith("/SD/") || path.startsWith("/thumb/")) {
            Path file = inSdCard(path.substring(path.indexOf('/', 1) + 1));
            if (file == null || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                String type = Files.probeContentType(file);
                send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
            }
            return;
        }
        String text = exchange.getRequestMethod().equals("POST") && path.equals("/") ? upload(exchange)
                : command(path, parseQuery(uri.getRawQuery()));
        send(exchange, text == null ? 404 : 200, "text/plain", text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8));
    }

    /** The reply text of a cgi command, or null when the camera has no such command. */
    private String command(String path, List<String[]> params) throws IOException {
        switch (path) {
            case "/cgi-bin/Config.cgi":
                String action = param(params, "action");
                if (action.equals("get")) return get(params);
                if (action.equals("set")) return set(params);
                if (action.equals("dir") || action.equals("reardir")) {
                    return dir(action.equals("dir") ? "F" : "R", param(params, "property"),
                            Integer.parseInt(param(params, "count", "16")), Integer.parseInt(param(params, "from", "0")));
                }
                if (!action.equals("del")) return null;
                Path file = inSdCard(param(params, "property").replace('$', '/').replaceFirst("^/SD/", ""));
                if (file == null || !Files.isRegularFile(file)) return NO_KEY;
                Files.delete(file);
                return OK;
            case "/cgi-bin/getAllVideoInfo.cgi":
                String type = param(params, "-type", "PARKING");
                StringBuilder sb = new StringBuilder(OK);
                for (Path video : list(type.charAt(0) + type.substring(1).toLowerCase() + "/F")) {
                    sb.append(cameraName(video)).append('\n');
                }
                return sb.toString();
            case "/cgi-bin/getSDInfo.cgi":
                return OK + "TotalSpace=" + mSdCard.toFile().getTotalSpace() + "\nFreeSpace=" + mSdCard.toFile().getUsableSpace() + "\n";
            case "/cgi-bin/setWifi.cgi":
                settings.put("Net.WIFI_AP.CryptoKey", param(params, "-wifikey"));
                return OK;
            case "/cgi-bin/setComm.cgi":
                settings.put(param(params, "-type"), param(params, "-value"));
                return OK;
            case "/cgi-bin/client.cgi":
                settings.put("Client." + param(params, "-macaddr"), param(params, "-operation") + ":" + param(params, "-ip"));
                return OK;
            case "/cgi-bin/BindDev.cgi":
                removeAll("Bind.");
                settings.put("Bind.mac", param(params, "-macaddr"));
                settings.put("Bind.deviceId", UUID.randomUUID().toString());
                return OK + "deviceId=" + settings.get("Bind.deviceId") + "\n";
            case "/cgi-bin/UserConfirm.cgi":
                if (!param(params, "-did").equals(settings.get("Bind.deviceId"))) return "-1\nFAIL\n";
                settings.put("Bind.confirmed", "true");
                return OK;
            case "/cgi-bin/DeleteDev.cgi":
                removeAll("Bind.");
                return OK;
            case "/cgi-bin/checkupgradepktinfo.cgi":
                for (String key : new String[]{"model", "softversion", "pktlen", "md5"}) {
                    String value = param(params, "-" + key, null);
                    if (value != null) settings.put("Update." + key, value);
                }
                return OK;
            case "/cgi-bin/cancelupgrade.cgi":
                removeAll("Update.");
                for (Path upload : list("update")) {
                    Files.delete(upload);
                }
                return OK;
            default:
                return null;
        }
    }

    /** For each property asked: "0\nOK\n" and a "key=value" line per matching key, or "723\n?\n". */
    private String get(List<String[]> params) {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (!p[0].equals("property")) continue;
            StringBuilder lines = new StringBuilder();
            synchronized (settings) {
                settings.forEach((key, value) -> {
                    if (key.equals(p[1]) || key.startsWith(p[1] + ".")) lines.append(key).append('=').append(value).append('\n');
                });
            }
            sb.append(lines.length() == 0 ? NO_KEY : OK + lines);
        }
        return sb.toString();
    }

    /** Applies each property/value pair in order; a capture in playback mode is refused with "666\n?\n". */
    private String set(List<String[]> params) throws IOException {
        String property = null;
        for (String[] p : params) {
            if (p[0].equals("property")) {
                property = p[1];
                continue;
            } else if (!p[0].equals("value") || property == null) {
                continue;
            }
            String value = p[1];
            if (property.equals("Video") && value.equals("capture")) {
                if ("enter".equals(settings.get("Playback"))) return "666\n?\n";
                takePhoto();
            } else if (property.equals("Video") && (value.equals("mute") || value.equals("unmute"))) {
                settings.put("Camera.Menu.MuteStatus", value.equals("mute") ? "OFF" : "ON");
            } else if (property.equals("Exposure")) {
                settings.put("Camera.Menu.EV", value);
            } else if (property.equals("SD0") && value.equals("format")) {
                try (Stream<Path> files = Files.walk(mSdCard)) {
                    for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                        Files.delete(file);
                    }
                }
            } else if (property.equals("FactoryReset")) {
                restoreDefaults();
            } else if (property.equals("Net") && value.equals("reset")) {
                settings.merge("Net.ResetCount", "1", (a, b) -> String.valueOf(Integer.parseInt(a) + 1));
            } else {
                settings.put(property, value);
            }
        }
        return OK;
    }

    private void takePhoto() throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB(mPhotoCount * 0.15f, 0.6f, 0.9f)));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        String side = "rear".equals(settings.get("Camera.Preview.Source.1.Camid")) ? "R" : "F";
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_" + ++mPhotoCount + ".JPG";
        ImageIO.write(image, "jpg", mSdCard.resolve("Photo/" + side + "/" + name).toFile());
    }

    /**
     * File list page, one line without whitespace:
     * <?xml version="1.0" encoding="UTF-8"?><DCIM>
     * <file><name>/SD/Normal/F/a.MP4</name><size>bytes</size><duration>whole seconds, 0 for photos
     * or no mvhd box</duration><create>yyyy/MM/dd HH:mm:ss, last modified</create></file>... (one per
     * file of the page, sorted by name) <count>files left after this page, 0 when none</count></DCIM>
     */
    private String dir(String side, String property, int count, int from) throws IOException {
        boolean photo = "Picture".equals(property);
        List<Path> files = list((photo ? "Photo" : property) + "/" + side);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DCIM>");
        int end = Math.min(files.size(), from + count);
        for (int i = from; i < end; i++) {
            Path file = files.get(i);
            sb.append("<file><name>").append(cameraName(file))
                    .append("</name><size>").append(Files.size(file))
                    .append("</size><duration>").append(photo ? 0 : duration(file))
                    .append("</duration><create>").append(format.format(new Date(file.toFile().lastModified())))
                    .append("</create></file>");
        }
        return sb.append("<count>").append(Math.max(0, files.size() - end)).append("</count></DCIM>").toString();
    }

    /** Length in seconds from the MP4 'mvhd' box (inside 'moov'), or 0 when there is none. */
    private static long duration(Path file) {
        try (RandomAccessFile f = new RandomAccessFile(file.toFile(), "r")) {
            long pos = 0, end = f.length();
            byte[] type = new byte[4];
            while (pos + 8 <= end) {
                f.seek(pos);
                long size = f.readInt() & 0xffffffffL, header = 8;
                f.readFully(type);
                if (size == 1) {
                    size = f.readLong();
                    header = 16;
                } else if (size == 0) {
                    size = end - pos;
                }
                String name = new String(type, StandardCharsets.ISO_8859_1);
                if (name.equals("mvhd")) {
                    int version = f.readUnsignedByte();
                    f.skipBytes(3 + (version == 1 ? 16 : 8));
                    long timescale = f.readInt() & 0xffffffffL;
                    long length = version == 1 ? f.readLong() : f.readInt() & 0xffffffffL;
                    return timescale == 0 ? 0 : (length + timescale / 2) / timescale;
                }
                if (size < header) break;
                if (name.equals("moov")) {
                    end = Math.min(end, pos + size);
                    pos += header;
                } else {
                    pos += size;
                }
            }
        } catch (IOException e) {
            return 0;
        }
        return 0;
    }

    /** Keeps the one multipart part's bytes as update/<filename>. */
    private String upload(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        int start = text.indexOf("\r\n\r\n");
        if (!b.find() || !name.find() || start < 0 || text.indexOf("\r\n--" + b.group(1), start) < 0) return "-1\nFAIL\n";
        int end = text.indexOf("\r\n--" + b.group(1), start);
        Files.createDirectories(mSdCard.resolve("update"));
        Files.write(mSdCard.resolve("update").resolve(Paths.get(name.group(1)).getFileName()), Arrays.copyOfRange(body, start + 4, end));
        return OK;
    }

    private List<Path> list(String folder) throws IOException {
        Path dir = inSdCard(folder);
        if (dir == null || !Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    /** The file at a camera path relative to the SD card, or null when it points outside. */
    private Path inSdCard(String relative) {
        Path file = mSdCard.resolve(relative).normalize();
        return file.startsWith(mSdCard.normalize()) ? file : null;
    }

    /** The name the app knows a file by, e.g. "/SD/Normal/F/a.MP4". */
    private String cameraName(Path file) {
        return "/SD/" + mSdCard.relativize(file).toString().replace('\\', '/');
    }

    private void removeAll(String prefix) {
        settings.keySet().removeIf(key -> key.startsWith(prefix));
    }

    /** Splits a raw query on '&', skipping empty pieces; values are URL-decoded. Order is kept. */
    private static List<String[]> parseQuery(String query) {
        List<String[]> params = new ArrayList<>();
        for (String piece : query == null ? new String[0] : query.split("&")) {
            if (piece.isEmpty()) continue;
            int eq = piece.indexOf('=');
            params.add(new String[]{decode(eq < 0 ? piece : piece.substring(0, eq)), eq < 0 ? "" : decode(piece.substring(eq + 1))});
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static String param(List<String[]> params, String name, String fallback) {
        for (String[] p : params) {
            if (p[0].equals(name)) return p[1];
        }
        return fallback;
    }

    private static String param(List<String[]> params, String name) {
        return param(params, name, "");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path sdCard = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("sdcard");
        MstarCamera camera = new MstarCamera(sdCard);
        System.out.println("MstarCamera on port " + camera.start(port) + ", SD card " + sdCard.toAbsolutePath());
    }
}
