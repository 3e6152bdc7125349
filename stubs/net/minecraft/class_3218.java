// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ServerWorld: records each particle spawn that the game would send to a player. */
public class class_3218 {
    public record Spawn(class_3222 player, class_2394 particle, boolean force, double x, double y, double z,
                        int count, double deltaX, double deltaY, double deltaZ, double speed) {
    }

    public final List<Spawn> spawns = new ArrayList<>();

    public boolean method_14166(class_3222 player, class_2394 particle, boolean force, double x, double y, double z,
                                int count, double deltaX, double deltaY, double deltaZ, double speed) {
        spawns.add(new Spawn(player, particle, force, x, y, z, count, deltaX, deltaY, deltaZ, speed));
        return true;
    }
}
