// Stand-in of the Spigot API: colours print as § and their code.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    RED('c'), YELLOW('e'), GREEN('a'), WHITE('f'), DARK_GRAY('8'), BOLD('l');

    private final char code;

    ChatColor(char code) { this.code = code; }

    @Override
    public String toString() { return "§" + code; }

    /** With '&', &c becomes §c. */
    public static String translateAlternateColorCodes(char altChar, String text) {
        return Pattern.compile(Pattern.quote("" + altChar) + "([0-9a-fk-orx])", Pattern.CASE_INSENSITIVE).matcher(text)
                .replaceAll(m -> "§" + m.group(1).toLowerCase());
    }
}
