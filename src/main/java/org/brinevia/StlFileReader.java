/*
 * Reads ASCII STL text line by line, taking each trimmed line that begins with "vertex" as a
 * triangle corner and merging corners with equal coordinates into one indexed position. getFaces
 * and getVertexNormals repeat the same parse and group every three accepted vertex lines into a
 * triangle of indices into the vertex list. Normals are built by adding each triangle's cross
 * product to its corners and then normalising. Each call opens and reads the file again, and a
 * coordinate that is not a number surfaces as an IOException.
 */
package org.brinevia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;

public class StlFileReader implements ModelFileReader, NormalProvider {

    @Override
    public List<class_243> getVertices(File file) throws IOException {
        Map<String, Integer> vertexMap = new HashMap<>();
        List<class_243> vertices = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = reader.readLine()) != null) {
                // Trimming lets indented vertex lines match, and splitting on runs of whitespace
                // then leaves the keyword in parts[0].
                line = line.trim();

                if (line.startsWith("vertex")) {
                    String[] parts = line.split("\\s+");

                    if (parts.length >= 4) {
                        // A token that is not a number fails the read with an IOException. Lines
                        // with fewer than three coordinates are skipped.
                        double x = Double.parseDouble(parts[1]);
                        double y = Double.parseDouble(parts[2]);
                        double z = Double.parseDouble(parts[3]);

                        // Duplicate corners are merged by their parsed values, so "1" and "1.0"
                        // share an index, and so do -0.0 and 0.0, which adding 0.0 makes one key.
                        // Indices follow the order of first appearance.
                        String key = (x + 0.0) + "," + (y + 0.0) + "," + (z + 0.0);

                        if (!vertexMap.containsKey(key)) {
                            vertexMap.put(key, vertices.size());
                            vertices.add(new class_243(x, y, z));
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("A vertex coordinate is not a number: " + e.getMessage(), e);
        }

        return vertices;
    }

    @Override
    public List<int[]> getFaces(File file) throws IOException {
        Map<String, Integer> vertexMap = new HashMap<>();
        List<class_243> vertices = new ArrayList<>();
        List<int[]> faces = new ArrayList<>();
        // Holds the corner indices of the triangle being built. It is cleared at three, so facet
        // and loop lines play no part, and one or two corners left over at the end of the file are
        // dropped.
        List<Integer> currentFacet = new ArrayList<>(3);

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("vertex")) {
                    String[] parts = line.split("\\s+");

                    if (parts.length >= 4) {
                        double x = Double.parseDouble(parts[1]);
                        double y = Double.parseDouble(parts[2]);
                        double z = Double.parseDouble(parts[3]);

                        String key = (x + 0.0) + "," + (y + 0.0) + "," + (z + 0.0);

                        // Uses the same key and insertion order as getVertices, so the face
                        // indices point into the list that getVertices returns for the same file.
                        int index = vertexMap.computeIfAbsent(key, k -> {
                            vertices.add(new class_243(x, y, z));
                            return vertices.size() - 1;
                        });

                        currentFacet.add(index);

                        // Example: vertex lines A, B, C, B, C, D give the faces [0, 1, 2] and [1,
                        // 2, 3], with B and C reused by index.
                        if (currentFacet.size() == 3) {
                            faces.add(new int[]{
                                    currentFacet.get(0),
                                    currentFacet.get(1),
                                    currentFacet.get(2)
                            });

                            currentFacet.clear();
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("A vertex coordinate is not a number: " + e.getMessage(), e);
        }

        return faces;
    }

    /**
     * Parses the whole file with a new reader. The count is of unique corners, so a cube written
     * as 12 triangles with 36 vertex lines counts as 8 when the shared corners match exactly.
     */
    public static int countVertices(File file) throws IOException {
        return new StlFileReader().getVertices(file).size();
    }

    @Override
    public List<class_243> getVertexNormals(File file) throws IOException {
        Map<String, Integer> vertexMap = new HashMap<>();
        List<class_243> vertices = new ArrayList<>();
        List<int[]> faces = new ArrayList<>();
        List<Integer> currentFacet = new ArrayList<>(3);

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;

            while ((line = reader.readLine()) != null) {
                line = line.trim();

                if (line.startsWith("vertex")) {
                    String[] parts = line.split("\\s+");

                    if (parts.length >= 4) {
                        double x = Double.parseDouble(parts[1]);
                        double y = Double.parseDouble(parts[2]);
                        double z = Double.parseDouble(parts[3]);

                        String key = (x + 0.0) + "," + (y + 0.0) + "," + (z + 0.0);

                        int index = vertexMap.computeIfAbsent(key, k -> {
                            vertices.add(new class_243(x, y, z));
                            return vertices.size() - 1;
                        });

                        currentFacet.add(index);

                        if (currentFacet.size() == 3) {
                            faces.add(new int[]{
                                    currentFacet.get(0),
                                    currentFacet.get(1),
                                    currentFacet.get(2)
                            });

                            currentFacet.clear();
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            throw new IOException("A vertex coordinate is not a number: " + e.getMessage(), e);
        }

        return computeVertexNormals(vertices, faces);
    }

    /**
     * Face normals are summed without first being normalised, so each triangle contributes in
     * proportion to its area. The input lists are only read.
     */
    public static List<class_243> computeVertexNormals(List<class_243> vertices, List<int[]> faces) {
        double[][] accum = new double[vertices.size()][3];
        for (int[] face : faces) {
            // Faces with fewer than three indices are skipped. For longer faces only the first
            // three indices set the normal, but every listed index receives it.
            if (face.length < 3) continue;
            class_243 v0 = vertices.get(face[0]);
            class_243 v1 = vertices.get(face[1]);
            class_243 v2 = vertices.get(face[2]);

            double ex1 = v1.field_1352 - v0.field_1352;
            double ey1 = v1.field_1351 - v0.field_1351;
            double ez1 = v1.field_1350 - v0.field_1350;
            double ex2 = v2.field_1352 - v0.field_1352;
            double ey2 = v2.field_1351 - v0.field_1351;
            double ez2 = v2.field_1350 - v0.field_1350;

            // Takes the cross product of the two edges from v0. Example: v0 (0,0,0), v1 (1,0,0)
            // and v2 (0,1,0) give e1 (1,0,0), e2 (0,1,0) and n (0,0,1), so corners listed
            // counterclockwise as seen from +Z yield a normal pointing toward +Z.
            double nx = ey1 * ez2 - ez1 * ey2;
            double ny = ez1 * ex2 - ex1 * ez2;
            double nz = ex1 * ey2 - ey1 * ex2;

            for (int vi : face) {
                accum[vi][0] += nx;
                accum[vi][1] += ny;
                accum[vi][2] += nz;
            }
        }
        List<class_243> result = new ArrayList<>(vertices.size());
        for (int i = 0; i < vertices.size(); i++) {
            double x = accum[i][0];
            double y = accum[i][1];
            double z = accum[i][2];
            double len = Math.sqrt(x * x + y * y + z * z);
            // A vertex in no face, or one whose face normals cancel out, gets null at its index,
            // so the list keeps one entry per vertex and callers must handle null entries.
            if (len < 1e-9) {
                result.add(null);
            } else {
                result.add(new class_243(x / len, y / len, z / len));
            }
        }
        return result;
    }
}
