/*
 * Wraps one File or DocumentFile so deleting it can run as a Runnable; run chooses the delete call
 * by the target's runtime type.
 */
package app.files.scan.task;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * Runnable that deletes the given file or document
 */
public class FileDeleter implements Runnable {

	public final Object target;

	public FileDeleter(File file) {
		target = file;
	}

	public FileDeleter(DocumentFile file) {
		target = file;
	}

	public void run() {
		if (target instanceof File) {
			((File) target).delete();
		}
		if (target instanceof DocumentFile) {
			((DocumentFile) target).delete();
		}
	}
}
