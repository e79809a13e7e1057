package com.valvalio.liblotto.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.valvalio.liblotto.R;

public class WebViewFragment extends Fragment {
	protected WebView mWebView;
	/**
	 * True only between onCreateView and onDestroyView; calls made outside that window only log a
	 * warning.
	 */
	protected boolean mIsWebViewAvailable;
	private final String webViewStateKey = "wvState";

	public WebViewFragment() {}
	
	private WebView getAvailableWebView() {
	    return mIsWebViewAvailable ? mWebView : null;
	}
	
	/**
	 * Pass in a url for the webview to load
	 * @param url base url
	 */
	public void loadUrl(String url) {
	    if (mIsWebViewAvailable) getAvailableWebView().loadUrl(url);
	    else Log.w("WebViewFragment", "WebView cannot be found. Check the view and fragment have been loaded.");
	} 
	
	/**
	 * Pass HTML data in for the webview to display
	 * @param html html to be loaded
	 */
	public void showHtml(String html) {
	    // The asset base URL lets relative paths in the HTML load from the app's assets.
	    if (mIsWebViewAvailable) getAvailableWebView().loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
	    else Log.w("WebViewFragment", "WebView cannot be found. Check the view and fragment have been loaded.");
	}
	
	@Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
           View view = inflater.inflate(R.layout.webview_fragment, container, false);
           // A WebView from an earlier view of this fragment is released before it is replaced.
           if (mWebView != null) mWebView.destroy();
           mWebView = view.findViewById(R.id.webviewtool);
           if (savedInstanceState!=null) {
                // Restores the history saved in onSaveInstanceState under the same key.
                mWebView.restoreState(savedInstanceState.getBundle(webViewStateKey));
           }
           
           mIsWebViewAvailable = true;
           return view;
    }
	    
        /**
         * onDestroy of the fragment, the WebView is destroyed.
         */
	@Override
	public void onDestroy() {
	   if (mWebView!=null) {
	           // The view is already gone by now. The WebView is destroyed once here and then
	           // cleared.
	           mWebView.destroy();
	   		   mWebView = null;
	   }
	   super.onDestroy();
	}

	@Override
	public void onDestroyView() {
	          // mWebView stays set until onDestroy; only the flag stops it from being used.
	          mIsWebViewAvailable = false;
	          super.onDestroyView();
	}

	@Override
        public void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        Bundle bundle = new Bundle();  
	        // Without a view there is no WebView state to save.
	        if (mWebView != null) mWebView.saveState(bundle);
	        outState.putBundle(webViewStateKey, bundle);
        }
}
