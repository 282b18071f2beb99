/*
 * A bridge object whose @JavascriptInterface methods, chat and login, can be called by page script
 * once the object is added to a WebView; only annotated public methods are exposed. chat has an
 * empty body, and login only logs the account. Private helpers store the account and token in
 * Preferences, clear the pending login future and dismiss the progress dialog, and apply
 * notification settings to NIMClient.
 */
package com.zalrelix;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.zalrelix.nim.NimCache;
import com.zalrelix.nim.config.Preferences;
import com.zalrelix.nim.config.UserPreferences;

public class AndroidtoJs {
    private AbortableFuture<LoginInfo> loginRequest;

    @JavascriptInterface
    public void chat(String yourname, String hername, String token) {

    }

    private void onLoginDone() {
        // Clearing the future marks that no login request is pending.
        loginRequest = null;
        DialogMaker.dismissProgressDialog();
    }

    private void saveLoginInfo(final String account, final String token) {
        Preferences.saveUserAccount(account);
        Preferences.saveUserToken(token);
    }

    private void initNotificationConfig() {
        // 初始化消息提醒配置
        NIMClient.toggleNotification(UserPreferences.getNotificationToggle());

        // 加载状态栏配置
        StatusBarNotificationConfig statusBarNotificationConfig = UserPreferences.getStatusConfig();
        // When no status-bar config has been saved yet, falls back to the NimCache config and
        // stores it, so later calls read it from preferences.
        if (statusBarNotificationConfig == null) {
            statusBarNotificationConfig = NimCache.getNotificationConfig();
            UserPreferences.setStatusConfig(statusBarNotificationConfig);
        }
        // 更新配置
        NIMClient.updateStatusBarNotificationConfig(statusBarNotificationConfig);


    }


    @JavascriptInterface
    public void login(String account, String token, String tkhd) {
        Log.d("Debug", "名字:" + account);
    }

}
