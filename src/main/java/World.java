import javax.microedition.lcdui.Image;

/**
 * Tile numbers count cells of the 40-wide sheet row by row: tile 202 is row 5, column 2, and tile
 * 242 is the cell below it. borderData is an 8 x 4 block starting at tile 1.
 */
public class World {
	// sheet 0: 40 x 25 cells of 8 px, drawn at the zoom in force
	public static Image[] tileImages = new Image[1];
	/**
	 * 0 never matches a zoom of 1 or 2, so the first loadTiles call always loads.
	 */
	private static int loadedZoom = 0;

	// (transform, tile) pairs of the frame that MapRenderer.drawBorder tiles
	public static int[] borderData = {
		0,1, 0,2, 0,3, 0,4, 0,5, 0,6, 0,7, 0,8,
		0,41, 0,42, 0,43, 0,44, 0,45, 0,46, 0,47, 0,48,
		0,81, 0,82, 0,83, 0,84, 0,85, 0,86, 0,87, 0,88,
		0,121, 0,122, 0,123, 0,124, 0,125, 0,126, 0,127, 0,128
	};
	// {w, h, then w*h (transform, tile) pairs}
	public static int[][] frames = {
		{1, 1, 0,201},
		{2, 2, 0,202, 0,203, 0,242, 0,243},
		{2, 3, 0,204, 0,205, 0,244, 0,245, 0,284, 0,285},
		{3, 3, 0,206, 0,207, 0,208, 0,246, 0,247, 0,248, 0,286, 0,287, 0,288}
	};
	// {0, 0, animation slot, then one (orientation, frame) pair a step}
	public static int[][] spriteData = {
		{0, 0, 0, 0,0},
		{0, 0, 1, 0,1},
		{0, 0, 2, 0,2},
		{0, 0, 3, 0,3}
	};
	// [0] screen id, [1] moving, [2] shown, [3] sprite id, [4] x, [5] y, [12] direction
	public static int[][] sprites = {
		{1, 1, 1, 1, 64, 144, 0, 0, 0, 0, 0, 0, 1},
		{2, 1, 1, 1, 60, 144, 0, 0, 0, 0, 0, 0, -1},
		{3, 1, 1, 1, 68, 144, 0, 0, 0, 0, 0, 0, 1},
		{4, 1, 1, 1, 72, 144, 0, 0, 0, 0, 0, 0, -1},
		{5, 1, 1, 1, 64, 144, 0, 0, 0, 0, 0, 0, -1},
		{6, 1, 1, 1, 60, 144, 0, 0, 0, 0, 0, 0, 1},
		{7, 1, 1, 1, 68, 144, 0, 0, 0, 0, 0, 0, -1},
		{8, 1, 1, 1, 72, 144, 0, 0, 0, 0, 0, 0, 1}
	};
	// [0] screen id, [1] shown, [2] sprite id, [5] x, [6] y, [12] direction
	public static int[][] actors = {
		{1, 1, 2, 0, 0, 128, 136, 0, 0, 0, 0, 0, -1},
		{2, 1, 2, 0, 0, 132, 136, 0, 0, 0, 0, 0, 1},
		{3, 1, 2, 0, 0, 124, 136, 0, 0, 0, 0, 0, -1},
		{4, 1, 2, 0, 0, 128, 136, 0, 0, 0, 0, 0, 1},
		{5, 1, 2, 0, 0, 132, 136, 0, 0, 0, 0, 0, -1},
		{6, 1, 2, 0, 0, 124, 136, 0, 0, 0, 0, 0, 1},
		{7, 1, 2, 0, 0, 128, 136, 0, 0, 0, 0, 0, -1},
		{8, 1, 2, 0, 0, 132, 136, 0, 0, 0, 0, 0, 1}
	};
	// [2] pose added to [22] base sprite id, [4] x, [5] y in map pixels, [21] -1 facing left
	public static int[] playerState = {0, 0, 0, 0, 100, 160, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 3};

	// loads the sheets drawn at the zoom in force, again when the zoom setting changes
	public static void loadTiles(){
		// A failed load keeps loadedZoom and the old sheet, so the next call retries.
		if (loadedZoom == SettingsMenu.multiplier){
			return;
		}
		try {
			tileImages[0] = Image.createImage("/img/" + SettingsMenu.multiplier + "/0.png");
			loadedZoom = SettingsMenu.multiplier;
		} catch (Exception ex) {
			System.err.println("ERROR in img/" + SettingsMenu.multiplier + "/0.png " + ex);
		}
	}
}
