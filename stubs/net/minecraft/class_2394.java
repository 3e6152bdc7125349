// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

/** ParticleEffect: a particle type, known here by its id. */
public record class_2394(String id) {
}
