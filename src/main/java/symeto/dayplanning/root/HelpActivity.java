/*
 * Shows an HTML page from the app assets in a WebView, with back and forward buttons whose enabled
 * state is polled every 500 ms while the activity is resumed. The asset path comes from the "Name"
 * extra. The "Is help" extra, true by default, decides whether leaving with the back key needs a
 * confirmation dialog. WebView history is saved with the instance state and restored on recreation
 * instead of reloading the page.
 */
package symeto.dayplanning.root;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import symeto.dayplanning.R;
import symeto.dayplanning.common.Debug;

public class HelpActivity extends RootActivity
    {
    private WebView _mWebView;
    private ImageButton  _backward;
    private ImageButton  _forward;
    private Handler _timer= null;
    private boolean isHelp;


    @Override
    protected int getLayoutId()
        {
        return R.layout.help;
        }


    @Override
    protected int getMenuId()
        {
        return 0;
        }


    private void loadPage()
        {
        // A missing "Name" extra appends the text null to the asset path.
        String param= "file:///android_asset/"+getIntent().getStringExtra("Name");
        _mWebView.loadUrl(param);
        }


	@Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        _mWebView = findViewById(R.id.webView1);
        _backward =  findViewById(R.id.button_last);
        _backward.setOnClickListener(v -> _mWebView.goBack());

        _forward = findViewById(R.id.button_forward);
        _forward.setOnClickListener(v -> _mWebView.goForward());

        isHelp= getIntent().getBooleanExtra("Is help", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
            _mWebView.setWebViewClient(new WebViewClient()
                {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                    {
                    // Returning false lets the WebView itself load each clicked link instead of
                    // handing it to another app.
                    return false;
                    }
                });
            }
    
        // The px100 dimension, as resolved by getDimension and truncated to int, becomes the text
        // zoom percentage.
        int textZoom= (int)getResources().getDimension(R.dimen.px100);
        Debug.trace("HelpActivity onCreate text scale", textZoom);
        _mWebView.getSettings().setTextZoom(textZoom);
    
        int colour= getResources().getColor(R.color.HeaderTextColor);
        TextView versionTitle = findViewById(R.id.version_title);
        versionTitle.setTextColor(colour);

        // A saved WebView state keeps the page history; loadPage() is only called for a fresh start.
        if (savedInstanceState != null)
            _mWebView.restoreState(savedInstanceState);
        else
            loadPage();
        }


	@Override
    public void onResume()
        {
        super.onResume();
        // A new Handler restarts the polling loop that onPause stops.
        _timer= new Handler();
        checkEnable();
        }


    @Override
    public void onSaveInstanceState(Bundle outState)
        {
        super.onSaveInstanceState(outState);
        _mWebView.saveState(outState);
        }


    // polls navigation state while the activity is resumed
    private void checkEnable()
        {
        _backward.setEnabled(_mWebView.canGoBack());
        _forward.setEnabled(_mWebView.canGoForward());
        // Re-posts itself only while _timer is set; after onPause clears it, at most one queued
        // check still runs, and then the loop ends.
        if(_timer!= null)
            _timer.postDelayed(this::checkEnable, 500);
        }


    @Override
    public void onPause()
        {
        super.onPause();
        _timer= null;
        }


    @Override
    public void onBackPressed()
        {
        // Back walks the WebView history first; with no history left, a non-help page closes at
        // once and a help page asks for confirmation (dialog code 101), whose OK ends the activity
        // in onDialogOk.
        if(_mWebView.canGoBack())
            _mWebView.goBack();
        else
            {
            if(!isHelp)
                finish();
            else
                showConfirm(getString(R.string.leave_help), 101);
            }
        }


    @Override
    public void onDialogOk(int resultCode, Object data)
        {
        finish();
        }
	}
