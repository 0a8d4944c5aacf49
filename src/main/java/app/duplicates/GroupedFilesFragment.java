/*
 * Builds the results screen from the activity's duplicateGroups, creating an empty instance when
 * none exists, so the screen can open before any scan. One FileGroupAdapter serves the expandable
 * list, both spinners, the count labels, the confirm fragment and the delete task. Deleting runs
 * in steps: the delete button pushes a DeleteConfirmFragment onto the back stack with this
 * fragment as both its confirm and cancel listener. OK pops it and starts a DeleteFilesTask, while
 * cancel pops it and shows a toast.
 */
package app.duplicates;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.UtilityMethods;

import ro.dortafen.IdenticalFilesFinder.MainActivity;
import ro.dortafen.IdenticalFilesFinder.R;

/**
 * Shows the scan result held in duplicateGroups as expandable groups and handles the delete,
 * confirm and cancel buttons through one onClick.
 */
public class GroupedFilesFragment extends Fragment implements View.OnClickListener {

    public ExpandableListView listView;
    public FileGroupAdapter adapter;
    public DeleteConfirmFragment confirmFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_of_group_files, container, false);

        // The fragment must be hosted by MainActivity; the cast fails otherwise.
        MainActivity act = (MainActivity) getContext();

        if (act.duplicateGroups == null)
            act.duplicateGroups = new DuplicateGroups();
        DuplicateGroups labels = act.duplicateGroups;
        adapter = new FileGroupAdapter(inflater, labels);

        listView = (ExpandableListView) rootView.findViewById(R.id.list_grouped_files_layout)
                .findViewById(R.id.list_of_groups);

        listView.setAdapter((ExpandableListAdapter) adapter);
        listView.setOnChildClickListener(adapter);
        // The adapter keeps a reference to the list view it is attached to.
        adapter.listView = listView;

        Spinner sortSpinner = (Spinner) rootView.findViewById(R.id.selectSpinner);
        // Both spinners report their selections to the same adapter.
        sortSpinner.setOnItemSelectedListener(adapter);
        sortSpinner = (Spinner) rootView.findViewById(R.id.sortBySpinner);
        sortSpinner.setOnItemSelectedListener(adapter);

        ((Button) rootView.findViewById(R.id.btnDeleteSelected)).setOnClickListener(this);

        ((MainActivity) getContext()).setActionBarTitle(getString(R.string.select_and_delete));

        ((TextView) rootView.findViewById(R.id.textViewGroupsNumber)).setText(
                getString(R.string.groups_number, adapter.getGroupCount()));
        ((TextView) rootView.findViewById(R.id.textViewFilesNumber)).setText(
                getString(R.string.number_of_files, adapter.getTotalCount()));
        ((TextView) rootView.findViewById(R.id.textViewTotalSize)).setText(
                getString(R.string.total_size, UtilityMethods.formatFileSize(adapter.getTotalSize())));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getContext()).setActionBarTitle(getString(R.string.select_and_delete));
    }

    /**
     * Refreshes the summary labels.
     */
    public void updateSummary() {
        // Nothing happens when the view has not been created yet or has already been destroyed.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.textViewGroupsNumber))
                    .setText(getString(R.string.groups_number, adapter.getGroupCount()));


            ((TextView) getView().findViewById(R.id.textViewFilesNumber))
                    .setText(getString(R.string.number_of_files, adapter.getTotalCount()));

            ((TextView) getView().findViewById(R.id.textViewTotalSize))
                    .setText(getString(R.string.total_size, UtilityMethods.formatFileSize(adapter.getTotalSize())));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Context c = v.getContext();

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        switch (id) {
            case R.id.btnDeleteSelected:
                // show dialog to confirm delete
                if (adapter.getSelectedCount() == 0) {
                    Toast.makeText(c, getString(R.string.no_items_selected_nothing_to_do),
                            Toast.LENGTH_LONG).show();
                    break;
                }
                confirmFragment = new DeleteConfirmFragment();
                confirmFragment.adapter = adapter;
                confirmFragment.confirmListener = this;
                confirmFragment.cancelListener = this;
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                // first parameter is the id of the view
                //  where the fragment will be inserted
                transaction.add(R.id.worker_fragment, confirmFragment, "ConfirmDeleteFiles");
                // Putting the dialog on the back stack lets popBackStack in the OK and cancel
                // branches, or the Back key, remove it.
                transaction.addToBackStack("ConfirmDeleteFiles");
                transaction.commit();
                // The add is run at once instead of being queued, so the dialog is attached when
                // onClick returns.
                fragmentManager.executePendingTransactions();
                break;

            case R.id.btnOkDeleteFiles:
                // The dialog is popped before the delete task starts.
                fragmentManager.popBackStack();
                DeleteFilesTask deleteTask = new DeleteFilesTask();
                // The host activity is taken from the adapter's inflater, and the task is also
                // stored in the activity's deleteTask.
                deleteTask.activity = (MainActivity) adapter.inflater.getContext();
                ((MainActivity) adapter.inflater.getContext()).deleteTask = deleteTask;
                deleteTask.adapter = adapter;
                deleteTask.execute();
                break;

            case R.id.btnCancelDeleteFiles:
                Toast.makeText(c, c.getResources().getString(R.string.files_not_deleted) +
                        "\n" + c.getResources().getString(R.string.action_canceled), Toast
                        .LENGTH_LONG).show();
                fragmentManager.popBackStack();
                break;
        }
    }
}
