package com.kf.framework.callback;

import com.kf.framework.KFHelper;

import org.json.JSONObject;

/**
 * OrderInfoCallback implements IOrderInfoCallback
 */
public abstract class OrderInfoCallback implements IOrderInfoCallback{

    /**
     * success without data
     * @param code
     * @param message
     */
    public void success(int code, String message)
    {
        // Overloads without data pass null, so success implementations must accept a null data
        // object.
        this.success(code, message, null);
    }

    /**
     * success with resources
     * @param code
     * @param stringId
     */
    public void success(int code, int stringId)
    {
        success(code, stringId, null);
    }

    /**
     * success with resources
     * @param code
     * @param stringId
     * @param responseData
     */
    public void success(int code, int stringId, JSONObject responseData)
    {
        // Every int overload ends here. The resource id is turned into text via the app context
        // before the abstract three-argument success runs.
        this.success(code, KFHelper.getAppContext().getResources().getString(stringId), responseData);
    }

    /**
     * fail with resources
     * @param code
     * @param stringId
     */
    public void fail(int code, int stringId)
    {
        this.fail(code, KFHelper.getAppContext().getResources().getString(stringId));
    }
}
