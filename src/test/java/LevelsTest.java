/*
 * Checks the grid colours and that only an open level starts. It also checks the text box shown in
 * the game and the way back from settings to the grid.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelsTest {
	static final int YELLOW = 0xFFECDA00, GREY = 0xFF808080, BLACK = 0xFF000000;

	@Test
	public void onlyAnOpenLevelStartsAndShowsItsScreen() {
		Phone.boot();
		Phone.press(-4);
		// Right moves the selection to level 2, which shows yellow; level 3 stays closed grey.
		assertEquals(YELLOW, Phone.pixel(Phone.screen, Levels.levelGrid[1][1], Levels.levelGrid[1][2]));
		assertEquals(GREY, Phone.pixel(Phone.screen, Levels.levelGrid[2][1], Levels.levelGrid[2][2]));
		Phone.press(-5);
		assertEquals("demo", m.screen);

		// Left returns to level 1, the only open one.
		Phone.press(-3, -5);
		assertEquals("game", m.screen);
		assertEquals("\u0422\u0438\u0445\u0438\u0439 \u043b\u0435\u0441", MapRenderer.dialogText);
		assertArrayEquals(new int[] {0}, MapRenderer.visibleSprites);
		assertArrayEquals(new int[] {0}, MapRenderer.visibleActors);
		// the text's framed box at the foot of the screen: its inside is cleared
		int box = 32 * SettingsMenu.multiplier + Levels.font().getHeight();
		assertEquals(BLACK, Phone.pixel(Phone.screen, AppState.screenWidth - 33, AppState.screenHeight - box + 33));

		Phone.press(-6);
		assertEquals("settings", m.screen);
		// Fire leaves settings for the grid, fire again starts level 1, and the right soft key
		// leaves the game.
		Phone.press(-5, -5, -7);
		assertEquals("demo", m.screen);
	}
}
