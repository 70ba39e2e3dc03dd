package com.velritor.locbest.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的等待框：转圈和一行文字，点外面不消失，返回键可关。
 */
public class WaitingDialog extends Dialog {

	public WaitingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (16 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		content.setPadding(padding * 2, padding, padding * 2, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC000000);
		background.setCornerRadius(8 * density);
		content.setBackground(background);

		content.addView(new ProgressBar(context));
		TextView message = new TextView(context);
		message.setText("加载中...");
		message.setTextColor(Color.WHITE);
		message.setPadding(0, padding / 2, 0, 0);
		content.addView(message);

		setContentView(content);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCanceledOnTouchOutside(false);
	}
}
