/*
 * The player character. start sets up a new game and reset respawns it; update runs one tick of
 * movement, gravity, animation and timers; fire adds shots to the shared list according to the
 * weapon level. Damage goes through tickCountdown, which lowers countdown only while shield is 0
 * and the player is not dying. Running out costs a life and sets state 2, in which update waits 25
 * ticks before respawning. Once lives drops below 0, paint and the live branch of update do
 * nothing.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;
import veldedex.util.ObjectList;

public final class Player extends Sprite {
	public int energy;
	public int shield;
	/**
	 * 0 is normal, 1 a one-shot four-step animation, 2 dying.
	 */
	public byte state;
	public int score;
	public boolean onGround;
	public int countdown;
	/**
	 * Follows countdown by one per tick in update, so a drop from 100 to 90 shows over 10 ticks.
	 */
	public int displayedCountdown;
	public int lives;
	public int moveDir;
	public int tickCounter;
	public int levelTwoLimit;
	public int levelOneLimit;
	public int levelThreeLimit;
	public byte weapon;
	public int facing;
	public boolean visible;
	public int deathTimer;
	public int velocityY;
	public short frameTimer;
	public byte animFrame;
	public byte cooldown;

	public Player(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void start(int posX, int posY) {
		this.frames = new int[]{0, 1, 2, 1, 3};
		this.frame = 0;
		this.frameTimer = 0;
		this.animFrame = 0;
		this.setPosition(posX, posY);
		this.setWeapon(0);
		this.facing = -1;
		this.countdown = 100;
		this.displayedCountdown = 0;
		this.lives = 3;
		this.score = 0;
		this.levelOneLimit = 5000;
		this.levelTwoLimit = 10000;
		this.levelThreeLimit = 15000;
		this.energy = 100;
		this.tickCounter = 15;
		this.state = 0;
	}

	public final void setWeapon(int weapon) {
		this.weapon = (byte) weapon;
		this.cooldown = 5;
	}

	public final void paint(Graphics g, int offsetX, int offsetY) {
		int prevX = this.x;
		int prevY = this.y;

		if (state != 2) { // If not dying, draw normally
			if (lives >= 0) { // If lives left, draw
				this.setPosition(prevX + offsetX, prevY + offsetY);
				super.draw(g);
				this.setPosition(prevX, prevY);
			}
		}
	}

	public final void fire(ObjectList objects, Image image) {
		Bullet newBullet;
		// The main shot's code follows the weapon: 0 and 1 use their own codes, and higher levels
		// use diagonal code 2, whose vertical step is velocityY times 4 px.
		if (this.weapon == 0) {
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 0, this.x, this.y + 12, this.facing, this.velocityY);
			objects.add(newBullet);
		} else if (this.weapon == 1) {
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 1, this.x, this.y + 12, this.facing, this.velocityY);
			objects.add(newBullet);
		} else {
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 2, this.x, this.y + 12, this.facing, this.velocityY);
			objects.add(newBullet);
		}

		if (this.weapon > 1) { // Two extra diagonal shots
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 2, this.x, this.y + 12, this.facing, -1);
			objects.add(newBullet);
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 2, this.x, this.y + 12, this.facing, 1);
			objects.add(newBullet);
		}

		if (this.weapon > 2) { // Extra shot backwards
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 0, this.x, this.y + 12, -this.facing, 0);
			objects.add(newBullet);
		}

		if (this.weapon > 3) { // Extra vertical shot
			newBullet = new Bullet(image, 8, 8);
			newBullet.spawn(0, 3, this.x, this.y + 12, this.facing, -1);
			objects.add(newBullet);
		}

		// Re-arms the 5-tick cooldown that update counts down; fire itself does not check it.
		// Weapon 4 and up adds five bullets.
		this.setWeapon(this.weapon);
	}

	public final void reset() {
		this.velocityY = 0;
		this.moveDir = 0;
		this.energy = 100;
		this.frame = 0;
		this.frameTimer = 0;
		this.animFrame = 0;
		this.onGround = false;
		// Five shield steps, at one per 21-tick period, stop tickCountdown from doing damage after
		// a respawn.
		this.shield = 5;
		this.visible = true;
		this.setPosition(128, 216);
		this.state = 0;
	}

	public final void tickCountdown() {
		if (this.shield == 0 && this.state != 2) {
            --countdown;
            // From 3 lives, the fourth death leaves lives at -1, which ends drawing and, after the
            // death timer, movement.
            if (countdown <= 0) {
				--lives;
				this.state = 2;
				this.deathTimer = 25;
			}
		}
	}

    public final void update(TileMap tmap) {
        int posX = this.x;
        int posY = this.y;
        int tileX = posX + 12 >> 4;
        int tileY = posY + this.velocityY + 9 >> 4;

        // If dying...
        if (this.state == 2) {
            --deathTimer;
            if(deathTimer <= 0) {
                this.reset();
                // reset does not restore countdown, so it is refilled here.
                this.countdown = 100;
            }
        } else { // Otherwise, if alive...
            // If out of lives, skip the rest.
            if (lives < 0) {
                return;
            }

            if (this.moveDir < 0) {
                this.facing = -1;
                this.setFlipped(0);
            }
            if (this.moveDir > 0) {
                this.facing = 1;
                this.setFlipped(1);
            }

            if (this.velocityY < 0) {
                ++this.velocityY;
                this.onGround = false;
            } else if(posY < 0 || tmap.tiles[tileX][tileY + 1] == 0) {
                this.onGround = false;
                if (this.velocityY < 12) {
                    ++this.velocityY;
                }
            } else {
                this.onGround = true;
                if (posY >= 0) {
                    this.velocityY = 0;
                    // Lands 25 px above the next tile row: tileY 12 gives y 183.
                    posY = (tileY + 1 << 4) - 25;
                }
            }

            int newX = posX + this.moveDir;
            int newY = posY + this.velocityY;

            if (newX < 2) {
                newX = 2;
            }

            // Keeps x within 2 to 236, a 256 px wide area less 20.
            if (newX > 256 - 20) {
                newX = 256 - 20;
            }

            switch (this.state) {
                case 1:
                    --this.frameTimer;
                    if (this.frameTimer <= 0) {
                        this.frameTimer = 3;
                        ++this.animFrame;
                        if (this.animFrame >= 4) {
                            this.animFrame = 0;
                            this.state = 0;
                        }
                    }
                    break;
                default:
                    // In the air the sprite shows step 4; on the ground it walks through steps 0
                    // to 3 every 3 ticks and holds its step when standing.
                    if(!this.onGround) {
                        this.animFrame = 4;
                        break;
                    }

                    if(this.moveDir != 0) {
                        --this.frameTimer;
                        if (this.frameTimer <= 0) {
                            this.frameTimer = 3;
                            ++this.animFrame;
                        }
                    }

                    if (this.animFrame > 3) {
                        this.animFrame = 0;
                    }
            }

            if (this.displayedCountdown < this.countdown) {
                ++this.displayedCountdown;
            }
            if (this.displayedCountdown > this.countdown) {
                --this.displayedCountdown;
            }

            // tickCounter runs from 20 down to 0, so shield and energy each drop one per 21 ticks;
            // the first period after start is 16 ticks.
            if (this.tickCounter > 0) {
                --this.tickCounter;
            } else {
                this.tickCounter = 20;
                if (this.shield > 0) {
                    --this.shield;
                }

                if (this.energy > 0) {
                    --this.energy;
                } else {
					// With energy gone, countdown is forced to 1 so this call ends the life at
					// once, but only when the shield is 0.
					this.countdown = 1;
					this.tickCountdown();
                }
            }

            if (this.cooldown > 0) {
                --this.cooldown;
            }

            // animFrame becomes the sequence position used by draw.
            this.frame = this.animFrame;
            this.setPosition(newX, newY);
        }
    }
}
