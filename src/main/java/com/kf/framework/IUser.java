/*
 * Contract for a user plugin with type code 0. It covers a capability check, account actions,
 * getters for the session's ids, token and name, a context change, and the real-name status and
 * enforcement calls.
 */
package com.kf.framework;

import android.app.Activity;

public interface IUser {

	static final int PluginType = 0;

	public boolean isSupportFunction(String funcName);

	/** 登录 */
	public void login();
	public void changeAccount();

	/** 登出 */
	public void logout();

	/** 推出游戏 */
	public void exit();

	/** 用户中心 */
	public void userCenter();

	/** 获取OpenId */
	public String getOpenId();

	/** 获取Token */
	public String getToken();

	/** 获取渠道Id */
	public String getChannel();

	/** 获取用户Id */
	public String getUserId();

	/** 获取用户名称 */
	public String getUserName();

	public void changeContext(Activity activity);

	/** 查询实名认证状态 */
	public void getRealnameStatus();

	/* 强制实名 */
	public void authRealname();

}
