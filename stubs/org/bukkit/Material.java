/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit;

/** The item and block types GalriLia names, and the ground of the stand-in server's worlds. */
public enum Material {
    AIR, GRASS_BLOCK, WATER, LAVA, COMPASS, PLAYER_HEAD, GREEN_WOOL, RED_WOOL, LIME_WOOL, YELLOW_WOOL,
    GRAY_WOOL, LIGHT_GRAY_WOOL, EMERALD, WRITABLE_BOOK, BOOK, OAK_SIGN, BARRIER, ARROW, PAPER, ANVIL,
    BLACK_STAINED_GLASS_PANE
}
