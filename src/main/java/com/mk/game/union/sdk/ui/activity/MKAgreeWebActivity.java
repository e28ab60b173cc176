/*
 * Shows a titled WebView page whose title and URL travel as intent extras set by the static
 * startActivity. Back first walks the page's history, and onDestroy destroys the WebView.
 */
package com.mk.game.union.sdk.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mk.game.union.sdk.common.utils_base.utils.DynamicResource;

/**
 * 协议页面：在 WebView 中显示给定 URL 的页面
 */
public class MKAgreeWebActivity extends Activity {

    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_URL = "extra_url";

    private WebView mWebView;

    public static void startActivity(Context context, String title, String url) {
        Intent intent = new Intent(context, MKAgreeWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(DynamicResource.layout(this, "monkey_union_activity_agree_web"));

        TextView tvTitle = findViewById(DynamicResource.id(this, "monkey_union_tv_title"));
        // A missing extra gives a null title, which shows as empty text.
        tvTitle.setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(DynamicResource.id(this, "monkey_union_tv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mWebView = findViewById(DynamicResource.id(this, "monkey_union_web_view"));
        // 链接在本页面内打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // mWebView is null after onDestroy, hence the check.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // destroy releases the WebView's resources, and the field is cleared so nothing uses
            // it afterwards.
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
