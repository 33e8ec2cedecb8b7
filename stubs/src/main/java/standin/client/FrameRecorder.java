package standin.client;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The stand-in client's frame buffer: instead of drawing, it counts the vertices each phase of the
 * frame emits (the model, each render layer, the first-person hands) with their centre, and keeps
 * the body's and each held item's pose.
 */
public class FrameRecorder implements MultiBufferSource {
    private String phase = "other";
    private final Map<String, double[]> vertices = new LinkedHashMap<>();
    private final Map<String, Matrix4f> items = new LinkedHashMap<>();
    private Matrix4f body;

    public static void phase(MultiBufferSource buffer, String phase) {
        if (buffer instanceof FrameRecorder recorder) recorder.phase = phase;
    }

    public void body(Matrix4f pose) {
        body = pose;
    }

    public void item(String hand, Matrix4f pose) {
        items.put(hand, pose);
    }

    public int vertexCount(String phase) {
        double[] group = vertices.get(phase);
        return group == null ? 0 : (int) group[0];
    }

    /**
     * The render type is ignored, so every buffer feeds the tally of the current phase, whereas
     * Minecraft's buffer source hands out a separate buffer per render type that stores the
     * vertices.
     */
    @Override
    public VertexConsumer m_6299_(RenderType type) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                double[] group = vertices.computeIfAbsent(phase, key -> new double[4]);
                group[0]++;
                group[1] += x;
                group[2] += y;
                group[3] += z;
                return this;
            }

            // Every value but the position is dropped, and nothing is stored or drawn.
            @Override public VertexConsumer m_85950_(float r, float g, float b, float a) { return this; }
            @Override public VertexConsumer m_7421_(float u, float v) { return this; }
            @Override public VertexConsumer m_86008_(int overlay) { return this; }
            @Override public VertexConsumer m_85969_(int light) { return this; }
            @Override public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            @Override public void m_5752_() { }
        };
    }

    static String pose(Matrix4f pose) {
        Vector3f t = pose.getTranslation(new Vector3f());
        Vector3f r = pose.getEulerAnglesZYX(new Vector3f());
        return String.format(Locale.ROOT, "at (%.3f, %.3f, %.3f) rot (%.3f, %.3f, %.3f)", t.x, t.y, t.z, r.x, r.y, r.z);
    }

    public String describe() {
        StringBuilder out = new StringBuilder();
        vertices.forEach((name, g) -> out.append(String.format(Locale.ROOT, "  drawn %s: %d vertices, centre (%.3f, %.3f, %.3f)%n",
                name, (int) g[0], g[1] / g[0], g[2] / g[0], g[3] / g[0])));
        if (vertices.isEmpty()) out.append("  drawn: nothing\n");
        if (body != null) out.append("  body pose ").append(pose(body)).append('\n');
        items.forEach((hand, pose) -> out.append("  item ").append(hand).append(' ').append(pose(pose)).append('\n'));
        return out.toString();
    }
}
