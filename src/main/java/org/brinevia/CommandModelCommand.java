/*
 * Registers the commandmodels command, which lists model files in the configured folder or runs a
 * given command at every vertex of a model and at points spaced along its edges. The display
 * branch picks a reader by file extension and scales each point. It rotates the point by the
 * source's pitch and yaw about the source position, turns its normal into a yaw and pitch, and
 * runs one execute line per point. Normals come only from readers that also implement
 * NormalProvider, and points without one use (0,1,0).
 */
package org.brinevia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class CommandModelCommand {

    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, BasicallyParticleModelsConfig config) {
        dispatcher.register(class_2170.method_9247("commandmodels")
                // /commandmodels list
                .then(class_2170.method_9247("list").executes(ctx -> {
                    File folder = new File(config.modelFolder);
                    if (!folder.exists() || !folder.isDirectory()) {
                        ctx.getSource().method_9226(() -> class_2561.method_30163("No model folder found."), false);
                        return 0;
                    }

                    // Only files ending in .ply, .stl or .obj in any letter case, whose names are
                    // all ASCII (every char below 128), are listed. listFiles gives null when the
                    // folder cannot be read, which is handled below.
                    File[] files = folder.listFiles((dir, name) -> {
                        String lower = name.toLowerCase();
                        boolean supported = lower.endsWith(".ply") || lower.endsWith(".stl") || lower.endsWith(".obj");
                        boolean isAscii = name.chars().allMatch(c -> c < 128);
                        return supported && isAscii;
                    });

                    if (files == null || files.length == 0) {
                        ctx.getSource().method_9226(() -> class_2561.method_30163("No model files found."), false);
                        return 0;
                    }

                    ctx.getSource().method_9226(() -> class_2561.method_30163("Available models:"), false);

                    for (File file : files) {
                        String modelName = file.getName();
                        String lower = modelName.toLowerCase();

                        String note;
                        try {
                            ModelFileReader reader = readerFor(lower);
                            if (reader == null) {
                                ctx.getSource().method_9226(() -> class_2561.method_30163("- " + modelName + " ⚠ Unsupported format"), false);
                                continue;
                            }
                            // Each file is parsed fully just to count its vertices, and the count
                            // is shown against maxVertexCount; for example, 600 against 512 shows
                            // the warning mark and (600 / 512).
                            int vertexCount = reader.getVertices(file).size();
                            note = vertexCount > config.maxVertexCount
                                    ? " ⚠ (" + vertexCount + " / " + config.maxVertexCount + ")"
                                    : " (" + vertexCount + " / " + config.maxVertexCount + ")";
                        } catch (IOException e) {
                            // A read failure is reported on that file's own line, and the listing
                            // goes on with the next file.
                            note = " ⚠ Failed to read: " + e.getMessage();
                        }

                        String finalNote = note;
                        ctx.getSource().method_9226(() -> class_2561.method_30163("- " + modelName + finalNote), false);
                    }

                    return 1;
                }))
                // /commandmodels display <model> <scale> <edgeDensity> run <subcommand>
                .then(class_2170.method_9247("display")
                    .then(class_2170.method_9244("model", StringArgumentType.string())
                        .then(class_2170.method_9244("scale", DoubleArgumentType.doubleArg(0.01))
                            .then(class_2170.method_9244("edgeDensity", DoubleArgumentType.doubleArg(0.0, 5.0))
                                .then(class_2170.method_9247("run")
                                .fork(dispatcher.getRoot(), ctx -> {
                                    // The fork modifier does the whole job as a side effect and
                                    // returns the empty sources collection on every path, so the
                                    // dispatcher gets no sources to run the forked remainder with.
                                    // The trailing command runs only through runCommand, once per
                                    // point.
                                    String modelName = StringArgumentType.getString(ctx, "model");
                                    double scale = DoubleArgumentType.getDouble(ctx, "scale");
                                    double edgeDensity = DoubleArgumentType.getDouble(ctx, "edgeDensity");
                                    String input = ctx.getInput();
                                    int cmdStart = input.indexOf("commandmodels");
                                    // The subcommand is everything after the first " run " that
                                    // follows the command name; adding 5 skips those characters,
                                    // so input ending in "display cube.obj 2 1 run particle flame"
                                    // gives "particle flame". The argument types keep scale at
                                    // 0.01 or more and edgeDensity between 0 and 5.
                                    int runPos = input.indexOf(" run ", cmdStart);
                                    String subCommand = runPos >= 0 ? input.substring(runPos + 5) : "";
                                    Collection<class_2168> sources = new ArrayList<>();
                                    File modelFile = new File(config.modelFolder, modelName);
                                    // The name is resolved inside the model folder and rejected
                                    // unless its canonical path stays there, so a name such as
                                    // ../other.obj is reported as not found.
                                    if (!isInFolder(config.modelFolder, modelFile) || !modelFile.exists()) {
                                        ctx.getSource().method_9226(() -> class_2561.method_30163("Model file not found: " + modelName), false);
                                        return sources;
                                    }
                                    try {
                                        String lower = modelFile.getName().toLowerCase();
                                        ModelFileReader reader = readerFor(lower);
                                        if (reader == null) {
                                            ctx.getSource().method_9226(() -> class_2561.method_30163("Unsupported model format: " + modelName), false);
                                            return sources;
                                        }
                                        int vertexCount = reader.getVertices(modelFile).size();
                                        // The limit is checked before any command runs, so an
                                        // oversized model produces no points at all.
                                        if (vertexCount > config.maxVertexCount) {
                                            ctx.getSource().method_9226(() -> class_2561.method_30163(
                                                    "Model exceeds max vertex count (" + vertexCount + " / " + config.maxVertexCount + ") and can't be displayed."),
                                                    false);
                                            return sources;
                                        }
                                        List<class_243> vertices = reader.getVertices(modelFile);
                                        List<int[]> edges = reader.getEdges(modelFile);
                                        // normals is null when the reader provides none; otherwise
                                        // it is padded with nulls up to the vertex count. Each
                                        // lookup below falls back to (0,1,0) for a null list, a
                                        // short list or a null entry.
                                        List<class_243> normals = resolveNormals(reader, modelFile, vertices);
                                        class_243 origin = ctx.getSource().method_9222();
                                        class_241 srcRot = ctx.getSource().method_9210();
                                        float srcPitch = srcRot.field_1343;
                                        float srcYaw = srcRot.field_1342;
                                        Matrix4f rotMat = createRotationMatrix(srcPitch, srcYaw);
                                        // ── Vertex placement ─────────────────────────────────────
                                        for (int i = 0; i < vertices.size(); i++) {
                                            // Vertices are placed first, one command each in file
                                            // order, and each uses its normal rotated the same way
                                            // as its position.
                                            class_243 vertex = vertices.get(i);
                                            class_243 normal = (normals != null && i < normals.size() && normals.get(i) != null)
                                                    ? normals.get(i) : new class_243(0, 1, 0);
                                            class_243 worldPos = transform(origin, rotMat, vertex, scale);
                                            class_243 worldNormal = rotateNormal(rotMat, normal);
                                            float[] yawPitch = normalToYawPitch(worldNormal);
                                            runCommand(ctx.getSource(), worldPos, yawPitch[0], yawPitch[1], subCommand);
                                        }
                                        // ── Edge interpolation ───────────────────────────────────
                                        if (edgeDensity > 0) {
                                            for (int[] edge : edges) {
                                                // Edges with fewer than two indices, or with an
                                                // index past the vertex list, are skipped instead of
                                                // failing the whole model.
                                                if (edge.length < 2) continue;
                                                int fromIdx = edge[0], toIdx = edge[1];
                                                if (fromIdx >= vertices.size() || toIdx >= vertices.size()) continue;
                                                class_243 from = vertices.get(fromIdx);
                                                class_243 to = vertices.get(toIdx);
                                                class_243 nFrom = (normals != null && fromIdx < normals.size() && normals.get(fromIdx) != null)
                                                        ? normals.get(fromIdx) : new class_243(0, 1, 0);
                                                class_243 nTo = (normals != null && toIdx < normals.size() && normals.get(toIdx) != null)
                                                        ? normals.get(toIdx) : new class_243(0, 1, 0);
                                                class_243 wFrom = transform(origin, rotMat, from, scale);
                                                class_243 wTo = transform(origin, rotMat, to, scale);
                                                // The segment count is ten per unit of the
                                                // method_1022 value between the transformed
                                                // endpoints, times edgeDensity, truncated and at
                                                // least 1. For example, 2.35 at density 1.0 gives 23
                                                // segments, and a value under 0.2 gives 1 segment
                                                // and no points.
                                                int steps = Math.max(1, (int) (wFrom.method_1022(wTo) * 10 * edgeDensity));
                                                // Starting at 1 and stopping before steps leaves out
                                                // both endpoints, which the vertex pass already
                                                // placed; with 23 steps, t runs from 1/23 to 22/23.
                                                for (int s = 1; s < steps; s++) {
                                                    double t = (double) s / steps;
                                                    // Positions are interpolated after they are
                                                    // transformed, while normals are blended in model
                                                    // space and rotated afterwards.
                                                    class_243 edgePos = lerp(wFrom, wTo, t);
                                                    class_243 edgeNormalModel = lerpNormal(nFrom, nTo, t);
                                                    class_243 edgeNormalWorld = rotateNormal(rotMat, edgeNormalModel);
                                                    float[] yawPitch = normalToYawPitch(edgeNormalWorld);
                                                    runCommand(ctx.getSource(), edgePos, yawPitch[0], yawPitch[1], subCommand);
                                                }
                                            }
                                        }
                                        ctx.getSource().method_9226(() -> class_2561.method_30163("Executed command model: " + modelName), true);
                                    } catch (IOException e) {
                                        ctx.getSource().method_9226(() -> class_2561.method_30163("Failed to read model file: " + e.getMessage()), false);
                                    }
                                    return sources;
                                })
                                )))))
        );
    }

    /**
     * Position is written to six decimals and angles to four, so yaw 90 becomes "rotated 90.0000
     * …". Any exception from running the line is dropped, so the remaining points still run.
     */
    private static void runCommand(class_2168 source, class_243 pos, float yaw, float pitch, String subCommand) {
        String fullCommand = String.format("execute positioned %.6f %.6f %.6f rotated %.4f %.4f run %s",
                pos.field_1352, pos.field_1351, pos.field_1350, yaw, pitch, subCommand);
        try {
            source.method_9211().method_3734().method_44252(source.method_9217(), fullCommand);
        } catch (Exception ignored) {}
    }

    /**
     * Path.startsWith compares whole path components, so a sibling folder whose name merely begins
     * with the model folder's name does not count as inside. If either path cannot be resolved,
     * the answer is false.
     */
    private static boolean isInFolder(String folder, File file) {
        try {
            Path base = new File(folder, ".").getCanonicalFile().toPath();
            return file.getCanonicalFile().toPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Pads the provider's list in place up to the vertex count so that lookups by vertex index
     * stay in range; a longer list is left as it is.
     */
    private static List<class_243> resolveNormals(ModelFileReader reader, File file, List<class_243> vertices) throws IOException {
        if (reader instanceof NormalProvider np) {
            List<class_243> normals = np.getVertexNormals(file);
            while (normals.size() < vertices.size()) normals.add(null);
            return normals;
        }
        return null;
    }

    /**
     * Pitch is minus the arcsine of y, clamped to [-1, 1] so that rounding just past 1 cannot give
     * NaN, and yaw is atan2(-x, z). So (0,1,0) gives pitch -90, (1,0,0) gives yaw -90, and (0,0,1)
     * gives yaw 0.
     */
    static float[] normalToYawPitch(class_243 n) {
        double clampedY = Math.max(-1, Math.min(1, n.field_1351));
        float pitch = (float) Math.toDegrees(-Math.asin(clampedY));
        float yaw = (float) Math.toDegrees(Math.atan2(-n.field_1352, n.field_1350));
        return new float[]{yaw, pitch};
    }

    /**
     * Scales in model space, rotates in float precision, then offsets by origin; with yaw 90 and
     * pitch 0, vertex (1,0,0) at scale 2 lands at origin plus (0,0,2).
     */
    private static class_243 transform(class_243 origin, Matrix4f rot, class_243 v, double scale) {
        Vector3f scaled = new Vector3f((float)(v.field_1352 * scale), (float)(v.field_1351 * scale), (float)(v.field_1350 * scale));
        Vector3f rotated = new Vector3f();
        rot.transformPosition(scaled, rotated);
        return new class_243(origin.field_1352 + rotated.x, origin.field_1351 + rotated.y, origin.field_1350 + rotated.z);
    }

    /**
     * Rotates without translation and renormalizes the result, and a near-zero result falls back
     * to (0,1,0).
     */
    private static class_243 rotateNormal(Matrix4f rot, class_243 n) {
        Vector3f v = new Vector3f((float) n.field_1352, (float) n.field_1351, (float) n.field_1350);
        Vector3f r = new Vector3f();
        rot.transformDirection(v, r);
        double len = Math.sqrt(r.x * r.x + r.y * r.y + r.z * r.z);
        if (len < 1e-10) return new class_243(0, 1, 0);
        return new class_243(r.x / len, r.y / len, r.z / len);
    }

    private static class_243 lerp(class_243 a, class_243 b, double t) {
        return new class_243(a.field_1352 + (b.field_1352 - a.field_1352) * t, a.field_1351 + (b.field_1351 - a.field_1351) * t, a.field_1350 + (b.field_1350 - a.field_1350) * t);
    }

    /**
     * Blends the two normals linearly and renormalizes, so (0,1,0) to (1,0,0) at t = 0.5 gives
     * about (0.707,0.707,0). Opposite normals cancel at their midpoint and fall back to (0,1,0).
     */
    private static class_243 lerpNormal(class_243 a, class_243 b, double t) {
        double x = a.field_1352 + (b.field_1352 - a.field_1352) * t;
        double y = a.field_1351 + (b.field_1351 - a.field_1351) * t;
        double z = a.field_1350 + (b.field_1350 - a.field_1350) * t;
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-10) return new class_243(0, 1, 0);
        return new class_243(x / len, y / len, z / len);
    }

    /**
     * JOML multiplies each rotation on the right, so a vector is turned about X by the pitch first
     * and then about Y by the negated yaw.
     */
    private static Matrix4f createRotationMatrix(float pitch, float yaw) {
        Matrix4f matrix = new Matrix4f().identity();
        matrix.rotateY((float) Math.toRadians(-yaw));
        matrix.rotateX((float) Math.toRadians(pitch));
        return matrix;
    }

    /**
     * Chooses a reader by the extension of the already lower-cased name; any other extension gives
     * null, which both callers report as unsupported.
     */
    static ModelFileReader readerFor(String lowerName) {
        if (lowerName.endsWith(".stl")) return new StlFileReader();
        if (lowerName.endsWith(".obj")) return new ObjFileReader();
        if (lowerName.endsWith(".ply")) return new PlyFileReader();
        return null;
    }
}
