// Stand-in of the Spigot API: the static door to the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public final class Bukkit {
    private static Server server;

    public static Server getServer() { return server; }

    public static void setServer(Server server) { Bukkit.server = server; }

    /**
     * Returns the server itself, not Bukkit's scheduler type.
     */
    public static Server getScheduler() { return server; }

    /**
     * The style is ignored, unlike Bukkit's boss bar.
     */
    public static BossBar createBossBar(String title, BarColor color, BarStyle style) { return new BossBar(title, color); }

    public static Collection<Player> getOnlinePlayers() { return server.players.values().stream().filter(Player::isOnline).toList(); }

    public static Player getPlayer(UUID id) { return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findAny().orElse(null); }

    public static Player getPlayerExact(String name) { return getOnlinePlayers().stream().filter(p -> p.getName().equals(name)).findAny().orElse(null); }
}
