/*
 * Check states kept per bucket or folder path in the picker's selections.
 */
package app.files.scan;

public enum SelectionState {
	CHECKED,
	UNCHECKED
}
