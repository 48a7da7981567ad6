/*
 * Contract for a payment plugin with type code 2: a capability check, starting a payment from a
 * parameter map, and queries for order number, status and details.
 */
package com.kf.framework;

import java.util.HashMap;

public interface IPay {
	static final int PluginType = 2;

	public boolean isSupportFunction(String funcName);

	/** 支付 */
	public void pay(HashMap<String, Object> info);

	/** 获取订单号 */
	public String getOrderNo();

	/** 获取订单运行状态 */
	public int getOrderStatus();

	/** 获取订单当前运行结果状态描述 */
	public String getOrderStatusMessage();

	/** 获取订单物品实体信息 */
	public void getOrderInfo(HashMap<String, Object> orderNo);

}
