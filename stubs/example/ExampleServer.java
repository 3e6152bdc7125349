// The example host: it does the part of Fabric Loader and of the game's server that the mod needs
// (load the entrypoint, register the commands, take typed commands from a player) and no more.
package example;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

public class ExampleServer {

    /** Starts the mod that fabric.mod.json names and hands the registered commands a dispatcher. */
    public static CommandDispatcher<class_2168> loadMod() throws Exception {
        JsonObject manifest;
        try (Reader reader = new InputStreamReader(ExampleServer.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            manifest = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only the first main entrypoint is started, and only when it is written as a plain
        // string. Fabric Loader starts every main entrypoint listed and also accepts the object
        // form with a value field.
        String entrypoint = manifest.getAsJsonObject("entrypoints").getAsJsonArray("main").get(0).getAsString();
        ((ModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance()).onInitialize();

        CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
        // The callback fires once here. Fabric API fires it each time the server builds a command
        // manager, which includes a reload.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157(), class_2170.class_5364.DEDICATED);
        return dispatcher;
    }

    /** Arguments: the player's x y z yaw pitch, 0 where left off. */
    public static void main(String[] args) throws Exception {
        CommandDispatcher<class_2168> dispatcher = loadMod();
        double[] at = new double[5];
        for (int i = 0; i < Math.min(args.length, 5); i++) at[i] = Double.parseDouble(args[i]);
        MinecraftServer server = new MinecraftServer(List.of(new class_3222("Alice"), new class_3222("Bob")));
        class_3218 world = new class_3218();
        class_2168 source = new class_2168(server, world, new class_243(at[0], at[1], at[2]), new class_241((float) at[4], (float) at[3]), false);
        System.out.printf("Alice is at %s, yaw %s, pitch %s; Bob is online too.%n", source.method_9222(), at[3], at[4]);
        System.out.println("Type a command, or ? and a partly typed one for its completions.");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            boolean complete = line.startsWith("?");
            line = line.substring(complete ? 1 : 0).stripLeading();
            line = line.startsWith("/") ? line.substring(1) : line;
            if (complete) {
                System.out.println("completions: " + dispatcher.complete(line, source));
                continue;
            }
            if (line.isBlank()) continue;
            String error = null;
            try {
                dispatcher.execute(line, source);
            } catch (CommandSyntaxException e) {
                error = e.getMessage();
            } catch (RuntimeException e) {
                error = "unexpected error: " + e;
            }
            for (class_3218.Spawn s : world.spawns) {
                System.out.printf("particle %s at %.3f %.3f %.3f delta %.3f %.3f %.3f speed %.3f force %s to %s%n",
                        s.particle().id(), s.x(), s.y(), s.z(), s.deltaX(), s.deltaY(), s.deltaZ(), s.speed(), s.force(), s.player().name);
            }
            server.method_3734().executed.forEach(command -> System.out.println("run: " + command));
            source.feedback.forEach(text -> System.out.println(text));
            if (error != null) System.out.println("error: " + error);
            world.spawns.clear();
            server.method_3734().executed.clear();
            source.feedback.clear();
        }
    }
}
