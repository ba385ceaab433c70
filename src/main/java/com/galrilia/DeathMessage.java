/*
 * Immutable value for one death challenge, holding the announcement text with a {player}
 * placeholder, its damage cause, its round number, a short hint and a longer how-to description;
 * the hint also yields a lowercase dash-separated key.
 */
package com.galrilia;

import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

public class DeathMessage {
    private final String message;
    private final DamageCause cause;
    private final int round;
    private final String hint;
    private final String description;

    public DeathMessage(String message, DamageCause cause, int round, String hint, String description) {
        this.message = message;
        this.cause = cause;
        this.round = round;
        this.hint = hint;
        this.description = description;
    }

    public String getMessage() { return message; }
    public DamageCause getCause() { return cause; }
    public int getRound() { return round; }
    public String getHint() { return hint; }

    // Slug of the hint: lowercase, non-alphanumeric runs become '-', no leading/trailing '-'
    public String getKey() {
        // For example, the hint "Zombie villager" gives "zombie-villager" and "Walk out of world"
        // gives "walk-out-of-world".
        return hint.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
    }

    public String getDescription() { return description; }

    /**
     * A literal replace of every occurrence rather than a regex, so a message "{player} drowned"
     * formatted with "P1" becomes "P1 drowned"; a message without the placeholder comes back
     * unchanged.
     */
    public String getFormatted(String playerName) {
        return message.replace("{player}", playerName);
    }
}
