/*
 * Shows a web page from the url extra in a WebView with JavaScript and plugins enabled, keeps the
 * screen awake, and can overlay a logo for a few seconds. The WebViewClient keeps link navigation
 * inside the view, shows the progress bar while each page loads, and reports load errors as
 * toasts. Back steps through the view's history before leaving the activity, and finish stops and
 * clears the WebView. A background thread downloads the logo with ImageOperations and fetch, shows
 * it for logo_delay seconds and hides it, independently of the page loading beneath it.
 */
package com.evsabex.radiotv;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.velvatix.app.ATXLog;
import com.velvatix.app.ExceptionHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class WebActivity extends Activity {

    WebView webview;
    ProgressBar progress;
    /**
     * Stays empty when the url extra is absent.
     */
    String url = "";
    private int delay_time = 0;
    private String image_link = "";

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure during setup is printed and the activity stays open; the logo step below still
        // runs.
        try {
            setContentView(R.layout.web_view);
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            webview = (WebView) findViewById(R.id.webview);
            progress = (ProgressBar) findViewById(R.id.progress);

            Bundle incoming = this.getIntent().getExtras();
            if (incoming != null) {
                if (incoming.containsKey("url")) {
                    url = incoming.getString("url");
                }

                // Only an all-digit logo_delay is used; anything else leaves a zero delay.
                if (incoming.containsKey("logo_delay") && incoming.getString("logo_delay").trim()
                        .matches("[0-9]+")) {
                    delay_time = Integer.parseInt(incoming.getString("logo_delay").trim());
                }
                if (incoming.containsKey("logo")) {
                    image_link = incoming.getString("logo");
                }
            }

            webview.setBackgroundColor(
                    getResources().getColor(android.R.color.black));

            webview.setWebViewClient(new HelloWebViewClient());
            // Links open inside the view with a "Page Loading" toast. Load errors are logged with
            // their code and shown as a toast, and the progress bar stays visible from page start
            // to page finish.
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    Log.i("WEB_VIEW_TEST", "error code:" + errorCode);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
                }

                // Loading the URL itself and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    Toast.makeText(getApplicationContext(), "Page Loading", Toast.LENGTH_LONG)
                        .show();
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progress.setVisibility(View.GONE);
                }
            });

            WebSettings webSettings = webview.getSettings();
            webSettings.setPluginsEnabled(true);
            webSettings.getPluginState();
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webview.requestFocus(View.FOCUS_DOWN);
            // Down and up touches request focus for the WebView if it lacks it; returning false
            // leaves the touch to the WebView's normal handling.
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    return false;
                }
            });
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setLoadsImagesAutomatically(true);

            webview.loadUrl(url);

            // Returning false leaves every key to the WebView and to onKeyDown.
            webview.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, final KeyEvent event) {
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Shows the logo, waits delay_time seconds, then hides it while the page keeps loading
        // underneath; a logo that yields no drawable changes nothing.
        Thread tread = new Thread() {
            @Override
            public void run() {

                final Drawable img = ImageOperations(image_link);
                try {
                    if (img != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.image_view))
                                        .setVisibility(View.VISIBLE);
                                ((ImageView) findViewById(R.id.image_view)).setImageDrawable(img);
                            }
                        });
                        try {
                            // Seconds become milliseconds here, so a delay of 4 sleeps 4000 ms. An
                            // interrupt is logged and the logo is hidden straight away.
                            Thread.sleep(delay_time * 1000);
                        } catch (InterruptedException e) {
                            ATXLog.addError(e.toString());
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((ImageView) findViewById(R.id.image_view))
                                        .setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    ATXLog.addError(e.toString());
                }
            }
        };

        // An empty logo link skips the thread and hides the image view.
        if (!image_link.equals("")) {
            try {
                tread.start();
            } catch (Exception e) {
                ATXLog.addError(e.toString());
            }
        } else {
            ((ImageView) findViewById(R.id.image_view)).setVisibility(View.GONE);
        }

    }

    /**
     * Keeps link navigation inside the WebView by loading the URL itself and returning true.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Back walks the WebView history while there is any and closes the activity only when none
     * remains. Enter returns false without reaching the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview != null && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void onPause() {
        super.onPause();
    }

    /**
     * After the activity starts finishing, it stops any load, loads an empty URL, reloads, then
     * drops the reference. The null check makes a second call do nothing beyond super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (webview == null) {
            return;
        }
        webview.stopLoading();
        webview.loadUrl("");
        webview.reload();
        webview = null;
    }

    /**
     * Downloads the URL's content as a stream and decodes it into a Drawable. It returns null on a
     * malformed URL, an I/O error, or data that does not decode.
     */
    private Drawable ImageOperations(String url) {
        InputStream is;
        Drawable d = null;
        try {
            is = (InputStream) this.fetch(url);
            d = Drawable.createFromStream(is, "img_src");
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    /**
     * URL.getContent returns the object built by the response's content handler, which
     * ImageOperations casts to an InputStream.
     */
    private Object fetch(String address) throws MalformedURLException, IOException {
        URL url = new URL(address);
        return url.getContent();
    }
}
