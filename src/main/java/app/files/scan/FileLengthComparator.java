/*
 * Orders map entries by the byte length of their key File, smaller first; arguments that are not
 * Map.Entry objects make the cast throw.
 */
package app.files.scan;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;

public final class FileLengthComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		@SuppressWarnings("unchecked")
		Map.Entry<File, LinkedList<File>> e1 = (Map.Entry<File, LinkedList<File>>) o1;
		@SuppressWarnings("unchecked")
		Map.Entry<File, LinkedList<File>> e2 = (Map.Entry<File, LinkedList<File>>) o2;
		return Long.compare(e1.getKey().length(), e2.getKey().length());
	}
}
