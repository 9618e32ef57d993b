/*
 * A bouncing pickup. init picks its look, either one of the first three kinds at random or a fixed
 * kind, and gives it a random launch. move applies gravity and bounces it off solid tiles, with
 * each landing weaker than the last. Once the bounce has died out it sits still, blinks and
 * expires. paint draws it shifted into screen space, and dead is set both by that timeout and by
 * collide.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;

public final class Bouncer extends Sprite {
	public int jumpSpeed;
	public boolean blinking;
	public int kind;
	public int timer;
	public boolean dead;
	public int velocityX;
	public int velocityY;

	public Bouncer(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void init(int posX, int posY, Random r, int mode) {
		this.frames = new int[]{0, 1, 2, 3, 4, 5};

		switch (mode) {
		case 0:
			this.kind = Math.abs(r.nextInt()) % 3;
			break;
		case 1:
			this.kind = 3;
			break;
		case 2:
			this.kind = 4;
			break;
		case 3:
			this.kind = 5;
		}

		this.frame = this.kind;
		// The launch speed is -1 to -6 px per tick upward, and each landing moves it one step
		// toward zero.
		this.jumpSpeed = -(1 + Math.abs(r.nextInt()) % 6);
		this.velocityX = -4 + Math.abs(r.nextInt()) % 8;
		this.velocityX = -4 + Math.abs(r.nextInt()) % 8;
		this.velocityY = this.jumpSpeed;
		this.timer = 50;
		this.blinking = false;
		this.dead = false;
		this.setPosition(posX, posY);
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int prevX = this.x;
		int prevY = this.y;

		this.setPosition(prevX + offsetX, prevY + offsetY);
		if (!this.blinking) {
			super.draw(g);
		}

		this.setPosition(prevX, prevY);
	}

	public final void move(TileMap tileMap, int level, int levelHeight) {
		int newX = this.x;
		int newY = this.y;
		int tileX = newX + 8 >> 4;
		int tileY = newY + this.velocityY + 8 >> 4;
		// A pickup dropped left of the map edge reads the first column until it bounces back in.
		if (tileX < 0) {
			tileX = 0;
		}

		if (this.velocityY < 0) {
			++this.velocityY;
		} else if (newY < 0 || tileMap.tiles[tileX][tileY + 1] == 0) {
			if (this.velocityY < 12) {
				++this.velocityY;
			}
		} else {
			if (newY >= 0) {
				this.velocityY = this.jumpSpeed;
				// Snaps onto the top of the solid tile row below: with tileY 9 the pickup rests at
				// y 144.
				newY = (tileY + 1 << 4) - 16;
				if (this.jumpSpeed < 0) {
					++this.jumpSpeed;
				}
			}
		}

		if (this.velocityX < 0 && newX <= 0) {
			this.velocityX = -this.velocityX;
		}

		if (this.velocityX > 0 && newX >= level - 16) {
			this.velocityX = -this.velocityX;
		}

		// A jumpSpeed of -3 gives bounces of 3, 2 and 1 and then rest; from then on it stops
		// sliding and the 50-tick timer runs, blinking every tick in its final ticks.
		if (this.jumpSpeed != 0) {
			newX += this.velocityX;
		} else {
			--this.timer;
			if (this.timer < 10) {
				this.blinking = !this.blinking;
			}

			if (this.timer == 0) {
				this.dead = true;
			}
		}

		this.setPosition(newX, newY + this.velocityY);
	}

	/**
	 * Touching the other sprite marks this one dead; owner is not used.
	 */
	public final boolean collide(Sprite other, int owner, boolean pixelPerfect) {
		boolean result = super.collidesWith(other, pixelPerfect);
		if (result) {
			this.dead = true;
		}

		return result;
	}
}
