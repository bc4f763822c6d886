public class AppState {
	// x, y, w, h of the panel that the settings and the text screens write into
	public static int[] menuPosition = new int[4];
	public static String nextScreen = "";
	// 2 = leave the current screen for nextScreen
	public static int screenState = 0;
	// 1 = activated, all levels open
	public static int activated = 0;
	/**
	 * Set once in startApp from the full-screen canvas; all layout reads these.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int frameCount = 0;
}
