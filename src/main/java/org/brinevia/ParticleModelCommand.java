/*
 * Registers a command tree with two branches: one lists the model files in the configured folder
 * with their vertex counts against the configured limit, and the other draws a chosen model as
 * particles around the command position. Both branches pick a ModelFileReader from the file
 * extension and read the whole file. Drawing scales each vertex, rotates it by one matrix built
 * from the yaw and pitch read from the source, and offsets it from the source position. It then
 * emits one particle per vertex for each target player, plus evenly spaced particles along each
 * edge when edgeDensity is above zero. The optional scaleTo value gives each particle an offset
 * toward the same point on a copy of the model scaled by that factor.
 */
package org.brinevia;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2223;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_7157;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class ParticleModelCommand {

    /**
     * The callbacks capture config, so modelFolder, maxVertexCount and edgeDensity are read each
     * time a command runs, not when the tree is registered.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher, class_7157 registryAccess, BasicallyParticleModelsConfig config) {
        // The arguments run in this order: model, particle and scale, then the optional
        // edgeDensity, mode, players and scaleTo. Every node from scale onward has its own
        // executes, so an optional argument can be left out only together with all the ones after
        // it, and scaleTo is accepted only after players. Only the deepest node passes hasScaleTo
        // as true. model is a string argument, so names with spaces must be quoted, while mode
        // takes one word and suggests normal and force.
        dispatcher.register(class_2170.method_9247("particlemodels")
            // List models
            .then(class_2170.method_9247("list")
                .executes(context -> {
                    // A relative modelFolder is resolved against the process working directory.
                    File folder = new File(config.modelFolder);

                    if (!folder.exists() || !folder.isDirectory()) {
                        // Returns 0 without listing anything when the path is missing or is a
                        // plain file.
                        context.getSource().method_9226(() -> class_2561.method_30163("No model folder found."), false);
                        return 0;
                    }

                    // Filter (Supported formats and ascii)
                    File[] files = folder.listFiles((dir, name) -> {
                        String lowerName = name.toLowerCase();
                        boolean isSupported = lowerName.endsWith(".ply") || lowerName.endsWith(".stl") || lowerName.endsWith(".obj");
                        // A name with any character at 128 or above is rejected, so a file with an
                        // accented letter is left out even when its extension is supported.
                        boolean isAscii = name.chars().allMatch(c -> c < 128);
                        return isSupported && isAscii;
                    });

                    // listFiles returns null when the folder cannot be read, and that case is
                    // reported the same way as a folder with no matching files.
                    if (files == null || files.length == 0) {
                        context.getSource().method_9226(() -> class_2561.method_30163("No model files found."), false);
                        return 0;
                    }

                    context.getSource().method_9226(() -> class_2561.method_30163("Available models:"), false);

                    // listFiles gives no order guarantee, so the listing order can differ between
                    // systems.
                    for (File file : files) {
                        String modelName = file.getName();
                        String lower = modelName.toLowerCase();

                        String note;
                        try {
                            ModelFileReader reader;
                            if (lower.endsWith(".stl")) {
                                reader = new StlFileReader();
                            } else if (lower.endsWith(".obj")) {
                                reader = new ObjFileReader();
                            } else if (lower.endsWith(".ply")) {
                                reader = new PlyFileReader();
                            } else {
                                context.getSource().method_9226(() -> class_2561.method_30163("- " + modelName + " Unsupported format ⚠"), false);
                                continue;
                            }

                            // Each listed file is parsed in full just to count its vertices, so
                            // the cost of listing grows with the size of every file. The count is
                            // whatever the chosen reader returns, which for STL is the number of
                            // merged unique corners.
                            int vertexCount = reader.getVertices(file).size();
                            // Example: with maxVertexCount 500, a model of 620 vertices shows "
                            // (620 / 500) ⚠" and one of 300 shows " (300 / 500)". The warning
                            // matches the limit that display enforces.
                            note = vertexCount > config.maxVertexCount ? " (" + vertexCount + " / " + config.maxVertexCount + ") ⚠" : " (" + vertexCount + " / " + config.maxVertexCount + ")";
                        } catch (IOException e) {
                            // A read failure is shown on that file's own line, and the loop goes
                            // on to the next file.
                            note = " ⚠ Failed to read: " + e.getMessage();
                        }

                        // The lambda can capture only effectively final locals, and note is
                        // assigned in two branches, so it is copied first.
                        final String finalNote = note;
                        context.getSource().method_9226(() -> class_2561.method_30163("- " + modelName + finalNote), false);
                    }

                    // Returns 1 whenever at least one matching file exists, even if every file
                    // failed to read.
                    return 1;
                })
            )
            // Display model
            .then(class_2170.method_9247("display")
                .then(class_2170.method_9244("model", StringArgumentType.string())
                    .then(class_2170.method_9244("particle", class_2223.method_9417(registryAccess))
                        .then(class_2170.method_9244("scale", DoubleArgumentType.doubleArg(0.01))
                            .then(class_2170.method_9244("edgeDensity", DoubleArgumentType.doubleArg(0.0, 5.0))
                                .then(class_2170.method_9244("mode", StringArgumentType.word())
                                    .suggests((c, b) -> class_2172.method_9265(List.of("normal", "force"), b))
                                    .then(class_2170.method_9244("players", class_2186.method_9308())
                                        .then(class_2170.method_9244("scaleTo", DoubleArgumentType.doubleArg(0.01))
                                            .executes(context -> displayModel(context, config, true)))
                                        .executes(context -> displayModel(context, config, false)))
                                    .executes(context -> displayModel(context, config, false)))
                                .executes(context -> displayModel(context, config, false)))
                            .executes(context -> displayModel(context, config, false))))))
        );
    }

    /**
     * Returns 1 after drawing. Returns 0 when the file is missing, lies outside the model folder,
     * exceeds the vertex limit or cannot be read. A CommandSyntaxException from looking up
     * particle or players propagates to the dispatcher.
     */
    private static int displayModel(CommandContext<class_2168> context, BasicallyParticleModelsConfig config, boolean hasScaleTo) throws CommandSyntaxException {
        // Get parameters
        String modelName = StringArgumentType.getString(context, "model");
        class_2394 particleEffect = class_2223.method_9421(context, "particle");
        double scale = DoubleArgumentType.getDouble(context, "scale");

        // These defaults apply when an argument was omitted. Brigadier's getDouble and getString
        // throw IllegalArgumentException for an argument absent from the parsed input, and each
        // catch below turns that into a default.
        double edgeDensity = 0.0;
        String mode = "normal";
        double scaleTo = 1.0;

        try {
            edgeDensity = DoubleArgumentType.getDouble(context, "edgeDensity");
        } catch (IllegalArgumentException ignored) {
            // An omitted edgeDensity falls back to config.edgeDensity rather than to 0.0, so edges
            // can still be drawn without the argument.
            edgeDensity = config.edgeDensity;
        }

        try {
            mode = StringArgumentType.getString(context, "mode");
        } catch (IllegalArgumentException ignored) {
            mode = "normal";
        }

        Collection<class_3222> players;
        try {
            players = class_2186.method_9312(context, "players");
        } catch (IllegalArgumentException ignored) {
            // Without a players argument, the particles go to each element of the collection
            // returned by this call chain.
            players = context.getSource().method_9211().method_3760().method_14571();
        }

        // scaleTo stays 1.0 unless the deepest node ran, and with 1.0 every offset and the
        // trailing abs(scaleTo - 1) value below are zero.
        if (hasScaleTo) {
            try {
                scaleTo = DoubleArgumentType.getDouble(context, "scaleTo");
            } catch (IllegalArgumentException ignored) {
                scaleTo = 1.0;
            }
        }

        // Check model
        File modelFile = new File(config.modelFolder, modelName);

        // The canonical check rejects names that leave the folder, such as ../other.ply.
        // Path.startsWith compares whole name elements, so a sibling folder whose name merely
        // begins with the model folder's name does not pass. Canonicalisation drops the "." given
        // as the folder.
        if (!isInsideFolder(new File(config.modelFolder, "."), modelFile) || !modelFile.exists()) {
            context.getSource().method_9226(() -> class_2561.method_30163("Model file not found: " + modelName), false);
            return 0;
        }

        try {
            // Get reader
            ModelFileReader reader;
            // The extension test ignores case, and any name not ending in .stl or .obj, including
            // one with no extension, is handed to the PLY reader.
            if (modelFile.getName().toLowerCase().endsWith(".stl")) {
                reader = new StlFileReader();
            } else if (modelFile.getName().toLowerCase().endsWith(".obj")) {
                reader = new ObjFileReader();
            } else {
                // Default to ply
                reader = new PlyFileReader();
            }

            // Calculate vertex amount
            int vertexCount = reader.getVertices(modelFile).size();
            // The limit is checked before the edges are read, and a model with exactly
            // maxVertexCount vertices is still drawn.
            if (vertexCount > config.maxVertexCount) {
                context.getSource().method_9226(() -> class_2561.method_30163("Model exceeds max vertex count (" + vertexCount + " / " + config.maxVertexCount + ") and can't be displayed."), false);
                return 0;
            }

            // The file is parsed again here, and the edge indices must index this vertex list; any
            // at or beyond its size are skipped later.
            List<class_243> vertices = reader.getVertices(modelFile);
            List<int[]> edges = reader.getEdges(modelFile);

            // Position of command
            class_243 commandPosition = context.getSource().method_9222();

            // Get view direction
            float yaw = context.getSource().method_9210().field_1342;
            float pitch = context.getSource().method_9210().field_1343;

            // One matrix is built per command and reused for every vertex and edge point, so the
            // whole model turns together about the command position.
            Matrix4f rotationMatrix = createRotationMatrix(pitch, yaw);

            // Only the word force, in any letter case, sets this flag; any other mode value
            // behaves as normal.
            boolean force = mode.equalsIgnoreCase("force");

            // Particle vertices
            for (class_243 vertex : vertices) {
                // Scaling happens in model space before rotation. The arithmetic is done in float
                // because Vector3f holds floats, so large coordinates lose some precision.
                Vector3f scaledVertex = new Vector3f(
                        (float)(vertex.field_1352 * scale),
                        (float)(vertex.field_1351 * scale),
                        (float)(vertex.field_1350 * scale)
                );

                Vector3f rotatedVertex = new Vector3f();
                rotationMatrix.transformPosition(scaledVertex, rotatedVertex);

                // Example: with an identity rotation, scale 0.5 and a vertex at (2, 0, -4), the
                // particle lands at commandPosition plus (1, 0, -2).
                double x = commandPosition.field_1352 + rotatedVertex.x;
                double y = commandPosition.field_1351 + rotatedVertex.y;
                double z = commandPosition.field_1350 + rotatedVertex.z;

                if(hasScaleTo) {
                    // Calculate target
                    Vector3f scaledByScaleTo = new Vector3f(
                            (float)(vertex.field_1352 * scale * scaleTo),
                            (float)(vertex.field_1351 * scale * scaleTo),
                            (float)(vertex.field_1350 * scale * scaleTo)
                    );

                    Vector3f rotatedScaledByScaleTo = new Vector3f();
                    rotationMatrix.transformPosition(scaledByScaleTo, rotatedScaledByScaleTo);

                    // Because the rotation is linear, this offset equals the rotated point times
                    // (scaleTo - 1). With scaleTo 2 and a rotated point of (1, 0, 0), the delta is
                    // (1, 0, 0) and the last argument is 1.0. With scaleTo 0.5 the delta is (-0.5,
                    // 0, 0) and the last argument is 0.5.
                    double deltaX = rotatedScaledByScaleTo.x - rotatedVertex.x;
                    double deltaY = rotatedScaledByScaleTo.y - rotatedVertex.y;
                    double deltaZ = rotatedScaledByScaleTo.z - rotatedVertex.z;

                    // Apply particle with target
                    for (class_3222 player : players) {
                        context.getSource().method_9225().method_14166(player, particleEffect, force, x, y, z, 0, deltaX, deltaY, deltaZ, Math.abs(scaleTo - 1.0));
                    }
                } else {
                    // Apply particle without target (Getting rotated anyway tho to be quite honest)
                    for (class_3222 player : players) {
                        context.getSource().method_9225().method_14166(player, particleEffect, force, x, y, z, 0, 0, 0, 0, 0);
                    }
                }
            }

            // Particle edges
            if(edgeDensity > 0.0) {
                // An edgeDensity of 0 skips this block, leaving only the vertex particles.
                for (int[] edge : edges) {
                    // Only the first two entries of an edge array are used, and shorter arrays are
                    // skipped.
                    if (edge.length < 2) continue;

                    int fromIndex = edge[0];
                    int toIndex = edge[1];

                    // An edge whose endpoint index is at or beyond the vertex count is skipped
                    // rather than failing the command.
                    if (fromIndex < vertices.size() && toIndex < vertices.size()) {
                        class_243 from = vertices.get(fromIndex);
                        class_243 to = vertices.get(toIndex);

                        Vector3f scaledFrom = new Vector3f(
                                (float)(from.field_1352 * scale),
                                (float)(from.field_1351 * scale),
                                (float)(from.field_1350 * scale)
                        );

                        Vector3f scaledTo = new Vector3f(
                                (float)(to.field_1352 * scale),
                                (float)(to.field_1351 * scale),
                                (float)(to.field_1350 * scale)
                        );

                        Vector3f rotatedFrom = new Vector3f();
                        Vector3f rotatedTo = new Vector3f();
                        rotationMatrix.transformPosition(scaledFrom, rotatedFrom);
                        rotationMatrix.transformPosition(scaledTo, rotatedTo);

                        // The endpoints go through the same scale, rotate and offset steps as the
                        // vertex particles, so the edge lines meet those particles.
                        class_243 start = new class_243(
                                commandPosition.field_1352 + rotatedFrom.x,
                                commandPosition.field_1351 + rotatedFrom.y,
                                commandPosition.field_1350 + rotatedFrom.z
                        );

                        class_243 end = new class_243(
                                commandPosition.field_1352 + rotatedTo.x,
                                commandPosition.field_1351 + rotatedTo.y,
                                commandPosition.field_1350 + rotatedTo.z
                        );

                        // Calculate particle steps
                        int steps = (int)(start.method_1022(end) * 10 * edgeDensity);
                        // steps is start.method_1022(end) times 10 times edgeDensity, truncated,
                        // and raising it to at least 1 keeps t defined. Example: a value of 2.0
                        // with edgeDensity 0.5 gives 10 steps and 11 particles at t = 0, 0.1 and
                        // so on up to 1.0. A value of 0.05 with edgeDensity 1 truncates to 0, is
                        // raised to 1, and gives only the two endpoints.
                        steps = Math.max(1, steps);
                        // The loop includes both ends, so the endpoint particles repeat the ones
                        // drawn for the vertices and for every other edge that shares them.
                        for (int s = 0; s <= steps; s++) {
                            double t = (double) s / steps;
                            double x = start.field_1352 + (end.field_1352 - start.field_1352) * t;
                            double y = start.field_1351 + (end.field_1351 - start.field_1351) * t;
                            double z = start.field_1350 + (end.field_1350 - start.field_1350) * t;

                            // The target is the point at the same t on the edge scaled by scaleTo,
                            // so each particle's offset keeps its relative place along the edge.
                            if(hasScaleTo) {
                                // Calculate target
                                Vector3f scaledFromByScaleTo = new Vector3f(
                                        (float)(from.field_1352 * scale * scaleTo),
                                        (float)(from.field_1351 * scale * scaleTo),
                                        (float)(from.field_1350 * scale * scaleTo)
                                );

                                Vector3f scaledToByScaleTo = new Vector3f(
                                        (float)(to.field_1352 * scale * scaleTo),
                                        (float)(to.field_1351 * scale * scaleTo),
                                        (float)(to.field_1350 * scale * scaleTo)
                                );

                                Vector3f rotatedFromByScaleTo = new Vector3f();
                                Vector3f rotatedToByScaleTo = new Vector3f();
                                rotationMatrix.transformPosition(scaledFromByScaleTo, rotatedFromByScaleTo);
                                rotationMatrix.transformPosition(scaledToByScaleTo, rotatedToByScaleTo);

                                class_243 startByScaleTo = new class_243(
                                        commandPosition.field_1352 + rotatedFromByScaleTo.x,
                                        commandPosition.field_1351 + rotatedFromByScaleTo.y,
                                        commandPosition.field_1350 + rotatedFromByScaleTo.z
                                );

                                class_243 endByScaleTo = new class_243(
                                        commandPosition.field_1352 + rotatedToByScaleTo.x,
                                        commandPosition.field_1351 + rotatedToByScaleTo.y,
                                        commandPosition.field_1350 + rotatedToByScaleTo.z
                                );

                                double scaledX = startByScaleTo.field_1352 + (endByScaleTo.field_1352 - startByScaleTo.field_1352) * t;
                                double scaledY = startByScaleTo.field_1351 + (endByScaleTo.field_1351 - startByScaleTo.field_1351) * t;
                                double scaledZ = startByScaleTo.field_1350 + (endByScaleTo.field_1350 - startByScaleTo.field_1350) * t;

                                // Example: with scaleTo 2 and an edge running from (0, 0, 0) to
                                // (2, 0, 0) after scaling and rotation, the point at t = 0.5 is
                                // (1, 0, 0) from the command position. Its target is (2, 0, 0),
                                // which gives a delta of (1, 0, 0).
                                double deltaX = scaledX - x;
                                double deltaY = scaledY - y;
                                double deltaZ = scaledZ - z;

                                // Apply particle with target
                                for (class_3222 player : players) {
                                    context.getSource().method_9225().method_14166(player, particleEffect, force, x, y, z, 0, deltaX, deltaY, deltaZ, Math.abs(scaleTo - 1.0));
                                }
                            } else {
                                // Apply particle without target
                                for (class_3222 player : players) {
                                    context.getSource().method_9225().method_14166(player, particleEffect, force, x, y, z, 0, 0, 0, 0, 0);
                                }
                            }
                        }
                    }
                }
            }

            // The success message is built only after every particle call has run, and it passes
            // true where the failure messages pass false.
            context.getSource().method_9226(() -> class_2561.method_30163("Displayed model: " + modelName), true);
            return 1;
        } catch (IOException e) {
            // All file reads finish before the first particle is sent, so a read failure leaves
            // nothing half drawn.
            context.getSource().method_9226(() -> class_2561.method_30163("Failed to read model file: " + e.getMessage()), false);
            return 0;
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            return file.getCanonicalFile().toPath().startsWith(folder.getCanonicalFile().toPath());
        } catch (IOException e) {
            // If either canonical path cannot be resolved, the file counts as outside the folder,
            // and the caller reports it as not found.
            return false;
        }
    }

    // Rotation matrix
    private static Matrix4f createRotationMatrix(float pitch, float yaw) {
        Matrix4f matrix = new Matrix4f().identity();

        // Convert degrees to rad
        float pitchRad = (float) Math.toRadians(pitch);
        float yawRad = (float) Math.toRadians(yaw);

        // Apply rotation (yaw around Y, then pitch around X)
        matrix.rotateY(-yawRad);
        // JOML's rotate calls multiply on the right, so transformPosition applies this pitch
        // rotation about X to a point first and the negated yaw about Y second.
        matrix.rotateX(pitchRad);

        return matrix;
    }
}
