/*
 * Moves the game forward by killing every enemy with Phone.killUntil, or by setting arenaNumber
 * and roundCount by hand. It then checks what each change builds: round maps, bosses, the ending's
 * credits and the saved high-score table. State 2 follows a cleared round, 0 a round's start, 5
 * the ending and 7 name entry. Every wait has a frame limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Rounds, bosses, the ending and the high-score table. */
public class ProgressTest {
    SmashMeleeCanvas game;

    @Test
    public void clearedRoundsLeadToTheBossAndTheBossToTheNextArena() throws Exception {
        game = Phone.play();
        // The round ends once nothing is left to spawn and the list is empty. Pickups are removed
        // so that none adds to the score in the clearing frame.
        Phone.killUntil(() -> game.enemiesToSpawn <= 0 && game.enemyList.size == 0);
        game.pickupList.clear();
        int score = game.player.score;
        Phone.frames(1);
        assertEquals(2, SmashMeleeCanvas.gameState);
        // Clearing adds the remaining countdown and energy to the score.
        assertEquals(score + game.player.countdown + game.player.energy, game.player.score);

        for (int round = 2; round <= 4; round++) {
            // Rounds 2 to 4 each start with 20 enemies to spawn and their own map, checked by one
            // tile.
            Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 0, 100);
            assertEquals(round, game.roundCount);
            assertEquals(20, game.enemiesToSpawn);
            assertEquals(new int[] {3, 0, 1}[round - 2], game.map.tiles[5][3]); // the round's own map
            Phone.clearRound();
        }
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 0, 100);
        // After round 4 the arena goes up and roundCount drops to 0: a single enemy of kind 4 with
        // 100 health, its bar 30 px above the screen's bottom.
        assertEquals(2, game.arenaNumber);
        assertEquals(0, game.roundCount);
        assertEquals(1, game.enemyList.size);
        Enemy boss = (Enemy) game.enemyList.get(0);
        assertEquals(4, boss.kind);
        assertEquals(100, boss.health);
        assertEquals(game.screenHeight - 30, boss.barY);

        Phone.clearRound();
        // Beating that enemy starts round 1 of the same new arena, with 20 to spawn.
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 0, 100);
        assertEquals(2, game.arenaNumber);
        assertEquals(1, game.roundCount);
        assertEquals(20, game.enemiesToSpawn);
    }

    /** A new game's first round, once cleared, counts as the last arena's fourth: the last boss. */
    Enemy lastBoss() throws InterruptedException {
        game = Phone.play();
        Phone.clearRound();
        game.arenaNumber = 4;
        game.roundCount = 4;
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 0, 100);
        return (Enemy) game.enemyList.get(0);
    }

    @Test
    public void afterTheLastBossTheEndingPlaysAndTheCreditsEndByThemselves() throws Exception {
        Enemy boss = lastBoss();
        // The last boss is kind 7, with 100 health.
        assertEquals(7, boss.kind);
        assertEquals(100, boss.health);
        Phone.clearRound();
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 5, 100);
        // During the ending, velocityY is read as the credits' position. It must fall once intro
        // stage passes 6, and it stops at -142 when the credits end without input.
        int creditsY = game.player.velocityY;
        Phone.framesUntil(() -> game.intro.stage > 6, 2000);
        Phone.frames(30);
        assertTrue(game.player.velocityY < creditsY);
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState != 5, 1500);
        assertEquals(-142, game.player.velocityY);
        // introShown is false once the ending is over.
        assertFalse(SmashMeleeCanvas.introShown);
    }

    @Test
    public void aBossShotDeadAtTheLeftWallLeavesPickupsThatDoNotStopTheGame() throws Exception {
        Enemy boss = lastBoss();
        Phone.press(Canvas.LEFT);
        Phone.framesUntil(() -> game.player.x == 2, 200); // at the wall
        // Up and fire are held together at the wall until the boss is dead.
        Phone.press(Canvas.UP);
        Phone.press(Canvas.FIRE);
        Phone.framesUntil(() -> {
            game.player.countdown = 100; // he outlasts the boss
            return boss.dead;
        }, 5000);
        Phone.release(Canvas.FIRE);
        Phone.release(Canvas.UP);
        Phone.release(Canvas.LEFT);
        // The boss dies past the left edge, yet the ending must still follow within 300 frames.
        assertTrue(boss.x < 0);
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 5, 300);
    }

    @Test
    public void fireEndsTheCredits() throws Exception {
        game = Phone.play();
        Phone.clearRound();
        game.arenaNumber = 5; // as the last boss leaves it
        game.roundCount = 0;
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 5, 100);
        Phone.framesUntil(() -> game.intro.stage > 6, 2000);
        Phone.tap(Canvas.FIRE);
        assertTrue(SmashMeleeCanvas.gameState != 5);
        // Fire during the scrolling credits leaves state 5 at once and sets velocityY positive.
        assertTrue(game.player.velocityY > 0);
    }

    @Test
    public void aScoreThatTiesAnEntryIsNamedSavedAndReadBack() throws Exception {
        game = Phone.play();
        // 1000 ties the default entries. The new score goes first, at index 0, and the defaults
        // move down.
        game.player.score = 1000;
        game.player.lives = 0;
        Phone.hurt();
        Phone.framesUntil(() -> SmashMeleeCanvas.gameState == 7, 100);
        assertEquals(0, game.highIndex);
        assertEquals("pix", game.highNames[1]);
        // In name entry, fire adds the letter under the cursor, which starts at 'a'; right moves
        // it to 'b', so the next fire gives "ab".
        Phone.tap(Canvas.FIRE);
        Phone.tap(Canvas.RIGHT);
        Phone.tap(Canvas.FIRE);
        assertEquals("ab", game.highNames[0]);
        for (int i = 0; i < 3; i++) {
            Phone.tap(Canvas.LEFT); // past 'a' the cursor wraps to the end cell, then delete
        }
        Phone.tap(Canvas.FIRE);
        assertEquals("a", game.highNames[0]);
        // One step right from delete is the end cell. Firing it saves the table and returns to the
        // menu.
        Phone.tap(Canvas.RIGHT);
        Phone.tap(Canvas.FIRE);
        assertEquals(6, SmashMeleeCanvas.gameState);

        // Clearing the array first shows that loadHighScores reads from the store. The fifth entry
        // is still a default, since the new score pushed the last one out.
        game.highNames = null;
        game.loadHighScores();
        assertEquals("a", game.highNames[0]);
        assertEquals(1000, game.highScores[0]);
        assertEquals("pix", game.highNames[4]);
    }
}
