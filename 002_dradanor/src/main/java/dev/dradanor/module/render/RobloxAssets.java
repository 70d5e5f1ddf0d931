package dev.dradanor.module.render;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Roblox catalog assets for {@link RobloxHats}: ids from links, downloads, and meshes decoded. */
final class RobloxAssets {
    private static final Pattern DIGITS = Pattern.compile("(\\d{3,})");
    private static final Pattern TRIPLE = Pattern.compile("\\[([^\\]]*)]");
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .followRedirects(HttpClient.Redirect.NORMAL).connectTimeout(Duration.ofSeconds(10)).build();

    private RobloxAssets() {
    }

    /** Where an accessory sits: a position and a rotation (rows of a 3x3 matrix), in studs. */
    record Frame(float[] position, float[] rotation) {
        /** The point seen from this frame. */
        float[] toLocal(float[] p) {
            return toLocalDirection(new float[]{p[0] - position[0], p[1] - position[1], p[2] - position[2]});
        }

        /** The direction seen from this frame (the rotation transposed). */
        float[] toLocalDirection(float[] d) {
            float[] r = rotation;
            return new float[]{
                r[0] * d[0] + r[3] * d[1] + r[6] * d[2],
                r[1] * d[0] + r[4] * d[1] + r[7] * d[2],
                r[2] * d[0] + r[5] * d[1] + r[8] * d[2]};
        }
    }

    /** An accessory: its mesh and texture ids, attachment, and how its mesh is sized and placed. */
    record Accessory(long mesh, long texture, String attachment, boolean meshPart, float[] size,
                     float[] initialSize, float[] scale, float[] offset, Frame frame) {
    }

    /** A decoded mesh: {@code triangles} triangles, [x, y, z, u, v, nx, ny, nz] per corner. */
    record Mesh(int triangles, float[] data) {
    }

    /** The asset id in a plain id or a catalog link, or 0 when there is none. */
    static long idIn(String text) {
        Matcher m = DIGITS.matcher(text);
        if (!m.find()) return 0;
        try {
            return Long.parseLong(m.group(1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The asset's file from Roblox's asset delivery service. */
    static byte[] download(long id) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create("https://assetdelivery.roblox.com/v1/asset/?id=" + id))
            .timeout(Duration.ofSeconds(20)).GET().build();
        HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) throw new IOException("Roblox answered " + response.statusCode());
        return response.body();
    }

    /**
     * The accessory described by a model file, or null when the data is no model file (a bare
     * mesh). Binary model files are not read here.
     */
    static Accessory accessory(byte[] data) {
        String head = new String(data, 0, Math.min(8, data.length), StandardCharsets.ISO_8859_1);
        if (!head.startsWith("<roblox")) return null;
        throw new IllegalStateException("accessory model files can't be read yet");
    }

    /** Decodes a mesh file, version 1 (text) or 2 (binary). */
    static Mesh mesh(byte[] data) {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf('\n');
        String version = (eol < 0 ? text : text.substring(0, eol)).trim();
        if (version.startsWith("version 1.")) return textMesh(text.substring(eol + 1), version.equals("version 1.00") ? 0.5f : 1f);
        if (version.equals("version 2.00")) return binaryMesh(ByteBuffer.wrap(data, eol + 1, data.length - eol - 1).order(ByteOrder.LITTLE_ENDIAN));
        throw new IllegalStateException("unsupported mesh " + version);
    }

    private static Mesh textMesh(String body, float scale) {
        List<float[]> triples = new ArrayList<>();
        Matcher m = TRIPLE.matcher(body);
        while (m.find()) {
            String[] parts = m.group(1).split(",");
            triples.add(new float[]{Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim()), Float.parseFloat(parts[2].trim())});
        }
        // Each corner is position, normal, uv.
        int corners = triples.size() / 3 / 3 * 3;
        float[] out = new float[corners * 8];
        for (int k = 0; k < corners; k++) {
            float[] p = triples.get(k * 3), n = triples.get(k * 3 + 1), uv = triples.get(k * 3 + 2);
            put(out, k, p[0] * scale, p[1] * scale, p[2] * scale, uv[0], 1 - uv[1], n);
        }
        return new Mesh(corners / 3, out);
    }

    private static Mesh binaryMesh(ByteBuffer in) {
        int start = in.position();
        int headerSize = Short.toUnsignedInt(in.getShort());
        int vertexSize = Byte.toUnsignedInt(in.get());
        int faceSize = Byte.toUnsignedInt(in.get());
        int vertices = in.getInt();
        int faces = in.getInt();
        in.position(start + headerSize);
        float[][] v = new float[vertices][];
        for (int i = 0; i < vertices; i++) {
            int at = in.position();
            v[i] = new float[]{in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat()};
            in.position(at + vertexSize);
        }
        float[] out = new float[faces * 3 * 8];
        for (int f = 0; f < faces; f++) {
            int at = in.position();
            for (int c = 0; c < 3; c++) {
                float[] p = v[in.getInt()];
                put(out, f * 3 + c, p[0], p[1], p[2], p[6], 1 - p[7], new float[]{p[3], p[4], p[5]});
            }
            in.position(at + faceSize);
        }
        return new Mesh(faces, out);
    }

    private static void put(float[] out, int corner, float x, float y, float z, float u, float v, float[] n) {
        int o = corner * 8;
        out[o] = x;
        out[o + 1] = y;
        out[o + 2] = z;
        out[o + 3] = u;
        out[o + 4] = v;
        out[o + 5] = n[0];
        out[o + 6] = n[1];
        out[o + 7] = n[2];
    }
}
