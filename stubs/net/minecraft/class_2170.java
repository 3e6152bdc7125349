// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.List;

/** CommandManager: records each command line it is asked to run, where the game would run it. */
public class class_2170 {
    /** RegistrationEnvironment: which kind of server the commands are registered for. */
    public enum class_5364 { DEDICATED }

    public final List<String> executed = new ArrayList<>();

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    public void method_44252(class_2168 source, String command) {
        executed.add(command);
    }
}
