// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

/** EntityArgumentType for players: @a for every player online, or a player's name. */
public class class_2186 implements ArgumentType<String> {
    public static class_2186 method_9308() {
        return new class_2186();
    }

    /** The players that the argument names, among those online; none is an error. */
    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        List<class_3222> online = context.getSource().method_9211().method_3760().method_14571();
        List<class_3222> chosen = selector.equals("@a") ? online
                : online.stream().filter(player -> player.name.equalsIgnoreCase(selector)).toList();
        if (chosen.isEmpty()) throw new CommandSyntaxException("No player was found");
        return chosen;
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        String selector = reader.readWord();
        if (selector.startsWith("@") && !selector.equals("@a")) throw new CommandSyntaxException("Unknown selector: " + selector);
        return selector;
    }
}
