package app.duplicates;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.LinkedHashSet;

import ro.dortafen.IdenticalFilesFinder.R;

/**
 * Listener to deal with users clicking 'OK' on dialog explaining that
 * the Document Tree picker needs to be used to delete remaining files.
 */
public class OpenTreeClickListener implements DialogInterface.OnClickListener {
    /**
     * The delete that left these files; the MainActivity is reached through it.
     */
    public final DeleteFilesTask task;
    public final LinkedHashSet files;

    public OpenTreeClickListener(DeleteFilesTask task, LinkedHashSet files) {
        this.task = task;
        this.files = files;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The inaccessible files are stored on the activity so they can be handled when the picker
        // result returns.
        task.activity.selectedFiles = files;
        task.activity.detachWorkerFragment(task.activity.worker);
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Asks the document picker to list advanced storage roots, such as an SD card.
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        task.activity.setActionBarTitle(task.activity.getString(R.string.delete_selected));
        // Request code 2 identifies this picker result when it comes back to the activity.
        task.activity.startActivityForResult(intent, 2);
    }
}
