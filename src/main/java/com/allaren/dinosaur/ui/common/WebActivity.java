/*
 * Shows either a remote URL or inline HTML from the intent extras in an AdoreWebView. initView
 * reads the extras and installs the two clients, but loading waits for the first window focus, and
 * a URL wins over inline content. Page titles replace the screen title unless the title extra is
 * "###ignore". Each link click is answered to the WebView at once and also probed in the
 * background, where its content type decides whether video, audio or non-HTML application files go
 * to another app. Back walks the page history before closing.
 */
package com.allaren.dinosaur.ui.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allaren.base.ActivityStack;
import com.allaren.base.tools.Logger;
import com.allaren.base.tools.NetworkUtils;
import com.allaren.base.util.TaskScheduler;
import com.allaren.base.widget.AdoreWebView;
import com.allaren.dinosaur.R;
import com.allaren.dinosaur.base.BaseActivity;
import com.allaren.dinosaur.common.DialogUtils;
import com.allaren.dinosaur.toast.ToastManager;
import com.allaren.image.ImageLoader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class WebActivity extends BaseActivity implements AdoreWebView.ImageSaveListener {

    private AdoreWebView webView;

    /**
     * Filled from the extra_url, extra_title and extra_content extras; a missing extra leaves
     * null.
     */
    protected String url;
    protected String title;
    protected String content;

    private void initWebView() {
        this.webView.setWebChromeClient(new ChromeClient());
        this.webView.setWebViewClient(new PageClient());
    }

    /**
     * A set url takes priority: when it is set but the network is down, only a toast shows and
     * content is not used in its place. With both url and content empty nothing loads.
     */
    private void loadContent() {

        if (!TextUtils.isEmpty(this.url)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                this.webView.loadUrl(this.url);
            } else {
                ToastManager.showError("没有网络");
            }
        } else if (!TextUtils.isEmpty(this.content)) {
            this.webView.loadDataWithBaseURL(null, this.content, "text/html", "UTF-8", null);
        }
    }

    private void readExtras() {

        this.url = getIntent().getStringExtra("extra_url");
        this.title = getIntent().getStringExtra("extra_title");
        this.content = getIntent().getStringExtra("extra_content");
    }

    @Override
    protected boolean shouldCheckLogin() {
        return false;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        this.webView = getView(R.id.web_view);
        this.webView.setSupportSavePhoto(this);

        readExtras();
        initWebView();

        // A null title keeps the activity's default title; "###ignore" keeps it for good, since
        // setPageTitle checks the same extra.
        if (this.title != null && !"###ignore".equals(this.title)) {
            setTitle(this.title);
        }
    }

    @Override
    public void onSaveImage(String imageUrl) {
        // The long-pressed image is downloaded and saved to the gallery, with its toast.
        ImageLoader.with(this).load(imageUrl, (url, bitmap) -> DialogUtils.savePhoto(this, bitmap));
    }

    /**
     * This checks the title extra, not the argument: a screen opened with "###ignore" drops every
     * page title, and otherwise each page title replaces the screen title.
     */
    protected void setPageTitle(String title) {

        if (!"###ignore".equals(this.title)) {
            setTitle(title);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void onFirstFocus() {
        super.onFirstFocus();

        // Loading starts on the first window focus rather than in initView.
        loadContent();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit animation plays after the default back handling.
        exitFadeZoomOut();
    }

    @Override
    protected void onDestroy() {

        if (this.webView != null) {
            // The WebView is released before the base class tears the activity down.
            this.webView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back walks the WebView history first and closes the screen only when history is empty.
        // The event is consumed in both cases.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:

                    if (this.webView.canGoBack()) {
                        this.webView.goBack();
                    } else {
                        finish();
                        exitFadeZoomOut();
                    }

                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        if (this.webView != null) {
            // The WebView pauses before the activity does and resumes after it.
            this.webView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.webView != null) {
            this.webView.onResume();
        }
    }

    /**
     * Opens url with empty inline content and request code -1; a negative request code makes
     * startActivityForResult deliver no result, so this acts as a plain start.
     */
    public static void start(Context context, @NonNull String url, @Nullable String title) {
        launch(context, url, "", title, -1);
    }

    private static void launch(Context context, String url, String content, String title, int requestId) {

        Context startContext = context;

        // A null context falls back to the top activity; if there is none, the launch is silently
        // dropped.
        if (startContext == null) {
            startContext = ActivityStack.getInstance().getTopActivity();

            if (startContext == null) {
                return;
            }
        }

        Intent intent = new Intent(startContext, WebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", title);
        intent.putExtra("extra_content", content);

        // Base activities start the screen for a result and play the enter animation.
        if (startContext instanceof com.allaren.base.activity.BaseActivity) {
            ((com.allaren.base.activity.BaseActivity) startContext).startActivityForResult(intent, requestId);
            ((com.allaren.base.activity.BaseActivity) startContext).enterFadeZoom();
        } else {
            // Any other context, such as an application context, needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startContext.startActivity(intent);
        }
    }

    @Override
    protected Class getPresenterClass() {
        return null;
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.debug("onProgressChanged " + newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Any title starting with "http" is skipped, so the screen keeps its previous title.
            if (!title.startsWith("http")) {
                setPageTitle(title);
            }

            Logger.debug("onReceivedTitle " + title);
        }
    }

    private class PageClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            Logger.debug("doUpdateVisitedHistory");
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // After the activity is destroyed the default handling is skipped, but the resource is
            // still logged.
            if (!isDestroyed()) {
                super.onLoadResource(view, url);
            }

            Logger.debug("onLoadResource " + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("onPageFinished");

            // An empty back-forward list after a finished load means no page entered history,
            // which is treated as a load failure.
            if (webView.copyBackForwardList().getSize() < 1) {
                ToastManager.showError("当前页面无法加载");
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A toast shows for each error reported here, after the default handling has run.
            ToastManager.showError("加载错误");
            Logger.debug("onReceivedError");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
            Logger.debug("onReceivedSslError");
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Logger.debug("shouldInterceptRequest " + url);
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, final String url) {

            Logger.debug("shouldOverrideUrlLoading " + url);
            if ("http://back/".equals(url)) {
                onBackPressed();
                return super.shouldOverrideUrlLoading(webView, url);
            }

            // The probe runs in parallel with the return below; it only opens other apps and never
            // changes what the WebView does with the URL.
            TaskScheduler.postInBackground(new Runnable() {

                @Override
                public void run() {

                    try {
                        URL link = new URL(url);
                        URLConnection connection = link.openConnection();
                        // Reading the type makes a network request just to learn the content type.
                        String type = connection.getContentType();
                        // Only the headers are needed; the connection is released at once.
                        if (connection instanceof HttpURLConnection) ((HttpURLConnection) connection).disconnect();

                        // Without a type the probe does nothing and the WebView handles the URL
                        // alone.
                        if (TextUtils.isEmpty(type)) return;

                        // Lower-casing makes the checks case-insensitive, so "Application/PDF"
                        // matches like "application/pdf".
                        type = type.toLowerCase();

                        // For example, "application/pdf" starts with application and contains none
                        // of html, xml or txt, so it goes to another app; "application/xhtml+xml"
                        // contains xml and the probe does nothing; "text/html" matches no branch
                        // at all.
                        if (type.startsWith("application") || type.startsWith("x-world")) {

                            if (!(type.contains("html") || type.contains("xhtml") || type.contains("xml") || type.contains("txt"))) {

                                // 交给系统处理
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));

                                try {
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Logger.error(e);
                                    // 系统无法处理，则交给 com.android.browser处理
                                    intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                                    startActivity(intent);
                                }
                            }

                        } else if (type.startsWith("video")) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // Video and audio get a generic type, so any app that takes that
                            // category can open the URL.
                            intent.setDataAndType(Uri.parse(url), "video/*");
                            startActivity(intent);

                        } else if (type.startsWith("audio")) {

                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.parse(url), "audio/*");
                            startActivity(intent);
                        }
                    } catch (IOException | ActivityNotFoundException e) {
                        // also when no app, not even the fallback browser, opens the content
                        e.printStackTrace();
                    }
                }
            });

            // URLs that isHttpUrl rejects return true so the WebView does not load them itself;
            // the probe above has already been posted for them too.
            if (!WebActivity.this.webView.isHttpUrl(url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
