package org.brinevia;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;

public interface ModelFileReader {
    List<class_243> getVertices(File file) throws IOException;
    List<int[]> getFaces(File file) throws IOException;

    /**
     * Returns each face's consecutive vertex pairs, closing the loop back to the first vertex.
     * Edges shared by several faces appear more than once.
     */
    default List<int[]> getEdges(File file) throws IOException {
        List<int[]> edges = new ArrayList<>();
        for (int[] face : getFaces(file)) {
            for (int i = 0; i < face.length; i++) {
                int from = face[i];
                int to = face[(i + 1) % face.length];
                edges.add(new int[]{from, to});
            }
        }
        return edges;
    }
}
