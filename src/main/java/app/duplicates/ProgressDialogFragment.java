/*
 * Shows progress for a background task: a message, a progress bar and a cancel button. The cancel
 * listener may be set before or after the view exists. updateProgress copies a ProgressState into
 * the views only while the fragment has a view and is resumed; otherwise the update is dropped.
 */
package app.duplicates;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ro.dortafen.IdenticalFilesFinder.R;

public class ProgressDialogFragment extends Fragment {

    public View.OnClickListener cancelListener;
    public ProgressBar progressBar;
    public int maxProgress;

    public ProgressDialogFragment() {
        maxProgress = 100;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View progressDialog = inflater.inflate(R.layout.progress_dialog, container, false);

        // cancelListener may still be null here; setCancelListener binds it again once the view
        // exists.
        progressDialog.findViewById(R.id.btnCancelBackgroundThread).setOnClickListener
                (cancelListener);

        progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar);
        progressDialog.setBackgroundColor(Color.WHITE);
        progressBar.setMax(maxProgress);
        // The bar is stretched to three times its height.
        progressBar.setScaleY(3f);

        return progressDialog;
    }

    public void setCancelListener(View.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
        if (getView() != null)
            getView().findViewById(R.id.btnCancelBackgroundThread).setOnClickListener
                    (cancelListener);
    }

    public void updateProgress(ProgressState progress) {
        if (getView() != null) {
            boolean backgroundFragmentAvailable = isResumed();
            if (backgroundFragmentAvailable) {
                ((TextView) getView().findViewById(R.id.labelMessage)).setText(progress.message);
                // max is set before progress, because ProgressBar clamps progress to the current
                // max.
                progressBar.setMax(progress.max);
                progressBar.setProgress(progress.progress);
            }

        }
    }
}
