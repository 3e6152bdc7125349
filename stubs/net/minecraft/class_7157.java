// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

/** CommandRegistryAccess: the game's registries as commands see them; the stand-in holds none. */
public class class_7157 {
}
