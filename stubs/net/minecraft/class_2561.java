// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

/** Text shown to a player. */
public class class_2561 {
    private final String string;

    private class_2561(String string) {
        this.string = string;
    }

    public static class_2561 method_30163(String string) {
        return new class_2561(string);
    }

    @Override
    public String toString() {
        return string;
    }
}
