/*
 * Accepts a path only when it exists and is a normal file.
 */
package app.files.scan;

import java.io.File;
import java.io.FileFilter;

/**
 * Accept only regular files.
 */
public class RegularFileFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return f.isFile();
	}
}
