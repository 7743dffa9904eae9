/*
 * A title-less alert dialog built from the dlg_ios_alert layout, with a title, a message, an
 * optional icon and two buttons whose labels and callbacks are set after construction. The views
 * are looked up once in the constructor, so every setter can be called right after new. A click on
 * either button first runs that button's listener and then dismisses the dialog.
 */
package com.lordavia.p7zipapp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.pro.rarextractor.R;

public class IosAlertDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private TextView messageView;
	private ImageView iconView;
	private Button positiveButton;
	private DialogInterface.OnClickListener positiveListener;
	private Button negativeButton;
	private DialogInterface.OnClickListener negativeListener;

	public IosAlertDialog(Context ctx) {
		super(ctx, R.style.NoTitleDialog);
		this.initViews();
	}

	/**
	 * Both buttons send their clicks to this dialog's onClick, which tells them apart by view id.
	 */
	protected void initViews() {
		this.setContentView(R.layout.dlg_ios_alert);
		this.titleView = (TextView) this.findViewById(R.id.tv_title);
		this.messageView = (TextView) this.findViewById(R.id.tv_message);
		this.positiveButton = (Button) this.findViewById(R.id.btn_positive);
		this.negativeButton = (Button) this.findViewById(R.id.btn_negative);
		this.iconView = (ImageView) this.findViewById(R.id.image);
		this.positiveButton.setOnClickListener(this);
		this.negativeButton.setOnClickListener(this);
	}

	public void setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		this.negativeButton.setText(this.getContext().getString(resId));
		this.negativeListener = listener;
	}

	public void setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		this.positiveButton.setText(this.getContext().getString(resId));
		this.positiveListener = listener;
	}

	public void setMessage(int resId) {
		this.messageView.setText(this.getContext().getString(resId));
	}

	/**
	 * Only setIcon changes the icon's visibility, so a dialog that never calls it keeps the
	 * layout's own setting.
	 */
	public void setIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTitle(int resId) {
		this.titleView.setText(this.getContext().getString(resId));
	}

	@Override
	public void setTitle(CharSequence ch) {
		this.titleView.setText(ch);
	}

	@Override
	public void onClick(View v) {
		// The listener gets 0 for the positive button and 1 for the negative one. The matching
		// setter must have run before that button is clicked, because the stored listener is
		// called directly.
		int id = v.getId();
		if (id == R.id.btn_positive) {
			positiveListener.onClick(this, 0);
			this.dismiss();
		} else if (id == R.id.btn_negative) {
			this.negativeListener.onClick(this, 1);
			this.dismiss();
		}
	}
}
