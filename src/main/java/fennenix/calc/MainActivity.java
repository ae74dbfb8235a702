/*
 * A calculator screen. onCreate lays out a grid of buttons sized from the screen, adding two
 * scientific columns when the screen is at least as wide as it is tall. Every button reports to
 * onClick, which edits the expression string text and copies it into the result view. "=" passes
 * text to KCalc.calculateExpression and formats the double with str. text survives recreation
 * through the "result" bundle key. A long press on Clr and the back button both call
 * KLayout.exitApp.
 */
package fennenix.calc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fennenix.lib.KCalc;
import fennenix.lib.KLayout;
import fennenix.lib.KSoft;

import java.util.Locale;

public class MainActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    KLayout layout;
    TextView result;
    String text = "";
    boolean alt;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        KLayout.exitApp(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Point screen = KLayout.getScreenSize(this);
        // Example: 1920×1080 gives Sci true, H = 135 and W = 1920/6 = 320. 1080×1920 gives H = 240
        // and W = 1080/4 = 270.
        boolean Sci = screen.x >= screen.y;
        int H = screen.y / 8;
        int W = Sci ? screen.x / 6 : screen.x / 4;

        layout = new KLayout(this);
        KLayout.setScreenStyle(this, "Fullscreen");
        // Glyphs take about half a row height, so H = 240 gives size 117.
        layout.setTextSize(H / 2 - 3);
        layout.setTextTypeface(Typeface.MONOSPACE);
        layout.setLayoutStyle("V");
        // Reads back the expression stored by onSaveInstanceState under the same key.
        text = savedInstanceState == null ? "" : savedInstanceState.getString("result");
        // Buttons are recreated with the plain labels (sin, cos, …), so the ALT state must restart
        // as false to match them.
        alt = false;
        result = layout.addTextView(82, null, screen.x, H, text);
        result.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        result.setTextColor(Color.GREEN);
        result.setBackgroundColor(Color.BLACK);
        layout.addDivider(0, null, LinearLayout.LayoutParams.MATCH_PARENT, 2).setBackgroundColor(Color.GRAY);
        layout.addDivider(84, null, LinearLayout.LayoutParams.MATCH_PARENT, 4).setBackgroundColor(Color.BLACK);
        // Sci mode puts two extra five-button columns before the four shared ones, making six
        // columns, which is why W is screen.x/6 here and screen.x/4 otherwise.
        if (Sci) {
            layout.addButton(112, new int[]{9, 94}, W, H, "pi").setOnClickListener(this);
            layout.addButton(113, new int[]{9, 94}, W, H, "sqrt").setOnClickListener(this);
            layout.addButton(110, new int[]{9, 94}, W, H, "-x").setOnClickListener(this);
            layout.addButton(105, new int[]{9, 94}, W, H, "1/x").setOnClickListener(this);
            layout.addButton(97, new int[]{9, 94}, W, H, "ALT").setOnClickListener(this);
            layout.setKey(84);
            layout.addButton(115, new int[]{1, 112}, W, H, "sin").setOnClickListener(this);
            layout.addButton(99, new int[]{1, 112}, W, H, "cos").setOnClickListener(this);
            layout.addButton(116, new int[]{1, 112}, W, H, "tan").setOnClickListener(this);
            layout.addButton(108, new int[]{1, 112}, W, H, "log").setOnClickListener(this);
            layout.addButton(101, new int[]{1, 112}, W, H, "ln").setOnClickListener(this);
            layout.setKey(84);
            layout.addButton(40, new int[]{1, 115}, W, H, "(").setOnClickListener(this);
            layout.addButton(55, new int[]{1, 115}, W, H, "7").setOnClickListener(this);
            layout.addButton(52, new int[]{1, 115}, W, H, "4").setOnClickListener(this);
            layout.addButton(49, new int[]{1, 115}, W, H, "1").setOnClickListener(this);
            layout.addButton(46, new int[]{1, 115}, W, H, ".").setOnClickListener(this);
        } else {
            layout.addButton(40, new int[]{9, 94}, W, H, "(").setOnClickListener(this);
            layout.addButton(55, new int[]{9, 94}, W, H, "7").setOnClickListener(this);
            layout.addButton(52, new int[]{9, 94}, W, H, "4").setOnClickListener(this);
            layout.addButton(49, new int[]{9, 94}, W, H, "1").setOnClickListener(this);
            layout.addButton(46, new int[]{9, 94}, W, H, ".").setOnClickListener(this);
        }
        layout.setKey(84);
        layout.addButton(41, new int[]{1, 40}, W, H, ")").setOnClickListener(this);
        layout.addButton(56, new int[]{1, 55}, W, H, "8").setOnClickListener(this);
        layout.addButton(53, new int[]{1, 52}, W, H, "5").setOnClickListener(this);
        layout.addButton(50, new int[]{1, 49}, W, H, "2").setOnClickListener(this);
        layout.addButton(48, new int[]{1, 46}, W, H, "0").setOnClickListener(this);
        layout.setKey(84);
        // Kept in b so its background can also be tinted; MULTIPLY darkens the default button
        // drawable by the given colour.
        Button b = layout.addButton(60, new int[]{1, 41}, W, H, "Del");
        b.setOnClickListener(this);
        b.getBackground().setColorFilter(Color.rgb(192, 192, 192), PorterDuff.Mode.MULTIPLY);
        layout.addButton(57, new int[]{1, 56}, W, H, "9").setOnClickListener(this);
        layout.addButton(54, new int[]{1, 53}, W, H, "6").setOnClickListener(this);
        layout.addButton(51, new int[]{1, 50}, W, H, "3").setOnClickListener(this);
        layout.addButton(94, new int[]{1, 48}, W, H, "^").setOnClickListener(this);
        layout.setKey(84);
        b = layout.addButton(67, new int[]{1, 60}, W, H, "Clr");
        b.setOnClickListener(this);
        // A long press on Clr reaches onLongClick and leaves the app.
        b.setOnLongClickListener(this);
        b.getBackground().setColorFilter(Color.rgb(250, 100, 100), PorterDuff.Mode.MULTIPLY);
        layout.addButton(43, new int[]{1, 57}, W, H, "+").setOnClickListener(this);
        layout.addButton(45, new int[]{1, 54}, W, H, "-").setOnClickListener(this);
        layout.addButton(42, new int[]{1, 51}, W, H, "*").setOnClickListener(this);
        layout.addButton(47, new int[]{1, 94}, W, H, "/").setOnClickListener(this);
        // Unlike the other keys, "=" is given the full screen width.
        b = layout.addButton(61, new int[]{14, 94, 3, 47}, screen.x, H, "=");
        b.setOnClickListener(this);
        b.getBackground().setColorFilter(Color.rgb(100, 250, 100), PorterDuff.Mode.MULTIPLY);

        setContentView(layout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the unevaluated expression so rotation keeps it; the key must match the one read
        // in onCreate.
        outState.putString("result", text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.layout.actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_about:
                try {
                    // A failure while reading the version name is ignored, and the item still
                    // counts as handled.
                    KSoft.aboutBox(this, getString(R.string.app_name), getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
                } catch (Exception e) {
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        // Cases match the ids passed to addButton. Digits, operators, parentheses, "." and "pi"
        // fall to the default branch, which appends the button label.
        switch (view.getId()) {
            case 67 /*Clear*/:
                if (!text.isEmpty()) {
                    result.setText(text = "");
                }
                break;
            case 60 /*Del/Backspace*/:
                if (!text.isEmpty()) {
                    // Removes one character only, so a function name such as "sin" takes three
                    // presses to erase.
                    result.setText(text = text.substring(0, text.length() - 1));
                }
                break;
            case 105 /*1/x*/:
                if (!text.isEmpty()) {
                    result.setText(text = "1/(" + text + ")");
                }
                break;
            case 115 /*sine*/:
            case 99 /*cosine*/:
            case 116 /*tangent*/:
            case 108 /*log*/:
            case 101 /*ln*/:
            case 113 /*sqrt*/:
                String operators = "+-*/^(";
                // A function is appended when text is empty or ends in an operator or "(": "2*"
                // plus sqrt gives "2*sqrt". Otherwise it wraps the whole expression: "9" gives
                // "sqrt(9)". The label is read from the button, so in ALT mode "asin", "10^" or
                // "exp" is used.
                if (text.isEmpty() || operators.contains(text.substring(text.length() - 1))) {
                    result.setText(text = text + ((Button) view).getText().toString().trim());
                } else {
                    result.setText(text = ((Button) view).getText().toString().trim() + "(" + text + ")");
                }
                break;
            case 110 /*-x*/:
                // Toggles the sign by wrapping or by stripping the leading minus: "5" becomes
                // "-(5)", then "(5)".
                if (!text.isEmpty()) {
                    if (text.startsWith("-")) {
                        result.setText(text = text.substring(1));
                    } else {
                        result.setText(text = "-(" + text + ")");
                    }
                }
                break;
            case 61 /*=*/:
                if (!text.isEmpty()) {
                    // The formatted value replaces the expression, so later keys build on the
                    // result; a NaN result leaves the text "Invalid".
                    result.setText(text = str(KCalc.calculateExpression(text)));
                }
                break;
            case 97 /*ALT*/:
                // Relabels the five function buttons. onClick reads labels at press time, so the
                // new names are what gets inserted.
                alt = !alt;
                ((Button) findViewById(115)).setText(alt ? "asin" : "sin");
                ((Button) findViewById(99)).setText(alt ? "acos" : "cos");
                ((Button) findViewById(116)).setText(alt ? "atan" : "tan");
                ((Button) findViewById(108)).setText(alt ? "10^" : "log");
                ((Button) findViewById(101)).setText(alt ? "exp" : "ln");
                break;
            default:
                result.setText(text = text + ((Button) view).getText().toString().trim());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        KLayout.exitApp(this);
        // Returning true consumes the long press, so no click is also delivered and Clr does not
        // clear.
        return true;
    }

    /**
     * Formats with six decimals under Locale.ROOT so the separator is always ".", then trims
     * trailing zeros and a trailing dot. 2.5 gives "2.500000" and then "2.5". 3.0 gives
     * "3.000000", then "3.", then "3". Anything below 0.0000005 in size becomes "0".
     */
    String str(double value) {
        String s;

        if (Double.isNaN(value)) {
            // NaN is shown as a word, since formatting it would give "NaN".
            s = "Invalid";
        } else {
            s = String.format(Locale.ROOT, "%.6f", value);
            if (s.contains(".") && !s.contains("e")) {
                while (s.endsWith("0")) {
                    s = s.substring(0, s.length() - 1);
                }
            }
            if (s.endsWith(".")) {
                s = s.substring(0, s.length() - 1);
            }
        }

        return s;
    }

}
