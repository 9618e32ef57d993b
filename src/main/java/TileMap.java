/*
 * Level geometry as a grid of byte tile codes, 16 px per cell. load fills the grid from a map
 * resource, and drawBackground copies one tile set from a sheet into the canvas's shared tile
 * images.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import veldedex.util.ObjectList;

public final class TileMap {
	byte[][] tiles;
	byte columns;
	byte rows;
	Image background;

	public TileMap(int width, int height) {
		this.columns = (byte) (width >> 4);
		this.rows = (byte) (height >> 4);
		// One extra row and column: 256 by 240 px gives 16 by 15 cells, stored as 17 by 16.
		this.tiles = new byte[this.columns + 1][this.rows + 1];
	}

	public final void load(String levelName, int levelDifficulty, ObjectList objects) throws IOException {
		int x = 0;
		int y = 0;
		InputStream inputStream = this.getClass().getResourceAsStream("/map" + levelName + ".data");

		int b;
		try {
			// Each row takes columns + 1 bytes. A newline cancels its own step so it fills no
			// cell, '*' also records its cell as an int[]{x, y}, and any other unlisted byte skips
			// a cell unchanged.
			while((b = inputStream.read()) != -1) {
				switch(b) {
					case '\n':
						--x;
						break;
					case '*':
						this.tiles[x][y] = 0;
						objects.add(new int[]{x, y});
						break;
					case '0':
						this.tiles[x][y] = 0;
						break;
					case '1':
						this.tiles[x][y] = 1;
						break;
					case '2':
						this.tiles[x][y] = 2;
						break;
					case '3':
						this.tiles[x][y] = 3;
						break;
					case '4':
						this.tiles[x][y] = 4;
						break;
					case '5':
						this.tiles[x][y] = 5;
						break;
					case '6':
						this.tiles[x][y] = 6;
						break;
					case '7':
						this.tiles[x][y] = 7;
				}

				++x;
				if (x > this.columns) {
					x = 0;
					++y;
				}
			}
		} catch (IOException e) {
		}

		inputStream.close();
	}

	public final void drawBackground(int tileSet) {
		try {
			background = Image.createImage("/world1.png");
			for (byte i = 0; i < 4; ++i) {
				Image tileImage = SmashMeleeCanvas.tileImages[i];
				Graphics gfx = tileImage.getGraphics();
				// The sheet is drawn shifted left so its 16 px tile at (tileSet - 1) * 64 + i * 16
				// lands on image i: tileSet 2 with i 1 reads from x 80.
				gfx.drawImage(background, -((tileSet - 1 << 6) + (i << 4)), 0, Graphics.TOP|Graphics.LEFT);
			}

			background = null;
		} catch (IOException ex) {
			return;
		}
    }
}
