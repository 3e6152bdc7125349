// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** ParticleEffectArgumentType: a particle id such as minecraft:flame, or flame in the minecraft namespace. */
public class class_2223 implements ArgumentType<class_2394> {
    public static class_2223 method_9417(class_7157 registryAccess) {
        return new class_2223();
    }

    public static class_2394 method_9421(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, class_2394.class);
    }

    @Override
    public class_2394 parse(StringReader reader) throws CommandSyntaxException {
        String id = reader.readWord();
        if (!id.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) throw new CommandSyntaxException("Not a particle id: " + id);
        return new class_2394(id.contains(":") ? id : "minecraft:" + id);
    }
}
