package de.talsanex.combatSystem;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;

import org.bukkit.Server;
import org.bukkit.event.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CombatSystem in a stand-in server with Alice (an operator) and Bob online. */
class CombatSystemTest {
    static final String ENTER = "Du bist jetzt im Combat!", BAR = "[Bob] boss bar ";
    @TempDir Path plugins;
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    Server server;
    Path config;

    void start(String configText) throws Exception {
        config = Files.createDirectories(plugins.resolve("CombatSystem")).resolve("config.yml");
        // With null, no file is written, so the first test reads the config.yml the plugin creates
        // itself.
        if (configText != null) Files.writeString(config, configText);
        server = new Server(plugins.toFile(), new PrintStream(output, true, UTF_8));
        server.load();
        run("join Alice op", "join Bob");
    }

    String run(String... lines) {
        // Without this reset, each result would also hold the output of earlier calls.
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(UTF_8);
    }

    static void has(String out, String... parts) {
        for (String part : parts) assertTrue(out.contains(part), out);
    }

    @Test
    void start() throws Exception {
        start(null);
        has(Files.readString(config), "# === CombatSystem Configuration ===\n# DisplayMode", "Enable: true", "CombatTime: 60", "DisplayMode: BOSSBAR",
                "EnterCombat: '&c", "ExitCombat", "Reset", "Reload", "DeathByPlayer", "DeathByEnvironment");
        // The same folder is reused, so the plugin reads this partial file; the missing CombatTime
        // key must be added back while Enable stays false.
        start("Combat:\n  Enable: false\n");
        has(Files.readString(config), "Enable: false", "CombatTime: 60");
        assertFalse(run("hit Alice Bob").contains(ENTER));
    }

    @Test
    void tagging() throws Exception {
        start(null);
        String out = run("hit Alice Bob", "hit Bob Alice");
        has(out, "[Bob] §c§l" + ENTER, "[Alice] §cAlice hat Bob angegriffen");
        assertEquals(5, out.split("\n").length); // the notice, two enter messages, two bars
        // Zombie is no online player, so the server uses a plain entity as damager; neither
        // self-damage nor a mob hit may tag anyone.
        assertFalse(run("join Carol", "shoot Carol Carol", "hit Zombie Carol").contains(ENTER));
        has(run("shoot Alice Carol"), "Alice hat Carol"); // a new fight of a tagged player
        server.registerEvents(new Listener() {
            @EventHandler(priority = EventPriority.LOWEST)
            public void cancel(EntityDamageByEntityEvent e) { e.setCancelled(true); }
        }, null);
        assertFalse(run("join Eve", "hit Eve Bob").contains("[Eve]"));
    }

    @Test
    void countdown() throws Exception {
        start(null);
        // CombatTime 60 is 1200 ticks: after 861 ticks the title shows 16 s and is still red; 20
        // ticks later 15 s are left, so the bar turns yellow and progress is 15/60 = 0.25.
        String out = run("hit Alice Bob", "tick 861");
        has(out, BAR + "title: §c§lCombat §8» §f16s");
        assertFalse(out.contains("YELLOW"));
        has(run("tick 20"), BAR + "title: §e§lCombat §8» §f15s", BAR + "color: YELLOW", BAR + "progress: 0.25");
        // A new hit restarts the full 60 s, so 20 ticks later the bar shows 59 s and is red again.
        has(run("hit Alice Bob", "tick 20"), "§f59s", BAR + "color: RED");
        // 20 + 1160 = 1180 ticks after that hit, Bob is still tagged; the tag ends once 1200 ticks
        // have passed.
        assertFalse(run("tick 1160").contains("nicht mehr"));
        has(run("tick 20"), "[Bob] §a§lDu bist nicht mehr im Combat.", BAR + "removed");
    }

    @Test
    void actionBar() throws Exception {
        start("Combat:\n  DisplayMode: actionbar\n");
        String out = run("hit Alice Bob", "tick 1");
        has(out, "[Bob] action bar: §cCombat: §f59s");
        assertFalse(out.contains("boss bar"));
    }

    @Test
    void leavingWhileTagged() throws Exception {
        start(null);
        has(run("hit Alice Bob", "quit Bob", "/playstats Alice"), "§cBob §fwurde von §aAlice §fgetötet.", "Kills: §f1", "Aktuelle Killstreak: §f1");
    }

    @Test
    void deaths() throws Exception {
        start(null);
        // Carol's fall after Alice's hit is credited to Alice as a kill.
        has(run("join Carol", "kill Alice Bob", "hit Alice Carol", "die Carol FALL"), "§cCarol §fwurde von §aAlice");
        // Alice now has 2 kills and 1 death, so K/D is 2; her death resets the streak to 0 while
        // the best stays 2.
        has(run("kill Bob Alice", "/playstats Alice"), "Kills: §f2", "K/D: §f2", "Aktuelle Killstreak: §f0", "Beste Killstreak: §f2");
        // Coordinates are floored, so 10.5 gives 10 and -3.2 gives -4; the location line goes to
        // Alice, the only operator.
        has(run("tp Bob 10.5 -3.2 7", "die Bob BLOCK_EXPLOSION"), "§cBob §fist durch §eblock explosion §fgestorben.",
                "[Alice] §cBob ist bei §f10, -4, 7 §cgestorben\n");
    }

    @Test
    void playstats() throws Exception {
        start(null);
        // 90000 ticks at 20 per second are 4500 s, shown as 1h 15min.
        String out = run("tick 90000", "Bob /playstats", "Bob /playstats Alice");
        has(out, "[Bob] §6=== Stats von Bob ===", "Playtime: §f1h 15min", "Stats von Alice");
        assertFalse(out.contains("K/D"));
        has(run("Bob /playstats Nobody", "/playstats"), "[Bob] §cSpieler nicht gefunden!", "[console] §cSpieler nicht gefunden!");
    }

    @Test
    void reload() throws Exception {
        start(null);
        Files.writeString(config, Files.readString(config).replace("CombatTime: 60", "CombatTime: 10"));
        // Bob is no operator; he gets no output at all, not even Unknown command.
        assertEquals("", run("Bob /combatreload"));
        // Only tags made after the reload use CombatTime 10, so 9 of 10 s left gives progress 0.9;
        // §f60s comes from the hit made before the reload.
        has(run("hit Alice Bob", "Alice /combatreload", "tick 1", "hit Alice Bob", "tick 20"), "§f60s", "[Alice] §aConfig wurde neu geladen!", BAR + "progress: 0.9");
    }

    @Test
    void resetAndStop() throws Exception {
        start(null);
        run("hit Alice Bob");
        assertEquals("", run("Bob /combatreset Bob"));
        has(run("Alice /combatreset Bob"), BAR + "removed", "[Alice] §aDein Combat wurde zurückgesetzt.");
        assertFalse(run("quit Bob").contains("getötet"));
        server.stop();
        // output is read directly because run would clear it; stopping removes the bar of Alice,
        // who is still tagged.
        has(output.toString(UTF_8), "[Alice] boss bar removed");
    }
}
