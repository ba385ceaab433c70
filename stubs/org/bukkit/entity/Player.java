/* Stand-in for the Paper API: only what GalriLia calls; the server provides the real one. */
package org.bukkit.entity;

import java.util.Collection;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
    void setScoreboard(Scoreboard scoreboard);
    void setHealth(double health);
    double getMaxHealth();
    void setFoodLevel(int value);
    void setSaturation(float value);
    void setExhaustion(float value);
    void setFireTicks(int ticks);
    void setFallDistance(float distance);
    void setRemainingAir(int ticks);
    int getMaximumAir();
    Collection<PotionEffect> getActivePotionEffects();
    void removePotionEffect(PotionEffectType type);
}
