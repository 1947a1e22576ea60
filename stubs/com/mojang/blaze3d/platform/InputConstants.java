// Stand-in for the game's InputConstants: keyboard keys as Key objects.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    private InputConstants() {
    }

    /** getKey */
    public static Key m_84827_(int keyCode, int scanCode) {
        return new Key(keyCode);
    }

    public static final class Key {
        private final int value;

        private Key(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
