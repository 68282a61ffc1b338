/*
 * Shows the help layout and fills its version field with "Versão " followed by the versionName
 * that the package manager reports for this app's own package.
 */
package br.com.obvono.android;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Help and about: the app's name, its version and a line of help.
 */
public class AjudaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ajuda);

        TextView txtVersao = (TextView) findViewById(R.id.ajuda_versao);
        try {
            txtVersao.setText("Versão " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the exception goes to Obvono.Log and the version field
            // keeps the text the layout gave it.
            Obvono.Log(e);
        }
    }
}
