// Small working replacement for the exit page library: it offers Exit, which returns 29999, and
// Rate, which returns 39999. Back leaves it cancelled.
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ExitActivity extends Activity {

	public static final int RESULT_EXIT = 29999;
	public static final int RESULT_RATE = 39999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(choice("Exit", RESULT_EXIT));
		layout.addView(choice("Rate", RESULT_RATE));
		setContentView(layout);
	}

	private Button choice(String label, final int resultCode) {
		Button button = new Button(this);
		button.setText(label);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(resultCode);
				finish();
			}
		});
		return button;
	}
}
