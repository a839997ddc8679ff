/*
 * Loads the stored URL, hash and version from the game_detail shared preferences and rejects a
 * missing or empty URL. It also has a reflective probe that throws if a named class can be
 * instantiated.
 */
package app.core;

import android.content.SharedPreferences;

import java.net.MalformedURLException;

public final class GameDetails {

    public String webUrl;
    public String hash;
    public String version;

    public Class[] classes;
    public String[] names;

    public String name;

    public final void loadGameDetails() throws MalformedURLException {
        SharedPreferences gameDetailPreference = AppContext.context.getSharedPreferences("game_detail", 0);

        webUrl = gameDetailPreference.getString("url", null);

        hash = gameDetailPreference.getString("hash", null);

        version = gameDetailPreference.getString("version", null);

        // Hash and version may stay null; only the URL is required.
        if (webUrl == null || webUrl.isEmpty())
            throw new MalformedURLException("Invalid data. Web view URL is null or empty");
    }

    /**
     * Throws ClassCastException when the class loads and yields an instance; reflective failures
     * such as a missing class are swallowed and the method returns normally.
     */
    public final void assertNotInstantiable(String className) {
        try {
            Object o = Class.forName(className).newInstance();

            if (o != null)
                throw new ClassCastException();
        } catch (ReflectiveOperationException e) {
        }
    }

}
