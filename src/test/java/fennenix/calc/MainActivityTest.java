/*
 * Robolectric tests of the calculator screen, driven only through its keys. press finds each
 * button by label with Start.button, clicks it and reads the display, while assertLayout checks
 * the geometry of the key grid in portrait and landscape. Each test method runs on a fresh test
 * instance, so controller and activity start from a newly set-up MainActivity, and
 * rotationKeepsTheInput swaps activity for the recreated one.
 */
package fennenix.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    MainActivity activity = controller.get();

    /** Presses the keys with these labels and returns what the display shows. */
    String press(String... labels) {
        for (String label : labels) {
            Start.button(activity, label).performClick();
        }
        // Runs anything queued on the main looper, so the display is read after that work.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.result.getText().toString();
    }

    static Rect rect(View v) {
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    Rect rect(String label) {
        return rect(Start.button(activity, label));
    }

    /** The keys row by row from the left, each 1/columns of the width; "=" the full width under them; no overlaps. */
    void assertLayout(int columns, String... rows) {
        shadowOf(Looper.getMainLooper()).idle();
        int width = activity.layout.getWidth();
        // Integer division: the expected key edges are exact multiples of this truncated width.
        int w = width / columns;
        int top = rect("(").top;
        assertTrue(top >= activity.result.getBottom() + 6);
        for (int row = 0; row < rows.length; row++) {
            String[] keys = rows[row].split(" ");
            for (int column = 0; column < columns; column++) {
                Rect r = rect(keys[column]);
                // Each row's band comes from that key's own height, so this holds only if all rows
                // are equally tall.
                assertEquals(keys[column], new Rect(column * w, top + row * r.height(), (column + 1) * w, top + (row + 1) * r.height()), r);
            }
        }
        // "=" must sit directly under ".", a key of the last row in both layouts.
        assertEquals(rect(".").bottom, rect("=").top);
        assertEquals(width, rect("=").width());
        // No two children may intersect, counting the display and any dividers.
        for (int i = 0; i < activity.layout.getChildCount(); i++) {
            for (int j = 0; j < i; j++) {
                assertFalse(i + "/" + j, Rect.intersects(rect(activity.layout.getChildAt(i)), rect(activity.layout.getChildAt(j))));
            }
        }
    }

    @Test
    public void portraitHasFourColumnsUnderTheDisplay() {
        assertLayout(4, "( ) Del Clr", "7 8 9 +", "4 5 6 -", "1 2 3 *", ". 0 ^ /");
        // Portrait runs fullscreen yet keeps the action bar.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(activity.getActionBar().isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeHasSixColumns() {
        assertLayout(6, "pi sin ( ) Del Clr", "sqrt cos 7 8 9 +", "-x tan 4 5 6 -", "1/x log 1 2 3 *", "ALT ln . 0 ^ /");
    }

    @Test
    public void equalsEvaluatesAndFurtherKeysExtendTheResult() {
        assertEquals("", press("="));
        assertEquals("15", press("7", ".", "5", "*", "2", "="));
        assertEquals("15+1", press("+", "1"));
        // Two points in one number fail to parse and show "Invalid".
        assertEquals("Invalid", press("Clr", "1", ".", "2", ".", "3", "="));
        // Under a German default locale the result still uses a point, so formatting must not
        // follow the default locale; "5" after "*2" shows that a whole result has no decimals.
        Locale.setDefault(Locale.GERMANY);
        assertEquals("2.5", press("Clr", "5", "/", "2", "="));
        assertEquals("5", press("*", "2", "="));
    }

    @Test
    public void delDropsOneCharacterAndClrAll() {
        assertEquals("", press("Del", "Clr"));
        assertEquals("12", press("1", "2", "3", "Del"));
        assertEquals("", press("Clr"));
    }

    @Test
    @Config(qualifiers = "land")
    public void functionsAreAppendedOrWrapTheExpression() {
        assertEquals("4", press("sqrt", "1", "6", "="));
        // A function key pressed after an expression wraps the whole expression in the function's
        // parentheses.
        assertEquals("sin(pi/2)", press("Clr", "pi", "/", "2", "sin"));
        assertEquals("1", press("="));
    }

    @Test
    @Config(qualifiers = "land")
    public void altSwitchesTheFunctionKeys() {
        // ALT swaps the function labels; results are rounded to six decimals, as asin 1 =
        // 1.5707963… shows.
        assertEquals("1.570796", press("1", "ALT", "asin", "="));
        assertEquals("100", press("Clr", "2", "10^", "="));
        assertEquals("2.718282", press("Clr", "1", "exp", "="));
        // A second ALT brings the first labels back.
        assertEquals("sin(2)", press("ALT", "Clr", "2", "sin"));
    }

    @Test
    @Config(qualifiers = "land")
    public void negateAndReciprocal() {
        assertEquals("", press("-x", "1/x"));
        // -x wraps the input as "-(…)", and a second press takes the minus off again.
        assertEquals("-(5)", press("5", "-x"));
        assertEquals("(5)", press("-x"));
        assertEquals("0.25", press("Clr", "4", "1/x", "="));
    }

    @Test
    public void rotationKeepsTheInput() {
        press("1", "+", "2");
        RuntimeEnvironment.setQualifiers("+land");
        // Recreates the activity as a rotation would; the new instance must keep the typed text
        // and show the landscape keys.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertNotEquals(activity, controller.get());
        activity = controller.get();
        assertEquals("1+2", activity.result.getText().toString());
        assertNotNull(Start.button(activity, "sin"));
        assertEquals("3", press("="));
    }

    @Test
    public void aboutShowsNameAndVersion() {
        assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_about, 0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Calculator", shadowOf(about).getTitle().toString());
        assertTrue(shadowOf(about).getMessage().toString().contains("1.0"));
    }

    @Test
    public void longPressOnClrAndBackExit() {
        // A long press on Clr and the back key both finish the activity.
        Start.button(activity, "Clr").performLongClick();
        assertTrue(activity.isFinishing());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

}
