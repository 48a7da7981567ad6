package com.kf.framework.callback;

import com.kf.framework.KFHelper;

/**
 * InitCallback implements IInitCallback
 */
public abstract class InitCallback implements IInitCallback
{
    public InitCallback(){}
    
	/**
	 * onSuccess with resources
	 * @param code
	 * @param stringId
	 */
	public void onSuccess(int code, int stringId)
	{
		// The string id is resolved through the app context's resources, so KFHelper must hold a
		// context before these overloads are used.
		this.onSuccess(code, KFHelper.getAppContext().getResources().getString(stringId));
	};
	
	/**
	 * onFail with resources
	 * @param code
	 * @param stringId
	 */
	public void onFail(int code, int stringId)
	{
		this.onFail(code, KFHelper.getAppContext().getResources().getString(stringId));
	}
}
