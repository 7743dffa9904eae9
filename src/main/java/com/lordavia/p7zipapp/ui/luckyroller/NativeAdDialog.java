package com.lordavia.p7zipapp.ui.luckyroller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lordavia.ad.AdService;
import com.lordavia.core2.AppLogger;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.model.SimpleItem;
import com.lordavia.pro.rarextractor.R;

public class NativeAdDialog extends k {

  private ServiceRef<AdService> adService;
  private Button okButton;

  private static NativeAdDialog create() {
    NativeAdDialog guard = new NativeAdDialog();
    return guard;
  }

  @Override public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    b(false);
    // The ad service is resolved here so it is available when the dialog view is built.
    adService = AppLogger.builder("AD_SERVICE");
  }

  @Override public Dialog c(Bundle savedInstanceState) {
    View layout = View.inflate(k(), R.layout.dlg_award_native_ad, null);
    FrameLayout adFrame = (FrameLayout) layout.findViewById(R.id.frame_ad);
    // Ad fills the whole ad frame.
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    // Uses the tag "AwardNativeAdDlg", the same tag the dialog is shown under.
    adService.get().hideBannerAd("AwardNativeAdDlg", adFrame, params);
    okButton = (Button) layout.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        NativeAdDialog.this.a();

      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(k());
    builder.setView(layout);
    return builder.create();
  }

  /**
   * Replaces any dialog already shown under "AwardNativeAdDlg"; the item argument is not used.
   */
  public static NativeAdDialog show(q fragmentManager, SimpleItem item) {
    w ft = fragmentManager.a();
    NativeAdDialog dialogFragment = (NativeAdDialog) fragmentManager.a("AwardNativeAdDlg");
    if (dialogFragment != null) {
      ft.a(dialogFragment);
    }
    dialogFragment = create();
    dialogFragment.a(ft, "AwardNativeAdDlg");
    return dialogFragment;
  }


}
