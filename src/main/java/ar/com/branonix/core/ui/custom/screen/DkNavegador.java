package ar.com.branonix.core.ui.custom.screen;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ar.com.branonix.core.util.Version;

/**
 * Browser screen: shows the page of the "url" extra (help page, terms and conditions).
 */
public class DkNavegador extends Activity {

	public static String url_terminosycondiciones = Version.getUrlTerminos();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
