/*
 * Loads a Bedrock geometry JSON resource into a tree of bones that hold textured cubes, then draws
 * that tree into a VertexConsumer through a PoseStack. The constructor builds every bone, links
 * each one to its parent by name, and keeps parentless bones as roots. render walks only the
 * arm-related roots, while renderSingleBone draws the subtree of any named bone. Each bone pushes
 * a pose, applies its pivot and either its static rotation or the animation's transform, and emits
 * its cube quads. It then recurses into its children and pops, so each child inherits its parent's
 * transform.
 */
package net.pritafen.animator.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.pritafen.animator.api.ISAEAnimation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class SAEBedrockModel {
    /**
     * Maps each bone to its name; a repeated name replaces the earlier bone in this map.
     */
    private final Map<String, Bone> bones = new HashMap<>();
    /**
     * Holds the bones whose parent is not found in bones. Their order comes from HashMap
     * iteration, not from the file.
     */
    private final List<Bone> rootBones = new ArrayList<>();

    /**
     * Any failure, from a missing resource to malformed JSON, is printed and yields a model with
     * no bones, which renders nothing.
     */
    public static SAEBedrockModel load(ResourceLocation location) {
        try (java.io.InputStream in = Minecraft.m_91087_().m_91098_().m_215593_(location).m_215507_()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in)).getAsJsonObject();
            return new SAEBedrockModel(json);
        } catch (Exception e) {
            System.err.println("SAEngine: Failed to load bedrock model at " + location);
            e.printStackTrace();
            return new SAEBedrockModel(new JsonObject()); // Empty fallback
        }
    }

    /**
     * Only the first geometry entry is read. Parents are linked after every bone exists, so a
     * child may appear before its parent in the file.
     */
    private SAEBedrockModel(JsonObject json) {
        if (!json.has("minecraft:geometry")) return;
        JsonArray geometries = json.getAsJsonArray("minecraft:geometry");
        if (geometries.isEmpty()) return;
        
        JsonObject geometry = geometries.get(0).getAsJsonObject();
        if (geometry.has("bones")) {
            JsonArray boneArray = geometry.getAsJsonArray("bones");
            for (JsonElement elem : boneArray) {
                Bone bone = new Bone(elem.getAsJsonObject());
                bones.put(bone.name, bone);
            }

            for (Bone bone : bones.values()) {
                if (bone.parentName != null && bones.containsKey(bone.parentName)) {
                    bones.get(bone.parentName).children.add(bone);
                } else {
                    rootBones.add(bone);
                }
            }
        }
    }

    /**
     * Children of an allowed root are drawn whatever their names, but an arm bone below a root
     * that fails the filter is skipped.
     */
    public void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a, ISAEAnimation animStack, float delta) {
        for (Bone root : rootBones) {
            // Only arm-related root bones (and their children) are rendered
            if (isAllowedBone(root.name)) {
                root.render(poseStack, buffer, packedLight, packedOverlay, r, g, b, a, animStack, delta);
            }
        }
    }

    /**
     * Draws the named bone and its children without any ancestor transforms and without the name
     * filter; an unknown name draws nothing.
     */
    public void renderSingleBone(String boneName, PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a, ISAEAnimation animStack, float delta) {
        Bone bone = bones.get(boneName);
        if (bone != null) {
            bone.render(poseStack, buffer, packedLight, packedOverlay, r, g, b, a, animStack, delta);
        }
    }

    private boolean isAllowedBone(String name) {
        // This is a substring test, so names such as "left_arm_lower" or "hand_r" pass.
        return name.contains("arm") || name.contains("sleeve") || name.contains("finger") || name.contains("thumb") || name.contains("hand");
    }

    private static class Bone {
        String name;
        String parentName;
        Vector3f pivot;
        Vector3f rotation;
        List<Cube> cubes = new ArrayList<>();
        List<Bone> children = new ArrayList<>();

        /**
         * Pivot y is mirrored about 24 pixels, so 22 becomes 2. Rotation x and y are negated and z
         * is kept, all in degrees. A missing pivot or rotation defaults to zero.
         */
        Bone(JsonObject json) {
            this.name = json.get("name").getAsString();
            if (json.has("parent")) this.parentName = json.get("parent").getAsString();
            
            if (json.has("pivot")) {
                JsonArray p = json.getAsJsonArray("pivot");
                this.pivot = new Vector3f(p.get(0).getAsFloat(), 24.0f - p.get(1).getAsFloat(), p.get(2).getAsFloat());
            }
            else this.pivot = new Vector3f(0, 0, 0);

            if (json.has("rotation")) {
                JsonArray r = json.getAsJsonArray("rotation");
                this.rotation = new Vector3f(-r.get(0).getAsFloat(), -r.get(1).getAsFloat(), r.get(2).getAsFloat());
            }
            else this.rotation = new Vector3f(0, 0, 0);
            if (json.has("cubes")) {
                for (JsonElement elem : json.getAsJsonArray("cubes")) {
                    cubes.add(new Cube(elem.getAsJsonObject()));
                }
            }
        }

        /**
         * The push here and the pop at the end must stay paired, because the children render
         * between them and inherit this bone's transform. Pixel units are divided by 16 to get
         * block units.
         */
        void render(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a, ISAEAnimation animStack, float delta) {
            poseStack.m_85836_();
            
            // Apply pivot translation
            poseStack.m_252880_(pivot.x() / 16.0f, pivot.y() / 16.0f, pivot.z() / 16.0f);
            
            // Use SAEngine's track transformation if available
            if (animStack != null && animStack.isActive()) {
                // For example, "right_arm" becomes "rightArm", the part name used to query
                // animStack.
                String ccName = camelCase(name);
                // Default pose positions of the player model parts
                float defX = 0, defY = 0, defZ = 0;
                if (ccName.equals("rightArm")) { defX = -5.0f; defY = 2.0f; defZ = 0.0f; }
                else if (ccName.equals("leftArm")) { defX = 5.0f; defY = 2.0f; defZ = 0.0f; }
                else if (ccName.equals("rightLeg")) { defX = -1.9f; defY = 12.0f; defZ = 0.1f; }
                else if (ccName.equals("leftLeg")) { defX = 1.9f; defY = 12.0f; defZ = 0.1f; }

                // The rest position is passed as the default, so an unanimated part adds no
                // offset. A rightArm at x -4 gives dx = (-4 + 5) / 16 = 1/16.
                Vector3f animPos = animStack.get3DTransform(ccName, ISAEAnimation.TransformType.POSITION, delta, new Vector3f(defX, defY, defZ));
                // We need the diff because the bone's pivot translation is already applied.
                float dx = (animPos.x() - defX) / 16.0f;
                float dy = (animPos.y() - defY) / 16.0f;
                float dz = (animPos.z() - defZ) / 16.0f;
                
                poseStack.m_252880_(dx, dy, dz);
                
                // The static degrees are converted to radians and added to animRot, then applied
                // in z, y, x order.
                Vector3f animRot = animStack.get3DTransform(ccName, ISAEAnimation.TransformType.ROTATION, delta, new Vector3f(0, 0, 0));
                
                // Combine static bone rotation and dynamic animation rotation
                poseStack.m_252781_(Axis.f_252403_.m_252961_(animRot.z() + rotation.z() * ((float)Math.PI / 180F)));
                poseStack.m_252781_(Axis.f_252436_.m_252961_(animRot.y() + rotation.y() * ((float)Math.PI / 180F)));
                poseStack.m_252781_(Axis.f_252529_.m_252961_(animRot.x() + rotation.x() * ((float)Math.PI / 180F)));
            } else {
                // Apply Bedrock rotation if no animation
                poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation.z()));
                poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation.y()));
                poseStack.m_252781_(Axis.f_252529_.m_252977_(rotation.x()));
            }
            
            // Reset pivot translation
            poseStack.m_252880_(-pivot.x() / 16.0f, -pivot.y() / 16.0f, -pivot.z() / 16.0f);

            // The matrices are read after the pivot round trip, so cube corners stored in model
            // space turn about the pivot.
            Matrix4f pose = poseStack.m_85850_().m_252922_();
            Matrix3f normal = poseStack.m_85850_().m_252943_();

            for (Cube cube : cubes) {
                cube.render(pose, normal, buffer, packedLight, packedOverlay, r, g, b, a);
            }

            for (Bone child : children) {
                child.render(poseStack, buffer, packedLight, packedOverlay, r, g, b, a, animStack, delta);
            }

            poseStack.m_85849_();
        }

        /**
         * Drops each underscore and upper-cases the character after it. For example, "a__b" gives
         * "aB", and a trailing underscore is simply removed.
         */
        private String camelCase(String s) {
            StringBuilder sb = new StringBuilder();
            boolean upperNext = false;
            for (char c : s.toCharArray()) {
                if (c == '_') {
                    upperNext = true;
                } else if (upperNext) {
                    sb.append(Character.toUpperCase(c));
                    upperNext = false;
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }
    }

    /**
     * Holds up to six faces; a face absent from the uv object stays null and is skipped when
     * rendering.
     */
    private static class Cube {
        Quad[] quads = new Quad[6];

        /**
         * The box grows by inflate on every side. Y is flipped as for pivots: origin y 12 with
         * size 12 gives minY 0 and maxY 12 before the division by 16. Corners p1 to p4 lie at minZ
         * and p5 to p8 at maxZ. Only the per-face uv object form is read.
         */
        Cube(JsonObject json) {
            JsonArray o = json.getAsJsonArray("origin");
            JsonArray s = json.getAsJsonArray("size");
            float inflate = json.has("inflate") ? json.get("inflate").getAsFloat() : 0.0f;

            float minX = o.get(0).getAsFloat() - inflate;
            float maxX = o.get(0).getAsFloat() + s.get(0).getAsFloat() + inflate;
            float minY = 24.0f - (o.get(1).getAsFloat() + s.get(1).getAsFloat()) - inflate; // Bedrock Y is inverted vs Java for model JSON
            float maxY = 24.0f - o.get(1).getAsFloat() + inflate;
            float minZ = o.get(2).getAsFloat() - inflate;
            float maxZ = o.get(2).getAsFloat() + s.get(2).getAsFloat() + inflate;

            minX /= 16.0f; maxX /= 16.0f;
            minY /= 16.0f; maxY /= 16.0f;
            minZ /= 16.0f; maxZ /= 16.0f;

            Vector3f p1 = new Vector3f(minX, minY, minZ);
            Vector3f p2 = new Vector3f(maxX, minY, minZ);
            Vector3f p3 = new Vector3f(maxX, maxY, minZ);
            Vector3f p4 = new Vector3f(minX, maxY, minZ);
            Vector3f p5 = new Vector3f(minX, minY, maxZ);
            Vector3f p6 = new Vector3f(maxX, minY, maxZ);
            Vector3f p7 = new Vector3f(maxX, maxY, maxZ);
            Vector3f p8 = new Vector3f(minX, maxY, maxZ);

            // Per-face UVs, normalized for a 64x64 texture
            JsonObject uvs = json.getAsJsonObject("uv");
            // Each face lists its corners in the order the Quad UV corners expect. Up uses the
            // min-Y corners with normal -Y because Y is flipped.
            quads[0] = buildQuad(uvs, "north", p3, p2, p1, p4, 0, 0, -1);
            quads[1] = buildQuad(uvs, "south", p8, p5, p6, p7, 0, 0, 1);
            quads[2] = buildQuad(uvs, "east", p7, p6, p2, p3, 1, 0, 0);
            quads[3] = buildQuad(uvs, "west", p4, p1, p5, p8, -1, 0, 0);
            quads[4] = buildQuad(uvs, "up", p2, p6, p5, p1, 0, -1, 0);
            quads[5] = buildQuad(uvs, "down", p7, p3, p4, p8, 0, 1, 0);
        }

        /**
         * For example, uv [16, 20] with uv_size [4, 12] gives u from 0.25 to 0.3125 and v from
         * 0.3125 to 0.5.
         */
        private Quad buildQuad(JsonObject uvs, String face, Vector3f vec0, Vector3f vec1, Vector3f vec2, Vector3f vec3, float nx, float ny, float nz) {
            if (!uvs.has(face)) return null;
            JsonObject faceUv = uvs.getAsJsonObject(face);
            JsonArray uv = faceUv.getAsJsonArray("uv");
            JsonArray size = faceUv.getAsJsonArray("uv_size");
            float texU1 = uv.get(0).getAsFloat() / 64.0f;
            float texV1 = uv.get(1).getAsFloat() / 64.0f;
            float texU2 = (uv.get(0).getAsFloat() + size.get(0).getAsFloat()) / 64.0f;
            float texV2 = (uv.get(1).getAsFloat() + size.get(1).getAsFloat()) / 64.0f;

            return new Quad(vec0, vec1, vec2, vec3, texU1, texV1, texU2, texV2, nx, ny, nz);
        }

        void render(Matrix4f pose, Matrix3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
            for (Quad quad : quads) {
                if (quad != null) quad.render(pose, normal, buffer, packedLight, packedOverlay, r, g, b, a);
            }
        }
    }

    private static class Quad {
        Vector3f[] vertices = new Vector3f[4];
        float[] u = new float[4];
        float[] v = new float[4];
        float nx, ny, nz;

        /**
         * Vertices 0 and 1 sit on the u2 edge with v2 and v1, while vertices 2 and 3 sit on the u1
         * edge with v1 and v2.
         */
        Quad(Vector3f vec0, Vector3f vec1, Vector3f vec2, Vector3f vec3, float texU1, float texV1, float texU2, float texV2, float nx, float ny, float nz) {
            vertices[0] = vec0; vertices[1] = vec1; vertices[2] = vec2; vertices[3] = vec3;
            u[0] = texU2; v[0] = texV2;
            u[1] = texU2; v[1] = texV1;
            u[2] = texU1; v[2] = texV1;
            u[3] = texU1; v[3] = texV2;
            this.nx = nx; this.ny = ny; this.nz = nz;
        }

        /**
         * The normal is transformed once per face. Each corner is copied before mulPosition, so
         * the stored vertices stay in model space across frames.
         */
        void render(Matrix4f pose, Matrix3f normal, VertexConsumer buffer, int packedLight, int packedOverlay, float r, float g, float b, float a) {
            Vector3f n = new Vector3f(nx, ny, nz).mul(normal);
            for (int i = 0; i < 4; i++) {
                Vector3f pos = new Vector3f(vertices[i]).mulPosition(pose);
                buffer.m_5483_(pos.x(), pos.y(), pos.z())
                      .m_85950_(r, g, b, a)
                      .m_7421_(u[i], v[i])
                      .m_86008_(packedOverlay)
                      .m_85969_(packedLight)
                      .m_5601_(n.x(), n.y(), n.z())
                      .m_5752_();
            }
        }
    }
}
