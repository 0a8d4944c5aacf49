/*
 * Backs two views with one DuplicateGroups model and one selection set. As an expandable list
 * adapter it shows each group of files with a checkbox per file, and as a plain list adapter it
 * shows only the selected files in selection order. Child clicks toggle files in the selection,
 * while spinner choices reorder model.groups, change the selection in bulk or start an
 * AutoSelectTask. Group and child positions are resolved through model.getGroupAt on each call, so
 * reordering the groups map changes what each position refers to, and the reorder branches
 * collapse all groups. listView must be set before deleteSelected or a sort choice runs.
 */
package app.duplicates;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.files.scan.FileLengthComparator;
import app.util.UtilityMethods;
import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

/**
 * Adapter for the grouped list view; also lists the selected files, handles child clicks and
 * reacts to spinner selections.
 */
public class FileGroupAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener,
		ListAdapter, AdapterView.OnItemSelectedListener {
	/**
	 * Shared with DeleteFilesTask, which reads it as adapter.model; only its groups map is
	 * replaced here, never the model itself.
	 */
	public final DuplicateGroups model;
	public final LayoutInflater inflater;
	public final SimpleDateFormat dateFormat;
	public ExpandableListView listView;
	/**
	 * Insertion-ordered, so getItem and the selected-files list follow the order in which files
	 * were picked; DeleteFilesTask iterates it to delete.
	 */
	public final LinkedHashSet<File> selectedFiles;
	/**
	 * The size of the largest group at construction, never below 1; getChildId uses it as the
	 * stride between groups.
	 */
	public int maxChildCount;
	public final int smallFileLimit;

	public FileGroupAdapter(LayoutInflater inflater, DuplicateGroups model) {
		super();
		this.model = model;
		this.inflater = inflater;
		final String dateTimeFormat = inflater.getContext().getResources()
				.getString(R.string.datetime_format);
		this.dateFormat = new SimpleDateFormat(dateTimeFormat);
		this.selectedFiles = new LinkedHashSet<File>();
		// Starts at 1 so the stride is never zero; group sizes 2, 5 and 3 leave it at 5.
		this.maxChildCount = 1;
		for (final File key : new ArrayList<>(model.groups.keySet()))
			if (this.maxChildCount < model.getGroup(key).size())
				this.maxChildCount = model.getGroup(key).size();
		this.smallFileLimit = 0x0400;
	}

	/**
	 * Clears the selection and refreshes the views after the selected files were deleted.
	 */
	public void deleteSelected() {
		// The inflater's context must be the MainActivity, whose fields and fragments this method
		// updates.
		MainActivity context = (MainActivity) this.inflater.getContext();
		this.selectedFiles.clear();
		// Groups left with a single file are dropped because they no longer hold duplicates.
		model.removeSingleGroups();
		Toast.makeText(context, context.getResources().getString(R.string.files_deleted),
				Toast.LENGTH_LONG).show();
		// The activity's selectedFiles is filled by OpenTreeClickListener with the files
		// DeleteFilesTask could not write; when it is non-empty, their paths are listed in one
		// alert.
		if (context.selectedFiles != null && context.selectedFiles.size() > 0) {
			String text = context.getResources().getString(R.string.some_files_couldnt_be_deleted)
					+ " :";
			for (File file : context.selectedFiles) {
				text += "\n\n" + file.getAbsolutePath();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(text).setTitle(R.string.delete_selected)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(
							context.getResources().getString(android.R.string.ok),
							null);
			Dialog dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		}
		if (context.searchFragment != null) context.searchFragment.loadMountPoints();
		context.setActionBarTitle(context.getResources().getString(R.string.select_and_delete));

		// Collapses every group before notifying, since after removals a position may refer to a
		// different group.
		for (int i = 0, groupCount = this.getGroupCount(); i < groupCount; i++)
			this.listView.collapseGroup(i);
		this.notifyDataSetChanged();
		context.resultsFragment.updateSummary();
	}

	/**
	 * Returns the file at the given group and child position.
	 */
	public File fileAt(int groupPosition, int childPosition) {
		return model.getGroupAt(groupPosition).get(childPosition);
	}

	/**
	 * Returns the selected file at the given position, or null if there is none.
	 */
	@Override
	public File getItem(int position) {
		// Walks the set from the start because a LinkedHashSet has no index; position 2 returns
		// the third file selected, and a position at or past the size returns null.
		Iterator<File> iterator = this.selectedFiles.iterator();
		int index = 0;
		while (iterator.hasNext()) {
			if (index == position)
				return iterator.next();
			index++;
			iterator.next();
		}
		return null;
	}

	/**
	 * Number of selected files.
	 */
	public int getSelectedCount() {
		return this.selectedFiles.size();
	}

	/**
	 * Sum of each file's length multiplied by the size of its group.
	 */
	public long getTotalSize() {
		long length = 0;
		// Each file from getSortedFiles(0) is weighted by its group's size, so a 100-byte file
		// whose group holds 3 files adds 300.
		for (final File file : model.getSortedFiles(0))
			length += file.length() * model.groups.get(file).size();
		return length;
	}

	/** Total number of files in all groups. */
	public int getTotalCount() {
		int count = 0;
		// Adds up the group sizes for the keys returned by getSortedFiles(0).
		for (final File key : model.getSortedFiles(0))
			count += model.getGroup(key).size();
		return count;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return model.getGroupAt(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs group and child into one id; with maxChildCount 5, group 2 child 3 gives 13. Ids
		// stay distinct only while no group has more children than maxChildCount.
		return this.maxChildCount * groupPosition + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = this.inflater.inflate(R.layout.file_data_layout_and_check_box, parent, false);
		// Recycled rows are refilled completely, including the checkbox, so a reused view shows
		// the current file's selection.
		File file = model.getGroupAt(groupPosition).get(childPosition);
		((TextView) view.findViewById(R.id.file_path)).setText(file.getAbsolutePath());
		((TextView) view.findViewById(R.id.last_modified_date)).setText(this.dateFormat
				.format(new Date(file.lastModified())));
		((CheckBox) view.findViewById(R.id.file_selected)).setChecked(this.selectedFiles
				.contains(file));
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return model.getGroupAt(groupPosition).size();
	}

	@Override
	public int getCount() {
		return this.selectedFiles.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return model.getGroupAt(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return model.groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = this.inflater.inflate(R.layout.group_data_row, parent, false);
		// Counts how many of the group's files are selected, for the k/n label and the highlight.
		int noOfSelectedFiles = 0;
		for (int i = 0, groupSize = model.getGroupAt(groupPosition).size(); i < groupSize; i++) {
			File file = model.getGroupAt(groupPosition).get(i);
			if (this.selectedFiles.contains(file))
				noOfSelectedFiles++;
		}
		((TextView) view.findViewById(R.id.updateNumberSelectedFiles)).setText(noOfSelectedFiles
				+ "/" + model.getGroupAt(groupPosition).size());
		((TextView) view.findViewById(R.id.updateTextFileSize)).setText(UtilityMethods
				.formatFileSize(model.getGroupAt(groupPosition).getFirst().length()));
		// Yellow marks a group with at least one selected file.
		if (noOfSelectedFiles == 0) view.setBackgroundColor(Color.TRANSPARENT);
		else
			view.setBackgroundColor(Color.YELLOW);
		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null)
			view = this.inflater.inflate(R.layout.file_data_layout, parent, false);
		// The position indexes the selected-files list, so getItem walks the set again for each
		// row.
		File file = getItem(position);
		((TextView) view.findViewById(R.id.file_path)).setText(file.getAbsolutePath());
		((TextView) view.findViewById(R.id.last_modified_date)).setText(this.dateFormat
				.format(new Date(file.lastModified())));
		((TextView) view.findViewById(R.id.file_size)).setText(UtilityMethods.formatFileSize(file
				.length()));
		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		File file = model.getGroupAt(groupPosition).get(childPosition);
		// Toggles the selection and updates the clicked row's checkbox directly;
		// notifyDataSetChanged then redraws the group headers so their selected counts match.
		if (this.selectedFiles.contains(file)) {
			((CheckBox) v.findViewById(R.id.file_selected)).setChecked(false);
			this.selectedFiles.remove(file);
		}
		else {
			((CheckBox) v.findViewById(R.id.file_selected)).setChecked(true);
			this.selectedFiles.add(file);
		}
		notifyDataSetChanged();
		return true;
	}

	/**
	 * Handles the sorting and selection choices of the spinner.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String selection = parent.getItemAtPosition(position).toString();
		Resources resources = view.getResources();
		// The toast text is the spinner's first item followed by the chosen option.
		String message = parent.getItemAtPosition(0) + "\n" + selection;
		boolean updateNeeded = false;
		// Sorts the map's entries with FileLengthComparator and copies them into a new
		// LinkedHashMap, whose insertion order keeps the sorted order for getGroupAt.
		if (selection.equals(resources.getString(R.string.file_size))) {
			LinkedHashMap groups = model.groups;
			List list = new LinkedList<>(groups.entrySet());
			Collections.sort(list, new FileLengthComparator());
			LinkedHashMap sorted = new LinkedHashMap<>();
			for (Map.Entry entry : (List<Map.Entry>) list) {
				sorted.put(entry.getKey(), entry.getValue());
			}
			model.groups = sorted;
			int groupCount = this.getGroupCount();
			for (int i = 0; i < groupCount; i++) this.listView.collapseGroup(i);
			updateNeeded = true;
		}
		if (selection.equals(resources.getString(R.string.files_in_group))) {
			model.groups = UtilityMethods.sortByGroupSize(model.groups);
			int groupCount = this.getGroupCount();
			for (int i = 0; i < groupCount; i++) this.listView.collapseGroup(i);
			updateNeeded = true;
		}
		// Selects every file in every group; files already in the set are not added twice.
		if (selection.equals(resources.getString(R.string.all))) {
			for (int i = 0, groupCount = this.getGroupCount(); i < groupCount; i++) {
				for (int j = 0, childrenCount = this.getChildrenCount(i); j < childrenCount; j++) {
					File file = this.fileAt(i, j);
					this.selectedFiles.add(file);
				}
			}
			updateNeeded = true;
		}
		if (selection.equals(resources.getString(R.string.none))) {
			this.selectedFiles.clear();
			updateNeeded = true;
		}
		// Both options are delegated to AutoSelectTask, which runs asynchronously, so this branch
		// neither sets updateNeeded nor shows a toast.
		if (selection.equals(resources.getString(R.string.all_except_newest))
				|| selection.equals(resources.getString(R.string.all_except_oldest))) {
			new AutoSelectTask((MainActivity) this.inflater.getContext(), this, parent).execute(selection);
		}
		// Resets the spinner to its first item so that choosing the same option again fires this
		// method again.
		parent.setSelection(0);
		if (updateNeeded && !message.isEmpty()) {
			notifyDataSetChanged();
			Toast.makeText(this.inflater.getContext(), message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
