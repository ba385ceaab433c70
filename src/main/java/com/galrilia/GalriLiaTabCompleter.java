/*
 * Suggests arguments for the plugin's command by prefix-matching the typed word against fixed
 * lists, choosing the list from the argument position and the first word.
 */
package com.galrilia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class GalriLiaTabCompleter implements TabCompleter {
    private static final List<String> SUBCOMMANDS = Arrays.asList("menu", "start", "stop", "status", "describe", "reroll", "list", "messages", "reload", "help");
    private static final List<String> MODES = Arrays.asList("bo3", "bo5", "elim");
    private static final List<String> ROUNDS = Arrays.asList("1", "2", "3", "5", "10", "20");
    private static final List<String> YES_NO = Arrays.asList("yes", "no");
    private static final List<String> MESSAGE_OPTIONS = Arrays.asList("same", "random");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> result = new ArrayList<>();
        // Typed text is lowercased before matching, so "ST" offers start, stop and status in list
        // order.
        if (args.length == 1) {
            for (String s : SUBCOMMANDS) {
                if (s.startsWith(args[0].toLowerCase())) result.add(s);
            }
        } else if ("start".equalsIgnoreCase(args[0])) {
            if (args.length == 2) {
                for (String m : MODES) if (m.startsWith(args[1].toLowerCase())) result.add(m);
                // Round counts are matched on the raw text, so "1" yields 1, 10 and also nothing
                // from the modes.
                for (String r : ROUNDS) if (r.startsWith(args[1])) result.add(r);
            } else if (args.length == 3) {
                // The third position offers only round counts.
                for (String r : ROUNDS) if (r.startsWith(args[2])) result.add(r);
            }
        } else if (args.length == 2) {
            if ("reroll".equalsIgnoreCase(args[0])) {
                for (String v : YES_NO) if (v.startsWith(args[1].toLowerCase())) result.add(v);
            } else if ("messages".equalsIgnoreCase(args[0])) {
                for (String m : MESSAGE_OPTIONS) if (m.startsWith(args[1].toLowerCase())) result.add(m);
            }
        }
        // An empty list, rather than null, means Bukkit shows no suggestions at all.
        return result;
    }
}
