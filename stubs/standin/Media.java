/*
 * Stand-in for the image, sticker, music and video hosts the app loads files from (the Qiniu bucket's
 * media.example, the cdn/drawsvg/imgtn.bdimg/aitaotu/qlogo image hosts, and the files under the stand-in
 * sites). A file uploaded to the Qiniu stand-in is served back under its key; any other file is made in code
 * from its name: PNG/GIF placeholders (size from "WxH" in the name or Qiniu's imageView2 w/h, colour from the
 * path, template faces as masks and bodies with a face hole), SVGA 2.x movies, WAV tones (the seed's music
 * tracks keep their length and pitch), tiny H.264 MP4s made with JCodec, and a zip for the update's APK.
 */
package standin;

import com.alibaba.fastjson.JSONObject;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media implements StandInServer.Handler {

    private static final Pattern SIZE_IN_NAME = Pattern.compile("(\\d{2,4})x(\\d{2,4})");
    private static final Pattern QINIU_THUMB = Pattern.compile("imageView2/\\d/w/(\\d+)/h/(\\d+)");

    private final JSONObject seed;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> made = new ConcurrentHashMap<>();

    Media(JSONObject seed) {
        this.seed = seed;
        System.setProperty("java.awt.headless", "true");
    }

    /** Stores an uploaded file under its key (the path it is served at on media.example). */
    void store(String key, byte[] data) {
        uploads.put(key, data);
    }

    boolean stored(String key) {
        return uploads.containsKey(key);
    }

    /** The URL the app is given for a stored key. */
    String urlOf(String key) {
        if (key == null || key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return seed.getString("mediaBase") + key;
    }

    @Override
    public StandInServer.Response handle(StandInServer.Request request) throws IOException {
        String path = URLDecoder.decode(request.path, "UTF-8");
        byte[] uploaded = uploads.get(path.startsWith("/") ? path.substring(1) : path);
        if (uploaded != null) {
            return StandInServer.Response.bytes(sniff(uploaded), uploaded);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int bang = name.indexOf('!');
        if (bang >= 0) {
            name = name.substring(0, bang);
        }
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9].*$", "");
        String key = request.host + path + "?" + thumbSize(request);
        String fileName = name;
        switch (ext) {
            case "":
            case "png":
            case "jpg":
            case "jpeg":
            case "webp":
            case "bmp":
                return StandInServer.Response.bytes("image/png", made.computeIfAbsent(key, k -> image(request, path, "png")));
            case "gif":
                return StandInServer.Response.bytes("image/gif", made.computeIfAbsent(key, k -> image(request, path, "gif")));
            case "svga":
                return StandInServer.Response.bytes("application/octet-stream", made.computeIfAbsent(key, k -> svga(path)));
            case "wav":
            case "mp3":
                return StandInServer.Response.bytes("audio/wav", made.computeIfAbsent(key, k -> wav(request)));
            case "mp4":
                return StandInServer.Response.bytes("video/mp4", made.computeIfAbsent(key, k -> mp4(path)));
            case "apk":
                return StandInServer.Response.bytes("application/vnd.android.package-archive", made.computeIfAbsent(key, k -> apk(fileName)));
            default:
                return StandInServer.Response.status(404, "no such file: " + path);
        }
    }

    private static String thumbSize(StandInServer.Request request) {
        for (String p : request.params.keySet()) {
            Matcher m = QINIU_THUMB.matcher(p);
            if (m.find()) {
                return m.group(1) + "x" + m.group(2);
            }
        }
        return "";
    }

    private static String sniff(byte[] data) {
        if (data.length > 4 && (data[0] & 0xff) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "image/gif";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (data.length > 8 && data[4] == 'f' && data[5] == 't' && data[6] == 'y' && data[7] == 'p') {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    /** A placeholder picture drawn from the path: its size, its colour and, for template frames, its shape. */
    private static byte[] image(StandInServer.Request request, String path, String format) {
        int w = 240;
        int h = 240;
        String thumb = thumbSize(request);
        Matcher m = SIZE_IN_NAME.matcher(thumb.isEmpty() ? path.substring(path.lastIndexOf('/') + 1) : thumb);
        if (m.find()) {
            w = Math.max(8, Math.min(1024, Integer.parseInt(m.group(1))));
            h = Math.max(8, Math.min(1024, Integer.parseInt(m.group(2))));
        }
        int hash = path.hashCode();
        Color base = Color.getHSBColor((hash & 0xffff) / 65535f, 0.45f, 0.9f);
        BufferedImage img = new BufferedImage(w, h, "gif".equals(format) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("png".equals(format) && name.startsWith("face")) {
            // a template's face mask: opaque where the face goes, clear elsewhere
            g.setColor(Color.WHITE);
            g.fillOval(w / 4, h / 6, w / 2, h * 2 / 3);
        } else {
            g.setColor(base);
            g.fillRect(0, 0, w, h);
            g.setColor(base.darker());
            g.fillOval(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
            g.setColor(base.brighter());
            g.fillRect(0, h - h / 6, w, h / 6);
            if ("png".equals(format) && name.startsWith("body_")) {
                // a template's body frame: the face hole is transparent
                g.setComposite(AlphaComposite.Clear);
                g.fillOval(w / 4, h / 6, w / 2, h * 2 / 3);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** An SVGA 2.x file: zlib-deflated protobuf MovieEntity {1 version, 2 MovieParams {w, h, fps, frames}}. */
    private static byte[] svga(String path) {
        int frames = 20 + Math.abs(path.hashCode() % 20);
        ByteArrayOutputStream params = new ByteArrayOutputStream();
        params.write(0x0d);
        writeFloat(params, 300f);
        params.write(0x15);
        writeFloat(params, 300f);
        params.write(0x18);
        params.write(20);
        params.write(0x20);
        params.write(frames);
        byte[] p = params.toByteArray();
        ByteArrayOutputStream movie = new ByteArrayOutputStream();
        byte[] version = "2.0.0".getBytes(StandardCharsets.US_ASCII);
        movie.write(0x0a);
        movie.write(version.length);
        movie.write(version, 0, version.length);
        movie.write(0x12);
        movie.write(p.length);
        movie.write(p, 0, p.length);
        Deflater deflater = new Deflater();
        deflater.setInput(movie.toByteArray());
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    private static void writeFloat(ByteArrayOutputStream out, float f) {
        byte[] b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(f).array();
        out.write(b, 0, 4);
    }

    /** A 16-bit mono 8 kHz WAV tone; a seed music track keeps its length (time_size seconds) and pitch. */
    private byte[] wav(StandInServer.Request request) {
        double seconds = 1;
        double tone = 440;
        String url = "http://" + request.host + request.path;
        for (Object o : seed.getJSONArray("music")) {
            JSONObject track = (JSONObject) o;
            if (url.equals(track.getString("musicpath"))) {
                seconds = Double.parseDouble(track.getString("time_size"));
                tone = track.getDoubleValue("tone");
            }
        }
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * tone * i / rate) * 8000));
        }
        return b.array();
    }

    /** A one-second 128x96 H.264 MP4 (5 frames a second) whose colour moves from frame to frame. */
    private static byte[] mp4(String path) {
        try {
            File tmp = File.createTempFile("standin", ".mp4");
            try {
                SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(tmp, 5);
                int hash = path.hashCode();
                for (int f = 0; f < 5; f++) {
                    Color c = Color.getHSBColor(((hash & 0xffff) / 65535f + f * 0.1f) % 1f, 0.6f, 0.9f);
                    Picture pic = Picture.create(128, 96, ColorSpace.RGB);
                    byte[] data = pic.getPlaneData(0);
                    for (int i = 0; i < 128 * 96; i++) {
                        boolean square = (i % 128) / 32 == f % 4;
                        data[3 * i] = (byte) ((square ? 255 : c.getRed()) - 128);
                        data[3 * i + 1] = (byte) ((square ? 255 : c.getGreen()) - 128);
                        data[3 * i + 2] = (byte) ((square ? 255 : c.getBlue()) - 128);
                    }
                    encoder.encodeNativeFrame(pic);
                }
                encoder.finish();
                return Files.readAllBytes(tmp.toPath());
            } finally {
                tmp.delete();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The update's package: a zip naming the version it carries (seed app.latestVersionName). */
    private byte[] apk(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            JSONObject app = seed.getJSONObject("app");
            zip.write((name + " " + app.getString("latestVersionName") + " (" + app.getIntValue("latestVersionCode") + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
