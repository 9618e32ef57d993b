/*
 * Each test boots a new MIDlet through Phone and steps the real canvas frame by frame while its
 * own loop is stopped. Tests set fields directly to stage a case: positions, cooldowns, shields,
 * scores and lives. They then assert on what play leaves behind: movement, shots per weapon level,
 * spawn places, countdown drain, pickup rewards, lives and pausing. All of them share the canvas's
 * static state, which Phone.boot partly resets.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A round of play, from the menu's start to game over or pause. */
public class PlayTest {
    /**
     * Set by each test from Phone.boot or Phone.play. It is the same object as Phone.game, which
     * the helpers act on.
     */
    SmashMeleeCanvas game;

    @Test
    public void startPlaysTheIntroThenTheFirstRoundWithAFreshPlayer() throws Exception {
        // Unlike Phone.play, this stops the loop by hand, so the menu's start can be checked one
        // step at a time: a single tap of fire leaves the menu for state 4, the intro.
        game = Phone.boot();
        Phone.stopLoop();
        Phone.tap(Canvas.FIRE);
        assertEquals(4, SmashMeleeCanvas.gameState);
        Phone.skipIntro();
        assertEquals(1, game.arenaNumber);
        assertEquals(1, game.roundCount);
        assertEquals(3, game.player.lives);
        assertEquals(100, game.player.countdown);
        assertEquals(100, game.player.energy);
        assertEquals(0, game.player.score);
        // The first round starts with four enemies by the time play, state 1, begins.
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 1, 100);
        assertEquals(4, game.enemyList.size);
    }

    @Test
    public void theRoundIsPlayedWithMovesJumpsAndShots() throws Exception {
        game = Phone.play();
        int startX = game.player.x;
        Phone.press(Canvas.RIGHT);
        Phone.frames(10);
        Phone.release(Canvas.RIGHT);
        // Ten frames of held right must carry the player more than 10 px, so he walks faster than
        // a pixel a frame.
        assertTrue(game.player.x > startX + 10);
        int groundY = game.player.y;
        // Up is held for two frames; that alone must lift him more than 10 px above the ground.
        Phone.tap(Canvas.UP);
        assertTrue(game.player.y < groundY - 10);

        Enemy enemy = (Enemy) game.enemyList.get(0);
        // Phone.shoot stands the player 30 px to the right and zeroes the cooldown, so every shot
        // fires.
        enemy.setPosition(192, 216);
        Phone.shoot(enemy);
        assertEquals(1, enemy.hits);
        // One hit takes one health point. Health falls from 3 to 2, so the third shot kills.
        assertEquals(2, enemy.health);
        Phone.shoot(enemy);
        Phone.shoot(enemy);
        assertTrue(enemy.dead);
        // Three hits score nothing by themselves; the kill gives 5 and drops three pickups.
        assertEquals(5, game.player.score);
        assertEquals(3, game.pickupList.size);
        assertEquals(19, game.enemiesToSpawn);
    }

    @Test
    public void eachWeaponLevelAddsShots() throws Exception {
        game = Phone.play();
        int[] shots = new int[5];
        for (int weapon = 0; weapon < 5; weapon++) {
            game.player.setPosition(40, 23); // on a high platform, clear of the enemies
            game.player.weapon = (byte) weapon;
            game.player.cooldown = 0;
            // Cleared so that bulletList.size counts only this tap's shots. Levels 0 and 1 fire
            // one shot, then levels 2 to 4 fire 3, 4 and 5.
            game.bulletList.clear();
            Phone.tap(Canvas.FIRE);
            shots[weapon] = game.bulletList.size;
        }
        assertArrayEquals(new int[] {1, 1, 3, 4, 5}, shots);
    }

    @Test
    public void enemiesSpawnOnlyAtTheMapsSpawnPoints() throws Exception {
        game = Phone.play();
        // No starting enemy may stand at the last spawn point; the loop below skips it.
        int[] last = (int[]) game.spawnList.get(game.spawnList.size - 1);
        for (int i = 0; i < game.enemyList.size; i++) {
            Enemy enemy = (Enemy) game.enemyList.get(i);
            // Every enemy at round start is kind 0.
            assertEquals(0, enemy.kind);
            boolean atPoint = false;
            for (int p = 0; p < game.spawnList.size; p++) {
                int[] point = (int[]) game.spawnList.get(p);
                // A point's second value is scaled by 16 and 8 is taken off. For example, 14 gives
                // 224 - 8 = 216, the same y used for enemies elsewhere.
                atPoint |= point != last && enemy.y == (point[1] << 4) - 8;
            }
            assertTrue("enemy at y " + enemy.y, atPoint);
        }
    }

    @Test
    public void anEnemyKilledAfterFourHitsGivesTheBonusBurst() throws Exception {
        game = Phone.play();
        Enemy enemy = (Enemy) game.enemyList.get(0);
        enemy.setPosition(192, 216);
        // Four health means four hits to kill. That kill earns the bonus, so the score is 105: the
        // 5 a kill gives plus 100 more.
        enemy.health = 4;
        for (int i = 0; i < 4; i++) {
            Phone.shoot(enemy);
        }
        assertTrue(enemy.dead);
        assertTrue(game.bonusFlag);
        assertEquals(105, game.player.score);
    }

    @Test
    public void enemyShotsAndContactDrainOnlyOnceTheShieldIsDown() throws Exception {
        game = Phone.play();
        Enemy enemy = (Enemy) game.enemyList.get(0);
        game.enemyList.clear(); // this enemy alone, and no more spawns
        game.enemyList.add(enemy);
        game.enemiesToSpawn = 0;
        // With shield points left, contact leaves the countdown at 100. With the shield at 0, the
        // same contact takes one point.
        game.player.shield = 5;
        enemy.setPosition(game.player.x, game.player.y);
        Phone.frames(1);
        assertEquals(100, game.player.countdown);

        game.player.shield = 0;
        enemy.setPosition(game.player.x, game.player.y);
        Phone.frames(1);
        assertEquals(99, game.player.countdown);

        enemy.setPosition(0, 0);
        // A bullet placed 4 px below the player's y takes another countdown point and is expired
        // by the hit.
        Bullet shot = new Bullet(game.bulletsImage, 8, 8);
        shot.spawn(1, 0, game.player.x, game.player.y + 4, 0, 0);
        game.bulletList.add(shot);
        Phone.frames(1);
        assertEquals(98, game.player.countdown);
        assertTrue(shot.expired);
    }

    @Test
    public void aPickupBouncesSettlesBlinksAndExpires() throws Exception {
        game = Phone.play();
        game.spawnPickup(40, 60);
        Bouncer pickup = (Bouncer) game.pickupList.get(0);
        int y = pickup.y;
        // Each wait has a bound: the pickup moves within 5 frames, stops bouncing within 200,
        // blinks within 60 and is gone within 20. The score stays 0 because it was never touched.
        Phone.framesUntil(() -> pickup.y != y, 5);
        Phone.framesUntil(() -> pickup.jumpSpeed == 0, 200);
        Phone.framesUntil(() -> pickup.blinking, 60);
        Phone.framesUntil(() -> game.pickupList.size == 0, 20);
        assertEquals(0, game.player.score);
    }

    @Test
    public void aTouchedPickupScoresAndGivesWhatItsScoreTierGives() throws Exception {
        game = Phone.play();
        Player player = game.player;
        // Each touch adds 100 to the score. The reward depends on the score before the touch,
        // compared with the player's tier limits.
        touchPickupAt(0);
        assertEquals(100, player.score);
        assertEquals(0, game.pendingEvent);

        // From 5001 the first tier gives weapon 1 and event 2, and moves levelOneLimit up to
        // 10000.
        touchPickupAt(5001);
        assertEquals(5101, player.score);
        assertEquals(1, player.weapon);
        assertEquals(2, game.pendingEvent);
        assertEquals(10000, player.levelOneLimit);

        // The first tier is pushed out of reach, so the touch at 10001 meets only the second tier,
        // which refills the countdown from 40 to 100.
        player.levelOneLimit = 99999;
        player.countdown = 40;
        touchPickupAt(10001);
        assertEquals(100, player.countdown);
        assertEquals(1, game.pendingEvent);
        assertEquals(15000, player.levelTwoLimit);

        // In the same way, the third tier at 15001 adds a life and moves its limit to 30000.
        player.levelTwoLimit = 99999;
        touchPickupAt(15001);
        assertEquals(4, player.lives);
        assertEquals(3, game.pendingEvent);
        assertEquals(30000, player.levelThreeLimit);
    }

    /**
     * Sets the score, drops a pickup on the player and plays one frame. The pickup must be
     * collected in that frame, which leaves the list empty.
     */
    private void touchPickupAt(int score) {
        game.player.score = score;
        game.spawnPickup(game.player.x, game.player.y);
        Phone.frames(1);
        assertEquals(0, game.pickupList.size);
    }

    @Test
    public void aLostCountdownCostsALifeAndTheLastOneEndsTheGame() throws Exception {
        game = Phone.play();
        // Phone.hurt drops the shield and leaves one countdown point, so one contact costs a life:
        // 3 becomes 2.
        Phone.hurt();
        assertEquals(2, game.player.lives);
        // Once back at state 0 he has a full countdown and stands at x 128.
        Phone.framesUntil(() -> game.player.state == 0, 30);
        assertEquals(100, game.player.countdown);
        assertEquals(128, game.player.x);

        game.player.lives = 0;
        // With no lives left, the next loss reaches state 3 within two frames and leaves it within
        // 60.
        Phone.hurt();
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 3, 2);
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState != 3, 60);
        assertEquals(6, SmashMeleeCanvas.gameState); // no high score: straight to the menu
    }

    @Test
    public void startAfterGameOverBeginsANewGame() throws Exception {
        game = Phone.play();
        game.player.lives = 0;
        Phone.hurt();
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 6, 60);
        // Starting from the menu after game over must reset lives and round instead of resuming.
        Phone.startFromMenu();
        assertEquals(3, game.player.lives);
        assertEquals(1, game.roundCount);
    }

    @Test
    public void starPausesToTheMenuAndStartContinuesTheRound() throws Exception {
        game = Phone.play();
        Phone.press(Canvas.LEFT); // to the left wall, where the view stops at the map's edge
        Phone.framesUntil(() -> game.player.x == 2, 100);
        Phone.release(Canvas.LEFT);
        Object enemy = game.enemyList.get(0);
        // Star works on release and switches to the menu, state 6, at once, without any frame
        // played.
        game.keyReleased(Canvas.KEY_STAR);
        assertEquals(6, SmashMeleeCanvas.gameState);
        Phone.framesUntil(() -> game.textSprite.frame == 10, 30); // the menu offers to continue
        Phone.tap(Canvas.FIRE);
        assertEquals(1, SmashMeleeCanvas.gameState);
        assertEquals(0, game.camX); // not shifted by the menu's blink counter
        // The same enemy object still heads the list, so continuing keeps the round instead of
        // rebuilding it.
        assertEquals(enemy, game.enemyList.get(0));
        assertEquals(1, game.roundCount);
    }
}
