/*
 * Picks the impressum asset URL for the default locale's language. It tests whether that file
 * opens and falls back to the English variant if it does not.
 */
package com.branelix.easyshade.util;

import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class ImpressumLanguageSelector {

    private static final String TAG = ImpressumLanguageSelector.class.toString();
    private static final String BASE_IMPRESSUM_FILE = "file:///android_asset/impressum%s.html";
    private final Resources resources;

    public ImpressumLanguageSelector(Resources resources) {
        // Failing fast here avoids a NullPointerException deferred until getImpressumFile.
        if(resources == null) {
            throw new NullPointerException("Resources can not be null.");
        }
        this.resources = resources;
    }

    public String getImpressumFile() {
        String lang = Locale.getDefault().getLanguage();
        String fileStr = String.format(BASE_IMPRESSUM_FILE, "-" + lang);

        // AssetManager.open takes a path relative to assets, so the URL prefix is stripped:
        // language "de" gives "impressum-de.html".
        String localizedAssetPath = fileStr.replace("file:///android_asset/", "");
        Log.v(TAG, String.format("Checking impressum file: %s", fileStr));

        InputStream is = null;
        try {
            is = this.resources.getAssets().open(localizedAssetPath);
            // The stream is opened only to test that the file exists, so it is closed at once.
            is.close();
        } catch (IOException ex) {
            Log.d(TAG, String.format("Impressum lang %s not available. Using default.",lang));
            // The English fallback is returned without being checked.
            fileStr = String.format(BASE_IMPRESSUM_FILE, "-en");
        }

        return fileStr;
    }
}
