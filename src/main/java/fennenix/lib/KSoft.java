package fennenix.lib;

import android.app.AlertDialog;
import android.content.Context;

public class KSoft {

    /**
     * Shows a dialog with the app's name as its title, its version, and a button that closes it.
     */
    public static void aboutBox(Context context, String appName, String version) {
        new AlertDialog.Builder(context)
                .setTitle(appName)
                .setMessage("Version " + version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
