/*
 * The MIDlet entry point. The constructor builds the game canvas and stores this MIDlet in the
 * canvas class's static startup field. startApp shows the canvas and starts its loop, and the
 * pause and destroy callbacks forward to the canvas. exit runs destroyApp before notifyDestroyed
 * so the canvas shuts down first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {
    private Display display;
    public SmashMeleeCanvas canvas;

    public Startup() {
        Command pauseCommand = new Command("pause", Command.BACK, 3);
        Command quitCommand = new Command("quit", Command.STOP, 3);

        // If the canvas constructor throws IOException, canvas stays null and startApp ends the
        // MIDlet at once.
        try {
            this.canvas = new SmashMeleeCanvas();
            SmashMeleeCanvas.startup = this;
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
    }

    public final void startApp() {
        if (this.canvas == null) {
            this.notifyDestroyed();
            return;
        }

        this.display = Display.getDisplay(this);
        // The canvas is made current before its loop starts.
        this.display.setCurrent(this.canvas);
        this.canvas.startLoop();
    }

    public final void destroyApp(boolean unconditional) {
        this.canvas.shutdown();
    }

    protected final void pauseApp() {
        this.canvas.pauseIfPlaying();
    }

    public final void exit() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
