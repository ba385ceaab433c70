/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.scoreboard;

public interface Score {
    void setScore(int score);
}
