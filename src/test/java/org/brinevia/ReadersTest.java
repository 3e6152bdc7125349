/*
 * Checks the STL, OBJ and PLY readers and NormalUtils against small texts written into a per-test
 * temporary folder. The expected vertices, faces and normals are worked out by hand from each
 * text, and malformed texts must raise IOException.
 */
package org.brinevia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_243;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The model readers and the normal helpers that both display commands rest on. */
class ReadersTest {
    @TempDir
    File folder;

    File file(String name, String text) throws IOException {
        File file = new File(folder, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    static void assertVector(double x, double y, double z, class_243 v) {
        assertArrayEquals(new double[]{x, y, z}, new double[]{v.field_1352, v.field_1351, v.field_1350}, 1e-9);
    }

    static List<String> faces(List<int[]> faces) {
        // int arrays do not compare by content inside a List, so faces become strings such as [0,
        // 1, 2].
        return faces.stream().map(Arrays::toString).toList();
    }

    @Test
    void stlMergesSharedCornersEvenWhenWrittenAsMinusZero() throws IOException {
        // The second facet repeats two corners, one of them written as -0; the last vertex is in no face.
        File stl = file("m.stl", "solid m\nvertex 0 0 0\nvertex 1 0 0\nvertex 0 1 0\n"
                + "vertex 1.0 0 0\nvertex 1 1 0\nvertex -0 0 -0.000000e+00\nvertex 5 5 5\nendsolid\n");
        StlFileReader reader = new StlFileReader();
        List<class_243> vertices = reader.getVertices(stl);
        // Seven vertex lines merge into five: 1.0 0 0 reuses index 1 and the minus-zero corner
        // reuses index 0.
        assertEquals(5, vertices.size());
        assertVector(1, 1, 0, vertices.get(3));
        assertEquals(5, StlFileReader.countVertices(stl));
        assertEquals(List.of("[0, 1, 2]", "[1, 3, 0]"), faces(reader.getFaces(stl)));
        List<class_243> normals = reader.getVertexNormals(stl);
        assertEquals(5, normals.size());
        // The edge cross products of both faces point along +z, and vertex 4 is in no face.
        for (int i = 0; i < 4; i++) assertVector(0, 0, 1, normals.get(i));
        assertNull(normals.get(4));
    }

    @Test
    void objReadsSlashedAndNegativeIndicesQuadsAndDeclaredNormals() throws IOException {
        // Worked: in the second face, -4 with four vertices read is vertex 0, and normal -1 with
        // two normals read is (1,0,0); the lone -1 is vertex 3, with no normal.
        File obj = file("m.obj", "# quad\no m\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvn 0 0 1\n"
                + "f 1//1 2//1 3//1 4//1\nvn 1 0 0\nf -4/1/-1 2/1/2 -1\nv 9 9 9\n");
        ObjFileReader reader = new ObjFileReader();
        List<class_243> vertices = reader.getVertices(obj);
        // v 9 9 9 follows every face yet still counts.
        assertEquals(5, vertices.size());
        assertVector(1, 1, 0, vertices.get(2));
        assertEquals(List.of("[0, 1, 2, 3]", "[0, 1, 3]"), faces(reader.getFaces(obj)));
        List<class_243> normals = reader.getVertexNormals(obj);
        double h = Math.sqrt(0.5);
        // Vertices 0 and 1 sum (0,0,1) and (1,0,0), which normalise to (sqrt 0.5, 0, sqrt 0.5).
        assertVector(h, 0, h, normals.get(0));
        assertVector(h, 0, h, normals.get(1));
        assertVector(0, 0, 1, normals.get(3));
        assertNull(normals.get(4));
        // The returned list accepts additions.
        normals.add(null);

        // Indices 2 and 3 point past the single vertex read so far.
        assertThrows(IOException.class, () -> reader.getFaces(file("bad.obj", "v 0 0 0\nf 1 2 3\n")));
        assertThrows(IOException.class, () -> reader.getVertices(file("nan.obj", "v 0 x 0\n")));
    }

    @Test
    void plyReadsPropertiesInHeaderOrderAndSkipsOtherElements() throws IOException {
        // A red value sits between x and y, and an edge element sits between vertex and face, so
        // only the header order places each token.
        File ply = file("m.ply", "ply\nformat ascii 1.0\ncomment quad\nelement vertex 4\nproperty float x\n"
                + "property uchar red\nproperty float y\nproperty float z\nproperty float nx\nproperty float ny\nproperty float nz\n"
                + "element edge 1\nproperty int vertex1\nproperty int vertex2\n"
                + "element face 1\nproperty list uchar int vertex_indices\nend_header\n"
                + "0 255 0 0 0 0 1\n1 255 0 0 0 1 0\n1 255 2 0 1 0 0\n0 255 2 0 0 0 -1\n0 1\n4 0 1 2 3\n");
        PlyFileReader reader = new PlyFileReader();
        List<class_243> vertices = reader.getVertices(ply);
        assertEquals(4, vertices.size());
        assertVector(1, 2, 0, vertices.get(2));
        assertEquals(List.of("[0, 1, 2, 3]"), faces(reader.getFaces(ply)));
        List<class_243> normals = reader.getVertexNormals(ply);
        assertVector(0, 1, 0, normals.get(1));
        assertVector(0, 0, -1, normals.get(3));

        List<class_243> none = reader.getVertexNormals(file("n.ply",
                "ply\nformat ascii 1.0\nelement vertex 1\nproperty float x\nproperty float y\nproperty float z\nend_header\n1 2 3\n"));
        // The cast builds a one-element list holding null rather than passing a null array.
        assertEquals(Arrays.asList((class_243) null), none);
        none.add(null);

        IOException noEnd = assertThrows(IOException.class, () -> reader.getVertices(file("e.ply", "ply\nformat ascii 1.0\nelement vertex 0\n")));
        assertEquals("The header has no end_header line", noEnd.getMessage());
        // Text whose first line is not ply is refused.
        assertThrows(IOException.class, () -> reader.getVertices(file("x.ply", "solid x\n")));
    }

    @Test
    void normalUtilsTurnAndBlendNormalsAndGiveWayOnNullOrZero() {
        float[] east = NormalUtils.toMinecraftRotation(new class_243(2, 0, 0));
        // (2,0,0) gives yaw -90 and pitch 0, so the vector's length does not matter.
        assertEquals(-90, east[0], 1e-4);
        assertEquals(0, east[1], 1e-4);
        assertEquals(90, NormalUtils.toMinecraftRotation(new class_243(0, -3, 0))[1], 1e-4);
        assertArrayEquals(new float[]{0, 0}, NormalUtils.toMinecraftRotation(new class_243(0, 0, 0)));

        List<class_243> normals = Arrays.asList(new class_243(1, 0, 0), new class_243(0, 1, 0), null, new class_243(-1, 0, 0));
        double h = Math.sqrt(0.5);
        assertVector(h, h, 0, NormalUtils.edgeNormal(normals, 0, 1));
        // A null normal at one end leaves the other normal as it is.
        assertVector(0, 1, 0, NormalUtils.edgeNormal(normals, 2, 1));
        // Null at index 2 and index 7, which is past the list, give null rather than an exception.
        assertNull(NormalUtils.edgeNormal(normals, 2, 7));
        // Opposite normals cancel, leaving no direction.
        assertNull(NormalUtils.edgeNormal(normals, 0, 3));

        double len = Math.sqrt(0.75 * 0.75 + 0.25 * 0.25);
        // Worked: t 0.25 blends 0.75 of (1,0,0) with 0.25 of (0,1,0), then normalises the result.
        assertVector(0.75 / len, 0.25 / len, 0, NormalUtils.edgeNormalInterpolated(normals, 0, 1, 0.25));
        // With the far end null, the near normal is returned whatever t is.
        assertVector(1, 0, 0, NormalUtils.edgeNormalInterpolated(normals, 0, 2, 0.9));
        assertNull(NormalUtils.edgeNormalInterpolated(normals, 2, 2, 0.5));
        assertNull(NormalUtils.edgeNormalInterpolated(normals, 0, 3, 0.5));
    }
}
