// Stand-in for Minecraft's Language: English names read from assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> names = new HashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key) {
        return names.getOrDefault(key, key);
    }

    public boolean has(String key) {
        return names.containsKey(key);
    }

    /** Reads one namespace's English file when it exists. */
    public void load(String namespace) {
        try (InputStream in = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in != null) {
                parseFlatObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), names);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON object whose values are all strings, as language files are. */
    static void parseFlatObject(String json, Map<String, String> into) {
        int[] pos = {json.indexOf('{') + 1};
        while (true) {
            skipSpace(json, pos);
            if (json.charAt(pos[0]) == '}') {
                return;
            }
            String key = readString(json, pos);
            skipSpace(json, pos);
            pos[0]++; // ':'
            skipSpace(json, pos);
            // Values are stored as written; Minecraft's loader also rewrites %d and %f format
            // codes to %s.
            into.put(key, readString(json, pos));
            skipSpace(json, pos);
            if (json.charAt(pos[0]) == ',') {
                pos[0]++;
            }
        }
    }

    private static void skipSpace(String json, int[] pos) {
        while (Character.isWhitespace(json.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String readString(String json, int[] pos) {
        StringBuilder out = new StringBuilder();
        int i = pos[0] + 1;
        while (json.charAt(i) != '"') {
            char c = json.charAt(i++);
            if (c == '\\') {
                char e = json.charAt(i++);
                // Escapes other than n, t and u keep the escaped character, so \r, \b and \f read
                // as the letters r, b and f, unlike a JSON parser.
                switch (e) {
                    case 'n' -> out.append('\n');
                    case 't' -> out.append('\t');
                    case 'u' -> {
                        out.append((char) Integer.parseInt(json.substring(i, i + 4), 16));
                        i += 4;
                    }
                    default -> out.append(e);
                }
            } else {
                out.append(c);
            }
        }
        pos[0] = i + 1;
        return out.toString();
    }
}
