// Stand-in for the game's KeyMapping: a named binding to one key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final int keyCode;

    public KeyMapping(String name, int keyCode) {
        this.name = name;
        this.keyCode = keyCode;
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return key != null && key.getValue() == keyCode;
    }

    @Override
    public String toString() {
        return name + "=" + keyCode;
    }
}
