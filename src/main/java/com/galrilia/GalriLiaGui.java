/*
 * Builds three 27-slot chest menus (main, mode, rounds) and handles clicks on them. Each click is
 * told apart only by the view title and the colour-stripped display name of the clicked item. A
 * player's mode and round choices are kept per UUID while they move from main to mode to rounds.
 * Confirm passes those choices to the manager's startGame. Custom round counts are typed in chat:
 * a UUID placed in pendingCustom makes the async chat handler consume that player's next message
 * and move the work onto the main thread. reloadConfig must have run before any menu is opened or
 * matched, so the constructor calls it.
 */
package com.galrilia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Chest-style GUI for GalriLia.
 *
 * Flow:
 * - Main menu: start/stop, reroll request, describe death, status,
 * death message mode toggle (op-only) and close.
 * - Start Game -> Choose mode -> Choose rounds (preset buttons + custom via chat).
 */
public class GalriLiaGui implements Listener {

    // =========================================================
    // CONSTANTS
    // =========================================================

    private static final String BTN_START = "Start Game";
    /**
     * Each label is used both to build a button's name and to match it on click, so a label edit
     * changes both sides at once.
     */
    private static final String BTN_REROLL = "Reroll Request";
    private static final String BTN_DESCRIBE = "Describe Death";
    private static final String BTN_STATUS = "Send Status";
    private static final String BTN_MESSAGES = "Death Messages";
    private static final String BTN_STOP = "Stop Game";
    private static final String BTN_CLOSE = "Close";
    private static final String BTN_BACK = "Back";
    private static final String BTN_NEXT = "Next";
    private static final String BTN_CONFIRM = "Confirm Start";

    /**
     * The menus are recognised only by these titles. If two config titles are equal, the main menu
     * wins, because onInventoryClick tests titleMain first.
     */
    private String titleMain;
    private String titleMode;
    private String titleRounds;
    /**
     * Preset round values. Only the first ten are shown, because openRounds has exactly ten preset
     * slots.
     */
    private final List<Integer> roundOptions = new ArrayList<>();
    /**
     * Upper bound for chat-entered rounds. Preset values are not checked against it.
     */
    private int customMax;

    // =========================================================
    // STATE
    // =========================================================

    private final GalriLia plugin;
    private final GalriLiaManager manager;

    /**
     * Entries are only added or replaced here, so reopening a menu shows the player's earlier
     * choice. They are written from main-thread code only, because the chat path writes inside a
     * scheduled task.
     */
    private final Map<UUID, String> selectedMode = new HashMap<>();
    private final Map<UUID, Integer> selectedRounds = new HashMap<>();

    /**
     * Concurrent set, because onPlayerChat removes from it on the async chat thread while click
     * handlers add and remove on the main thread.
     */
    private final Set<UUID> pendingCustom = ConcurrentHashMap.newKeySet();

    // =========================================================
    // CONSTRUCTOR
    // =========================================================

    public GalriLiaGui(GalriLia plugin, GalriLiaManager manager) {
        this.plugin = plugin;
        this.manager = manager;
        // Loaded here so the title fields are non-null before any click compares against them.
        reloadConfig();
    }

    /**
     * After a reload, a menu still open under an old title no longer matches any title field, so
     * clicks in it are no longer intercepted.
     */
    public void reloadConfig() {
        this.titleMain = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("gui.title-main", "GalriLia Menu"));
        this.titleMode = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("gui.title-mode", "GalriLia - Mode"));
        this.titleRounds = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("gui.title-rounds", "GalriLia - Rounds"));
        // Values below 1 are clamped, e.g. a config value of 0 or -5 gives a limit of 1.
        this.customMax = Math.max(1, plugin.getConfig().getInt("gui.custom-max-rounds", 500));

        roundOptions.clear();
        List<?> raw = plugin.getConfig().getList("gui.round-options");
        if (raw != null) {
            for (Object o : raw) {
                // Non-numeric entries are skipped, and numbers are truncated by intValue, e.g. 2.9
                // becomes 2.
                if (o instanceof Number) {
                    roundOptions.add(((Number) o).intValue());
                }
            }
        }
        // A missing list, or one with no numeric entries, falls back to ten defaults, exactly
        // filling the preset slots.
        if (roundOptions.isEmpty()) {
            roundOptions.addAll(Arrays.asList(1, 2, 3, 5, 7, 10, 15, 20, 25, 50));
        }
    }

    // =========================================================
    // MENUS
    // =========================================================

    // --- Main menu ---
    public void openMain(Player p) {
        // Three rows of nine. used records each filled slot so decorate can pad the rest with
        // glass.
        Inventory inv = Bukkit.createInventory(null, 27, titleMain);
        Set<Integer> used = new LinkedHashSet<>();

        // For admins the third lore argument is null, which makeItem drops, so they see only the
        // gray line.
        inv.setItem(10, makeItem(Material.GREEN_WOOL, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_START,
                ChatColor.GRAY + "Choose mode and rounds.",
                p.hasPermission("galrilia.admin") ? null : ChatColor.RED + "Op only."));
        used.add(10);

        // Player request buttons
        inv.setItem(11, makeItem(Material.EMERALD, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_REROLL,
                ChatColor.GRAY + "Ask to reroll your death message."));
        used.add(11);

        inv.setItem(12, makeItem(Material.WRITABLE_BOOK, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_DESCRIBE,
                ChatColor.GRAY + "Explain your current death."));
        used.add(12);

        // Its name ("Status: ...") matches no handler branch, so clicking it does nothing. It is a
        // snapshot taken when the menu opens.
        inv.setItem(13, statusItem());
        used.add(13);

        inv.setItem(14, makeItem(Material.OAK_SIGN, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_STATUS,
                ChatColor.GRAY + "Show game status in chat."));
        used.add(14);

        inv.setItem(15,
                makeItem(Material.RED_WOOL, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_STOP,
                        p.hasPermission("galrilia.admin")
                                ? ChatColor.GRAY + "Abort the current game."
                                : ChatColor.RED + "Op only."));
        used.add(15);

        // The lore shows the current setting; handleMain reopens this menu after toggling so it
        // stays current.
        inv.setItem(16, messagesItem(p));
        used.add(16);

        inv.setItem(22, makeItem(Material.BARRIER, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_CLOSE,
                ChatColor.GRAY + "Close this menu."));
        used.add(22);

        // Must run after every button is placed, since it fills every slot not in used.
        decorate(inv, used);
        p.openInventory(inv);
    }

    // --- Mode menu ---
    private void openMode(Player p) {
        UUID id = p.getUniqueId();
        // A first visit defaults to "auto", so openRounds and Confirm always find a mode.
        if (!selectedMode.containsKey(id)) {
            selectedMode.put(id, "auto");
        }
        String sel = selectedMode.get(id);
        Inventory inv = Bukkit.createInventory(null, 27, titleMode);
        Set<Integer> used = new LinkedHashSet<>();

        inv.setItem(9, navButton(Material.ARROW, BTN_BACK));
        used.add(9);

        // Slots 10 to 14 use the exact labels that handleMode switches on.
        inv.setItem(10, modeItem(Material.COMPASS, "Auto", sel, p));
        used.add(10);

        inv.setItem(11, modeItem(Material.PLAYER_HEAD, "Solo", sel, p));
        used.add(11);

        inv.setItem(12, modeItem(Material.LIME_WOOL, "BO3", sel, p));
        used.add(12);

        inv.setItem(13, modeItem(Material.YELLOW_WOOL, "BO5", sel, p));
        used.add(13);

        inv.setItem(14, modeItem(Material.RED_WOOL, "Elimination", sel, p));
        used.add(14);

        // Information only; "Game Modes" matches nothing in handleMode.
        inv.setItem(15, makeItem(Material.PAPER, ChatColor.GOLD + "" + ChatColor.BOLD + "Game Modes",
                ChatColor.GRAY + "Auto: decided by player count.",
                ChatColor.GRAY + "BO3/BO5: exactly 2 players.",
                ChatColor.GRAY + "Elimination: 2+ players."));
        used.add(15);

        inv.setItem(17, navButton(Material.ARROW, BTN_NEXT));
        used.add(17);

        decorate(inv, used);
        p.openInventory(inv);
    }

    // --- Rounds menu ---
    private void openRounds(Player p) {
        UUID id = p.getUniqueId();
        if (!selectedMode.containsKey(id)) {
            selectedMode.put(id, "auto");
        }
        if (!selectedRounds.containsKey(id)) {
            // The default is stored in the map, so the same number stays highlighted on later
            // visits unless changed.
            selectedRounds.put(id, plugin.getConfig().getInt("default-rounds", 3));
        }

        String mode = selectedMode.get(id);
        String modeName = modeName(mode);
        // Compared with each preset to choose the highlighted button. A custom value not in
        // roundOptions highlights none.
        int current = selectedRounds.get(id);

        Inventory inv = Bukkit.createInventory(null, 27, titleRounds);
        Set<Integer> used = new LinkedHashSet<>();

        // Header info
        inv.setItem(4, makeItem(Material.PAPER, ChatColor.GOLD + "" + ChatColor.BOLD + "Rounds",
                ChatColor.GRAY + "Mode: " + ChatColor.WHITE + modeName,
                ChatColor.GRAY + "Click a number, or use Custom."));
        used.add(4);

        inv.setItem(9, navButton(Material.ARROW, BTN_BACK));
        used.add(9);

        // Preset slots
        int[] slots = { 10, 11, 12, 13, 14, 15, 16, 19, 20, 21 };
        // e.g. 12 configured options show only the first 10; 4 options fill slots 10 to 13 and
        // leave the rest to filler.
        int shown = Math.min(roundOptions.size(), slots.length);
        for (int i = 0; i < shown; i++) {
            int value = roundOptions.get(i);
            inv.setItem(slots[i], roundItem(value, current == value));
            used.add(slots[i]);
        }

        // Custom value
        inv.setItem(22, makeItem(Material.ANVIL, ChatColor.WHITE + "" + ChatColor.BOLD + "Custom Rounds",
                ChatColor.GRAY + "Type any number of rounds in chat."));
        used.add(22);

        // Confirm sits in slot 17, the same position as Next on the mode menu.
        inv.setItem(17, navButton(Material.EMERALD, BTN_CONFIRM));
        used.add(17);

        decorate(inv, used);
        p.openInventory(inv);
    }

    // =========================================================
    // ITEM BUILDERS
    // =========================================================

    private ItemStack navButton(Material mat, String name) {
        return makeItem(mat, ChatColor.WHITE + "" + ChatColor.BOLD + name);
    }

    /**
     * Null lore lines are removed, which lets callers pass a conditional line. With no lore
     * arguments, no lore is set at all.
     */
    private ItemStack makeItem(Material mat, String name, String... lore) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(name);
        if (lore != null && lore.length > 0) {
            List<String> nonNull = new ArrayList<>();
            for (String line : lore) {
                if (line != null) {
                    nonNull.add(line);
                }
            }
            meta.setLore(nonNull);
        }
        it.setItemMeta(meta);
        return it;
    }

    private ItemStack roundItem(int value, boolean selected) {
        Material mat = selected ? Material.LIME_WOOL : Material.LIGHT_GRAY_WOOL;
        // A selected preset's name strips to e.g. "5  SELECTED"; handleRounds splits on the space
        // to recover "5".
        String name = (selected ? ChatColor.GOLD : ChatColor.WHITE) + "" + ChatColor.BOLD + value
                + (selected ? "  " + ChatColor.GREEN + "" + ChatColor.BOLD + "SELECTED" : "");
        return makeItem(mat, name, ChatColor.GRAY + "Rounds: " + ChatColor.WHITE + value);
    }

    private ItemStack modeItem(Material mat, String mode, String selected, Player p) {
        // Case-insensitive, so a stored key such as "bo3" matches the label "BO3".
        boolean isSelected = selected != null && selected.equalsIgnoreCase(mode);
        ChatColor color = isSelected ? ChatColor.GOLD : ChatColor.WHITE;
        ItemStack it;
        // A player head gets the clicking player's skin through SkullMeta. The meta is fetched
        // again below so the name and lore are applied on top of the owner.
        if (mat == Material.PLAYER_HEAD) {
            it = new ItemStack(mat);
            SkullMeta sm = (SkullMeta) it.getItemMeta();
            sm.setOwningPlayer(p);
            it.setItemMeta(sm);
        } else {
            it = new ItemStack(mat);
        }
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(color + "" + ChatColor.BOLD + mode);
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + modeDescription(mode));
        if (isSelected) {
            lore.add(ChatColor.GREEN + "" + ChatColor.BOLD + "SELECTED");
        }
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }

    private String modeDescription(String mode) {
        // Both "elim" and "elimination" map to the same text. "auto" and any unknown key fall to
        // the default.
        switch (mode.toLowerCase()) {
            case "solo":
                return "One player plays alone.";
            case "bo3":
                return "Best of 3 - 2 players.";
            case "bo5":
                return "Best of 5 - 2 players.";
            case "elim":
            case "elimination":
                return "Last player alive wins.";
            default:
                return "Auto mode from player count.";
        }
    }

    /**
     * Turns a stored lowercase key back into its display label for the rounds header, e.g. "elim"
     * becomes "Elimination".
     */
    private String modeName(String mode) {
        switch (mode.toLowerCase()) {
            case "solo":
                return "Solo";
            case "bo3":
                return "BO3";
            case "bo5":
                return "BO5";
            case "elim":
            case "elimination":
                return "Elimination";
            default:
                return "Auto";
        }
    }

    /**
     * Reads manager state once, when the main menu is built. The first-to note appears only in
     * battle mode.
     */
    private ItemStack statusItem() {
        if (!manager.isGameActive()) {
            return makeItem(Material.GRAY_WOOL, ChatColor.WHITE + "" + ChatColor.BOLD + "Status: Idle",
                    ChatColor.GRAY + "Use the green button to start.",
                    ChatColor.GRAY + "" + manager.getRemainingPlayers() + " player(s) online.");
        }
        return makeItem(Material.GREEN_WOOL, ChatColor.WHITE + "" + ChatColor.BOLD + "Status: Active",
                ChatColor.GRAY + "Mode: " + ChatColor.WHITE + manager.getModeString()
                        + (manager.isBattleMode()
                                ? ChatColor.GRAY + " (first to " + manager.getWinTarget() + ")"
                                : ""),
                ChatColor.GRAY + "Round: " + ChatColor.WHITE + manager.getCurrentRound()
                        + ChatColor.GRAY + "/" + ChatColor.WHITE + manager.getTotalRounds(),
                ChatColor.GRAY + "Players: " + ChatColor.WHITE + manager.getRemainingPlayers());
    }

    private ItemStack messagesItem(Player p) {
        // Reads the current assignment mode from the manager so the lore reflects what a click
        // would switch away from.
        boolean same = manager.isSameDeathMessage();
        String status = same
                ? ChatColor.GOLD + "Everyone gets the SAME message."
                : ChatColor.GREEN + "Each player gets a RANDOM message.";
        return makeItem(Material.BOOK, ChatColor.WHITE + "" + ChatColor.BOLD + BTN_MESSAGES,
                ChatColor.GRAY + "How death messages are assigned.",
                status,
                p.hasPermission("galrilia.admin") ? ChatColor.GRAY + "Click to toggle."
                        : ChatColor.RED + "Op only.");
    }

    /**
     * The name " " trims to an empty string in onInventoryClick, so filler matches no button.
     */
    private void decorate(Inventory inv, Set<Integer> used) {
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        // 27 matches the size used by all three createInventory calls.
        for (int i = 0; i < 27; i++) {
            if (!used.contains(i)) {
                // Cloned so that each slot holds its own stack instead of sharing one instance.
                inv.setItem(i, filler.clone());
            }
        }
    }

    // =========================================================
    // INTERACTIONS
    // =========================================================

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Only players can drive the menus; other clickers are ignored.
        if (!(event.getWhoClicked() instanceof Player))
            return;
        Player p = (Player) event.getWhoClicked();
        String title = event.getView().getTitle();
        if (title == null)
            return;

        // Inventories with other titles return before cancelling, so their clicks behave normally.
        if (!title.equals(titleMain) && !title.equals(titleMode) && !title.equals(titleRounds))
            return;
        // Cancelled before the item checks, so even clicks on empty slots or filler in these menus
        // cannot move items.
        event.setCancelled(true);

        ItemStack item = event.getCurrentItem();
        if (item == null || item.getType() == Material.AIR)
            return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || meta.getDisplayName() == null)
            return;
        // stripColor removes the bold and colour codes so names compare against the plain BTN_
        // labels.
        String name = ChatColor.stripColor(meta.getDisplayName()).trim();

        if (title.equals(titleMain)) {
            handleMain(p, name);
        } else if (title.equals(titleMode)) {
            handleMode(p, name);
        } else if (title.equals(titleRounds)) {
            handleRounds(p, name);
        }
    }

    private void handleMain(Player p, String name) {
        // Permission is checked again on click, because the button is shown to everyone with only
        // an "Op only." lore line.
        if (name.equalsIgnoreCase(BTN_START)) {
            if (!p.hasPermission("galrilia.admin")) {
                p.sendMessage(ChatColor.RED + "You don't have permission to start a game.");
                return;
            }
            if (manager.isGameActive()) {
                p.sendMessage(ChatColor.RED + "A game is already in progress.");
                return;
            }
            openMode(p);
        } else if (name.equalsIgnoreCase(BTN_REROLL)) {
            if (!manager.isGameActive()) {
                p.sendMessage(ChatColor.RED + "No game in progress.");
            } else if (manager.hasPendingReroll()) {
                p.sendMessage(ChatColor.YELLOW + "There is a pending reroll. Vote with /ds reroll yes|no");
            } else if (manager.requestReroll(p)) {
                p.sendMessage(ChatColor.GREEN + "Reroll requested! Other players vote with /ds reroll yes|no");
                openMain(p);
            }
        } else if (name.equalsIgnoreCase(BTN_DESCRIBE)) {
            if (!manager.isGameActive()) {
                p.sendMessage(ChatColor.RED + "No game in progress.");
                return;
            }
            // A null result means the player currently has no assigned death message.
            String desc = manager.getAssignedDescription(p);
            if (desc == null) {
                p.sendMessage(ChatColor.GRAY + "You don't have a death message right now.");
            } else {
                p.sendMessage(ChatColor.GOLD + "Your death: " + ChatColor.GREEN + desc);
            }
        } else if (name.equalsIgnoreCase(BTN_STATUS)) {
            if (!manager.isGameActive()) {
                p.sendMessage(ChatColor.GRAY + "No game in progress. Use the green button to start.");
            } else {
                p.sendMessage(ChatColor.GOLD + "Mode: " + ChatColor.WHITE + manager.getModeString()
                        + ChatColor.GOLD + " | Round " + ChatColor.WHITE + manager.getCurrentRound()
                        + ChatColor.GOLD + "/" + ChatColor.WHITE + manager.getTotalRounds()
                        + (manager.isBattleMode() ? ChatColor.GOLD + " (first to "
                                + ChatColor.WHITE + manager.getWinTarget() + ChatColor.GOLD + ")" : "")
                        + ChatColor.GOLD + " | Players: " + ChatColor.WHITE + manager.getRemainingPlayers());
            }
        } else if (name.equalsIgnoreCase(BTN_MESSAGES)) {
            if (!p.hasPermission("galrilia.admin")) {
                p.sendMessage(ChatColor.RED + "You don't have permission to change this.");
                return;
            }
            // Reads the current value and writes its opposite, then reopens the menu so the book's
            // lore shows the new mode.
            boolean next = !manager.isSameDeathMessage();
            manager.setSameDeathMessage(next);
            p.sendMessage(next
                    ? ChatColor.GREEN + "All players now get the SAME death message each round."
                    : ChatColor.GREEN + "Each player now gets their OWN random death message.");
            openMain(p);
        } else if (name.equalsIgnoreCase(BTN_STOP)) {
            if (!p.hasPermission("galrilia.admin")) {
                p.sendMessage(ChatColor.RED + "You don't have permission to stop the game.");
                return;
            }
            // Reopening afterwards rebuilds statusItem, so the menu shows the state after
            // stopGame.
            manager.stopGame();
            openMain(p);
        } else if (name.equalsIgnoreCase(BTN_CLOSE)) {
            p.closeInventory();
        }
    }

    private void handleMode(Player p, String name) {
        String mode = null;
        // Exact, case-sensitive match on the labels built in openMode. "Elimination" is stored as
        // "elim". Reopening the menu redraws the highlight.
        switch (name) {
            case "Auto":
                mode = "auto";
                break;
            case "Solo":
                mode = "solo";
                break;
            case "BO3":
                mode = "bo3";
                break;
            case "BO5":
                mode = "bo5";
                break;
            case "Elimination":
                mode = "elim";
                break;
        }
        if (mode != null) {
            selectedMode.put(p.getUniqueId(), mode);
            openMode(p);
        } else if (name.equalsIgnoreCase(BTN_NEXT)) {
            openRounds(p);
        } else if (name.equalsIgnoreCase(BTN_BACK)) {
            openMain(p);
        }
    }

    private void handleRounds(Player p, String name) {
        if (name.equalsIgnoreCase(BTN_BACK)) {
            // Clears any waiting chat entry so a later chat line is not taken as a round count.
            pendingCustom.remove(p.getUniqueId());
            openMode(p);
            return;
        }
        if (name.equalsIgnoreCase("Custom Rounds")) {
            // The menu is closed so the player can type. The next chat line is then consumed by
            // onPlayerChat.
            pendingCustom.add(p.getUniqueId());
            p.closeInventory();
            p.sendMessage(ChatColor.GOLD + "Type the number of rounds in chat (e.g. "
                    + ChatColor.WHITE + "7" + ChatColor.GOLD + ") or type " + ChatColor.WHITE + "cancel");
            return;
        }
        if (name.equalsIgnoreCase(BTN_CONFIRM)) {
            UUID id = p.getUniqueId();
            // Missing map entries fall back to "auto" and the configured default. "auto" is passed
            // to startGame as null. The inventory closes whether or not the start succeeded.
            pendingCustom.remove(id);
            String mode = selectedMode.getOrDefault(id, "auto");
            int rounds = selectedRounds.getOrDefault(id,
                    plugin.getConfig().getInt("default-rounds", 3));
            String modeArg = "auto".equalsIgnoreCase(mode) ? null : mode;
            if (!manager.startGame(modeArg, rounds)) {
                p.sendMessage(ChatColor.RED + "Could not start the game (see console messages).");
            }
            p.closeInventory();
            return;
        }
        // Handles preset clicks: e.g. "7  SELECTED" becomes "7". The header "Rounds", filler ""
        // and other names fail to parse and are ignored.
        name = name.split(" ")[0].trim();
        try {
            int rounds = Integer.parseInt(name);
            selectedRounds.put(p.getUniqueId(), rounds);
            pendingCustom.remove(p.getUniqueId());
            openRounds(p);
        } catch (NumberFormatException ignored) {
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player p = event.getPlayer();
        // remove returns true only when the player was waiting, so it both tests and consumes the
        // flag in one step, and other chat passes through untouched.
        if (!pendingCustom.remove(p.getUniqueId())) {
            return;
        }
        // Cancelled so the typed number is not broadcast to other players.
        event.setCancelled(true);
        String msg = event.getMessage().trim();

        // Chat events arrive off the main thread; the inventory and map work is scheduled onto it.
        // msg is captured as a final trimmed copy.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // Both "cancel" and "no" abort, case-insensitively, and return the player to the
            // rounds menu.
            if ("cancel".equalsIgnoreCase(msg) || "no".equalsIgnoreCase(msg)) {
                p.sendMessage(ChatColor.GRAY + "Custom rounds cancelled.");
                openRounds(p);
                return;
            }
            try {
                int rounds = Integer.parseInt(msg);
                // Out-of-range values reuse the parse-error path, e.g. with customMax 500, "600"
                // and "0" both give the error, just as "abc" does.
                if (rounds < 1 || rounds > customMax) {
                    throw new NumberFormatException();
                }
                selectedRounds.put(p.getUniqueId(), rounds);
                p.sendMessage(ChatColor.GREEN + "Rounds set to " + ChatColor.WHITE + rounds);
                openRounds(p);
            } catch (NumberFormatException e) {
                p.sendMessage(ChatColor.RED + "That's not a valid number (1-" + customMax
                        + "). Try again or type 'cancel'.");
                // The flag is restored so the player's next chat line is read as another attempt.
                pendingCustom.add(p.getUniqueId());
                openRounds(p);
            }
        });
    }

    /**
     * Closes each online player's view whose title matches one of the three menu titles; other
     * open inventories are left alone.
     */
    public void closeAll() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            String title = p.getOpenInventory().getTitle();
            if (title != null && (title.equals(titleMain) || title.equals(titleMode) || title.equals(titleRounds))) {
                p.closeInventory();
            }
        }
    }
}
