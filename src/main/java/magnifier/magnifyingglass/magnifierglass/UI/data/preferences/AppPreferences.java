package magnifier.magnifyingglass.magnifierglass.UI.data.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class AppPreferences {
    private static AppPreferences instance;
    private static Context appContext;

    private SharedPreferences.Editor editor;
    /**
     * Field initializers run on construction, so appContext must already be set. getInstance
     * assigns it before calling the constructor.
     */
    private SharedPreferences prefs = appContext.getSharedPreferences("qr_bar", 0);

    private AppPreferences() {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        this.editor = prefs.edit();
    }

    /**
     * Only the first caller's context is kept. Later contexts are ignored for the life of the
     * process.
     */
    public static AppPreferences getInstance(Context context) {
        if (AppPreferences.instance == null) {
            appContext = context;
            AppPreferences.instance = new AppPreferences();
        }
        return AppPreferences.instance;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key returns -1, which can't be told apart from a stored -1.
        return prefs.getInt(key, -1);
    }

    public String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * Stored as one comma-joined string, so "a,b" gives [a, b]. A missing key gives an empty list,
     * and an item containing a comma comes back split.
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> out = new ArrayList<String>();

        String roughData = this.getString(key);
        if (roughData != null) {
            String[] parts = roughData.split(",");
            out = new ArrayList<String>(Arrays.asList(parts));
        }

        return out;
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks the calling thread.
        editor.commit();
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * A null or empty list writes nothing and leaves the old value. ["a","b","c"] is stored as
     * "a,b,c".
     */
    public void putStringList(String key, ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            String roughData = "";
            for (String item : list) {
                if (roughData.isEmpty()) {
                    roughData = item;
                } else {
                    roughData = roughData + "," + item;
                }
            }
            this.putString(key, roughData);
        }
    }
}
