/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type) { this.type = type; }

    public PotionEffectType getType() { return type; }
}
