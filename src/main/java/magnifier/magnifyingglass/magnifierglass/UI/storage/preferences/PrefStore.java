/*
 * Wraps one private SharedPreferences file, "qr_bar", in a process-wide singleton with typed
 * getters and putters that commit each write at once. String lists are turned into JSON array text
 * so they fit under a single string key. getInstance must be called before any other use, because
 * the preferences are opened during construction from the context it stores.
 */
package magnifier.magnifyingglass.magnifierglass.UI.storage.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class PrefStore {
    private static PrefStore instance;
    /**
     * Static so that the prefs field initializer can read it while the instance is being built.
     */
    private static Context appContext;

    /**
     * One editor is reused for every write, and each put commits straight away, so no edits are
     * left pending between calls.
     */
    private SharedPreferences.Editor editor;
    /**
     * Field initializers run on construction, so appContext must already be set. getInstance
     * assigns it before calling the constructor.
     */
    private SharedPreferences prefs = appContext.getSharedPreferences("qr_bar", Context.MODE_PRIVATE);

    private PrefStore() {
        this.editor = prefs.edit();
    }

    /**
     * Only the first caller's context is kept. Later contexts are ignored for the life of the
     * process.
     */
    public static PrefStore getInstance(Context context) {
        if (PrefStore.instance == null) {
            appContext = context;
            PrefStore.instance = new PrefStore();
        }
        return PrefStore.instance;
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        // Boxes the primitive the preferences return, so the result is never null.
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // A missing key returns -1, which can't be told apart from a stored -1.
        return prefs.getInt(key, -1);
    }

    public String getString(String key) {
        // Null when the key is absent, which getStringList takes to mean there is no list.
        return prefs.getString(key, null);
    }

    /**
     * Stored as a JSON array, so each item comes back whole and in order. A missing key gives an
     * empty list.
     */
    public ArrayList<String> getStringList(String key) {
        ArrayList<String> out = new ArrayList<String>();

        String roughData = this.getString(key);
        if (roughData != null) {
            try {
                // Text that is not a valid JSON array is printed, and the list read so far is
                // returned.
                JSONArray parts = new JSONArray(roughData);
                for (int i = 0; i < parts.length(); i++) {
                    out.add(parts.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
     * A null or empty list writes nothing and leaves the old value. ["a","b,c"] is stored as
     * ["a","b,c"].
     */
    public void putStringList(String key, ArrayList<String> list) {
        if (list != null && !list.isEmpty()) {
            this.putString(key, new JSONArray(list).toString());
        }
    }
}
