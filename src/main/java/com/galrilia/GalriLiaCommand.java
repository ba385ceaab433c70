/*
 * Dispatches the /ds subcommands of a round-based death-message game: the first argument picks a
 * branch, admin branches check the galrilia.admin permission, player-only branches require a
 * Player sender, and each branch hands the real work to the manager, the GUI or the plugin config.
 * The start branch reads an optional mode and round count through isNumeric and requireRounds. The
 * list branch sends clickable components whose click actions run this same command again with
 * toggle or page arguments, so listing, toggling and paging all loop back through onCommand. Every
 * branch returns true, so Bukkit never falls back to printing the command's usage text.
 */
package com.galrilia;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GalriLiaCommand implements CommandExecutor {

    /** Prefix shown at the top of the help output. */
    private static final String PREFIX = ChatColor.DARK_RED.toString() + ChatColor.BOLD + "GALRILIA " + ChatColor.RESET;

    /** How many messages the /ds list command displays per page. */
    private static final int LIST_PAGE_SIZE = 10;

    /**
     * Set once in the constructor; the manager holds all game and message state, and the GUI and
     * plugin are used only for the menu and config reloads.
     */
    private final GalriLia plugin;
    private final GalriLiaManager manager;
    private final GalriLiaGui gui;

    public GalriLiaCommand(GalriLia plugin, GalriLiaManager manager, GalriLiaGui gui) {
        this.plugin = plugin;
        this.manager = manager;
        this.gui = gui;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /ds shows help, the same as an unknown subcommand in the default branch.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lower-casing the first argument makes subcommand names case-insensitive; later arguments
        // are handled branch by branch.
        switch (args[0].toLowerCase()) {
            case "start" -> {
                if (!sender.hasPermission("galrilia.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                    return true;
                }
                if (manager.isGameActive()) {
                    sender.sendMessage(ChatColor.RED + "A game is already in progress.");
                    return true;
                }
                // Stays null unless a non-numeric second argument is given, and is then passed to
                // startGame as is.
                String modeArg = null;
                // Falls back to the config key default-rounds, and to 3 when that key is absent.
                int rounds = plugin.getConfig().getInt("default-rounds", 3);
                if (args.length > 1) {
                    // The second argument is either a round count or a mode: "/ds start 4" gives
                    // rounds 4 with a null mode, while "/ds start bo5 7" gives mode bo5 and 7
                    // rounds; "-2" is not all digits, so it becomes the mode string.
                    if (isNumeric(args[1])) {
                        rounds = requireRounds(sender, args[1]);
                        // A negative result is the sentinel from requireRounds, which has already
                        // told the sender what was wrong.
                        if (rounds < 0) return true;
                    } else {
                        modeArg = args[1].toLowerCase();
                    }
                }
                // A numeric third argument overrides any round count from the second, so "/ds
                // start 4 6" runs 6 rounds; a non-numeric third argument is ignored without a
                // message.
                if (args.length > 2 && isNumeric(args[2])) {
                    rounds = requireRounds(sender, args[2]);
                    if (rounds < 0) return true;
                }
                manager.startGame(modeArg, rounds);
                return true;
            }
            case "stop" -> {
                if (!sender.hasPermission("galrilia.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                    return true;
                }
                manager.stopGame();
                return true;
            }
            case "status" -> {
                // Status has no permission check, so any sender can read it; the "first to" part
                // is added only in battle mode.
                if (!manager.isGameActive()) {
                    sender.sendMessage(ChatColor.GRAY + "No game in progress. Use /ds start [mode] [rounds]");
                } else {
                    sender.sendMessage(ChatColor.GOLD + "Mode: " + ChatColor.WHITE + manager.getModeString()
                        + ChatColor.GOLD + " | Round " + ChatColor.WHITE + manager.getCurrentRound()
                        + ChatColor.GOLD + "/" + ChatColor.WHITE + manager.getTotalRounds()
                        + (manager.isBattleMode() ? ChatColor.GOLD + " (first to " + ChatColor.WHITE + manager.getWinTarget() + ChatColor.GOLD + ")" : "")
                        + ChatColor.GOLD + " | Death messages: " + ChatColor.WHITE + (manager.isSameDeathMessage() ? "same" : "random"));
                }
                return true;
            }
            case "messages" -> {
                if (!sender.hasPermission("galrilia.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                    return true;
                }
                if (args.length < 2) {
                    sender.sendMessage(ChatColor.GOLD + "Death messages: " + ChatColor.WHITE
                        + (manager.isSameDeathMessage() ? "same (everyone shares)" : "random (each player unique)"));
                    sender.sendMessage(ChatColor.GRAY + "Usage: /ds messages <same|random>");
                    return true;
                }
                // Matching is by case-sensitive prefix, so "sameish" selects same while "SAME"
                // falls through to the usage message.
                if (args[1].startsWith("same")) {
                    manager.setSameDeathMessage(true);
                    sender.sendMessage(ChatColor.GREEN + "All players now get the SAME death message each round.");
                } else if (args[1].startsWith("random")) {
                    manager.setSameDeathMessage(false);
                    sender.sendMessage(ChatColor.GREEN + "Each player now gets their OWN random death message.");
                } else {
                    sender.sendMessage(ChatColor.RED + "Usage: /ds messages <same|random>");
                }
                return true;
            }
            case "describe" -> {
                // The pattern binding gives a Player reference only after the console and other
                // non-player senders are turned away.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this.");
                    return true;
                }
                if (!manager.isGameActive()) {
                    p.sendMessage(ChatColor.RED + "No game in progress.");
                    return true;
                }
                // A null description means the manager has no message assigned to this player.
                String desc = manager.getAssignedDescription(p);
                if (desc == null) {
                    p.sendMessage(ChatColor.GRAY + "You don't have a death message right now.");
                } else {
                    p.sendMessage(ChatColor.GOLD + "Your death: " + ChatColor.GREEN + desc);
                }
                return true;
            }
            case "reroll" -> {
                if (!(sender instanceof Player rp)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this.");
                    return true;
                }
                if (args.length >= 2) {
                    String vote = args[1].toLowerCase();
                    // The lowercased vote is passed on unchanged, so "yesplease" counts as a yes
                    // vote but is not trimmed to "yes"; with no argument the player starts a
                    // reroll request instead.
                    if (vote.startsWith("yes") || vote.startsWith("no")) {
                        manager.voteReroll(rp, vote);
                    } else {
                        rp.sendMessage(ChatColor.RED + "Usage: /ds reroll [yes|no]");
                    }
                } else {
                    manager.requestReroll(rp);
                }
                return true;
            }
            case "menu" -> {
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(ChatColor.RED + "Only players can use this.");
                    return true;
                }
                gui.openMain(p);
                return true;
            }
            case "reload" -> {
                if (!sender.hasPermission("galrilia.admin")) {
                    sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                    return true;
                }
                // The config is reloaded first so that the manager and GUI read the fresh values
                // when they reload their own settings.
                plugin.reloadConfig();
                manager.reloadSettings();
                gui.reloadConfig();
                sender.sendMessage(ChatColor.GREEN + "GalriLia config reloaded.");
                return true;
            }
            case "list" -> {
                // Support /ds list <page>, /ds list toggle <key> [page]
                if (args.length >= 2 && args[1].equalsIgnoreCase("toggle")) {
                    if (!sender.hasPermission("galrilia.admin")) {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to do this.");
                        return true;
                    }
                    if (args.length < 3) {
                        sender.sendMessage(ChatColor.RED + "Usage: /ds list toggle <key> [page]");
                        return true;
                    }
                    // The clickable list lines run this same command, so clicking a status needs
                    // galrilia.admin too.
                    boolean on = manager.toggleMessage(args[2]);
                    // toggleMessage returns the message's new state, which is echoed to the sender
                    // before the list is redrawn.
                    sender.sendMessage((on ? ChatColor.GREEN + "[ON] " : ChatColor.RED + "[OFF] ")
                        + ChatColor.WHITE + args[2]);
                    // The optional fourth argument is the page the click came from, so the redrawn
                    // list stays on the same page.
                    sendMessageList(sender, args.length >= 4 ? parsePage(args[3]) : 1);
                    return true;
                }
                // Any other second argument is read as a page number; text that is not a number
                // falls back to page 1.
                sendMessageList(sender, args.length >= 2 ? parsePage(args[1]) : 1);
                return true;
            }
            default -> {
                sendHelp(sender);
                return true;
            }
        }
    }

    /** True if the string is non-empty and consists only of digits (used to detect a rounds argument). */
    private boolean isNumeric(String s) {
        // Character.isDigit accepts any Unicode digit, and a long string such as "99999999999"
        // passes here but overflows in Integer.parseInt, so requireRounds reports it as invalid.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Parses a rounds argument and validates it (must be a positive integer).
     * Returns the rounds value, or -1 if invalid (an error message was sent to the sender).
     */
    private int requireRounds(CommandSender sender, String raw) {
        try {
            int rounds = Integer.parseInt(raw);
            // "0" passes isNumeric and is turned away here with the at-least-1 message.
            if (rounds >= 1) return rounds;
            sender.sendMessage(ChatColor.RED + "The number of rounds must be at least 1.");
        } catch (NumberFormatException ignored) {
            sender.sendMessage(ChatColor.RED + "That's not a valid number of rounds.");
        }
        return -1;
    }

    /**
     * Only the lower bound is enforced here; pages above the last are clamped in sendMessageList
     * once the page count is known.
     */
    private int parsePage(String raw) {
        try { return Math.max(1, Integer.parseInt(raw)); } catch (NumberFormatException e) { return 1; }
    }

    /**
     * Sends the paginated, clickable list of death messages. Each line shows the enabled
     * state, round, hint and message; hovering shows the description and clicking toggles
     * the message. Previous/Next buttons navigate the pages.
     */
    private void sendMessageList(CommandSender sender, int page) {
        // Sorting a new list leaves the order of the manager's collection untouched.
        List<DeathMessage> all = new ArrayList<>(manager.getMessages());
        // The order by round, then key, keeps page contents the same between clicks, so a page
        // number in a click action still points at the same messages.
        all.sort(Comparator.comparingInt(DeathMessage::getRound).thenComparing(DeathMessage::getKey));

        // Ceiling division: 23 messages give (23 + 9) / 10 = 3 pages, and an empty list gives 0,
        // raised to 1 so the header still reads 1/1.
        int totalPages = Math.max(1, (all.size() + LIST_PAGE_SIZE - 1) / LIST_PAGE_SIZE);
        // Pulls out-of-range pages back into range, so asking for page 5 of 3 shows page 3.
        page = Math.max(1, Math.min(page, totalPages));
        // For page 3 of 23 messages, from = 20 and to = min(30, 23) = 23, so the last page holds
        // three lines; an empty list gives from = to = 0 and no lines.
        int from = (page - 1) * LIST_PAGE_SIZE;
        int to = Math.min(from + LIST_PAGE_SIZE, all.size());

        sender.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== GalriLia messages ("
            + ChatColor.WHITE + page + ChatColor.GOLD + "/" + totalPages + ChatColor.GOLD + ") ===");
        sender.sendMessage(ChatColor.GRAY + "Click the status to toggle a message on/off.");

        for (int i = from; i < to; i++) {
            DeathMessage m = all.get(i);
            // The enabled state comes from the manager rather than from the DeathMessage itself.
            boolean on = manager.isMessageEnabled(m);

            // Bold, colored [ON]/[OFF] prefix — clicking it toggles the message.
            Component status = Component.text(on ? "[ON] " : "[OFF] ",
                    on ? NamedTextColor.GREEN : NamedTextColor.RED).decoration(TextDecoration.BOLD, true);

            Component info = Component.text("r" + m.getRound() + " - " + m.getHint() + " - " + m.getMessage(),
                    NamedTextColor.GRAY);

            // The click and hover events are set on the parent builder, so both the status and the
            // info text carry them, and the click action includes the current page.
            Component line = Component.text()
                .append(status)
                .append(info)
                .clickEvent(ClickEvent.runCommand("/ds list toggle " + m.getKey() + " " + page))
                .hoverEvent(HoverEvent.showText(Component.text(m.getDescription(), NamedTextColor.YELLOW)))
                .build();
            sender.sendMessage(line);
        }

        // Previous appears only after page 1 and Next only before the last page, and the bar is
        // sent only when there is more than one page.
        TextComponent.Builder navBuilder = Component.text();
        if (page > 1) {
            navBuilder.append(Component.text("[<< Previous] ", NamedTextColor.GOLD, TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand("/ds list " + (page - 1))));
        }
        if (page < totalPages) {
            navBuilder.append(Component.text("[Next >>]", NamedTextColor.GOLD, TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand("/ds list " + (page + 1))));
        }
        if (totalPages > 1) sender.sendMessage(navBuilder.build());
    }

    /**
     * Entries marked "(op)" are the ones gated by galrilia.admin in onCommand; list toggling is
     * gated the same way but is reached by clicking the list rather than from this text.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(PREFIX + ChatColor.GOLD + "=== GalriLia ===");
        sender.sendMessage(ChatColor.YELLOW + "/ds menu " + ChatColor.GRAY + "- Open the game menu (GUI)");
        sender.sendMessage(ChatColor.YELLOW + "/ds start [mode] [rounds] " + ChatColor.GRAY + "- Start a game (op)");
        sender.sendMessage(ChatColor.GRAY + "   Modes: " + ChatColor.WHITE + "bo3" + ChatColor.GRAY + " (best of 3), "
            + ChatColor.WHITE + "bo5" + ChatColor.GRAY + " (best of 5), "
            + ChatColor.WHITE + "elim" + ChatColor.GRAY + " (elimination), "
            + ChatColor.WHITE + "none" + ChatColor.GRAY + " (auto)");
        sender.sendMessage(ChatColor.GRAY + "   Note: everyone is teleported to his own random spawn spot at every round.");
        sender.sendMessage(ChatColor.YELLOW + "/ds messages <same|random> " + ChatColor.GRAY + "- Share one death message or random per player (op)");
        sender.sendMessage(ChatColor.YELLOW + "/ds reroll [yes|no] " + ChatColor.GRAY + "- Request a reroll (or vote)");
        sender.sendMessage(ChatColor.YELLOW + "/ds describe " + ChatColor.GRAY + "- Explain your current death message");
        sender.sendMessage(ChatColor.YELLOW + "/ds stop " + ChatColor.GRAY + "- Stop the game (op)");
        sender.sendMessage(ChatColor.YELLOW + "/ds status " + ChatColor.GRAY + "- Game status");
        sender.sendMessage(ChatColor.YELLOW + "/ds list " + ChatColor.GRAY + "- List all death messages (click to toggle)");
        sender.sendMessage(ChatColor.YELLOW + "/ds reload " + ChatColor.GRAY + "- Reload config.yml (op)");
    }
}
