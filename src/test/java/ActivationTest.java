/*
 * Checks activation end to end on the shared MIDlet and SMS connection. The name order runs the
 * unpaid case first, because the paid case leaves an activation record and AppState.activated at 1
 * for every later test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.cldc.sms.Connection;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ActivationTest {
	@Test
	public void aWithoutPaymentTheGameStaysADemo() {
		Phone.boot();
		Phone.press(-7);
		assertEquals("act_er", m.screen);
		assertEquals(0, AppState.activated);
		assertEquals(0, Levels.levelGrid[1][0]);
		// A failed record read returns text beginning with "ERR:".
		assertTrue(SettingsMenu.accessRecordStore("activation", "", 0, 48).startsWith("ERR:"));
		Phone.press(-5);
		assertEquals("demo", m.screen);

		// a stored record of another device does not open the game either
		SettingsMenu.accessRecordStore("activation", "10OTHER", 1, 48);
		Phone.midlet.startApp();
		assertEquals("demo", m.screen);
		assertEquals(0, Levels.levelGrid[7][0]);
	}

	@Test
	public void bADeliveredSmsActivatesAndTheStartReadsItBack() {
		Phone.boot();
		Connection.deliver = true;
		Phone.press(-7);
		assertEquals("act_ok", m.screen);
		assertEquals("sms://7132", Connection.lastAddress);
		assertEquals("GAME:17:176X220:ME20", Connection.lastText);
		assertEquals("10ME20", SettingsMenu.accessRecordStore("activation", "", 0, 48));
		assertEquals(1, AppState.activated);
		Phone.press(-5);
		assertEquals("levels", m.screen);

		// The flags in memory are cleared, so only the stored record can open the levels again
		// after restarting.
		AppState.activated = 0;
		for (int i = 1; i < 8; i++) {
			Levels.levelGrid[i][0] = 0;
		}
		Phone.midlet.startApp();
		assertEquals("levels", m.screen);
		for (int i = 0; i < 8; i++) {
			assertEquals(1, Levels.levelGrid[i][0]);
		}
	}
}
