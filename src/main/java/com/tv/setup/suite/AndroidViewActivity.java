package com.tv.setup.suite;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.getcapacitor.AbstractPluginHandle;
import com.sytebex.androidview.Bridge;
import com.sytebex.plugins.appmanager.AppManagerPlugin;
import com.sytebex.plugins.essentials.EssentialsPlugin;
import com.sytebex.plugins.webview_browser.WebViewBrowserPlugin;

/**
 * The app's one screen: a WebView showing the app's page, joined to the native plugins by a
 * {@link Bridge}, which hears the activity's lifecycle and results.
 */
public class AndroidViewActivity extends AppCompatActivity {

    private Bridge bridge;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sytebex.R.layout.androidview_bridge_layout_main);
        bridge = new Bridge(this, findViewById(com.sytebex.R.id.webview));
        bridge.registerPlugins(new Class[] { WebViewBrowserPlugin.class, EssentialsPlugin.class, AppManagerPlugin.class });
        if (savedInstanceState != null) {
            bridge.restoreInstanceState(savedInstanceState);
        }
    }

    public Bridge getBridge() {
        return bridge;
    }

    @Override
    protected void onStart() {
        super.onStart();
        bridge.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        bridge.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bridge.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        bridge.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bridge.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        bridge.onDetachedFromWindow();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bridge.saveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        bridge.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        bridge.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        bridge.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        bridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The external browser takes the back key first, then the page's own history.
     */
    @Override
    public void onBackPressed() {
        AbstractPluginHandle browser = bridge.getPlugin("WebViewBrowser");
        if (browser != null && ((WebViewBrowserPlugin) browser.getInstance()).handleBackButton()) {
            return;
        }
        if (bridge.getWebView().canGoBack()) {
            bridge.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }
}
