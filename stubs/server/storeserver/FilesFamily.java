package storeserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the servers' replacement (tests and the start only): the file hosts. Pictures
 * (img.appstore.example/public/uploads/png/RRGGBB_WxH.png) are plain PNGs of that colour and
 * size, made on request, as are the task list's icons (store.example/task/TASKID.png, a colour of
 * the task's id); ring sounds (img.appstore.example/public/uploads/audio/HERTZ_MILLIS.wav) a
 * sine tone of that pitch and length; APKs (download.appstore.example and download2.appstore.example,
 * /public/uploads/apk/PACKAGE_VERSIONCODE.apk) are the catalogue's template APKs.
 */
final class FilesFamily implements Family {
    private static final String UPLOADS = "/public/uploads/";
    private final Catalogue catalogue;

    FilesFamily(Catalogue catalogue) {
        this.catalogue = catalogue;
    }

    @Override
    public Reply serve(Call call) {
        if (call.host.equals("store.example") && call.path.startsWith("/task/") && call.path.endsWith(".png")) {
            String task = call.path.substring(6, call.path.length() - 4);
            return Reply.file("image/png", png(task.hashCode() & 0xffffff, 96, 96), task);
        }
        if (!call.path.startsWith(UPLOADS)) {
            return null;
        }
        String file = call.path.substring(UPLOADS.length());
        if (call.host.equals("img.appstore.example") && file.startsWith("png/") && file.endsWith(".png")) {
            String[] parts = file.substring(4, file.length() - 4).split("[_x]");
            try {
                int rgb = Integer.parseInt(parts[0], 16);
                int width = Math.min(Integer.parseInt(parts[1]), 1024);
                int height = Math.min(Integer.parseInt(parts[2]), 1024);
                return Reply.file("image/png", png(rgb, width, height), file);
            } catch (RuntimeException e) {
                return Reply.text(404, "no such picture: " + file);
            }
        }
        if (call.host.equals("img.appstore.example") && file.startsWith("audio/") && file.endsWith(".wav")) {
            String[] parts = file.substring(6, file.length() - 4).split("_");
            try {
                int hertz = Math.min(Integer.parseInt(parts[0]), 4000);
                int millis = Math.min(Integer.parseInt(parts[1]), 10000);
                return Reply.file("audio/wav", wav(hertz, millis), file);
            } catch (RuntimeException e) {
                return Reply.text(404, "no such sound: " + file);
            }
        }
        if ((call.host.equals("download.appstore.example") || call.host.equals("download2.appstore.example"))
                && file.startsWith("apk/") && file.endsWith(".apk")) {
            String name = file.substring(4, file.length() - 4);
            int cut = name.lastIndexOf('_');
            Catalogue.App app = cut < 0 ? null : catalogue.byPackage.get(name.substring(0, cut));
            if (app == null || !name.substring(cut + 1).equals(String.valueOf(app.versionCode))) {
                return Reply.text(404, "no such apk: " + file);
            }
            return Reply.file("application/vnd.android.package-archive", catalogue.apk(app), catalogue.apkMd5(app));
        }
        return null;
    }

    /** An RGB PNG of one colour. */
    static byte[] png(int rgb, int width, int height) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A WAV file (8 kHz, 8-bit mono PCM) of a sine tone of this pitch and length. */
    static byte[] wav(int hertz, int millis) {
        int samples = 8 * millis;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / 8000.0)));
        }
        return b.array();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        d.write(name);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
