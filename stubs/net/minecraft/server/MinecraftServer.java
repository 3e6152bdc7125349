// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft.server;

import java.util.List;

import net.minecraft.class_2170;
import net.minecraft.class_3222;
import net.minecraft.class_3324;

/** The game's server: its players and its command manager. */
public class MinecraftServer {
    private final class_3324 playerManager;
    private final class_2170 commandManager = new class_2170();

    public MinecraftServer(List<class_3222> players) {
        this.playerManager = new class_3324(players);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }
}
