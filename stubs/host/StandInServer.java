/*
 * Stand-in for a Paper server: loads the plug-in from its plugin.yml and is driven from a console,
 * one line at a time (the language of shared/host-console.md). Time stands still until "tick".
 */
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager, BukkitScheduler, ScoreboardManager {
    private record Task(long due, long seq, Runnable run) {}
    private record Handle(Listener listener, Method method) {}

    private final File folder;
    private final PrintStream out;
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final List<World> worlds = new ArrayList<>();
    private final PriorityQueue<Task> tasks =
            new PriorityQueue<>(Comparator.comparingLong(Task::due).thenComparingLong(Task::seq));
    private final List<Handle> handlers = new ArrayList<>();
    private final Scoreboard mainScoreboard = new StandInScoreboard();
    private final CommandSender console = new Console();
    /** Prints the plug-in's log as the console's; taken off the plug-in's logger again at stop. */
    private final Handler log = new Handler() {
        @Override public void publish(LogRecord record) { console.sendMessage(record.getMessage()); }
        @Override public void flush() {}
        @Override public void close() {}
    };
    private JavaPlugin plugin;
    private long tick;
    private long seq;

    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
    }

    /** Usage: StandInServer [server folder, default target/server]; console lines on standard input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "target/server"), System.out);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null;) {
            if (!server.run(line)) break;
        }
        server.stop();
    }

    /** Makes the main world, then loads and enables the plug-in that plugin.yml names. */
    public void start() throws Exception {
        Bukkit.setServer(this);
        folder.mkdirs();
        worlds.add(new StandInWorld(this, "world", 0));
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")), description);
        plugin.getLogger().setUseParentHandlers(false);
        plugin.getLogger().addHandler(log);
        plugin.onEnable();
    }

    public void stop() {
        if (plugin == null) return;
        // Only onDisable runs here. When Bukkit disables a plug-in it also cancels its scheduled
        // tasks and unregisters its listeners, but both stay in place in this stub.
        plugin.onDisable();
        plugin.getLogger().removeHandler(log);
        plugin = null;
    }

    void print(String line) { out.println(line); }

    /** Carries out one console line; false once the line is "stop". */
    public boolean run(String raw) {
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "stop" -> { return false; }
                case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
                case "quit" -> quit(player(w[1]));
                case "tick" -> runTicks(Long.parseLong(w[1]));
                case "look" -> look(player(w[1]));
                case "die" -> die(player(w[1]), DamageCause.valueOf(w[2].toUpperCase()));
                case "click" -> click(player(w[1]), Integer.parseInt(w[2]));
                case "use" -> use(player(w[1]), Integer.parseInt(w[2]));
                case "tab" -> tab(player(w[1]), raw.substring(raw.indexOf('/') + 1));
                default -> {
                    if (w[0].startsWith("/")) dispatch(console, line.substring(1));
                    else if (w.length > 1 && w[1].startsWith("/")) dispatch(player(w[0]), line.substring(line.indexOf('/') + 1));
                    else if (w.length > 2 && w[1].equals("say")) chat(player(w[0]), line.split("\\s+", 3)[2]);
                    else throw new IllegalArgumentException("unknown line: " + line);
                }
            }
        } catch (NumberFormatException e) {
            print("! bad number: " + line);
        } catch (IllegalArgumentException e) {
            print("! " + e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            print("! cannot carry out: " + line);
        }
        return true;
    }

    private StandInPlayer player(String name) {
        StandInPlayer p = players.get(name.toLowerCase());
        if (p == null) throw new IllegalArgumentException("unknown player " + name);
        return p;
    }

    private void join(String name, boolean op) {
        if (players.containsKey(name.toLowerCase())) throw new IllegalArgumentException(name + " is online already");
        StandInPlayer p = new StandInPlayer(this, name, op, worlds.get(0).getSpawnLocation(), mainScoreboard);
        players.put(name.toLowerCase(), p);
        callEvent(new PlayerJoinEvent(p));
    }

    private void quit(StandInPlayer p) {
        callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase());
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        command(words[0]).execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(StandInPlayer p, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        print("[" + p.getName() + "] tab: " + command(words[0]).tabComplete(p, words[0], Arrays.copyOfRange(words, 1, words.length)));
    }

    /** The plug-in's command of this label. */
    private PluginCommand command(String label) {
        PluginCommand command = plugin == null ? null : plugin.getCommand(label.toLowerCase());
        if (command == null) throw new IllegalArgumentException("unknown command /" + label);
        return command;
    }

    private void chat(StandInPlayer p, String text) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(p, text);
        // The chat event is called on the console's own thread, whereas Bukkit fires
        // AsyncPlayerChatEvent off the main thread for player chat.
        callEvent(event);
        if (!event.isCancelled()) print("<" + p.getName() + "> " + text);
    }

    private void die(StandInPlayer p, DamageCause cause) {
        p.lastDamage = new EntityDamageEvent(p, cause);
        p.health = 0;
        callEvent(new PlayerDeathEvent(p));
        p.health = p.getMaxHealth();
        p.fireTicks = 0;
        // The respawn follows the death at once, whereas on a real server it waits until the
        // player asks to respawn.
        PlayerRespawnEvent respawn = new PlayerRespawnEvent(p, p.getWorld().getSpawnLocation());
        callEvent(respawn);
        p.teleport(respawn.getRespawnLocation());
    }

    private void click(StandInPlayer p, int slot) {
        if (p.open == null) throw new IllegalArgumentException(p.getName() + " has no inventory open");
        callEvent(new InventoryClickEvent(p.getOpenInventory(), p, p.open.getItem(slot)));
    }

    private void use(StandInPlayer p, int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slots are 0-8");
        p.inventory.heldSlot = slot;
        callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_AIR));
    }

    private void look(StandInPlayer p) {
        String who = "[" + p.getName() + "] ";
        Location at = p.location;
        print(who + "at " + at.getWorld().getName() + " " + at.getBlockX() + " " + at.getBlockY() + " " + at.getBlockZ()
                + ", game mode " + p.getGameMode() + ", health " + p.health + "/" + p.getMaxHealth());
        if (p.open != null) print(who + "inventory \"" + ChatColor.stripColor(p.open.title) + "\": " + p.open.describe(0, p.open.size()));
        print(who + "hotbar (holding " + p.inventory.heldSlot + "): " + p.inventory.describe(0, 9));
        StandInScoreboard.StandInObjective sidebar = ((StandInScoreboard) p.scoreboard).sidebar();
        if (sidebar == null) return;
        print(who + "sidebar: " + render(sidebar.displayName));
        for (String entry : sidebar.lines()) print(who + "  " + ChatColor.stripColor(entry));
    }

    /** Runs n ticks; each runs the tasks due by then, in the order they were scheduled. */
    private void runTicks(long n) {
        for (long end = tick + n; tick < end;) {
            tick++;
            while (!tasks.isEmpty() && tasks.peek().due() <= tick) {
                try {
                    tasks.poll().run().run();
                } catch (RuntimeException e) {
                    console.sendMessage("Task failed: " + e);
                }
            }
        }
    }

    /** Calls each registered @EventHandler method whose parameter type the event is. */
    public void callEvent(Event event) {
        // Handlers run in registration order, with all priorities treated alike and
        // ignoreCancelled not honoured. Bukkit runs them by EventPriority and skips cancelled
        // events for ignoreCancelled handlers.
        for (Handle h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                console.sendMessage("Could not pass " + event.getClass().getSimpleName() + " to "
                        + h.listener().getClass().getSimpleName() + ": " + cause);
            }
        }
    }

    /** Text of a Component, then each click command and hover text in it. */
    static String render(Component message) {
        StringBuilder text = new StringBuilder(PlainTextComponentSerializer.plainText().serialize(message));
        List<Component> parts = new ArrayList<>(List.of(message));
        for (int i = 0; i < parts.size(); i++) {
            Component part = parts.get(i);
            parts.addAll(part.children());
            ClickEvent click = part.clickEvent();
            if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) text.append("  {click: ").append(click.value()).append('}');
            HoverEvent<?> hover = part.hoverEvent();
            if (hover != null && hover.value() instanceof Component shown) text.append("  {hover: ").append(render(shown)).append('}');
        }
        return text.toString();
    }

    // --- Server ---

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + ChatColor.stripColor(message));
        return players.size();
    }

    @Override public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer p : players.values()) if (p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override public Player getPlayerExact(String name) { return players.get(name.toLowerCase()); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ScoreboardManager getScoreboardManager() { return this; }
    @Override public List<World> getWorlds() { return List.copyOf(worlds); }
    @Override public File getWorldContainer() { return folder; }

    @Override
    public World createWorld(WorldCreator creator) {
        for (World w : worlds) if (w.getName().equals(creator.name())) return w;
        new File(folder, creator.name()).mkdirs();
        World created = new StandInWorld(this, creator.name(), creator.seed());
        worlds.add(created);
        return created;
    }

    /** The main world stays, and so does a world that players are in. */
    @Override
    public boolean unloadWorld(World world, boolean save) {
        if (world == worlds.get(0) || !world.getPlayers().isEmpty()) return false;
        return worlds.remove(world);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // There is no size check here, whereas Bukkit requires a chest size that is a multiple of
        // 9, from 9 to 54.
        return new StandInInventory(size, title);
    }

    // --- PluginManager ---

    @Override
    public void registerEvents(Listener listener, JavaPlugin owner) {
        // Only public methods are scanned, whereas Bukkit also registers handler methods that the
        // listener class declares as non-public.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1
                    && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handle(listener, m));
            }
        }
    }

    // --- BukkitScheduler ---

    @Override public void runTask(JavaPlugin owner, Runnable task) { runTaskLater(owner, task, 1); }

    @Override
    public void runTaskLater(JavaPlugin owner, Runnable task, long delayTicks) {
        tasks.add(new Task(tick + Math.max(1, delayTicks), seq++, task));
    }

    /** Nothing else runs here at once, so the task runs straight away. */
    @Override public void runTaskAsynchronously(JavaPlugin owner, Runnable task) { task.run(); }

    // --- ScoreboardManager ---

    @Override public Scoreboard getMainScoreboard() { return mainScoreboard; }
    @Override public Scoreboard getNewScoreboard() { return new StandInScoreboard(); }

    /** The console: holds every permission; what it is sent is printed as [console]. */
    private class Console implements CommandSender {
        @Override public void sendMessage(String message) { print("[console] " + ChatColor.stripColor(message)); }
        @Override public void sendMessage(Component message) { print("[console] " + render(message)); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    }
}
