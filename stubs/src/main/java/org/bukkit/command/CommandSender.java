// Stand-in of the Spigot API: a player or the console.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    /** The console has every permission. */
    default boolean hasPermission(String permission) { return true; }
}
