import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.app.Headless;

/**
 * Test helper: boots Startup in MicroEmulator's headless emulator, as the phone starts it, then
 * plays the real canvas frame by frame once its own loop is stopped.
 */
final class Phone {
    static SmashMeleeCanvas game;

    /** A fresh MIDlet with an empty record store, left at the menu with its loop running. */
    static SmashMeleeCanvas boot() throws InterruptedException {
        // An earlier test's loop may still be running; stop it before a new MIDlet starts.
        stopLoop();
        // Cleared so the wait below sees only the new MIDlet, not one left by an earlier test.
        SmashMeleeCanvas.startup = null;
        // Keys are static: let go of any that an earlier, failed test left held.
        SmashMeleeCanvas.UP_PRESSED = SmashMeleeCanvas.DOWN_PRESSED = SmashMeleeCanvas.LEFT_PRESSED = false;
        SmashMeleeCanvas.RIGHT_PRESSED = SmashMeleeCanvas.FIRE_PRESSED = SmashMeleeCanvas.fireLatched = false;
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "Startup"});
        // Polls every 100 ms for up to about 10 s until the MIDlet exists and the menu (state 6)
        // is up.
        for (int wait = 0; SmashMeleeCanvas.startup == null || SmashMeleeCanvas.gameState != 6; wait++) {
            if (wait > 100) {
                throw new AssertionError("the menu did not come up");
            }
            Thread.sleep(100);
        }
        game = SmashMeleeCanvas.startup.canvas;
        // A fixed seed makes spawns and drops the same on every run.
        game.random.setSeed(1);
        return game;
    }

    /** Boots, stops the loop and starts a new game from the menu, up to the first round's play. */
    static SmashMeleeCanvas play() throws InterruptedException {
        boot();
        stopLoop();
        startFromMenu();
        framesUntil(() -> SmashMeleeCanvas.gameState == 1, 200);
        return game;
    }

    /** Start on the menu, then skip the intro. */
    static void startFromMenu() {
        tap(Canvas.FIRE);
        skipIntro();
    }

    /** Fire once the intro has faded in; the round begins once it has faded out. */
    static void skipIntro() {
        framesUntil(() -> game.phase == 2, 50);
        press(Canvas.FIRE);
        framesUntil(() -> SmashMeleeCanvas.gameState == 0, 50);
        release(Canvas.FIRE);
    }

    static void stopLoop() throws InterruptedException {
        SmashMeleeCanvas.running = false;
        // Gives the loop thread time to see the flag and leave; after this only frames() drives
        // the game.
        Thread.sleep(100);
    }

    /** Passes of the game loop's body, as run() makes them. */
    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            if (SmashMeleeCanvas.gameState < 4) {
                game.updatePlay();
            } else {
                game.updateAndDraw();
            }
        }
    }

    static void framesUntil(BooleanSupplier done, int most) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            // The check comes before each frame, so a condition already met runs no frames.
            if (i == most) {
                throw new AssertionError("not reached in " + most + " frames");
            }
            frames(1);
        }
    }

    static void press(int action) {
        // Goes through getKeyCode so the canvas maps the code back to the same game action.
        game.keyPressed(game.getKeyCode(action));
    }

    static void release(int action) {
        game.keyReleased(game.getKeyCode(action));
    }

    /** Holds a key for two frames: the name entry reads keys on every other frame. */
    static void tap(int action) {
        press(action);
        frames(2);
        release(action);
    }

    /** Fires once at the enemy from 30 px to its right. */
    static void shoot(Enemy enemy) {
        // Thirty pixels to the right, facing left, with no cooldown, so the tap fires at once
        // toward the enemy.
        game.player.setPosition(enemy.x + 30, enemy.y);
        game.player.facing = -1;
        game.player.cooldown = 0;
        tap(Canvas.FIRE);
    }

    /** An enemy walks into the player with the shield down and one countdown point left. */
    static void hurt() {
        game.player.shield = 0;
        game.player.countdown = 1;
        ((Enemy) game.enemyList.get(0)).setPosition(game.player.x, game.player.y);
        frames(1);
    }

    /** Takes every enemy's life points, frame after frame, until done. */
    static void killUntil(BooleanSupplier done) {
        framesUntil(() -> {
            for (int i = 0; i < game.enemyList.size; i++) {
                Enemy enemy = (Enemy) game.enemyList.get(i);
                // Runs on every frame, so enemies spawned later are killed as well.
                while (!enemy.dead) {
                    enemy.takeHit();
                }
            }
            return done.getAsBoolean();
        }, 200);
    }

    static void clearRound() {
        // State 2 follows a cleared round.
        killUntil(() -> SmashMeleeCanvas.gameState == 2);
    }
}
