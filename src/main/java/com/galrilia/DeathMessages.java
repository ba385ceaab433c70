/*
 * Defines the fixed catalogue of death challenges, split into rounds 1 to 5, and a difficulty
 * filter that says which of them can count. getAll builds each entry through the m helper, which
 * only forwards to the DeathMessage constructor, so every call returns new objects in declaration
 * order. isAchievable judges a single entry and reads nothing from it but its damage cause, so it
 * can be applied to any entry of the list in any order. The class has no fields, so neither method
 * depends on earlier calls.
 */
package com.galrilia;

import java.util.Arrays;
import java.util.List;

import org.bukkit.Difficulty;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;

/**
 * Static-only holder; every result depends only on the arguments passed in.
 */
public class DeathMessages {

    /**
     * Round sizes in declaration order are 28, 29, 22, 21 and 8, which is 108 entries. On
     * Peaceful, isAchievable keeps 17, 14, 0, 4 and 3 of them, so round 3 has no entry left there,
     * because each of its causes is in the excluded set.
     */
    public static List<DeathMessage> getAll() {
        // Arrays.asList gives a fixed-size list: set works, but add or remove throws
        // UnsupportedOperationException. The rounds sit in contiguous ascending blocks. Message
        // text does not identify an entry: "{player} was pricked to death" appears twice, once as
        // CONTACT in round 1 under "Cactus" and once as THORNS in round 3 under "Elder thorns".
        // The cause does not identify one either, since ENTITY_ATTACK and FALL are shared by many
        // entries. The hint, and so its key, differs for each entry listed here, so it is the
        // field that tells entries apart.
        return Arrays.asList(
                // --- Round 1 ---
                m("{player} drowned", DamageCause.DROWNING, 1, "Drown", "Go underwater and stay down until your air runs out. Don't come back up!"),
                m("{player} starved to death", DamageCause.STARVATION, 1, "Starve", "Don't eat. Sprint / jump to make your hunger empty fast, then wait for the hearts to drop."),
                m("{player} hit the ground too hard", DamageCause.FALL, 1, "Fall", "Drop from 4 or more blocks onto solid ground with no water/bed below."),
                m("{player} fell from a high place", DamageCause.FALL, 1, "Big fall", "Jump from a cliff or tower without anything to slow you down."),
                m("{player} went up in flames", DamageCause.FIRE_TICK, 1, "Burn", "Stand inside fire until you burn out. Any fire works."),
                m("{player} burned to death", DamageCause.FIRE, 1, "Fire", "Walk into an open fire or flame and stay in it until you die."),
                m("{player} was burnt to a crisp", DamageCause.CAMPFIRE, 1, "Campfire", "Stand/sit directly on top of a lit campfire."),
                m("{player} suffocated in a wall", DamageCause.SUFFOCATION, 1, "Suffocate", "Get your head inside a solid block. Easiest: stand in a 1x1 hole while sand/gravel falls on you."),
                m("{player} was pricked to death", DamageCause.CONTACT, 1, "Cactus", "Walk into a cactus and keep touching it until you die."),
                m("{player} was poked to death by a sweet berry bush", DamageCause.CONTACT, 1, "Berry bush", "Walk into a sweet berry bush and just stay there; the thorns keep hurting you."),
                m("{player} froze to death", DamageCause.FREEZE, 1, "Freeze", "Step inside a powder snow block and wait in it until you freeze solid."),
                m("{player} was slain by a wolf", DamageCause.ENTITY_ATTACK, 1, "Wolf", "Find a wild wolf and hit it so it attacks you, then let it bite you to death."),
                m("{player} was squashed by a slime", DamageCause.ENTITY_ATTACK, 1, "Slime", "Let a slime jump on you until it squashes you."),
                m("{player} was slain by a zombie villager", DamageCause.ENTITY_ATTACK, 1, "Zombie villager", "Let a zombie villager hit you to death with melee attacks."),
                m("{player} was slain by a spider", DamageCause.ENTITY_ATTACK, 1, "Spider", "Let a spider bite you to death."),
                m("{player} was slain by a baby zombie", DamageCause.ENTITY_ATTACK, 1, "Baby zombie", "Let a tiny zombie's quick little slaps finish you off."),
                m("{player} was shot by a skeleton", DamageCause.PROJECTILE, 1, "Arrow", "Let a skeleton's arrows finish you off without killing it first."),
                m("{player} was slain by a skeleton", DamageCause.ENTITY_ATTACK, 1, "Skeleton melee", "Let a skeleton in melee range club you with its bony fists."),
                m("{player} fell off a ladder", DamageCause.FALL, 1, "Ladder fall", "Climb a tall ladder and fall from the top onto the ground."),
                m("{player} fell off some vines", DamageCause.FALL, 1, "Vine fall", "Climb high into jungle vines and drop from the top."),
                m("{player} walked into a cactus", DamageCause.CONTACT, 1, "Cactus poke", "Walk straight into a cactus and keep pushing against it until the spines finish you."),
                m("{player} was pricked by a sweet berry bush", DamageCause.CONTACT, 1, "Berry poke", "Dive into a sweet berry bush and stay inside until the thorns do you in."),
                m("{player} was slain by a fox", DamageCause.ENTITY_ATTACK, 1, "Fox", "Hit a wild fox so it attacks you, then let it bite you to death."),
                m("{player} was slain by a llama", DamageCause.ENTITY_ATTACK, 1, "Llama", "Attack a llama to make it spit; keep charging and let it knock you down."),
                m("{player} was shot by a dispenser", DamageCause.PROJECTILE, 1, "Dispenser arrow", "Stand directly in front of a dispenser loaded with arrows and let it shoot you."),
                m("{player} fell down a waterfall", DamageCause.FALL, 1, "Waterfall jump", "Swim up a tall waterfall and jump off the top down to the ground."),
                m("{player} suffocated while digging", DamageCause.SUFFOCATION, 1, "Dig suffocate", "Dig under sand or gravel and let it collapse onto your head until you're stuck."),
                m("{player} fell from a tree", DamageCause.FALL, 1, "Tree fall", "Climb a tall tree and drop from the canopy without grabbing anything."),

                // --- Round 2 ---
                m("{player} tried to swim in lava", DamageCause.LAVA, 2, "Lava", "Jump into a lava pool. No fire resistance, no protection!"),
                m("{player} discovered the floor was lava", DamageCause.HOT_FLOOR, 2, "Magma", "Walk around on magma blocks barefoot. Each step burns you."),
                m("{player} was killed by magic", DamageCause.MAGIC, 2, "Magic", "Get hit by a Witch's thrown potion or your own splash Potion of Harming."),
                m("{player} was poisoned", DamageCause.POISON, 2, "Poison", "Eat a raw pufferfish, or get stung by a cave spider, or drink a Poison potion."),
                m("{player} blew up", DamageCause.BLOCK_EXPLOSION, 2, "TNT", "Light a block of TNT and stand right next to the blast."),
                m("{player} was blown up by a bed", DamageCause.BLOCK_EXPLOSION, 2, "Bed", "Try to sleep in a bed while in the Nether or the End."),
                m("{player} was squashed by a falling anvil", DamageCause.FALLING_BLOCK, 2, "Anvil", "Drop an anvil (from a few blocks high) directly on top of your head."),
                m("{player} was squashed by a falling block", DamageCause.FALLING_BLOCK, 2, "Falling block", "Drop sand, gravel or concrete powder from above onto your head so it lands on you."),
                m("{player} was skewered by a falling stalactite", DamageCause.FALLING_BLOCK, 2, "Stalactite", "Wait under a pointed dripstone stalactite and let it drop on you."),
                m("{player} went off with a bang", DamageCause.ENTITY_EXPLOSION, 2, "Firework", "Stand inside the explosion of a firework rocket you launch at yourself."),
                m("{player} was slain by a husk", DamageCause.ENTITY_ATTACK, 2, "Husk", "Find a husk in the desert and let it hit you to death."),
                m("{player} was killed by a drowned", DamageCause.ENTITY_ATTACK, 2, "Drowned", "Let a drowned (melee hits or its trident) finish you off."),
                m("{player} was drowned by a drowned", DamageCause.DROWNING, 2, "Drowned grab", "Stand underwater with a drowned so it drags you down until you run out of air."),
                m("{player} was squashed by a magma cube", DamageCause.ENTITY_ATTACK, 2, "Magma cube", "Let a magma cube jump on you in the Nether until you die."),
                m("{player} was killed by a Guardian", DamageCause.MAGIC, 2, "Guardian", "Stand in an ocean monument and let a guardian's laser beam kill you."),
                m("{player} was slain by a blaze", DamageCause.ENTITY_ATTACK, 2, "Blaze", "Let a blaze in the Nether fortress hit you with melee attacks (close range)."),
                m("{player} was slain by a silverfish", DamageCause.ENTITY_ATTACK, 2, "Silverfish", "Find a silverfish (stronghold or infested stone) and let it swarm you."),
                m("{player} was slain by a zombie piglin", DamageCause.ENTITY_ATTACK, 2, "Zombie piglin", "Hit a zombie piglin in the Nether and let the group retaliate."),
                m("{player} was slain by a polar bear", DamageCause.ENTITY_ATTACK, 2, "Polar bear", "Attack a polar bear (or get close to her cub) and let it maul you."),
                m("{player} was shot by a player", DamageCause.PROJECTILE, 2, "Player arrow", "Let any arrow finish you off while another player is using a bow."),
                m("{player} fell from a scaffolding", DamageCause.FALL, 2, "Scaffolding fall", "Climb high on a bamboo scaffolding tower and jump off the top."),
                m("{player} was impaled by a trident", DamageCause.PROJECTILE, 2, "Trident skewer", "Let a drowned's thrown trident impale you underwater, or reflect one back at yourself."),
                m("{player} was set ablaze in the Nether", DamageCause.FIRE, 2, "Nether fire", "Wander into a netherrack fire or soul fire and stay there until you burn out."),
                m("{player} was killed by a witch's curse", DamageCause.MAGIC, 2, "Witch brew", "Let a witch's thrown potion of harming finish you off."),
                m("{player} was knocked off a cliff", DamageCause.FALL, 2, "Knocked off", "Ask a friend to knock you off a high cliff with a knockback weapon and hit the ground hard."),
                m("{player} fell from a great height", DamageCause.FALL, 2, "High fall", "Find the tallest structure or mountain you can and jump off the very top."),
                m("{player} was slain by a piglin", DamageCause.ENTITY_ATTACK, 2, "Piglin", "Go into the Nether without golden armor so the piglins gang up and hunt you."),
                m("{player} drowned in the open sea", DamageCause.DROWNING, 2, "Ocean drown", "Swim far from shore and stay underwater until your air runs out."),
                m("{player} was slain by a baby zombified piglin", DamageCause.ENTITY_ATTACK, 2, "Baby zombified piglin", "Poke a baby zombified piglin in the Nether and let its tiny fists beat you down."),

                // --- Round 3 ---
                m("{player} was slain by a zombie", DamageCause.ENTITY_ATTACK, 3, "Zombie", "Let a zombie hit you to death with melee attacks."),
                m("{player} was slain by a cave spider", DamageCause.ENTITY_ATTACK, 3, "Cave spider", "Find a cave spider (mineshaft) and let it bite you."),
                m("{player} was killed by an Enderman", DamageCause.ENTITY_ATTACK, 3, "Enderman", "Stare an Enderman in the eyes until it gets angry, then let it kill you."),
                m("{player} was stung to death", DamageCause.ENTITY_ATTACK, 3, "Bees", "Break a bee nest/hive or hit a bee, then let the swarm sting you."),
                m("{player} was killed while trying to hurt a pufferfish", DamageCause.THORNS, 3, "Thorns", "Attack an inflated pufferfish — it retaliates with thorns damage."),
                m("{player} was blown up by a Creeper", DamageCause.ENTITY_EXPLOSION, 3, "Creeper", "Stand next to a Creeper while it charges up and explodes."),
                m("{player} was shot by a pillager", DamageCause.PROJECTILE, 3, "Crossbow", "Let a pillager's crossbow bolts kill you."),
                m("{player} was shot by a stray", DamageCause.PROJECTILE, 3, "Frost arrow", "Let a stray's slowness arrows finish you off."),
                m("{player} withered away", DamageCause.WITHER, 3, "Wither", "Get the Wither effect and don't cure it. Drink a Wither potion or let a wither skeleton hit you."),
                m("{player} was slain by an Iron Golem", DamageCause.ENTITY_ATTACK, 3, "Iron golem", "Attack an Iron Golem (or a villager it protects) and let it smash you."),
                m("{player} was killed by a phantom", DamageCause.ENTITY_ATTACK, 3, "Phantom", "Don't sleep for 3+ nights so phantoms dive at you, then let one kill you."),
                m("{player} was slain by a hoglin", DamageCause.ENTITY_ATTACK, 3, "Hoglin", "Let a hoglin in the crimson forest gore you to death."),
                m("{player} was slain by a Piglin Brute", DamageCause.ENTITY_ATTACK, 3, "Piglin brute", "Let a piglin brute in a bastion smash you with its axe."),
                m("{player} was slain by a Vindicator", DamageCause.ENTITY_ATTACK, 3, "Vindicator", "Let a vindicator in an illager outpost chop you down with its axe."),
                m("{player} was shot by a Ghast", DamageCause.PROJECTILE, 3, "Ghast fireball", "Let a ghast's fireball hit you directly in the Nether."),
                m("{player} was killed by a Ravager", DamageCause.ENTITY_ATTACK, 3, "Ravager", "Let a ravager from a raid stampede you to death."),
                m("{player} was rammed by a Ravager", DamageCause.ENTITY_ATTACK, 3, "Ravager ram", "Let a ravager's headbutt charge knock you over and finish you off."),
                m("{player} was pricked to death", DamageCause.THORNS, 3, "Elder thorns", "Touch an Elder Guardian in an ocean monument — it retaliates with thorns."),
                m("{player} was blown up by a player", DamageCause.ENTITY_EXPLOSION, 3, "Player TNT", "Stand too close to a TNT blast lit by another player."),
                m("{player} was blasted by a ghast's fireball", DamageCause.ENTITY_EXPLOSION, 3, "Ghast blast", "Stand in the way of a ghast's fireball and let its explosion obliterate you."),
                m("{player} was shot by a blaze", DamageCause.PROJECTILE, 3, "Blaze shot", "Let a blaze in a Nether fortress shoot you down with its fireballs."),
                m("{player} was slain by an evoker's fang", DamageCause.MAGIC, 3, "Evoker fang", "Let an evoker's magical fangs stab you in a woodland mansion or raid."),

                // --- Round 4 ---
                m("{player} fell out of the world", DamageCause.VOID, 4, "Void", "Fall into the Void (The End floor / outside borders)."),
                m("{player} was struck by lightning", DamageCause.LIGHTNING, 4, "Lightning", "Wait for a thunderstorm, or throw a Channeling trident at a mob standing close to you."),
                m("{player} experienced kinetic energy", DamageCause.FLY_INTO_WALL, 4, "Kinetic", "Fly with an Elytra at full speed straight into a wall or crystal."),
                m("{player} was squished too much", DamageCause.CRAMMING, 4, "Cramming", "Pack 24+ living entities into the same block as you (minecarts+crafting tables trick)."),
                m("{player} was killed by an Elder Guardian", DamageCause.MAGIC, 4, "Elder guardian", "Stand in an ocean monument and let an elder guardian's laser beam kill you."),
                m("{player} was hit by a Shulker bullet", DamageCause.PROJECTILE, 4, "Shulker", "Let a shulker's projectile hit you until it kills you."),
                m("{player} was slain by a Vex", DamageCause.ENTITY_ATTACK, 4, "Vex", "Aggro an evoker's vexes and let an iron sword-wielding ghost kill you."),
                m("{player} was killed by an Evoker", DamageCause.MAGIC, 4, "Evoker", "Let an evoker's fangs tear into you in a woodland mansion."),
                m("{player} was slain by a wither skeleton", DamageCause.ENTITY_ATTACK, 4, "Wither skeleton", "Let a wither skeleton (with its Wither effect) kill you in a Nether fortress."),
                m("{player} was slain by a Zoglin", DamageCause.ENTITY_ATTACK, 4, "Zoglin", "Turn a hoglin into a zoglin (bring it to the Overworld) and let it kill you."),
                m("{player} was blown up by a charged Creeper", DamageCause.ENTITY_EXPLOSION, 4, "Charged creeper", "Strike a creeper with lightning, then stand in its boosted explosion."),
                m("{player} was slain by an endermite", DamageCause.ENTITY_ATTACK, 4, "Endermite", "Throw an ender pearl and let a spawned endermite bite you to death."),
                m("{player} was struck by a trident", DamageCause.PROJECTILE, 4, "Trident", "Let a drowned's thrown trident (or your own) spear you."),
                m("{player} was slain by a Wither", DamageCause.ENTITY_ATTACK, 4, "Wither boss", "Summon the Wither and let its melee smash finish you off."),
                m("{player} was shot by a skeleton horse", DamageCause.PROJECTILE, 4, "Skeleton trap", "Approach a skeleton trap horse; let the spawned riders' arrows kill you."),
                m("{player} was blown up by an End Crystal", DamageCause.ENTITY_EXPLOSION, 4, "End crystal", "Stand next to an End Crystal and let its detonation kill you."),
                m("{player} was killed by a spectral arrow", DamageCause.PROJECTILE, 4, "Spectral arrow", "Let an arrow tipped/respawn or shot from a spectral effect finish you (any arrow works)."),
                m("{player} walked out of the world", DamageCause.VOID, 4, "Walk out of world", "Walk off the edge of the world past the map border and fall into the void."),
                m("{player} was blasted by a Wither's skull", DamageCause.ENTITY_EXPLOSION, 4, "Wither skull", "Stand next to the Wither and let one of its exploding skulls finish you off."),
                m("{player} was knocked into the void by a shulker", DamageCause.VOID, 4, "Shulker push", "Let a shulker bullet levitate you above the islands and drop you into the void."),
                m("{player} was fried by a lightning strike", DamageCause.LIGHTNING, 4, "Lightning burn", "Stand out in a thunderstorm on a tall hill with no armor and let the heavens strike you."),

                // --- Round 5 ---
                m("{player} was obliterated by a sonically-charged shriek", DamageCause.SONIC_BOOM, 5, "Warden", "Aggro a Warden in the deep dark and stand in its sonic boom attack."),
                m("{player} was roasted in dragon's breath", DamageCause.DRAGON_BREATH, 5, "Dragon breath", "Face the Ender Dragon and stand in its breath cloud or firebreath."),
                m("{player} was struck down by a sweeping blade", DamageCause.ENTITY_SWEEP_ATTACK, 5, "Sweep", "Get hit by the sweeping edge swipe of another player's sword."),
                m("{player} was slain by a Killer Bunny", DamageCause.ENTITY_ATTACK, 5, "Killer bunny", "Find an ultra-rare Killer Bunny (monster spawn eggs) and let it maul you to death."),
                m("{player} was slain by the Ender Dragon", DamageCause.ENTITY_ATTACK, 5, "Ender Dragon", "Stand your ground and let the Ender Dragon body-slam you to death."),
                m("{player} was killed by a Warden's melee strike", DamageCause.ENTITY_ATTACK, 5, "Warden melee", "Aggro a Warden in the deep dark and let its bare fists cave your chest in."),
                m("{player} was blown up by a respawn anchor", DamageCause.BLOCK_EXPLOSION, 5, "Respawn anchor", "Fully charge a respawn anchor and ignite it in the Overworld right next to you."),
                m("{player} pancaked after an Elytra dive", DamageCause.FALL, 5, "Elytra dive", "Fly your elytra high up, then stop gliding just above the ground and slam into it."));
    }

    /**
     * Short factory that keeps each catalogue line compact. Its parameters come in the same order
     * as the DeathMessage constructor (text, cause, round, hint, description), so an entry's
     * fields map one to one.
     */
    private static DeathMessage m(String text, DamageCause cause, int round, String hint, String description) {
        return new DeathMessage(text, cause, round, hint, description);
    }

    /**
     * On Peaceful difficulty, excludes deaths whose damage cause is treated as not reachable there
     * (starvation and the mob-driven causes). Any other difficulty allows every message.
     */
    public static boolean isAchievable(DeathMessage dm, Difficulty difficulty) {
        // The difficulty is tested before dm is read. On any other difficulty the method returns
        // true without touching dm, and a null difficulty also returns true because it is not
        // equal to PEACEFUL.
        if (difficulty != Difficulty.PEACEFUL) {
            return true;
        }
        // A switch on an enum throws NullPointerException when the value is null, so an entry with
        // no cause would fail here on Peaceful. Every entry built by getAll has a cause.
        switch (dm.getCause()) {
            case STARVATION:     // no hunger on Peaceful
            // ENTITY_ATTACK is the largest excluded group. It removes both hostile-mob entries
            // such as Zombie and Ender Dragon and neutral-mob ones such as Wolf, Fox, Llama, Bees
            // and Polar bear, because the check goes by cause only.
            case ENTITY_ATTACK:
            // PROJECTILE removes every shot entry, including "Dispenser arrow", even though no mob
            // is involved. "Player arrow", "Trident", "Ghast fireball" and "Shulker" go the same
            // way.
            case PROJECTILE:
            // Only ENTITY_EXPLOSION is excluded, so the round-2 "TNT" entry (BLOCK_EXPLOSION)
            // stays achievable while the round-3 "Player TNT" entry, tagged ENTITY_EXPLOSION, is
            // removed. "Firework", "End crystal" and "Wither skull" are removed as well.
            case ENTITY_EXPLOSION:
            // In the catalogue only the round-3 "Wither" entry carries this cause.
            case WITHER:
            // MAGIC removes "Magic", "Guardian", "Witch brew", "Evoker fang", "Elder guardian" and
            // "Evoker". "Poison" is tagged POISON and so stays allowed.
            case MAGIC:
            // Only the round-5 "Warden" entry uses this cause. "Warden melee" is ENTITY_ATTACK and
            // is excluded one line earlier anyway.
            case SONIC_BOOM:
            // Only the round-5 "Dragon breath" entry uses this cause.
            case DRAGON_BREATH:
            // VOID removes "Void", "Walk out of world" and "Shulker push", which are three of the
            // four round-4 entries that are not already excluded by a mob cause.
            case VOID:
            // THORNS removes "Thorns" and "Elder thorns", both in round 3.
            case THORNS:
                // All the labels above fall through to this single return, so adding a cause to
                // the excluded set only needs another case label above it.
                return false;
            // Every other cause is allowed, for example DROWNING, FALL, FIRE, LAVA, HOT_FLOOR,
            // POISON, BLOCK_EXPLOSION, FALLING_BLOCK, CONTACT, FREEZE, LIGHTNING, CRAMMING,
            // FLY_INTO_WALL and ENTITY_SWEEP_ATTACK. So "Drowned grab" (DROWNING) and "Sweep" stay
            // available on Peaceful, and so does any cause that no entry uses yet.
            default:
                return true;
        }
    }
}
