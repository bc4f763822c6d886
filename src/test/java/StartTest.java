/*
 * Checks the first screen: the demo grid with only level one open, the partner id "17" loaded, and
 * no activation.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
	@Test
	public void opensOnTheDemoGridWithOnlyLevelOneOpen() {
		Phone.boot();
		assertEquals("demo", m.screen);
		for (int i = 0; i < 8; i++) {
			assertEquals(i == 0 ? 1 : 0, Levels.levelGrid[i][0]);
		}
		assertEquals("17", SettingsMenu.partnerId);
		assertEquals(0, AppState.activated);
	}
}
