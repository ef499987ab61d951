/*
 * Shows a centered tip box, built entirely in code, over an activity's content view: a title, an
 * image from the app assets and a confirm button. The constructor stores the activity weakly,
 * finds the content container and records the real screen size. show waits ten seconds on a
 * background thread, then on the main thread calls buildView and adds the box to the container.
 * The button calls dismiss, which removes the box and clears the container and activity
 * references, so a later show adds nothing.
 */
package app.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class GameTipView {
    /**
     * Built by buildView; null before the first build and after dismiss.
     */
    public LinearLayout layout;
    public FrameLayout.LayoutParams layoutParams;
    /**
     * A weak reference does not keep the activity reachable while the delayed show is pending.
     */
    public WeakReference<Activity> activityRef;
    public FrameLayout rootContainer;
    /**
     * Placeholders used only until the constructor overwrites them with the display's real size.
     */
    public int screenWidth = 1080, screenHeight = 1920;

    public GameTipView(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
        // 获取 activity 根布局对象
        this.rootContainer = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // 获取屏幕的宽和高
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        // 获取当前的屏幕尺寸大小（包含App中占用虚拟键高度）
        display.getRealSize(screenSize);
        screenWidth = screenSize.x;
        screenHeight = screenSize.y;

    }

    /**
     * The delay is in milliseconds, so the box appears ten seconds after the call; the null check
     * lets a dismiss before then stop the display.
     */
    public void show() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rootContainer != null) {
                    buildView();
                    rootContainer.addView(layout, layoutParams);
                }
            }
        }, 10 * 1000);

    }

    public void buildView() {

        // 提示框顶级 layout 创建
        layout = new LinearLayout(activityRef.get());
        // Width is the shorter screen side minus 10dp on each side, so the box fits in either
        // orientation, and height is that width minus 80dp; on 1080x1920 at density 3, 10dp is
        // 30px, width is 1080 - 60 = 1020 and height 1020 - 240 = 780.
        int minWidth = screenWidth > screenHeight ? screenHeight - 2 * (int) (dpToPx(10)) : screenWidth - 2 * (int) (dpToPx(10));
        int minHeight = minWidth - (int) (dpToPx(80));
        layoutParams = new FrameLayout.LayoutParams(minWidth, minHeight);
        layoutParams.setMargins(0, (int) dpToPx(10), 0, (int) dpToPx(10));
        layoutParams.gravity = Gravity.CENTER;
        // 提示框采用垂直布局
        layout.setOrientation(LinearLayout.VERTICAL);
        // 设置它的背景色
        GradientDrawable layoutBackgroundShape = new GradientDrawable();
        layoutBackgroundShape.setColor(0xFF1E4664);
        // The corner radius is in raw pixels, while the stroke width goes through dpToPx.
        layoutBackgroundShape.setCornerRadius(10);
        layoutBackgroundShape.setStroke((int) dpToPx(3), 0xFF508CAA);
        layout.setBackgroundDrawable(layoutBackgroundShape);

        TextView titleView = new TextView(activityRef.get());
        titleView.setText("游戏提示");
        titleView.setTextSize(16);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins((int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10));
        layout.addView(titleView, titleParams);

        ImageView tipImage = new ImageView(activityRef.get());
        // A missing or unreadable asset gives a null drawable, which leaves the image view empty.
        Drawable drawable = loadAssetDrawable(activityRef.get(), "ht/res/tip.png");
        tipImage.setImageDrawable(drawable);
        tipImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Weight 1 lets the image fill the height left inside the fixed box after the title and
        // button.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        imgParams.setMargins((int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10));
        layout.addView(tipImage, imgParams);

        GradientDrawable confirmButtonShape = new GradientDrawable();
        confirmButtonShape.setColor(0xFFFFAA32);
        confirmButtonShape.setCornerRadius(5);
        Button confirmButton = new Button(activityRef.get());
        confirmButton.setText("确定");
        confirmButton.setTextColor(0xffffffff);
        confirmButton.setTextSize(12);
        confirmButton.setBackgroundDrawable(confirmButtonShape);
        // Confirm is the only control that removes the box.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams confirmButtonParams = new LinearLayout.LayoutParams((int) dpToPx(80), (int) dpToPx(35));
        confirmButtonParams.setMargins((int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10), (int) dpToPx(10));
        confirmButtonParams.gravity = Gravity.CENTER;
        layout.addView(confirmButton, confirmButtonParams);


    }

    /**
     * Call at most once, since it nulls activityRef and later calls cannot reach the activity.
     */
    public void dismiss() {
        if (rootContainer != null) {
            rootContainer.removeView(layout);
        }
        this.layout = null;
        this.rootContainer = null;
        this.activityRef.clear();
        this.activityRef = null;
    }

    /**
     * Scales by the activity's display density, so 10dp at density 2.75 is 27.5px, which callers
     * cast to 27; the activity must still be reachable.
     */
    public final float dpToPx(float dp) {
        DisplayMetrics displayMetrics = activityRef.get().getResources().getDisplayMetrics();
        //DisplayMetricsm 如果提供空对象显示尺寸则无法得到密度
        if (displayMetrics == null) {
            return 0;
        }
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    /**
     * Returns null on an I/O error, any other exception or an out-of-memory error while decoding;
     * try-with-resources closes the stream once it has been opened.
     */
    public final Drawable loadAssetDrawable(Context context, String path) {
        try (InputStream in = context.getResources().getAssets().open(path)) {
            return Drawable.createFromStream(in, null);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * A new thread sleeps for the delay and then posts to a main-looper handler, so the runnable
     * always runs on the UI thread; an interrupt cuts the wait short, but the runnable is still
     * posted.
     */
    public final void postDelayed(final Runnable runnable, final int delayMillis) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(runnable);
            }
        }.start();
    }
}
