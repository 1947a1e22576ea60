// Stand-in for the game's Component: chat/GUI text, literal or translated through Language.
package net.minecraft.network.chat;

public interface Component {

    String getString();

    /** translatable */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent translatable(String key) {
        return m_237115_(key);
    }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(key, true, args);
    }

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return m_237113_("");
    }
}
