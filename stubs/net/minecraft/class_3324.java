// Stand-in for Minecraft, which cannot run here: only the members that the mod and the example host call.
package net.minecraft;

import java.util.List;

/** PlayerManager: the players online. */
public class class_3324 {
    private final List<class_3222> players;

    public class_3324(List<class_3222> players) {
        this.players = players;
    }

    public List<class_3222> method_14571() {
        return players;
    }
}
