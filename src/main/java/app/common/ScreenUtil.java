/*
 * Converts between dp and pixels and reports screen size. The usable area comes from the
 * application resources, and the full panel size comes from the default display's real metrics.
 */
package app.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class ScreenUtil {

    public static int dpToPx(Context context, float value) {
        // The cast truncates: 10dp at density 2.75 gives 27.5, which is returned as 27.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, value,
                context.getApplicationContext().getResources().getDisplayMetrics()
        );
    }

    public static int pxToDp(Context context, int px) {
        Resources resources = context.getApplicationContext().getResources();
        float density = resources.getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest integer: 50px at density 3 gives 16.67 + 0.5 = 17.17,
        // which is returned as 17.
        return (int) (px / density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        // Resource metrics may leave out the system bars, so this value can be smaller than
        // getRealScreenWidth.
        return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getRealScreenWidth(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when the display metrics cannot be read, so callers should treat 0 as unknown.
        return 0;
    }

    public static int getRealScreenHeight(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // As with the width, 0 means the display could not be read.
        return 0;
    }
}
