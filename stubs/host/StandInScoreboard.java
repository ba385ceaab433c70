/* Stand-in for a Paper server's scoreboards: objectives with a display name, slot and scores. */
package host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

class StandInScoreboard implements Scoreboard {
    private final List<StandInObjective> objectives = new ArrayList<>();

    @Override
    public Objective registerNewObjective(String name, String criteria, Component displayName) {
        StandInObjective objective = new StandInObjective(displayName);
        objectives.add(objective);
        return objective;
    }

    /** The objective shown in the sidebar, or null. */
    StandInObjective sidebar() {
        StandInObjective shown = null;
        for (StandInObjective o : objectives) if (o.slot == DisplaySlot.SIDEBAR) shown = o;
        return shown;
    }

    static class StandInObjective implements Objective {
        final Component displayName;
        final Map<String, Integer> scores = new LinkedHashMap<>();
        DisplaySlot slot;

        StandInObjective(Component displayName) { this.displayName = displayName; }

        @Override public void setDisplaySlot(DisplaySlot value) { this.slot = value; }

        @Override public Score getScore(String entry) { return score -> scores.put(entry, score); }

        /** Entries from the highest score to the lowest, as the sidebar shows them. */
        List<String> lines() {
            List<String> lines = new ArrayList<>(scores.keySet());
            lines.sort((a, b) -> scores.get(b) - scores.get(a));
            return lines;
        }
    }
}
