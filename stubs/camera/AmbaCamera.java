// Stand-in for the second camera platform (Amba): a device, not rebuilt here. It speaks the camera's JSON
// commands over one TCP connection and answers from its own state (session token, settings) and a folder
// that plays its SD card (/tmp/SD0/ on the device).
package camera;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public class AmbaCamera {
    private static final String SD_PATH = "/tmp/SD0/";
    private static final Map<String, String> DEFAULTS = Map.of("clip_duration", "1min", "Apk_video_res", "1080P",
            "Apk_fw", "V1.0.0", "AP_SSID", "AMBA_CAM", "AP_PASSWD", "12345678", "Apk_streamSrc", "Apk_vin0",
            "recording", "true");
    private static final Map<String, String> FOLDERS = Map.of("video", "Video", "event", "Event",
            "parking", "Parking", "photo", "Photo");
    // an ftyp box: the head of an MP4 file
    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};

    public final Map<String, String> settings = new ConcurrentHashMap<>(DEFAULTS);
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public volatile int heartbeats;
    public volatile Integer token;
    private final Path mSdCard;
    private final List<Socket> mClients = Collections.synchronizedList(new ArrayList<>());
    private ServerSocket mServer;
    private int mCount;

    public AmbaCamera(Path sdCard) {
        mSdCard = sdCard.toAbsolutePath().normalize();
        try {
            for (String folder : FOLDERS.values())
                Files.createDirectories(sdCard.resolve(folder));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Listens on 127.0.0.1 (0 = any free port), returns the port
     */
    public int start(int port) throws IOException {
        mServer = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket client = mServer.accept();
                    mClients.add(client);
                    daemon(() -> serve(client));
                }
            } catch (IOException e) {
                // stopped
            }
        });
        return mServer.getLocalPort();
    }

    public void stop() {
        try {
            mServer.close();
            synchronized (mClients) {
                for (Socket client : mClients)
                    client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Cuts the byte stream into whole JSON objects (braces outside strings) and answers each
     */
    private void serve(Socket client) {
        try (client; InputStream in = new BufferedInputStream(client.getInputStream());
             OutputStream out = client.getOutputStream()) {
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            int depth = 0;
            boolean inString = false, escaped = false;
            for (int b; (b = in.read()) != -1; ) {
                if (depth == 0 && b != '{')
                    continue;
                json.write(b);
                if (escaped) escaped = false;
                else if (inString) {
                    if (b == '\\') escaped = true;
                    else if (b == '"') inString = false;
                } else if (b == '"') inString = true;
                else if (b == '{') depth++;
                else if (b == '}' && --depth == 0) {
                    String command = json.toString(StandardCharsets.UTF_8);
                    json.reset();
                    received.add(command);
                    out.write(answer(command).getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            }
        } catch (IOException e) {
            // client gone
        } finally {
            mClients.remove(client);
        }
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-\\w]+)").matcher(json);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2).replaceAll("\\\\(.)", "$1") : m.group(1);
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String reply(int rval, int id, String rest) {
        return "{\"rval\":" + rval + ",\"msg_id\":" + id + rest + "}";
    }

    private synchronized String answer(String json) {
        String type = field(json, "type"), param = field(json, "param");
        int msgId;
        try {
            msgId = Integer.parseInt(field(json, "msg_id"));
        } catch (NumberFormatException e) {
            msgId = 0;
        }
        if (msgId == 257) {
            token = new Random().nextInt(Integer.MAX_VALUE - 1) + 1;
            return reply(0, msgId, ",\"param\":" + token);
        }
        if (msgId == 258) {
            token = null;
            return reply(0, msgId, "");
        }
        if (token == null || !token.toString().equals(field(json, "token")))
            return reply(-4, msgId, "");
        try {
            switch (msgId) {
                case 3:
                    return reply(0, msgId, ",\"param\":[" + new TreeMap<>(settings).entrySet().stream()
                            .filter(e -> !e.getKey().startsWith("AP_"))
                            .map(e -> "{" + quote(e.getKey()) + ":" + quote(e.getValue()) + "}")
                            .collect(Collectors.joining(",")) + "]");
                case 0x603:
                    return reply(0, msgId, ",\"param\":" + quote("AP_SSID=" + settings.get("AP_SSID") + "\n"
                            + "AP_PASSWD=" + settings.get("AP_PASSWD") + "\n").replace("\n", "\\n"));
                case 0x602:
                    String key = param.substring(0, param.indexOf('='));
                    if (!key.equals("AP_SSID") && !key.equals("AP_PASSWD"))
                        return reply(-1, msgId, "");
                    settings.put(key, param.substring(key.length() + 1));
                    return reply(0, msgId, "");
                case 2:
                    if (type.equals("Apk_default") && param.equals("yes"))
                        settings.putAll(DEFAULTS);
                    else
                        settings.put(type, param);
                    return reply(0, msgId, ",\"type\":" + quote(type));
                case 0x10000002:
                    try (Stream<Path> files = Files.list(mSdCard.resolve(FOLDERS.get(type)))) {
                        return reply(0, msgId, ",\"listing\":[" + files.filter(Files::isRegularFile)
                                .map(f -> "{\"filename\":" + quote(f.getFileName().toString()) + "}")
                                .sorted().collect(Collectors.joining(",")) + "]");
                    }
                case 0x501:
                    Path file = mSdCard.resolve(param.substring(SD_PATH.length())).normalize();
                    boolean deleted = param.startsWith(SD_PATH) && file.startsWith(mSdCard)
                            && Files.isRegularFile(file) && Files.deleteIfExists(file);
                    return reply(deleted ? 0 : -1, msgId, "");
                case 769:
                    ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", newFile("Photo", "JPG"));
                    return reply(0, msgId, "");
                case 0x10000005:
                    Files.write(newFile("Event", "MP4").toPath(), CLIP);
                    return reply(0, msgId, "");
                case 514:
                    settings.put("recording", "false");
                    return reply(0, msgId, "");
                case 0x8000019:
                    heartbeats++;
                    return reply(0, msgId, "");
                default:
                    return reply(-13, msgId, "");
            }
        } catch (IOException | RuntimeException e) {
            return reply(-1, msgId, "");
        }
    }

    /**
     * A new file named date_time_count
     */
    private File newFile(String folder, String ext) {
        File file;
        do {
            file = mSdCard.resolve(folder).resolve(String.format("%1$tY_%1$tm%1$td_%1$tH%1$tM%1$tS_%2$03d.%3$s",
                    new Date(), ++mCount, ext)).toFile();
        } while (file.exists());
        return file;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7878;
        Path sdCard = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("SD0");
        AmbaCamera camera = new AmbaCamera(sdCard);
        System.out.println("AmbaCamera port " + camera.start(port) + ", SD card " + sdCard);
        Thread.currentThread().join();
    }
}
