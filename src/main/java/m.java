/*
 * Starts the game and hosts the only canvas. startApp measures the screen and loads the stored
 * settings. It checks the stored activation record, lays out the level grid and picks the first
 * screen: the full grid when activated, the demo grid when not. MainCanvas paints whatever the
 * screen name selects and sends each key to the handler for that screen. A handler asks for a
 * change by setting AppState.nextScreen and screenState 2, and keyPressed applies the change at
 * its end, saving the settings first when it leaves the settings screen.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class m extends MIDlet {
	// name of the screen shown now
	public static String screen = "";
	public static MainCanvas canvas;
	// the text panels: name, then their lines
	private static final String[][] panels = {
		{"set_help", "\u0412\u0432\u0435\u0440\u0445, \u0432\u043d\u0438\u0437: \u043f\u0443\u043d\u043a\u0442", "\u0412\u043b\u0435\u0432\u043e, \u0432\u043f\u0440\u0430\u0432\u043e:", "\u0438\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435", "\u041e\u0433\u043e\u043d\u044c, \u043f\u0440\u0430\u0432\u0430\u044f:", "\u0441\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c, \u0432\u044b\u0439\u0442\u0438", "\u041b\u0435\u0432\u0430\u044f: \u044d\u0442\u0430 \u0441\u043f\u0440\u0430\u0432\u043a\u0430"},
		{"act_ok", "\u0410\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u044f \u043f\u0440\u043e\u0448\u043b\u0430.", "\u0412\u0441\u0435 \u0443\u0440\u043e\u0432\u043d\u0438", "\u043e\u0442\u043a\u0440\u044b\u0442\u044b."},
		{"act_er", "SMS \u043d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e.", "\u0418\u0433\u0440\u0430 \u043d\u0435", "\u0430\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u043d\u0430."}
	};

	protected void startApp() {
		canvas = new MainCanvas();
		canvas.setFullScreenMode(true);
		AppState.screenWidth = canvas.getWidth();
		AppState.screenHeight = canvas.getHeight();
		// inside the frame that drawBorder draws around it: 32 px at zoom x2
		AppState.menuPosition = new int[] {32, 32, AppState.screenWidth - 64, AppState.screenHeight - 64};
		SettingsMenu.loadPartnerId();
		SettingsMenu.loadSettings();
		// The game opens only when the stored record equals the id built for this device, so a
		// record written on another device keeps the demo.
		if (SettingsMenu.accessRecordStore("activation", "", 0, 48).equals(SettingsMenu.buildDeviceId(SettingsMenu.activationKeyCode))) {
			AppState.activated = 1;
			for (int i=0; i<8; i++){
				Levels.levelGrid[i][0] = 1;
			}
		}
		World.loadTiles();
		// The grid starts 8 px in from the left and 32 px down, with cells sized for the label
		// "1".
		Levels.updateLevel(Levels.formatLevel(1), 8, 32);
		screen = Levels.screenFor(AppState.activated);
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	public static class MainCanvas extends Canvas {
		protected void paint(Graphics g) {
			int width = AppState.screenWidth;
			int height = AppState.screenHeight;
			// The frame drawn by drawBorder is 16 px per zoom step thick, for example 32 px at
			// zoom 2.
			int border = 16 * SettingsMenu.multiplier;
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			if (screen.equals("game")) {
				MapRenderer.render(g);
				if (MapRenderer.dialogText.length() > 0) {
					Font fnt = Levels.font();
					// The text box needs a border above and below one line of text, for example 64
					// + font height at zoom 2.
					int boxHeight = 2 * border + fnt.getHeight();
					g.setColor(0);
					// The strip is blackened first so that the map does not show through behind
					// the text.
					g.fillRect(0, height - boxHeight, width, boxHeight);
					MapRenderer.drawBorder(g, 0, height - boxHeight, width, boxHeight);
					g.setFont(fnt);
					g.setColor(220,220,220);
					g.drawString(MapRenderer.dialogText, border, height - boxHeight + border, Graphics.LEFT | Graphics.TOP);
				}
				return;
			}
			if (screen.equals("levels") || screen.equals("demo")) {
				Levels.drawLevels(g);
				return;
			}
			int[] pos = AppState.menuPosition;
			// The frame is drawn one border width outside the panel, so it fits exactly around
			// menuPosition.
			MapRenderer.drawBorder(g, pos[0] - border, pos[1] - border, pos[2] + 2 * border, pos[3] + 2 * border);
			if (screen.equals("settings")) {
				SettingsMenu.drawSettings(g);
				return;
			}
			// Text panels always use the small font, whatever the font setting is.
			Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
			g.setFont(fnt);
			g.setColor(220,220,220);
			for (int i=0; i<panels.length; i++){
				if (panels[i][0].equals(screen)) {
					for (int j=1; j<panels[i].length; j++){
						// Line j starts one font height below line j - 1, indented 8 px and 4 px
						// from the panel corner.
						g.drawString(panels[i][j], pos[0] + 8, pos[1] + 4 + (j - 1) * fnt.getHeight(), Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}

		protected void keyPressed(int keys) {
			if (screen.equals("settings")) {
				SettingsMenu.handleKey(keys);
			} else if (screen.equals("levels") || screen.equals("demo")) {
				Levels.handleKey(keys);
			} else if (screen.equals("game")) {
				if (keys == -6) {
					AppState.nextScreen = "settings";
					AppState.screenState = 2;
				}
				if (keys == -5 || keys == -7) {
					AppState.nextScreen = Levels.screenFor(AppState.activated);
					AppState.screenState = 2;
				}
			} else {
				// Any key closes a text panel: help returns to settings, and the activation
				// messages return to the grid.
				AppState.nextScreen = screen.equals("set_help") ? "settings" : Levels.screenFor(AppState.activated);
				AppState.screenState = 2;
			}
			if (AppState.screenState == 2) {
				// The old screen name is checked before it is replaced, so settings are saved only
				// when leaving them.
				if (screen.equals("settings")) {
					SettingsMenu.saveSettings();
				}
				screen = AppState.nextScreen;
				AppState.screenState = 0;
			}
			// This runs after every key; it reloads tiles only if the zoom changed.
			World.loadTiles();
			repaint();
		}
	}
}
