/*
 * Builds a loading dialog through the static create(), which stores the newest dialog, its cancel
 * button and the cancel callback in static fields shared by every instance. setTitleText,
 * setMessageText and onWindowFocusChanged act on that newest dialog, and a cancel tap calls
 * whichever callback was set last.
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.maodu.R;

public class CustomProgressDialog extends Dialog {

	private static CancelCallback callback;
	private static CustomProgressDialog progressDialog;
	private static Button cancelButton;

	public CustomProgressDialog(Context context, int style) {
		super(context, style);
	}

	public static CustomProgressDialog create(Context context) {
		progressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
		progressDialog.setContentView(R.layout.xml_progress);
		cancelButton = (Button) progressDialog.findViewById(R.id.progress_cancelbtn);
		// The listener calls the static callback without a null check, so setCallback must run
		// before the button can be tapped.
		cancelButton.setOnClickListener(cancelListener);
		progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return progressDialog;
	}

	public void hideCancelButton() {
		// Does nothing before create() has run, while the button is still null.
		if (cancelButton != null && cancelButton.getVisibility() == View.VISIBLE) {
			cancelButton.setVisibility(View.GONE);
		}
	}

	public static View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			callback.onCancel();
		}
	};

	public void setCallback(CancelCallback callback) {
		CustomProgressDialog.callback = callback;
	}

	public void setTitleText(String string) {
		TextView titleTextView = (TextView) progressDialog.findViewById(R.id.id_tv_title);
		if (titleTextView != null) {
			titleTextView.setText(string);
		}
	}

	public void setMessageText(String string) {
		TextView messageTextView = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		if (messageTextView != null) {
			messageTextView.setText(string);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The animation starts here rather than at creation, since an AnimationDrawable started
		// before its window is attached may not run; this fires on gaining and on losing focus,
		// and a background that is not an AnimationDrawable makes the cast throw.
		if (progressDialog == null) {
			return;
		}
		ImageView loadingImageView = (ImageView) progressDialog.findViewById(R.id.loadingImageView);
		AnimationDrawable anim = (AnimationDrawable) loadingImageView.getBackground();
		anim.start();
	}

	public static interface CancelCallback {
		void onCancel();
	}
}
