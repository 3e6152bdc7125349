/*
 * Parses ASCII PLY text into vertex positions, one normal or null per vertex, and faces of 0-based
 * vertex indices. readHeader consumes lines through end_header and returns the elements with their
 * properties in declared order. read then takes exactly count non-blank body lines per element, in
 * that order, and passes each one split into tokens to readElementLine. Face indices are checked
 * only once the whole body is read, and each getter parses the file again.
 */
package org.brinevia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

/**
 * Reads ASCII PLY. The header names the elements, each with its count and properties; the body holds
 * them in that order, one per line. Only the "vertex" and "face" elements are used, and all others
 * are skipped by their count.
 */
public class PlyFileReader implements ModelFileReader, NormalProvider {

    /**
     * Properties and isList are parallel: entry p of both describes the p-th token group of a body
     * line.
     */
    private static class Element {
        final String name;
        final int count;
        final List<String> properties = new ArrayList<>();
        final List<Boolean> isList = new ArrayList<>();

        Element(String name, int count) {
            this.name = name;
            this.count = count;
        }
    }

    private static class Model {
        final List<class_243> vertices = new ArrayList<>();
        /**
         * Holds one entry per vertex, null where the vertex line has no nx, so its indices match
         * those of vertices.
         */
        final List<class_243> normals = new ArrayList<>();
        final List<int[]> faces = new ArrayList<>();
    }

    @Override
    public List<class_243> getVertices(File file) throws IOException {
        return read(file).vertices;
    }

    @Override
    public List<int[]> getFaces(File file) throws IOException {
        return read(file).faces;
    }

    /** The declared normal of each vertex, or null for every vertex when the file declares none. */
    @Override
    public List<class_243> getVertexNormals(File file) throws IOException {
        return read(file).normals;
    }

    private static Model read(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            List<Element> elements = readHeader(reader);
            Model model = new Model();
            for (Element element : elements) {
                for (int i = 0; i < element.count; i++) {
                    String line = reader.readLine();
                    while (line != null && line.isBlank()) line = reader.readLine();
                    if (line == null) throw new IOException("The file ends before its " + element.count + " " + element.name + " lines");
                    readElementLine(element, line.trim().split("\\s+"), model);
                }
            }
            // A face may name a vertex from an element declared after it, since the check waits
            // for the final vertex total.
            for (int[] face : model.faces) {
                for (int index : face) {
                    if (index < 0 || index >= model.vertices.size()) throw new IOException("A face refers to a missing vertex " + index);
                }
            }
            return model;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            throw new IOException("Malformed PLY file: " + e.getMessage(), e);
        }
    }

    private static List<Element> readHeader(BufferedReader reader) throws IOException {
        // Compared before any trim, so the first line must be exactly ply.
        if (!"ply".equals(reader.readLine())) throw new IOException("Not a PLY file: the first line is not 'ply'");
        List<Element> elements = new ArrayList<>();
        boolean ascii = false;
        String line;

        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");

            switch (parts[0]) {
                case "format" -> {
                    // A binary format stops the read here; a header with no format line fails at
                    // end_header instead.
                    if (parts.length < 2 || !parts[1].equals("ascii")) throw new IOException("Only ASCII PLY is supported, not " + line.trim());
                    ascii = true;
                }
                case "element" -> elements.add(new Element(parts[1], Integer.parseInt(parts[2])));
                case "property" -> {
                    if (elements.isEmpty()) throw new IOException("A property comes before any element");
                    Element element = elements.get(elements.size() - 1);
                    // The name is the last word in both forms, as in property float x and property
                    // list uchar int vertex_indices.
                    element.properties.add(parts[parts.length - 1]);
                    element.isList.add(parts[1].equals("list"));
                }
                case "end_header" -> {
                    if (!ascii) throw new IOException("The header declares no format");
                    return elements;
                }
                default -> { }
            }
        }
        throw new IOException("The header has no end_header line");
    }

    private static void readElementLine(Element element, String[] tokens, Model model) {
        double x = 0, y = 0, z = 0, nx = 0, ny = 0, nz = 0;
        boolean hasNormal = false;
        int[] indices = null;
        int t = 0;

        for (int p = 0; p < element.properties.size(); p++) {
            String property = element.properties.get(p);
            if (element.isList.get(p)) {
                int count = Integer.parseInt(tokens[t++]);
                int[] values = new int[count];
                for (int i = 0; i < count; i++) values[i] = Integer.parseInt(tokens[t++]);
                if (property.equals("vertex_indices") || property.equals("vertex_index")) indices = values;
                continue;
            }
            double value = Double.parseDouble(tokens[t++]);
            switch (property) {
                case "x" -> x = value;
                case "y" -> y = value;
                case "z" -> z = value;
                // Only nx marks a normal as present; an absent ny or nz stays 0.
                case "nx" -> { nx = value; hasNormal = true; }
                case "ny" -> ny = value;
                case "nz" -> nz = value;
                default -> { }
            }
        }

        // Lines of other elements, such as edge, are still parsed, so a bad number there fails the
        // read, and are then discarded.
        if (element.name.equals("vertex")) {
            model.vertices.add(new class_243(x, y, z));
            model.normals.add(hasNormal ? new class_243(nx, ny, nz) : null);
        } else if (element.name.equals("face") && indices != null) {
            model.faces.add(indices);
        }
    }
}
