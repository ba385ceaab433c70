/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.potion;

public final class PotionEffectType {
    private final String name;

    public PotionEffectType(String name) { this.name = name; }

    public String getName() { return name; }
}
