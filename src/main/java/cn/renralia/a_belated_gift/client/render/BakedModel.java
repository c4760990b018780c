/*
 * Bakes OBJ groups into flat float arrays of 22 floats per vertex and renders them through a
 * VertexConsumer. bake packs each group once into a BakedMesh and indexes the meshes by lowercased
 * group name. renderAll, renderPart and the filtered variants all end in BakedMesh.render.
 * Rendering first tries a bulk writer for triangle data with unscaled texture coordinates.
 * Otherwise it writes each vertex itself, applying the pose matrices, the color, a face alpha
 * override and a UV transform read from static fields on Face. A static volatile flag shared by
 * every model turns the bulk path off once its classes fail to link, until clearBulkFastPathState
 * is called.
 */
package cn.renralia.a_belated_gift.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import mods.flammpfeil.slashblade.client.renderer.model.obj.Face;
import mods.flammpfeil.slashblade.client.renderer.model.obj.GroupObject;
import mods.flammpfeil.slashblade.client.renderer.model.obj.TextureCoordinate;
import mods.flammpfeil.slashblade.client.renderer.model.obj.Vertex;

import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.FastColor;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;

/**
 * An OBJ model whose groups are baked into packed float arrays for rendering.
 */
public final class BakedModel {

    /**
     * Baked meshes in source group order; the list is unmodifiable, and renderAll, renderOnly and
     * renderAllExcept walk it in this order.
     */
    private final List<BakedMesh> meshes;
    /**
     * Lowercased group name to every mesh baked from a group with that name. Duplicate names share
     * one list, and a null name is filed under the empty key. The map is filled only in bake and
     * never changed afterwards.
     */
    private final Map<String, List<BakedMesh>> meshIndex;
    /**
     * Process-wide switch for the bulk path, read on every renderPacked call. Volatile so that a
     * linkage failure seen on one thread stops the bulk path on the others.
     */
    private static volatile boolean bulkWriterLinkageFailed;

    /** Clears the bulk-writer state and re-enables the bulk fast path. */
    public static void clearBulkFastPathState() {
        // Reset before calling clear, so a clear that links and returns leaves the fast path
        // enabled.
        bulkWriterLinkageFailed = false;
        try {
            BladeBulkVertexWriter.clear();
        } catch (LinkageError ignored) {
            // The bulk writer cannot be linked; keep the fast path disabled.
            bulkWriterLinkageFailed = true;
        }
    }

    private BakedModel(List<BakedMesh> meshes, Map<String, List<BakedMesh>> meshIndex) {
        this.meshes = meshes;
        this.meshIndex = meshIndex;
    }

    /**
     * Bakes each group exactly once and puts the same BakedMesh instance in both the ordered list
     * and the name index. Groups [Blade, blade, Hilt] give three meshes, with "blade" mapping to
     * two of them and "hilt" to one.
     */
    public static BakedModel bake(List<GroupObject> groups) {
        List<BakedMesh> baked = new ArrayList<>(groups.size());
        Map<String, List<BakedMesh>> index = new HashMap<>();
        for (GroupObject g : groups) {
            BakedMesh mesh = BakedMesh.bake(g);
            baked.add(mesh);
            // Keys use the same normalize as the lookups, so "Blade" and "BLADE" reach the same
            // entry.
            index.computeIfAbsent(normalize(g.name), k -> new ArrayList<>()).add(mesh);
        }
        // The list is copied to an unmodifiable one. The index is handed over as built and is only
        // read from here on.
        return new BakedModel(List.copyOf(baked), index);
    }

    /**
     * Returns the mesh only when one source group owns the name, otherwise null.
     */
    public BakedMesh getSingleMesh(String name) {
        // Two groups both named "Blade" leave two entries, so this returns null rather than
        // choosing one of them.
        List<BakedMesh> matches = meshIndex.get(normalize(name));
        return matches != null && matches.size() == 1 ? matches.get(0) : null;
    }

    /**
     * True for one or more matching groups, unlike getSingleMesh, which needs exactly one.
     */
    public boolean hasMesh(String name) {
        List<BakedMesh> matches = meshIndex.get(normalize(name));
        return matches != null && !matches.isEmpty();
    }

    /** Renders every baked sub-mesh. */
    public void renderAll(VertexConsumer builder, PoseStack matrix, int packedLight, int color) {
        for (BakedMesh m : meshes) {
            m.render(builder, matrix, packedLight, color);
        }
    }

    /**
     * Renders only sub-meshes whose name matches one of {@code names}.
     */
    public void renderOnly(VertexConsumer builder, PoseStack matrix, int packedLight, int color,
                           String... names) {
        // The outer loop runs over the meshes, so drawing order follows the model and not the
        // order of the names. Matching uses equalsIgnoreCase on the raw group name rather than the
        // lowercased index.
        for (BakedMesh m : meshes) {
            for (String n : names) {
                if (m.name.equalsIgnoreCase(n)) {
                    m.render(builder, matrix, packedLight, color);
                }
            }
        }
    }

    /** Renders meshes matching one semantic group name, independent of source casing. */
    public void renderPart(VertexConsumer builder, PoseStack matrix, int packedLight, int color,
                           String name) {
        // Unknown names render nothing. Several groups sharing a name render in their source
        // order.
        List<BakedMesh> matches = meshIndex.get(normalize(name));
        if (matches == null) {
            return;
        }
        for (BakedMesh m : matches) {
            m.render(builder, matrix, packedLight, color);
        }
    }

    /** Renders every sub-mesh except those whose names are in {@code exclude}. */
    public void renderAllExcept(VertexConsumer builder, PoseStack matrix, int packedLight, int color,
                                String... exclude) {
        // The label lets a single match skip straight to the next mesh, past the render call.
        outer:
        for (BakedMesh m : meshes) {
            for (String n : exclude) {
                if (m.name.equalsIgnoreCase(n)) continue outer;
            }
            m.render(builder, matrix, packedLight, color);
        }
    }

    /**
     * Lowercases with Locale.ROOT so that keys do not depend on the default locale. Null becomes
     * the empty key and never throws.
     */
    private static String normalize(String name) {
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }

    /**
     * Single group of the .obj baked into a compact float array.
     * Stride: {x, y, z, fnx, fny, fnz, snx, sny, snz, u, v, avgU, avgV, flags, midU, midV,
     * tx, ty, tz, bx, by, bz} per vertex.
     */
    public static final class BakedMesh {
        /**
         * Offsets within one vertex's block of STRIDE floats. Vertex k starts at k * STRIDE, so
         * the V of vertex 3 sits at 3 * 22 + 10 = 76.
         */
        static final int PX = 0;
        static final int PY = 1;
        static final int PZ = 2;
        static final int FLAT_NX = 3;
        static final int FLAT_NY = 4;
        static final int FLAT_NZ = 5;
        static final int SMOOTH_NX = 6;
        static final int SMOOTH_NY = 7;
        static final int SMOOTH_NZ = 8;
        static final int U = 9;
        static final int V = 10;
        static final int AVG_U = 11;
        static final int AVG_V = 12;
        /**
         * Flag bits are stored as a float and read back with an (int) cast. Values up to 7 are
         * exact in a float.
         */
        static final int FLAGS = 13;
        // MID_* records the primitive's texture-space centroid; tangent/bitangent hold the
        // primitive's UV orientation frame.
        static final int MID_U = 14;
        static final int MID_V = 15;
        static final int TANGENT_X = 16;
        static final int TANGENT_Y = 17;
        static final int TANGENT_Z = 18;
        static final int BITANGENT_X = 19;
        static final int BITANGENT_Y = 20;
        static final int BITANGENT_Z = 21;
        /**
         * Floats per vertex. Every array loop steps by STRIDE, and every count is an array length
         * divided by it.
         */
        static final int STRIDE = 22;
        /**
         * Flag bits. A vertex carries the smooth normal and the UV slots only when the matching
         * bit is set; otherwise those slots stay 0.
         */
        static final int HAS_SMOOTH_NORMAL = 1;
        static final int HAS_TEXTURE = 2;
        // Set for vertices at local y == 0; Face.alphaOverrideYZZ makes those vertices transparent.
        static final int ALPHA_Y_ZERO = 4;
        /**
         * Half of this is never used: u = 0.75 with a face average of 0.5 is submitted as 0.7495,
         * and u = 0.25 as 0.2505. A u equal to the average moves up.
         */
        static final float TEXTURE_OFFSET = 0.0005F;

        /**
         * Raw group name, in its source casing. renderOnly and renderAllExcept compare against
         * this, not against the index key.
         */
        private final String name;
        private final int drawingMode; // 4 = GL_TRIANGLES, 7 = GL_QUADS
        private final float[] vertices;
        /**
         * Null unless bake built a proxy, that is, for more than 288 vertices, a non-zero longest
         * span and at least one filled segment.
         */
        private final float[] shadowProxyVertices;
        /**
         * Derived from the array length, so it counts every packed vertex of the group, across all
         * its faces.
         */
        private final int vertexCount;
        /**
         * Lazily built by renderEffectLod. Volatile so the double-checked read sees a fully built
         * array. It may hold the very same array as vertices when no reduction applies.
         */
        private volatile float[] effectLodVertices;

        /**
         * Each thread gets its own scratch normal matrix, which is overwritten on every
         * renderPacked call. Concurrent renders therefore never share it.
         */
        private static final ThreadLocal<Matrix3f> NORMAL_MATRIX = ThreadLocal.withInitial(Matrix3f::new);
        // Shadow proxies are boxes over at most eight slices of a mesh's longest axis, built only
        // for meshes with more vertices than the limit.
        private static final int SHADOW_SEGMENTS = 8;
        /**
         * Each box is six floats: minX, maxX, minY, maxY, minZ, maxZ.
         */
        private static final int SHADOW_BOX_STRIDE = 6;
        /**
         * Only meshes above this vertex count get a shadow proxy. Smaller meshes draw their full
         * geometry in the shadow pass.
         */
        private static final int SHADOW_PROXY_VERTEX_LIMIT = 288;
        // Two triangles per box face over the eight box corners (bit 0 = x, bit 1 = y, bit 2 = z).
        private static final int[] BOX_TRIANGLES = {
                0, 2, 3, 0, 3, 1,
                4, 5, 7, 4, 7, 6,
                0, 1, 5, 0, 5, 4,
                2, 6, 7, 2, 7, 3,
                0, 4, 6, 0, 6, 2,
                1, 3, 7, 1, 7, 5
        };
        /**
         * One outward normal per box face, in the same order as the six-index groups of
         * BOX_TRIANGLES. The first group (corners 0, 2, 3, 1) all have bit 2 clear, which is why
         * its normal is -Z.
         */
        private static final float[] BOX_NORMALS = {
                0.0F, 0.0F, -1.0F,
                0.0F, 0.0F, 1.0F,
                0.0F, -1.0F, 0.0F,
                0.0F, 1.0F, 0.0F,
                -1.0F, 0.0F, 0.0F,
                1.0F, 0.0F, 0.0F
        };

        private BakedMesh(String name, int drawingMode, float[] vertices, float[] shadowProxyVertices) {
            this.name = name;
            this.drawingMode = drawingMode;
            this.vertices = vertices;
            this.shadowProxyVertices = shadowProxyVertices;
            // Integer division of the packed length. An empty group gives 0, which isEmpty
            // reports.
            this.vertexCount = vertices.length / STRIDE;
        }

        /**
         * The first pass counts vertices so the array can be sized exactly. The second pass packs
         * each face and then its tangent frame.
         */
        private static BakedMesh bake(GroupObject g) {
            int vertexTotal = 0;
            for (Face f : g.faces) {
                // Faces with a null vertex array add nothing here and are skipped below, which
                // keeps both passes in agreement.
                if (f.vertices != null) {
                    vertexTotal += f.vertices.length;
                }
            }

            float[] packed = new float[vertexTotal * STRIDE];
            int idx = 0;
            for (Face f : g.faces) {
                // Empty faces are skipped as well, so they leave no gap in the packed array.
                if (f.vertices == null || f.vertices.length == 0) continue;
                // Remembered so that bakeTangentFrame can find this face's first vertex once all
                // its vertices are written.
                int faceStart = idx;

                // A missing face normal is computed and stored back on the source Face, so later
                // readers of that Face see it too.
                if (f.faceNormal == null) {
                    f.faceNormal = f.calculateFaceNormal();
                }

                // Average of this face's texture coordinates. With coordinates (0,0), (1,0) and
                // (1,1) it is (0.667, 0.333). It stays 0 when the face has none.
                float avgU = 0f, avgV = 0f;
                if (f.textureCoordinates != null && f.textureCoordinates.length > 0) {
                    for (TextureCoordinate tc : f.textureCoordinates) {
                        avgU += tc.u;
                        avgV += tc.v;
                    }
                    avgU /= f.textureCoordinates.length;
                    avgV /= f.textureCoordinates.length;
                }

                for (int i = 0; i < f.vertices.length; i++) {
                    int o = idx++ * STRIDE;
                    Vertex pos = f.vertices[i];
                    packed[o + PX] = pos.x;
                    packed[o + PY] = pos.y;
                    packed[o + PZ] = pos.z;
                    packed[o + FLAT_NX] = f.faceNormal.x;
                    packed[o + FLAT_NY] = f.faceNormal.y;
                    packed[o + FLAT_NZ] = f.faceNormal.z;

                    int flags = 0;
                    // Normals and texture coordinates are taken by position. A face with fewer
                    // entries than vertices leaves the extra vertices without the flag.
                    if (f.vertexNormals != null && i < f.vertexNormals.length) {
                        Vertex n = f.vertexNormals[i];
                        packed[o + SMOOTH_NX] = n.x;
                        packed[o + SMOOTH_NY] = n.y;
                        packed[o + SMOOTH_NZ] = n.z;
                        flags |= HAS_SMOOTH_NORMAL;
                    }
                    if (f.textureCoordinates != null && i < f.textureCoordinates.length) {
                        TextureCoordinate tc = f.textureCoordinates[i];
                        packed[o + U] = tc.u;
                        packed[o + V] = tc.v;
                        packed[o + AVG_U] = avgU;
                        packed[o + AVG_V] = avgV;
                        flags |= HAS_TEXTURE;
                    }
                    // Only an exact 0 sets the flag; -0.0 compares equal too, but 0.0001 does not.
                    if (pos.y == 0F) {
                        flags |= ALPHA_Y_ZERO;
                    }
                    packed[o + FLAGS] = flags;
                }
                // Must run after the face's vertices are fully written, because it reads their U,
                // V, averages and flags.
                bakeTangentFrame(packed, faceStart, f.vertices.length);
            }
            // A proxy is attempted only above the limit. buildShadowProxy may still return null,
            // for example when every vertex shares one position.
            float[] proxy = vertexTotal > SHADOW_PROXY_VERTEX_LIMIT
                    ? buildShadowProxy(packed, vertexTotal, g.glDrawingMode) : null;
            float[] proxyVertices = proxy == null ? null : buildShadowProxyVertices(proxy);
            return new BakedMesh(g.name, g.glDrawingMode, packed, proxyVertices);
        }

        public String name() {
            return name;
        }

        /** @return true when the source primitive had no usable vertices. */
        public boolean isEmpty() {
            return vertexCount == 0;
        }

        /**
         * Estimated size in bytes of this mesh in a static buffer of the chosen vertex format.
         */
        public long estimatedStaticBytes(boolean texturedOnly) {
            // Bytes per vertex of one of two fixed vertex formats, chosen by texturedOnly.
            int stride = texturedOnly
                    ? DefaultVertexFormat.f_85817_.m_86020_()
                    : DefaultVertexFormat.f_85812_.m_86020_();
            // The cast to long happens before the multiply, so large vertex counts cannot overflow
            // int.
            return (long) vertexCount * stride;
        }

        public void render(VertexConsumer builder, PoseStack matrix, int packedLight, int color) {
            // Full geometry with the mesh's own drawing mode and face alpha applied.
            renderPacked(builder, matrix, packedLight, color, vertices, drawingMode, true);
        }

        /**
         * Renders a lazily built, reduced-detail version of the mesh. Flat triangle meshes are
         * snapped to angular sectors around their center; other meshes render unchanged.
         */
        public void renderEffectLod(VertexConsumer builder, PoseStack matrix, int packedLight, int color) {
            // Double-checked locking: the volatile read skips the lock once built, and the read
            // inside the lock stops two threads from both building it.
            float[] buffer = effectLodVertices;
            if (buffer == null) {
                synchronized (this) {
                    buffer = effectLodVertices;
                    if (buffer == null) {
                        // May return the source array itself, in which case this renders exactly
                        // like render.
                        buffer = buildEffectLod(vertices, vertexCount, drawingMode);
                        effectLodVertices = buffer;
                    }
                }
            }
            // Uses the mesh's drawing mode. Only triangle meshes are ever reduced, so the buffer
            // always matches it.
            renderPacked(builder, matrix, packedLight, color, buffer, drawingMode, true);
        }

        /**
         * Writes one vertex per STRIDE block. applyFaceAlpha is false only for shadow proxies,
         * which then keep the color's own alpha.
         */
        private static void renderPacked(VertexConsumer builder, PoseStack matrix, int packedLight,
                                         int color, float[] buffer, int drawingMode, boolean applyFaceAlpha) {
            // Empty meshes return before any matrix or color is read.
            if (buffer.length == 0) return;
            PoseStack.Pose pose = matrix.m_85850_();
            Matrix4f m = pose.m_252922_();
            // Copied into the thread's scratch matrix so the pose's normal matrix is never changed
            // here.
            Matrix3f n = NORMAL_MATRIX.get().set(pose.m_252943_());

            // Color channels are split once per call, not once per vertex.
            int cr = FastColor.ARGB32.m_13665_(color);
            int cg = FastColor.ARGB32.m_13667_(color);
            int cb = FastColor.ARGB32.m_13669_(color);
            int ca = FastColor.ARGB32.m_13655_(color);

            // The UV scale and offset are read once per call from shared static state on Face.
            // Changing them takes effect on the next render.
            Vector4f uvOperator = Face.uvOperator;
            float uScale = uvOperator.x();
            float vScale = uvOperator.y();
            float uOffset = uvOperator.z();
            float vOffset = uvOperator.w();
            BiFunction<Vector4f, Integer, Integer> alphaOverride = Face.alphaOverride;
            // The bulk writer only handles unscaled texture coordinates with a finite offset.
            if (!bulkWriterLinkageFailed && drawingMode == GL11.GL_TRIANGLES && uScale == 1.0F && vScale == 1.0F
                    && Float.isFinite(uOffset) && Float.isFinite(vOffset)) {
                try {
                    // Returns only when the writer reports that it handled the whole buffer. On
                    // false, drawing falls through to the per-vertex loop below.
                    if (BladeBulkVertexWriter.tryRender(
                            buffer, m, n, builder, packedLight, color, uOffset, vOffset,
                            alphaOverride, applyFaceAlpha)) {
                        // The bulk writer has drawn everything, so the loop below must not run
                        // again.
                        return;
                    }
                } catch (LinkageError error) {
                    // Stop using the bulk path once its classes fail to link.
                    bulkWriterLinkageFailed = true;
                }
            }

            // Identity means a reference-equal match with the no-override function, or no face
            // alpha at all. Every vertex then uses the color's alpha.
            boolean identityAlpha = !applyFaceAlpha || alphaOverride == Face.alphaNoOverride;
            // The y == 0 override is recognised by reference and answered from the baked
            // ALPHA_Y_ZERO flag, with no per-vertex call.
            boolean dynamicAlpha = applyFaceAlpha && alphaOverride == Face.alphaOverrideYZZ;
            // A scratch vector is allocated only for the general case, where the override function
            // is called for every vertex.
            Vector4f alphaPos = identityAlpha || dynamicAlpha ? null : new Vector4f();
            Vector3f normalScratch = new Vector3f();
            for (int i = 0; i < buffer.length; i += STRIDE) {
                float px = buffer[i + PX];
                float py = buffer[i + PY];
                float pz = buffer[i + PZ];
                // Flags go back to int from the float slot. They are exact for the values 0 to 7.
                int flags = (int) buffer[i + FLAGS];

                int alpha;
                if (identityAlpha) {
                    alpha = ca;
                } else if (dynamicAlpha) {
                    alpha = (flags & ALPHA_Y_ZERO) != 0 ? 0 : ca;
                } else {
                    // The override receives the model-space position with w = 1, not the
                    // transformed one, together with the color's alpha.
                    alpha = alphaOverride.apply(alphaPos.set(px, py, pz, 1.0F), ca);
                }
                builder.m_252986_(m, px, py, pz)
                        .m_6122_(cr, cg, cb, alpha);

                if ((flags & HAS_TEXTURE) != 0) {
                    // The scale and offset are applied to both the coordinate and the face
                    // average. Comparing the two after scaling keeps the nudge pointed at the
                    // average even for a negative scale.
                    float submittedU = buffer[i + U] * uScale + uOffset;
                    float submittedV = buffer[i + V] * vScale + vOffset;
                    float submittedAvgU = buffer[i + AVG_U] * uScale + uOffset;
                    float submittedAvgV = buffer[i + AVG_V] * vScale + vOffset;
                    // Nudge texture coordinates slightly toward the face's average coordinate.
                    builder.m_7421_(submittedU + (submittedU > submittedAvgU ? -TEXTURE_OFFSET : TEXTURE_OFFSET),
                            submittedV + (submittedV > submittedAvgV ? -TEXTURE_OFFSET : TEXTURE_OFFSET));
                } else {
                    // Vertices without texture coordinates are still given a UV of (0, 0), because
                    // every vertex written here includes one.
                    builder.m_7421_(0F, 0F);
                }

                // A per-vertex smooth normal wins over the face normal when present. Both are
                // three consecutive floats, so nBase + 1 and nBase + 2 select Y and Z.
                int nBase = (flags & HAS_SMOOTH_NORMAL) != 0 ? SMOOTH_NX : FLAT_NX;
                normalScratch.set(buffer[i + nBase], buffer[i + nBase + 1], buffer[i + nBase + 2]);
                // Transformed by the pose's normal matrix and renormalised, since that matrix may
                // scale.
                normalScratch.mul(n).normalize();
                builder.m_86008_(OverlayTexture.f_118083_)
                        .m_85969_(packedLight)
                        .m_5601_(normalScratch.x(), normalScratch.y(), normalScratch.z())
                        .m_5752_();
            }
        }

        /**
         * Renders shadow geometry. Meshes with a shadow proxy render its segmented boxes as
         * triangles; all others render their full geometry.
         */
        public void renderShadowProxy(VertexConsumer builder, PoseStack matrix, int packedLight, int color) {
            // Without a proxy the shadow pass draws the real mesh, face alpha included.
            if (shadowProxyVertices == null) {
                renderPacked(builder, matrix, packedLight, color, vertices, drawingMode, true);
                return;
            }
            // Proxy boxes are always triangles and skip face alpha, so every proxy vertex keeps
            // the color's alpha.
            renderPacked(builder, matrix, packedLight, color, shadowProxyVertices,
                    GL11.GL_TRIANGLES, false);
        }

        /**
         * Whether {@link #renderShadowProxy} emits triangles.
         */
        public boolean usesTriangleShadowGeometry() {
            // Must stay in step with renderShadowProxy: a proxy means triangles, and otherwise the
            // mesh's own mode decides.
            return shadowProxyVertices != null || drawingMode == GL11.GL_TRIANGLES;
        }

        /**
         * Emits the untransformed mesh with the given light and color into a static buffer.
         */
        public void buildStatic(VertexConsumer buffer, int packedLight, int color) {
            // Unlike renderPacked, the pose, the uvOperator and face alpha are all left out.
            // Positions and UVs go out as baked, with the constant alpha of the color.
            int cr = FastColor.ARGB32.m_13665_(color);
            int cg = FastColor.ARGB32.m_13667_(color);
            int cb = FastColor.ARGB32.m_13669_(color);
            int ca = FastColor.ARGB32.m_13655_(color);
            Vector3f normal = new Vector3f();
            for (int i = 0; i < vertices.length; i += STRIDE) {
                int flags = (int) vertices[i + FLAGS];
                int base = (flags & HAS_SMOOTH_NORMAL) != 0 ? SMOOTH_NX : FLAT_NX;
                // Normalised but not transformed, since the static buffer holds model-space data.
                normal.set(vertices[i + base], vertices[i + base + 1], vertices[i + base + 2]).normalize();
                buffer.m_5483_(vertices[i + PX], vertices[i + PY], vertices[i + PZ])
                        .m_6122_(cr, cg, cb, ca);
                if ((flags & HAS_TEXTURE) != 0) {
                    float u = vertices[i + U];
                    float v = vertices[i + V];
                    // The same nudge toward the face average as the dynamic path, but on raw,
                    // unscaled coordinates.
                    buffer.m_7421_(
                            u + (u > vertices[i + AVG_U] ? -TEXTURE_OFFSET : TEXTURE_OFFSET),
                            v + (v > vertices[i + AVG_V] ? -TEXTURE_OFFSET : TEXTURE_OFFSET));
                } else {
                    buffer.m_7421_(0F, 0F);
                }
                buffer.m_86008_(OverlayTexture.f_118083_).m_85969_(packedLight)
                        .m_5601_(normal.x(), normal.y(), normal.z()).m_5752_();
            }
        }

        /**
         * Emits only positions and texture coordinates into a static buffer.
         */
        public void buildStaticPositionTexture(VertexConsumer buffer) {
            // Writes only position and UV and then ends the vertex, so the target buffer must use
            // a position-and-texture format.
            for (int i = 0; i < vertices.length; i += STRIDE) {
                int flags = (int) vertices[i + FLAGS];
                buffer.m_5483_(vertices[i + PX], vertices[i + PY], vertices[i + PZ]);
                if ((flags & HAS_TEXTURE) != 0) {
                    float u = vertices[i + U];
                    float v = vertices[i + V];
                    buffer.m_7421_(
                            u + (u > vertices[i + AVG_U] ? -TEXTURE_OFFSET : TEXTURE_OFFSET),
                            v + (v > vertices[i + AVG_V] ? -TEXTURE_OFFSET : TEXTURE_OFFSET));
                } else {
                    buffer.m_7421_(0F, 0F);
                }
                buffer.m_5752_();
            }
        }

        /**
         * Expands each proxy box into twelve triangles carrying flat face normals.
         */
        private static float[] buildShadowProxyVertices(float[] bounds) {
            // Each box becomes 36 vertices, so two boxes fill 72 * STRIDE floats.
            int boxCount = bounds.length / SHADOW_BOX_STRIDE;
            float[] result =
                    new float[boxCount * BOX_TRIANGLES.length * STRIDE];
            int vertex = 0;
            for (int b = 0; b < bounds.length; b += SHADOW_BOX_STRIDE) {
                float minX = bounds[b], maxX = bounds[b + 1];
                float minY = bounds[b + 2], maxY = bounds[b + 3];
                float minZ = bounds[b + 4], maxZ = bounds[b + 5];
                for (int i = 0; i < BOX_TRIANGLES.length; i++) {
                    int corner = BOX_TRIANGLES[i];
                    int o = vertex * STRIDE;
                    // Bits 0, 1 and 2 of the corner index pick max over min on X, Y and Z. Corner
                    // 5 (binary 101) is (maxX, minY, maxZ).
                    result[o + PX] = (corner & 1) == 0 ? minX : maxX;
                    result[o + PY] = (corner & 2) == 0 ? minY : maxY;
                    result[o + PZ] = (corner & 4) == 0 ? minZ : maxZ;
                    // Six indices per box face, so indices 0 to 5 take normal 0 (-Z) and 30 to 35
                    // take normal 5 (+X).
                    int normalBase = i / 6 * 3;
                    result[o + FLAT_NX] = BOX_NORMALS[normalBase];
                    result[o + FLAT_NY] = BOX_NORMALS[normalBase + 1];
                    result[o + FLAT_NZ] = BOX_NORMALS[normalBase + 2];
                    vertex++;
                    // Each triangle gets its frame once its third vertex is written. Proxy
                    // vertices have no texture flag, so the frame always comes from the fallback.
                    if (vertex % 3 == 0) {
                        bakeTangentFrame(result, vertex - 3, 3);
                    }
                }
            }
            return result;
        }

        /**
         * Frames are built from the first three vertices only; a quad's fourth vertex gets the
         * same frame. Faces with fewer than three vertices keep zeros in the MID and frame slots.
         */
        private static void bakeTangentFrame(float[] packed, int faceStart, int faceVertexCount) {
            if (faceVertexCount < 3) {
                return;
            }
            // faceStart counts vertices, not floats, so it is scaled by STRIDE here.
            int firstOffset = faceStart * STRIDE;
            // Centroid of the submitted (nudged) texture coordinates of this primitive.
            float avgTextureU = 0.0F;
            float avgTextureV = 0.0F;
            for (int i = 0; i < faceVertexCount; i++) {
                int offset = firstOffset + i * STRIDE;
                avgTextureU += submittedTextureU(packed, offset);
                avgTextureV += submittedTextureV(packed, offset);
            }
            // Untextured vertices count as (0, 0) in this average, because the submitted
            // coordinate is 0 for them.
            avgTextureU /= faceVertexCount;
            avgTextureV /= faceVertexCount;
            int vertex0Offset = firstOffset;
            int vertex1Offset = vertex0Offset + STRIDE;
            int vertex2Offset = vertex1Offset + STRIDE;
            float edge1X = packed[vertex1Offset + PX] - packed[vertex0Offset + PX];
            float edge1Y = packed[vertex1Offset + PY] - packed[vertex0Offset + PY];
            float edge1Z = packed[vertex1Offset + PZ] - packed[vertex0Offset + PZ];
            float edge2X = packed[vertex2Offset + PX] - packed[vertex0Offset + PX];
            float edge2Y = packed[vertex2Offset + PY] - packed[vertex0Offset + PY];
            float edge2Z = packed[vertex2Offset + PZ] - packed[vertex0Offset + PZ];

            float u0 = submittedTextureU(packed, vertex0Offset);
            float v0 = submittedTextureV(packed, vertex0Offset);
            float deltaU1 = submittedTextureU(packed, vertex1Offset) - u0;
            float deltaV1 = submittedTextureV(packed, vertex1Offset) - v0;
            float deltaU2 = submittedTextureU(packed, vertex2Offset) - u0;
            float deltaV2 = submittedTextureV(packed, vertex2Offset) - v0;
            // Ignoring the small nudge, UVs (0,0), (1,0) and (0,1) give deltas (1,0) and (0,1) and
            // a determinant of 1. The tangent is then edge1 and the bitangent edge2.
            float determinant = deltaU1 * deltaV2 - deltaU2 * deltaV1;
            float tangentX;
            float tangentY;
            float tangentZ;
            float bitangentX;
            float bitangentY;
            float bitangentZ;
            // Treat non-finite or near-zero determinants as degenerate before any reciprocal is created.
            if (Float.isFinite(determinant) && Math.abs(determinant) > 0.00000001F) {
                // Standard solve of the UV mapping: each edge equals deltaU times the tangent plus
                // deltaV times the bitangent, for both edges.
                float inverse = 1.0F / determinant;
                tangentX = inverse * (deltaV2 * edge1X - deltaV1 * edge2X);
                tangentY = inverse * (deltaV2 * edge1Y - deltaV1 * edge2Y);
                tangentZ = inverse * (deltaV2 * edge1Z - deltaV1 * edge2Z);
                bitangentX = inverse * (-deltaU2 * edge1X + deltaU1 * edge2X);
                bitangentY = inverse * (-deltaU2 * edge1Y + deltaU1 * edge2Y);
                bitangentZ = inverse * (-deltaU2 * edge1Z + deltaU1 * edge2Z);
                // Vector lengths can still overflow; normalize only when both are usable.
                float tangentLength = vectorLength(tangentX, tangentY, tangentZ);
                // A NaN length from overflow fails the test below, exactly as a zero length does.
                float bitangentLength = vectorLength(bitangentX, bitangentY, bitangentZ);
                if (tangentLength > 0.0F && bitangentLength > 0.0F) {
                    tangentX /= tangentLength;
                    tangentY /= tangentLength;
                    tangentZ /= tangentLength;
                    bitangentX /= bitangentLength;
                    bitangentY /= bitangentLength;
                    bitangentZ /= bitangentLength;
                } else {
                    // Both vectors are replaced together, so a usable tangent is never paired with
                    // a fallback bitangent.
                    float[] fallback = fallbackTangentFrame(packed, vertex0Offset);
                    tangentX = fallback[0];
                    tangentY = fallback[1];
                    tangentZ = fallback[2];
                    bitangentX = fallback[3];
                    bitangentY = fallback[4];
                    bitangentZ = fallback[5];
                }
            } else {
                // Keep a finite basis for polygons with missing or collapsed texture coordinates.
                float[] fallback = fallbackTangentFrame(packed, vertex0Offset);
                // Also taken for a non-finite determinant or one of magnitude 1e-8 or less, such
                // as all three UVs being equal.
                tangentX = fallback[0];
                tangentY = fallback[1];
                tangentZ = fallback[2];
                bitangentX = fallback[3];
                bitangentY = fallback[4];
                bitangentZ = fallback[5];
            }
            // Every vertex of the face gets the same centroid and frame.
            for (int i = 0; i < faceVertexCount; i++) {
                int offset = firstOffset + i * STRIDE;
                packed[offset + MID_U] = avgTextureU;
                packed[offset + MID_V] = avgTextureV;
                packed[offset + TANGENT_X] = tangentX;
                packed[offset + TANGENT_Y] = tangentY;
                packed[offset + TANGENT_Z] = tangentZ;
                packed[offset + BITANGENT_X] = bitangentX;
                packed[offset + BITANGENT_Y] = bitangentY;
                packed[offset + BITANGENT_Z] = bitangentZ;
            }
        }

        /**
         * Builds an orthonormal tangent and bitangent from vertex 0's flat normal alone. A normal
         * (1,0,0) has |x| >= 0.9, so the reference axis is Y, the tangent is (0,0,-1) and the
         * bitangent is (0,-1,0).
         */
        private static float[] fallbackTangentFrame(float[] packed, int vertex0Offset) {
            float normalX = packed[vertex0Offset + FLAT_NX];
            float normalY = packed[vertex0Offset + FLAT_NY];
            float normalZ = packed[vertex0Offset + FLAT_NZ];
            float normalLength = vectorLength(normalX, normalY, normalZ);
            // Written negated so that a NaN length, produced when the squared length overflows,
            // also falls back to the up normal.
            if (!(normalLength > 0.0F)) {
                normalX = 0.0F;
                normalY = 1.0F;
                normalZ = 0.0F;
            } else {
                normalX /= normalLength;
                normalY /= normalLength;
                normalZ /= normalLength;
            }
            // The reference is X unless the normal lies within about 26 degrees of X, in which
            // case it is Y. The reference is never nearly parallel to the normal, so the tangent
            // length below is never zero.
            float referenceX = Math.abs(normalX) < 0.9F ? 1.0F : 0.0F;
            float referenceY = referenceX == 0.0F ? 1.0F : 0.0F;
            // Cross a world axis not parallel to the face normal with that normal so the
            // resulting basis is orthonormal.
            float tangentX = referenceY * normalZ;
            // reference × normal with a zero reference Z. For a normal (0,0,-1) and reference X
            // this gives (0, 1, 0).
            float tangentY = -referenceX * normalZ;
            float tangentZ = referenceX * normalY - referenceY * normalX;
            float tangentLength = vectorLength(tangentX, tangentY, tangentZ);
            tangentX /= tangentLength;
            tangentY /= tangentLength;
            tangentZ /= tangentLength;
            // normal crossed into the tangent gives a unit bitangent with no extra normalising,
            // since both inputs are unit length and perpendicular.
            float bitangentX = tangentY * normalZ - tangentZ * normalY;
            float bitangentY = tangentZ * normalX - tangentX * normalZ;
            float bitangentZ = tangentX * normalY - tangentY * normalX;
            return new float[] {tangentX, tangentY, tangentZ, bitangentX, bitangentY, bitangentZ};
        }

        /**
         * Returns the U that rendering submits before any uvOperator: 0 when untextured, otherwise
         * nudged toward the face average.
         */
        private static float submittedTextureU(float[] packed, int offset) {
            int flags = (int) packed[offset + FLAGS];
            if ((flags & HAS_TEXTURE) == 0) {
                return 0.0F;
            }
            float u = packed[offset + U];
            return u + (u > packed[offset + AVG_U] ? -TEXTURE_OFFSET : TEXTURE_OFFSET);
        }

        /**
         * Same as submittedTextureU, for V.
         */
        private static float submittedTextureV(float[] packed, int offset) {
            int flags = (int) packed[offset + FLAGS];
            if ((flags & HAS_TEXTURE) == 0) {
                return 0.0F;
            }
            float v = packed[offset + V];
            return v + (v > packed[offset + AVG_V] ? -TEXTURE_OFFSET : TEXTURE_OFFSET);
        }

        /**
         * Returns NaN on overflow, and callers test with > 0 so that NaN takes the fallback
         * branch.
         */
        private static float vectorLength(float x, float y, float z) {
            float squaredLength = x * x + y * y + z * z;
            // Squaring huge components can overflow; report that as NaN.
            return Float.isFinite(squaredLength) ? (float) Math.sqrt(squaredLength) : Float.NaN;
        }

        /**
         * Builds the reduced-detail effect mesh. For flat triangle meshes, every vertex is snapped
         * to one of sixteen angular sectors around the center of the dominant plane, and triangles
         * that collapse are dropped. The source is returned unchanged for other meshes or when the
         * reduction saves too little.
         */
        private static float[] buildEffectLod(float[] source, int count, int drawingMode) {
            // Only triangle meshes of at least 12 vertices, i.e. four triangles, are reduced.
            if (drawingMode != GL11.GL_TRIANGLES || count < 12) {
                return source;
            }

            float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
            float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
            for (int i = 0; i < count; i++) {
                int offset = i * STRIDE;
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], source[offset + axis]);
                    max[axis] = Math.max(max[axis], source[offset + axis]);
                }
            }

            // The thinnest axis is treated as the normal of the mesh's plane. Spans (10, 1, 8)
            // choose axis 1, so the plane axes are a = 2 and b = 0.
            float[] span = {max[0] - min[0], max[1] - min[1], max[2] - min[2]};
            int axis = span[0] <= span[1] && span[0] <= span[2] ? 0
                    : span[1] <= span[2] ? 1 : 2;
            int a = (axis + 1) % 3;
            int b = (axis + 2) % 3;
            // With spans (10, 1, 8) the extent is 10, and the thin span of 1 is within 1.5, so the
            // mesh qualifies.
            float planeExtent = Math.max(span[a], span[b]);
            // Only flat meshes qualify: the thinnest axis may be at most 15% of the plane extent.
            if (!(planeExtent > 0.0F) || span[axis] > planeExtent * 0.15F) {
                // Also reached when every vertex sits at one point, since the extent is then 0.
                return source;
            }

            // Sixteen sectors of 22.5 degrees each.
            final int sectors = 16;
            final double angularStep = (Math.PI * 2.0D) / sectors;
            float centerA = (min[a] + max[a]) * 0.5F;
            float centerB = (min[b] + max[b]) * 0.5F;
            // Sized to the source as an upper bound. Dropped triangles are overwritten, and the
            // unused tail is cut off later.
            float[] simplified = new float[source.length];
            int outputVertex = 0;
            // Vertices past the last full triangle are not copied.
            for (int first = 0; first + 2 < count; first += 3) {
                int triangleStart = outputVertex;
                for (int corner = 0; corner < 3; corner++) {
                    int sourceOffset = (first + corner) * STRIDE;
                    // The whole vertex is copied first, so normals, UVs, flags and the thin-axis
                    // coordinate stay as they were. Only the two plane coordinates are rewritten.
                    System.arraycopy(source, sourceOffset, simplified, outputVertex * STRIDE, STRIDE);
                    float relativeA = source[sourceOffset + a] - centerA;
                    float relativeB = source[sourceOffset + b] - centerB;
                    double sourceRadius = Math.sqrt(relativeA * relativeA + relativeB * relativeB);
                    double sourceAngle = Math.atan2(relativeB, relativeA);
                    // The angle rounds to the nearest sector edge while the radius stays the same.
                    // A vertex at 30 degrees gives 30 / 22.5 = 1.33, which rounds to 1, so it
                    // moves to 22.5 degrees.
                    double basis = Math.rint(sourceAngle / angularStep) * angularStep;
                    simplified[outputVertex * STRIDE + a] = centerA + (float) (Math.cos(basis) * sourceRadius);
                    simplified[outputVertex * STRIDE + b] = centerB + (float) (Math.sin(basis) * sourceRadius);
                    outputVertex++;
                }
                // Drop triangles that collapsed after snapping.
                if (isDegenerateTriangle(simplified, triangleStart, planeExtent)) {
                    // Rewinding the output index discards the triangle, and the next one
                    // overwrites its slots.
                    outputVertex = triangleStart;
                }
            }

            int simplifiedLength = outputVertex * STRIDE;
            // Keep the source unless snapping removed more than 15% of it.
            if (simplifiedLength >= source.length * 0.85F) {
                // With 120 source vertices the limit is 102, so at least 21 vertices, that is
                // seven triangles, must be dropped before the reduced copy is used.
                return source;
            }
            float[] result = Arrays.copyOf(simplified, simplifiedLength);

            // Snapping moved positions, so every kept triangle gets a new centroid and tangent
            // frame.
            for (int first = 0; first + 2 < result.length / STRIDE; first += 3) {
                bakeTangentFrame(result, first, 3);
            }
            return result;
        }

        /**
         * Measures twice the triangle's area as the cross product of two edges and compares its
         * squared length to a threshold.
         */
        private static boolean isDegenerateTriangle(float[] vertices, int firstVertex, float planeExtent) {
            int secondOffset = (firstVertex + 1) * STRIDE;
            int thirdOffset = (firstVertex + 2) * STRIDE;
            float abX = vertices[secondOffset + PX] - vertices[firstVertex * STRIDE + PX];
            float abY = vertices[secondOffset + PY] - vertices[firstVertex * STRIDE + PY];
            float abZ = vertices[secondOffset + PZ] - vertices[firstVertex * STRIDE + PZ];
            float acX = vertices[thirdOffset + PX] - vertices[firstVertex * STRIDE + PX];
            float acY = vertices[thirdOffset + PY] - vertices[firstVertex * STRIDE + PY];
            float acZ = vertices[thirdOffset + PZ] - vertices[firstVertex * STRIDE + PZ];
            float crossX = abY * acZ - abZ * acY;
            float crossY = abZ * acX - abX * acZ;
            float crossZ = abX * acY - abY * acX;
            // With an extent of 10 the threshold is 1e-8, so triangles whose cross product is no
            // longer than 1e-4 (area 5e-5) count as collapsed.
            float crossSquared = crossX * crossX + crossY * crossY + crossZ * crossZ;
            // Area threshold scales with the squared plane extent.
            return crossSquared <= planeExtent * planeExtent * planeExtent * planeExtent * 1.0E-12F;
        }

        /**
         * Returns boxes of six floats, one per non-empty segment along the longest axis, or null
         * when the axis has no span or no segment was filled.
         */
        private static float[] buildShadowProxy(float[] source, int vertexCount, int drawingMode) {
            // Approximate the mesh with up to eight boxes sliced along its longest axis.
            float[] min = {Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY};
            // Bounds are gathered over every vertex, including any left over after the last whole
            // primitive.
            float[] max = {Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY};
            for (int i = 0; i < vertexCount; i++) {
                int offset = i * STRIDE;
                for (int axis = 0; axis < 3; axis++) {
                    min[axis] = Math.min(min[axis], source[offset + axis]);
                    max[axis] = Math.max(max[axis], source[offset + axis]);
                }
            }
            // The longest axis is chosen here, not the thinnest as in buildEffectLod.
            float[] span = {max[0] - min[0], max[1] - min[1], max[2] - min[2]};
            int axis = span[0] >= span[1] && span[0] >= span[2] ? 0
                    : span[1] >= span[2] ? 1 : 2;
            float axisMin = min[axis];
            float axisSpan = span[axis];
            if (!(axisSpan > 0.0F)) {
                return null;
            }
            float[] exact = new float[SHADOW_SEGMENTS * SHADOW_BOX_STRIDE];
            // NaN marks a segment that has no point yet. includePoint checks for it and seeds the
            // box from the first point.
            Arrays.fill(exact, Float.NaN);

            // The bin is the vertex's fraction along the axis times 8. With a minimum of 0 and a
            // span of 8, a coordinate of 3.5 falls in bin 3, and the maximum of 8 is clamped into
            // bin 7.
            for (int i = 0; i < vertexCount; i++) {
                int offset = i * STRIDE;
                float coordinate = source[offset + axis];
                int bin = Math.min(SHADOW_SEGMENTS - 1,
                        Math.max(0, (int) ((coordinate - axisMin) / axisSpan * SHADOW_SEGMENTS)));
                includePoint(exact, bin, source[offset], source[offset + 1], source[offset + 2]);
            }

            // Also intersect every primitive edge with each segment's mid-plane, so segments
            // crossed only by edges still get bounds.
            float segmentWidth = axisSpan / SHADOW_SEGMENTS;
            // Vertices are grouped into quads for GL_QUADS and into triangles for any other mode.
            // A trailing partial group is skipped.
            int polygonVertices = drawingMode == GL11.GL_QUADS ? 4 : 3;
            for (int vertex = 0; vertex + polygonVertices - 1 < vertexCount; vertex += polygonVertices) {
                for (int edge = 0; edge < polygonVertices; edge++) {
                    int first = (vertex + edge) * STRIDE;
                    // The modulo closes the polygon, so the last edge runs back to the first
                    // vertex.
                    int second = (vertex + (edge + 1) % polygonVertices) * STRIDE;
                    float a = source[first + axis];
                    float b = source[second + axis];
                    float delta = b - a;
                    // Edges almost perpendicular to the axis would divide by a near-zero delta
                    // below, and their endpoints were already binned.
                    if (Math.abs(delta) < 1.0E-6F) {
                        continue;
                    }
                    float lower = Math.min(a, b);
                    float upper = Math.max(a, b);
                    int firstBin = Math.max(0, Math.min(SHADOW_SEGMENTS - 1,
                            (int) ((lower - axisMin) / axisSpan * SHADOW_SEGMENTS)));
                    int lastBin = Math.max(0, Math.min(SHADOW_SEGMENTS - 1,
                            (int) ((upper - axisMin) / axisSpan * SHADOW_SEGMENTS)));
                    for (int bin = firstBin; bin <= lastBin; bin++) {
                        // With a minimum of 0 and a segment width of 1, bin 3's mid-plane is at
                        // 3.5. An edge from 2 to 5 crosses it at t = 0.5.
                        float plane = axisMin + (bin + 0.5F) * segmentWidth;
                        if (plane < lower || plane > upper) {
                            continue;
                        }
                        float t = (plane - a) / delta;
                        includePoint(exact, bin,
                                lerp(t, source[first], source[second]),
                                lerp(t, source[first + 1], source[second + 1]),
                                lerp(t, source[first + 2], source[second + 2]));
                    }
                }
            }

            // Stretch each box over its full segment and give it a minimum thickness.
            float[] expanded = new float[exact.length];
            int output = 0;
            // A span of 40 gives max(0.02, 0.039) = 0.039. Small models use the 0.02 floor.
            float minimumThickness = Math.max(0.02F, axisSpan / 1024.0F);
            for (int bin = 0; bin < SHADOW_SEGMENTS; bin++) {
                int offset = bin * SHADOW_BOX_STRIDE;
                // Empty segments produce no box, so the output may hold fewer than eight.
                if (Float.isNaN(exact[offset])) {
                    continue;
                }
                float minX = exact[offset], maxX = exact[offset + 1];
                float minY = exact[offset + 2], maxY = exact[offset + 3];
                float minZ = exact[offset + 4], maxZ = exact[offset + 5];
                // Along the chosen axis each box covers its whole segment, so neighbouring boxes
                // meet with no gap.
                float sectionMin = axisMin + bin * segmentWidth;
                float sectionMax = sectionMin + segmentWidth;
                if (axis == 0) {
                    minX = sectionMin;
                    maxX = sectionMax;
                } else if (axis == 1) {
                    minY = sectionMin;
                    maxY = sectionMax;
                } else {
                    minZ = sectionMin;
                    maxZ = sectionMax;
                }
                // Applied on every axis, so flat or edge-on parts still produce boxes with volume.
                float[] thicknessX = ensureThickness(minX, maxX, minimumThickness);
                float[] thicknessY = ensureThickness(minY, maxY, minimumThickness);
                float[] thicknessZ = ensureThickness(minZ, maxZ, minimumThickness);
                minX = thicknessX[0];
                maxX = thicknessX[1];
                minY = thicknessY[0];
                maxY = thicknessY[1];
                minZ = thicknessZ[0];
                maxZ = thicknessZ[1];
                expanded[output++] = minX;
                expanded[output++] = maxX;
                expanded[output++] = minY;
                expanded[output++] = maxY;
                expanded[output++] = minZ;
                expanded[output++] = maxZ;
            }
            // Trimmed to the filled boxes. bake treats null as "no proxy".
            return output == 0 ? null : Arrays.copyOf(expanded, output);
        }

        /**
         * Linear interpolation. t = 0 gives first and t = 1 gives second.
         */
        private static float lerp(float t, float first, float second) {
            return first + t * (second - first);
        }

        /**
         * Grows one segment's box to contain the point. The first point seeds all six bounds,
         * replacing the NaN marker.
         */
        private static void includePoint(float[] proxy, int section, float x, float y, float z) {
            int offset = section * SHADOW_BOX_STRIDE;
            if (Float.isNaN(proxy[offset])) {
                proxy[offset] = proxy[offset + 1] = x;
                proxy[offset + 2] = proxy[offset + 3] = y;
                proxy[offset + 4] = proxy[offset + 5] = z;
                return;
            }
            proxy[offset] = Math.min(proxy[offset], x);
            proxy[offset + 1] = Math.max(proxy[offset + 1], x);
            proxy[offset + 2] = Math.min(proxy[offset + 2], y);
            proxy[offset + 3] = Math.max(proxy[offset + 3], y);
            proxy[offset + 4] = Math.min(proxy[offset + 4], z);
            proxy[offset + 5] = Math.max(proxy[offset + 5], z);
        }

        /**
         * Widens a range narrower than the minimum about its centre. With 1.0 and 1.01 and a
         * minimum of 0.02 it becomes 0.995 to 1.015; wider ranges are returned unchanged.
         */
        private static float[] ensureThickness(float first, float second, float minimum) {
            if (second - first >= minimum) {
                return new float[] {first, second};
            }
            float center = (first + second) * 0.5F;
            return new float[] {center - minimum * 0.5F, center + minimum * 0.5F};
        }
    }
}
