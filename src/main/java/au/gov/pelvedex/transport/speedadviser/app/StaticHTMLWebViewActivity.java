/*
 * Full-screen activity that shows one WebView loading the URL passed in the starting intent's
 * `EXTRA_HTML_FILE_URL` extra, which must be present. When `DisplayUtils` enables edge-to-edge
 * support, the window lays out under system bars and JavaScript is turned on. After each page
 * finishes loading, the `edgeToEdge.css` asset is then injected into the page's head as a style
 * element. Without edge-to-edge support, the page is shown as loaded, with no script and no
 * injected CSS.
 */
package au.gov.pelvedex.transport.speedadviser.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.view.WindowCompat;

import au.gov.pelvedex.transport.speedadviser.ui.DisplayUtils;

import java.io.InputStream;

public class StaticHTMLWebViewActivity extends Activity {

    /**
     * Intent extra key whose value is the URL loaded into the WebView.
     */
    public static final String EXTRA_HTML_FILE_URL = "HtmlFileUrl";

    private static final String TAG = StaticHTMLWebViewActivity.class.getSimpleName( );

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // Tell the system we handle drawing under system bars and cut-outs ourselves:
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the normal screen and decor
            // bounds.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        createUI();
    }

    private void createUI( ) {
        RelativeLayout relativeLayout = new RelativeLayout(StaticHTMLWebViewActivity.this);
        relativeLayout.setKeepScreenOn(true);

        webView = new WebView(StaticHTMLWebViewActivity.this);
        String htmlUrl = getIntent().getExtras().getString(EXTRA_HTML_FILE_URL);
        webView.loadUrl(htmlUrl);
        RelativeLayout.LayoutParams wvLayoutParams =
              new RelativeLayout.LayoutParams(
                      RelativeLayout.LayoutParams.FILL_PARENT,
                      RelativeLayout.LayoutParams.FILL_PARENT);
        relativeLayout.addView(webView, wvLayoutParams);

        setContentView(relativeLayout);

        // JavaScript is enabled only here, since the CSS injection runs as a javascript: URL.
        if (DisplayUtils.enableEdgeToEdgeUISupport()) {
            // Enable Javascript
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // `onPageFinished` fires for each completed load, so the CSS is re-added after every
            // navigation.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Inject the CSS
                    injectCSS("edgeToEdge.css");

                    super.onPageFinished(view, url);
                }
            });
        }
    }

    /**
     * Reads the whole asset and Base64-encodes it, so quotes or newlines in the CSS cannot break
     * the JavaScript string literal. The page decodes it with `atob` and appends it as a style
     * element.
     */
    private void injectCSS(String filename) {
        try {
            InputStream inputStream = getAssets().open(filename);
            // Sizes the buffer from `available()` and fills it with a single `read`.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            // NO_WRAP keeps line breaks out of the encoded text embedded in the script.
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
            webView.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    // Tell the browser to BASE64-decode the string into the style
                    "style.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(style)" +
                    "})()");
        } catch (Exception e) {
            // Any failure, such as a missing asset, is printed and leaves the page without the
            // injected style.
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause( ) {
        super.onPause( );
    }

}
