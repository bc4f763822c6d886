/*
 * Tests MapRenderer at zoom 2: the fields loadScript fills, read by reflection, the camera clamp
 * in render, and drawSprite and drawBorder drawn from a sheet whose pixels name their tile.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class MapRendererTest {
	@Before
	public void boot() {
		Phone.boot();
		SettingsMenu.multiplier = 2;
		World.loadTiles();
	}

	/**
	 * Reads a private static field of MapRenderer.
	 */
	static Object field(String name) throws Exception {
		Field f = MapRenderer.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	@Test
	public void loadScriptReadsAShippedScreen() throws Exception {
		MapRenderer.loadScript(1);
		assertEquals("\u0422\u0438\u0445\u0438\u0439 \u043b\u0435\u0441", MapRenderer.dialogText);
		int[][] layers = (int[][]) field("tileLayers");
		assertArrayEquals(new int[] {0xFF78BEFF, 0, 0, 319, 199, 0xFF288C3C, 28, 110, 80, 49, 0xFFFFE600, 250, 22, 15, 15}, layers[0]);
		// Layers hold a (transform, tile) pair for each cell of a 40-column map, so (row * 40 +
		// col) * 2 + 1 is the tile of row 20, column 1.
		assertEquals(402, layers[1][(20 * 40 + 1) * 2 + 1]);
		assertEquals(2, layers[2][(19 * 40 + 31) * 2]);
		assertEquals(450, layers[2][(19 * 40 + 31) * 2 + 1]);
		int[][] objects = (int[][]) field("objectLists");
		assertArrayEquals(new int[] {0, 80, 152}, objects[0]);
		assertArrayEquals(new int[] {0, 120, 152}, objects[1]);
		assertEquals(1, MapRenderer.tiles[20 * 40]);
	}

	@Test
	public void renderPutsTheMapWhereTheClampedCameraIs() {
		MapRenderer.loadScript(1);
		MapRenderer.visibleSprites = new int[0];
		MapRenderer.visibleActors = new int[0];
		Image image = Image.createImage(AppState.screenWidth, AppState.screenHeight);
		// the player near the left and bottom edges: the camera stops at x 0 and at y 400 - 220
		World.playerState[4] = 10;
		MapRenderer.render(image.getGraphics());
		// Restores the default x so that other tests start from it.
		World.playerState[4] = 100;
		// The green rectangle at map (28, 110) lands at zoom 2 on (56, 220) less the camera's 180,
		// that is (56, 40); the pixels left of it and above it are sky.
		assertEquals(0xFF288C3C, Phone.pixel(image, 56, 40));
		assertEquals(0xFF78BEFF, Phone.pixel(image, 55, 40));
		assertEquals(0xFF78BEFF, Phone.pixel(image, 56, 39));
	}

	@Test
	public void drawSpriteMirrorsAndDrawBorderPutsItsCorners() {
		// 40 x 25 cells of 16 px, each filled with cell * 4099, so a pixel's colour tells which
		// tile was drawn.
		Image sheet = Image.createImage(640, 400);
		Graphics g = sheet.getGraphics();
		for (int cell = 0; cell < 1000; cell++) {
			g.setColor(cell * 4099);
			g.fillRect(cell % 40 * 16, cell / 40 * 16, 16, 16);
		}
		// Kept so that the loaded sheet can be put back for later tests.
		Image placeholder = World.tileImages[0];
		World.tileImages[0] = sheet;
		Image sprite = Image.createImage(32, 64);
		MapRenderer.drawSprite(sprite.getGraphics(), 1, 0, 0, 0);
		// Frame 1 is the 2 x 2 block of tiles 202, 203, 242 and 243; the checks below find its
		// columns swapped in the copy drawn at y 32.
		MapRenderer.drawSprite(sprite.getGraphics(), 1, 0, 32, 2);
		Image image = Image.createImage(96, 96);
		MapRenderer.drawBorder(image.getGraphics(), 0, 0, 96, 96);
		World.tileImages[0] = placeholder;

		// Full alpha is added because Phone.pixel sets it on every value it reads.
		assertEquals(0xFF000000 | 202 * 4099, Phone.pixel(sprite, 0, 0));
		assertEquals(0xFF000000 | 203 * 4099, Phone.pixel(sprite, 16, 0));
		assertEquals(0xFF000000 | 203 * 4099, Phone.pixel(sprite, 0, 32));
		assertEquals(0xFF000000 | 202 * 4099, Phone.pixel(sprite, 16, 32));
		assertEquals(0xFF000000 | 1 * 4099, Phone.pixel(image, 0, 0));
		assertEquals(0xFF000000 | 6 * 4099, Phone.pixel(image, 95, 0));
		assertEquals(0xFF000000 | 85 * 4099, Phone.pixel(image, 0, 64));
		assertEquals(0xFF000000 | 128 * 4099, Phone.pixel(image, 95, 95));
	}
}
