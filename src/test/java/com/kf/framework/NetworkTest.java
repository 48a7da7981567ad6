/*
 * Tests of requests sent through KFNetwork and of ErrorHandler, which sorts Volley errors into
 * numeric codes, builds their messages and, in category 1, toasts them. Each error is recorded by
 * record as "code class hasMessage", so whole results compare as one string.
 */
package com.kf.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.android.volleyplus.NoConnectionError;
import com.android.volleyplus.Response;
import com.android.volleyplus.ServerError;
import com.android.volleyplus.TimeoutError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.util.ErrorListenerUtil;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Requests through KFNetwork, and ErrorHandler's codes, messages and toasts. */
public class NetworkTest extends SdkTestBase {

	private final List<String> errors = new ArrayList<String>();

	/**
	 * For example, a refused connection records "1 NoConnectionError true".
	 */
	private final ErrorJobCallback record = (isDefaultJob, code, error) -> errors.add(code + " "
			+ error.getClass().getSimpleName() + " " + (error.getMessage() != null));

	private void post(String url, Response.Listener<JSONObject> listener) {
		KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", url, new HashMap<String, String>(), listener,
				ErrorListenerUtil.createErrorListener(record)));
	}

	@Test
	public void theAnswerArrivesOnTheMainThread() throws Exception {
		final List<JSONObject> answers = new ArrayList<JSONObject>();
		post("http://d.sdkserver.example/sys/gamestart/", response -> {
			// The listener must run on the main looper, not on the network thread.
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			answers.add(response);
		});
		waitUntil(() -> !answers.isEmpty());
		assertEquals("0", answers.get(0).getJSONObject("info").getString("result"));
	}

	@Test
	public void failuresAreSortedIntoTheErrorCodes() throws Exception {
		// The three requests fail in different ways: a refused port, a missing path and a body
		// that is not JSON. Sorting removes their arrival order before the comparison.
		post("http://api.example:1/refused", null);
		post("http://api.example/no/such/path", null);
		post("http://z.sdkhost.example/awaken/icon/not-json.png", null);
		waitUntil(() -> errors.size() == 3);
		Collections.sort(errors);
		assertEquals("[0 VolleyError true, 1 NoConnectionError true, 2 ServerError false]", errors.toString());
	}

	@Test
	public void defaultCategoryToastsWhatWentWrongAndSilentOneDoesNot() {
		Response.ErrorListener toasting = new ErrorHandler.Builder().setCategory(1)
				.setContext(RuntimeEnvironment.getApplication()).setErrorJobCallback(record).build().getErrorListener();
		toasting.onErrorResponse(new ServerError());
		toasting.onErrorResponse(new TimeoutError());
		toasting.onErrorResponse(new NoConnectionError(new Exception("refused")));
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		// In this category, three errors bring four toasts, and the no-connection text is shown
		// last.
		assertEquals(4, toasts.size());
		assertTrue(ShadowToast.showedToast("服务器错误，请联系客服"));
		assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());
		assertEquals("[2 ServerError false, 3 TimeoutError false, 1 NoConnectionError true]", errors.toString());

		// ErrorListenerUtil's listener records code 2 but shows no toast, so the toast count stays
		// at 4.
		ErrorListenerUtil.createErrorListener(record).onErrorResponse(new ServerError());
		assertEquals(4, toasts.size());
		assertEquals("2 ServerError false", errors.get(3));
		// Category 0 builds no listener at all.
		assertNull(new ErrorHandler.Builder().setCategory(0).build().getErrorListener());
	}

	@Test
	public void errorMessagesNameTheCodeAndTheCause() {
		// Each message starts with a space, names the kind of failure for the code and appends the
		// cause's message when there is one. Code 7 with a null error gives the generic text.
		assertEquals(" no connection error refused", ErrorHandler.getErrorMessage(1, new NoConnectionError(new Exception("refused"))));
		assertEquals(" http 500~505 ", ErrorHandler.getErrorMessage(3, new TimeoutError()));
		assertEquals(" other http error ", ErrorHandler.getErrorMessage(7, null));
		assertTrue(ErrorHandler.getErrorMessage(0, null).contains("Network"));
	}
}
