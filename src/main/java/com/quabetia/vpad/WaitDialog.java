/*
 * A modal wait dialog showing an animated icon and a line of text. setContent may be called before
 * the dialog is shown; the text is kept in contentString and applied each time show() runs.
 */
package com.quabetia.vpad;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

public class WaitDialog extends Dialog {
	private Context mContext;
	private ImageView icon;
	private TextView content;
	private String contentString = "loading...";
	private Animation animation = null;

	public WaitDialog(Context context) {
		super(context, R.style.normal_dialog);
		mContext = context;
	}

	private void initWidget() {
		icon = (ImageView) findViewById(R.id.dialog_wait_icon);
		content = (TextView) findViewById(R.id.dialog_wait_content);
	}

	private void init() {
		animation = AnimationUtils
				.loadAnimation(mContext, R.anim.loading_animation);
	}

	private void setAnimation() {
		icon.startAnimation(animation);
	}

	/**
	 * Before the first show the TextView has not been looked up yet, so the text is only stored
	 * and show() applies it later.
	 */
	public void setContent(String content) {
		contentString = content;
		if (null != this.content) {
			this.content.setText(contentString);
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_wait);

		initWidget();
		init();

	}

	/**
	 * The first show() makes Dialog run onCreate, so icon, content and animation exist before
	 * setAnimation runs. The animation restarts on every show.
	 */
	public void show() {
		super.show();
		setAnimation();
		content.setText(contentString);
	}

	public void dismiss() {
		super.dismiss();
	}

}
