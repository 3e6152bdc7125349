/*
 * Sets the mod up once at startup: it loads the configuration first, because everything after it
 * reads BasicallyParticleModelsConfig.INSTANCE. It then makes sure the model folder exists and
 * hooks both command trees into each command registration event, handing them that same config
 * instance.
 */
package org.brinevia;

import java.io.File;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

public class BasicallyParticleModels implements ModInitializer {

    @Override
    public void onInitialize() {
        BasicallyParticleModelsConfig.load();

        File modelFolder = new File(BasicallyParticleModelsConfig.INSTANCE.modelFolder);
        if (!modelFolder.exists()) {
            modelFolder.mkdirs();
        }

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            ParticleModelCommand.register(dispatcher, registryAccess, BasicallyParticleModelsConfig.INSTANCE);
            CommandModelCommand.register(dispatcher, registryAccess, BasicallyParticleModelsConfig.INSTANCE);
        });

        System.out.println("BasicallyParticleModels initialized.");
    }
}
