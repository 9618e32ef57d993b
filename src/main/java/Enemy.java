/*
 * Enemies of kinds 0 to 7. setup gives each kind its frame sequence, speeds and health scaled by
 * strength, and act runs one tick of that kind's behaviour against the tile map and the player.
 * Kinds 0 and 3 patrol ledges, 1 turns and fires toward the player, 2 hops in place, and 4 to 7
 * use subState to track a spot near the player and then attack, with 6 and 7 adding bullets to the
 * shared list. paint draws the sprite and, for kinds 4 and up, a health bar placed by placeBar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;
import veldedex.util.ObjectList;

public final class Enemy extends Sprite {
	public int kind;
	public int frameDelay;
	public int velocityX;
	public int velocityY;
	public int facing;
	public boolean attacking;
	/**
	 * Per-kind countdown: the turret's firing interval, kind 4's remaining dives, kind 6's shot
	 * interval and kind 7's spacing between shots.
	 */
	public byte timer;
	public int jumpSpeed;
	public int barX;
	public int barY;
	public int health;
	public boolean dead;
	/**
	 * Counts every takeHit call; setup does not reset it.
	 */
	public int hits;
	/**
	 * Used by kinds 4 to 7: 0 descends until below viewY, 1 tracks the player, 2 attacks. setup
	 * starts them at 1.
	 */
	public int subState;
	public int[] attackFrames;
	public int[] baseFrames;

	public Enemy(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void setup(int kind, int posX, int posY, int strength) {
		this.kind = kind;
		switch (this.kind) {
		case 0:
			this.baseFrames = new int[]{7, 8, 9, 8, 10};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.velocityX = -2;
			this.velocityY = 0;
			this.attacking = false;
			this.timer = 0;
			this.facing = -1;
			// Health is a per-kind multiple of strength: strength 2 gives kind 0 six hits.
			this.health = 3 * strength;
			break;
		case 1:
			this.attackFrames = new int[]{2, 3, 4, 5, 6};
			this.baseFrames = new int[]{0, 1, 6};
			this.frames = this.attackFrames;
			this.frame = 0;
			this.attacking = true;
			this.timer = 8;
			this.facing = -1;
			this.health = 4 * strength;
			break;
		case 2:
			this.baseFrames = new int[]{11, 12, 13, 14};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.velocityX = 0;
			this.velocityY = -2;
			this.jumpSpeed = -6;
			this.attacking = false;
			this.timer = 0;
			this.facing = 0;
			this.health = 2 * strength;
			break;
		case 3:
			this.baseFrames = new int[]{15, 16, 17, 18};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.velocityX = -2;
			this.velocityY = 0;
			this.attacking = false;
			this.timer = 0;
			this.facing = -1;
			this.health = 3 * strength;
			break;
		case 4:
			this.baseFrames = new int[]{0};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.timer = 8;
			this.facing = -1;
			this.health = strength;
			this.subState = 1;
			this.frameDelay = 3;
			this.dead = false;
			this.setPosition(-64, -64);
			break;
		case 5:
			this.baseFrames = new int[]{0, 1, 2};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.timer = 8;
			this.facing = -1;
			this.health = strength;
			this.subState = 1;
			this.frameDelay = 3;
			this.dead = false;
			this.setPosition(-64, -64);
			break;
		case 6:
			this.baseFrames = new int[]{0, 1, 2};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.timer = 8;
			this.facing = 0;
			this.health = strength;
			this.subState = 1;
			this.frameDelay = 3;
			this.dead = false;
			this.setPosition(-64, -64);
			break;
		case 7:
			this.baseFrames = new int[]{0, 1, 2, 3, 4};
			this.frames = this.baseFrames;
			this.frame = 0;
			this.timer = 8;
			this.facing = -1;
			this.health = strength;
			this.subState = 1;
			this.frameDelay = 3;
			this.dead = false;
			this.setPosition(-64, -64);
		}

		// Runs for every kind after the switch, so the final position is always posX, posY.
		this.frameDelay = 3;
		this.dead = false;
		this.setPosition(posX, posY);
	}

	public final void paint(Graphics g, int offsetX, int offsetY, int screenWidth, int screenHeight) {
		int prevX = this.x;
		int prevY = this.y;
		// The sprite is drawn only when its screen x is left of the right edge; its position is
		// shifted into screen space and restored afterwards.
		if (prevX + offsetX < screenWidth) {
			this.setPosition(prevX + offsetX, prevY + offsetY);
			super.draw(g);
			this.setPosition(prevX, prevY);
		}

        if (this.kind >= 4) {
            g.setColor(0xf06000);
            // Bar width is half the remaining life: health 40 gives a 20 px bar.
            g.fillRect(this.barX, this.barY, this.health >> 1, 5);
        }
    }

    public final void takeHit() {
		++this.hits;
		--this.health;
		// Only exactly zero marks death: health 1 takes one more hit.
		if (this.health == 0) {
			this.dead = true;
		}
	}

    public final void placeBar(int levelWidth, int levelHeight) {
        // The bar starts 25 px left of centre, so at health 100 its 50 px width is centred; it
        // sits 30 px above the bottom edge.
        this.barX = (levelWidth >> 1) - 25;
        this.barY = levelHeight - 30;
    }

    public final void act(TileMap tileMap, ObjectList bullets, Player player, Image image, int viewX, int viewY, int viewWidth, int viewHeight) {
		int posX = this.x;
		int posY = this.y;
		// Tile cell of a probe point 12 px in and 9 px down plus the coming vertical step; cells
		// are 16 px, so x 40 gives column 3.
		int tileX = posX + 12 >> 4;
		int tileY = posY + this.velocityY + 9 >> 4;
		int playerX = player.x;
		int playerY = player.y;
        Bullet bullet;

        // The tile array has columns + 1 columns, so index columns is the last valid one.
        if (tileX > tileMap.columns) {
			tileX = tileMap.columns;
		}

		if (posX > viewX - 24 || posX < viewX + viewWidth || posY > viewY - 24 || posY < viewY + viewHeight) {
			switch (this.kind) {
			case 0:
				--this.frameDelay;
				if (this.frameDelay == 0) {
					this.frameDelay = 3;
					this.nextFrame();
					if (this.frame >= 4) {
						this.frame = 0;
					}
				}

				// Walkers turn at ledges. Moving left, they turn at column 0 or when the cell
				// below-left is empty; moving right, they turn past x 232 or when the cell
				// below-right is empty. Kind 0 shows step 4 for the turn.
				if (this.velocityX < 0) {
					if (tileX == 0 || tileMap.tiles[tileX - 1][tileY + 1] == 0) {
						this.velocityX = 2;
						this.frame = 4;
						this.facing = 1;
						this.setFlipped(1);
					}
				} else if (posX > 232 || tileMap.tiles[tileX + 1][tileY + 1] == 0) {
					this.velocityX = -2;
					this.frame = 4;
					this.facing = -1;
					this.setFlipped(0);
				}

				posX += this.velocityX;
				posY += this.velocityY;
				break;
			case 1:
				// Turret kind: after its attack frames run out it switches to baseFrames and fires
				// one shot every 12 ticks, turning to face the player.
				if (this.attacking) {
					--this.frameDelay;
					if (this.frameDelay == 0) {
						this.frameDelay = 3;
						this.nextFrame();
						if (this.frame == 0) {
							this.frames = this.baseFrames;
							this.frame = 0;
							this.attacking = false;
							this.timer = 12;
						}
					}
				} else {
					--this.timer;
					if (this.timer == 0) {
						this.timer = 12;
						// Frame 1 shows on the firing tick and frame 0 once fewer than 4 ticks
						// remain.
						this.frame = 1;
						bullet = new Bullet(image, 8, 8);
						// Enemy shots use owner 1 and fly horizontally in the facing direction at
						// 8 px per tick.
						bullet.spawn(1, 0, this.x, this.y + 4, this.facing, 0);
						bullets.add(bullet);
					} else if (this.timer < 4) {
						this.frame = 0;
					}

					// The player must be more than 24 px to the right, or anywhere to the left, to
					// make it turn; in between, facing is kept. Frame 2 marks a turn.
					if (playerX > posX + 24) {
						if (this.facing < 0) {
							this.frame = 2;
						}

						this.setFlipped(1);
						this.facing = 1;
					}

                    if (playerX < posX) {
                        if (this.facing > 0) {
                            this.frame = 2;
                        }

                        this.setFlipped(0);
                        this.facing = -1;
                    }
                }
				break;
			case 2:
				--this.frameDelay;
				if (this.frameDelay == 0) {
					this.frameDelay = 3;
					this.nextFrame();
					if (this.frame >= 4) {
						this.frame = 0;
					}
				}

				// Hopper: gravity up to 6 px per tick, then a fixed bounce of jumpSpeed on
				// landing.
				if (this.velocityY < 6) {
					++this.velocityY;
				}

				if (tileMap.tiles[tileX][tileY + 1] != 0) {
					this.velocityY = this.jumpSpeed;
					// Lands with its top 25 px above the next tile row: tileY 10 gives y 151, then
					// the -6 bounce step makes 145.
					posY = (tileY + 1 << 4) - 25;
				}

				posY += this.velocityY;
				break;
			case 3:
				--this.frameDelay;
				if (this.frameDelay == 0) {
					this.frameDelay = 3;
					this.nextFrame();
					if (this.frame >= 4) {
						this.frame = 0;
					}
				}

				if (this.velocityX < 0) {
					if (tileX == 0 || tileMap.tiles[tileX - 1][tileY + 1] == 0) {
						this.velocityX = 2;
						this.facing = 1;
						this.setFlipped(1);
					}
				} else if (posX > 232 || tileMap.tiles[tileX + 1][tileY + 1] == 0) {
					this.velocityX = -2;
					this.facing = -1;
					this.setFlipped(0);
				}

				posX += this.velocityX;
				posY += this.velocityY;
				break;
			case 4:
				// In state 1 kind 4 closes on the strip 16 to 24 px left of the player at 2 px per
				// tick, and it attacks once it is within 32 px left of the player.
				switch (this.subState) {
				case 0:
					if (posX < playerX - 16) {
						posX += 2;
					}

					if (posX > playerX - 24) {
						posX -= 2;
					}

					posY += 2;
					if (posY > viewY) {
						this.subState = 1;
					}
					break;
				case 1:
					if (posX <= playerX - 16) {
						posX += 2;
					}

					if (posX >= playerX - 24) {
						posX -= 2;
					}

					if (posX > playerX - 32 && posX < playerX) {
						this.subState = 2;
						this.timer = 3;
						this.velocityY = 4;
					}
					break;
				case 2:
					// Here velocityY works as a direction flag. Positive dives 8 px per tick until
					// within 20 px above the player; negative climbs 4 px per tick back to 56 px
					// above. Each climb to the top uses one of the 3 timer counts, so after three
					// dives it returns to state 1.
					if (this.velocityY < 0) {
						posY -= 4;
						if (posY < playerY - 56) {
							--this.timer;
							if (this.timer == 0) {
								this.subState = 1;
							}

							this.velocityY = 8;
						}
					} else {
						posY += 8;
						if (posY > playerY - 20) {
							this.velocityY = -4;
						}
					}
				}
				break;
			case 5:
				switch (this.subState) {
				case 0:
					if (posX < playerX - 16) {
						posX += 2;
					}

					if (posX > playerX - 24) {
						posX -= 2;
					}

					--this.frameDelay;
					if (this.frameDelay == 0) {
						this.frameDelay = 3;
						this.nextFrame();
						if (this.frame >= 2) {
							this.frame = 0;
						}
					}

					posY += 2;
					if (posY > viewY) {
						this.subState = 1;
					}
					break;
				case 1:
					if (posX < playerX - 16) {
						posX += 2;
					}

					if (posX > playerX - 24) {
						posX -= 2;
					}

					// Holds a height 85 px above the player at 2 px per tick; at exactly 85 above,
					// both steps apply and cancel.
					if (posY >= playerY - 85) {
						posY -= 2;
					}

					if (posY <= playerY - 85) {
						posY += 2;
					}

					--this.frameDelay;
					if (this.frameDelay == 0) {
						this.frameDelay = 3;
						this.nextFrame();
						if (this.frame >= 2) {
							this.frame = 0;
						}
					}

					// Attacks only when within 32 px left of the player and no more than 92 px
					// above; state 2 then drops 4 px per tick to 32 px above the player and
					// returns to tracking.
					if (posX > playerX - 32 && posX < playerX && posY > playerY - 92) {
						this.subState = 2;
						this.frame = 2;
					}
					break;
				case 2:
					if (posY < playerY - 32) {
						posY += 4;
					} else {
						this.subState = 1;
					}
				}
				break;
			case 6:
				--this.frameDelay;
				if (this.frameDelay == 0) {
					this.frameDelay = 3;
					this.nextFrame();
					if (this.frame > 2) {
						this.frame = 0;
					}
				}

				// Fires every 3 ticks, rotating through eight spawn points around its edges.
				// facing is the rotation index and wraps from 7 back to 0, so a full circle takes
				// 24 ticks.
				--this.timer;
				if (this.timer == 0) {
					this.timer = 3;
					bullet = new Bullet(image, 8, 8);
					switch (this.facing) {
					case 0:
						// A dirX or dirY of 2 gives diagonal steps of 16 px across and 8 px
						// vertically; code 3 gives 16 px straight up or down.
						bullet.spawn(1, 2, this.x, this.y + 25, -2, 0);
						break;
					case 1:
						bullet.spawn(1, 2, this.x + 16, this.y + 48, -2, 2);
						break;
					case 2:
						bullet.spawn(1, 3, this.x + 25, this.y + 50, 0, 2);
						break;
					case 3:
						bullet.spawn(1, 2, this.x + 48, this.y + 48, 2, 2);
						break;
					case 4:
						bullet.spawn(1, 2, this.x + 50, this.y + 25, 2, 0);
						break;
					case 5:
						bullet.spawn(1, 2, this.x + 48, this.y + 16, 2, -2);
						break;
					case 6:
						bullet.spawn(1, 3, this.x + 25, this.y, 0, -2);
						break;
					case 7:
						bullet.spawn(1, 2, this.x + 16, this.y + 16, -2, -2);
					}

					++this.facing;
					if (this.facing == 8) {
						this.facing = 0;
					}

					bullets.add(bullet);
				}

				switch (this.subState) {
				case 0:
					if (posX < playerX - 16) {
						posX += 2;
					}

					if (posX > playerX - 24) {
						posX -= 2;
					}

					posY += 2;
					if (posY > viewY) {
						this.subState = 1;
					}
					break;
				case 1:
					if (posX < playerX - 16) {
						posX += 2;
					}

					if (posX > playerX - 24) {
						posX -= 2;
					}

					if (posY >= playerY - 85) {
						posY -= 2;
					}

					if (posY <= playerY - 85) {
						posY += 2;
					}

					if (posX > playerX - 32 && posX < playerX && posY > playerY - 92) {
						this.subState = 2;
					}
					break;
				case 2:
					if (posY < playerY - 32) {
						posY += 4;
					} else {
						this.subState = 1;
					}
				}
				break;
			case 7:
				switch (this.subState) {
				case 1:
					if (posX <= playerX - 16) {
						posX += 2;
					}

					if (posX >= playerX - 24) {
						posX -= 2;
					}

					if (posY >= playerY - 85) {
						posY -= 2;
					}

					if (posY <= playerY - 85) {
						posY += 2;
					}

					--this.frameDelay;
					if (this.frameDelay == 0) {
						this.frameDelay = 3;
						this.nextFrame();
						if (this.frame > 3) {
							this.frame = 0;
						}
					}

					if (posX > playerX - 32 && posX < playerX && posY > playerY - 92) {
						this.subState = 2;
						this.timer = 3;
						this.frame = 4;
						// velocityY counts shots. Starting at 10 and dropping every 3 ticks, it
						// fires at 9 down to 1, which is nine straight-down shots at 24 px per
						// tick, and returns to tracking at 0.
						this.velocityY = 10;
					}
					break;
				case 2:
					--this.timer;
					if (this.timer == 0) {
						this.timer = 3;
						--this.velocityY;
						if (this.velocityY == 0) {
							this.subState = 1;
						} else {
							bullet = new Bullet(image, 8, 8);
							bullet.spawn(1, 3, this.x + 30, this.y + 48, 0, 3);
							bullets.add(bullet);
						}
					}
				}
			}

			// Contact drains the player every tick it lasts.
			if (this.collidesWith(player, true)) {
				player.tickCountdown();
			}

			// Position is written once, after the kind logic, so bullets spawned above start from
			// this tick's old x and y.
			this.setPosition(posX, posY);
		}
	}
}
