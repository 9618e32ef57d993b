/*
 * A sprite animation that plays once or loops. init picks a frame sequence by type, and tick
 * advances it on a delay. finished is raised once a one-off sequence wraps back to its start; type
 * 2 loops and never finishes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;

public final class FrameAnimation extends Sprite {
	public int kind;
	public int delay;
	public boolean finished;

	public FrameAnimation(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void init(int type, int posX, int posY) {
		this.kind = type;
		switch (type) {
		case 0:
			this.frames = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0};
			this.frame = 0;
			break;
		case 1:
			this.frames = new int[]{6, 7, 8, 9, 10};
			this.frame = 0;
			break;
		case 2:
			this.frames = new int[]{0, 1, 2, 3, 4, 5, 4, 3, 2, 1, 0};
			this.frame = 0;
		}

		this.delay = 3;
		this.finished = false;
		this.setPosition(posX, posY);
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int prevX = this.x;
		int prevY = this.y;

		this.setPosition(prevX + offsetX, prevY + offsetY);
		super.draw(g);
		this.setPosition(prevX, prevY);
	}

	public final void tick() {
		switch (this.kind) {
		case 0:
			// After the initial 3-tick wait, type 0 advances every second tick, so its 11 steps
			// run out around tick 24.
			if (this.delay > 0) {
				--this.delay;
			} else {
				this.nextFrame();
				this.delay = 1;
				if (this.frame == 0) {
					this.finished = true;
				}
			}
			break;
		case 1:
			if (this.delay > 0) {
				--this.delay;
			} else {
				this.nextFrame();
				// Type 1 advances every fourth tick.
				this.delay = 3;
				if (this.frame == 0) {
					this.finished = true;
				}
			}
			break;
		case 2:
			if (this.delay > 0) {
				--this.delay;
			} else {
				this.nextFrame();
				this.delay = 1;
			}
		}

	}
}
