/*
 * Shows the privacy policy by loading a fixed external page into the layout's WebView. No WebView
 * settings are changed, so defaults apply, including JavaScript being disabled.
 */
package br.com.obvono.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class TermosPrivacidadeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termos_privacidade);
        WebView webview = (WebView) findViewById(R.id.webview);
        webview.loadUrl("https://www.iubenda.com/privacy-policy/00000000");
    }
}
