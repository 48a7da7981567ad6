/*
 * Puts plain text labelled text on the clipboard, replacing the current primary clip.
 */
package com.kf.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {

	public static void copy2Clipboard(Context context, String text) {
		ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		manager.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
