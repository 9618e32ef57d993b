/*
 * Draws one cell of a sprite sheet by offsetting the whole image so that cell lands at (x, y),
 * with the Graphics clipped to the cell's rectangle. frames maps the animation index frame to a
 * cell number, and nextFrame steps through it, so callers can swap frames to play any cell order.
 * It also offers a bounding-box overlap test.
 */
package veldedex.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
   Image image;
   public int x;
   public int y;
   int frameWidth;
   int frameHeight;
   /**
    * Cell numbers in play order; frame indexes this array, not the sheet.
    */
   public int[] frames;
   public int frame;
   public boolean stackedVertically;
   boolean flipped;

   public Sprite(Image image, int frameWidth, int frameHeight) {
      this.image = image;
      this.frameWidth = frameWidth;
      this.frameHeight = frameHeight;
      // A cell as wide as the image means the cells sit in one column; otherwise they run in one
      // row. E.g. a 128x384 image with 128x128 cells gives three frames, 0 to 2.
      if (this.frameWidth == image.getWidth()) {
         this.stackedVertically = true;
         this.frames = new int[image.getHeight() / this.frameHeight];

         for(int i = 0; i < image.getHeight() / this.frameHeight; ++i) {
            this.frames[i] = i;
         }
      } else {
         this.frames = new int[image.getWidth() / this.frameWidth];

         for(int i = 0; i < image.getWidth() / this.frameWidth; ++i) {
            this.frames[i] = i;
         }
      }

      this.y = 0;
      this.x = 0;
      this.frame = 0;
   }

   public Sprite() {
      this.y = 0;
      this.x = 0;
      this.frame = 0;
   }

   /**
    * Edges that touch count as a collision; pixelPerfect does not change the result.
    */
   public final boolean collidesWith(Sprite other, boolean pixelPerfect) {
      return other.x <= this.x + this.frameWidth && other.x + other.frameWidth >= this.x && other.y <= this.y + this.frameHeight && other.y + other.frameHeight >= this.y;
   }

   public final void nextFrame() {
      ++this.frame;
      // Wraps to 0 at the end of frames, so after frames is replaced, frame must be reset to an
      // index inside it.
      if (this.frame >= this.frames.length) {
         this.frame = 0;
      }

   }

   public final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public final void draw(Graphics g) {
      int oldClipX = g.getClipX();
      int oldClipY = g.getClipY();
      int oldClipWidth = g.getClipWidth();
      int oldClipHeight = g.getClipHeight();
      // Limits drawing to the cell so only the selected part of the image shows; the caller's clip
      // is restored afterward.
      g.setClip(this.x, this.y, this.frameWidth, this.frameHeight);
      if (this.stackedVertically) {
         // Shifts the image up by the cell number times the cell height; when flipped, it also
         // shifts one cell width across, showing the column beside the strip.
         g.drawImage(this.image, this.x - (this.flipped ? this.frameWidth : 0), this.y - this.frames[this.frame] * this.frameHeight, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(this.image, this.x - this.frames[this.frame] * this.frameWidth, this.y - (this.flipped ? this.frameHeight : 0), Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
   }

   // Draws the current frame clipped to the 128x128 area centered on (centerX, centerY).
   public final void drawClipped(Graphics g, int centerX, int centerY) {
      int clipX = this.x;
      int clipY = this.y;
      int clipWidth = this.frameWidth;
      int clipHeight = this.frameHeight;
      int left = centerX - 64;
      int right = centerX + 64;
      int top = centerY - 64;
      int bottom = centerY + 64;
      // Each side of the cell rectangle is cut to the square's edges; e.g. center x 120 gives left
      // 56, so a 24-wide cell at x 50 is clipped to x 56, width 18.
      if (clipX < left) {
         clipWidth -= left - clipX;
         clipX = left;
      }

      if (clipY < top) {
         clipHeight -= top - clipY;
         clipY = top;
      }

      if (clipX + clipWidth > right) {
         clipWidth = right - clipX;
      }

      if (clipY + clipHeight > bottom) {
         clipHeight = bottom - clipY;
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
      if (this.stackedVertically) {
         g.drawImage(this.image, this.x - (this.flipped ? this.frameWidth : 0), this.y - this.frames[this.frame] * this.frameHeight, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(this.image, this.x - this.frames[this.frame] * this.frameWidth, this.y - (this.flipped ? this.frameHeight : 0), Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(clipX, clipY, clipWidth, clipHeight);
   }

   public final void setFlipped(int mode) {
      // Only 0 and 1 change the setting; any other value leaves it as it was.
      if (mode == 0) {
         this.flipped = false;
      }

      if (mode == 1) {
         this.flipped = true;
      }

   }
}
