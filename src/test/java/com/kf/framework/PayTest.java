/*
 * Drives payment through SDKNativeWrapper's native calls, as the game would, and checks two
 * things: the results the engine receives through awaitResult, and the request bodies StubServer
 * recorded. Each test first calls startGame, and most also call loggedInGame, so the SDK init and
 * the simulated login with account one have already run. The simulated-pay dialog is answered with
 * the positive button to pay or the negative button to fail. The order id the server issued is
 * then read back through nativeGetOrderNo for the order queries and the polling loop.
 */
package com.kf.framework;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.util.Base64;

import com.kf.example.GameActivity;
import com.kf.framework.callback.OrderCallback;
import com.kf.framework.callback.PayCallback;
import com.kf.server.StubServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Pay, order info, pay result polling and the statistics records through the engine. */
public class PayTest extends SdkTestBase {

	/**
	 * Builds a fresh map on each call, so no pay call shares a map with an earlier one. The amount
	 * 6 is what the pay dialog echoes, and order_no is what the submit body carries
	 * Base64-encoded.
	 */
	private static HashMap<String, Object> order() {
		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("amount", "6");
		order.put("product_id", "gem60");
		order.put("order_no", "game-order-1");
		order.put("gameextend", "ext");
		order.put("coinname", "gem");
		return order;
	}

	@Test
	public void payNeedsALogin() throws Exception {
		// Only the init has run, so with no login the pay ends in PAYRESULT_FAIL with the
		// not-logged-in message.
		startGame();
		SDKNativeWrapper.nativePay(order());
		assertEquals("未登陆!", awaitResult("pay", PayWrapper.PAYRESULT_FAIL).message);
	}

	@Test
	public void simulatedPaySubmitsTheOrderAndPaysIt() throws Exception {
		// Signs in with account one first, since a pay without a login fails, as payNeedsALogin
		// shows.
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativePay(order());
		AlertDialog dialog = awaitDialog("模拟支付");
		// The dialog message shows the order's amount field, here 6.
		assertEquals("支付金额:6", shadowOf(dialog).getMessage().toString());
		click(dialog, BUTTON_POSITIVE);
		assertEquals("支付成功!", awaitResult("pay", PayWrapper.PAYRESULT_SUCCESS).message);
		// The submit body holds order_no Base64-encoded, so it is decoded before the compare; the
		// order's coinname is not passed on to the server.
		JSONObject submitted = StubServer.lastBody("/order/submit/");
		assertEquals("game-order-1", new String(Base64.decode(submitted.getString("order_no"), Base64.DEFAULT)));
		assertFalse(submitted.has("coinname"));
		// The order id that nativeGetOrderNo returns is the one the simulate request sent, which
		// lets the game query the order afterwards.
		assertEquals(StubServer.lastBody("/order/simulate").getString("orderid"), SDKNativeWrapper.nativeGetOrderNo());

		// A second pay in the same session; the negative button fails it with PAYRESULT_FAIL.
		SDKNativeWrapper.nativePay(order());
		click(awaitDialog("模拟支付"), BUTTON_NEGATIVE);
		assertEquals("支付失败", awaitResult("pay", PayWrapper.PAYRESULT_FAIL).message);
	}

	@Test
	public void orderInfoGivesTheStatusOrTheServersError() throws Exception {
		// Pays an order first, so that a paid order exists on the server for the query.
		loggedInGame(BUTTON_NEGATIVE);
		SDKNativeWrapper.nativePay(order());
		click(awaitDialog("模拟支付"), BUTTON_POSITIVE);
		awaitResult("pay", PayWrapper.PAYRESULT_SUCCESS);
		HashMap<String, Object> query = new HashMap<String, Object>();
		// Queries by the id the pay left behind. Once PAYRESULT_ORDER_INFO_SUCCESS arrives,
		// nativeGetOrderStatus and nativeGetOrderStatusMessage hold the answer, here status 0 for
		// a paid order.
		query.put("orderid", SDKNativeWrapper.nativeGetOrderNo());
		SDKNativeWrapper.nativeGetOrderInfo(query);
		awaitResult("pay", PayWrapper.PAYRESULT_ORDER_INFO_SUCCESS);
		assertEquals(0, SDKNativeWrapper.nativeGetOrderStatus());
		assertEquals("已支付", SDKNativeWrapper.nativeGetOrderStatusMessage());

		// An unknown id gets an error from the server, and the fail message joins a fixed prefix
		// with the server's text, which names the id.
		query.put("orderid", "none");
		SDKNativeWrapper.nativeGetOrderInfo(query);
		assertEquals("获取订单信息失败:订单不存在: none", awaitResult("pay", PayWrapper.PAYRESULT_ORDER_INFO_FAIL).message);
	}

	@Test
	public void payCheckLooperPollsUntilTheOrderIsPaid() throws Exception {
		GameActivity game = loggedInGame(BUTTON_NEGATIVE).get();
		// Collects every code the looper reports, in order, so the first and the last poll results
		// can be checked.
		final List<Integer> codes = new ArrayList<Integer>();
		final PayCallback callback = new PayCallback() {
			@Override
			public void onSuccess(int code, String result, HashMap<String, Object> params) {
				codes.add(code);
			}

			@Override
			public void onFail(int code, String errorInfo, HashMap<String, Object> params) {
				codes.add(code);
			}
		};
		// A one-element array, so the anonymous callback can hand back the order id it receives
		// asynchronously.
		final String[] orderId = new String[1];
		// Asks the server for an order id without paying, so the order is still unpaid when the
		// looper starts.
		PayWrapper.getOrderId(order(), new OrderCallback() {
			@Override
			public void getOrderSuccess(int code, HashMap<String, Object> orderInfo) {
				orderId[0] = orderInfo.get("order_no").toString();
			}

			@Override
			public void getOrderFail(int code, String errorInfo) {
			}
		});
		waitUntil(() -> orderId[0] != null);
		// Polls for up to 60000 ms, once every 1000 ms. The first poll runs without the clock
		// moving, sees the unpaid order and reports PAYRESULT_NOW_PAYING.
		new PayCheckLooper(game, 60000, 1000, callback, orderId[0], order()).start();
		awaitResult("pay", PayWrapper.PAYRESULT_ORDER_INFO_SUCCESS);
		assertEquals(Integer.valueOf(PayWrapper.PAYRESULT_NOW_PAYING), codes.get(0));

		HashMap<String, Object> pay = new HashMap<String, Object>();
		pay.put("orderid", orderId[0]);
		final boolean[] paid = {false};
		// Pays the order directly, outside the looper, so that a later poll finds it paid.
		PayWrapper.simulatePay(pay, new PayCallback() {
			@Override
			public void onSuccess(int code, String result, HashMap<String, Object> params) {
				paid[0] = true;
			}

			@Override
			public void onFail(int code, String errorInfo, HashMap<String, Object> params) {
			}
		});
		waitUntil(() -> paid[0]);
		// Moves the clock one interval at a time, at most three times, and awaits each poll's
		// order-info result, stopping once a poll has reported PAYRESULT_SUCCESS.
		for (int tick = 0; tick < 3 && !codes.contains(PayWrapper.PAYRESULT_SUCCESS); tick++) {
			runFor(1000);
			awaitResult("pay", PayWrapper.PAYRESULT_ORDER_INFO_SUCCESS);
		}
		assertEquals(Integer.valueOf(PayWrapper.PAYRESULT_SUCCESS), codes.get(codes.size() - 1));
		// After success the looper stops: three more seconds of clock, three intervals, add no
		// codes.
		int polls = codes.size();
		runFor(3000);
		assertEquals(polls, codes.size());
	}

	@Test
	public void statisticsRecordsReachTheServerAndMissingFieldsAreToasted() throws Exception {
		// No login is needed; the statistics records go out with only the started SDK.
		startGame();
		// One map carries the fields all five records need, and each record takes its own; for
		// example, grade for the level-up, and role_id sent as rolemark for the role creation.
		HashMap<String, String> role = new HashMap<String, String>();
		role.put("usermark", "u1");
		role.put("serverno", "s1");
		role.put("grade", "10");
		role.put("role_id", "r1");
		role.put("name", "start");
		role.put("payname", "card");
		role.put("productdesc", "60 gems");
		role.put("amount", "6");
		SDKNativeWrapper.nativeRecordLogin(role);
		SDKNativeWrapper.nativeRecordRoleUp(role);
		SDKNativeWrapper.nativeRecordRoleCreate(role);
		SDKNativeWrapper.nativeRecordBtnClicked(role);
		SDKNativeWrapper.nativeRecordPay(role);
		// The records are sent asynchronously, so the test waits until each of the five endpoints
		// has recorded a body.
		waitUntil(() -> StubServer.lastBody("/order/submit") != null && StubServer.lastBody("/sys/gamebtnclick/") != null
				&& StubServer.lastBody("/user/createrole/") != null && StubServer.lastBody("/user/upgrade/") != null
				&& StubServer.lastBody("/user/login/") != null);
		assertEquals("10", StubServer.lastBody("/user/upgrade/").getString("grade"));
		assertEquals("r1", StubServer.lastBody("/user/createrole/").getString("rolemark"));
		// The button name and the product description are sent Base64-encoded, so decode reads
		// them back.
		assertEquals("start", decode(StubServer.lastBody("/sys/gamebtnclick/").getString("name")));
		assertEquals("60 gems", decode(StubServer.lastBody("/order/submit").getString("productdesc")));

		// With grade removed, the level-up record shows a toast that names the missing field.
		role.remove("grade");
		SDKNativeWrapper.nativeRecordRoleUp(role);
		waitUntil(() -> "缺少字段: grade".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String decode(String base64) {
		return new String(Base64.decode(base64, Base64.DEFAULT));
	}
}
