/*
 * Checks the MIDlet's start and quit in the running emulator, with the game's own loop left
 * running after Phone.boot. One test reads the SmashMeleeHS record store through RecordStorage.
 * The other presses menu keys and sleeps while the loop thread changes static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

import veldedex.util.RecordStorage;

public class StartupTest {
    @Test
    public void bootsToTheMenuWithTheDefaultScoresInTheRecordStore() throws Exception {
        SmashMeleeCanvas game = Phone.boot();
        RecordStorage stored = new RecordStorage("SmashMeleeHS");
        assertTrue(stored.load());
        for (int i = 0; i < 5; i++) {
            // Each record is an int score followed by a UTF name, five of them in order.
            assertEquals(1000, stored.input.readInt());
            assertEquals("pix", stored.input.readUTF());
            assertEquals(1000, game.highScores[i]);
            assertEquals("pix", game.highNames[i]);
        }
    }

    @Test
    public void quitOnTheMenuDestroysTheMidletAndStopsTheLoop() throws Exception {
        Phone.boot();
        Phone.press(Canvas.DOWN);
        // The loop thread moves the cursor while down is held. Down is released once it reaches
        // index 1.
        while (SmashMeleeCanvas.menuIndex != 1) {
            Thread.sleep(10);
        }
        Phone.release(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        Thread.sleep(300);
        Phone.release(Canvas.FIRE);
        assertFalse(SmashMeleeCanvas.running);
        // If frameEnd stays the same over 200 ms, no frame ran after quitting, and the current
        // MIDlet is no longer this one.
        long lastFrame = SmashMeleeCanvas.frameEnd;
        Thread.sleep(200);
        assertEquals(lastFrame, SmashMeleeCanvas.frameEnd);
        assertNotSame(SmashMeleeCanvas.startup, MIDletBridge.getCurrentMIDlet());
    }
}
