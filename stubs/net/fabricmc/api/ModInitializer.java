// Stand-in for Fabric Loader and Fabric API, which no registry here serves: only what the mod and the example host call.
package net.fabricmc.api;

/** A mod's main entrypoint, which the loader calls once at start. */
public interface ModInitializer {
    void onInitialize();
}
