/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}
