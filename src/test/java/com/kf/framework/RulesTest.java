/*
 * Tests the pieces the jobs depend on, directly and without the engine. One part is how
 * SDKPluginWrapper picks plug-in class names from the developer info. The other is how each
 * response parser handles server answers that report an error, lack keys, or hold items that are
 * partly incomplete. The parsers get JSONObjects built here and report through callbacks into
 * calls, whose final order and text are compared in a single assertion.
 */
package com.kf.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.kf.framework.callback.InitCallback;
import com.kf.framework.callback.OrderCallback;
import com.kf.framework.callback.OrderInfoCallback;
import com.kf.framework.callback.UserCallback;
import com.kf.framework.response.CheckSdkVersionResponse;
import com.kf.framework.response.GetIPResponse;
import com.kf.framework.response.GetOrderIdResponse;
import com.kf.framework.response.GetOrderInfoResponse;
import com.kf.framework.response.SessionResponseListener;
import com.kf.framework.response.VerifyUserResponseListener;
import com.milenor.loginfilter.LoginFilterResponse;
import com.milenor.wake.DeepLinkResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;

/** The rules the jobs rest on: plug-in configuration and the parsing of the servers' answers. */
public class RulesTest extends SdkTestBase {

	/**
	 * Holds one "code message" line from every callback in
	 * responsesReportServerErrorsAndMissingKeys.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void pluginConfigureFollowsTheChannelRules() {
		// getDeveloperInfo returns the live table, so each change made to it steers the next
		// getPluginConfigure call.
		Hashtable<String, String> info = SDKPluginWrapper.getDeveloperInfo();
		assertEquals("{PluginIAP=PayKF, PluginStatistic=StatisticKF, PluginUser=UserKF}",
				new TreeMap<String, String>(SDKPluginWrapper.getPluginConfigure()).toString());
		// With PluginStatistic removed and PluginUser set to another name, the statistic plug-in
		// still falls back to StatisticKF.
		info.remove("PluginStatistic");
		info.put("PluginUser", "UserOther");
		assertEquals("StatisticKF", SDKPluginWrapper.getPluginConfigure().get("PluginStatistic"));
		// The channel reverse_cn keeps UserKF for the user plug-in even though the table names
		// UserOther.
		info.put("channel", "reverse_cn");
		assertEquals("UserKF", SDKPluginWrapper.getPluginConfigure().get("PluginUser"));
		// The channel matrix with PluginIsKF set to 0 switches the pay plug-in to Paykuaifa.
		// initPlugin with that path gives null, and getPluginType gives -1 for an object that is
		// not a plug-in.
		info.put("channel", "matrix");
		info.put("PluginIsKF", "0");
		assertEquals("Paykuaifa", SDKPluginWrapper.getPluginConfigure().get("PluginIAP"));
		assertNull(SDKPluginWrapper.initPlugin("com/kf/framework/Paykuaifa"));
		assertEquals(-1, SDKPluginWrapper.getPluginType(new Object()));
	}

	@Test
	public void loginFilterResponseKeepsWhatItParsed() throws Exception {
		// A rule item with all six fields, and an info header with result 0.
		String rule = "{id:'1',game_id:'2',package_name:'p',sign:'s',create_time:'0',update_time:'0'}";
		String info = "info:{result:'0',errorinfo:''}";
		// Without msg in data the list is not read and getItems is null; with msg but no list it
		// is an empty list.
		assertNull(new LoginFilterResponse(new JSONObject("{" + info + ",data:{list:[" + rule + "]}}")).getData().getItems());
		assertTrue(new LoginFilterResponse(new JSONObject("{" + info + ",data:{msg:'m'}}")).getData().getItems().isEmpty());
		// An item that lacks fields is dropped and the full one is kept.
		LoginFilterResponse partial = new LoginFilterResponse(new JSONObject("{" + info + ",data:{msg:'m',list:[" + rule + ",{id:'3'}]}}"));
		assertEquals(1, partial.getData().getItems().size());
		// An answer with no data object gives null data.
		assertNull(new LoginFilterResponse(new JSONObject("{" + info + "}")).getData());
	}

	@Test
	public void deepLinkResponseKeepsWhatItParsed() throws Exception {
		String link = "{id:'1',type:'3',package_name:'p',app_name:'a',title:'t',content:'c',icon:'i',uri:'u',days:'2'}";
		// The link that lacks its other fields is dropped, leaving one; a failing result leaves
		// the links null.
		DeepLinkResponse partial = new DeepLinkResponse(new JSONObject("{info:{result:'0',errorinfo:''},data:{list:[" + link
				+ ",{id:'2',type:'1'}]}}"));
		assertEquals(1, partial.getWakeLinks().size());
		assertEquals("u", partial.getWakeLinks().get(0).getUri());
		assertNull(new DeepLinkResponse(new JSONObject("{info:{result:'1',errorinfo:'x'}}")).getWakeLinks());
	}

	@Test
	public void responsesReportServerErrorsAndMissingKeys() throws Exception {
		InitCallback init = new InitCallback() {
			@Override
			public void onSuccess(int code, String msg) {
				calls.add(code + " " + msg);
			}

			@Override
			public void onFail(int code, String msg) {
				calls.add(code + " " + msg);
			}
		};
		// An error result calls onFail with the server's errorinfo.
		new SessionResponseListener(init).onResponse(new JSONObject("{info:{result:'1',errorinfo:'bad'}}"));
		// Result 0 with no errorinfo cannot be parsed, and the failure message quotes the whole
		// JSON.
		new SessionResponseListener(init).onResponse(new JSONObject("{info:{result:'0'}}"));
		// Empty data gives the IP parser's failure.
		new GetIPResponse(init).onResponse(new JSONObject("{info:{result:'0',errorinfo:''},data:{}}"));
		// A failing order-info answer reports code 11 and the whole JSON.
		new GetOrderInfoResponse(new OrderInfoCallback() {
			@Override
			public void success(int code, String result, JSONObject data) {
				calls.add(code + " " + result);
			}

			@Override
			public void fail(int code, String errorInfo) {
				calls.add(code + " " + errorInfo);
			}
		}).onResponse(new JSONObject("{info:{result:'1',errorinfo:''}}"));
		// A success answer with no order in data fails with code 10; only the first 17 characters
		// of its message are kept.
		new GetOrderIdResponse(new HashMap<String, Object>(), new OrderCallback() {
			@Override
			public void getOrderSuccess(int code, HashMap<String, Object> orderInfo) {
				calls.add(code + " " + orderInfo);
			}

			@Override
			public void getOrderFail(int code, String errorInfo) {
				calls.add(code + " " + errorInfo.substring(0, 17));
			}
		}).onResponse(new JSONObject("{info:{result:'0',errorinfo:''},data:{}}"));
		// Result 2 gives code 3 and the server's errorinfo.
		new VerifyUserResponseListener(null, new UserCallback() {
			@Override
			public void onSuccess(int code, String msg, JSONObject response) {
				calls.add(code + " " + msg);
			}

			@Override
			public void onFail(int code, String msg) {
				calls.add(code + " " + msg);
			}
		}, null).onResponse(new JSONObject("{info:{result:'2',errorinfo:'denied'}}"));
		// A version reply without its data still asks for the session.
		new CheckSdkVersionResponse(null, init).onResponse(new JSONObject("{info:{result:'0',errorinfo:''}}"));
		// The last callback comes from the session request that the version reply starts, so the
		// test waits until all seven callbacks are in.
		waitUntil(() -> calls.size() == 7);
		// The entries follow the order of the calls above, with the session's success last.
		assertEquals("[1 初始化失败: bad, 1 framework_SessionResponse parse error: {\"info\":{\"result\":\"0\"}}, "
				+ "1 GetIPResponse 初始化失败, 11 GetOrderInfoResponse:{\"info\":{\"result\":\"1\",\"errorinfo\":\"\"}}, "
				+ "10 获取订单失败: 服务器订单返回错误, 3 framework_VerifyUserResponse denied, 0 初始化成功]", calls.toString());
	}
}
