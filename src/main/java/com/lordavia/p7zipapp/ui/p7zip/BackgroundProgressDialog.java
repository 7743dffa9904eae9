/*
 * Shows an untitled progress dialog whose one button lets the user send the work to the
 * background. Callers go through show(), which packs the title, message, indeterminate flag and
 * button-enabled flag into the fragment arguments. onCreateDialog later reads them back to build
 * the view. A click on the button dismisses the dialog first and then forwards the click to the
 * listener set with setBackgroundClickListener, if there is one.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavia.pro.rarextractor.R;

/** 带后台操作按钮的进度条对话框 */
public class BackgroundProgressDialog extends DialogFragment implements View.OnClickListener {

	private ProgressBar progressBar;
	private TextView messageView;
	private Button backgroundButton;
	/**
	 * Receives background-button clicks after the dialog has dismissed itself; it is held only in
	 * this field, not in the arguments bundle.
	 */
	private View.OnClickListener clickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not cancelable, so the only way out is the background button or code calling dismiss() on it.
		setCancelable (false);
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Expects the arguments bundle that show() sets; an instance made by newInstance() alone
		// has none.
		Bundle args = getArguments();
		CharSequence title = args.getCharSequence("ARG_TITLE");
		CharSequence message = args.getCharSequence("ARG_MESSAGE");
		boolean indeterminate = args.getBoolean("ARG_INDETERMINATE");
		boolean background = args.getBoolean("ARG_BACKGROUND_RUN_ENABLED");

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		View dialogView = View.inflate(getContext(), R.layout.dlg_background_progress, null);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
		messageView = (TextView) dialogView.findViewById(R.id.message);
		messageView.setText(message);
		progressBar.setIndeterminate(indeterminate);
		backgroundButton = (Button) dialogView.findViewById(R.id.btn_background);
		backgroundButton.setOnClickListener(this);
		// With the flag false the button stays visible but cannot be pressed, so the dialog can
		// then be closed only from code.
		backgroundButton.setEnabled(background);

		Dialog dlg = builder.setTitle(title)
							.setView(dialogView)
							.create();

		return dlg;
	}

	public static BackgroundProgressDialog newInstance() {
		return new BackgroundProgressDialog();
	}

	public static BackgroundProgressDialog show(final FragmentManager manager, final CharSequence title, final CharSequence message, final boolean indeterminate, final boolean background) {

		FragmentTransaction ft = manager.beginTransaction();
		// A dialog already under the same tag is removed in the same transaction that adds the new
		// one, so repeated calls replace the previous dialog rather than stacking.
		BackgroundProgressDialog prev = (BackgroundProgressDialog) manager.findFragmentByTag("BackgroundProgressDlg");
		if (prev != null) {
			ft.remove(prev);
		}
		BackgroundProgressDialog dialog = BackgroundProgressDialog.newInstance();

		Bundle args = new Bundle();
		args.putCharSequence("ARG_TITLE", title);
		args.putCharSequence("ARG_MESSAGE", message);
		args.putBoolean("ARG_INDETERMINATE", indeterminate);
		args.putBoolean("ARG_BACKGROUND_RUN_ENABLED", background);
		dialog.setArguments(args);

		dialog.show(ft, "BackgroundProgressDlg");
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismissal comes before the callback, so the listener runs with the dialog already
		// closing.
		dismiss();

		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	public void setBackgroundClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}
}
