/*
 * Shows a non-cancelable award dialog with the coupon code read from the preference store, a
 * congratulation line, and two buttons. OK dismisses the dialog, and Copy puts the shown code on
 * the clipboard. The static show method creates the dialog and shows it inside one fragment
 * transaction. onCreateDialog depends on the preference service that onCreate fetched, and the
 * fragment lifecycle runs onCreate first.
 */
package com.lordavia.p7zipapp.ui.luckyroller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.model.RollerItem;
import com.lordavia.pro.rarextractor.R;

public class CouponDialog extends DialogFragment {

  private TextView codeView;
  private TextView descView;
  private ServiceRef<PreferenceStore> prefService;

  /**
   * Queues removal of any dialog found under the lookup tag, then shows a fresh instance in the
   * same transaction, so the removal and the show are committed together.
   */
  public static CouponDialog show(FragmentManager fragmentManager, RollerItem item) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    CouponDialog dialogFragment = (CouponDialog) fragmentManager.findFragmentByTag("AwardCouponDlg");
    if (dialogFragment != null) {
      ft.remove(dialogFragment);
    }
    dialogFragment = create();
    dialogFragment.show(ft, "AwardNativeAdDlg");
    return dialogFragment;
  }

  private static CouponDialog create() {
    return new CouponDialog();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Back presses and outside taps leave the dialog open, so only the OK button closes it.
    setCancelable(false);
    prefService = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    View layout = View.inflate(getContext(), R.layout.dlg_award_coupon, null);
    codeView = (TextView) layout.findViewById(R.id.coupon_code);
    // The code comes from the preference store, not from the rolled item, so the view shows
    // whatever that key currently holds.
    String code = prefService.get().getString("KEY_COUPON_CODE");
    codeView.setText(code);
    descView = (TextView) layout.findViewById(R.id.desc);
    // The congratulation template gets the free-coupon label as its format argument.
    descView.setText(String.format(getString(R.string.note_congratulation), getString(R.string.label_free_coupon)));
    View buttonOk = layout.findViewById(R.id.btn_ok);
    buttonOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        CouponDialog.this.dismiss();
      }
    });

    View buttonCopy = layout.findViewById(R.id.btn_copy);
    buttonCopy.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the text currently in codeView, so the clipboard matches what the user sees.
        ClipData clip = ClipData.newPlainText("coupon code", codeView.getText());
        cm.setPrimaryClip(clip);
        Toast.makeText(getContext(), R.string.note_copy_to_clipboard, Toast.LENGTH_SHORT).show();
      }
    });

    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(layout);
    return builder.create();
  }


}
