/*
 * Orders Files by byte length, smaller first, returning -1, 0 or 1; lengths are read from the file
 * system again on each comparison.
 */
package app.files.scan.task;

import java.io.File;
import java.util.Comparator;

public class FileSizeComparator implements Comparator {

	public int compare(Object o1, Object o2) {
		File f1 = (File) o1;
		File f2 = (File) o2;
		if (f1.length() == f2.length()) {
			return 0;
		} else if (f1.length() > f2.length()) {
			return 1;
		} else {
			return -1;
		}
	}

}
