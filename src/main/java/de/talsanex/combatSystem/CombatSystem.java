/*
 * Tags players for combat on a Bukkit server when one player damages another, either directly or
 * with a projectile, and shows a per-second countdown as a boss bar or action bar. A scheduled
 * task runs once a second, counts each tag down, and clears it at zero. A player who leaves while
 * tagged is killed. On death, the tagged attacker is credited when the game names no killer,
 * killstreaks kept in memory are updated, and the death message is replaced from configured
 * templates. All state is held in maps keyed by player UUID, and config values are loaded into
 * fields before listeners, commands and the timer are registered.
 */
package de.talsanex.combatSystem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class CombatSystem extends JavaPlugin implements Listener, CommandExecutor {

    /**
     * Read from Combat.Enable. When it is false at startup, no listener, command or timer is
     * registered, and onDamage checks it again so a reload can stop new tags.
     */
    private boolean enabled = true;
    /**
     * Measured in seconds, because tickCombat subtracts one per 20-tick run. It is also the
     * denominator of the boss bar progress.
     */
    private int combatDuration = 60;
    /**
     * Only "BOSSBAR" selects the boss bar; any other value falls through to the action bar branch.
     */
    private String displayMode = "BOSSBAR"; // Default
    /**
     * Templates use & colour codes, which are translated when sent. The death templates fill
     * %victim%, %killer% and %cause%.
     */
    private String msgEnter, msgExit, msgReset, msgReload, msgDeathPlayer, msgDeathEnv;

    /**
     * Holds one bar per tagged player, created only in BOSSBAR mode; removeCombat detaches and
     * drops it.
     */
    private final Map<UUID, BossBar> activeBars = new HashMap<>();
    /**
     * Remaining combat seconds. A player counts as tagged exactly while their UUID is a key here.
     */
    private final Map<UUID, Integer> combatTime = new HashMap<>();
    /**
     * Killstreaks are kept only in these maps and are not written to the config.
     */
    private final Map<UUID, Integer> currentKillstreak = new HashMap<>();
    private final Map<UUID, Integer> bestKillstreak = new HashMap<>();
    /**
     * Maps a victim to the most recent player who hit them, used when a death reports no killer.
     */
    private final Map<UUID, UUID> lastAttacker = new HashMap<>();

    @Override
    public void onEnable() {
        // Must run first, because it fills enabled and the messages that the branch below and all
        // handlers read.
        createDefaultConfig();

        if (enabled) {
            getServer().getPluginManager().registerEvents(this, this);
            getCommand("combatreset").setExecutor(this);
            getCommand("combatreload").setExecutor(this);
            getCommand("playstats").setExecutor(this);
            // Runs with no delay and then every 20 ticks, so each tickCombat run is one second of
            // combat time.
            Bukkit.getScheduler().runTaskTimer(this, this::tickCombat, 0L, 20L);
        }
        getLogger().info("§aCombatSystem geladen!");
    }

    private void createDefaultConfig() {
        FileConfiguration config = getConfig();
        // addDefault combined with copyDefaults(true) writes only keys missing from the file and
        // keeps values the admin has edited.
        config.addDefault("Combat.Enable", true);
        config.addDefault("Combat.CombatTime", 60);
        config.addDefault("Combat.DisplayMode", "BOSSBAR");

        config.addDefault("Messages.EnterCombat", "&c&lDu bist jetzt im Combat!");
        config.addDefault("Messages.ExitCombat", "&a&lDu bist nicht mehr im Combat.");
        config.addDefault("Messages.Reset", "&aDein Combat wurde zurückgesetzt.");
        config.addDefault("Messages.Reload", "&aConfig wurde neu geladen!");
        config.addDefault("Messages.DeathByPlayer", "&4&l[Asura3] &c%victim% &fwurde von &a%killer% &fgetötet.");
        config.addDefault("Messages.DeathByEnvironment", "&4&l[Asura3] &c%victim% &fist durch &e%cause% &fgestorben.");

        config.options().header("=== CombatSystem Configuration ===\nDisplayMode: BOSSBAR oder ACTIONBAR\nPlaceholders: %victim%, %killer%, %cause%");
        config.options().copyDefaults(true);
        saveConfig();
        // Re-reads the file just saved, so fields reflect the merged config.
        reloadConfigValues();
    }

    private void reloadConfigValues() {
        reloadConfig();
        FileConfiguration c = getConfig();
        this.enabled = c.getBoolean("Combat.Enable", true);
        this.combatDuration = c.getInt("Combat.CombatTime", 60);
        // Upper-cased so that "bossbar" in the file still matches the comparisons.
        this.displayMode = c.getString("Combat.DisplayMode", "BOSSBAR").toUpperCase();

        this.msgEnter = c.getString("Messages.EnterCombat", "&c&lDu bist jetzt im Combat!");
        this.msgExit = c.getString("Messages.ExitCombat", "&a&lDu bist nicht mehr im Combat.");
        this.msgReset = c.getString("Messages.Reset", "&aDein Combat wurde zurückgesetzt.");
        this.msgReload = c.getString("Messages.Reload", "&aConfig wurde neu geladen!");
        this.msgDeathPlayer = c.getString("Messages.DeathByPlayer", "&4&l[Asura3] &c%victim% &fwurde von &a%killer% &fgetötet.");
        this.msgDeathEnv = c.getString("Messages.DeathByEnvironment", "&4&l[Asura3] &c%victim% &fist durch &e%cause% &fgestorben.");
    }

    /**
     * MONITOR with ignoreCancelled means only hits that no other plugin cancelled start a tag.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!enabled) return;
        if (!(e.getEntity() instanceof Player victim)) return;

        Player attacker = null;
        // A projectile counts when its shooter is a player, so arrows and similar tag the shooter.
        if (e.getDamager() instanceof Player p) attacker = p;
        else if (e.getDamager() instanceof Projectile proj && proj.getShooter() instanceof Player p) attacker = p;

        // Excludes self-damage, such as hitting yourself with your own arrow.
        if (attacker != null && !attacker.equals(victim)) {
            lastAttacker.put(victim.getUniqueId(), attacker.getUniqueId());
            // Admins are notified only when at least one side was not yet tagged, so repeated hits
            // in an ongoing fight stay silent.
            if (!combatTime.containsKey(attacker.getUniqueId()) || !combatTime.containsKey(victim.getUniqueId())) {
                String attackMsg = ChatColor.RED + attacker.getName() + " hat " + victim.getName() + " angegriffen";
                sendToAdmins(attackMsg);
            }
            setCombat(attacker);
            setCombat(victim);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (combatTime.containsKey(p.getUniqueId())) {
            // Kills a player who leaves while tagged; removeCombat then clears any tag still left.
            p.setHealth(0);
            removeCombat(p.getUniqueId());
        }
    }

    private void setCombat(Player p) {
        UUID uuid = p.getUniqueId();
        // The enter message is sent only on the first tag; later hits just refresh the timer.
        if (!combatTime.containsKey(uuid)) {
            p.sendMessage(ChatColor.translateAlternateColorCodes('&', msgEnter));
        }
        // Every hit resets the countdown to the full duration.
        combatTime.put(uuid, combatDuration);

        // A bar is created once per tag and is reused by tickCombat until removeCombat.
        if (displayMode.equals("BOSSBAR") && !activeBars.containsKey(uuid)) {
            BossBar bar = Bukkit.createBossBar(ChatColor.RED + "" + ChatColor.BOLD + "Combat " + ChatColor.DARK_GRAY + "» " + ChatColor.WHITE + combatDuration + "s", BarColor.RED, BarStyle.SOLID);
            bar.addPlayer(p);
            bar.setVisible(true);
            activeBars.put(uuid, bar);
        }
    }

    private void tickCombat() {
        // Iterates over a copy because removeCombat deletes from combatTime inside the loop.
        for (UUID uuid : new HashMap<>(combatTime).keySet()) {
            Player p = Bukkit.getPlayer(uuid);
            // For example, with a 60-second tag the first tick shows 59. An entry at 1 becomes 0
            // and goes to the else branch, which ends the tag.
            int time = combatTime.get(uuid) - 1;

            // Players who are offline also take the else branch and are cleared.
            if (p != null && p.isOnline() && time > 0) {
                combatTime.put(uuid, time);
                if (displayMode.equals("BOSSBAR")) {
                    BossBar bar = activeBars.get(uuid);
                    if (bar != null) {
                        // At 15 seconds or less the title and bar colour switch from red to
                        // yellow.
                        bar.setTitle((time > 15 ? ChatColor.RED : ChatColor.YELLOW) + "" + ChatColor.BOLD + "Combat " + ChatColor.DARK_GRAY + "» " + ChatColor.WHITE + time + "s");
                        bar.setColor(time > 15 ? BarColor.RED : BarColor.YELLOW);
                        // For example, 30 of 60 gives 0.5. Math.min keeps progress at most 1 if a
                        // reload lowered the duration below the time remaining.
                        bar.setProgress(Math.min(1, (double) time / combatDuration));
                    }
                } else {
                    // Combat in Actionbar anzeigen
                    String actionMsg = ChatColor.RED + "Combat: " + ChatColor.WHITE + time + "s";
                    p.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(actionMsg));
                }
            } else {
                // The exit message goes only to players still online; cleanup happens either way.
                if (p != null && p.isOnline()) {
                    p.sendMessage(ChatColor.translateAlternateColorCodes('&', msgExit));
                }
                removeCombat(uuid);
            }
        }
    }

    /**
     * Clears the tag, the last attacker and the bar, but leaves killstreaks untouched.
     */
    private void removeCombat(UUID uuid) {
        combatTime.remove(uuid);
        lastAttacker.remove(uuid);
        BossBar bar = activeBars.remove(uuid);
        // removeAll detaches the bar from its viewers so it disappears from their screen.
        if (bar != null) bar.removeAll();
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        Player victim = e.getEntity();
        Player killer = victim.getKiller();

        // The fallback applies only while the victim is still tagged, for example a player knocked
        // into lava by an attacker.
        if (killer == null && combatTime.containsKey(victim.getUniqueId())) {
            UUID lastAttackerUUID = lastAttacker.get(victim.getUniqueId());
            // getPlayer gives null for an offline attacker, so the death then counts as
            // environmental.
            if (lastAttackerUUID != null) killer = Bukkit.getPlayer(lastAttackerUUID);
        }

        // The victim's streak resets on every death, whether or not there is a killer.
        currentKillstreak.put(victim.getUniqueId(), 0);
        if (killer != null && killer != victim) {
            // For example, a killer on streak 2 moves to 3, and the best streak is raised if 3
            // exceeds it.
            int streak = currentKillstreak.getOrDefault(killer.getUniqueId(), 0) + 1;
            currentKillstreak.put(killer.getUniqueId(), streak);
            if (streak > bestKillstreak.getOrDefault(killer.getUniqueId(), 0)) {
                bestKillstreak.put(killer.getUniqueId(), streak);
            }
            // When the game named the killer, it already counted the kill, so only fallback
            // credits add one here.
            if (victim.getKiller() == null) { // Nur zählen wenn es nicht schon durch Spigot gezählt wurde
                killer.incrementStatistic(Statistic.PLAYER_KILLS);
            }
        }

        // --- Custom Death-Message Logic ---
        String deathMsg;
        if (killer != null) {
            deathMsg = msgDeathPlayer.replace("%victim%", victim.getName()).replace("%killer%", killer.getName());
        } else {
            // The enum name is turned into readable text, for example BLOCK_EXPLOSION becomes
            // "block explosion"; "unbekannt" is used when no damage cause is recorded.
            String cause = victim.getLastDamageCause() != null ? victim.getLastDamageCause().getCause().name().replace("_", " ").toLowerCase() : "unbekannt";
            deathMsg = msgDeathEnv.replace("%victim%", victim.getName()).replace("%cause%", cause);
        }

        e.setDeathMessage(ChatColor.translateAlternateColorCodes('&', deathMsg));

        // Admin-Info über Koordinaten
        Location loc = victim.getLocation();
        // Uses block coordinates and appends the killer only when one was resolved.
        String adminDeathMsg = ChatColor.RED + victim.getName() + " ist bei §f" + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ() + " §cgestorben" + (killer != null ? " durch " + ChatColor.GREEN + killer.getName() : "");
        sendToAdmins(adminDeathMsg);

        // Death always ends the tag, including the fallback attacker entry.
        removeCombat(victim.getUniqueId());
    }

    private void sendToAdmins(String message) {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Recipients need the combat.admin permission or operator status.
            if (p.hasPermission("combat.admin") || p.isOp()) {
                p.sendMessage(message);
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("playstats")) {
            // With no argument a player targets themselves. With an argument the exact online name
            // is used. A console sender with no argument looks up "", which finds nobody.
            Player target = args.length == 0 && sender instanceof Player ? (Player) sender : Bukkit.getPlayerExact(args.length > 0 ? args[0] : "");
            if (target == null) { sender.sendMessage("§cSpieler nicht gefunden!"); return true; }

            // This statistic counts ticks, at 20 per second. For example, 90000 ticks is 4500 s,
            // shown as 1h 15min.
            int playtimeTicks = target.getStatistic(Statistic.PLAY_ONE_MINUTE);
            int hours = playtimeTicks / 20 / 3600;
            int minutes = (playtimeTicks / 20 % 3600) / 60;
            int kills = target.getStatistic(Statistic.PLAYER_KILLS);
            int deaths = target.getStatistic(Statistic.DEATHS);

            sender.sendMessage("§6=== Stats von " + target.getName() + " ===");
            sender.sendMessage("§7Playtime: §f" + hours + "h " + minutes + "min");
            sender.sendMessage("§7Kills: §f" + kills);
            sender.sendMessage("§7Tode: §f" + deaths);
            // K/D is printed only when deaths is above zero, to avoid dividing by zero, and uses
            // two decimals.
            if (deaths > 0) sender.sendMessage("§7K/D: §f" + String.format("%.2f", (double) kills / deaths));
            sender.sendMessage("§7Aktuelle Killstreak: §f" + currentKillstreak.getOrDefault(target.getUniqueId(), 0));
            sender.sendMessage("§7Beste Killstreak: §f" + bestKillstreak.getOrDefault(target.getUniqueId(), 0));
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("combatreload")) {
            // Returns without any message when the sender lacks the permission.
            if (!sender.hasPermission("combat.admin")) return true;
            reloadConfigValues();
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msgReload));
            return true;
        }
        if (cmd.getName().equalsIgnoreCase("combatreset")) {
            if (!sender.hasPermission("combat.admin")) return true;
            // Targets the named player or the sender. A console call with no name resolves to null
            // and nothing happens.
            Player t = args.length > 0 ? Bukkit.getPlayerExact(args[0]) : (sender instanceof Player ? (Player) sender : null);
            if (t != null) { removeCombat(t.getUniqueId()); sender.sendMessage(ChatColor.translateAlternateColorCodes('&', msgReset)); }
            return true;
        }
        // Returns true on every path, so Bukkit never prints the command's usage text.
        return true;
    }

    @Override
    public void onDisable() {
        // Detaches every remaining bar so none stays on players' screens after the plugin stops.
        activeBars.values().forEach(BossBar::removeAll);
        activeBars.clear();
        combatTime.clear();
        lastAttacker.clear();
    }
}
