package org.brinevia;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.minecraft.class_243;

public interface NormalProvider {
    /** One normal per vertex in the same order as getVertices().
     *  May contain nulls for vertices with no declared normal. */
    List<class_243> getVertexNormals(File file) throws IOException;
}
