/*
 * Checks the permission, input, head-count and vote rules behind the jobs, with the reply each
 * broken rule gives. The peaceful test calls DeathMessages.isAchievable directly instead of going
 * through the console.
 */
package com.galrilia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Difficulty;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.junit.jupiter.api.Test;

/** The rules and error paths the jobs rest on. */
class GalriLiaRulesTest extends ServerTestBase {
    private static final String REFUSED = "[bob] You don't have permission to do this.";

    @Test
    void nonOpsAreRefusedTheAdminCommandsAndButtons() {
        run("join bob");
        for (String command : new String[] { "start", "stop", "messages same", "reload", "list toggle fall" }) {
            assertTrue(run("bob /ds " + command).contains(REFUSED), command);
        }
        // Menu buttons check permission on click: slot 10 starts a game, 16 changes the message
        // setting and 15 stops the game.
        assertTrue(run("bob /ds menu", "click bob 10").contains("[bob] You don't have permission to start a game."));
        assertTrue(run("click bob 16").contains("[bob] You don't have permission to change this."));
        assertTrue(run("click bob 15").contains("[bob] You don't have permission to stop the game."));
    }

    @Test
    void roundsMustBeAPositiveNumberAndAWordIsTakenAsTheMode() {
        run("join alice op");
        assertTrue(run("alice /ds start 0").contains("[alice] The number of rounds must be at least 1."));
        // 99999999999 is larger than any int, and the expected reply treats it as not a valid
        // number rather than too few rounds.
        assertTrue(run("alice /ds start 99999999999").contains("[alice] That's not a valid number of rounds."));
        // five is not a number, so it is read as a mode. No mode matches it, and with one player
        // Solo starts with the 3 default rounds from config.yml.
        assertTrue(run("alice /ds start five").contains("A Solo GalriLia game started! 3 rounds."));
    }

    @Test
    void modesNeedTheirHeadCount() {
        run("join alice op");
        // BO3 and BO5 need exactly two players, and Elimination needs two or more.
        assertTrue(run("alice /ds start bo3").contains("BO3 needs exactly 2 players (currently 1)."));
        assertTrue(run("alice /ds start elim").contains("Elimination needs at least 2 players (currently 1)."));
        run("join bob", "join carol");
        assertTrue(run("alice /ds start bo5").contains("BO5 needs exactly 2 players (currently 3)."));
    }

    @Test
    void withNoModeTheHeadCountPicksIt() {
        run("join alice op");
        assertTrue(run("alice /ds start 1", "alice /ds stop").contains("A Solo GalriLia game started!"));
        run("join bob");
        assertTrue(run("alice /ds start", "alice /ds stop").contains("BO5! 2 players."));
        run("join carol");
        assertTrue(run("alice /ds start").contains("A Elimination GalriLia game started!"));
    }

    @Test
    void fireFireTickAndCampfireCountAsOneAnother() {
        run("join alice op");
        // With campfire as the only round 1 message, a FIRE_TICK death must still count, because
        // the fire causes are treated as one another.
        onlyRoundOneMessage("campfire");
        run("alice /ds start 1", "tick 120");
        assertTrue(run("die alice FIRE_TICK").contains("alice completed their death message!"));
    }

    @Test
    void peacefulLeavesOutTheMobDrivenDeaths() {
        DeathMessage slain = new DeathMessage("{player} was slain", DamageCause.ENTITY_ATTACK, 1, "Slain", "");
        DeathMessage fell = new DeathMessage("{player} fell", DamageCause.FALL, 1, "Fell", "");
        assertFalse(DeathMessages.isAchievable(slain, Difficulty.PEACEFUL));
        assertTrue(DeathMessages.isAchievable(fell, Difficulty.PEACEFUL));
        assertTrue(DeathMessages.isAchievable(slain, Difficulty.EASY));
    }

    @Test
    void aRerollNeedsAMajorityOfYesVotes() {
        run("join alice op", "join bob", "join carol", "alice /ds start elim 2", "tick 120", "alice /ds reroll");
        // With three players one yes vote is not a majority, so nothing is decided until bob's
        // vote makes two of three.
        String out = run("alice /ds reroll yes");
        assertFalse(out.contains("Reroll approved!") || out.contains("Reroll rejected"));
        assertTrue(run("bob /ds reroll yes").contains("Reroll approved! alice got a new death message."));
    }

    @Test
    void customRoundsInChatTakeANumberUpToTheMaximum() {
        run("join alice op", "alice /ds menu", "click alice 10", "click alice 17", "click alice 22");
        assertTrue(run("alice say cancel", "tick 1").contains("[alice] Custom rounds cancelled."));
        // 0 and 501 fall outside 1-500 and "many" is not a number, so each one keeps the prompt
        // open.
        String invalid = "[alice] That's not a valid number (1-500). Try again or type 'cancel'.";
        run("click alice 22");
        for (String typed : new String[] { "0", "501", "many" }) {
            assertTrue(run("alice say " + typed, "tick 1").contains(invalid), typed);
        }
        assertTrue(run("alice say 500", "tick 1").contains("[alice] Rounds set to 500"));
        // After slot 9 is clicked, plain chat is echoed again, so the pending prompt no longer
        // takes her lines.
        run("click alice 22", "alice say many", "tick 1", "click alice 9");
        assertTrue(run("alice say hi").contains("<alice> hi"));
    }

    @Test
    void aPagePastTheEndShowsTheLastPage() {
        // Page 99 is clamped to the last of 11 pages, which has only a Previous button.
        String out = run("/ds list 99");
        assertTrue(out.contains("=== GalriLia messages (11/11) ==="));
        assertTrue(out.contains("[console] [<< Previous]   {click: /ds list 10}"));
    }
}
