/*
 * Feeds an ExpandableListView of groups keyed by a directory path, each holding child names, with
 * a check box on every row. Selection lives in the selections map, keyed by the group path for a
 * group and by group path plus File.separator plus child name for a child; the constructor marks
 * everything CHECKED. Tapping a child toggles it and recomputes its group, while tapping a group
 * check box toggles the group and copies that state to all its children. Both redraw through
 * notifyDataSetChanged. Positions follow the insertion order of the LinkedHashMap and are found by
 * walking it.
 */
package app.duplicates;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.files.scan.SelectionState;
import app.util.UtilityMethods;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import ro.dortafen.IdenticalFilesFinder.R;

public class FileListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, AdapterView.OnItemSelectedListener, View.OnClickListener
    {
        /**
         * The list shows groups in insertion order, and a null map passed to the constructor
         * becomes an empty one.
         */
        public LinkedHashMap<String, LinkedList<String>> groups = null;
        public final LayoutInflater inflater;
        public final HashMap<String, SelectionState> selections;
        /**
         * Holds the largest group size at construction time, which is used to spread child ids.
         */
        public int maxChildCount = 0;

        public FileListAdapter(LayoutInflater layoutInflater, LinkedHashMap<String, LinkedList<String>> newGroups)
        {

            groups = newGroups;
            selections = new HashMap<>();
            inflater = layoutInflater;

            if (groups == null)
                groups = new LinkedHashMap<>();

            for (Map.Entry<String, LinkedList<String>> entry : groups.entrySet())
            {
                String group = entry.getKey();

                if (maxChildCount < entry.getValue().size())
                    maxChildCount = entry.getValue().size();
                selections.put(group, SelectionState.CHECKED);

                for (String child : entry.getValue())
                    selections.put(group + File.separator + child, SelectionState.CHECKED);
            }
        }

        @Override
        public String getChild(int groupPosition, int childPosition)
        {

            LinkedList<String> list = getGroup(groupPosition);
            if (list == null)
                return null;

            // Walks the group's list until the position is reached, so each call costs time linear
            // in the position; an out-of-range position gives null.
            int i = 0;
            for (String s : list)
            {
                if (i == childPosition)
                    return s;
                i++;
            }

            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition)
        {
            // Ids stay unique while no group holds more children than maxChildCount and
            // childPosition stays below it. Example: maxChildCount 4, group 2, child 1 gives 2*4+1
            // = 9.
            return groupPosition * maxChildCount + childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.subdir_data_layout_with_check_box, parent, false);
            }

            String groupName = getGroupName(groupPosition);
            String childName = getChild(groupPosition, childPosition);

            TextView file = (TextView) convertView.findViewById(R.id.file_path);
            file.setText(childName);

            SelectionState selectionState;

            String path = groupName + File.separator + childName;
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.file_data_last_modified_and_size);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // The last-modified and size row is collapsed to zero height, so only the path and the
            // check box show.
            layoutParams.height = 0;
            layout.setLayoutParams(layoutParams);

            // The first else belongs to the inner if and the second to the outer one. A missing
            // entry or UNCHECKED clears the box, and any other state sets it.
            if ((selectionState = selections.get(path)) != null)
                if(selectionState != SelectionState.UNCHECKED)
                {
                    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_selected);
                    checkBox.setChecked(true);
                } else
                {
                    CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_selected);
                    checkBox.setChecked(false);
                }
            else
            {
                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.file_selected);
                checkBox.setChecked(false);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition)
        {
            String group = getGroupName(groupPosition);
            if (groups.get(group) == null)
                return 0;
            return groups.get(group).size();
        }

        @Override
        public LinkedList<String> getGroup(int groupPosition)
        {

            // Walks the values in insertion order; positions agree with getGroupName because both
            // iterate the same LinkedHashMap.
            int i = 0;
            for (LinkedList<String> list : groups.values())
            {
                if (i == groupPosition)
                    return list;
                i++;
            }
            return null;
        }

        public final String getGroupName(int groupPosition)
        {
            int i = 0;
            for (String s : groups.keySet())
            {
                if (i == groupPosition)
                    return s;
                i++;
            }
            return null;
        }

        @Override
        public int getGroupCount()
        {
            return groups.size();
        }

        @Override
        public long getGroupId(int groupPosition)
        {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            CheckBox checkBox;
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.mount_point_data, parent, false);
                convertView.setBackgroundColor(Color.rgb(200, 255, 255));
            }

            String groupName = getGroupName(groupPosition);
            // A position past the end gives no name, and the method then returns null instead of a
            // row.
            if (groupName == null)
                return null;

            // The group path is read as a directory to show its free and total space.
            File mountPoint = new File(groupName);

            checkBox = (CheckBox) convertView.findViewById(R.id.mount_point_checkbox);
            // The click lands in onClick, which finds the group again from the mount_point_path
            // text set below.
            checkBox.setOnClickListener(this);

            TextView mountPointText = (TextView) convertView.findViewById(R.id.mount_point_path);
            mountPointText.setText(groupName);

            TextView mountPointFreeText = (TextView) convertView.findViewById(R.id.mount_point_free_vs_available);
            mountPointFreeText.setText(convertView.getContext().getResources().getString(R.string.free_from_total,
                    UtilityMethods.formatFileSize(mountPoint.getFreeSpace()), UtilityMethods.formatFileSize(mountPoint.getTotalSpace())));

            //check if mount point was never displayed
            SelectionState currentState = selections.get(groupName);
            if (currentState == null) //a new mount point, was never displayed yet
            {
                // Groups added after construction start UNCHECKED, and the state is stored so
                // later redraws agree.
                currentState = SelectionState.UNCHECKED;
                selections.put(groupName, currentState);
            }

            // any other state leaves the check box as it is
            switch (currentState)
            {
                case CHECKED:
                    checkBox.setChecked(true);
                    break;
                case UNCHECKED:
                    checkBox.setChecked(false);
                    break;
            }

            return convertView;
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            // Children must be selectable for their clicks to reach onChildClick.
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
        {

            SelectionState checked = SelectionState.CHECKED;
            SelectionState unchecked = SelectionState.UNCHECKED;

            //get the child that was checked or unchecked
            String groupPath = getGroupName(groupPosition);
            String childName = getChild(groupPosition, childPosition);
            String fullPath = groupPath + File.separator + childName;

            //Check if checked or unchecked
            SelectionState selectionState;
            selectionState = selections.get(fullPath);
            // A missing entry counts as unchecked, so the first tap on it checks it.
            if (selectionState == null || selectionState == unchecked)
                selections.put(fullPath, checked);
            else
                selections.put(fullPath, unchecked);

            //get the group that the child belongs to
            LinkedList<String> elms = groups.get(groupPath);

            //recompute group's checked/unchecked state
            selections.put(groupPath, checked);
            // The group becomes CHECKED only if every child is checked; one missing or UNCHECKED
            // child makes it UNCHECKED. Example: with children a and b both checked, tapping b
            // unchecks b and the group, and tapping b again checks both and the group.
            for (String elm : elms)
            {
                String elmFullPath = groupPath + File.separator + elm;
                SelectionState elmSelectionState = selections.get(elmFullPath);
                if (elmSelectionState == null || elmSelectionState == unchecked)
                {
                    selections.put(groupPath, unchecked);
                    break;
                }
            }

            notifyDataSetChanged();
            // Returning true marks the click as handled.
            return true;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }

        @Override
        public void onClick(View v)
        {

            if (v.getId() == R.id.mount_point_checkbox)
            {
                View parent = (View) v.getParent();
                TextView mountPathView = (TextView) parent.findViewById(R.id.mount_point_path);
                // The group is identified by the text shown in its header, so that text must stay
                // equal to its key in groups.
                String groupPath = mountPathView.getText().toString();
                SelectionState selectionState = selections.get(groupPath);

                SelectionState checked = SelectionState.CHECKED;
                SelectionState unchecked = SelectionState.UNCHECKED;
                // The group toggles the same way a child does: missing or UNCHECKED becomes
                // CHECKED, and anything else becomes UNCHECKED.
                if (selectionState == null || selectionState == unchecked)
                    selectionState = checked;
                else
                    selectionState = unchecked;

                selections.put(groupPath, selectionState);
                // Every child takes the group's new state, overwriting any choice made on it
                // individually.
                for (String child : groups.get(groupPath))
                {
                    String fullPath = groupPath + File.separator + child;
                    selections.put(fullPath, selectionState);
                }
                notifyDataSetChanged();
            }

        }
    }
