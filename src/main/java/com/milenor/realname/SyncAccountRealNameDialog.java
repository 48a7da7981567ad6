/*
 * Shows a prompt that cannot be cancelled: the user either syncs the account's certification with
 * the server or skips. Submitting posts an empty parameter map to the sync endpoint. The response
 * is read the same way as in the real-name entry dialog and passed to SyncAuthCallback through
 * notifyResult on the UI thread, and then the dialog closes. Skipping reports success with status
 * "0" at once, without a request. setAuthCallback must be called before any button is pressed.
 */
package com.milenor.realname;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAccountRealNameDialog extends Dialog {

    private Button submitButton;
    private Button cancelButton;
    /**
     * Called once per finished flow, from the cancel handler or from notifyResult.
     */
    private SyncAuthCallback callback;

    public SyncAccountRealNameDialog(@NonNull Context context) {
        super(context);
    }

    public SyncAccountRealNameDialog setAuthCallback(SyncAuthCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can't be dismissed by back or outside touch, so every exit reports through
        // the callback.
        setCancelable(false);
        setTitle("温馨提示");
        View view = LayoutInflater.from(getContext()).inflate(getResourceId("kf_user_sync_realname", "layout"), null);
        submitButton = (Button) view.findViewById(getResourceId("kf_user_sync_realname_submit", "id"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No input is read; the press goes straight to the network request.
                requestSync();
            }
        });
        cancelButton = (Button) view.findViewById(getResourceId("kf_user_sync_realname_cancel", "id"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping counts as success with status "0". In the entry dialog, by contrast,
                // cancel reports false.
                SyncAccountRealNameDialog.this.callback.authCallback(true, "0");
                dismiss();
            }
        });

        setContentView(view);
    }

    private void requestSync() {

        // The sync request carries no form fields of its own.
        HashMap<String, String> params = new HashMap<>();
        // Network errors are logged and reported as failure with an empty status, so the callback
        // still fires.
        Response.ErrorListener errJob = new ErrorHandler.Builder()
                .setCategory(2)
                .setContext(getContext().getApplicationContext())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType, VolleyError volleyError) {
                        String msg = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework", "Init deep link error:" + msg);
                        notifyResult(false, "");
                    }
                })
                .build()
                .getErrorListener();
        KFNetwork.addRequest(SDKRequestInstance.postReq(
                ":Volley:Tag:String",
                "https://api.gamesdk.example/user/syncusercertification", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (json == null) {
                            notifyResult(false, "");
                            return;
                        }
                        KFLog.d("kf_framework", "Auth Resp:" + json.toString());
                        try {
                            // The result must be the string "0" to succeed; data.status is then
                            // forwarded, or "" when it is absent. A missing info or data object
                            // throws and becomes failure.
                            String result = json.getJSONObject("info").optString("result");
                            if ("0".equals(result)) {
                                JSONObject data = json.getJSONObject("data");
                                notifyResult(true, data.optString("status"));
                            } else {
                                notifyResult(false, "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            notifyResult(false, "");
                        }
                    }
                },
                errJob));
    }

    /**
     * Queued on the cancel button's UI thread so the callback and dismiss run after the response
     * listener returns.
     */
    private void notifyResult(final boolean result, final String status) {

        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                callback.authCallback(result, status);
                dismiss();
            }
        });
    }

    /**
     * Resolves a resource by name in the app package; it yields 0 when the name is unknown.
     */
    private int getResourceId(String id, String type) {
        return getContext().getResources().getIdentifier(id, type, getContext().getPackageName());
    }

    /**
     * Same signature as the entry dialog's callback, so one implementation can serve both.
     */
    public interface SyncAuthCallback {
        void authCallback(boolean result, String status);
    }
}
