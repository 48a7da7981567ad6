/*
 * Shows, hides and removes a float icon by sending start and stop requests to KFFloatViewService.
 * Each visibility change is a fresh start intent carrying a float_view_visible flag. The started
 * flag makes hide do nothing before the first show and after destroy.
 */
package com.kf.framework.floatView;

import android.content.Context;
import android.content.Intent;

import com.kf.framework.KFFloatViewService;

/**
 * Float menu of a logged-in player: drives the float icon of KFFloatViewService.
 */
public class FloatMenu {

	private final Context context;
	private boolean started = false;

	private FloatMenu(Context context) {
		this.context = context;
	}

	public void show() {
		setVisible(true);
		started = true;
	}

	public void hide() {
		if (started) {
			setVisible(false);
		}
	}

	public void destroy() {
		context.stopService(new Intent(context, KFFloatViewService.class));
		started = false;
	}

	private void setVisible(boolean visible) {
		Intent intent = new Intent(context, KFFloatViewService.class);
		intent.putExtra("float_view_visible", visible);
		context.startService(intent);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public FloatMenu build() {
			return new FloatMenu(context);
		}
	}
}
