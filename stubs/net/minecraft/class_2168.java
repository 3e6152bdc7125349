// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/** ServerCommandSource: who runs a command, where and facing where; records the feedback it is sent. */
public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_241 rotation;
    private final boolean silent;
    public final List<String> feedback = new ArrayList<>();

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_241 rotation, boolean silent) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.rotation = rotation;
        this.silent = silent;
    }

    /** Sends feedback; a silent source drops it. */
    public void method_9226(Supplier<class_2561> text, boolean broadcastToOps) {
        if (!silent) feedback.add(text.get().toString());
    }

    public class_243 method_9222() {
        return position;
    }

    public class_241 method_9210() {
        return rotation;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world;
    }

    /** The silent copy that commands run with. */
    public class_2168 method_9217() {
        return new class_2168(server, world, position, rotation, true);
    }
}
