/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.scoreboard;

public interface Objective {
    void setDisplaySlot(DisplaySlot slot);
    Score getScore(String entry);
}
