// Stand-in for the game's ChatFormatting: the text colours the add-on uses.
package net.minecraft;

public enum ChatFormatting {
    GREEN, RED, GRAY
}
