/*
 * Shows a confirmation dialog for one phone number and closes itself after a countdown. onCreate
 * builds the dialog and reads timeToClose and phoneNumber from the launching intent, and onResume
 * starts a one-second countdown runnable on mHandler. Sliding the seek bar past its midpoint sets
 * the shared allowCall flag on ACallConfirmApplication and then places the call. The close button,
 * or the countdown dropping below zero, only finishes the activity.
 */
package com.prisazo.acallconfirm.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisazo.acallconfirm.R;

public class MainAct extends Activity implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private String phoneNumber = "00000";
	private Button btn_close;
	private SeekBar confirm_slider;
	private TextView tvTimeToClose;
	private TextView tvCallConfirmationQuestion;
	private Dialog dialog;
	private int minVal = 0;
	private int maxVal = 10;
	private int timeToClose = 20;

	// Handler used to update the seconds to close.
	private Handler mHandler = new Handler();

	// Define the code block to be executed when the handler expires
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			// With timeToClose 5, the texts 5 down to 0 appear once a second, and the next run
			// sees -1 and finishes.
			if (timeToClose < 0) {
				mHandler.removeCallbacks(mUpdateTimeTask);
				finish();
			} else {
				tvTimeToClose.setText(Integer.toString(timeToClose));
				--timeToClose;
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		dialog = new Dialog(this);

		dialog.setContentView(R.layout.confirm_dialog);
		dialog.setTitle(getText(R.string.textConfirmDialog));

		btn_close = dialog.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		confirm_slider = dialog.findViewById(R.id.confirm_slider);
		confirm_slider.setOnSeekBarChangeListener(this);
		tvTimeToClose = dialog.findViewById(R.id.tvTimeToClose);
		tvCallConfirmationQuestion = dialog
				.findViewById(R.id.tvCallConfirmationQuestion);
		
		dialog.show();

		Bundle b = getIntent().getExtras();

		if (b != null) {
			// getInt yields 0 when the key is absent, so the countdown shows only 0 before
			// closing.
			timeToClose = b.getInt("timeToClose");
			phoneNumber = b.getString("phoneNumber");
		}

		// Without a number there is nothing to confirm, so the activity closes; the already shown
		// dialog is dismissed in onDestroy.
		if (b == null || phoneNumber == null || "".equals(phoneNumber)) {
			finish();
		} else {
			// Each # in the question text is replaced with the number.
			tvCallConfirmationQuestion.setText(getText(
					R.string.textQuestionConfirmation)
					.toString().replace("#", phoneNumber));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Removing the task first keeps a single countdown chain when the activity resumes again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}

	@Override
	protected void onDestroy() {
		// The dialog belongs to this activity's window and must not outlive it.
		dialog.dismiss();
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// With maxVal 10, a release at 6 or more snaps to 10 and calls; 5 or less snaps back to
		// minVal.
		if (seekBar.getProgress() > maxVal / 2) {
			seekBar.setProgress(maxVal);
			mHandler.removeCallbacks(mUpdateTimeTask);
			finish();
			// Set before the call intent, so the receiver lets this call through instead of asking
			// again.
			ACallConfirmApplication.getInstance().setAllowCall(true);
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// Uri.encode escapes characters such as # so the tel URI keeps the whole number.
			callIntent.setData(Uri.parse("tel:" + Uri.encode(phoneNumber)));
			startActivity(callIntent);
		} else {
			seekBar.setProgress(minVal);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			mHandler.removeCallbacks(mUpdateTimeTask);
			finish();
			break;
		}
	}

}
