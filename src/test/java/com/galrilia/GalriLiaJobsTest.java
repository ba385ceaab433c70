/*
 * Plays each GalriLia job from start to finish and checks the text that console lines print back,
 * on a server that ServerTestBase starts afresh in a temporary folder before every test. Players
 * join and issue /ds commands, and "tick" moves the clock on, which is the only way scheduled
 * tasks run. These asserts expect round 1 to begin on the 120th tick after a start. score finds a
 * player's message by matching it against DeathMessages and dies with its cause, and messageOf
 * returns the text with "P" for the name so that two players' messages can be compared.
 */
package com.galrilia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** One test a job, played through the stand-in server's console. */
class GalriLiaJobsTest extends ServerTestBase {

    /**
     * The enable done in startServer has already written config.yml and registered /ds. stop()
     * calls the server's stop directly rather than sending a console "stop" line, so that what
     * onDisable prints can be returned.
     */
    @Test
    void loadingWritesConfigAnswersDsAndStoppingEndsTheGame() throws Exception {
        assertTrue(config().contains("default-rounds: 3"));
        assertTrue(run("/ds").contains("[console] GALRILIA === GalriLia ==="));
        run("join alice op", "alice /ds start 1", "tick 120");
        assertEquals(1, arenaFolders());
        String out = stop();
        assertTrue(out.contains("[broadcast] GALRILIA GalriLia stopped."));
        assertTrue(out.contains("[alice] teleported to world "));
        // Zero means onDisable deleted the arena folder from disk, because unloading a world in
        // this server leaves its folder in place.
        assertEquals(0, arenaFolders());
    }

    @Test
    void dsAloneAndAnUnknownSubcommandPrintTheHelp() {
        run("join bob");
        assertTrue(run("bob /ds").contains("[bob] /ds start [mode] [rounds] - Start a game (op)"));
        assertTrue(run("bob /ds dance").contains("[bob] /ds reload - Reload config.yml (op)"));
    }

    @Test
    void startCountsDownThenHandsEachPlayerAMessageInTheArena() throws Exception {
        // 119 ticks is one short of the start, so the countdown and GO! titles have been sent but
        // no round banner has.
        String out = run("join alice op", "join bob", "alice /ds start elim 2", "tick 119");
        assertTrue(out.contains("[alice] title: 5 | Teleporting to the arena..."));
        assertTrue(out.contains("[bob] title: GO! | Good luck!"));
        assertFalse(out.contains("ROUND 1"));
        out = run("tick 1");
        assertTrue(out.contains("[bob] === Elimination ROUND 1 of 2 ==="));
        assertTrue(out.contains("[alice] teleported to galrilia_arena_"));
        // messageOf gives non-null only when the player received a line equal to one formatted
        // message.
        assertNotNull(messageOf(out, "alice"));
        assertNotNull(messageOf(out, "bob"));
        assertEquals(1, arenaFolders());
    }

    @Test
    void soloScoresTheRightDeathRemindsOnAWrongOneAndEndsAfterTheLastRound() throws Exception {
        String out = run("join alice op", "alice /ds start 2", "tick 120");
        // The assert rests on no round 1 message asking for a VOID death: a wrong cause only draws
        // the reminder and scores nothing.
        assertTrue(run("die alice VOID").contains("[alice] That's not how you were supposed to die!"));
        // score needs the round's opening output, where the message was sent, not the reminder
        // output from the line above.
        assertTrue(score(out, "alice").contains("alice completed their death message! (+1 point)"));
        // Within 60 ticks round 2 begins with a new message. Dying for it ends the last of the 2
        // rounds, so that death's own output already holds the summary and the winner, and the
        // arena is gone without further ticks.
        String end = score(run("tick 60"), "alice");
        assertTrue(end.contains("===== GALRILIA IS OVER ====="));
        assertTrue(end.contains("Overall winner: alice!"));
        assertEquals(0, arenaFolders());
    }

    @Test
    void bestOfThreePlaysToTheMatchWinner() {
        // In a best of three the wins run 1-0, 1-1, then 2-1, and the first player to 2 wins takes
        // the match; 100 ticks after a win bring the next round's messages.
        String out = run("join alice op", "join bob", "alice /ds start bo3", "tick 120");
        assertTrue(score(out, "alice").contains("alice wins round 1! (1/2 wins)"));
        assertFalse(score(out, "bob").contains("bob wins"));
        assertTrue(score(run("tick 100"), "bob").contains("bob wins round 2! (1/2 wins)"));
        assertTrue(score(run("tick 100"), "alice").contains("alice wins round 3! (2/2 wins)"));
        String end = run("tick 60");
        assertTrue(end.contains("Overall winner: alice!"));
        assertTrue(end.contains("[alice] title: You won! | Congratulations!"));
    }

    @Test
    void aPlayerQuittingCancelsTheMatch() {
        run("join alice op", "join bob", "alice /ds start bo5", "tick 120");
        String out = run("quit bob");
        assertTrue(out.contains("bob left the game. BO5 cancelled."));
        assertTrue(out.contains("GalriLia stopped."));
    }

    @Test
    void eliminationTurnsTheLastPlayerIntoASpectatorAndTheLoneSurvivorWins() {
        // alice and bob complete their round 1 messages in turn. When bob does, carol is the only
        // one left without, so she is eliminated at once.
        String out = run("join alice op", "join bob", "join carol", "alice /ds start elim 3", "tick 120");
        score(out, "alice");
        String last = score(out, "bob");
        assertTrue(last.contains("LAST ONE! carol did not complete their message and is eliminated!"));
        // setGameMode prints only on a change, so this line proves carol was switched to
        // spectator.
        assertTrue(last.contains("[carol] game mode SPECTATOR"));
        assertTrue(run("look carol").contains("hotbar (holding 0): 8 Teleport to a player"));
        out = run("tick 60");
        assertFalse(out.contains("[carol] ==="));
        assertTrue(score(out, "alice").contains("LAST ONE! bob"));
        String end = run("tick 60");
        assertTrue(end.contains("Overall winner: alice!"));
        assertTrue(end.contains("[carol] game mode SURVIVAL"));
    }

    @Test
    void stopEndsTheGame() throws Exception {
        run("join alice op", "alice /ds start 3", "tick 120");
        assertTrue(run("alice /ds stop").contains("GalriLia stopped."));
        assertEquals(0, arenaFolders());
        // Nothing is printed over 200 ticks, so no step of the stopped game still runs visibly.
        assertTrue(run("tick 200").isEmpty());
        score(run("alice /ds start 3", "tick 120"), "alice");
        // Scoring round 1 left the start of round 2 scheduled. Stopping and restarting at once
        // must keep that step out of the new game, or "Round 2 started!" would show within these
        // 120 ticks.
        assertFalse(run("alice /ds stop", "alice /ds start 3", "tick 120").contains("Round 2 started!"));
    }

    @Test
    void statusWhenIdleAndMidGame() {
        run("join alice op", "join bob");
        assertTrue(run("bob /ds status").contains("[bob] No game in progress. Use /ds start [mode] [rounds]"));
        // Two players with no mode or rounds: the status expects BO5 with five rounds, first to
        // three, and random messages by default.
        run("alice /ds start", "tick 120");
        assertTrue(run("bob /ds status").contains("[bob] Mode: BO5 | Round 1/5 (first to 3) | Death messages: random"));
    }

    @Test
    void messagesSameIsSavedAndSharedRandomGivesEachTheirOwn() throws Exception {
        assertTrue(run("join alice op", "join bob", "alice /ds messages same").contains("SAME death message"));
        assertTrue(config().contains("same-death-messages: true"));
        String out = run("alice /ds start elim 1", "tick 120");
        assertTrue(out.contains("[bob] Everyone shares the same death message (public):"));
        assertEquals(messageOf(out, "alice"), messageOf(out, "bob"));
        out = run("alice /ds stop", "alice /ds messages random", "alice /ds start elim 1", "tick 120");
        assertTrue(config().contains("same-death-messages: false"));
        assertNotEquals(messageOf(out, "alice"), messageOf(out, "bob"));
    }

    @Test
    void describeExplainsTheMessage() {
        run("join alice op");
        assertTrue(run("alice /ds describe").contains("[alice] No game in progress."));
        // Every other round 1 message is switched off, so starve is the one alice must get and its
        // explanation is known in advance.
        onlyRoundOneMessage("starve");
        run("alice /ds start 1", "tick 120");
        assertTrue(run("alice /ds describe").contains("[alice] Your death: alice starved to death\nDon't eat."));
    }

    @Test
    void rerollPassesOnYesVotesAndIsRejectedOnNo() {
        run("join alice op", "join bob", "alice /ds start elim 2", "tick 120");
        assertTrue(run("alice /ds reroll").contains("alice requested a reroll of their death message!"));
        String out = run("alice /ds reroll yes", "bob /ds reroll yes");
        assertTrue(out.contains("[alice] Your death was re-rolled!"));
        assertTrue(out.contains("Reroll approved! alice got a new death message."));
        out = run("bob /ds reroll", "alice /ds reroll no", "bob /ds reroll no");
        assertTrue(out.contains("Reroll rejected by majority."));
        assertFalse(out.contains("[bob] Your death was re-rolled!"));
    }

    @Test
    void listPagesAndToggleSavesAndLeavesTheMessageOut() throws Exception {
        run("join alice op");
        String page = run("alice /ds list");
        // The list runs to 11 pages, and each entry shows its state, round, name and text,
        // followed by the command its click runs.
        assertTrue(page.contains("=== GalriLia messages (1/11) ==="));
        assertTrue(page.contains("[ON] r1 - Arrow - {player} was shot by a skeleton  {click: /ds list toggle arrow 1}"));
        assertTrue(page.contains("[Next >>]  {click: /ds list 2}"));
        assertTrue(run("alice /ds list 2").contains("[<< Previous] [Next >>]  {click: /ds list 1}  {click: /ds list 3}"));
        assertTrue(run("alice /ds list toggle lava 2").contains("[alice] [OFF] lava"));
        assertTrue(config().contains("- lava"));
        onlyRoundOneMessage("fall");
        assertFalse(config().contains("- fall"));
        String out = run("alice /ds start 1", "tick 120");
        assertEquals("P hit the ground too hard", messageOf(out, "alice"));
    }

    @Test
    void reloadShowsTheNewMenuTitle() throws Exception {
        Path file = dir.resolve("plugins/GalriLia/config.yml");
        Files.writeString(file, config().replace("title-main: GalriLia Menu", "title-main: '&6Arena Games'"));
        assertTrue(run("/ds reload").contains("[console] GalriLia config reloaded."));
        // The printed title has no &6, so the plugin turned the code into a colour, which the
        // printed output strips. alice needs no op to open the menu.
        assertTrue(run("join alice", "alice /ds menu").contains("[alice] opened \"Arena Games\": 10 Start Game"));
    }

    @Test
    void tabCompletesSubcommandsModesAndVotes() {
        run("join alice");
        // tab splits on single spaces and keeps a trailing empty word, so "/ds " completes from an
        // empty prefix and offers every subcommand.
        assertTrue(run("tab alice /ds ").contains("[menu, start, stop, status, describe, reroll, list, messages, reload, help]"));
        assertTrue(run("tab alice /ds st").contains("[start, stop, status]"));
        assertTrue(run("tab alice /ds start b").contains("[bo3, bo5]"));
        assertTrue(run("tab alice /ds start bo3 1").contains("[1, 10]"));
        assertTrue(run("tab alice /ds reroll ").contains("[yes, no]"));
    }

    @Test
    void menuLeadsThroughModeAndRoundsToTheStartAndStopsAndCloses() {
        run("join alice op");
        assertTrue(run("alice /ds menu", "click alice 16").contains("All players now get the SAME death message"));
        assertTrue(run("click alice 10").contains("opened \"GalriLia - Mode\""));
        assertTrue(run("click alice 11").contains("11 Solo"));
        assertTrue(run("click alice 17").contains("opened \"GalriLia - Rounds\""));
        assertTrue(run("click alice 22").contains("Type the number of rounds in chat"));
        // The typed line is cancelled, so the server does not echo it. The reply needs tick 1, so
        // it comes from a scheduled task.
        String out = run("alice say 4", "tick 1");
        assertFalse(out.contains("<alice> 4"));
        assertTrue(out.contains("[alice] Rounds set to 4"));
        assertTrue(run("click alice 17").contains("A Solo GalriLia game started! 4 rounds."));
        assertTrue(run("alice /ds menu", "click alice 15").contains("GalriLia stopped."));
        assertTrue(run("click alice 22").contains("[alice] closed \"GalriLia Menu\""));
    }

    @Test
    void aLateJoinerSpectatesAndTheCompassTeleports() {
        run("join alice op", "alice /ds start 2", "tick 120");
        String out = run("join bob");
        assertTrue(out.contains("[bob] game mode SPECTATOR"));
        assertTrue(out.contains("spectating until a new game starts"));
        // use holds hotbar slot 8 and right-clicks with it, which opens a list of online players
        // with alice in slot 0.
        assertTrue(run("use bob 8").contains("[bob] opened \"Teleport to player\": 0 alice, 1 bob"));
        out = run("click bob 0");
        assertTrue(out.contains("[bob] teleported to galrilia_arena_"));
        assertTrue(out.contains("[bob] Now spectating alice."));
    }

    @Test
    void respawningLandsOnTheOwnRoundSpawn() {
        String out = run("join alice op", "alice /ds start 2", "tick 120");
        Matcher spawn = Pattern.compile("\\[alice\\] teleported to galrilia_arena_\\S+ \\S+ \\S+ \\S+").matcher(out);
        assertTrue(spawn.find());
        // die ends with a teleport to the respawn event's location, so the same line means the
        // plugin sets the respawn point to her round spawn.
        assertTrue(run("die alice VOID").contains(spawn.group()));
    }

    @Test
    void sidebarShowsRoundHintAndPoints() {
        String out = run("join alice op", "alice /ds start 2", "tick 120");
        String hint = null;
        for (DeathMessage m : DeathMessages.getAll()) {
            if (hint == null && m.getFormatted("P").equals(messageOf(out, "alice"))) hint = m.getHint();
        }
        String look = run("look alice");
        // look prints the sidebar title, then each entry from the highest score to the lowest,
        // with colours stripped.
        assertTrue(look.contains("[alice] sidebar: GalriLia\n[alice]   Solo Round 1/2\n"));
        assertTrue(look.contains("[alice]   Your death:\n[alice]   " + hint + "\n"));
        assertTrue(look.contains("[alice]   alice: 0"));
        score(out, "alice");
        look = run("look alice");
        // Once she has scored, alice shows 1 point and the "Your death" lines are gone.
        assertTrue(look.contains("[alice]   alice: 1"));
        assertFalse(look.contains("Your death:"));
    }
}
