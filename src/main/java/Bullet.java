/*
 * A straight-line projectile. spawn sets its per-tick step from a direction code and signs, and
 * update moves it and flags it expired once it leaves the visible area. collide only tests it
 * against a target when the owner passed in matches its own. paint shifts it into screen space
 * just for the draw.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;

public final class Bullet extends Sprite {
	public int direction;
	public int owner;
	public int offsetX;
	public int offsetY;
	public boolean expired;

	public Bullet(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void spawn(int owner, int direction, int posX, int posY, int dirX, int dirY) {
		this.expired = false;
		this.direction = direction;
		this.owner = owner;
		this.frame = this.direction;
		// Codes 0 and 1 step 8 px per unit of dirX; code 2 adds 4 px per unit of dirY, and code 3
		// moves only vertically at 8 px per unit.
		switch (this.direction) {
		case 0:
			this.offsetX = dirX << 3;
			this.offsetY = 0;
			break;
		case 1:
			this.offsetX = dirX << 3;
			this.offsetY = 0;
			break;
		case 2:
			this.offsetX = dirX << 3;
			this.offsetY = dirY << 2;
			break;
		case 3:
			this.offsetX = 0;
			this.offsetY = dirY << 3;
			if (this.offsetY > 0) {
				this.setFlipped(1);
			}
		}

		if (this.offsetX < 0) {
			this.setFlipped(0);
		}

		// A rightward shot starts 16 px right of posX and is drawn flipped.
		if (this.offsetX > 0) {
			posX += 16;
			this.setFlipped(1);
		}

		this.setPosition(posX, posY);
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int prevX = this.x;
		int prevY = this.y;

		this.setPosition(prevX + offsetX, prevY + offsetY);
		super.draw(g);
		this.setPosition(prevX, prevY);
	}

	public final void update(int scrollX, int scrollY, int width, int height, TileMap tileMap) {
		int prevX = this.x;
		int prevY = this.y;
		int newX = prevX + this.offsetX;
		int newY = prevY + this.offsetY;
		// The bounds test uses the new screen position, so a bullet is flagged in the same tick it
		// moves more than 8 px past the left or top edge or beyond the width or height.
		if (newX + scrollX < -8 || newX + scrollX > width || newY + scrollY < -8 || newY + scrollY > height) {
			this.expired = true;
		}

		this.setPosition(newX, newY);
	}

	public final boolean collide(Sprite other, int owner, boolean pixelPerfect) {
		if (this.owner != owner) {
			return false;
		} else {
			boolean result = super.collidesWith(other, pixelPerfect);
			if (result) {
				this.expired = true;
			}

			return result;
		}
	}
}
