package fennenix.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A RelativeLayout built in code. Each view is added with its id, its size and pairs of a
 * RelativeLayout rule and its anchor id; in the "V" style it also goes below the view added before
 * it, or below the one named by setKey.
 */
public class KLayout extends RelativeLayout {

    boolean vertical;
    int key;
    int textSize;
    Typeface typeface;

    public KLayout(Context context) {
        super(context);
    }

    /**
     * The display's size in pixels.
     */
    public static Point getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /**
     * "Fullscreen" hides the status bar; the action bar stays.
     */
    public static void setScreenStyle(Activity activity, String style) {
        if (style.equals("Fullscreen")) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void exitApp(Activity activity) {
        activity.finish();
    }

    /**
     * "V" puts each view added from now on below the one added before it.
     */
    public void setLayoutStyle(String style) {
        vertical = style.equals("V");
    }

    /**
     * The next view goes below the view with this id.
     */
    public void setKey(int id) {
        key = id;
    }

    /**
     * Text size in pixels of the text views and buttons added from now on.
     */
    public void setTextSize(int pixels) {
        textSize = pixels;
    }

    public void setTextTypeface(Typeface tf) {
        typeface = tf;
    }

    public TextView addTextView(int id, int[] rules, int width, int height, String text) {
        return addText(new TextView(getContext()), id, rules, width, height, text);
    }

    public Button addButton(int id, int[] rules, int width, int height, String label) {
        return addText(new Button(getContext()), id, rules, width, height, label);
    }

    public View addDivider(int id, int[] rules, int width, int height) {
        return add(new View(getContext()), id, rules, width, height);
    }

    <T extends TextView> T addText(T view, int id, int[] rules, int width, int height, String text) {
        view.setText(text);
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        view.setTypeface(typeface);
        return add(view, id, rules, width, height);
    }

    <T extends View> T add(T view, int id, int[] rules, int width, int height) {
        // An anchor id of 0 means no rule, so a view given id 0 gets a negative one of its own
        // (-1 is View.NO_ID) and can still be the one the next view goes below.
        view.setId(id != 0 ? id : -2 - getChildCount());
        LayoutParams lp = new LayoutParams(width, height);
        if (vertical && key != 0) {
            lp.addRule(BELOW, key);
        }
        for (int i = 0; rules != null && i < rules.length; i += 2) {
            lp.addRule(rules[i], rules[i + 1]);
        }
        key = view.getId();
        addView(view, lp);
        return view;
    }

}
