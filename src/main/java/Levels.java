/*
 * Keeps the eight-level selection grid: which levels are open, where each cell sits on screen and
 * which one is selected. It draws the grid and turns key codes into selection moves or screen
 * changes. updateLevel sizes and places the cells from the chosen font, so it must run before
 * drawLevels can draw them. handleKey and drawLevels share the selected index. Opening a level
 * loads its script, fills MapRenderer's visible lists from the World rows whose screen id equals
 * the level number, then asks for the "game" screen through AppState.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class Levels {
	// one row a level: [0] 1 when open, [1] x and [2] y of its cell on the level screen
	public static int[][] levelGrid = {
		{1, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0},
		{0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}
	};
	private static int selected = 0;
	private static int cellWidth;
	private static int cellHeight;

	// the font that the font setting selects: -1 small, 0 medium, 1 large
	public static Font font(){
		int size = Font.SIZE_MEDIUM;
		if (SettingsMenu.fontSize < 0){
			size = Font.SIZE_SMALL;
		}
		if (SettingsMenu.fontSize > 0){
			size = Font.SIZE_LARGE;
		}
		return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size);
	}
	public static String formatLevel(int n){
		return Integer.toString(n);
	}
	public static void updateLevel(String label, int x, int y){
		Font fnt = font();
		// A cell is as wide as the label plus two font heights and two font heights tall, so
		// larger fonts spread the grid apart.
		cellWidth = fnt.stringWidth(label) + fnt.getHeight() * 2;
		cellHeight = fnt.getHeight() * 2;
		for (int i=0; i<8; i++){
			// Four columns by two rows: for example i = 5 gives column 1, row 1, that is x +
			// cellWidth and y + cellHeight.
			levelGrid[i][1] = x + (i % 4) * cellWidth;
			levelGrid[i][2] = y + (i / 4) * cellHeight;
		}
	}
	public static String screenFor(int activated){
		if (activated == 1){
			return "levels";
		}
		return "demo";
	}
	public static void drawLevels(Graphics g){
		Font fnt = font();
		g.setFont(fnt);
		for (int i=0; i<8; i++){
			// Later colours override earlier ones, so the selected cell is yellow even when
			// closed.
			g.setColor(128,128,128); //grey
			if (levelGrid[i][0] == 1){
				g.setColor(220,220,220); //light grey
			}
			if (i == selected){
				g.setColor(236,218,0); //yellow
			}
			// Drawing 4 px less than the cell leaves a gap between neighbouring cells.
			g.drawRect(levelGrid[i][1], levelGrid[i][2], cellWidth - 4, cellHeight - 4);
			// The number is centred across the box and pushed down by half of the height the font
			// leaves free.
			g.drawString(formatLevel(i + 1), levelGrid[i][1] + (cellWidth - 4) / 2, levelGrid[i][2] + (cellHeight - 4 - fnt.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
		}
		if (AppState.activated != 1){
			g.setColor(220,220,220);
			g.drawString("\u041f\u0440\u0430\u0432\u0430\u044f \u043a\u043d.: \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044f", AppState.screenWidth / 2, AppState.screenHeight - 4, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	public static void handleKey(int keys){
		// Up and down jump a whole row of four; left and right step through the indices in order,
		// so right from 3 goes to 4 on the next row.
		if (keys == -1 && selected >= 4){
			selected -= 4;
		}
		if (keys == -2 && selected < 4){
			selected += 4;
		}
		if (keys == -3 && selected > 0){
			selected--;
		}
		if (keys == -4 && selected < 7){
			selected++;
		}
		// Fire on a closed level does nothing.
		if (keys == -5 && levelGrid[selected][0] == 1){
			MapRenderer.loadScript(selected + 1);
			MapRenderer.visibleSprites = rowsOf(World.sprites, selected + 1);
			MapRenderer.visibleActors = rowsOf(World.actors, selected + 1);
			AppState.nextScreen = "game";
			AppState.screenState = 2;
		}
		if (keys == -6){
			AppState.nextScreen = "settings";
			AppState.screenState = 2;
		}
		// The right soft key starts activation only while the game is not yet activated.
		if (keys == -7 && AppState.activated != 1){
			SettingsMenu.activate(SettingsMenu.readManifestAttribute("Activation-Number:"));
		}
	}
	// indices of the rows whose [0] is the given screen id
	private static int[] rowsOf(int[][] rows, int screenId){
		// Counts the matches first so that the result array has the exact size, then fills it on a
		// second pass; no match gives an empty array.
		int n = 0;
		for (int i=0; i<rows.length; i++){
			if (rows[i][0] == screenId){
				n++;
			}
		}
		int[] result = new int[n];
		n = 0;
		for (int i=0; i<rows.length; i++){
			if (rows[i][0] == screenId){
				result[n++] = i;
			}
		}
		return result;
	}
}
