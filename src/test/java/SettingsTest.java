/*
 * Each test opens settings from the grid with the left soft key and changes values with the arrow
 * codes. The tests check the value bounds, the tile sheet width and grid spacing that follow zoom
 * and font, saving on leave and loading at start. The MIDlet is shared, so values carry over
 * between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class SettingsTest {
	/**
	 * The key codes that m and Levels compare against.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;

	@Before
	public void openSettings() {
		Phone.boot();
		m.screen = "demo";
		Phone.press(SOFT1);
		assertEquals("settings", m.screen);
	}

	@Test
	public void keysSelectAndChangeEachValueWithinItsBounds() {
		Phone.press(UP, UP, RIGHT);
		assertEquals(2, SettingsMenu.multiplier);
		Phone.press(LEFT, LEFT);
		assertEquals(1, SettingsMenu.multiplier);
		// Zoom 1 loads a sheet 320 px wide, 40 cells of 8 px; zoom 2 loads one 640 px wide.
		assertEquals(320, World.tileImages[0].getWidth());
		Phone.press(RIGHT);
		assertEquals(640, World.tileImages[0].getWidth());

		// The x gap between level 1 and level 2 equals the cell width, which follows the font.
		int medium = Levels.levelGrid[1][1] - Levels.levelGrid[0][1];
		Phone.press(DOWN, LEFT, LEFT);
		assertEquals(-1, SettingsMenu.fontSize);
		int small = Levels.levelGrid[1][1] - Levels.levelGrid[0][1];
		Phone.press(RIGHT, RIGHT, RIGHT);
		assertEquals(1, SettingsMenu.fontSize);
		int large = Levels.levelGrid[1][1] - Levels.levelGrid[0][1];
		assertTrue(small < medium && medium < large);

		Phone.press(DOWN, LEFT);
		assertEquals(0, SettingsMenu.speed);
		// Ten presses are more than the range needs, so the speed must stop at 9.
		for (int i = 0; i < 10; i++) {
			Phone.press(RIGHT);
		}
		assertEquals(9, SettingsMenu.speed);

		Phone.press(DOWN);
		for (int i = 0; i < 10; i++) {
			Phone.press(LEFT);
		}
		assertEquals(0, SettingsMenu.soundVolume);
		for (int i = 0; i < 10; i++) {
			Phone.press(RIGHT);
		}
		assertEquals(9, SettingsMenu.soundVolume);

		Phone.press(DOWN, RIGHT);
		assertEquals(0, SettingsMenu.dButtonsEnabled);
		Phone.press(LEFT);
		assertEquals(1, SettingsMenu.dButtonsEnabled);

		// down past the last item stays on it
		Phone.press(DOWN, DOWN, DOWN, LEFT);
		assertEquals(1, SettingsMenu.iButtonsEnabled);
		Phone.press(RIGHT);
		assertEquals(0, SettingsMenu.iButtonsEnabled);
	}

	@Test
	public void softKeyShowsHelpAndFireLeavesToTheGrid() {
		Phone.press(SOFT1);
		assertEquals("set_help", m.screen);
		Phone.press(FIRE);
		assertEquals("settings", m.screen);
		Phone.press(FIRE);
		assertEquals("demo", m.screen);
		// From the grid the left soft key opens settings, and the right soft key leaves them as
		// fire does.
		Phone.press(SOFT1, SOFT2);
		assertEquals("demo", m.screen);
	}

	@Test
	public void leavingSavesTheSettingsAndTheStartLoadsThem() {
		// Six ups reach the top item from anywhere; then zoom goes to 1, the font up two steps,
		// and the speed is cleared and raised to 3.
		Phone.press(UP, UP, UP, UP, UP, UP, LEFT, DOWN, RIGHT, RIGHT, DOWN);
		for (int i = 0; i < 10; i++) {
			Phone.press(LEFT);
		}
		Phone.press(RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals("demo", m.screen);
		// Different values are set in memory, so the checks below can only pass if startApp reads
		// the saved record.
		SettingsMenu.multiplier = 2;
		SettingsMenu.fontSize = 0;
		SettingsMenu.speed = 0;
		Phone.midlet.startApp();
		assertEquals(1, SettingsMenu.multiplier);
		assertEquals(1, SettingsMenu.fontSize);
		assertEquals(3, SettingsMenu.speed);
		assertEquals(320, World.tileImages[0].getWidth());

		// a short record, or none, leaves the settings as they are
		SettingsMenu.accessRecordStore("setting", "21", 1, 10);
		SettingsMenu.loadSettings();
		assertEquals(1, SettingsMenu.multiplier);
		SettingsMenu.accessRecordStore("setting", "", 1, 10);
		SettingsMenu.loadSettings();
		assertEquals(1, SettingsMenu.fontSize);
	}
}
