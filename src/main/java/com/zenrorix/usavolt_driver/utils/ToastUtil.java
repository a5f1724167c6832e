/*
 * Shows a toast with the app's custom layout, centred and moved 300 pixels down, holding either a
 * string resource or a plain string. Both methods share one lazily created inflater.
 */
package com.zenrorix.usavolt_driver.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrorix.usavolt_driver.R;

public class ToastUtil {
	/**
	 * Created from the application context of the first Context passed and reused for all later
	 * calls, so it holds no activity.
	 */
	private static LayoutInflater inflater = null;

	public static void show(Context ctx, int resId, int duration) {
		if (inflater == null) {
			inflater = (LayoutInflater) ctx.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// A new Toast and view are built on every call, so each toast gets its own view.
		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 300);
		toast.setDuration(duration);
		// Inflated with no parent, so the layout root's own layout params are not applied.
		// toast_custom_layout must contain R.id.text, or the setText call below fails.
		View view = inflater.inflate(R.layout.toast_custom_layout, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(resId);
		toast.setView(view);

		toast.show();
	}
	
	public static void show(Context ctx, String text, int duration) {
		if (inflater == null) {
			inflater = (LayoutInflater) ctx.getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		Toast toast = new Toast(ctx);
		toast.setGravity(Gravity.CENTER, 0, 300);
		toast.setDuration(duration);
		View view = inflater.inflate(R.layout.toast_custom_layout, null);
		TextView textView = (TextView) view.findViewById(R.id.text);
		textView.setText(text);
		toast.setView(view);

		toast.show();
	}

}
