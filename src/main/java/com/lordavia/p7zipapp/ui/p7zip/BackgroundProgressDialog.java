package com.lordavia.p7zipapp.ui.p7zip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordavia.pro.rarextractor.R;

/** 带后台操作按钮的进度条对话框 */
public class BackgroundProgressDialog extends k implements View.OnClickListener {

	private ProgressBar progressBar;
	private TextView messageView;
	private Button backgroundButton;
	private View.OnClickListener clickListener;

	@Override
	public void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);
		// Not cancelable, so the only way out is the background button or code calling a() on it.
		b (false);
		a(1, 0);
	}

	@Override
	public Dialog c(Bundle savedInstanceState) {
		// All display settings come from the arguments bundle set in show(), so they survive the
		// fragment being recreated.
		Bundle args = j();
		CharSequence title = args.getCharSequence("ARG_TITLE");
		CharSequence message = args.getCharSequence("ARG_MESSAGE");
		boolean indeterminate = args.getBoolean("ARG_INDETERMINATE");
		boolean background = args.getBoolean("ARG_BACKGROUND_RUN_ENABLED");

		AlertDialog.Builder builder = new AlertDialog.Builder(k());

		View dialogView = View.inflate(k(), R.layout.dlg_background_progress, null);
		progressBar = (ProgressBar) dialogView.findViewById(R.id.progress);
		messageView = (TextView) dialogView.findViewById(R.id.message);
		messageView.setText(message);
		progressBar.setIndeterminate(indeterminate);
		backgroundButton = (Button) dialogView.findViewById(R.id.btn_background);
		backgroundButton.setOnClickListener(this);
		// When background running is disabled, the button stays visible but cannot be pressed.
		backgroundButton.setEnabled(background);

		Dialog dlg = builder.setTitle(title)
							.setView(dialogView)
							.create();

		return dlg;
	}

	public static BackgroundProgressDialog newInstance() {
		BackgroundProgressDialog dlg = new BackgroundProgressDialog();
		return dlg;
	}

	/**
	 * Only one dialog under the tag "BackgroundProgressDlg" is meant to exist; an earlier one is
	 * removed in the same transaction that adds the new one.
	 */
	public static BackgroundProgressDialog show(final q manager, final CharSequence title, final CharSequence message, final boolean indeterminate, final boolean background) {

		w ft = manager.a();
		BackgroundProgressDialog prev = (BackgroundProgressDialog) manager.a("BackgroundProgressDlg");
		if (prev != null) {
			ft.a(prev);
		}
		BackgroundProgressDialog dialog = BackgroundProgressDialog.newInstance();

		Bundle args = new Bundle();
		args.putCharSequence("ARG_TITLE", title);
		args.putCharSequence("ARG_MESSAGE", message);
		args.putBoolean("ARG_INDETERMINATE", indeterminate);
		args.putBoolean("ARG_BACKGROUND_RUN_ENABLED", background);
		dialog.g(args);

		dialog.a(ft, "BackgroundProgressDlg");
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, then lets the owner react, so the listener runs with the dialog already
		// closing.
		a();

		if (clickListener != null) {
			clickListener.onClick(v);
		}
	}

	public void setBackgroundClickListener(View.OnClickListener l) {
		this.clickListener = l;
	}
}
