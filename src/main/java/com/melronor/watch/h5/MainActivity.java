/*
 * Hosts the bundled web page in a full-screen WebView that keeps the screen on, with JavaScript,
 * DOM storage and file access turned on. The activity exposes itself to the page as "watchhf", and
 * the page calls evalAndroidMethod with a JSON string whose "_actype" field names an action. Each
 * action is dispatched on the UI thread to H5Util, and replies go back through evalJsMethod, which
 * calls a named global JavaScript function with a JSON string. onCreate registers the activity in
 * H5Util.mMainActivity, which all of H5Util's helpers rely on.
 */
package com.melronor.watch.h5;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melronor.watch.h5.tank.R;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private WebView myWeb = null;

    /**
     * 加载进度的处理类。
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only this exact URL is blocked; returning true cancels its load, and every other URL
            // gets the default handling.
            if (url.equals("http://www.google.com/")) {
                return true;// 拦截该地址，不加载
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    };

    /**
     * 用户界面上的处理，比如弹框、网页加载进度。
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int progress) {
        }

        // Shows the page's alert text in a native dialog and confirms the JsResult at once, so the
        // page's alert() returns without waiting for the user to tap the button.
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // alert弹框内容
            AlertDialog.Builder b = new AlertDialog.Builder(view.getContext());
            b.setMessage(message).setPositiveButton("确定", null);
            b.setCancelable(false);
            b.create().show();
            result.confirm();// 处理结果为确定状态
            return true;
        }

        @Override
        public void onReceivedTitle(WebView webView, String title) {
            super.onReceivedTitle(webView, title);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned first so that the H5Util calls triggered by the page later can reach this
        // activity.
        H5Util.mMainActivity = this;
        hideSystemUI();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.main);
        myWeb = findViewById(R.id.myweb);
        myWeb.getSettings();

        // The page reaches this object as window.watchhf; only methods annotated with
        // @JavascriptInterface are callable from it.
        myWeb.addJavascriptInterface(this, "watchhf");
        myWeb.setWebChromeClient(webChromeClient);
        myWeb.setWebViewClient(webViewClient);
        myWeb.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        try {
            // The setting is found by reflection; any exception from the lookup or the call is
            // printed and setup continues.
            Method m = myWeb.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
            if (m != null) {
                m.invoke(myWeb.getSettings(), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebSettings ws = myWeb.getSettings();
        ws.setJavaScriptEnabled(true); // Enable JavaScript
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        // Loaded last, so the page starts with the bridge, clients and settings above already in
        // place.
        myWeb.loadUrl("file:///android_asset/index.html");
    }

    @JavascriptInterface
    public void evalAndroidMethod(final String jsStr) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsJson = new JSONObject(jsStr);
                        switch (jsJson.getString("_actype")) {
                            case "dovib": H5Util.doPhoneVibrate(jsJson.getInt("type")); break;
                            case "inter": H5Util.showInter(); break;
                            // The result code reaches the page as jsVideoResult('{"state":2}')
                            // when the reward was earned.
                            case "video": H5Util.showVideo(new H5Util.RewardVideoCallback() {
                                    @Override
                                    public void onResult(@H5Util.STATE_VIDEO_END int result) {
                                        HashMap<String, Object> datas = new HashMap<>();
                                        datas.put("state", result);
                                        evalJsMethod("jsVideoResult", datas);
                                    }
                                });
                                break;
                            // Replies ysxyBack('{"need":1}') while mNeedYsxy is true.
                            case "needysxy":
                                HashMap<String, Object> datas = new HashMap<>();
                                datas.put("need", H5Util.isNeedYsxy());
                                evalJsMethod("ysxyBack", datas);
                                break;
                            // Ends the whole process at once, not just this activity.
                            case "out": System.exit(0); break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "ysxyBack" with {need=1} loads
     * javascript:if(window.ysxyBack){window.ysxyBack('{"need":1}')}. The guard skips the call if
     * the page has not defined the function, and the page receives a string it must parse itself.
     * Because this uses the WebView, it must be called on the UI thread, as the callers here are.
     */
    private void evalJsMethod(String methodName, HashMap<String, Object> datas) {
        try {
            JSONObject data = new JSONObject();
            for (String key : datas.keySet()) {
                data.put(key, datas.get(key));
            }
            myWeb.loadUrl("javascript:if(window." + methodName + "){window." + methodName + "('" + data.toString() + "')}");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again whenever focus returns, for example after a dialog
        // closes.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI();
    }

    private void hideSystemUI() {
        View decorView = getWindow().getDecorView();
        // Hides the status and navigation bars and lays out the content behind them; the sticky
        // flag lets a swipe reveal the bars briefly before they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
