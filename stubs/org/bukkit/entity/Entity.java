/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageEvent;

public interface Entity {
    UUID getUniqueId();
    World getWorld();
    boolean teleport(Location location);
    boolean teleport(Entity destination);
    EntityDamageEvent getLastDamageCause();
}
