/*
 * Accepts a file only when it is a directory the process can read.
 */
package app.files.scan;

import java.io.File;
import java.io.FileFilter;

/**
 * Accept only walkable directories
 */
public class DirectoryFilter implements FileFilter {
	@Override
	public boolean accept(File f) {
		return f.isDirectory() && f.canRead();
	}
}
