/*
 * Contract for a statistics plugin with type code 1. It has a capability check by function name
 * and one record method per game event, each taking a map of event data.
 */
package com.kf.framework;

import java.util.HashMap;

public interface IStatistic {

	static final int PluginType = 1;

	public boolean isSupportFunction(String funcName);

	/**
	 * 记录登录事件
	 */
	public void recordLogin(HashMap<String, Object> data);

	/**
	 * 角色升级
	 */
	public void recordRoleUp(HashMap<String, Object> data);

	/**
	 * 创建角色
	 */
	public void recordRoleCreate(HashMap<String, Object> data);

	/**
	 * 记录按钮点击流
	 */
	public void recordBtnClicked(HashMap<String, Object> data);

	/**
	 * 充值成功
	 */
	public void recordPay(HashMap<String, Object> data);

	/**
	 * 上报服务器角色信息
	 */
	public void recordServerRoleInfo(HashMap<String, Object> data);


}
