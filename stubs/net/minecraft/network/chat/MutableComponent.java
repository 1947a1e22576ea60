// Stand-in for the game's MutableComponent: a literal or translatable text. getString()
// formats the translation's %s (and %d) placeholders with the arguments.
package net.minecraft.network.chat;

import java.util.IllegalFormatException;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final boolean translatable;
    private final Object[] args;

    MutableComponent(String text, boolean translatable, Object... args) {
        this.text = text;
        this.translatable = translatable;
        this.args = args.clone();
    }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) {
        // Ignores the formatting and keeps no style, unlike the game, where withStyle applies it
        // to the component's style.
        return this;
    }

    @Override
    public String getString() {
        if (!translatable) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(text);
        if (args.length == 0) {
            return pattern;
        }
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            strings[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(Locale.ROOT, pattern.replaceAll("%(\\d+\\$)?d", "%$1s"), strings);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }
}
