/*
 * An activity that shows the URL passed in the launching Intent's extras in a WebView with
 * JavaScript and DOM storage turned on, under a toolbar with an up arrow and a close button. Its
 * chrome client hands the page's file-upload requests to a system chooser and keeps the pending
 * callback in one of two fields until onActivityResult delivers the pick. Its web client dials
 * tel: links once CALL_PHONE is granted, and loads every other link itself with an added Referer
 * header. Leaving through back at the start of history, or through the close button, starts a
 * background POST with the stored cookie before finishing.
 */
package com.zalrelix;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The two request codes let onActivityResult tell the single-Uri upload callback apart from
     * the Uri-array callback.
     */
    private final static int FILECHOOSER_RESULTCODE = 2;
    public final static int REQUEST_SELECT_FILE = 100;
    private Button closeBtn;
    WebView mWebview;
    WebSettings mWebSettings;
    Toolbar toolbar;
    /**
     * Read from the launch extras and sent with the report request in networkTask.
     */
    public String cookie;
    /**
     * Each pending upload callback is held here until onActivityResult answers it and clears the
     * field.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //设置返回键可用
        closeBtn = (Button) findViewById(R.id.btn_close);
        // onClick identifies the close button by comparing this tag to "close".
        closeBtn.setTag("close");
        closeBtn.setOnClickListener(this);
        mWebview = (WebView) findViewById(R.id.webView2);
        mWebSettings = mWebview.getSettings();
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT > 19) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        mWebSettings.setBlockNetworkImage(false);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // If the Intent carries no extras, bundle is null and getString throws
        // NullPointerException.
        Bundle bundle = this.getIntent().getExtras();
        Intent localIntent = this.getIntent();
        String urlStr = bundle.getString("urlStr");
        cookie = bundle.getString("cookie");
        mWebview.loadUrl(urlStr);
        mWebview.setWebChromeClient(new WebChromeClient() {
            // The openFileChooser variants carry no @Override. Each stores the single-Uri callback
            // and opens an image chooser that is answered under FILECHOOSER_RESULTCODE.
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            //For Android 5.0
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // A callback still pending from an earlier chooser is answered with null before it
                // is replaced, so it is never left hanging.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // Builds the chooser Intent from the page's file-input parameters.
                Intent intent = fileChooserParams.createIntent();

                boolean result = true;

                try {

                    startActivityForResult(intent, REQUEST_SELECT_FILE);

                } catch (ActivityNotFoundException e) {

                    // If no app can open the chooser, the callback is dropped and false is
                    // returned, telling the WebView that no chooser was shown.
                    uploadMessage = null;

                    Toast.makeText(getBaseContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();

                    result = false;

                }

                return result;

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

                mUploadMessage = uploadMsg;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);

                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);

            }

            protected void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);

                i.setType("image/*");

                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                Log.d("Debug", "标题在这里");
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress < 100) {
                    String progress = newProgress + "%";
                } else if (newProgress == 100) {
                    String progress = newProgress + "%";
                }
            }
        });


        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("Debug", "开始加载了");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("Debug", "结束加载了");
                // After each page finishes loading, this script hides the first element with class
                // pubBack and the first with class my-icon. If no such element exists, [0] is
                // undefined and the script throws inside the page without affecting the app.
                mWebview.loadUrl("javascript:document.getElementsByClassName('pubBack')[0].hidden = true");
                mWebview.loadUrl("javascript:document.getElementsByClassName('my-icon')[0].hidden = true");
            }

            //处理打电话
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Stays true on both branches, so the WebView never loads the link on its own.
                boolean override = true;
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("tel")) {
                    // Keeps the text after the last '/'. For example, "tel:5550100" has no '/', so
                    // lastIndexOf gives -1, the start index becomes 0 and the whole "tel:5550100"
                    // becomes the call Uri.
                    String mobile = url.substring(url.lastIndexOf("/") + 1);
                    Log.e("mobile----------->", mobile);
                    Intent mIntent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse(mobile);
                    mIntent.setData(data);
                    int permissionCheck = ActivityCompat.checkSelfPermission(WebViewActivity.this,
                            "android.permission.CALL_PHONE");
                    // ACTION_CALL places the call directly and needs CALL_PHONE. Without that
                    // permission, the runtime request is made with request code 1 instead of
                    // calling.
                    if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                        // 授权
                        startActivity(mIntent);
                    } else {
                        // 请求授权
                        ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{"android.permission.CALL_PHONE"}, 1);
                    }

                } else {
                    // Reloads every non-tel link into the same view with a Referer header; the
                    // result of the super call is ignored.
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    extraHeaders.put("Referer", "http://wxpay.wxutil.com");
                    view.loadUrl(url, extraHeaders);
                    super.shouldOverrideUrlLoading(view, url);
                }
                return override;
            }
        });

    }

    public void startUrl(String url) {
        mWebview.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseResult turns the result code and data into a Uri array, or null when cancelled. The
        // older path passes a single Uri only when the result is RESULT_OK and data is present.
        // Clearing each field afterwards ensures a callback is answered only once.
        if (requestCode == REQUEST_SELECT_FILE) {
            if (uploadMessage == null) return;
            uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            uploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            if (mUploadMessage == null) return;
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ifHandled;
        // With no web history, finish() runs and control falls through into default, so super
        // still handles the item.
        switch (item.getItemId()) {
            case android.R.id.home: //响应返回键

                //能够回退网页
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                    ifHandled = super.onOptionsItemSelected(item);
                    break;
                }
                //退出当前扫页
                else {
                    finish();
                }

            default:
                ifHandled = super.onOptionsItemSelected(item);
        }
        return ifHandled;
    }

    @Override
    public void onBackPressed() {
        // Back steps through web history first. Only at the start of history is the report posted
        // and the activity finished.
        if (mWebview.canGoBack()) {
            mWebview.goBack();
        } else {
            getDisResult();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getTag().equals("close")) {
            getDisResult();
            finish();
        }
    }

    /* 得到问题结果 */
    private void getDisResult() {

        // The request runs on a new thread because network calls on the main thread throw
        // NetworkOnMainThreadException. The thread keeps running after finish().
        Thread thread = new Thread(networkTask);
        thread.start();

    }

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String sign = "https://app.company.example/api/psychological/assessment/get/report";
            Map<String, String> params = new HashMap<String, String>();
            // Posts empty params in utf-8 with the session cookie; both outcomes are only logged.
            HttpUtils.postRequest(sign, params, "utf-8"
                    , cookie, new OnResponseListner() {

                @Override
                public void onSucess(String msg) {
                    Log.d("Debug", "res:" + msg);
                }

                @Override
                public void onError(String msg) {
                    Log.d("Debug", "res:" + msg);
                }
            });

        }
    };
}
