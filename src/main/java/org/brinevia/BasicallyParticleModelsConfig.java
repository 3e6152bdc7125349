/*
 * Holds the mod's settings in one shared instance, which Gson reads from and writes to a JSON
 * file. load must run before INSTANCE is used. It falls back to defaults when the file is missing,
 * empty or unreadable, and writes the file only when it did not exist.
 */
package org.brinevia;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BasicallyParticleModelsConfig {
    private static final File CONFIG_FILE = new File("config/basicallyparticlemodels.json");
    public static BasicallyParticleModelsConfig INSTANCE;

    /**
     * Gson builds the object through the no-argument constructor, so keys absent from the JSON
     * keep these initial values.
     */
    public String modelFolder = "particle_models";
    public int maxVertexCount = 512;
    public double edgeDensity = 1.0;

    public static void load() {
        if (!CONFIG_FILE.exists()) {
            INSTANCE = new BasicallyParticleModelsConfig();
            INSTANCE.save();
        } else {
            try (FileReader reader = new FileReader(CONFIG_FILE)) {
                // An empty file reads as null; it gets the defaults, like an unreadable one.
                BasicallyParticleModelsConfig loaded = new Gson().fromJson(reader, BasicallyParticleModelsConfig.class);
                INSTANCE = loaded != null ? loaded : new BasicallyParticleModelsConfig();
            } catch (IOException | JsonParseException e) {
                INSTANCE = new BasicallyParticleModelsConfig();
            }
        }

        File folder = new File(INSTANCE.modelFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public void save() {
        CONFIG_FILE.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            gson.toJson(this, writer);
        } catch (IOException ignored) {}
    }
}
