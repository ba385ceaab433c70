/* Stand-in for a Paper server's world: a plain surface made from the seed; no blocks are stored. */
package host;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Difficulty;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

class StandInWorld implements World {
    private static final int SEA_LEVEL = 63;

    private final StandInServer server;
    private final String name;
    private final long seed;
    private Difficulty difficulty = Difficulty.EASY;
    private Location spawn;
    boolean autoSave = true;
    boolean keepSpawnInMemory;

    StandInWorld(StandInServer server, String name, long seed) {
        this.server = server;
        this.name = name;
        this.seed = seed;
        this.spawn = new Location(this, 0.5, getHighestBlockYAt(0, 0) + 1, 0.5);
    }

    @Override public String getName() { return name; }
    @Override public Difficulty getDifficulty() { return difficulty; }
    @Override public void setDifficulty(Difficulty value) { this.difficulty = value; }
    @Override public Location getSpawnLocation() { return spawn.clone(); }
    @Override public void setAutoSave(boolean value) { this.autoSave = value; }
    @Override public void setKeepSpawnInMemory(boolean value) { this.keepSpawnInMemory = value; }

    @Override
    public boolean setSpawnLocation(int x, int y, int z) {
        this.spawn = new Location(this, x, y, z);
        return true;
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> in = new ArrayList<>();
        for (Player p : server.getOnlinePlayers()) if (p.getWorld() == this) in.add(p);
        return in;
    }

    /** Ground height per 16x16 patch, 58 to 69; patches below sea level are lakes. */
    @Override
    public int getHighestBlockYAt(int x, int z) {
        // Hashes the seed with the 16x16 patch of x and z to give 58 to 69, where a real world
        // reports its highest non-air block.
        long h = seed ^ (Math.floorDiv(x, 16) * 341873128712L) ^ (Math.floorDiv(z, 16) * 132897987541L);
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        return 58 + (int) Math.floorMod(h, 12L);
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        int top = getHighestBlockYAt(x, z);
        // Only air, water and grass come back and nothing placed is kept, unlike a real world.
        Material type = y > top ? Material.AIR : y == top && top < SEA_LEVEL ? Material.WATER : Material.GRASS_BLOCK;
        return () -> type;
    }
}
