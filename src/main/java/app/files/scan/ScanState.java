package app.files.scan;

/**
 * Process-wide static scan flags; rootsCached is cleared whenever storage permission is granted.
 */
public class ScanState {
	public static boolean rootsCached;
	public static String[] roots;
}
