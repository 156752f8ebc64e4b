/*
 * Saves and reads the user name, password and location ID of the last login in one private
 * preferences file named by PREFS_NAME. Each write replaces all three values together. Readers
 * return "" or 0 when nothing is stored.
 */
package login;

import android.content.Context;
import android.content.SharedPreferences;

import com.calterix.android.sbbbeaconinstallation.R;

/**
 * Implements a static gateway to persist login data. This module uses SharedPreferences internally.
 */
public class LoginData {
    public static final String PREFS_NAME = "CalterixLoginData";

    public static final String SETTINGS_USERNAME = "USERNAME";

    public static final String SETTINGS_LOCATIONID = "LOCATIONID";

    public static final String SETTINGS_PASSWORD = "PASSWORD";

    /**
     * commit writes synchronously before returning; LoginActivity calls this from both the UI
     * thread and the worker thread.
     */
    public static void setLoginData(Context context, String userName,
                                    String password, int selectedLocationID) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, 0).edit();
        editor.putString(SETTINGS_USERNAME, userName);
        editor.putString(SETTINGS_PASSWORD, password);
        editor.putInt(SETTINGS_LOCATIONID, selectedLocationID);

        editor.commit();
    }

    /**
     * When isCustom is true and the string resource is non-empty, the resource is returned instead
     * of the stored value.
     */
    public static String getUserName(Context context, Boolean isCustom) {
        if (isCustom && !context.getString(R.string.username).equals(""))
            return context.getString(R.string.username);
        return context.getSharedPreferences(PREFS_NAME, 0).getString(SETTINGS_USERNAME, "");
    }

    /**
     * Follows the same precedence as getUserName, using the password resource.
     */
    public static String getPassword(Context context, Boolean isCustom) {
        if (isCustom && !context.getString(R.string.password).equals(""))
            return context.getString(R.string.password);
        return context.getSharedPreferences(PREFS_NAME, 0).getString(SETTINGS_PASSWORD, "");
    }

    public static int getLocationID(Context context) {
        // Returns 0 when no ID is stored; LoginActivity refuses to open a location with ID 0.
        return context.getSharedPreferences(PREFS_NAME, 0).getInt(SETTINGS_LOCATIONID, 0);
    }

}
