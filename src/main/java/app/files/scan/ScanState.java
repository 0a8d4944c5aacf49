package app.files.scan;

/**
 * Process-wide static scan flags; dirty is cleared whenever storage permission is granted.
 */
public class ScanState {
	public static boolean dirty;
	public static String[] roots;
}
