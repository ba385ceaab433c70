/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

import java.util.regex.Pattern;

/** Minecraft's formatting codes: the section sign followed by one code character. */
public enum ChatColor {
    DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), AQUA('b'), RED('c'),
    YELLOW('e'), WHITE('f'), BOLD('l'), ITALIC('o'), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private static final Pattern STRIP = Pattern.compile(COLOR_CHAR + "[" + CODES + "]");

    private final String text;

    ChatColor(char code) { this.text = new String(new char[] { COLOR_CHAR, code }); }

    @Override
    public String toString() { return text; }

    /** Turns altChar plus a code character (as in "&6") into a formatting code. */
    public static String translateAlternateColorCodes(char altChar, String textToTranslate) {
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altChar && CODES.indexOf(b[i + 1]) >= 0) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }
}
