/*
 * Orders map entries by the number of files in their list value, fewer first, returning the size
 * difference, whose sign alone gives the order.
 */
package app.files.scan;

import java.io.File;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Map;

public final class GroupSizeComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		@SuppressWarnings("unchecked")
		Map.Entry<File, LinkedList<File>> e1 = (Map.Entry<File, LinkedList<File>>) o1;
		@SuppressWarnings("unchecked")
		Map.Entry<File, LinkedList<File>> e2 = (Map.Entry<File, LinkedList<File>>) o2;
		return e1.getValue().size() - e2.getValue().size();
	}
}
