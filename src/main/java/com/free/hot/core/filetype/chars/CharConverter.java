/*
 * Converts one char at a time with ICU transliterators that are created on first need and then
 * shared. Each direction has its own memo map from input char to output char. Both public methods
 * synchronize on the class, which guards both the lazy creation and the plain HashMaps.
 */
package com.free.hot.core.filetype.chars;

import android.icu.text.Transliterator;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts single Chinese characters between simplified and traditional forms with the platform's
 * ICU transliterators; results are cached. A character with no one-character counterpart is
 * returned unchanged.
 */
public final class CharConverter {
    private static Transliterator toHant;
    private static Transliterator toHans;
    /**
     * Within this class the caches grow with every distinct char converted and are never cleared.
     */
    private static final Map<Character, Character> hantCache = new HashMap<Character, Character>();
    private static final Map<Character, Character> hansCache = new HashMap<Character, Character>();

    private CharConverter() {
    }

    public static synchronized char toTraditional(char ch) {
        // Chars below 0x2e80 are returned at once, with no lookup or caching.
        if (ch < 0x2e80) {
            return ch;
        }
        Character c = hantCache.get(ch);
        if (c == null) {
            if (toHant == null) {
                toHant = Transliterator.getInstance("Hans-Hant");
            }
            c = convert(toHant, ch);
            // Unchanged results are cached too, so each char is transliterated at most once per
            // direction.
            hantCache.put(ch, c);
        }
        return c;
    }

    public static synchronized char toSimplified(char ch) {
        if (ch < 0x2e80) {
            return ch;
        }
        Character c = hansCache.get(ch);
        if (c == null) {
            if (toHans == null) {
                toHans = Transliterator.getInstance("Hant-Hans");
            }
            c = convert(toHans, ch);
            hansCache.put(ch, c);
        }
        return c;
    }

    private static char convert(Transliterator t, char ch) {
        try {
            String s = t.transliterate(String.valueOf(ch));
            // A result of any other length, such as one char mapping to two, gives back the input
            // char. So does a transliterator error.
            return s.length() == 1 ? s.charAt(0) : ch;
        } catch (RuntimeException e) {
            return ch;
        }
    }
}
