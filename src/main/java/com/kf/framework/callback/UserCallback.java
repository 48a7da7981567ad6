package com.kf.framework.callback;

import com.kf.framework.KFHelper;

import org.json.JSONObject;

/**
 * UserCallback implements IUserCallback
 */
public abstract class UserCallback implements IUserCallback {
    public UserCallback() {
    }

    /**
     * onSuccess without data
     * @param code
     * @param message
     */
    public void onSuccess(int code, String message) {
        // Overloads without data forward null as the response, so onSuccess implementations must
        // accept null.
        this.onSuccess(code, message, null);
    }

    /**
     * onSuccess with resources
     * @param code
     * @param stringId
     */
    public void onSuccess(int code, int stringId) {
        onSuccess(code, stringId, null);
    }

    /**
     * onSuccess with resources
     * @param code
     * @param stringId
     * @param responseData
     */
    public void onSuccess(int code, int stringId, JSONObject responseData) {
        // All int overloads end here. The resource id is turned into text via the app context.
        this.onSuccess(code, KFHelper.getAppContext().getResources().getString(stringId), responseData);
    }

    /**
     * onFail with resources
     * @param code
     * @param stringId
     */
    public void onFail(int code, int stringId) {
        // Same resource lookup as onSuccess, ending in the abstract String onFail.
        this.onFail(code, KFHelper.getAppContext().getResources().getString(stringId));
    }

}
