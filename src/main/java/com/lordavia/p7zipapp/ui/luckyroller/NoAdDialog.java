/*
 * Shows a congratulation dialog for an ad-free prize, with the prize label formatted into the
 * message and an OK button that dismisses it. show stores the label in the argument Bundle under
 * ARG_TITLE and onCreateDialog reads it back, so the message text comes from the arguments rather
 * than from the item.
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
import android.widget.TextView;

import com.lordavia.p7zipapp.model.TimedItem;
import com.lordavia.pro.rarextractor.R;

public class NoAdDialog extends DialogFragment {

  private TextView descView;

  /**
   * The label is resolved with the caller's Context, because the new fragment is not attached yet.
   */
  public static NoAdDialog show(Context context, FragmentManager fragmentManager, TimedItem item) {
    FragmentTransaction ft = fragmentManager.beginTransaction();
    NoAdDialog dialogFragment = (NoAdDialog) fragmentManager.findFragmentByTag("AwardNoAdDlg");
    if (dialogFragment != null) {
      ft.remove(dialogFragment);
    }
    dialogFragment = create();

    Bundle args = new Bundle();
    args.putString("ARG_TITLE", item.getLabel(context));
    dialogFragment.setArguments(args);
    dialogFragment.show(ft, "AwardNoAdDlg");
    return dialogFragment;
  }

  private static NoAdDialog create() {
    NoAdDialog keep = new NoAdDialog();

    return keep;
  }

  @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
    View layout = View.inflate(getContext(), R.layout.dlg_award_no_ad, null);
    descView = (TextView) layout.findViewById(R.id.desc);
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    String prizeLabel = getArguments().getString("ARG_TITLE");
    // The prize label is the format argument of the congratulation template.
    descView.setText(String.format(getString(R.string.note_congratulation), prizeLabel));

    View buttonOk = layout.findViewById(R.id.btn_ok);
    buttonOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NoAdDialog.this.dismiss();

      }
    });

    builder.setView(layout);
    return builder.create();
  }




}
