// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

/** Vec2f, here a rotation: pitch and yaw in degrees. */
public class class_241 {
    public final float field_1343;
    public final float field_1342;

    public class_241(float pitch, float yaw) {
        this.field_1343 = pitch;
        this.field_1342 = yaw;
    }
}
