/*
 * Shows a snooze delay, taken from the launching intent's snoozeDelay extra with a default of 5,
 * in a text field with minus and plus buttons. Each valid number becomes the snoozeDelay extra of
 * an OK result.
 */
package com.galsanix.doug.nightclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SnoozePicker extends Activity {

	EditText edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.snoozepicker);

		int snoozeDelay = getIntent().getIntExtra("snoozeDelay", 5);

		edit = (EditText) findViewById(R.id.EditText01);
		edit.setText("" + snoozeDelay);

		Button minus = (Button) findViewById(R.id.Button01);
		Button plus = (Button) findViewById(R.id.Button02);

		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = edit.getText().toString();
				int num;
				// Text that does not parse as a number makes the button do nothing, and the field
				// is left as typed.
				try {
					num = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return;
				}
				num++;
				edit.setText("" + num);
				updateResult();
			}

		});

		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String text = edit.getText().toString();
				int num;
				try {
					num = Integer.parseInt(text);
				} catch (NumberFormatException e) {
					return;
				}
				// Minus stops at zero, so 1 becomes 0 and 0 stays 0, while plus has no upper
				// limit.
				if (num > 0) {
					num--;
					edit.setText("" + num);
					updateResult();
				}
			}

		});

		edit.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter closes the picker
				if (keyCode == KeyEvent.KEYCODE_ENTER)
					finish();
				updateResult();
				// Returning false leaves the key for the EditText to handle as usual.
				return false;
			}

		});

	}

	/**
	 * Only text that parses as a number changes the result. Otherwise the last OK result set
	 * stays, and if none was set the caller gets the activity's default canceled result.
	 */
	private void updateResult() {
		if (edit != null) {
			String text = edit.getText().toString();
			int num = 0;
			try {
				num = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return;
			}

			Intent i = new Intent();
			i.putExtra("snoozeDelay", num);
			setResult(Activity.RESULT_OK, i);
		}
	}
}
