/*
 * Decides whether login is permitted by checking the device for installed apps that match
 * server-supplied package name and signing-certificate rules. init posts a rule request,
 * LoginFilterResponse parses the reply, and filterApps checks each rule. A match flips the shared
 * allowed flag, and the server message is stored. isLoginAllowed then reports the flag and, when
 * login is blocked, shows a non-cancellable dialog whose only button ends the process. showNotice
 * separately parses a pipe-delimited notice into a dialog with a copy-to-clipboard button.
 */
package com.milenor.loginfilter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volleyplus.Response;
import com.android.volleyplus.VolleyError;
import com.android.volleyplus.error.ErrorHandler;
import com.android.volleyplus.error.ErrorJobCallback;
import com.kf.framework.java.MILENOR;
import com.kf.framework.util.KFNetwork;
import com.kf.framework.volley.SDKRequestInstance;
import com.kf.utils.KFLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginFilter {
    private static LoginFilter instance;

    /**
     * Starts true, so login is allowed until a fetched rule matches; within this class it is only
     * ever set to false, so a block lasts for the life of the process.
     */
    private boolean allowed = true;
    /**
     * Filled from the response after filterApps runs, and shown as the blocked dialog's text.
     */
    private String message; // 解封提醒

    /**
     * Lazily creates the one shared instance that keeps the flag and message between init and
     * isLoginAllowed.
     */
    public static LoginFilter getInstance(){
        if (instance == null){
            synchronized (LoginFilter.class){
                instance = new LoginFilter();
            }
        }
        return instance;
    }

    private LoginFilter() {
    }

    public boolean isLoginAllowed(Activity activity){
        // Reflects only rules already fetched and checked; if the request has not answered yet,
        // this returns true.
        if (!allowed){
            showBlockedDialog(activity);
        }
        return allowed;
    }

    private void showBlockedDialog(final Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog);
        // Not cancellable, so the back key and outside taps do not dismiss it; the only exit is
        // the button, which ends the process.
        builder.setMessage(message)
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Kills this app's own process by its pid, and System.exit(0) follows as a
                        // second way of ending the VM.
                        android.os.Process.killProcess(android.os.Process.myPid()); // 结束当前进程

                        System.exit(0);

                    }
                }).setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public void init(final Context context){
        fetchRules(context);
    }

    private void fetchRules(final Context context){
        MILENOR.getInstance();
        // The params map is sent empty.
        HashMap<String, String> params = new HashMap<>();

        Response.ErrorListener errorListener = new ErrorHandler.Builder()
                .setCategory(2)
                .setContext(context.getApplicationContext())
                .setErrorJobCallback(new ErrorJobCallback() {
                    @Override
                    public void callErrorJob(boolean isDefaultJob, int errorType,
                                             VolleyError volleyError) {
                        // Failures are only logged, which leaves allowed at true.
                        String errorMessage = ErrorHandler.getErrorMessage(errorType, volleyError);
                        KFLog.e("kf_framework_login_filter", "Init Login filter rules error:" + errorMessage);
                    }
                }).build().getErrorListener();
        // 服务器地址
        String url = "https://z.sdkhost.example/game/getpackagesignsetting";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A null response, missing data or a null item list each return early, leaving
                // allowed and message unchanged.
                if (response == null) {
                    return;
                }

                KFLog.d( "kf_framework_login_filter","Get Login filter rules Res:" + response.toString());

                LoginFilterResponse loginFilterResponse = new LoginFilterResponse(response);

                if (loginFilterResponse.getData() == null){
                    return;
                }

                if (loginFilterResponse.getData().getItems() == null) {
                    return;
                }

                // 开启应用检测
                filterApps(context, loginFilterResponse.getData().getItems());
                // Set only after the scan, so message holds the latest server text whether or not
                // a rule matched.
                message = loginFilterResponse.getData().getMsg();
            }
        };

        KFNetwork.addRequest(SDKRequestInstance.postReq(":Volley:Tag:String", url, params, listener, errorListener));
    }

    private void filterApps(Context context,List<LoginFilterResponse.RuleData.PackageRule> listRules){
        // An empty rule list returns before the PackageManager is touched.
        if(listRules.isEmpty()){
            return;
        }
        // 遍历需要匹配的包名
        try {
            PackageManager pm = context.getPackageManager();
            for (LoginFilterResponse.RuleData.PackageRule rule : listRules) {
                String packageName = rule.getPackageName();
                String sign = rule.getSign();
                KFLog.d("kf_framework_login_filter","begin to find matched app with package name " + packageName + " and signatures :" + sign);
                PackageInfo packageInfo;
                // GET_SIGNATURES is deprecated from API 28, so newer devices request
                // GET_SIGNING_CERTIFICATES, which fills signingInfo instead of signatures.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        packageInfo = pm.getPackageInfo(packageName,PackageManager.GET_SIGNING_CERTIFICATES);
                    }else {
                        packageInfo =pm.getPackageInfo(packageName,PackageManager.GET_SIGNATURES);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // 未安装该应用，继续匹配下一条规则
                    continue;
                }
                if (packageInfo == null) {
                    continue;
                }
                // On API 28 and later, signingInfo lists the current signers of the APK; older
                // releases use the legacy signatures array.
                Signature[] signatures = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? packageInfo.signingInfo.getApkContentsSigners() : packageInfo.signatures;
                if (signatures != null && signatures.length > 0) {
                    for (Signature signature : signatures) {
                        // Rule signs must use this exact format, uppercase hex pairs joined by
                        // colons, or they will never match.
                        String currentSign = sha1Signature(signature);

                        // 是否黑名单签名中
                        if (sign.equals(currentSign)) {
                            KFLog.i("kf_framework_login_filter","Login will be limit because get one matched app with package name " + packageName + " and signatures :" + sign);
                            allowed = false;
                            break;
                        }
                    }
                }
                // Stops at the first matching rule, since one match is enough to block login.
                if (!allowed){
                    break;
                }
            }

            if (allowed) { // 未查到黑名单应用
                KFLog.d("kf_framework_login_filter","Find no matched App with filter rules so login will be open to user as usual");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String sha1Signature(Signature signature) {
        try {
            byte[] signatureBytes = signature.toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] signatureSha1 = md.digest(signatureBytes);
            // A 20-byte SHA-1 digest yields 40 hex digits plus 19 colons, which is 59 characters,
            // so the builder grows past its initial capacity of 35.
            StringBuilder sb = new StringBuilder(35);
            for (int i = 0; i < signatureSha1.length; i++) {
                // Masking with 0xff turns a signed byte into 0 to 255 before formatting: byte -1
                // gives "FF" rather than a sign-extended value, and byte 10 gives "A", which is
                // padded below to "0A".
                String ap = Integer.toHexString(signatureSha1[i] & 0xff).toUpperCase(Locale.US);
                if (ap.length() == 1) {
                    sb.append("0");
                }
                sb.append(ap);
                if (i < signatureSha1.length - 1) {
                    sb.append(":");
                }
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void showNotice(final Context context,String notice){

        // Expects exactly "title|body|code": the title heads the dialog, the body and the code
        // show on two lines, and the trimmed code is copied on tap.
        if (!TextUtils.isEmpty(notice) && notice.contains("|")){

            // The -1 limit keeps trailing empty parts, so "T|B|" yields three parts with an empty
            // code, while "T|B" yields two and is ignored.
            String[] noticeArray = notice.split("\\|",-1);

            if (noticeArray.length != 3){
                return;
            }
            String title = noticeArray[0];
            String message = noticeArray[1] + "\n" + noticeArray[2];
            // Example: "Notice|Your code:| 1234 " shows "Your code:\n 1234 " and copies "1234".
            final String finalMessage = noticeArray[2].trim();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
            // Not cancellable, so the dialog stays until the copy button is tapped; that button
            // also closes it, as AlertDialog buttons do.
            builder.setCancelable(false);
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton("复制", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setPrimaryClip(ClipData.newPlainText("simple text copy", finalMessage));
                            Toast.makeText(context, "解封码已成功复制到剪切板", Toast.LENGTH_SHORT).show();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
