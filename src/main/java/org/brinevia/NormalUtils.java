/*
 * Static helpers that turn a direction into a yaw and pitch pair and derive a normal for a point
 * on an edge from the normals of its two end vertices. Null stands for no usable normal.
 */
package org.brinevia;

import java.util.List;

import net.minecraft.class_243;

public final class NormalUtils {
    private NormalUtils() {}

    public static float[] toMinecraftRotation(class_243 dir) {
        double len = dir.method_1033();
        // A zero-length direction has no angle, so it yields yaw 0 and pitch 0 instead of dividing
        // by zero.
        if (len < 1e-9) return new float[]{0f, 0f};
        double dx = dir.field_1352 / len, dy = dir.field_1351 / len, dz = dir.field_1350 / len;
        float pitch = (float) Math.toDegrees(Math.asin(-dy));
        float yaw   = (float) Math.toDegrees(Math.atan2(-dx, dz));
        return new float[]{yaw, pitch};
    }

    public static class_243 edgeNormal(List<class_243> vertexNormals, int from, int to) {
        class_243 nA = (from < vertexNormals.size()) ? vertexNormals.get(from) : null;
        class_243 nB = (to   < vertexNormals.size()) ? vertexNormals.get(to)   : null;
        // When one end has no normal, the other end's normal is returned unchanged. When both
        // exist they are summed and normalized, so (0,1,0) and (1,0,0) give about (0.707,0.707,0),
        // while opposite normals cancel and return null.
        if (nA == null && nB == null) return null;
        if (nA == null) return nB;
        if (nB == null) return nA;
        double x = nA.field_1352 + nB.field_1352, y = nA.field_1351 + nB.field_1351, z = nA.field_1350 + nB.field_1350;
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-9) return null;
        return new class_243(x / len, y / len, z / len);
    }

    public static class_243 edgeNormalInterpolated(List<class_243> vertexNormals, int from, int to, double t) {
        class_243 nA = (from < vertexNormals.size()) ? vertexNormals.get(from) : null;
        class_243 nB = (to   < vertexNormals.size()) ? vertexNormals.get(to)   : null;
        if (nA == null && nB == null) return null;
        if (nA == null) return nB;
        if (nB == null) return nA;
        double s = 1.0 - t;
        double x = s * nA.field_1352 + t * nB.field_1352;
        double y = s * nA.field_1351 + t * nB.field_1351;
        double z = s * nA.field_1350 + t * nB.field_1350;
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-9) return null;
        return new class_243(x / len, y / len, z / len);
    }
}
