/*
 * Shows the files chosen for deletion in a list with a cancel and a confirm button, plus their
 * count and total size. The owner must set adapter and both listeners before the view is created,
 * since onCreateView wires them in directly. A null listener leaves its button without a click
 * handler.
 */
package app.duplicates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;

import app.util.UtilityMethods;

import ro.dortafen.IdenticalFilesFinder.R;

public class DeleteConfirmFragment extends Fragment
{
    public FileGroupAdapter adapter;
    public View.OnClickListener cancelListener;
    public View.OnClickListener confirmListener;

    public DeleteConfirmFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {
        View view =
                inflater.inflate(R.layout.dialog_confirm_delete_selected_files, container, false);

        ListView listView = view.findViewById(R.id.list_of_files_to_be_deleted);
        listView.setAdapter(adapter);

        Button cancelButton = view.findViewById(R.id.btnCancelDeleteFiles);
        cancelButton.setOnClickListener(cancelListener);

        Button confirmButton = view.findViewById(R.id.btnOkDeleteFiles);
        confirmButton.setOnClickListener(confirmListener);

        return view;
    }

    @Override
    public void onResume()
    {
        // Totals are recomputed on every resume, so they follow changes to adapter.selectedFiles
        // made while the fragment was not shown.
        super.onResume();

        TextView txSizeOfFiles = getView().findViewById(R.id.textSizeOfFiles);
        long totalSizeOfFiles = 0;
        // Sizes are summed as a long, and a file that no longer exists adds 0 through
        // File.length().
        for (File f : adapter.selectedFiles)
            totalSizeOfFiles += f.length();
        txSizeOfFiles.setText(getResources().getString(R.string.total_size, UtilityMethods.formatFileSize(totalSizeOfFiles)));
        TextView txtNumberOfFiles = getView().findViewById(R.id.textNumberOfFiles);
        txtNumberOfFiles.setText(getResources().getString(R.string.number_of_files, adapter.getSelectedCount()));

    }
}
