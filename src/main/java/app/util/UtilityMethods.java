package app.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.files.scan.GroupSizeComparator;

/**
 * Size formatting and parsing, group sorting and document path helpers.
 */
public class UtilityMethods {

	/**
	 * Size units in 1024 steps, in the order of the size spinners' entries.
	 */
	public static final List<String> UNITS = Arrays.asList("B", "KB", "MB", "GB", "TB", "PB", "EB");

	/**
	 * Example: 980 gives "980 B", 1536 gives "1.5 KB".
	 */
	public static String formatFileSize(long bytes) {
		if (bytes < 1024)
			return bytes + " " + UNITS.get(0);
		int unit = 0;
		double value = bytes;
		while (value >= 1024 && unit < UNITS.size() - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, UNITS.get(unit));
	}

	/**
	 * Returns a new map with the groups ordered by GroupSizeComparator, fewest files first.
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashMap<File, LinkedList<File>> sortByGroupSize(
			LinkedHashMap<File, LinkedList<File>> groups) {
		List<Map.Entry<File, LinkedList<File>>> entries = new ArrayList<>(groups.entrySet());
		Collections.sort(entries, new GroupSizeComparator());
		LinkedHashMap<File, LinkedList<File>> sorted = new LinkedHashMap<>();
		for (Map.Entry<File, LinkedList<File>> entry : entries)
			sorted.put(entry.getKey(), entry.getValue());
		return sorted;
	}

	/**
	 * The number times the unit, in bytes; text that is no number gives -1.
	 */
	public static long parseFileSize(String number, String unit) {
		try {
			return (long) (Double.parseDouble(number) * Math.pow(1024, UNITS.indexOf(unit)));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Maps a document id "volume:path" to a file path; "primary" is the external storage
	 * directory, any other volume is under /storage.
	 */
	public static String getPathFromDocumentUri(Context context, Uri documentUri) {
		String[] parts = DocumentsContract.getDocumentId(documentUri).split(":", 2);
		File root = parts[0].equals("primary") ? Environment.getExternalStorageDirectory()
				: new File("/storage", parts[0]);
		return (parts.length < 2 || parts[1].isEmpty()) ? root.getAbsolutePath()
				: new File(root, parts[1]).getAbsolutePath();
	}
}
