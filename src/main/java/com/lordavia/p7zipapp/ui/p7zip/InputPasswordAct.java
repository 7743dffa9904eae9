/*
 * Asks the user for a password and sends the answer as a local broadcast whose action comes from
 * the EXTRA_KEY_ACTION extra of the launching intent. OK sends RESULT_OK with the typed text under
 * RESULT_PASSWORD, and cancel sends RESULT_CANCELED without a password. Both buttons broadcast
 * before finishing, so the receiver listening on that action always gets an answer from them.
 */
package com.lordavia.p7zipapp.ui.p7zip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordavia.p7zipapp.util.LocalBroadcastUtils;
import com.lordavia.pro.rarextractor.R;

public class InputPasswordAct extends Activity implements View.OnClickListener {

	private String action;
	private EditText passwordInput;
	private Button okButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_input_password);

		Intent intent = getIntent();
		action = intent.getStringExtra("EXTRA_KEY_ACTION");

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		passwordInput = (EditText) findViewById(R.id.password);

		// A touch outside would close the screen without a broadcast, so that is turned off.
		setFinishOnTouchOutside(false);
	}

	@Override
	public void onBackPressed() {
		// Back cancels, so the waiting receiver is told as with the cancel button.
		onClick(cancelButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.btn_ok: {
                Intent intent = new Intent(action);
                intent.putExtra("RESULT_CODE", RESULT_OK);
                // An empty field still counts as an answer and is sent as an empty string.
                intent.putExtra("RESULT_PASSWORD", passwordInput.getText().toString());
                LocalBroadcastUtils.sendBroadcast(intent);

                finish();

                break;
            }
            case R.id.btn_cancel: {
                Intent intent = new Intent(action);
                intent.putExtra("RESULT_CODE", RESULT_CANCELED);
                LocalBroadcastUtils.sendBroadcast(intent);

                finish();

                break;
            }
		}
	}
}
