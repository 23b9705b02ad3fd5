/*
 * Shows a confirm dialog whose positive button calls TipCallback.onConfirm() and then dismisses,
 * while the negative button only dismisses. The views exist only after onCreate, so showMessage,
 * setTitleText and setSingleButtonText must be called after show().
 */
package com.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.maodu.R;

public class MyTipDialog extends Dialog {

	private TipCallback callback;
	private Button positiveButton, negativeButton;
	private TextView titleText, messageText;
	private String title;

	/**
	 * Unlike the three-argument constructor, this one keeps the window title and the default
	 * cancel behavior, and has no callback or title.
	 */
	public MyTipDialog(Context context) {
		super(context);
	}

	public MyTipDialog(Context context, String title, TipCallback callback) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.callback = callback;
		this.title = title;
		// Neither the back button nor a touch outside can close it, so only the two buttons end
		// it.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	public void showMessage(CharSequence message) {
		messageText.setVisibility(View.VISIBLE);
		messageText.setText(message);
	}

	public void setTitleText(String title) {
		this.titleText.setText(title);
	}

	public void setSingleButtonText(String text) {
		positiveButton.setText(text);
		negativeButton.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xml_mytipdialog);
		getWindow().setBackgroundDrawableResource(R.drawable.md_border);
		positiveButton = (Button) findViewById(R.id.mytipdialog_positivebtn);
		positiveButton.setOnClickListener(positiveListener);
		negativeButton = (Button) findViewById(R.id.mytipdialog_nagtivebtn);
		negativeButton.setOnClickListener(negativeListener);
		titleText = (TextView) findViewById(R.id.mytipdialog_title);
		messageText = (TextView) findViewById(R.id.mytipdialog_message);
		// With no title given, the layout's own title text stays.
		if (title != null) {
			titleText.setText(title);
		}
	}

	private View.OnClickListener positiveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// onConfirm runs while the dialog is still showing, and with a null callback the click
			// just dismisses.
			if (callback != null) {
				callback.onConfirm();
			}
			dismiss();
		}
	};

	private View.OnClickListener negativeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public interface TipCallback {
		void onConfirm();
	}

	/** The older name of TipCallback, with todo() for onConfirm(). */
	public interface CallBackInterface extends TipCallback {
		void todo();

		default void onConfirm() {
			todo();
		}
	}

}
