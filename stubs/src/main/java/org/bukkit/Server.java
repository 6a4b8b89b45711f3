// Stand-in of the Minecraft server and its console (see the README); also its own plugin manager and scheduler.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;

import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private record Handler(Listener listener, Method method, EventHandler info) { }

    private record Task(Runnable task, long first, long period) { }

    public final PrintStream out;
    private final File pluginsFolder;
    public final Map<String, Command> commands = new HashMap<>();
    public File dataFolder;
    final Map<String, Player> players = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long tick;
    private JavaPlugin plugin;
    private final CommandSender console;

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        console = message -> out.println("[console] " + message);
        Bukkit.setServer(this);
    }

    @SuppressWarnings("unchecked")
    public void load() throws ReflectiveOperationException {
        Map<String, Object> yml = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        for (String name : ((Map<String, Object>) yml.get("commands")).keySet()) commands.put(name, new Command(name));
        dataFolder = new File(pluginsFolder, (String) yml.get("name"));
        plugin = (JavaPlugin) Class.forName((String) yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.onEnable();
    }

    public void stop() { plugin.onDisable(); }

    public Server getPluginManager() { return this; }

    /**
     * The plugin argument is ignored, so null works here, whereas Bukkit's plugin manager needs an
     * enabled plugin; also only public methods are scanned, while Bukkit also finds the listener
     * class's own non-public handlers.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler info = m.getAnnotation(EventHandler.class);
            if (info == null) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, info));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    public void callEvent(Object event) {
        for (Handler h : handlers) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            // Only cancelled damage events are skipped; Bukkit skips any cancelled Cancellable
            // event for such handlers.
            if (h.info().ignoreCancelled() && event instanceof EntityDamageEvent e && e.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                // A handler's exception leaves callEvent wrapped in IllegalStateException; Bukkit
                // logs it and goes on to the next handler.
                throw new IllegalStateException(e);
            }
        }
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.add(new Task(task, tick + Math.max(1, delay), period));
    }

    public void death(Player victim, Player killer) {
        victim.killer = killer;
        victim.incrementStatistic(Statistic.DEATHS);
        if (killer != null) killer.incrementStatistic(Statistic.PLAYER_KILLS);
        // The default message is just the name and "died", unlike the game's own death messages.
        PlayerDeathEvent event = new PlayerDeathEvent(victim, victim.getName() + " died");
        callEvent(event);
        out.println(event.getDeathMessage());
    }

    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        switch (w[0]) {
            case "join" -> {
                Player p = players.computeIfAbsent(w[1], Player::new);
                p.online = true;
                p.op |= line.endsWith(" op");
            }
            case "tp" -> player(w[1]).location = new Location(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "hit", "shoot" -> {
                Player attacker = Bukkit.getPlayerExact(w[1]), victim = player(w[2]);
                EntityDamageByEntityEvent event = w[0].equals("shoot")
                        ? new EntityDamageByEntityEvent(new Projectile(attacker), victim, DamageCause.PROJECTILE)
                        : new EntityDamageByEntityEvent(attacker != null ? attacker : new Entity(), victim, DamageCause.ENTITY_ATTACK);
                callEvent(event);
                if (!event.isCancelled()) victim.lastDamageCause = event;
            }
            case "kill" -> death(player(w[2]), player(w[1]));
            case "die" -> {
                Player p = player(w[1]);
                p.lastDamageCause = new EntityDamageEvent(p, DamageCause.valueOf(w[2].toUpperCase()));
                death(p, null);
            }
            case "quit" -> {
                Player p = player(w[1]);
                callEvent(new PlayerQuitEvent(p));
                p.online = false;
            }
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    tick++;
                    Bukkit.getOnlinePlayers().forEach(p -> p.incrementStatistic(Statistic.PLAY_ONE_MINUTE));
                    for (Task t : List.copyOf(tasks)) if (tick >= t.first() && (tick - t.first()) % t.period() == 0) t.task().run();
                }
            }
            default -> {
                String[] c = line.substring(line.indexOf('/') + 1).trim().split("\\s+");
                CommandSender sender = w[0].startsWith("/") ? console : player(w[0]);
                Command command = commands.get(c[0].toLowerCase());
                if (command == null || !command.execute(sender, c[0], Arrays.copyOfRange(c, 1, c.length))) sender.sendMessage("Unknown command: /" + c[0]);
            }
        }
    }

    private static Player player(String name) { return Objects.requireNonNull(Bukkit.getPlayerExact(name), name + " is not online"); }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.load();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) server.run(line);
            } catch (RuntimeException e) {
                System.out.println("? " + line + ": " + e.getMessage());
            }
        }
        server.stop();
    }
}
