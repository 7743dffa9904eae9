/*
 * Shows a non-cancelable dialog promoting another app, with the name, description, icon and store
 * link taken from the rolled item. show copies those values into the fragment's argument Bundle
 * and onCreateDialog reads them back, so the dialog keeps only the copied values, not the item.
 * Both the install button and a tap on the content area open the store for the same URL. OK
 * dismisses the dialog.
 */
package com.lordavia.p7zipapp.ui.luckyroller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavia.p7zipapp.model.LabeledItem;
import com.lordavia.p7zipapp.util.IntentUtils;
import com.lordavia.pro.rarextractor.R;

public class MoreAppDialog extends DialogFragment {

  private TextView nameView;
  private String appName;
  private String appDesc;
  private TextView descView;
  private int appIcon;
  private ImageView iconView;
  private String appUrl;
  private Button installButton;
  private Button okButton;
  private ViewGroup contentLayout;

  public static MoreAppDialog create() {
    return new MoreAppDialog();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setCancelable(false);
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Arguments must have been set by show before this runs. A missing string key reads as null
    // and a missing icon as 0.
    appName = getArguments().getString("ARG_APP_NAME");
    appDesc = getArguments().getString("ARG_APP_DESC");
    appIcon = getArguments().getInt("ARG_APP_ICON");
    appUrl = getArguments().getString("ARG_APP_URL");

    View layout = View.inflate(getContext(), R.layout.dlg_award_more_app, null);
    nameView = (TextView) layout.findViewById(R.id.app_name);
    nameView.setText(appName);
    descView = (TextView) layout.findViewById(R.id.app_desc);
    descView.setText(appDesc);
    iconView = (ImageView) layout.findViewById(R.id.app_icon);
    // appIcon is a drawable resource id, not image data.
    iconView.setImageResource(appIcon);

    installButton = (Button) layout.findViewById(R.id.btn_install);
    installButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        IntentUtils.openStoreApp(getContext(), appUrl);
      }
    });

    okButton = (Button) layout.findViewById(R.id.btn_ok);
    okButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        MoreAppDialog.this.dismiss();

      }
    });
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
    builder.setView(layout);

    // The whole content block is a second tap target for the store link, alongside the install
    // button.
    contentLayout = (ViewGroup) layout.findViewById(R.id.app_content);
    contentLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        IntentUtils.openStoreApp(getContext(), appUrl);
      }
    });
    return builder.create();
  }


  /**
   * Queues removal of any dialog already under the tag and shows the new one in the same
   * transaction. Each value is resolved with the given Context, because the new fragment is not
   * attached yet.
   */
  public static MoreAppDialog show(Context context, FragmentManager fragmentManager, LabeledItem item) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    MoreAppDialog dialogFragment = (MoreAppDialog) fragmentManager.findFragmentByTag("AwardMoreAppDlg");
    if (dialogFragment != null) {
      ft.remove(dialogFragment);
    }
    dialogFragment = create();

    Bundle args = new Bundle();
    args.putCharSequence("ARG_APP_NAME", item.getAppName(context));
    args.putInt("ARG_APP_ICON", item.getAppIcon());
    args.putString("ARG_APP_URL", item.getAppUrl());
    args.putString("ARG_APP_DESC", item.getAppDesc(context));

    dialogFragment.setArguments(args);

    dialogFragment.show(ft, "AwardMoreAppDlg");
    return dialogFragment;
  }


}
