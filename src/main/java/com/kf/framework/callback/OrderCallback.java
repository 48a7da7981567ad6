package com.kf.framework.callback;

import com.kf.framework.KFHelper;

/**
 * OrderCallback implements IOrderCallback
 */
public abstract class OrderCallback implements IOrderCallback{
	
	/**
	 * getOrderFail with resources
	 * @param code
	 * @param stringId
	 */
	public void getOrderFail(int code, int stringId)
	{
		// Resolves stringId via the app context's resources, then calls the abstract String
		// variant.
		this.getOrderFail(code, KFHelper.getAppContext().getResources().getString(stringId));
	}
}
