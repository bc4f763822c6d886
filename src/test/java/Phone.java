import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Boots the real MIDlet once per test JVM and presses keys as the phone does: a key, then a paint.
class Phone {
	static m midlet;
	static Image screen;

	static void boot() {
		// Later calls reuse the running MIDlet, so its state carries over between tests.
		if (midlet == null) {
			Headless.main(new String[] {"--usesystemclassloader", "m"});
			midlet = (m) MIDletBridge.getCurrentMIDlet();
			screen = Image.createImage(AppState.screenWidth, AppState.screenHeight);
		}
	}

	static void press(int... keys) {
		for (int key : keys) {
			m.canvas.keyPressed(key);
			m.canvas.paint(screen.getGraphics());
		}
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha is forced opaque so pixels compare by colour alone.
		return rgb[0] | 0xFF000000;
	}
}
