// Stand-in of the Spigot API: each change shows to the players who see the bar.
package org.bukkit.boss;

import java.util.*;

import org.bukkit.entity.Player;

public class BossBar {
    private final List<Player> players = new ArrayList<>();
    private String title;
    private BarColor color;
    private double progress = 1.0;
    private boolean visible = true;

    public BossBar(String title, BarColor color) { this.title = title; this.color = color; }

    public void addPlayer(Player player) {
        players.add(player);
        if (visible) player.sendMessage("boss bar shown: " + title);
    }

    public void setVisible(boolean visible) { this.visible = visible; }

    /**
     * Only a changed value prints a line; setting the same title, colour or progress again shows
     * nothing.
     */
    public void setTitle(String title) {
        if (!title.equals(this.title)) show("title: " + (this.title = title));
    }

    public void setColor(BarColor color) {
        if (color != this.color) show("color: " + (this.color = color));
    }

    public void setProgress(double progress) {
        if (progress < 0 || progress > 1) throw new IllegalArgumentException("progress " + progress);
        if (progress != this.progress) show("progress: " + (this.progress = progress));
    }

    public void removeAll() {
        show("removed");
        players.clear();
    }

    private void show(String change) {
        if (visible) players.forEach(p -> p.sendMessage("boss bar " + change));
    }
}
