// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

/** ServerPlayerEntity: a player online, known here by name. */
public class class_3222 {
    public final String name;

    public class_3222(String name) {
        this.name = name;
    }
}
