/*
 * Builds a rate-this-app prompt on IosAlertDialog: the negative button only closes it, while the
 * positive button opens the rating page and records that the user agreed.
 */
package com.lordavia.p7zipapp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.pro.rarextractor.R;

public class RateDialogFragment extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog is built on getActivity(), so this fragment must be attached when onCreateDialog(Bundle) runs.
		IosAlertDialog dialog=new IosAlertDialog(getActivity());
		dialog.setTitle(R.string.title_goto_comment);
		dialog.setMessage(R.string.dlg_rate_notification);
		dialog.setIcon(R.drawable.five_star);
		dialog.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dialog.setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// KEY_IS_COMMENTED is stored as true in the preference service right after the
				// rating page is requested. IosAlertDialog dismisses the dialog only after this
				// listener returns.
				openRatingPage();
				((PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE")).putBoolean("KEY_IS_COMMENTED",true);
			}
		});
		return dialog;
	}

	private void openRatingPage() {
		IntentUtils.rateApp(getActivity());
	}
}
