/* Stand-in for a Paper server's online player: its state, and what reaches its screen printed. */
package host;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    private final boolean op;
    Location location;
    private GameMode gameMode = GameMode.SURVIVAL;
    double health = 20;
    int foodLevel = 20;
    float saturation = 5;
    float exhaustion;
    int fireTicks;
    float fallDistance;
    int remainingAir = 300;
    final List<PotionEffect> effects = new ArrayList<>();
    EntityDamageEvent lastDamage;
    final StandInInventory inventory = new StandInInventory(36, "Crafting");
    StandInInventory open;
    Scoreboard scoreboard;

    StandInPlayer(StandInServer server, String name, boolean op, Location at, Scoreboard scoreboard) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = at;
        this.scoreboard = scoreboard;
    }

    private void print(String text) { server.print("[" + name + "] " + text); }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    /**
     * Every permission goes to an op and none to anyone else, whereas Bukkit also grants non-ops
     * each permission whose default is true.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    @Override public void sendMessage(String message) { print(ChatColor.stripColor(message)); }
    @Override public void sendMessage(Component message) { print(StandInServer.render(message)); }

    @Override
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        print("title: " + ChatColor.stripColor(title) + " | " + ChatColor.stripColor(subtitle));
    }

    @Override public World getWorld() { return location.getWorld(); }

    @Override
    public boolean teleport(Location to) {
        // No PlayerTeleportEvent is fired here, unlike Bukkit, and the move always succeeds.
        location = to.clone();
        print("teleported to " + to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ());
        return true;
    }

    @Override public boolean teleport(Entity destination) { return teleport(((StandInPlayer) destination).location); }

    @Override public GameMode getGameMode() { return gameMode; }

    @Override
    public void setGameMode(GameMode mode) {
        if (mode == gameMode) return;
        gameMode = mode;
        print("game mode " + mode);
    }

    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory opened) {
        open = (StandInInventory) opened;
        print("opened \"" + ChatColor.stripColor(open.title) + "\": " + open.describe(0, open.size()));
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        if (open == null) return;
        print("closed \"" + ChatColor.stripColor(open.title) + "\"");
        open = null;
    }

    @Override
    public InventoryView getOpenInventory() {
        String title = (open != null ? open : inventory).title;
        return () -> title;
    }

    @Override public EntityDamageEvent getLastDamageCause() { return lastDamage; }
    @Override public void setScoreboard(Scoreboard value) { this.scoreboard = value; }
    /**
     * There is no range check here, whereas Bukkit throws when health is below 0 or above the
     * maximum.
     */
    @Override public void setHealth(double value) { this.health = value; }
    /**
     * Fixed at 20, whereas Bukkit takes the max-health attribute.
     */
    @Override public double getMaxHealth() { return 20; }
    @Override public void setFoodLevel(int value) { this.foodLevel = value; }
    @Override public void setSaturation(float value) { this.saturation = value; }
    @Override public void setExhaustion(float value) { this.exhaustion = value; }
    @Override public void setFireTicks(int ticks) { this.fireTicks = ticks; }
    @Override public void setFallDistance(float distance) { this.fallDistance = distance; }
    @Override public void setRemainingAir(int ticks) { this.remainingAir = ticks; }
    @Override public int getMaximumAir() { return 300; }
    @Override public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects); }
    @Override public void removePotionEffect(PotionEffectType type) { effects.removeIf(e -> e.getType() == type); }
}
