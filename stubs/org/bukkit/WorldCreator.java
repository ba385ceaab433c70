/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

/** Settings for a new world; createWorld asks the server to make it. */
public class WorldCreator {
    private final String name;
    private long seed;
    private World.Environment environment = World.Environment.NORMAL;

    public WorldCreator(String name) { this.name = name; }

    public static WorldCreator name(String name) { return new WorldCreator(name); }

    public WorldCreator seed(long value) { this.seed = value; return this; }
    public WorldCreator environment(World.Environment value) { this.environment = value; return this; }

    public String name() { return name; }
    public long seed() { return seed; }
    public World.Environment environment() { return environment; }

    public World createWorld() { return Bukkit.createWorld(this); }
}
