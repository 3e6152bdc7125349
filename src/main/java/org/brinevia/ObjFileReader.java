package org.brinevia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

/**
 * Reads Wavefront OBJ text. Only "v", "vn" and "f" lines are used, and all others are ignored.
 * OBJ vertices are already indexed, so they are not merged.
 */
public class ObjFileReader implements ModelFileReader, NormalProvider {

    private static class Model {
        final List<class_243> vertices = new ArrayList<>();
        final List<class_243> normals = new ArrayList<>();
        final List<int[]> faces = new ArrayList<>();
        // For each face, the index into normals declared at each corner, or -1.
        final List<int[]> faceNormals = new ArrayList<>();
    }

    @Override
    public List<class_243> getVertices(File file) throws IOException {
        return read(file).vertices;
    }

    @Override
    public List<int[]> getFaces(File file) throws IOException {
        return read(file).faces;
    }

    /**
     * Adds up the "vn" normals that the faces declare for each vertex and normalises the sum.
     * A vertex with none, or whose normals cancel out, gets null.
     */
    @Override
    public List<class_243> getVertexNormals(File file) throws IOException {
        Model model = read(file);
        double[][] accum = new double[model.vertices.size()][3];
        for (int f = 0; f < model.faces.size(); f++) {
            int[] face = model.faces.get(f);
            int[] normalIndices = model.faceNormals.get(f);
            for (int i = 0; i < face.length; i++) {
                if (normalIndices[i] < 0) continue;
                class_243 n = model.normals.get(normalIndices[i]);
                accum[face[i]][0] += n.field_1352;
                accum[face[i]][1] += n.field_1351;
                accum[face[i]][2] += n.field_1350;
            }
        }
        List<class_243> result = new ArrayList<>(accum.length);
        for (double[] n : accum) {
            double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
            result.add(len < 1e-9 ? null : new class_243(n[0] / len, n[1] / len, n[2] / len));
        }
        return result;
    }

    private static Model read(File file) throws IOException {
        Model model = new Model();
        int lineNumber = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = reader.readLine()) != null) {
                lineNumber++;
                String[] parts = line.trim().split("\\s+");

                switch (parts[0]) {
                    case "v" -> model.vertices.add(parseVector(parts, lineNumber));
                    case "vn" -> model.normals.add(parseVector(parts, lineNumber));
                    case "f" -> {
                        // A corner is v, v/vt, v//vn or v/vt/vn. A face of more than three corners
                        // stays one face.
                        int[] face = new int[parts.length - 1];
                        int[] normalIndices = new int[parts.length - 1];
                        for (int i = 1; i < parts.length; i++) {
                            String[] refs = parts[i].split("/");
                            face[i - 1] = resolveIndex(refs[0], model.vertices.size(), lineNumber);
                            normalIndices[i - 1] = refs.length >= 3 && !refs[2].isEmpty()
                                    ? resolveIndex(refs[2], model.normals.size(), lineNumber) : -1;
                        }
                        model.faces.add(face);
                        model.faceNormals.add(normalIndices);
                    }
                    default -> { }
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("Line " + lineNumber + " holds a value that is not a number: " + e.getMessage(), e);
        }
        return model;
    }

    private static class_243 parseVector(String[] parts, int lineNumber) throws IOException {
        if (parts.length < 4) throw new IOException("Line " + lineNumber + " has fewer than three coordinates");
        return new class_243(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3]));
    }

    /** OBJ indices start at 1, and a negative one counts back from the entries read so far. */
    private static int resolveIndex(String token, int readSoFar, int lineNumber) throws IOException {
        int index = Integer.parseInt(token);
        int resolved = index < 0 ? readSoFar + index : index - 1;
        if (resolved < 0 || resolved >= readSoFar) throw new IOException("Line " + lineNumber + " refers to a missing entry " + index);
        return resolved;
    }
}
