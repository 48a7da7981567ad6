/*
 * Wraps a platform AlertDialog built at construction. Most setters change the dialog at once,
 * while the cancel text, its visibility and both click listeners wait until show. show adds the
 * negative button if requested, shows the dialog, then puts the listeners directly on the button
 * views.
 */
package com.kf.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Prompt with a title, a text, a confirm button and an optional cancel button. Every setter
 * returns the dialog so the calls chain. A button does not close the dialog: its listener calls
 * dismiss.
 */
public class KFAlertDialog {

	private final AlertDialog dialog;
	private String cancelText = "取消";
	private boolean showCancel = false;
	private OnKFDialogClickListener confirmListener;
	private OnKFDialogClickListener cancelListener;

	/**
	 * @param type 1 a normal prompt, 2 an error prompt
	 */
	public KFAlertDialog(Context context, int type) {
		dialog = new AlertDialog.Builder(context).create();
		// A null listener still creates the positive button; its click handling is replaced in
		// show.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
	}

	public KFAlertDialog setTitleText(String title) {
		dialog.setTitle(title);
		return this;
	}

	public KFAlertDialog setContentText(String content) {
		dialog.setMessage(content);
		return this;
	}

	public KFAlertDialog setConfirmText(String text) {
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, (DialogInterface.OnClickListener) null);
		return this;
	}

	public KFAlertDialog setCancelText(String text) {
		cancelText = text;
		return this;
	}

	public KFAlertDialog showCancelButton(boolean show) {
		showCancel = show;
		return this;
	}

	public KFAlertDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	/** false: the back key and taps outside don't close the dialog */
	public KFAlertDialog setCanCloseDialog(boolean canClose) {
		// Sets the same cancelable flag as setCancelable, so the later of the two calls decides
		// what the back key does.
		dialog.setCancelable(canClose);
		dialog.setCanceledOnTouchOutside(canClose);
		return this;
	}

	public KFAlertDialog setConfirmClickListener(OnKFDialogClickListener listener) {
		confirmListener = listener;
		return this;
	}

	public KFAlertDialog setCancelClickListener(OnKFDialogClickListener listener) {
		cancelListener = listener;
		return this;
	}

	public void show() {
		if (showCancel) {
			// Added only here, so a negative button exists only if showCancelButton(true) was
			// called before show.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (DialogInterface.OnClickListener) null);
		}
		dialog.show();
		// Bound after show because getButton returns null until the dialog has been shown.
		bind(DialogInterface.BUTTON_POSITIVE, confirmListener);
		bind(DialogInterface.BUTTON_NEGATIVE, cancelListener);
	}

	private void bind(int which, final OnKFDialogClickListener listener) {
		View button = dialog.getButton(which);
		// There is no negative button when showCancel is false, so binding its listener is
		// skipped.
		if (button == null) {
			return;
		}
		// Replacing the view's click handler bypasses the dialog's own handler, which is why a
		// click does not dismiss the dialog.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener the button does nothing and the dialog stays open.
				if (listener != null) {
					listener.onClick(KFAlertDialog.this);
				}
			}
		});
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface OnKFDialogClickListener {
		public void onClick(KFAlertDialog kfAlertDialog);
	}
}
