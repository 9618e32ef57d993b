/*
 * Drives the game's intro with two Sprite objects: a 128x128 background, and a sheet of 24x25
 * character cells whose positions and frame indexes are rewritten on each tick. The fields timer,
 * stepCount, imgX, imgY, imgFrame and speed are scratch counters shared by every stage and by both
 * halves. When a stage ends it presets them for the next one, so each stage body assumes the
 * values the previous stage left. Positions are kept relative to originX/originY, the area's
 * top-left corner. paintEntry clips each sprite to the area around SmashMeleeCanvas's center,
 * while paintExit draws without that clip.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.game.Sprite;

/**
 * Two-part animated intro on a 128x128 area; reset()/paintEntry() play the opening and
 * start()/paintExit() play the closing. Each paint call advances one tick and stage selects the
 * current step.
 */
public final class IntroSequence {
   /**
    * Tick countdown that sets how many paint calls pass per animation step; stages act when it
    * reaches zero (or three in entry stage 1) and then reload it.
    */
   int timer;
   /**
    * Counts animation steps left in stages that end after a fixed number of frame changes, such as
    * ten in the first entry stage.
    */
   int stepCount;
   Sprite screen;
   Sprite character;
   int originX;
   int originY;
   int stage;
   /**
    * imgX and imgY hold the moving figure's offset inside the area; values below 0 or above 128
    * place it outside, e.g. -24 puts a 24-pixel-wide cell just past the left edge.
    */
   int imgX;
   int imgY;
   /**
    * Step and direction for paintExit's moves and frame ping-pong; flipping its sign reverses
    * them.
    */
   int speed;
   /**
    * Holds a frame index while the single character sprite is borrowed to draw another figure.
    */
   int imgFrame;

   public IntroSequence(int centerX, int centerY) {
      // The area is 128 pixels square, so subtracting 64 turns the given center into its top-left
      // corner; e.g. center (88, 104) gives origin (24, 40).
      this.originX = centerX - 64;
      this.originY = centerY - 64;
      this.stage = 0;

      try {
         this.screen = new Sprite(Image.createImage("/back.png"), 128, 128);
         this.character = new Sprite(Image.createImage("/sprites.png"), 24, 25);
      } catch (IOException e) {
      }

   }

   public final void reset() {
      this.stage = 0;
      this.screen.frame = 0;
      this.screen.setPosition(this.originX, this.originY);
      this.character.frame = 0;
      // (12, 38) is the resting spot of the idle figure in the first entry stages.
      this.character.setPosition(this.originX + 12, this.originY + 38);
      this.timer = 6;
      this.stepCount = 10;
   }

   public final void paintEntry(Graphics g) {
      // Clipping is centered on SmashMeleeCanvas's center, so the center given to the constructor
      // must match it for sprites to line up with the clip.
      this.screen.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
      switch(this.stage) {
      case 0:
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 6;
            // Frames 0 to 2 loop, since 3 is sent back to 0; after ten changes (60 ticks) the
            // stage ends with the second figure placed at the right edge, x 128.
            this.character.nextFrame();
            if (this.character.frame == 3) {
               this.character.frame = 0;
            }

            --this.stepCount;
            if (this.stepCount == 0) {
               ++this.stage;
               this.stepCount = 10;
               this.imgX = 128;
               this.imgY = 5;
            }
         }
         break;
      case 1:
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         // One sprite draws two figures: the idle frame is saved, the sprite moves to (imgX, imgY)
         // with frame 4, then position and frame are put back so the idle cycle carries on.
         this.imgFrame = this.character.frame;
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.frame = 4;
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         this.character.setPosition(this.originX + 12, this.originY + 38);
         this.character.frame = this.imgFrame;
         --this.timer;
         // The timer runs from 6 down to 0, so the figure slides 2 pixels left once per 6 ticks,
         // on the tick it reads 3; going from 128 to 14 takes 57 moves.
         if (this.timer == 3) {
            this.imgX -= 2;
            if (this.imgX <= 14) {
               ++this.stage;
               this.imgX = 14;
               this.imgY = 63;
               // Because 2 is not 0, the idle-frame check below does not fire on the tick the
               // stage changes.
               this.timer = 2;
            }
         }

         if (this.timer == 0) {
            this.timer = 6;
            this.character.nextFrame();
            if (this.character.frame == 3) {
               this.character.frame = 0;
            }
         }
         break;
      case 2:
         // The idle figure is no longer drawn; frames 4 and 5 stand stacked at x 14 while frame 3
         // rises from y 63 by one pixel every 2 ticks.
         this.imgFrame = this.character.frame;
         this.character.setPosition(this.originX + 14, this.originY + 5);
         this.character.frame = 4;
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         this.character.setPosition(this.originX + 14, this.originY + 21);
         this.character.frame = 5;
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.frame = 3;
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         --this.timer;
         if (this.timer == 0) {
            --this.imgY;
            this.timer = 2;
            // At y 21 the rising figure reaches frame 5's spot; the next stage keeps frame 4 set
            // on the sprite and starts it from (14, 5).
            if (this.imgY <= 21) {
               this.imgX = 14;
               this.imgY = 5;
               ++this.stage;
               this.character.frame = 4;
            }
         }
         break;
      case 3:
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         --this.timer;
         if (this.timer == 0) {
            --this.imgY;
            ++this.imgX;
            this.timer = 2;
            // Moving up and right one pixel per 2 ticks, the 25-pixel-tall cell is fully above the
            // area once y drops below -24, which is 30 moves from y 5.
            if (this.imgY < -24) {
               ++this.stage;
               this.imgX = -24;
               this.imgY = 88;
               // Swaps the frame list so nextFrame loops cells 6, 7, 8, 7, and moves the
               // background on one frame.
               this.character.frames = new int[]{6, 7, 8, 7};
               this.character.frame = 0;
               this.imgFrame = 0;
               this.screen.nextFrame();
            }
         }
         break;
      case 4:
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 2;
            this.character.nextFrame();
         }

         // Moves 2 pixels every tick while the cells change every 2 ticks; starting from -24 it
         // passes 64 after 45 ticks and is held at 64.
         this.imgX += 2;
         if (this.imgX > 64) {
            this.imgX = 64;
            this.character.frames = new int[]{9, 10, 11, 12};
            this.character.frame = 0;
            this.timer = 3;
            ++this.stage;
         }
         break;
      case 5:
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.drawClipped(g, SmashMeleeCanvas.centerX, SmashMeleeCanvas.centerY);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 3;
            this.character.nextFrame();
            // nextFrame wraps to 0 after the fourth cell, so cells 9 to 12 play once, 3 ticks
            // each; past stage 5 only the background is painted.
            if (this.character.frame == 0) {
               ++this.stage;
            }
         }
         break;
      default:
         break;
      }

   }

   public final void start() {
      this.stage = 0;
      // The closing starts on background frame 2, with the walker off the right edge at x 128 and
      // imgFrame 16 stepping up by speed 1.
      this.screen.frame = 2;
      this.screen.setPosition(this.originX, this.originY);
      this.character.frame = 16;
      this.imgX = 128;
      this.speed = 1;
      this.imgY = 5;
      this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
      this.timer = 6;
      this.stepCount = 10;
      this.imgFrame = 16;
   }

   public final void paintExit(Graphics g) {
      // draw clips only to the cell, not to the 128x128 area, so figures partly past the edges
      // still show outside it.
      this.screen.draw(g);
      switch(this.stage) {
      case 0:
         this.character.setPosition(this.originX + 32, this.originY + 90);
         this.character.frame = 22;
         this.character.draw(g);
         this.character.setPosition(this.originX + this.imgX, this.originY + 90);
         this.character.frame = this.imgFrame;
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 2;
            // Every 2 ticks the frame moves by speed and reverses at 18 and 16, giving 16, 17, 18,
            // 17, 16, 17 and so on.
            this.imgFrame += this.speed;
            if (this.imgFrame == 18 || this.imgFrame == 16) {
               this.speed = -this.speed;
            }
         }

         --this.imgX;
         // Moving one pixel per tick from 128, the walker drops below 56 after 73 ticks.
         if (this.imgX < 56) {
            this.timer = 3;
            this.character.frame = 0;
            this.imgX = 128;
            this.speed = -2;
            this.imgY = 5;
            ++this.stage;
            this.stepCount = 45;
            this.imgFrame = 19;
         }
         break;
      case 1:
         this.character.setPosition(this.originX + 32, this.originY + 90);
         this.character.frame = 23;
         this.character.draw(g);
         this.character.setPosition(this.originX + 56, this.originY + 90);
         this.character.frame = 24;
         this.character.draw(g);
         // stepCount counts down from 45 and stops at zero; no method here moves stage past 1.
         if (this.stepCount > 0) {
            --this.stepCount;
         }

         this.character.setPosition(this.originX + 48, this.originY + 66);
         this.character.frame = this.imgFrame;
         this.character.draw(g);
         --this.timer;
         // Frames 19 to 21 loop every 6 ticks; the first change comes after 3 ticks because the
         // stage started with timer 3.
         if (this.timer == 0) {
            this.timer = 6;
            ++this.imgFrame;
            if (this.imgFrame == 22) {
               this.imgFrame = 19;
            }
         }
         break;
      case 2:
         this.character.setPosition(this.originX + 32, this.originY + 90);
         this.character.frame = 23;
         this.character.draw(g);
         this.character.setPosition(this.originX + 56, this.originY + 90);
         this.character.frame = 24;
         this.character.draw(g);
         this.character.setPosition(this.originX + 48, this.originY + 66);
         this.character.frame = this.imgFrame;
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 6;
            ++this.imgFrame;
            if (this.imgFrame == 22) {
               this.imgFrame = 19;
            }
         }
         break;
      case 3:
         this.screen.frame = 1;
         // Draws the sprite as the last draw call left it, so on the first tick of this stage the
         // figure from the stage before is drawn again.
         this.character.draw(g);
         this.character.setPosition(this.originX + this.imgX, this.originY + this.imgY);
         this.character.frame = 4;
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 3;
            // Every 3 ticks the figure moves by speed: left at -2 until x passes -24, then from
            // -22 rightward at 2, dropping one pixel per move, until x passes 128.
            this.imgX += this.speed;
            if (this.speed > 0) {
               ++this.imgY;
            }

            if (this.imgX < -24) {
               this.speed = 2;
               this.imgX = -22;
               this.timer = 2;
            }

            if (this.imgX > 128) {
               this.timer = 2;
               ++this.stage;
               this.imgX = 128;
               this.character.frames = new int[]{13, 14, 15, 14};
               this.character.frame = 0;
            }
         }
         break;
      case 4:
         // y is fixed at 88 and x drops one pixel per tick, so from 128 the walker passes -24
         // after 153 ticks.
         this.character.setPosition(this.originX + this.imgX, this.originY + 88);
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 2;
            this.character.nextFrame();
         }

         --this.imgX;
         if (this.imgX < -24) {
            this.imgX = 128;
            this.character.frames = new int[]{16, 17, 18, 17};
            this.character.frame = 0;
            this.timer = 3;
            ++this.stage;
         }
         break;
      case 5:
         this.character.setPosition(this.originX + this.imgX, this.originY + 88);
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 2;
            this.character.nextFrame();
         }

         --this.imgX;
         if (this.imgX < -24) {
            this.imgX = 128;
            // A three-cell loop for the last stages, shown at the idle spot (12, 38).
            this.character.frames = new int[]{19, 20, 21};
            this.character.frame = 0;
            this.character.setPosition(this.originX + 12, this.originY + 38);
            this.stepCount = 10;
            this.timer = 3;
            ++this.stage;
         }
         break;
      case 6:
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 6;
            this.character.nextFrame();
            --this.stepCount;
            // After ten changes of 6 ticks each, the background returns to frame 0 and stage 7
            // loops the cells with no end.
            if (this.stepCount == 0) {
               ++this.stage;
               this.stepCount = 10;
               this.screen.frame = 0;
            }
         }
         break;
      case 7:
         this.character.draw(g);
         --this.timer;
         if (this.timer == 0) {
            this.timer = 6;
            this.character.nextFrame();
         }
         break;
      default:
         break;
      }
   }
}
