/*
 * Runs as a JUnit test so that Robolectric can host the activity without a device. The button
 * lookup at the end is shared with MainActivityTest.
 */
package fennenix.calc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start (see README): builds MainActivity with Robolectric, in landscape with
 * -Dorientation=land, presses the keys whose labels -Dkeys gives, one after another, and prints
 * the display after each. "About" chooses the options menu's item and prints the about box.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Only the exact value "land" switches to landscape, and it must be set before the
        // activity is built.
        if ("land".equals(System.getProperty("orientation"))) {
            RuntimeEnvironment.setQualifiers("+land");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("display: \"" + activity.result.getText() + "\"");
        // The property is split on runs of spaces; an empty property or a leading space yields an
        // empty label, which is skipped below.
        for (String key : System.getProperty("keys", "").split(" +")) {
            if (key.equals("About")) {
                shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_about, 0);
                AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
                System.out.println("About: " + shadowOf(about).getTitle() + " / " + shadowOf(about).getMessage());
            } else if (!key.isEmpty()) {
                Button button = button(activity, key);
                // An unknown label is reported, and the remaining keys still run.
                if (button == null) {
                    System.out.println(key + ": no such key");
                    continue;
                }
                button.performClick();
                System.out.println(key + " -> \"" + activity.result.getText() + "\"");
            }
        }
    }

    /**
     * Returns the first Button child of the layout whose text equals the label exactly, or null.
     * Because ALT changes labels, a key is found under its current text.
     */
    static Button button(MainActivity activity, String label) {
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            View view = activity.layout.getChildAt(i);
            if (view instanceof Button && ((Button) view).getText().toString().equals(label)) {
                return (Button) view;
            }
        }
        return null;
    }

}
