/*
 * Walks the app through its screens inside Robolectric. The stub server starts once for the class.
 * run() then builds the first activity, and for each activity runUntilStarted advances the main
 * looper in 50 ms steps until that activity starts another with an explicit component, which run()
 * builds from that intent. A dialog that newly shows ends the walk; it is printed, and any new
 * toasts are printed on every step. The two fields carry state across activities, so a dialog or
 * toast that was already printed is not printed again.
 */
package com.kf.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.kf.server.StubServer;
import com.milenor.wake.SplashKFActivity;

import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the program as its host does: the stub server, then Android (Robolectric) launching
 * SplashKFActivity from the manifest and each activity the one before starts, printing what a
 * person would see. It stops with the login dialog up. Run: mvn test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

	/**
	 * Last dialog printed, compared by identity so the same dialog counts only once.
	 */
	private Dialog shownDialog;
	/**
	 * Index of the next toast to print in the application's list of shown toasts.
	 */
	private int shownToasts;

	@BeforeClass
	public static void startServers() {
		StubServer.start();
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(SplashKFActivity.class).setup().get();
		while (true) {
			System.out.println("[screen] " + activity.getClass().getName());
			Intent next = runUntilStarted(activity);
			if (next == null) {
				break;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			activity = Robolectric.buildActivity(type, next).setup().get();
		}
	}

	/** Lets the main looper, the animations and the network run until an activity is started or a dialog waits. */
	private Intent runUntilStarted(Activity activity) throws InterruptedException {
		// At most 500 steps: 500 × 50 ms is 25 s of looper time plus about 5 s of real sleep,
		// after which null ends the walk as if nothing had started.
		for (int step = 0; step < 500; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep lets network threads, which the looper does not advance, finish their
			// work and post back.
			Thread.sleep(10);
			printToasts();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog != shownDialog && dialog.isShowing()) {
				shownDialog = dialog;
				printDialog(dialog);
				return null;
			}
			Intent next = shadowOf(activity).getNextStartedActivity();
			// Intents without a component, such as system actions, are printed and the wait goes
			// on.
			if (next != null && next.getComponent() == null) {
				System.out.println("[system] " + next.getAction());
			} else if (next != null) {
				return next;
			}
		}
		return null;
	}

	private void printToasts() {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; shownToasts < toasts.size(); shownToasts++) {
			System.out.println("[toast] " + ReflectionHelpers.getField(shadowOf(toasts.get(shownToasts)), "text"));
		}
	}

	private static void printDialog(Dialog dialog) {
		if (dialog instanceof AlertDialog) {
			AlertDialog alert = (AlertDialog) dialog;
			CharSequence message = shadowOf(alert).getMessage();
			System.out.println("[dialog] " + shadowOf(alert).getTitle() + (message == null || message.length() == 0 ? "" : " | " + message));
			int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
			for (int which : buttons) {
				Button button = alert.getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					System.out.println("[button] " + button.getText());
				}
			}
		} else {
			System.out.println("[dialog] " + dialog.getClass().getName());
		}
	}
}
