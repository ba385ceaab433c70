/*
 * Runs a minigame on a Bukkit server in which each round every non-spectator is handed a death
 * message and scores by dying with the matching damage cause. startGame checks the player count,
 * picks a mode, creates a throwaway arena world and schedules a countdown that leads into
 * startNextRound. onPlayerDeath then drives complete, which either schedules the next round
 * directly (BO3/BO5) or goes through checkRoundEnd and eliminate. Per-game state lives in per-UUID
 * maps that startGame, stopGame and endGame clear together, and delayed tasks are wrapped in
 * ofThisGame so they do nothing once their game is gone. Sidebars are rebuilt from scratch by
 * updateScoreboards, and a named compass opens a head menu that lets spectators jump to any online
 * player.
 */
package com.galrilia;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Difficulty;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Listener that owns the state of a single GalriLia game: mode, rounds, per-player death
 * messages, points, spawns and the temporary arena world. Spectators are kept out of every "active
 * player" list.
 */
public class GalriLiaManager implements Listener {

    /**
     * Prepended to every broadcast; the empty string makes the first + a string concatenation
     * instead of adding two ChatColor values.
     */
    private static final String PREFIX = ChatColor.DARK_RED + "" + ChatColor.BOLD + "GALRILIA " + ChatColor.RESET;
    /**
     * onPlayerInteract compares the held compass's display name with this exact string, so a
     * compass named before a change to it would stop opening the menu.
     */
    private static final String SPECTATOR_ITEM_NAME = ChatColor.AQUA + "" + ChatColor.BOLD + "Teleport to a player";
    /**
     * onInventoryClick recognises the teleport menu only by this exact title, so it must differ
     * from every other inventory title the server shows.
     */
    private static final String GUI_TITLE = ChatColor.DARK_AQUA + "Teleport to player";

    private final GalriLia plugin;
    private final Random random = new Random();

    /**
     * SOLO is only chosen automatically when a single player is online; parseMode has no string
     * that maps to it.
     */
    private enum Mode { SOLO, BO3, BO5, ELIMINATION }

    /**
     * Set false by endGame and stopGame; most handlers and ofThisGame tasks return early while it
     * is false.
     */
    private boolean gameActive;
    /**
     * Persisted in config under same-death-messages; when true, one message is shared by all
     * players each round.
     */
    private boolean sameDeathMessage;
    private Mode mode;
    /**
     * BO3 and BO5 fix this at 3 and 5; other modes take the requested count, at least 1.
     */
    private int totalRounds;
    /**
     * Starts at 0 and is incremented at the top of startNextRound, so the first round played is
     * round 1.
     */
    private int currentRound;
    /**
     * Round wins needed in battle modes; 0 in SOLO and ELIMINATION.
     */
    private int winTarget;

    /**
     * Null when no arena exists or creation failed, in which case gameWorld falls back to the main
     * world. ofThisGame also compares this reference to tell games apart.
     */
    private World arenaWorld;
    /**
     * Kept separately because the World object is unloaded before its folders are deleted.
     */
    private String arenaWorldName;
    /**
     * Arena folders are this prefix plus a millisecond timestamp; purgeOldArenaFolders and
     * onPlayerRespawn recognise leftovers by it.
     */
    private static final String ARENA_WORLD_PREFIX = "galrilia_arena";

    /**
     * One entry per voter, true for yes; a repeated vote overwrites the earlier one.
     */
    private final Map<UUID, Boolean> rerollVotes = new HashMap<>();
    /**
     * Only one reroll vote can be open at a time; requestReroll refuses while this is true.
     */
    private boolean rerollPending = false;
    /**
     * The player whose message is replaced when the vote passes.
     */
    private UUID rerollTarget;

    /**
     * Each active player's spawn for the current round, reused on respawn and after completing a
     * message.
     */
    private final Map<UUID, Location> playerSpawns = new HashMap<>();
    /**
     * The same locations as a set, used by assignSpawn to keep each new spawn at least 50 blocks
     * from the others this round.
     */
    private final Set<Location> usedSpawns = new HashSet<>();

    /**
     * Full catalogue loaded once at construction; round pools are filtered from it.
     */
    private final List<DeathMessage> messages;
    /**
     * Players who still hold an uncompleted message this round. Entries are removed on completion,
     * elimination or quit, so presence here means the player is still pending.
     */
    private final Map<UUID, DeathMessage> assignments = new HashMap<>();
    /**
     * Eliminated players and late joiners; they are left out of getOnlineActivePlayers and so out
     * of voting, score lines and round assignment.
     */
    private final Set<UUID> spectators = new HashSet<>();
    /**
     * Points accumulate across rounds and are cleared only when a game starts or ends; in battle
     * modes they count round wins.
     */
    private final Map<UUID, Integer> points = new HashMap<>();
    /**
     * Display strings such as "Round 2: name", newest last; the sidebar shows the last three.
     */
    private final List<String> roundWinners = new ArrayList<>();
    /**
     * Mode to restore at cleanup; filled for everyone in battle modes and for eliminated players
     * in the other modes.
     */
    private final Map<UUID, GameMode> previousGameModes = new HashMap<>();
    /**
     * Up to three most recent messages per player, newest first, used to avoid handing a player
     * the same message again soon.
     */
    private final Map<UUID, Deque<DeathMessage>> recentMessages = new HashMap<>();

    /**
     * Message keys switched off by toggleMessage; loaded from and saved to the disabled-messages
     * config list.
     */
    private final Set<String> disabledMessages = new HashSet<>();

    /**
     * 40 ticks is two seconds at the normal 20 ticks per second.
     */
    private static final int DEATH_TITLE_STAY_TICKS = 40;

    /**
     * Reads the disabled list and the shared-message flag once here; reloadSettings later re-reads
     * only the flag.
     */
    public GalriLiaManager(GalriLia plugin) {
        this.plugin = plugin;
        this.messages = DeathMessages.getAll();
        this.disabledMessages.addAll(plugin.getConfig().getStringList("disabled-messages"));
        this.sameDeathMessage = plugin.getConfig().getBoolean("same-death-messages", false);
    }

    public boolean isGameActive() { return gameActive; }

    public boolean isSameDeathMessage() { return sameDeathMessage; }

    /**
     * Writes straight to config and saves, so the choice survives a restart. A change mid-round
     * affects the next round's assignment and later rerolls, not messages already handed out.
     */
    public void setSameDeathMessage(boolean same) {
        this.sameDeathMessage = same;
        plugin.getConfig().set("same-death-messages", same);
        plugin.saveConfig();
    }

    /**
     * Only the shared-message flag is refreshed; disabledMessages keeps its in-memory contents.
     */
    public void reloadSettings() {
        this.sameDeathMessage = plugin.getConfig().getBoolean("same-death-messages", false);
    }

    public int getCurrentRound() { return currentRound; }
    public int getTotalRounds() { return totalRounds; }
    public int getWinTarget() { return winTarget; }

    /**
     * BO3 and BO5 are the one-on-one round-win modes handled by the early branch in complete; SOLO
     * and ELIMINATION are point modes.
     */
    public boolean isBattleMode() { return mode == Mode.BO3 || mode == Mode.BO5; }

    /**
     * Returns "None" when no game is running, since mode keeps its last value after a game ends.
     */
    public String getModeString() {
        if (!gameActive) return "None";
        switch (mode) {
            case SOLO: return "Solo";
            case BO3: return "BO3";
            case BO5: return "BO5";
            default: return "Elimination";
        }
    }

    /**
     * Returns false without touching game state when a game is already running or the player count
     * does not suit the mode. On success, the first round starts only after the countdown.
     */
    public boolean startGame(String modeArg, int rounds) {
        if (gameActive) return false;

        // Counted before spectators is cleared below; after endGame or stopGame that set is
        // already empty.
        int players = getOnlineActivePlayers().size();
        if (players == 0) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "No players online to start.");
            return false;
        }

        Mode requested = parseMode(modeArg);
        if (requested == null) {
            // With no recognised mode argument the count decides: 2 players gives BO5, 1 gives
            // SOLO, and 3 or more gives ELIMINATION.
            requested = (players == 2) ? Mode.BO5 : (players == 1) ? Mode.SOLO : Mode.ELIMINATION;
        }
        // An explicit bo3 or bo5 with, say, 3 players online is rejected rather than switched to
        // another mode.
        if ((requested == Mode.BO3 || requested == Mode.BO5) && players != 2) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + requested + " needs exactly 2 players (currently " + players + ").");
            return false;
        }
        if (requested == Mode.ELIMINATION && players < 2) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "Elimination needs at least 2 players (currently " + players + ").");
            return false;
        }

        gameActive = true;
        mode = requested;
        // Worked example: BO5 gives totalRounds 5 and winTarget 5 / 2 + 1 = 3; BO3 gives 3 and 2;
        // Elimination with rounds 0 gives totalRounds 1 and winTarget 0.
        totalRounds = (requested == Mode.BO3) ? 3 : (requested == Mode.BO5) ? 5 : Math.max(1, rounds);
        winTarget = (requested == Mode.BO3 || requested == Mode.BO5) ? (totalRounds / 2 + 1) : 0;
        currentRound = 0;
        // Every per-game collection is reset before the arena is created, so nothing from an
        // earlier game carries into this one.
        assignments.clear();
        spectators.clear();
        points.clear();
        roundWinners.clear();
        previousGameModes.clear();
        recentMessages.clear();
        playerSpawns.clear();
        usedSpawns.clear();
        rerollVotes.clear();
        rerollPending = false;

        // A null result leaves arenaWorld null, and every world lookup then falls back to
        // mainWorld.
        arenaWorld = createArenaWorld();
        if (arenaWorld == null) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "Could not create the arena world. The game will run in the main world.");
        } else {
            Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + "A fresh arena world was created! Everyone will play there.");
        }

        if (isBattleMode()) {
            // Recorded so cleanupPlayers can restore each duelist's mode when the match ends.
            for (Player p : getOnlineActivePlayers()) previousGameModes.put(p.getUniqueId(), p.getGameMode());
            Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + getModeString() + "! " + players + " players.");
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "Whoever completes their death message first wins the round.");
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "First to " + winTarget + " round wins takes the match!");
        } else {
            Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + "A " + getModeString() + " GalriLia game started! " + totalRounds + (totalRounds == 1 ? " round." : " rounds."));
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "Each round everyone gets a secret death message. Complete it to score a point!");
            if (mode == Mode.ELIMINATION) {
                Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "The last player without a completed message in a round is eliminated.");
            }
        }

        // The game is already active during the countdown, so players joining then become
        // spectators.
        startCountdown();
        return true;
    }

    /**
     * Closes any open GUI, then schedules one title per second counting down, and a first round
     * one second after the last title.
     */
    private void startCountdown() {
        GalriLia.getInstance().getGui().closeAll();
        // Worked example: with the default 5, the titles 5, 4, 3, 2 and GO! fire at ticks 0, 20,
        // 40, 60 and 80, and startNextRound runs at tick 120.
        int seconds = Math.max(1, plugin.getConfig().getInt("teleport-countdown-seconds", 5));
        Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + "Teleporting to the arena in " + ChatColor.WHITE + seconds + ChatColor.GOLD + " seconds...");
        for (int i = seconds; i >= 1; i--) {
            final int sec = i;
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (sec > 1) {
                        p.sendTitle(ChatColor.GOLD + "" + sec, ChatColor.GRAY + "Teleporting to the arena...", 2, 18, 2);
                    } else {
                        p.sendTitle(ChatColor.GREEN + "GO!", ChatColor.GRAY + "Good luck!", 2, 18, 2);
                    }
                }
            }, (seconds - sec) * 20L);
        }
        // Wrapped so a game stopped during the countdown never gets a first round.
        Bukkit.getScheduler().runTaskLater(plugin, ofThisGame(this::startNextRound), seconds * 20L + 20L);
    }

    /**
     * Case-insensitive; "elim" and "elimination" both map to ELIMINATION. Anything else, including
     * null, returns null so startGame picks by player count.
     */
    private Mode parseMode(String arg) {
        if (arg == null) return null;
        switch (arg.toLowerCase()) {
            case "bo3": return Mode.BO3;
            case "bo5": return Mode.BO5;
            case "elim":
            case "elimination": return Mode.ELIMINATION;
            default: return null;
        }
    }

    /**
     * The arena is torn down even when no game is active, and teardownArenaWorld moves everyone
     * out of it before cleanupPlayers runs.
     */
    public void stopGame() {
        teardownArenaWorld();
        if (!gameActive) return;
        cleanupPlayers();
        gameActive = false;
        assignments.clear();
        spectators.clear();
        points.clear();
        roundWinners.clear();
        recentMessages.clear();
        playerSpawns.clear();
        usedSpawns.clear();
        GalriLia.getInstance().getGui().closeAll();
        Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "GalriLia stopped.");
    }

    /**
     * Players with no recorded mode who are in spectator mode are set to survival, so late joiners
     * who only watched become playable. Every online player also loses their inventory and the
     * game sidebar.
     */
    private void cleanupPlayers() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            GameMode prev = previousGameModes.remove(p.getUniqueId());
            if (prev != null) {
                p.setGameMode(prev);
            } else if (p.getGameMode() == GameMode.SPECTATOR) {
                p.setGameMode(GameMode.SURVIVAL);
            }
            if (arenaWorld != null && p.getWorld().equals(arenaWorld)) {
                p.teleport(mainWorld().getSpawnLocation());
            }
            removeSpectatorItem(p);
            p.getInventory().clear();
            // Restores the server's main scoreboard in place of the per-player boards built by
            // updateScoreboards.
            p.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }

    /**
     * Wraps a delayed task so it is dropped if this game was stopped by then, or another game
     * started.
     */
    private Runnable ofThisGame(Runnable task) {
        // The arena World captured when the task is wrapped serves as the game's identity: a new
        // game creates a new World, so an older task's comparison fails.
        World arena = arenaWorld;
        return () -> { if (gameActive && arenaWorld == arena) task.run(); };
    }

    /**
     * Public, but normally reached through the countdown or a task scheduled after a round ends.
     */
    public void startNextRound() {
        if (!gameActive) return;
        currentRound++;
        // Difficulty is set before the pool is built because isAchievable filters by the world's
        // current difficulty.
        applyRoundDifficulty(currentRound);
        // Clears every online inventory, spectators' included, then gives spectators their compass
        // back.
        clearInventories();

        List<Player> active = getOnlineActivePlayers();
        // Everyone has left or become a spectator, so the game ends with no forced winner.
        if (active.isEmpty()) { endGame(null); return; }
        // A lone survivor in Elimination wins outright rather than playing another round.
        if (mode == Mode.ELIMINATION && active.size() == 1) { endGame(active.get(0)); return; }

        assignments.clear();
        rerollVotes.clear();
        rerollPending = false;
        playerSpawns.clear();
        usedSpawns.clear();
        // Each player is healed and fed, then teleported to a newly rolled spawn.
        for (Player p : active) {
            resetPlayer(p);
            assignSpawn(p);
        }

        Difficulty difficulty = gameWorld().getDifficulty();
        // Messages unlock by round. Only those whose round number is at most currentRound, that
        // are enabled and achievable on this difficulty, enter the pool, so later rounds draw from
        // a larger set.
        List<DeathMessage> pool = new ArrayList<>();
        for (DeathMessage m : messages) {
            if (m.getRound() > currentRound) continue;
            if (!isMessageEnabled(m)) continue;
            if (DeathMessages.isAchievable(m, difficulty)) pool.add(m);
        }
        // Ending here also tears down the arena.
        if (pool.isEmpty()) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "No death messages available for round " + currentRound + ".");
            endGame(null);
            return;
        }
        // pickDistinct takes the first suitable entry, so this shuffle is what makes the choice
        // random.
        Collections.shuffle(pool);

        DeathMessage shared = null;
        // The shared message is chosen against the first active player's recent history only, and
        // pickDistinct adds it there. The others just have it added to theirs.
        if (sameDeathMessage && !active.isEmpty()) shared = pickDistinct(active.get(0), pool);

        for (Player p : active) {
            DeathMessage msg;
            if (shared != null) {
                msg = shared;
                if (p != active.get(0)) rememberRecent(recentMessages.computeIfAbsent(p.getUniqueId(), k -> new ArrayDeque<>()), msg);
            } else {
                msg = pickDistinct(p, pool);
            }
            // Stored before the next player picks, which lets pickDistinct skip messages already
            // handed out this round.
            assignments.put(p.getUniqueId(), msg);
            // Battle modes show the player's current wins against winTarget; point modes show the
            // round out of totalRounds.
            p.sendMessage(ChatColor.GOLD + "" + ChatColor.BOLD + "=== " + getModeString() + " ROUND " + currentRound + (isBattleMode() ? " (win " + points.getOrDefault(p.getUniqueId(), 0) + "/" + winTarget + ")" : " of " + totalRounds) + " ===");
            p.sendMessage(sameDeathMessage ? ChatColor.YELLOW + "Everyone shares the same death message (public):" : ChatColor.YELLOW + "Your death message (private):");
            p.sendMessage(ChatColor.GREEN + msg.getFormatted(p.getName()));
            p.sendMessage(ChatColor.GRAY + "Die exactly like this to score! Hint: /ds describe");
            sendDeathTitle(p, msg);
        }

        String roundLabel = isBattleMode() ? "BO" + totalRounds + " round" : "Round";
        Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + roundLabel + " " + currentRound + " started!");
        Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + active.size() + " player(s) remaining. Death messages assigned!");
        if (sameDeathMessage) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.AQUA + "Everyone has the SAME death message this round. First to complete it wins!");
        }

        updateScoreboards();
    }

    /**
     * Spectators are cleared too, then immediately given a fresh compass in slot 8.
     */
    private void clearInventories() {
        for (Player p : Bukkit.getOnlinePlayers()) p.getInventory().clear();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (spectators.contains(p.getUniqueId())) giveSpectatorItem(p);
        }
    }

    /**
     * Resets health, hunger, saturation, fire, fall distance and air so every player starts the
     * round in the same state.
     */
    private void resetPlayer(Player p) {
        p.setHealth(p.getMaxHealth());
        p.setFoodLevel(20);
        p.setSaturation(20f);
        p.setExhaustion(0f);
        p.setFireTicks(0);
        p.setFallDistance(0f);
        p.setRemainingAir(p.getMaximumAir());
        // Effects are iterated from a copy so removing them cannot disturb the loop.
        for (PotionEffect effect : new ArrayList<>(p.getActivePotionEffects())) {
            p.removePotionEffect(effect.getType());
        }
    }

    /**
     * Returns false silently when no game is running or a vote is already open. Only a player who
     * still holds a message can start a vote.
     */
    public boolean requestReroll(Player requester) {
        if (!gameActive) return false;
        if (rerollPending) return false;
        if (!assignments.containsKey(requester.getUniqueId())) {
            requester.sendMessage(ChatColor.RED + "You don't have a death message right now.");
            return false;
        }
        rerollPending = true;
        rerollTarget = requester.getUniqueId();
        // Earlier votes are dropped so each vote starts from zero.
        rerollVotes.clear();
        Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + requester.getName() + " requested a reroll of their death message!");
        for (Player p : getOnlineActivePlayers()) {
            p.sendMessage(ChatColor.YELLOW + "Vote with /ds reroll yes  or  /ds reroll no");
        }
        return true;
    }

    public void voteReroll(Player voter, String vote) {
        if (!rerollPending || !gameActive) return;
        if (!assignments.containsKey(voter.getUniqueId())) {
            voter.sendMessage(ChatColor.RED + "You are not part of this round.");
            return;
        }
        // Any argument starting with "yes" counts as yes; every other word counts as no.
        boolean voteYes = vote.startsWith("yes");
        rerollVotes.put(voter.getUniqueId(), voteYes);
        Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + voter.getName() + " voted " + (voteYes ? ChatColor.GREEN + "yes" : ChatColor.RED + "no"));
        // Strict majority of the active players who may vote, those still holding a message. 4 voters
        // need 3 yes votes, 3 need 2, and 1 needs 1.
        int voters = (int) getOnlineActivePlayers().stream().filter(a -> assignments.containsKey(a.getUniqueId())).count();
        int votesNeeded = Math.max(1, voters / 2 + 1);
        long yes = rerollVotes.values().stream().filter(b -> b).count();
        long no = rerollVotes.values().size() - yes;
        // Worked example with 3 voters: votesNeeded is 2, so yes, yes passes on the second vote,
        // while yes, no, no is rejected once the third vote brings the count to 3.
        if (yes >= votesNeeded) {
            applyReroll();
        } else if (rerollVotes.size() >= voters) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "Reroll rejected by majority.");
            rerollPending = false;
            rerollVotes.clear();
        }
    }

    /**
     * Draws from the same kind of pool startNextRound uses, preferring a message that is neither
     * the current one nor in the target's recent history.
     */
    private void applyReroll() {
        List<DeathMessage> pool = getMessagesForRound(currentRound);
        if (pool.isEmpty()) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "No alternative deaths available right now.");
            rerollPending = false;
            rerollVotes.clear();
            return;
        }
        Collections.shuffle(pool);
        DeathMessage old = assignments.get(rerollTarget);
        DeathMessage fresh = null;
        Deque<DeathMessage> recent = recentMessages.get(rerollTarget);
        for (DeathMessage cand : pool) {
            if (!cand.equals(old) && (recent == null || !recent.contains(cand))) { fresh = cand; break; }
        }
        // Used when every candidate was excluded: takes the second entry if the first is the old
        // message, otherwise a random one, which may be the old message itself.
        if (fresh == null) fresh = (old != null && pool.get(0).equals(old) && pool.size() > 1) ? pool.get(1) : pool.get(random.nextInt(pool.size()));
        if (fresh == null) return;

        // In shared mode a passed vote replaces the message of every player still holding one, not
        // only the requester's.
        if (sameDeathMessage) {
            for (Player active : getOnlineActivePlayers()) {
                if (!assignments.containsKey(active.getUniqueId())) continue;
                assignments.put(active.getUniqueId(), fresh);
                rememberRecent(recentMessages.computeIfAbsent(active.getUniqueId(), k -> new ArrayDeque<>()), fresh);
                active.sendMessage(ChatColor.GOLD + "The shared death message was re-rolled!");
                active.sendMessage(ChatColor.GREEN + fresh.getFormatted(active.getName()));
                active.sendMessage(ChatColor.GRAY + "Hint: /ds describe");
                sendDeathTitle(active, fresh);
            }
            Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + "Reroll approved! Everyone got a new shared death message.");
            rerollPending = false;
            rerollVotes.clear();
            updateScoreboards();
            return;
        }

        // The target's history is updated only if a deque already exists; none is created here.
        if (recent != null) rememberRecent(recent, fresh);
        // The target may have completed or left while the vote ran; then nothing is reassigned and
        // the vote simply closes.
        if (!assignments.containsKey(rerollTarget)) {
            rerollPending = false;
            rerollVotes.clear();
            return;
        }
        assignments.put(rerollTarget, fresh);
        Player p = Bukkit.getPlayer(rerollTarget);
        if (p != null) {
            p.sendMessage(ChatColor.GOLD + "Your death was re-rolled!");
            p.sendMessage(ChatColor.GREEN + fresh.getFormatted(p.getName()));
            p.sendMessage(ChatColor.GRAY + "Hint: /ds describe");
            sendDeathTitle(p, fresh);
        }
        Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + "Reroll approved! " + (p != null ? p.getName() : "The player") + " got a new death message.");
        rerollPending = false;
        rerollVotes.clear();
        updateScoreboards();
    }

    /**
     * Same filter as in startNextRound, returned unshuffled so the caller shuffles.
     */
    private List<DeathMessage> getMessagesForRound(int round) {
        Difficulty difficulty = gameWorld().getDifficulty();
        List<DeathMessage> pool = new ArrayList<>();
        for (DeathMessage m : messages) {
            if (m.getRound() > round) continue;
            if (!isMessageEnabled(m)) continue;
            if (DeathMessages.isAchievable(m, difficulty)) pool.add(m);
        }
        return pool;
    }

    /**
     * Returns the field itself rather than a copy.
     */
    public List<DeathMessage> getMessages() { return messages; }

    /**
     * A message counts as enabled unless its key is in disabledMessages, so keys never listed are
     * enabled.
     */
    public boolean isMessageEnabled(DeathMessage m) { return !disabledMessages.contains(m.getKey()); }

    /**
     * Flips the key's state, saves the whole set as the disabled-messages list and returns true
     * when the key is now enabled. Accepts any string, even one no message uses.
     */
    public boolean toggleMessage(String key) {
        if (disabledMessages.contains(key)) disabledMessages.remove(key);
        else disabledMessages.add(key);
        plugin.getConfig().set("disabled-messages", new ArrayList<>(disabledMessages));
        plugin.saveConfig();
        return !disabledMessages.contains(key);
    }

    /**
     * Worked example: round 1 is EASY, rounds 2 and 3 are NORMAL, and round 4 onward is HARD.
     */
    private void applyRoundDifficulty(int round) {
        Difficulty diff = round <= 1 ? Difficulty.EASY : round <= 3 ? Difficulty.NORMAL : Difficulty.HARD;
        World w = gameWorld();
        if (w != null) w.setDifficulty(diff);
        Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "Difficulty set to " + ChatColor.WHITE + diff.name());
    }

    /**
     * The pool arrives shuffled, so this takes the first message not among the player's last 3 and
     * not yet handed to another player this round. If there is none, it falls back to a random one.
     */
    private DeathMessage pickDistinct(Player p, List<DeathMessage> pool) {
        // The deque is created on first use, so each player has a history after their first pick.
        Deque<DeathMessage> recent = recentMessages.computeIfAbsent(p.getUniqueId(), k -> new ArrayDeque<>());
        for (DeathMessage cand : pool) {
            if (!recent.contains(cand) && !assignments.containsValue(cand)) {
                rememberRecent(recent, cand);
                return cand;
            }
        }
        // Reached when every pooled message is recent or already taken, so two players can then
        // share a message.
        DeathMessage fallback = pool.get(random.nextInt(pool.size()));
        rememberRecent(recent, fallback);
        return fallback;
    }

    /**
     * The newest entry goes first and anything past the third is dropped: after remembering A, B
     * and C the deque reads C, B, A, and adding D gives D, C, B.
     */
    private void rememberRecent(Deque<DeathMessage> recent, DeathMessage msg) {
        recent.addFirst(msg);
        while (recent.size() > 3) recent.removeLast();
    }

    /**
     * Long text is shortened: a 50-character message becomes its first 38 characters plus "...",
     * 41 characters in all.
     */
    private void sendDeathTitle(Player p, DeathMessage msg) {
        String text = msg.getFormatted(p.getName());
        if (text.length() > 40) text = text.substring(0, 38) + "...";
        p.sendTitle(ChatColor.GOLD + text, ChatColor.GRAY + "Die like this!", 5, DEATH_TITLE_STAY_TICKS, 10);
    }

    /**
     * Only non-spectators who still hold a message are checked, and matching uses the damage cause
     * alone. A wrong death only earns a reminder; the message stays assigned.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        if (spectators.contains(p.getUniqueId())) return;
        if (!gameActive) return;
        DeathMessage assigned = assignments.get(p.getUniqueId());
        if (assigned == null) return;
        // A death with no recorded damage cause never matches.
        EntityDamageEvent.DamageCause cause = p.getLastDamageCause() != null
                ? p.getLastDamageCause().getCause() : null;
        if (cause != null && causesMatch(cause, assigned.getCause())) {
            complete(p);
        } else {
            p.sendMessage(ChatColor.RED + "That's not how you were supposed to die! Your message: "
                    + ChatColor.GREEN + assigned.getFormatted(p.getName()));
            p.sendMessage(ChatColor.GRAY + "Hint: /ds describe");
        }
    }

    /**
     * Equal causes match, and the three fire causes count as one group. Example: assigned FIRE
     * with actual FIRE_TICK gives true; assigned LAVA with actual FIRE gives false.
     */
    private boolean causesMatch(EntityDamageEvent.DamageCause actual, EntityDamageEvent.DamageCause assigned) {
        if (actual == assigned) return true;
        boolean actualFire = actual == EntityDamageEvent.DamageCause.FIRE
                || actual == EntityDamageEvent.DamageCause.FIRE_TICK
                || actual == EntityDamageEvent.DamageCause.CAMPFIRE;
        boolean assignedFire = assigned == EntityDamageEvent.DamageCause.FIRE
                || assigned == EntityDamageEvent.DamageCause.FIRE_TICK
                || assigned == EntityDamageEvent.DamageCause.CAMPFIRE;
        return actualFire && assignedFire;
    }

    /**
     * While a game with an arena runs, each respawn goes to the player's round spawn, or else the
     * arena spawn. Spectators are switched back to spectator mode and get their compass again.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();
        if (gameActive && arenaWorld != null) {
            if (spectators.contains(p.getUniqueId())) {
                p.setGameMode(GameMode.SPECTATOR);
                giveSpectatorItem(p);
            }
            Location personal = playerSpawns.get(p.getUniqueId());
            event.setRespawnLocation(personal != null ? personal : arenaWorld.getSpawnLocation());
            return;
        }
        if (spectators.contains(p.getUniqueId())) {
            p.setGameMode(GameMode.SPECTATOR);
            giveSpectatorItem(p);
        }
        // Once the arena is gone, a respawn point still pointing into an old arena world is
        // redirected to the main world spawn.
        if (event.getRespawnLocation().getWorld() != null
                && event.getRespawnLocation().getWorld().getName().startsWith(ARENA_WORLD_PREFIX)
                && arenaWorld == null) {
            event.setRespawnLocation(mainWorld().getSpawnLocation());
        }
    }

    /**
     * Anyone joining mid-game is a spectator until the next startGame clears the set.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        if (!gameActive) return;
        spectators.add(p.getUniqueId());
        p.setGameMode(GameMode.SPECTATOR);
        giveSpectatorItem(p);
        p.sendMessage(PREFIX + ChatColor.GRAY + "A game is in progress, so you are spectating until a new game starts.");
        updateScoreboards();
    }

    /**
     * A duelist who quits while holding a message cancels the whole BO3 or BO5 match. Otherwise
     * the quitter's message is removed and the round-end check runs, so the others are not left
     * waiting on them.
     */
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player p = event.getPlayer();
        if (!gameActive) return;
        if (isBattleMode() && assignments.containsKey(p.getUniqueId()) && !spectators.contains(p.getUniqueId())) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.RED + p.getName() + " left the game. " + getModeString() + " cancelled.");
            stopGame();
            return;
        }
        if (assignments.remove(p.getUniqueId()) != null) {
            checkRoundEnd();
        }
    }

    /**
     * Only a spectator right-clicking with the named compass opens the teleport menu, and that
     * click is cancelled.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player p = event.getPlayer();
        if (!spectators.contains(p.getUniqueId())) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack item = p.getInventory().getItemInMainHand();
        if (item == null || item.getType() != Material.COMPASS) return;
        if (!item.hasItemMeta() || item.getItemMeta().getDisplayName() == null) return;
        if (!item.getItemMeta().getDisplayName().equals(SPECTATOR_ITEM_NAME)) return;
        event.setCancelled(true);
        openSpectateGui(p);
    }

    /**
     * Every click inside the menu is cancelled so heads cannot be taken out. Clicking a head
     * teleports the clicker to the player whose name it shows.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player p = (Player) event.getWhoClicked();
        if (event.getView().getTitle() == null) return;
        if (!event.getView().getTitle().equals(GUI_TITLE)) return;
        event.setCancelled(true);
        if (event.getCurrentItem() == null) return;
        if (event.getCurrentItem().getType() != Material.PLAYER_HEAD) return;
        // Heads carry only a display name, so the target is looked up again by exact name; a
        // player who logged off since the menu opened is ignored.
        String name = ChatColor.stripColor(event.getCurrentItem().getItemMeta().getDisplayName());
        Player target = Bukkit.getPlayerExact(name);
        if (target != null) {
            p.teleport(target);
            p.closeInventory();
            p.sendMessage(ChatColor.GRAY + "Now spectating " + ChatColor.GREEN + target.getName() + ChatColor.GRAY + ".");
        }
    }

    /**
     * Removes the player's pending entry and adds one point before branching by mode.
     */
    private void complete(Player p) {
        assignments.remove(p.getUniqueId());
        points.merge(p.getUniqueId(), 1, Integer::sum);
        // Battle modes schedule their own next step here and skip checkRoundEnd.
        if (isBattleMode()) {
            // The first to complete wins the round, so the other player's message no longer scores.
            assignments.clear();
            int wins = points.get(p.getUniqueId());
            teleportToSpawn(p);
            Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + p.getName() + ChatColor.GREEN + " wins round " + currentRound + "! (" + wins + "/" + winTarget + " wins)");
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "Next round in 5 seconds...");
            updateScoreboards();
            if (wins >= winTarget) {
                // Worked example in BO5: a third win schedules endGame after 60 ticks, or 3
                // seconds. Fewer wins schedule the next round after 100 ticks, matching the
                // five-second notice.
                Bukkit.getScheduler().runTaskLater(plugin, ofThisGame(() -> endGame(p)), 60L);
            } else {
                Bukkit.getScheduler().runTaskLater(plugin, ofThisGame(this::startNextRound), 100L);
            }
            return;
        }
        Bukkit.broadcastMessage(PREFIX + ChatColor.GREEN + p.getName() + ChatColor.GREEN
                + " completed their death message! (+1 point)");
        // Point modes send the player back to their spawn and let checkRoundEnd decide whether the
        // round is over.
        teleportToSpawn(p);
        updateScoreboards();
        checkRoundEnd();
    }

    /**
     * In SOLO the round ends once no message is left. In the other modes it acts when exactly one
     * of two or more active players still holds a message.
     */
    private void checkRoundEnd() {
        if (!gameActive) return;
        if (mode == Mode.SOLO) {
            if (assignments.isEmpty()) {
                recordRoundWinner();
                if (currentRound >= totalRounds) endGame(null);
                else Bukkit.getScheduler().runTaskLater(plugin, ofThisGame(this::startNextRound), 60L);
            }
            return;
        }
        List<Player> active = getOnlineActivePlayers();
        List<Player> pending = new ArrayList<>();
        for (Player p : active) if (assignments.containsKey(p.getUniqueId())) pending.add(p);
        // Example: with 4 active players of whom 3 have completed, pending holds 1 and that player
        // is eliminated; with a single active player nobody is.
        if (pending.size() == 1 && active.size() > 1) {
            eliminate(pending.get(0));
        }
    }

    /**
     * Turns the last player into a spectator, records a round leader, then ends the game or
     * schedules the next round.
     */
    private void eliminate(Player last) {
        if (!gameActive) return;
        assignments.remove(last.getUniqueId());
        spectators.add(last.getUniqueId());
        // putIfAbsent keeps a mode already recorded; otherwise the player is restored to survival
        // at cleanup.
        previousGameModes.putIfAbsent(last.getUniqueId(), GameMode.SURVIVAL);
        last.setGameMode(GameMode.SPECTATOR);
        last.sendTitle(ChatColor.RED + "You lost!", ChatColor.GRAY + "You have been eliminated.", 10, 70, 20);
        giveSpectatorItem(last);
        Bukkit.broadcastMessage(PREFIX + ChatColor.RED + "LAST ONE! " + ChatColor.GOLD + last.getName()
                + ChatColor.RED + " did not complete their message and is eliminated!");
        Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + last.getName() + " is now a spectator.");
        recordRoundWinner();
        updateScoreboards();
        // Elimination also ends after totalRounds even with several players left; the points
        // leader then wins.
        if (currentRound >= totalRounds) endGame(null);
        else Bukkit.getScheduler().runTaskLater(plugin, ofThisGame(this::startNextRound), 60L);
    }

    /**
     * The "round winner" is whoever leads on cumulative points at this moment, not who scored in
     * this round.
     */
    private void recordRoundWinner() {
        String leader = findRoundLeader();
        if (leader != null) {
            roundWinners.add("Round " + currentRound + ": " + leader);
            Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + "Round " + currentRound + " winner: " + leader);
        }
    }

    /**
     * Strict greater-than means a tie goes to the player listed first by getOnlineActivePlayers.
     */
    private String findRoundLeader() {
        String leader = null;
        int max = -1;
        for (Player p : getOnlineActivePlayers()) {
            int pts = points.getOrDefault(p.getUniqueId(), 0);
            if (pts > max) { max = pts; leader = p.getName(); }
        }
        return leader;
    }

    /**
     * A forced winner (a won BO match or a lone survivor) is announced even if gameActive is
     * already false; without one, a second call does nothing.
     */
    private void endGame(Player forcedWinner) {
        if (!gameActive && forcedWinner == null) return;
        // Cleared first so tasks wrapped by ofThisGame stop straight away.
        gameActive = false;
        Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + "" + ChatColor.BOLD + "===== GALRILIA IS OVER =====");
        Player winner = forcedWinner;
        if (winner == null) {
            // Without a forced winner, the most points among online players decides; with no
            // points recorded there is no winner.
            String name = findOverallWinner();
            if (name != null) winner = Bukkit.getPlayerExact(name);
        }
        if (winner != null) {
            Bukkit.broadcastMessage(PREFIX + ChatColor.GOLD + "Overall winner: " + ChatColor.GREEN
                    + winner.getName() + ChatColor.GOLD + "!");
            winner.sendTitle(ChatColor.GREEN + "You won!", ChatColor.GOLD + "Congratulations!", 10, 80, 20);
        } else {
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "No winner this time.");
        }
        // cleanupPlayers runs while arenaWorld is still set, so players in the arena are moved to
        // the main world spawn before the world is unloaded.
        cleanupPlayers();
        assignments.clear();
        spectators.clear();
        points.clear();
        roundWinners.clear();
        recentMessages.clear();
        playerSpawns.clear();
        usedSpawns.clear();
        teardownArenaWorld();
        GalriLia.getInstance().getGui().closeAll();
    }

    /**
     * Highest points among the players still online.
     */
    private String findOverallWinner() {
        // Equal scores go to whichever entry the HashMap iterates first.
        String winnerName = null;
        int max = -1;
        for (Map.Entry<UUID, Integer> e : points.entrySet()) {
            Player p = Bukkit.getPlayer(e.getKey());
            if (p != null && e.getValue() > max) {
                max = e.getValue();
                winnerName = p.getName();
            }
        }
        return winnerName;
    }

    /**
     * Returns null for a player without a pending message; otherwise the formatted message with
     * its description on a second line.
     */
    public String getAssignedDescription(Player p) {
        DeathMessage msg = assignments.get(p.getUniqueId());
        if (msg == null) return null;
        return msg.getFormatted(p.getName()) + "\n" + ChatColor.GRAY + msg.getDescription();
    }

    /**
     * Slot 8 is the rightmost hotbar slot; the compass replaces whatever was there.
     */
    private void giveSpectatorItem(Player p) {
        ItemStack compass = new ItemStack(Material.COMPASS);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName(SPECTATOR_ITEM_NAME);
        compass.setItemMeta(meta);
        p.getInventory().setItem(8, compass);
    }

    /**
     * Removes every compass in the inventory, not only the named one.
     */
    private void removeSpectatorItem(Player p) {
        p.getInventory().remove(Material.COMPASS);
    }

    /**
     * Lists every online player, spectators and the viewer included.
     */
    private void openSpectateGui(Player p) {
        List<Player> targets = new ArrayList<>(Bukkit.getOnlinePlayers());
        // Rounded up to whole rows of 9 and kept between 9 and 54: 10 players give 18 slots, and
        // with 60 players the size is capped at 54 and the extra heads do not fit.
        int size = Math.max(9, ((targets.size() + 8) / 9) * 9); size = Math.min(size, 54);
        Inventory inv = Bukkit.createInventory(null, size, GUI_TITLE);
        for (Player t : targets) {
            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            meta.setDisplayName(t.getName());
            meta.setOwningPlayer(t);
            head.setItemMeta(meta);
            inv.addItem(head);
        }
        p.openInventory(inv);
    }

    /**
     * The first loaded world, which Bukkit lists as the server's default world.
     */
    private World mainWorld() { return Bukkit.getWorlds().get(0); }
    /**
     * Game lookups go through here, so a failed arena creation falls back to the main world.
     */
    private World gameWorld() { return arenaWorld != null ? arenaWorld : mainWorld(); }

    /**
     * Folders of older arenas are scheduled for deletion first, then a new world named with the
     * current milliseconds is created.
     */
    private World createArenaWorld() {
        purgeOldArenaFolders();
        String name = ARENA_WORLD_PREFIX + "_" + System.currentTimeMillis();
        // The seed is the current time plus 0 to 9999.
        long seed = System.currentTimeMillis() + random.nextInt(10000);
        WorldCreator wc = WorldCreator.name(name).seed(seed).environment(World.Environment.NORMAL);
        World w = wc.createWorld();
        if (w == null) return null;
        // Autosave is off because the folder is deleted when the game ends.
        w.setAutoSave(false);
        w.setKeepSpawnInMemory(true);
        // Only holds until the first round; applyRoundDifficulty sets the difficulty again each
        // round.
        w.setDifficulty(mainWorld().getDifficulty());
        // The spawn sits one block above the highest block at 0, 0, and also serves as the
        // fallback spawn in assignSpawn.
        w.setSpawnLocation(0, w.getHighestBlockYAt(0, 0) + 1, 0);
        arenaWorldName = name;
        return w;
    }

    /**
     * Every directory in the world container whose name starts with the arena prefix is deleted on
     * an async task; plain files are skipped.
     */
    private void purgeOldArenaFolders() {
        File container = Bukkit.getWorldContainer();
        File[] files = container.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (!f.isDirectory()) continue;
            if (!f.getName().startsWith(ARENA_WORLD_PREFIX)) continue;
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> deleteRecursively(f));
            Bukkit.broadcastMessage(PREFIX + ChatColor.GRAY + "Cleaning up old arena world: " + f.getName());
        }
    }

    /**
     * The fields are cleared before anything else, so ofThisGame tasks and respawn handling
     * already see no arena.
     */
    private void teardownArenaWorld() {
        if (arenaWorld == null) return;
        World w = arenaWorld;
        String name = arenaWorldName;
        arenaWorld = null;
        arenaWorldName = null;
        // Players are moved out first because Bukkit does not unload a world that still has
        // players in it; a copy of the list is iterated since teleporting changes it.
        for (Player p : new ArrayList<>(w.getPlayers())) {
            p.teleport(mainWorld().getSpawnLocation());
        }
        // Unloaded without saving.
        Bukkit.unloadWorld(w, false);
        if (name != null) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
                // Folders with the _nether and _the_end suffixes are removed as well if they
                // exist.
                for (String suffix : new String[] { "", "_nether", "_the_end" }) {
                    File f = new File(Bukkit.getWorldContainer(), name + suffix);
                    if (f.exists()) deleteRecursively(f);
                }
            });
        }
    }

    /**
     * Depth-first, so children are deleted before their directory, since a non-empty directory
     * cannot be deleted; failed deletions are ignored.
     */
    private void deleteRecursively(File f) {
        if (f == null || !f.exists()) return;
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) deleteRecursively(child);
                else child.delete();
            }
        }
        f.delete();
    }

    /**
     * Falls back to the game world's spawn when the player has no round spawn.
     */
    private void teleportToSpawn(Player p) {
        Location loc = playerSpawns.get(p.getUniqueId());
        if (loc == null) loc = gameWorld().getSpawnLocation();
        p.teleport(loc);
    }

    /**
     * Tries up to 60 random columns near 0, 0, rejecting water or lava and anything within 50
     * blocks of an earlier spawn this round. If every try fails, the world spawn is used, so
     * several players may share it.
     */
    private void assignSpawn(Player p) {
        World world = gameWorld();
        int radius = 300;
        int minDistance = 50;

        Location loc = null;
        for (int attempt = 0; attempt < 60 && loc == null; attempt++) {
            // nextInt(600) - 300 gives x and z from -300 to 299.
            int x = random.nextInt(radius * 2) - radius;
            int z = random.nextInt(radius * 2) - radius;
            int y = world.getHighestBlockYAt(x, z);
            Material ground = world.getBlockAt(x, y, z).getType();
            Material above = world.getBlockAt(x, y + 1, z).getType();
            boolean liquid = ground == Material.WATER || ground == Material.LAVA
                    || above == Material.WATER || above == Material.LAVA;
            if (liquid) continue;
            // Centred on the block and one above the surface so the player stands on top of it.
            Location candidate = new Location(world, x + 0.5, y + 1, z + 0.5);
            boolean tooClose = false;
            for (Location used : usedSpawns) {
                // Compares squared distances to avoid a square root: 50 blocks becomes 2500.
                if (used.distanceSquared(candidate) < minDistance * minDistance) { tooClose = true; break; }
            }
            if (!tooClose) loc = candidate;
        }
        if (loc == null) loc = world.getSpawnLocation().clone();

        playerSpawns.put(p.getUniqueId(), loc);
        usedSpawns.add(loc);
        p.teleport(loc);
    }

    /**
     * Each player gets a fresh board because the lines differ per viewer: only the viewer sees
     * their own hint.
     */
    private void updateScoreboards() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            List<String> lines = buildLines(p);
            Scoreboard sb = Bukkit.getScoreboardManager().getNewScoreboard();
            Objective obj = sb.registerNewObjective("deaths", "dummy", Component.text("GalriLia", NamedTextColor.GOLD, TextDecoration.BOLD));
            obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            // Scores count down from the line count, so the first line gets the highest score and
            // is shown at the top.
            int score = lines.size();
            for (String line : lines) {
                String entry = line;
                // Entries longer than 40 characters are cut to 38 plus "..", 40 in all.
                if (entry.length() > 40) entry = entry.substring(0, 38) + "..";
                obj.getScore(entry).setScore(score--);
            }
            p.setScoreboard(sb);
        }
    }

    /**
     * Lines are, in order: the round header, the viewer's hint while they hold a message, the
     * scores, the spectators and the three latest round winners.
     */
    private List<String> buildLines(Player viewer) {
        List<String> lines = new ArrayList<>();
        String roundLine = gameActive
                ? ChatColor.GRAY + modeLabel() + ChatColor.GRAY + " Round " + ChatColor.WHITE + currentRound + (isBattleMode() ? ChatColor.GRAY + " (first to " + winTarget + ")" : ChatColor.GRAY + "/" + totalRounds)
                : ChatColor.RED + "No game active";
        lines.add(roundLine);
        DeathMessage mine = assignments.get(viewer.getUniqueId());
        if (gameActive && mine != null && !spectators.contains(viewer.getUniqueId())) {
            lines.add(blank(0));
            lines.add(ChatColor.GOLD + "Your death:");
            lines.add(ChatColor.WHITE + mine.getHint());
        }
        lines.add(blank(1));
        // Battle modes label the same points as wins.
        lines.add(ChatColor.GOLD + "" + ChatColor.BOLD + (isBattleMode() ? "Wins:" : "Points:"));
        for (Player p : getOnlineActivePlayers()) {
            lines.add(ChatColor.WHITE + p.getName() + ": " + ChatColor.GREEN + points.getOrDefault(p.getUniqueId(), 0));
        }
        if (!spectators.isEmpty()) {
            lines.add(blank(2));
            lines.add(ChatColor.GRAY + "Spectators:");
            for (UUID id : spectators) {
                Player p = Bukkit.getPlayer(id);
                if (p != null) lines.add(ChatColor.DARK_GRAY + "" + ChatColor.ITALIC + p.getName());
            }
        }
        if (!roundWinners.isEmpty()) {
            lines.add(blank(3));
            lines.add(ChatColor.GOLD + "Round winners:");
            int shown = 0;
            // Walks from the end so the newest winner is listed first, at most three of them.
            for (int i = roundWinners.size() - 1; i >= 0 && shown < 3; i--, shown++) {
                lines.add(ChatColor.WHITE + roundWinners.get(i));
            }
        }
        // A sidebar shows at most 15 lines, so the lowest extra lines are dropped.
        if (lines.size() > 15) lines = new ArrayList<>(lines.subList(0, 15));
        return lines;
    }

    /**
     * Only called while a game is active, when mode has been set.
     */
    private String modeLabel() {
        switch (mode) {
            case BO3: return ChatColor.GOLD + "BO3";
            case BO5: return ChatColor.GOLD + "BO5";
            case ELIMINATION: return ChatColor.GOLD + "Elim";
            default: return ChatColor.GOLD + "Solo";
        }
    }

    // Distinct color code so each empty scoreboard line is a unique entry
    private String blank(int n) { return "§" + (char) ('a' + n); }

    /**
     * Counts online non-spectators whether or not a game is running.
     */
    public int getRemainingPlayers() { return getOnlineActivePlayers().size(); }

    public boolean hasPendingReroll() { return rerollPending; }

    /**
     * Builds a new list on each call from the online players minus spectators.
     */
    private List<Player> getOnlineActivePlayers() {
        List<Player> players = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!spectators.contains(p.getUniqueId())) players.add(p);
        }
        return players;
    }
}
