/*
 * Builds the impressum screen in onCreate: the web view loads the address that
 * ImpressumLanguageSelector derives from the app resources, and the text view gets the versionName
 * the package manager reports for the app's own package.
 */
package com.branelix.easyshade.activities;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.TextView;

import com.branelix.easyshade.R;
import com.branelix.easyshade.util.ImpressumLanguageSelector;

/**
 * Shows the impressum page in the phone's language, with the app's version.
 */
public class ImpressumActivity extends Activity {

    private static final String TAG = ImpressumActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum);

        WebView webView = (WebView) findViewById(R.id.imprum_webview);
        webView.loadUrl(new ImpressumLanguageSelector(getResources()).getImpressumFile());

        TextView versionView = (TextView) findViewById(R.id.imprum_textVersion);
        try {
            // Flags 0 ask for only the basic PackageInfo; on NameNotFoundException the error is
            // logged and the text keeps whatever the layout set.
            versionView.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not read the app's version.", e);
        }
    }
}
