// Stand-in for the game's Language: the loaded translations (filled by ModLoader from the mods'
// en_us.json files).
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }

    public void putAll(Map<String, String> translations) {
        entries.putAll(translations);
    }
}
