/*
 * Shows a non-cancelable dialog whose middle frame holds a banner ad from the ad service, with the
 * OK button as the only way to close it. show replaces any dialog found under the same tag within
 * one transaction. onCreateDialog uses the ad service that onCreate fetched, which the fragment
 * lifecycle runs first.
 */
package com.lordavia.p7zipapp.ui.luckyroller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.ad.AdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.model.SimpleItem;
import com.lordavia.pro.rarextractor.R;

public class NativeAdDialog extends DialogFragment {

  private ServiceRef<AdService> adService;
  private Button okButton;

  private static NativeAdDialog create() {
    return new NativeAdDialog();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
    adService = AppLogger.serviceRef("AD_SERVICE");
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    View layout = View.inflate(getContext(), R.layout.dlg_award_native_ad, null);
    FrameLayout adFrame = (FrameLayout) layout.findViewById(R.id.frame_ad);
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // The ad service receives the tag string, the frame to draw into, and layout params that make
    // the ad fill the frame in both dimensions.
    adService.get().showBannerAd("AwardNativeAdDlg", adFrame, params);
    okButton = (Button) layout.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        NativeAdDialog.this.dismiss();

      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(layout);
    return builder.create();
  }

  public static NativeAdDialog show(FragmentManager fragmentManager, SimpleItem item) {
    // Removal of an existing dialog and the show of the new one are committed in one transaction.
    FragmentTransaction ft = fragmentManager.beginTransaction();
    NativeAdDialog dialogFragment = (NativeAdDialog) fragmentManager.findFragmentByTag("AwardNativeAdDlg");
    if (dialogFragment != null) {
      ft.remove(dialogFragment);
    }
    dialogFragment = create();
    dialogFragment.show(ft, "AwardNativeAdDlg");
    return dialogFragment;
  }


}
