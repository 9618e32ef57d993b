/*
 * Runs a full-screen arcade shooter on one background thread. startLoop starts run, and each frame
 * run calls updatePlay while gameState is below 4 and updateAndDraw for the intro, ending, menu,
 * name-entry and logo screens, then flushes the buffer and sleeps. Key callbacks on the UI thread
 * only set or clear static pressed flags, and latch flags turn a held key into one action. Most
 * screen changes go through resetToMenu, startIntro, startArena, loadArena or finishGame, which
 * set gameState and usually start a fade; many steps then wait for phase to reach 2, when the fade
 * has finished. Fields such as scrollX, offsetX, camX, player.frameTimer and player.cooldown mean
 * different things on different screens.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import veldedex.game.Sprite;
import veldedex.util.ObjectList;
import veldedex.util.RecordStorage;

public final class SmashMeleeCanvas extends GameCanvas implements Runnable {
    /**
     * Only used on the menu, to exit when the second entry is chosen.
     */
    static Startup startup;
    /**
     * Set by run on the loop thread; setClip and every drawing helper dereference it, so they can
     * only be used after the loop has started.
     */
    static Graphics graphics = null;
    private static Thread loopThread;
    public static int screenWidth;
    public static int screenHeight;
    public static int tileCols;
    public static int tileRows;
    /**
     * Written by keyPressed and keyReleased on the UI thread and read once per frame by the loop
     * thread.
     */
    public static boolean LEFT_PRESSED = false;
    public static boolean RIGHT_PRESSED = false;
    public static boolean UP_PRESSED = false;
    public static boolean FIRE_PRESSED = false;
    public static boolean DOWN_PRESSED = false;
    public static boolean running = false;
    /**
     * Set when a press has been used, so a held key acts only once; fireLatched is cleared only
     * when the fire action is released.
     */
    public static boolean fireLatched = false;
    public static boolean upLatched = false;
    public static boolean downLatched = false;
    public static long frameStart;
    public static long frameEnd;
    public static long startTime;
    public static long fpsWindowStart;
    /**
     * Counts frames in the current window of just over one second and goes back to zero when a new
     * window starts.
     */
    public static int frameCount;
    /**
     * Values 0 to 3 are run by updatePlay: 0 round banner, 1 playing, 2 round cleared, 3 game
     * over. Values 4 to 8 are run by updateAndDraw: 4 intro, 5 ending, 6 title menu, 7 high-score
     * name entry, 8 start-up logo.
     */
    public static byte gameState;
    public static boolean introShown;
    public static byte menuIndex;
    /**
     * 0 while fading out, 1 while fading in, 2 once the fade is done; updateFade moves it from 0
     * or 1 to 2.
     */
    public byte phase;
    /**
     * Selects the banner updatePlay draws (1 to 5, 0 for none); eventTimer counts the frames it
     * stays up.
     */
    public byte pendingEvent;
    public int stateTimer;
    public int eventTimer;
    /**
     * During play these are the top-left tile index and its pixel offset (0 or negative). On the
     * menu, scrollX switches between prompt and high scores, scrollY counts frames until the next
     * switch and offsetX drives the prompt blink.
     */
    int scrollX;
    int scrollY;
    int offsetX;
    int offsetY;
    public static int centerX;
    public static int centerY;
    public Image monstersImage;
    public Image titleImage;
    public Image bulletsImage;
    public Image teleportImage;
    public Image bonusImage;
    public Image fontImage;
    public Image faderImage;
    public Image statusImage;
    static Image[] tileImages;
    public Sprite textSprite;
    public int[] highScores;
    public String[] highNames;
    public int highIndex;
    public int fadeTimer;
    public int fadeStep;
    /**
     * During play, the world pixel shown at the screen's top-left corner. On the name-entry screen
     * camX is the letter cursor, 0 to 27.
     */
    public int camX;
    public int camY;
    public TileMap map;
    public IntroSequence intro;
    /**
     * Enemies still to be defeated this round; updatePlay spawns from it and updateEnemies
     * decrements it on each kill.
     */
    public int enemiesToSpawn;
    public int arenaNumber;
    public int roundCount;
    public Player player;
    public ObjectList bulletList;
    public ObjectList effectList;
    public ObjectList enemyList;
    public ObjectList spawnList;
    public ObjectList pickupList;
    public boolean bonusFlag;
    Random random;
    
    
    
    public SmashMeleeCanvas() throws IOException {
        super(false);
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();

        // Visible tile grid size, capped at 16 tiles per axis
        tileCols = (screenWidth + 16 >> 4) + 1;

        if (tileCols > 16) {
            tileCols = 16;
        }

        tileRows = (screenHeight + 16 >> 4) + 1;

        if (tileRows > 16) {
            tileRows = 16;
        }

        // Start on the logo screen; updateAndDraw leaves it for the menu after two seconds.
        gameState = 8;

        bulletList = new ObjectList();
        effectList = new ObjectList();
        enemyList = new ObjectList();
        spawnList = new ObjectList();
        pickupList = new ObjectList();

        titleImage = Image.createImage("/title.png");
        player = new Player(Image.createImage("/smash.png"), 24, 25);
        bulletsImage = Image.createImage("/bullets.png");
        teleportImage = Image.createImage("/teleport.png");
        fontImage = Image.createImage("/font.png");
        bonusImage = Image.createImage("/bonus.png");
        textSprite = new Sprite(Image.createImage("/text.png"), 82, 12);
        faderImage = Image.createImage("/fader.png");
        statusImage = Image.createImage("/statusa.png");
        monstersImage = Image.createImage("/monsters.png");

        tileImages = new Image[5];

        // Indexes 0 to 3 get blank mutable 16x16 tiles; tile value n in the map is drawn with
        // index n - 1.
        for (int i = 4; --i >= 0;) {
            tileImages[i] = Image.createImage(16, 16);
        }

        // 32x32 background cell repeated behind the map; loadArena copies a slice of titleImage
        // into it for each arena.
        tileImages[4] = Image.createImage(32, 32);

        centerX = (screenWidth >> 1);
        centerY = (screenHeight >> 1);
        startTime = System.currentTimeMillis();
        // Seeded with the start time, so spawn positions, enemy variants and effect scatter differ
        // from run to run.
        random = new Random(startTime);
        introShown = false;

        loadHighScores();

        loopThread = null;
    }

    public final void startLoop() {
        // A second call does nothing while loopThread is set.
        if (loopThread == null) {
            loopThread = new Thread(this);
            running = true;
            loopThread.start();
        }
    }

    public final void run() {
        int sleepTime;
        // Obtained on the loop thread before any drawing, since every helper draws through this
        // static field.
        graphics = getGraphics();

        fpsWindowStart = System.currentTimeMillis();

        while (running) {

            frameStart = System.currentTimeMillis();

            if (gameState < 4) {
                updatePlay();
            } else {
                updateAndDraw();
            }

            flushGraphics();

            frameEnd = System.currentTimeMillis();

            // After more than 1000 ms the window restarts; otherwise the frame is counted in the
            // current one.
            if (frameEnd - fpsWindowStart > 1000L) {
                fpsWindowStart = System.currentTimeMillis();
                frameCount = 0;
            } else {
                frameCount++;
            }

            // Aims for about 25 ms per frame: a frame that took 10 ms sleeps 15 ms, one that took
            // 22 ms sleeps 3 ms, and one taking 23 ms or more still sleeps 2 ms so other threads
            // get to run.
            if (frameEnd - frameStart < 23L) {
                sleepTime = 25 - (int) (frameEnd - frameStart);
            } else {
                sleepTime = 2;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        }

    }
    
    public final void updateAndDraw() {
    	
        // Each case draws its screen and handles input for one frame; repaint runs after the
        // switch in every case.
        switch (gameState) {
            case 4:
                intro.paintEntry(graphics);

            drawBorders();

                // A new press of fire or the end of the intro starts a fade-out; the arena starts
                // only once the fade has finished.
                if ((intro.stage == 6 || FIRE_PRESSED && !fireLatched) && phase == 2) {
                    beginFadeOut();
                    // Marks the intro as ended so that the check below starts the arena on the
                    // frame the fade reports phase 2. That check comes before the next frame can
                    // reach the fade-out condition again.
                    intro.stage = 6;
                }

                updateFade();

                // Runs after updateFade in the same frame, so startArena fires on the frame the
                // fade-out completes.
                if (intro.stage == 6 && phase == 2) {
                    startArena();
                }

                textSprite.frame = 9;
                textSprite.setPosition(centerX - 31, centerY + 54);
                textSprite.draw(graphics);
                break;

            case 5:
                intro.paintExit(graphics);

            drawBorders();

                // Ending sequence: a fade-out at stage 1, a fade-in once that finishes at stage 2,
                // and another fade-out at stage 7. From stage 7 on, the credits scroll.
                if (intro.stage == 1 && intro.stepCount == 0 && phase == 2) {
                    beginFadeOut();
                    intro.stage++;
                }

                updateFade();

                if (intro.stage == 2 && phase == 2) {
                    beginFadeIn();
                    intro.stage++;
                }

                if (intro.stage == 7) {
                    beginFadeOut();
                    intro.stage++;
                }

                if (intro.stage > 6) {
                    graphics.setColor(0, 0, 0);

                    // player.frameTimer divides the scroll speed and player.velocityY holds the
                    // credits' y position. Starting at screenHeight + 2 (for example 210) and
                    // falling one pixel every 3 frames down to -142, the scroll takes about 350 x
                    // 3 = 1050 frames.
                    player.frameTimer--;

                    if (player.frameTimer == 0) {
                        if (player.velocityY > -142) {
                            player.velocityY--;
                        }

                        player.frameTimer = 3;
                    }

                    int creditsY = player.velocityY;

                    textSprite.frame = 8;
                    textSprite.setPosition(centerX - 41, creditsY);
                    textSprite.draw(graphics);

                    drawCentredText("copyright 2004", creditsY + 24);
                    drawCentredText("acme games", creditsY + 32);
                    drawCentredText("coding and gfx", creditsY + 48);
                    drawCentredText("john d", creditsY + 56);
                    drawCentredText("greets to", creditsY + 72);
                    drawCentredText("mom dad bro", creditsY + 80);
                    drawCentredText("jane mary", creditsY + 88);
                    drawCentredText("paul peter", creditsY + 96);
                    drawCentredText("mark", creditsY + 104);
                    drawCentredText("tom lucy", creditsY + 112);
                    drawCentredText("www.acmegames.example", creditsY + 120);

                    // Blacks out everything from 128 pixels below the credits' top downward,
                    // covering the rest of the screen under the text block.
                    graphics.fillRect(0, player.velocityY + 128, screenWidth, screenHeight);

                    // Fire or the end of the scroll closes the credits; latching fire stops the
                    // same press from acting on the next screen.
                    if (FIRE_PRESSED || player.velocityY <= -142) {
                        fireLatched = true;
                        finishGame();
                    }
                }
                break;

            case 6:
                // Tiles the screen with a 32x32 cell taken from titleImage 64 pixels down,
                // clipping each cell; the +1 covers a partly visible last column and row.
                int col = (screenWidth >> 5) + 1;

                while (--col >= 0) {
                    for (int row = (screenHeight >> 5) + 1; --row >= 0;) {
                        setClip(col << 5, row << 5, 32, 32);
                        graphics.drawImage(titleImage, col << 5, (row << 5) - 64, Graphics.TOP | Graphics.LEFT);
                    }

                }

                setClip(centerX - 63, 5, 128, 63);
                graphics.drawImage(titleImage, centerX - 63, 5, Graphics.TOP | Graphics.LEFT);

                updateFade();

                // offsetX loops 12 down to 0, and the prompt shows only while it is above 6, so it
                // is visible 6 frames out of every 13.
                if (offsetX > 0) {
                    offsetX--;
                } else {
                    offsetX = 12;
                }

                // Counts down from 100 after resetToMenu and from 150 after each switch; when it
                // reaches 0, scrollX flips between the prompt (0) and the high-score table (1).
                scrollY--;

                if (scrollY == 0) {
                    scrollY = 150;
                    scrollX = 1 - scrollX;
                }

                switch (scrollX) {
                    case 0:
                        if (offsetX > 6) {
                            switch (menuIndex) {
                                case 0:
                                    // A different prompt frame is shown once a game is under way,
                                    // since introShown stays true until finishGame.
                                    if (introShown) {
                                        textSprite.frame = 10;
                                    } else {
                                        textSprite.frame = 13;
                                    }
                                    break;

                                case 1:
                                    textSprite.frame = 15;
                                    break;
                            }

                            textSprite.setPosition(centerX - 28, screenHeight - 13);
                            textSprite.draw(graphics);
                        }

                        break;

                    case 1:
                        drawHighScores(graphics);
                        break;
                }

                // Edge detection: menuIndex moves one step per press and stays within 0 and 1, and
                // releasing the key clears the latch.
                if (!upLatched && UP_PRESSED) {
                    if (menuIndex > 0) {
                        menuIndex--;
                    }

                    upLatched = true;
                } else if (!UP_PRESSED) {
                    upLatched = false;
                }

                if (!downLatched && DOWN_PRESSED) {
                    if (menuIndex < 1) {
                        menuIndex++;
                    }

                    downLatched = true;
                } else if (!DOWN_PRESSED) {
                    downLatched = false;
                }

                // Entry 1 exits the program. Otherwise the first press plays the intro; when a
                // game is already under way, setting state 1 resumes play with the existing map
                // and lists.
                if (!fireLatched && FIRE_PRESSED) {
                    if (menuIndex == 1) {
                        startup.exit();
                    } else if (!introShown) {
                        startIntro();
                        introShown = true;
                    } else {
                        gameState = 1;
                    }

                    fireLatched = true;
                }
                break;

            case 7:
                drawScoreTable();
                setClip(0, 0, screenWidth, screenHeight);

                // Input is read only when frameTimer is 0 and the timer then alternates between 3
                // and 0, so the cursor moves at most every other frame; up and down move a whole
                // row of 6.
                if (player.frameTimer == 0) {
                    if (LEFT_PRESSED) {
                        camX--;
                    }

                    if (RIGHT_PRESSED) {
                        camX++;
                    }

                    if (UP_PRESSED) {
                        camX -= 6;
                    }

                    if (DOWN_PRESSED) {
                        camX += 6;
                    }

                    if (FIRE_PRESSED && !fireLatched) {
                        // Cursor 26 deletes the last letter and 27 ends entry; 0 to 25 append 'a'
                        // + camX.
                        if (camX == 26) {
                            if (highNames[highIndex].length() > 0) {
                                highNames[highIndex] = highNames[highIndex].substring(0, highNames[highIndex].length() - 1);
                            }
                        } else if (camX != 27) {
                            highNames[highIndex] += (char) (camX + 'a');
                        }

                        // Entry ends after three letters or on 27, then the table is saved and the
                        // menu shown.
                        if (highNames[highIndex].length() == 3 || camX == 27) {
                            saveHighScores();
                            resetToMenu();
                        }

                        fireLatched = true;
                    }

                    player.frameTimer = 3;
                } else {
                    player.frameTimer = 0;
                }

                // Wraps the 28 cursor positions: from 1, pressing up gives -5, which becomes 23.
                if (camX < 0) {
                    camX += 28;
                }

                if (camX > 27) {
                    camX -= 28;
                }

                // Six cells per row, 8 pixels apart: cursor 26 is column 2, row 4, so it is drawn
                // at centerX - 8, y 56.
                int cursorX = (centerX - 24) + ((camX % 6) << 3);
                int cursorY = 24 + ((camX / 6) << 3);

                // Cycles 16 down to 0; the highlight box is drawn only while the value is above 8,
                // so the cursor blinks.
                if (player.cooldown > 0) {
                    player.cooldown--;
                } else {
                    player.cooldown = 16;
                }

                if (player.cooldown > 8) {
                    graphics.setColor(64, 128, 255);
                    graphics.fillRect(cursorX - 1, cursorY - 1, 9, 9);
                }

                byte nameBytes[] = highNames[highIndex].getBytes();

                for (int i = 0; i < nameBytes.length; i++) {
                    // Letters sit in the font strip at 8 pixels per letter from x 0, so 'c' is
                    // taken from x 16.
                    drawImageClipped(fontImage, (nameBytes[i] - 'a') << 3, 0, 8, 8, 0, (centerX - 12) + (i << 3), 88, Graphics.TOP | Graphics.LEFT);
                }

                updateFade();
                break;

            case 8:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, screenWidth, screenHeight);

                try {
                    // The logo is loaded from the resource again every frame and, if that fails,
                    // not drawn.
                    graphics.drawImage(Image.createImage("/logo.png"), (screenWidth >> 1) - 36, (screenHeight >> 1) - 22, 0);
                } catch (IOException e) {
                }

                // frameEnd belongs to the previous frame. Screen size is read again before the
                // menu is first laid out.
                if (frameEnd - startTime > 2000L) {
                    screenWidth = getWidth();
                    screenHeight = getHeight();
                    resetToMenu();
                }

                break;
        }

        repaint();
    }
    
    /**
     * Synchronized on the canvas, like keyReleased and pauseIfPlaying, so the star key or hiding
     * the screen can only reset the game between frames.
     */
    public final synchronized void updatePlay() {
        // Horizontal speed ramps one step per frame up to ±4 while a direction is held and eases
        // back to 0 otherwise; holding right for 4 frames reaches 4.
        if (LEFT_PRESSED) {
            if (player.moveDir > -4) {
                player.moveDir--;
            }
        } else if (RIGHT_PRESSED) {
            if (player.moveDir < 4) {
                player.moveDir++;
            }
        } else {
            if (player.moveDir < 0) {
                player.moveDir++;
            }

            if (player.moveDir > 0) {
                player.moveDir--;
            }
        }

        if (UP_PRESSED && player.onGround) {
            player.velocityY = -12;
        }

        if (FIRE_PRESSED && player.cooldown == 0) {
            player.fire(bulletList, bulletsImage);
        }

        player.update(map);

        // Checked every frame, so while energy stays at 25 or 0 the timer is reset to 50 and the
        // banner stays up.
        if (player.energy == 25) {
            pendingEvent = 4;
            eventTimer = 50;
        } else if (player.energy == 0) {
            pendingEvent = 5;
            eventTimer = 50;
        }

        // Keeps at most 4 enemies alive while the quota lasts. The index runs from 0 to
        // spawnList.size - 2 and the variant from 0 to arenaNumber - 1. Tile (5, 10) spawns at
        // pixel (80, 152).
        if (enemyList.size < 4 && enemiesToSpawn > 0) {
            int spawnPoint[] = (int[]) spawnList.get(Math.abs(random.nextInt()) % (spawnList.size - 1));
            spawnEnemy(Math.abs(random.nextInt()) % arenaNumber, spawnPoint[0] << 4, (spawnPoint[1] << 4) - 8);
        } else if (enemiesToSpawn <= 0 && enemyList.size == 0 && gameState != 2) {
            gameState = 2;
            stateTimer = 80;

            player.score += player.countdown;

            player.score += player.energy;
        }

        setClip(0, 0, screenWidth, screenHeight);

        int col = (screenWidth >> 5) + 1;

        while (--col >= 0) {
            for (int row = (screenHeight >> 5) + 1; --row >= 0;) {
                graphics.drawImage(tileImages[4], col << 5, row << 5, Graphics.TOP | Graphics.LEFT);
            }

        }

        // Centres the view on the player and clamps it to the map edge. With 13 columns and
        // player.x 100: 6 - 6 + 1 = 1, and offsetX = -(100 & 15) = -4.
        scrollX = (player.x >> 4) - (tileCols >> 1) + 1;

        if (scrollX < 0) {
            scrollX = 0;
            offsetX = 0;
        } else if (scrollX > 17 - tileCols) {
            scrollX = 17 - tileCols;
            offsetX = -14;
        } else {
            offsetX = -(player.x & 0xf);
        }

        scrollY = (player.y >> 4) - (tileRows >> 1) + 1;

        if (scrollY < 0) {
            scrollY = 0;
            offsetY = 0;
        } else if (scrollY > 17 - tileRows) {
            scrollY = 17 - tileRows;
            offsetY = -14;
        } else {
            offsetY = -(player.y & 0xf);
        }

        setClip(0, 0, screenWidth, screenHeight);

        int tileX = tileCols;

        while (--tileX >= 0) {
            for (int tileY = tileRows; --tileY >= 0;) {
                // Tile 0 is empty and left showing the background; any other value n is drawn with
                // tileImages[n - 1].
                byte tile = map.tiles[scrollX + tileX][scrollY + tileY];
                if (tile != 0) {
                    graphics.drawImage(tileImages[tile - 1], (tileX << 4) + offsetX, (tileY << 4) + offsetY, Graphics.TOP | Graphics.LEFT);
                }
            }

        }

        // Must come after scrollX/offsetX are set, since every sprite below is drawn at -camX,
        // -camY.
        updateCameraOffset();
        player.paint(graphics, -camX, -camY);

        // While the player's death runs, each frame adds an explosion at a random point within 24
        // pixels of the player.
        if (player.state == 2 && player.deathTimer > 8) {
            spawnEffect(1, (player.x - 24) + Math.abs(random.nextInt()) % 48, (player.y - 24) + Math.abs(random.nextInt()) % 48);
        }

        // player.visible serves as a one-shot request for a kind-2 effect, which updateEffects
        // keeps on the player until the shield runs out.
        if (player.visible) {
            spawnEffect(2, player.x, player.y);
            player.visible = false;
        }

        // Lives below zero switch to game over once; the state check stops the 50-frame timer from
        // being reset each frame.
        if (player.lives < 0 && gameState != 3) {
            gameState = 3;
            stateTimer = 50;
        }

        // Bullets, effects, enemies and pickups are drawn in this order, over the tiles and the
        // player.
        updateBullets();
        updateEffects();
        updateEnemies();
        updatePickups();

        switch (pendingEvent) {
            case 1:
                drawBanner(5);
                eventTimer--;

                if (eventTimer == 0) {
                    pendingEvent = 0;
                }
            break;

            case 2:
                drawBanner(4);
                eventTimer--;

                if (eventTimer == 0) {
                    pendingEvent = 0;
                }
            break;

            case 3:
                drawBanner(6);
                eventTimer--;

                if (eventTimer == 0) {
                    pendingEvent = 0;
                }
            break;

            case 4:
                drawBanner(7);
                eventTimer--;

                if (eventTimer == 0) {
                    pendingEvent = 0;
                }
            break;

            case 5:
                drawBanner(11);
                eventTimer--;

                if (eventTimer == 0) {
                    pendingEvent = 0;
                }
            break;
        }

        updateFade();

        if (gameState != 3) {
            textSprite.frame = 1;
            textSprite.setPosition(5, screenHeight - 20);
            textSprite.draw(graphics);

            textSprite.frame = 0;
            textSprite.setPosition(screenWidth - 48, screenHeight - 20);
            textSprite.draw(graphics);

            String s1;

            // Zero-pads the score to seven digits, so 1234 becomes "0001234"; digit d is taken
            // from the font at x 208 + d * 8.
            for (s1 = Integer.toString(player.score); s1.length() < 7; s1 = "0" + s1) {
            }

            for (int digit = 6; digit >= 0; digit--) {
                drawImageClipped(fontImage, 208 + (Integer.parseInt(s1.substring(digit, digit + 1)) << 3), 0, 8, 7, 0, 2 + (digit << 3), screenHeight - 8, 0);
            }

            for (s1 = Integer.toString(player.energy); s1.length() < 3; s1 = "0" + s1) {
            }

            for (int digit = 2; digit >= 0; digit--) {
                drawImageClipped(fontImage, 208 + (Integer.parseInt(s1.substring(digit, digit + 1)) << 3), 0, 8, 7, 0, (screenWidth - 40) + (digit << 3), screenHeight - 8, 0);
            }

            setClip(0, 0, screenWidth, screenHeight);

            graphics.drawImage(statusImage, 1, 1, 0);
            graphics.setColor(0xffffff);
            // The countdown bar is half the countdown in pixels wide, so a full 100 gives 50
            // pixels.
            graphics.fillRect(27, 3, player.countdown >> 1, 5);
            drawImageClipped(fontImage, 208 + (player.lives << 3), 0, 8, 7, 0, 12, 1, 0);
        }

        switch (gameState) {
            case 0:
                drawBanner(2);
                // Shows arena and round numbers with the glyph at x 288 between them.
                drawImageClipped(fontImage, 208 + (arenaNumber << 3), 0, 8, 7, 0, centerX - 12, centerY + 8, 0);
                drawImageClipped(fontImage, 288, 0, 8, 7, 0, centerX - 4, centerY + 8, 0);
                drawImageClipped(fontImage, 208 + (roundCount << 3), 0, 8, 7, 0, centerX + 4, centerY + 8, 0);

                // Play starts only when the timer has run out and any fade has finished.
                if (stateTimer > 0) {
                    stateTimer--;
                } 
                else if (phase == 2) {
                	// Round banner done - start playing
                    gameState = 1;
                    stateTimer = 80;
                }

                break;

            case 2:
                drawBanner(3);

                if (bonusFlag) {
                    spawnEffect(1, camX + Math.abs(random.nextInt()) % screenWidth, camY + Math.abs(random.nextInt()) % screenHeight);
                }

                if (stateTimer > 0) {
                    stateTimer--;

                    // With 30 frames left the fade-out starts, so loadArena runs once the timer is
                    // out and the screen is covered.
                    if (stateTimer == 30) {
                        beginFadeOut();
                    }
                } else if (phase == 2) {
                    loadArena();
                }

                break;

            // Unlike the round-clear state, game over calls finishGame as soon as the timer ends,
            // whether or not the fade has finished.
            case 3:
                drawBanner(12);

                if (stateTimer > 0) {
                    stateTimer--;

                    if (stateTimer == 30) {
                        beginFadeOut();
                    }
                } else {
                	// Game over - high score name entry or menu
                    finishGame();
                }

                break;
        }

        repaint();
    }

    protected final void updateCameraOffset() {
        // Converts tile scroll plus offset to world pixels: scrollX 1 with offsetX -4 gives camX
        // 20. Drawing at -camX then puts tile column 1 at screen x -4, as in the tile loop.
        camX = (scrollX << 4) - offsetX;
        camY = (scrollY << 4) - offsetY;
    }

    public final void shutdown() {
        enemyList.clear();
        bulletList.clear();
        effectList.clear();
        pickupList.clear();
        spawnList.clear();
        titleImage = null;

        System.gc();

        // The loop thread leaves run after the frame it is in.
        running = false;
    }

    protected final void keyPressed(int keyCode) {
        switch (getGameAction(keyCode)) {
            case UP:
                UP_PRESSED = true;
            break;

            case LEFT:
                LEFT_PRESSED = true;
            break;

            case RIGHT:
                RIGHT_PRESSED = true;
            break;

            case DOWN:
                DOWN_PRESSED = true;
            break;

            case FIRE:
                FIRE_PRESSED = true;
            break;
        }

        // The numeric keys 1, 3, 7 and 9 act as diagonals by setting two direction flags at once.
        if (keyCode == KEY_NUM3) {
            RIGHT_PRESSED = true;
            UP_PRESSED = true;
        }

        if (keyCode == KEY_NUM1) {
            LEFT_PRESSED = true;
            UP_PRESSED = true;
        }

        if (keyCode == KEY_NUM7) {
            LEFT_PRESSED = true;
            DOWN_PRESSED = true;
        }

        if (keyCode == KEY_NUM9) {
            RIGHT_PRESSED = true;
            DOWN_PRESSED = true;
        }
    }

    protected final synchronized void keyReleased(int keyCode) {
        // Releasing the star key during play returns to the menu between frames: updatePlay
        // holds the same lock.
        if (keyCode == KEY_STAR && gameState == 1) {
            resetToMenu();
        }

        switch (getGameAction(keyCode)) {
            case UP:
                UP_PRESSED = false;
            break;

            case LEFT:
                LEFT_PRESSED = false;
            break;

            case RIGHT:
                RIGHT_PRESSED = false;
            break;

            case DOWN:
                DOWN_PRESSED = false;
            break;

            case FIRE:
                FIRE_PRESSED = false;
                // Releasing fire is the only place the fire latch is cleared, so every fire action
                // needs a fresh press.
                fireLatched = false;
            break;
        }

        if (keyCode == KEY_NUM3) {
            RIGHT_PRESSED = false;
            UP_PRESSED = false;
        }

        if (keyCode == KEY_NUM1) {
            LEFT_PRESSED = false;
            UP_PRESSED = false;
        }

        if (keyCode == KEY_NUM7) {
            LEFT_PRESSED = false;
            DOWN_PRESSED = false;
        }

        if (keyCode == KEY_NUM9) {
            RIGHT_PRESSED = false;
            DOWN_PRESSED = false;
        }
    }

    protected final void hideNotify() {
        super.hideNotify();

        // Hiding the screen during play returns to the menu, from which fire resumes the game.
        if (running) {
            pauseIfPlaying();
        }
    }

    protected final void showNotify() {
        super.showNotify();
    }

    public final synchronized void pauseIfPlaying() {
        if (gameState == 1) {
            resetToMenu();

            // Stops a fire key held through the pause from picking a menu entry at once.
            if (FIRE_PRESSED) {
                fireLatched = true;
            }
        }
    }

    public static final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void startArena() {
        setClip(0, 0, screenWidth, screenHeight);
        intro = null;
        // Player starts at pixel (128, 216). roundCount is set to 0 because loadArena increments
        // it before loading, so the first map loaded is round 1 of arena 1.
        map = new TileMap(256, 256);
        pendingEvent = 0;
        eventTimer = 0;
        
        player.start(128, 216);
        
        roundCount = 0;
        arenaNumber = 1;
        loadArena();
    }

    public final void startIntro() {
        // The intro is drawn in a 128x128 box at the screen centre; drawBorders blacks out the
        // rest.
        setClip(centerX - 64, centerY - 64, 128, 128);
        clearLists();
        map = null;
        intro = new IntroSequence(centerX, centerY);
        intro.reset();
        beginFadeIn();
        gameState = 4;
    }

    public final void startCredits() {
        setClip(centerX - 64, centerY - 64, 128, 128);
        clearLists();
        map = null;
        intro = new IntroSequence(centerX, centerY);
        intro.start();
        // On the ending screen player.velocityY holds the credits' y position, starting just below
        // the screen. fadeStep 0 with phase 2 means no fade overlay.
        player.velocityY = screenHeight + 2;
        player.frameTimer = 4;
        fadeStep = 0;
        phase = 2;
        gameState = 5;
    }

    public final void resetToMenu() {
        setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Sets the menu counters: the first switch to the high-score table comes after 100 frames,
        // and the prompt blink starts at 12.
        scrollY = 100;
        scrollX = 0;
        offsetX = 12;
        menuIndex = 0;
        beginFadeIn();
        gameState = 6;
    }

    public final void finishGame() {
        introShown = false;
        // 10 means no table row is being edited; drawHighScores compares rows against it, and no
        // row has index 10.
        highIndex = 10;

        boolean flag = false;

        // Scanning from the bottom leaves highIndex at the highest slot the score reaches. With
        // scores 5000, 4000, 3000, 2000, 1000 and a score of 3500, slots 4, 3 and 2 match, so
        // highIndex is 2. A tie goes above the stored entry.
        for (int i = 4; i >= 0; i--) {
            if (player.score >= highScores[i]) {
                flag = true;
                highIndex = i;
            }
        }

        player.cooldown = 16;
        player.frameTimer = 2;

        if (flag) {
            // Moves slots highIndex to 3 down one place; the old fifth entry is dropped.
            for (int k = 3; k >= highIndex; k--) {
                highScores[k + 1] = highScores[k];
                highNames[k + 1] = highNames[k];
            }

            highScores[highIndex] = player.score;
            highNames[highIndex] = "";
            drawScoreTable();
            camX = 0;
            camY = 0;
            beginFadeIn();
            gameState = 7;
        } else {
            resetToMenu();
        }
    }

    public final void drawScoreTable() {
        // Same tiled background as the menu, but taken 32 pixels further left in titleImage.
        int col = (screenWidth >> 5) + 1;

        while (--col >= 0) {
            for (int row = (screenHeight >> 5) + 1; --row >= 0;) {
                setClip(col << 5, row << 5, 32, 32);
                graphics.drawImage(titleImage, (col << 5) - 32, (row << 5) - 64, Graphics.TOP | Graphics.LEFT);
            }

        }

        setClip(centerX - 63, 5, 128, 63);
        graphics.drawImage(titleImage, centerX - 63, 5, Graphics.TOP | Graphics.LEFT);
        textSprite.frame = 14;
        textSprite.setPosition(centerX - 41, 5);
        textSprite.draw(graphics);

        int left = centerX - 24;

        graphics.setColor(0);
        graphics.fillRect(left - 8, 16, 64, 64);
        graphics.fillRect(left - 8, 86, 64, 10);

        // Draws the 28-cell letter grid used by name entry: rows of 6 letters at y 24 to 48, then
        // two letters and two more glyphs on the row at y 56. The cell positions match the cursor
        // maths in state 7.
        for (int i = 0; i <= 5; i++) {
            drawGlyph(i << 3, 0, 8, 8, left + (i << 3), 24);
            drawGlyph(i + 6 << 3, 0, 8, 8, left + (i << 3), 32);
            drawGlyph(i + 12 << 3, 0, 8, 8, left + (i << 3), 40);
            drawGlyph(i + 18 << 3, 0, 8, 8, left + (i << 3), 48);

            if (i < 2) {
                drawGlyph(i + 24 << 3, 0, 8, 8, left + (i << 3), 56);
            }
        }

        drawGlyph(296, 0, 8, 8, left + 14, 56);
        drawGlyph(304, 0, 8, 8, left + 22, 56);
    }

    public final void drawCentredText(String s, int y) {
        byte bytes[] = s.getBytes();

        for (int idx = 0; idx < bytes.length; idx++) {
            if (bytes[idx] >= '0' && bytes[idx] <= '9') {
                // Centring uses half the byte count, rounded down, times 8. "greets to" has 9
                // bytes, so it starts at centerX - 32; spaces take up width but draw nothing.
                drawGlyph(208 + (bytes[idx] - '0' << 3), 0, 8, 8, (centerX - ((bytes.length >> 1) << 3)) + (idx << 3), y);
            } else if (bytes[idx] != ' ') {
                drawGlyph(bytes[idx] - 'a' << 3, 0, 8, 8, (centerX - ((bytes.length >> 1) << 3)) + (idx << 3), y);
            }
        }

    }

    public final void drawGlyph(int srcX, int srcY, int width, int height, int destX, int destY) {
        // Clips to the 8x8 target and draws the whole font image shifted so that source x lands on
        // destX; only that glyph shows.
        setClip(destX, destY, width, height);
        graphics.drawImage(fontImage, destX - srcX, destY - srcY, Graphics.TOP | Graphics.LEFT);
    }

    public final void beginFadeIn() {
        // The fade-in runs fadeStep 4 down to 0 and then to -1, where updateFade sets phase 2. The
        // step changes every frame after the first two, so the fade takes about six frames.
        fadeTimer = 2;
        fadeStep = 4;
        phase = 1;
    }

    public final void beginFadeOut() {
        fadeTimer = 2;
        fadeStep = 0;
        phase = 0;
    }

    public final void updateFade() {
        int col;

        switch (phase) {
            case 0:
                // fadeTimer starts at 2 and is then reset to 1, so the first step is held for two
                // frames and later steps for one.
                fadeTimer--;

                if (fadeTimer == 0) {
                    fadeTimer = 1;
                    fadeStep++;
                }

                if (fadeStep <= 4) {
                    for (col = 0; col <= screenWidth >> 5; col++) {
                        for (int row = 0; row <= screenHeight >> 5; row++) {
                            // The fader strip holds 32-pixel frames; fadeStep chooses one, and it
                            // is tiled over the screen with the +1 cell covering the edges.
                            drawImageClipped(faderImage, fadeStep << 5, 0, 32, 32, 0, col << 5, row << 5, 0);
                        }
                    }
                } else {
                    // On completion fadeStep is kept at 4, and the phase 2 case below draws that
                    // overlay every frame. The screen stays covered after a fade-out until a
                    // fade-in starts.
                    phase = 2;
                    fadeStep = 4;

                    for (col = 0; col <= screenWidth >> 5; col++) {
                        for (int row = 0; row <= screenHeight >> 5; row++) {
                            drawImageClipped(faderImage, fadeStep << 5, 0, 32, 32, 0, col << 5, row << 5, 0);
                        }
                    }
                }

                break;

            case 1:
                fadeTimer--;

                if (fadeTimer == 0) {
                    fadeTimer = 1;
                    fadeStep--;
                }

                if (fadeStep >= 0) {
                    for (col = 0; col <= screenWidth >> 5; col++) {
                        for (int row = 0; row <= screenHeight >> 5; row++) {
                            drawImageClipped(faderImage, fadeStep << 5, 0, 32, 32, 0, col << 5, row << 5, 0);
                        }
                    }
                } else {
                    phase = 2;
                    fadeStep = 0;
                }

                break;

            case 2:
                // After a fade-in fadeStep is 0 and nothing is drawn; after a fade-out it is 4 and
                // the covering frame keeps being drawn.
                if (fadeStep > 0) {
                    for (col = 0; col <= screenWidth >> 5; col++) {
                        for (int row = 0; row <= screenHeight >> 5; row++) {
                            drawImageClipped(faderImage, fadeStep << 5, 0, 32, 32, 0, col << 5, row << 5, 0);
                        }
                    }

                }

                break;
        }
    }

    public final void updateBullets() {
        // Walks the list backwards so that removeAt(i) does not skip the next bullet.
        for (int i = bulletList.size - 1; i >= 0; i--) {
            Bullet bullet = (Bullet) bulletList.get(i);
            bullet.update(-camX, -camY, screenWidth, screenHeight, map);

            // A bullet can hit the player only during live play, and each hit calls tickCountdown.
            if (gameState == 1 && bullet.collide(player, 1, false)) {
                player.tickCountdown();
            }

            if (bullet.expired) {
                bulletList.removeAt(i);
            } else {
                bullet.paint(graphics, -camX, -camY);
            }
        }

    }

    public final void spawnEffect(int kind, int x, int y) {
        FrameAnimation frameAnimation = new FrameAnimation(teleportImage, 24, 25);
        frameAnimation.init(kind, x, y);
        effectList.add(frameAnimation);
    }

    public final void updateEffects() {
        for (int i = effectList.size - 1; i >= 0; i--) {
            FrameAnimation frameAnimation = (FrameAnimation) effectList.get(i);
            // Kind-2 effects follow the player and are marked finished once the shield reaches 0.
            if (frameAnimation.kind == 2) {
                frameAnimation.setPosition(player.x, player.y);
                if (player.shield == 0) {
                    frameAnimation.finished = true;
                }
            }

            frameAnimation.tick();

            if (frameAnimation.finished) {
                effectList.removeAt(i);
            } else {
                frameAnimation.paint(graphics, -camX, -camY);
            }
        }

    }

    public final void spawnEnemy(int variant, int x, int y) {
        Enemy enemy = new Enemy(monstersImage, 24, 25);
        enemy.setup(variant, x, y, arenaNumber);
        enemyList.add(enemy);
        // Each enemy appears with a kind-0 effect at its spawn point.
        spawnEffect(0, x, y);
    }

    public final void updateEnemies() {
        for (int i = enemyList.size - 1; i >= 0; i--) {
            Enemy enemy = (Enemy) enemyList.get(i);
            enemy.act(map, bulletList, player, bulletsImage, -camX, -camY, screenWidth, screenHeight);

            if (!enemy.dead) {
                // Bullets are tested against each live enemy, and any bullet that expires is
                // removed here. The list can shrink during the loop, which is why it also runs
                // backwards.
                for (int j = bulletList.size - 1; j >= 0; j--) {
                    Bullet bullet = (Bullet) bulletList.get(j);

                    if (bullet.collide(enemy, 0, false)) {
                        enemy.takeHit();
                    }

                    if (bullet.expired) {
                        bulletList.removeAt(j);
                    }
                }
            }

            if (enemy.dead) {
                // Enemies that end with 4 or more hits add a six-explosion burst, the bonus
                // sparkle flag and 100 points. Every kill drops three pickups, adds 5 points and
                // lowers the quota; bosses start at 0, so killing one takes it to -1, which still
                // counts as cleared.
                if (enemy.hits >= 4) {
                    for (int k = 0; k < 6; k++) {
                        spawnEffect(1, (enemy.x - 24) + Math.abs(random.nextInt()) % 48, (enemy.y - 24) + Math.abs(random.nextInt()) % 48);
                    }

                    bonusFlag = true;
                    player.score += 100;
                    spawnPickup(enemy.x, enemy.y);
                    spawnPickup(enemy.x, enemy.y);
                    spawnPickup(enemy.x, enemy.y);
                } else {
                    spawnEffect(1, enemy.x, enemy.y);
                    spawnPickup(enemy.x, enemy.y);
                    spawnPickup(enemy.x, enemy.y);
                    spawnPickup(enemy.x, enemy.y);
                }

                enemyList.removeAt(i);
                enemiesToSpawn--;
                player.score += 5;
            } else {
                enemy.paint(graphics, -camX, -camY, screenWidth, screenHeight);
            }
        }

    }

    public final void spawnPickup(int x, int y) {
        Bouncer bounce = new Bouncer(bonusImage, 16, 16);

        // The first score limit passed decides the pickup level, and that limit is raised. If
        // levelTwoLimit were 5000 and the score 6000, but not over levelOneLimit, the pickup gets
        // level 2 and the limit becomes 10000.
        if (player.score > player.levelOneLimit) {
            bounce.init(x, y, random, 1);
            player.levelOneLimit = player.levelOneLimit * 2;
        } else if (player.score > player.levelTwoLimit) {
            bounce.init(x, y, random, 2);
            player.levelTwoLimit += 5000;
        } else if (player.score > player.levelThreeLimit) {
            bounce.init(x, y, random, 3);
            player.levelThreeLimit = player.levelThreeLimit * 2;
        } else {
            bounce.init(x, y, random, 0);
        }

        pickupList.add(bounce);
    }

    public final void updatePickups() {
        for (int i = pickupList.size - 1; i >= 0; i--) {
            Bouncer pickup = (Bouncer) pickupList.get(i);
            // Pickups bounce within the 256x256 pixel map.
            pickup.move(map, 256, 256);

            if (pickup.collide(player, 0, false)) {
                player.score += 100;

                // kind values 3, 4 and 5 pick the weapon, countdown-refill and extra-life
                // effects; each also sets a 50-frame banner.
                if (pickup.kind == 3) {
                    pendingEvent = 2;
                    eventTimer = 50;
                    player.weapon++;
                }

                if (pickup.kind == 4) {
                    pendingEvent = 1;
                    eventTimer = 50;
                    player.countdown = 100;
                }

                if (pickup.kind == 5) {
                    pendingEvent = 3;
                    eventTimer = 50;
                    player.lives++;
                }
            }

            if (pickup.dead) {
                pickupList.removeAt(i);
            } else {
                pickup.paint(graphics, -camX, -camY);
            }
        }
    }

    public final void clearLists() {
        enemyList.clear();
        bulletList.clear();
        effectList.clear();
        pickupList.clear();
        spawnList.clear();

        System.gc();
    }

    public final void loadArena() {
        // Lists are emptied first because map.load adds spawn points to spawnList.
        clearLists();
        stateTimer = 80;
        gameState = 0;
        bonusFlag = false;
        roundCount++;

        // Each arena has rounds 1 to 4, and round 5 is its boss. The boss background uses the
        // arena number before it is raised, and loadBossForLevel uses the raised number, so arena
        // 1's boss is case 2.
        if (roundCount == 5) {
        	// Boss round: reuse the fourth round's map and move on to the next arena
            try {
				map.load(Integer.toString(roundCount - 1), arenaNumber, spawnList);
			} catch (IOException e) {
				
			}
			map.drawBackground(arenaNumber);
			// Copies the 32x32 slice of titleImage at x (arenaNumber - 1) * 32, y 64 into the
			// background cell: arena 1 uses x 0 and arena 2 uses x 32.
			tileImages[4].getGraphics().drawImage(titleImage, -(arenaNumber - 1 << 5), -64, Graphics.TOP | Graphics.LEFT);
            
            arenaNumber++;
            roundCount = 0;
            loadBossForLevel();
        } else {
        	// All arenas done: show the ending
            if (roundCount == 1 && arenaNumber == 5) {
                startCredits();
                return;
            } else {
            	// Regular round: load its map
            	try {
            		System.out.println("initArena()");
            		// The round number, as a string, selects the map to load; a failed load is
            		// ignored and the current map is kept.
            		map.load(Integer.toString(roundCount), arenaNumber, spawnList);
            	} catch (IOException e) { }
            	System.out.println("paint grid");
            	map.drawBackground(arenaNumber);
            	System.out.println("paint grid done");
            }

            enemiesToSpawn = 20;
            tileImages[4].getGraphics().drawImage(titleImage, -(arenaNumber - 1 << 5), -64, Graphics.TOP | Graphics.LEFT);
        }

        beginFadeIn();
        // The player is reset and a kind-2 effect is placed on them at the start of every round
        // and boss fight.
        player.reset();
        spawnEffect(2, player.x, player.y);

        System.gc();
    }

    public final void loadBossForLevel() {
    	try {
            // Each boss is placed at the horizontal centre, 64 pixels above the bottom edge.
            // Setting enemiesToSpawn to 0 stops updatePlay from spawning, so the fight ends when
            // the boss is removed.
            switch (arenaNumber) {
	            case 2:
		        	Enemy enemy1 = new Enemy(Image.createImage("/bigboss1.png"), 64, 46);
		            enemy1.setup(4, centerX, screenHeight - 64, 100);
		            enemy1.placeBar(screenWidth, screenHeight);
		            enemyList.add(enemy1);
		            enemiesToSpawn = 0;
	            	break;
	            	
	            case 3:
		        	Enemy enemy2 = new Enemy(Image.createImage("/bigboss2.png"), 64, 64);
		            enemy2.setup(5, centerX, screenHeight - 64, 100);
		            enemy2.placeBar(screenWidth, screenHeight);
		            enemyList.add(enemy2);
		            enemiesToSpawn = 0;
	            	break;
	            	
	            case 4:
		        	Enemy enemy3 = new Enemy(Image.createImage("/bigboss3.png"), 52, 53);
		            enemy3.setup(6, centerX, screenHeight - 64, 100);
		            enemy3.placeBar(screenWidth, screenHeight);
		            enemyList.add(enemy3);
		            enemiesToSpawn = 0;
	            	break;
	            	
	            case 5:
		        	Enemy enemy4 = new Enemy(Image.createImage("/bigboss4.png"), 64, 64);
		            enemy4.setup(7, centerX, screenHeight - 64, 100);
		            enemy4.placeBar(screenWidth, screenHeight);
		            enemyList.add(enemy4);
		            enemiesToSpawn = 0;
	            	break;
            }
    	} catch (IOException e) {}
    }

    public final void loadHighScores() {
        RecordStorage storage = new RecordStorage("SmashMeleeHS");
        highScores = new int[5];
        highNames = new String[5];
        highIndex = 0;

        try {
            // An existing store holds five pairs of int score and UTF name, read in rank order and
            // lowercased so they can be drawn from the a-z glyphs. Without one, every slot gets
            // 1000 and "pix" and this is saved.
            if (storage.load()) {
                for (int i = 0; i < 5; i++) {
                    highScores[i] = storage.input.readInt();
                    highNames[i] = storage.input.readUTF().toLowerCase();
                }
            } else {
                for (int j = 0; j < 5; j++) {
                    highScores[j] = 1000;
                    highNames[j] = "pix";
                    storage.output.writeInt(1000);
                    storage.output.writeUTF("pix");
                }

                storage.save();
            }
        } catch (IOException e) {
        }
    }

    public final void saveHighScores() {
        RecordStorage storage = new RecordStorage("SmashMeleeHS");

        try {
            // Writes the pairs in the order loadHighScores reads them.
            for (int i = 0; i < 5; i++) {
                storage.output.writeInt(highScores[i]);
                storage.output.writeUTF(highNames[i]);
            }

            storage.save();
        } catch (IOException e) {
            System.out.println(e);
        }
    }

    public final void drawHighScores(Graphics g) {
        int x0 = centerX - 60;
        int y0 = screenHeight - 56;

        for (int i = 0; i < 5; i++) {
            // The row being edited is hidden while player.cooldown is 6 or more, so it blinks;
            // highIndex 10 hides none.
            if (i != highIndex || player.cooldown < 6) {
                String s;

                for (s = Integer.toString(highScores[i]); s.length() < 7; s = "0" + s) {
                }

                // Each row is 8 pixels high, with the rank digit, the glyph at x 288, seven score
                // digits from x0 + 16 and the name from x0 + 96.
                drawImageClipped(fontImage, 208 + (i + 1 << 3), 0, 8, 8, 0, x0, y0 + (i << 3), Graphics.TOP | Graphics.LEFT);
                drawImageClipped(fontImage, 288, 0, 8, 8, 0, x0 + 8, y0 + (i << 3), Graphics.TOP | Graphics.LEFT);

                for (int j = 6; j >= 0; j--) {
                    drawImageClipped(fontImage, 208 + (Integer.parseInt(s.substring(j, j + 1)) << 3), 0, 8, 8, 0, x0 + 16 + (j << 3), y0 + (i << 3), Graphics.TOP | Graphics.LEFT);
                }

                byte bytes[] = highNames[i].getBytes();

                for (int k = 0; k < bytes.length; k++) {
                    drawImageClipped(fontImage, (bytes[k] - 'a') << 3, 0, 8, 8, 0, x0 + 96 + (k << 3), y0 + (i << 3), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    public final void drawBanner(int frameIndex) {
        textSprite.frame = frameIndex;
        // The banner frames are 82x12, so this centres them: 41 and 6 are half the width and
        // height.
        textSprite.setPosition(centerX - 41, centerY - 6);
        textSprite.draw(graphics);
    }

    /**
     * dummy is ignored. The method clips like drawGlyph but with any image and anchor.
     */
    public final void drawImageClipped(Image source, int srcX, int srcY, int width, int height, int dummy, int destX, int destY, int anchor) {
        setClip(destX, destY, width, height);
        graphics.drawImage(source, destX - srcX, destY - srcY, anchor);
    }
    
    public final void drawBorders() {
        // Blacks out everything outside the 128x128 box at the screen centre where the intro and
        // ending are drawn; rectangles running past the edge are cut off by the full-screen clip.
        setClip(0, 0, screenWidth, screenHeight);
        
        graphics.setColor(0x000);
        
        // Left
    	graphics.fillRect(0, 0, centerX - 64, screenHeight);
    	
    	// Right
    	graphics.fillRect(centerX + 64, 0, screenWidth, screenHeight);

    	// Top
    	graphics.fillRect(0, 0, screenWidth, centerY - 64);
    	
    	// Bottom
    	graphics.fillRect(0, centerY + 64, screenWidth, screenHeight);
	}    
}
