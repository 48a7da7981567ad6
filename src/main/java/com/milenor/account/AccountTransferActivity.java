/*
 * Runs one of two account-transfer flows, chosen by the KEY_TRANSFER_OPERATION_TYPE extra: a
 * WebView page that shows a transfer code, or a dialog where the user enters a code to bind. In
 * the code flow, the finished page load calls AccountTransferManager.requestTransferCode, which
 * answers through showTransferCode or showError. showTransferCode then pushes the code and its
 * expiry time into the page through a javascript: URL. The page calls back through the Transfer
 * object to open the download link or close the screen. In the bind flow, the dialog's bind button
 * reaches onClick, which hands the entered code to AccountTransferManager.bindTransferCode.
 */
package com.milenor.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kf.utils.KFLog;
import com.milenor.transfer.TransferBindDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:账号迁移等操作页面
 */
public class AccountTransferActivity extends Activity implements View.OnClickListener {

    /**
     * Created only in the GET_TRANSFER_CODE flow, so showTransferCode, which loads a script into
     * it, only works for that flow.
     */
    private WebView webView;
    private TransferBindDialog bindDialog;
    /**
     * Set by showTransferCode from the server response and read later by Transfer.downloadGame
     * when the page asks to download.
     */
    private String downloadUrl;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        KFLog.i("kf_framework", "AccountTransferActivity onCreate ------------ " + intent);
        String operationType = intent.getStringExtra("KEY_TRANSFER_OPERATION_TYPE");
        // Any value other than the two cases sets no content view and shows nothing.
        switch (operationType) {
            case "GET_TRANSFER_CODE":
                // 申请转移码
                progressDialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                progressDialog.setMessage("请稍后...");
                progressDialog.show();

                webView = new WebView(this);
                setContentView(webView);
                WebSettings webSettings = webView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // Registered before the page loads so the page's scripts can reach downloadGame
                // and close through the object named transfer.
                webView.addJavascriptInterface(new Transfer(), "transfer");
                String display = intent.getStringExtra("KEY_TRANSFER_DISPLAY");
                // A display value of "3" selects the download page; every other value, including a
                // missing extra, selects the default page.
                String htmlUrl = "3".equals(display) ? "https://h5.example/sdk-transfer/download.html" : "https://h5.example/sdk-transfer/index.html";
                webView.loadUrl(htmlUrl);
                // The page-finished callback starts the code request, so setInfo is only called
                // once the page that defines it has loaded.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        onWebPageFinished();
                    }
                });
                break;
            case "BIND_TRANSFER_CODE":
                // 绑定转移码
                bindDialog = new TransferBindDialog(this);
                bindDialog.setBindClickListener(this);
                bindDialog.show();
                break;
        }
    }

    /**
     * The work is posted to the UI thread so the WebView and progress dialog are touched there,
     * whichever thread delivers the response.
     */
    public void showTransferCode(final String code, final int time, final String downloadUrl) {
        this.downloadUrl = downloadUrl;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 定义时间格式
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", code);
                    // time is a lifetime in seconds added to now; for example, 600 at 10:00:00
                    // gives an expiry shown as 10:10:00.
                    jsonObject.put("time", sdf.format(new Date(System.currentTimeMillis() + time * 1000)));
                    // 转义后放入单引号字符串，避免数据中的引号破坏脚本
                    String json = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
                    String url = "javascript:setInfo('" + json + "')";
                    KFLog.d("kf_framework", "call H5 javascript = " + url);
                    webView.loadUrl(url);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Unlike showTransferCode, this runs on the calling thread with no switch to the UI thread.
     */
    public void showError(String info) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    public void onWebPageFinished() {
        AccountTransferManager.getInstance().requestTransferCode(this);
    }

    @Override
    public void onClick(View view) {
        if (bindDialog != null && view.getId() == bindDialog.getBindButtonId()) {
            String transferCode = bindDialog.getTransferCode();
            // Empty or null input stops here before any request is sent.
            if (TextUtils.isEmpty(transferCode)) {
                Toast.makeText(this, "请输入关联码后再试", Toast.LENGTH_SHORT).show();
                return;
            }
            AccountTransferManager.getInstance().bindTransferCode(this, transferCode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * h5页面和java方法的交互
     */
    private class Transfer {
        @JavascriptInterface
        public void downloadGame() {
            // downloadUrl stays null until showTransferCode runs, so a tap before the code arrives
            // does nothing.
            if (!TextUtils.isEmpty(downloadUrl)) {
                try {
                    Uri uri = Uri.parse(downloadUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void close() {
            AccountTransferActivity.this.finish();
        }
    }

}
