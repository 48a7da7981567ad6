/*
 * Collects a real name and ID number in a dialog that cannot be cancelled, posts them to the
 * certification endpoint and reports the outcome through an AuthCallback. setAuthCallback must be
 * called before the dialog is shown, because both the cancel button and notifyResult call the
 * callback directly. submit runs local length checks before requestCertification sends the
 * request. Every outcome ends in notifyResult, which posts the callback and the dismissal to the
 * view's thread: success, server refusal, malformed JSON or network error. Layout and view ids are
 * looked up by name at runtime.
 */
package com.milenor.realname;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthAccountRealNameDialog extends Dialog {

    private Button submitButton;
    private Button cancelButton;
    private EditText idNumberInput;
    private EditText realNameInput;
    /**
     * Receives one result when the flow ends and must be non-null before either button is pressed
     * or a response arrives.
     */
    private AuthCallback callback;
    public AuthAccountRealNameDialog(@NonNull Context context) {
        super(context);
    }

    /**
     * Returns this so it can be chained, e.g. new
     * AuthAccountRealNameDialog(ctx).setAuthCallback(cb).show().
     */
    public AuthAccountRealNameDialog setAuthCallback(AuthCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches can't close the dialog, so it closes only through the
        // cancel button or notifyResult, and both report to the callback.
        setCancelable(false);
        setTitle("填写实名认证信息");
        // getResourceId returns 0 for an unknown name, so this layout must exist in the host
        // package for inflation to succeed.
        View view = LayoutInflater.from(getContext()).inflate(getResourceId("kf_user_auth_realname", "layout"), null);
        submitButton = (Button) view.findViewById(getResourceId("kf_user_auth_realname_submit", "id"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        cancelButton = (Button) view.findViewById(getResourceId("kf_user_auth_realname_cancel", "id"));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling reports false with an empty status, the same signal a failed request
                // gives.
                AuthAccountRealNameDialog.this.callback.authCallback(false, "");
                dismiss();
            }
        });
        idNumberInput = (EditText) view.findViewById(getResourceId("kf_input_idnumber", "id"));
        realNameInput = (EditText) view.findViewById(getResourceId("kf_input_realname", "id"));
        setContentView(view);
    }

    private void submit() {

        // A name needs at least two characters, so "A" is rejected and "AB" passes.
        if (TextUtils.isEmpty(realNameInput.getText().toString()) || realNameInput.getText().toString().length() <= 1) {
            Toast.makeText(getContext(), "请填写真实姓名", Toast.LENGTH_SHORT).show();
        } else {
            // An ID number needs at least 15 characters: 14 digits are rejected, while 15 or 18
            // pass. No format or checksum test is done here.
            if (TextUtils.isEmpty(idNumberInput.getText().toString()) || idNumberInput.getText().toString().length() <= 14) {
                Toast.makeText(getContext(), "请填写身份证号", Toast.LENGTH_SHORT).show();
            } else {
                requestCertification();
            }
        }
    }

    private void requestCertification() {
        HashMap<String, String> params = new HashMap<>();
        // Only the name is URL-encoded here; the ID number is sent exactly as typed.
        params.put("real_name", URLEncoder.encode(realNameInput.getText().toString()));
        params.put("id_number", idNumberInput.getText().toString());
        // Network failures go through this handler to notifyResult(false, ""), so the callback
        // still fires once.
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
                "https://api.gamesdk.example/user/setusercertification", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        if (json == null) {
                            notifyResult(false, "");
                            return;
                        }
                        KFLog.d("kf_framework", "Auth Resp:" + json.toString());
                        try {
                            // Success needs info.result to equal the string "0". data.status is
                            // then passed on, or "" if it is absent. A missing info or data object
                            // throws JSONException and counts as failure.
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
     * Posting to cancelButton queues the callback and dismiss on the view's UI thread, so they run
     * after the current listener returns.
     */
    private void notifyResult(final boolean result, final String status) {
        /**
         * 回调认证结果
         */
        cancelButton.post(new Runnable() {
            @Override
            public void run() {
                callback.authCallback(result, status);
                dismiss();
            }
        });
    }

    /**
     * Looks up a resource by name and type in the app's own package and returns 0 when nothing
     * matches.
     */
    private int getResourceId(String id, String type) {
        return getContext().getResources().getIdentifier(id, type, getContext().getPackageName());
    }

    /**
     * result is true only after a server success, and status then carries data.status.
     */
    public interface AuthCallback {
        void authCallback(boolean result, String status);
    }
}
