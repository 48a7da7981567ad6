/*
 * Shows a toast at once with the given text and duration.
 */
package com.kf.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastBuilder {

	public static void make(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
