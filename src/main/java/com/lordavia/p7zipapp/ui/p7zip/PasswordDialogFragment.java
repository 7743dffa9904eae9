/*
 * Shows a modal dialog that asks for a password and reports the result to an optional
 * PasswordListener: OK passes the typed text and Cancel reports a cancel. Because onCreate calls
 * setCancelable(false), back and outside taps do not close the dialog, so the user closes it only
 * through one of the two buttons.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.lordavia.pro.rarextractor.R;

public class PasswordDialogFragment extends DialogFragment {

    private PasswordListener listener;
    /**
     * Assigned in onCreateDialog and read when OK is clicked.
     */
    private EditText passwordField;

    //region Static Methods

    public static PasswordDialogFragment newInstance() {
        return new PasswordDialogFragment();
    }

    //endregion

    //region Public Methods

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent; setView attaches it to the dialog.
        View view = View.inflate(getContext(), R.layout.dlg_input_password, null);
        passwordField = (EditText) view.findViewById(R.id.password);

        return new AlertDialog.Builder(getContext())
                .setTitle(R.string.note_input_pwd)
                .setView(view)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The text is read at click time; an empty field is passed on as an
                            // empty string, never null.
                            listener.onPasswordEntered(passwordField.getText().toString());
                        }
                    }
                })
                .create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    public void setListener(PasswordListener listener) {
        this.listener = listener;
    }

    //endregion

    public interface PasswordListener {
        void onCancel();
        void onPasswordEntered(String pwd);
    }
}
