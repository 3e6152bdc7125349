/*
 * Runs the mod's commands through the dispatcher that ExampleServer.loadMod returns, with a server
 * of two players, a world that records each particle spawn and a source that collects feedback.
 * Every test starts from deleted config and model folders, so loading writes the default config
 * again. Tests write model files into the configured folder, run a line and check the feedback,
 * the spawns or the commands the server executed. Some tests change
 * BasicallyParticleModelsConfig.INSTANCE directly between runs.
 */
package org.brinevia;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import example.ExampleServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.class_2168;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The commands as the example host runs them: the mod loaded from fabric.mod.json, lines typed by Alice. */
class CommandsTest {
    /**
     * One facet with corners (0,0,0), (1,0,0) and (0,1,0), giving three vertices and edges of
     * length 1, sqrt 2 and 1.
     */
    static final String TRIANGLE_STL = "solid t\nfacet normal 0 0 1\nouter loop\nvertex 0 0 0\nvertex 1 0 0\nvertex 0 1 0\nendloop\nendfacet\nendsolid\n";
    static final String TRIANGLE_OBJ = "v 0 0 0\nv 1 0 0\nv 0 1 0\nvn 0 0 1\nf 1//1 2//1 3//1\n";

    final class_3222 alice = new class_3222("Alice");
    final class_3222 bob = new class_3222("Bob");
    final MinecraftServer server = new MinecraftServer(List.of(alice, bob));
    final class_3218 world = new class_3218();
    class_2168 source = at(0, 0);
    CommandDispatcher<class_2168> dispatcher;

    class_2168 at(float yaw, float pitch) {
        // The rotation takes pitch first and yaw second, the reverse of this method's parameters.
        return new class_2168(server, world, new class_243(10, 64, 10), new class_241(pitch, yaw), false);
    }

    @BeforeEach
    void start() throws Exception {
        for (String folder : List.of("config", "particle_models", "models2")) {
            if (!new File(folder).exists()) continue;
            try (Stream<Path> paths = Files.walk(Path.of(folder))) {
                // Files.walk lists a folder before its contents, so reverse order deletes
                // config/basicallyparticlemodels.json before config.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        dispatcher = ExampleServer.loadMod();
    }

    static void model(String name, String text) throws IOException {
        // Resolves against the folder named in the config at call time, so it must follow loadMod.
        Files.writeString(Path.of(BasicallyParticleModelsConfig.INSTANCE.modelFolder, name), text);
    }

    List<String> run(String line) throws CommandSyntaxException {
        // Cleared first so the results reflect only this line; the returned list is
        // source.feedback itself, which the next run clears.
        source.feedback.clear();
        world.spawns.clear();
        dispatcher.execute(line, source);
        return source.feedback;
    }

    static String position(class_3218.Spawn s) {
        // Three decimals keep float rounding from breaking the string comparisons.
        return String.format("%.3f %.3f %.3f", s.x(), s.y(), s.z());
    }

    @Test
    void startWritesDefaultsThenUsesTheConfigFile() throws Exception {
        JsonObject written = JsonParser.parseString(Files.readString(Path.of("config/basicallyparticlemodels.json"))).getAsJsonObject();
        assertEquals("particle_models", written.get("modelFolder").getAsString());
        assertEquals(512, written.get("maxVertexCount").getAsInt());
        assertEquals(1.0, written.get("edgeDensity").getAsDouble());
        assertTrue(new File("particle_models").isDirectory());

        Files.writeString(Path.of("config/basicallyparticlemodels.json"), "{\"modelFolder\": \"models2\", \"maxVertexCount\": 2}");
        dispatcher = ExampleServer.loadMod();
        assertTrue(new File("models2").isDirectory());
        model("tri.stl", TRIANGLE_STL);
        assertEquals(List.of("Available models:", "- tri.stl (3 / 2) ⚠"), run("particlemodels list"));

        // Empty and truncated JSON fall back to the default limit and are left as written.
        for (String broken : List.of("", "{\"modelFolder\": ")) {
            Files.writeString(Path.of("config/basicallyparticlemodels.json"), broken);
            dispatcher = ExampleServer.loadMod();
            assertEquals(512, BasicallyParticleModelsConfig.INSTANCE.maxVertexCount);
            assertEquals(broken, Files.readString(Path.of("config/basicallyparticlemodels.json")));
        }
    }

    @Test
    void listCountsEachModelAndMarksTheOnesItCannotShow() throws Exception {
        assertEquals(List.of("No model files found."), run("particlemodels list"));

        BasicallyParticleModelsConfig.INSTANCE.maxVertexCount = 3;
        model("tri.stl", TRIANGLE_STL);
        model("quad.obj", "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3 4\n");
        // The binary PLY and the non-numeric STL are listed with their reader's message, while
        // notes.txt is left out.
        model("bin.ply", "ply\nformat binary_little_endian 1.0\nelement vertex 0\nend_header\n");
        model("bad.stl", "vertex a b c\n");
        model("notes.txt", "vertex 0 0 0\n");
        assertEquals(Set.of("Available models:", "- tri.stl (3 / 3)", "- quad.obj (4 / 3) ⚠",
                        "- bin.ply ⚠ Failed to read: Only ASCII PLY is supported, not format binary_little_endian 1.0",
                        "- bad.stl ⚠ Failed to read: A vertex coordinate is not a number: For input string: \"a\""),
                Set.copyOf(run("particlemodels list")));
        // Set.copyOf drops duplicates, so the size check shows that each line appears once.
        assertEquals(5, source.feedback.size());

        // This listing puts the warning mark before the counts.
        assertEquals(Set.of("Available models:", "- tri.stl (3 / 3)", "- quad.obj ⚠ (4 / 3)",
                        "- bin.ply ⚠ Failed to read: Only ASCII PLY is supported, not format binary_little_endian 1.0",
                        "- bad.stl ⚠ Failed to read: A vertex coordinate is not a number: For input string: \"a\""),
                Set.copyOf(run("commandmodels list")));
    }

    @Test
    void displayTurnsVerticesByYawAndPitchAndDrawsEdgesForTheChosenPlayers() throws Exception {
        model("tri.obj", TRIANGLE_OBJ);
        // Yaw 90 and pitch 90 turn model x onto world z and model y onto world minus x.
        source = at(90, 90);
        assertEquals(List.of("Displayed model: tri.obj"), run("particlemodels display tri.obj minecraft:flame 2 0"));
        assertEquals(6, world.spawns.size());
        // Worked: at scale 2, (1,0,0) lands at z 12 and (0,1,0) at x 8; density 0 draws only the
        // vertices, once per player.
        assertEquals(Set.of("10.000 64.000 10.000", "10.000 64.000 12.000", "8.000 64.000 10.000"),
                Set.copyOf(world.spawns.stream().filter(s -> s.player() == alice).map(CommandsTest::position).toList()));
        assertEquals("minecraft:flame", world.spawns.get(0).particle().id());

        // Edges of length 1, sqrt 2 and 1 at density 1 take 11, 15 and 11 particles, both ends included.
        run("particlemodels display tri.obj flame 1 1 normal Alice");
        // Only the named player gets particles, and the corners are drawn twice, as vertices and
        // as edge ends.
        assertEquals(3 + 37, world.spawns.size());
        assertTrue(world.spawns.stream().allMatch(s -> s.player() == alice && !s.force() && s.speed() == 0));
        // The midpoint of the edge from (0,0,0) to (1,0,0), which the turn lays along z.
        assertTrue(world.spawns.stream().anyMatch(s -> position(s).equals("10.000 64.000 10.500")));
    }

    @Test
    void displayWithScaleToMovesEachParticleTowardsTheScaledModel() throws Exception {
        model("tri.stl", TRIANGLE_STL);
        source = at(90, 0);
        run("particlemodels display tri.stl flame 2 0 force Bob 1.5");
        assertEquals(3, world.spawns.size());
        // Spawn 1 is the vertex (1,0,0); yaw 90 and scale 2 put it at z 12.
        class_3218.Spawn corner = world.spawns.get(1);
        assertEquals("10.000 64.000 12.000", position(corner));
        assertEquals(bob, corner.player());
        assertTrue(corner.force());
        assertEquals(0, corner.count());
        assertEquals(0, corner.deltaX(), 1e-6);
        assertEquals(0, corner.deltaY(), 1e-6);
        assertEquals(1, corner.deltaZ(), 1e-6);
        assertEquals(0.5, corner.speed(), 1e-9);
    }

    @Test
    void displayTakesTheConfiguredEdgeDensityWhenItIsLeftOff() throws Exception {
        model("tri.stl", TRIANGLE_STL);
        run("particlemodels display tri.stl flame 1");
        // Without a density argument the configured 1.0 applies, for both players.
        assertEquals(2 * (3 + 37), world.spawns.size());
        BasicallyParticleModelsConfig.INSTANCE.edgeDensity = 0;
        run("particlemodels display tri.stl flame 1");
        assertEquals(2 * 3, world.spawns.size());
    }

    @Test
    void displayRefusesMissingOutsideOversizedModelsAndDenseEdges() throws Exception {
        model("tri.stl", TRIANGLE_STL);
        Files.writeString(Path.of("outside.stl"), TRIANGLE_STL);
        assertEquals(List.of("Model file not found: nope.stl"), run("particlemodels display nope.stl flame 1"));
        // A path that climbs out of the model folder reads as not found, though the file exists.
        assertEquals(List.of("Model file not found: ../outside.stl"), run("particlemodels display \"../outside.stl\" flame 1"));
        BasicallyParticleModelsConfig.INSTANCE.maxVertexCount = 2;
        // The vertex limit is checked before drawing, so nothing is spawned.
        assertEquals(List.of("Model exceeds max vertex count (3 / 2) and can't be displayed."), run("particlemodels display tri.stl flame 1"));
        assertTrue(world.spawns.isEmpty());
        // The parser refuses a density of 5.5, so execute throws instead of sending feedback.
        assertThrows(CommandSyntaxException.class, () -> run("particlemodels display tri.stl flame 1 5.5"));
    }

    @Test
    void modeSuggestsNormalAndForceFilteredByWhatIsTyped() {
        // The trailing space ends the density, so both modes are offered.
        assertEquals(List.of("normal", "force"), dispatcher.complete("particlemodels display tri.stl flame 1 1 ", source));
        assertEquals(List.of("force"), dispatcher.complete("particlemodels display tri.stl flame 1 1 fo", source));
    }

    @Test
    void commandModelRunsTheCommandAtEachVertexAndInnerEdgePointFacingTheNormal() throws Exception {
        model("tri.obj", "v 0 0 0\nv 1 0 0\nv 0 0 1\nvn 1 0 0\nf 1//1 2//1 3//1\n");
        run("commandmodels display tri.obj 1 0.5 run say hi");
        List<String> executed = server.method_3734().executed;
        // Edges of length 1, sqrt 2 and 1 at density 0.5 have 4, 6 and 4 inner points.
        assertEquals(3 + 14, executed.size());
        // Vertex 1 at (1,0,0) sits one block along x, and the normal (1,0,0) gives yaw -90.
        assertEquals("execute positioned 11.000000 64.000000 10.000000 rotated -90.0000 -0.0000 run say hi", executed.get(1));
        // After the three vertices comes the first inner point of the edge from vertex 0 to vertex
        // 1: four inner points split that edge into fifths, so it sits 0.2 along x.
        assertEquals("execute positioned 10.200000 64.000000 10.000000 rotated -90.0000 -0.0000 run say hi", executed.get(3));
        assertEquals(List.of("Executed command model: tri.obj"), source.feedback);

        model("notes.txt", "v 0 0 0\n");
        assertEquals(List.of("Model file not found: nope.obj"), run("commandmodels display nope.obj 1 1 run say hi"));
        assertEquals(List.of("Unsupported model format: notes.txt"), run("commandmodels display notes.txt 1 1 run say hi"));
        // Neither refused line ran a command, so the count is still 3 + 14.
        assertEquals(17, executed.size());
    }
}
