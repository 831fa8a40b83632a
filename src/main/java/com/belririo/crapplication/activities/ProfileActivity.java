/*
 * Shows a person's profile summary page from the app host in a WebView, using the person id and
 * name passed as intent extras. Every page load sends the session token from ServiceHelper as an
 * Authorization header. Links on the app host keep loading in the WebView over https, while other
 * links open outside the app. The see-profile button hands the full profile page to HomeActivity
 * and closes this screen.
 */
package com.belririo.crapplication.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belririo.crapplication.R;
import com.belririo.crapplication.api.ServiceHelper;
import com.belririo.crapplication.web.WebAppInterface;

import java.util.HashMap;

public class ProfileActivity extends BaseActivity {

    /**
     * Both extras are read in onCreate. The id goes into the page URL as given, through
     * appendEncodedPath, so it is not escaped.
     */
    public static final String EXTRA_PERSON_ID = "personId";
    public static final String EXTRA_PERSON_NAME = "personName";

    private static final String APP_HOST = "www.app-host.example";
    @BindView(R.id.webview)
    WebView mWebView;

    @BindView(R.id.icon_loading)
    ProgressBar iconLoading;

    private String _personId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayout(R.layout.activity_profile);
        // FLAG_SECURE stops screenshots and hides the window's content in the recent apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        this.mUnbinder = ButterKnife.bind(this);

        _personId = getIntent().getStringExtra(EXTRA_PERSON_ID);
        String personName = getIntent().getStringExtra(EXTRA_PERSON_NAME);

        Toolbar toolbar = ButterKnife.findById(this, R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is not null here because the toolbar was set as the action bar just
        // above.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(personName);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // JavaScript is on, and page scripts can call WebAppInterface methods through the object
        // named "Android".
        mWebView.addJavascriptInterface(new WebAppInterface(this), "Android");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(BaseActivity.LOG_TAG, "Authenticating ========================================");
                Log.d(BaseActivity.LOG_TAG, "URL: " + url);
                Uri uri = Uri.parse(url);
                // Site pages load here over https with the token; other hosts open outside the
                // app, away from the page bridge.
                if (uri.getHost() != null && APP_HOST.equalsIgnoreCase(uri.getHost())) {
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("Authorization", ServiceHelper.getInstance().getToken());
                    view.loadUrl(uri.buildUpon().scheme("https").build().toString(), map);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null checks let these callbacks run safely after the views are unbound.
                if (iconLoading != null)
                    iconLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (iconLoading != null)
                    iconLoading.setVisibility(View.GONE);
            }
        });
        String path = "perfil-resumo.php?cod_perfil=" + _personId;
        String url = new Uri.Builder().scheme("https").encodedAuthority(APP_HOST).appendEncodedPath(path).build().toString();
        HashMap<String, String> map = new HashMap<>(1);
        map.put("Authorization", ServiceHelper.getInstance().getToken());
        mWebView.loadUrl(url, map);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @OnClick(R.id.button_see_profile)
    void seeProfile() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("extraPage", "perfil.php?cod_perfil=" + _personId);
        startActivity(intent);
        finish();
    }
}
