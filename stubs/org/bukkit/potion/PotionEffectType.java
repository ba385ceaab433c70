/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.potion;

/** A kind of potion effect; GalriLia only hands these back to removePotionEffect. */
public final class PotionEffectType {
}
