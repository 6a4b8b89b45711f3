// Stand-in of the Spigot API: what the player sees prints behind their name.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDamageEvent;

public class Player extends Entity implements CommandSender {
    private final String name;
    /**
     * Each Player object gets a new random id; the server keeps one object per name, so rejoining
     * keeps the id.
     */
    private final UUID uuid = UUID.randomUUID();
    private final int[] statistics = new int[Statistic.values().length];
    public boolean online, op;
    /**
     * Every player starts at 0, 64, 0 until a tp line moves them.
     */
    public Location location = new Location(0, 64, 0);
    public Player killer;
    public EntityDamageEvent lastDamageCause;

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    public UUID getUniqueId() { return uuid; }

    public boolean isOnline() { return online; }

    public boolean isOp() { return op; }

    /**
     * Unlike the console's default of true, a player has every permission only as an operator.
     */
    public boolean hasPermission(String permission) { return op; }

    public Location getLocation() { return location; }

    public Player getKiller() { return killer; }

    public EntityDamageEvent getLastDamageCause() { return lastDamageCause; }

    public int getStatistic(Statistic statistic) { return statistics[statistic.ordinal()]; }

    public void incrementStatistic(Statistic statistic) { statistics[statistic.ordinal()]++; }

    /** Health 0 is a death with no killer. */
    public void setHealth(double health) { if (health <= 0) Bukkit.getServer().death(this, null); }

    public void sendMessage(String message) { Bukkit.getServer().out.println("[" + name + "] " + message); }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            Player.this.sendMessage((type == ChatMessageType.ACTION_BAR ? "action bar: " : "") + BaseComponent.toLegacyText(components));
        }
    }
}
