package com.lordavia.p7zipapp.ui.luckyroller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.b.k;
import android.support.v4.b.q;
import android.support.v4.b.w;
import android.view.View;
import android.widget.TextView;

import com.lordavia.p7zipapp.model.TimedItem;
import com.lordavia.pro.rarextractor.R;

public class NoAdDialog extends k {

  private TextView descView;

  /**
   * Replaces any dialog under "AwardNoAdDlg" and passes the item label as "ARG_TITLE" for the
   * message.
   */
  public static NoAdDialog show(Context context, q fragmentManager, TimedItem item) {
    w ft = fragmentManager.a();
    NoAdDialog dialogFragment = (NoAdDialog) fragmentManager.a("AwardNoAdDlg");
    if (dialogFragment != null) {
      ft.a(dialogFragment);
    }
    dialogFragment = create();

    Bundle args = new Bundle();
    args.putString("ARG_TITLE", item.getLabel(context));
    dialogFragment.g(args);
    dialogFragment.a(ft, "AwardNoAdDlg");
    return dialogFragment;
  }

  private static NoAdDialog create() {
    NoAdDialog keep = new NoAdDialog();

    return keep;
  }

  @Override public Dialog c(Bundle savedInstanceState) {
    View layout = View.inflate(k(), R.layout.dlg_award_no_ad, null);
    descView = (TextView) layout.findViewById(R.id.desc);
    AlertDialog.Builder builder = new AlertDialog.Builder(k());

    String appName = j().getString("ARG_TITLE");
    // The label is put into the congratulation text.
    descView.setText(String.format(a(R.string.note_congratulation), appName));

    View buttonOk = layout.findViewById(R.id.btn_ok);
    buttonOk.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NoAdDialog.this.a();

      }
    });

    builder.setView(layout);
    return builder.create();
  }




}
