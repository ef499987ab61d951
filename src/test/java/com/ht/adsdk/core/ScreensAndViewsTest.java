/*
 * Drives three UI pieces directly, each inside a plain Activity. The web screen gets its URL from
 * an extra. CircleImageView reads its XML attributes and is then drawn into a real bitmap so the
 * test can check pixels. GameTipView builds a panel that removes itself when its OK button is
 * clicked.
 */
package com.ht.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ht.adsdk.core.view.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.common.GameTipView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScreensAndViewsTest {

    @Test
    public void webPageLoadsTheUrlPassedUnderActionView() {
        // The URL goes in as a string extra whose key is the Intent.ACTION_VIEW constant, not as
        // the intent's data.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(Intent.ACTION_VIEW, "http://127.0.0.1:1/policy.html");
        HTWebActivity web = Robolectric.buildActivity(HTWebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:1/policy.html", shadowOf(web.webView).getLastLoadedUrl());
    }

    /**
     * Native graphics mode makes draw produce real pixels, which the getPixel checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void circleImageDrawsFromItsXmlAttributes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.civ_border_width, "4px")
                .addAttribute(R.attr.civ_border_color, "#ff0000ff")
                .addAttribute(R.attr.civ_fill_color, "#ff00ff00")
                .build();
        CircleImageView view = new CircleImageView(activity, attrs);
        // The attribute "4px" becomes a border width of 4, and the two colour strings become
        // Color.BLUE and Color.GREEN.
        assertEquals(4, view.getBorderWidth());
        assertEquals(Color.BLUE, view.getBorderColor());
        assertEquals(Color.GREEN, view.getFillColor());

        // On a 40 by 40 bitmap, the centre (20,20) shows the red image. (20,1) lies inside the 4
        // px blue ring at the top. The corner (0,0) lies outside the circle, so it stays
        // transparent 0.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        view.layout(0, 0, 40, 40);
        Bitmap out = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        assertEquals(Color.RED, out.getPixel(20, 20));
        assertEquals(Color.BLUE, out.getPixel(20, 1));
        assertEquals(0, out.getPixel(0, 0));
    }

    @Test
    public void gameTipAddsItsPanelAndOkRemovesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameTipView tip = new GameTipView(activity);
        FrameLayout root = tip.rootContainer;
        int before = root.getChildCount();
        // buildView only prepares layout and layoutParams; the test adds the panel to the root
        // itself, at index before.
        tip.buildView();
        root.addView(tip.layout, tip.layoutParams);
        LinearLayout panel = (LinearLayout) root.getChildAt(before);
        // Child 1 of the panel is the image, which must have a drawable; child 2 is the OK button.
        assertNotNull(((ImageView) panel.getChildAt(1)).getDrawable());
        Button ok = (Button) panel.getChildAt(2);
        // Clicking OK takes the panel out of the root, clears tip.layout and leaves the panel
        // without a parent.
        ok.performClick();
        assertEquals(before, root.getChildCount());
        assertNull(tip.layout);
        assertTrue(panel.getParent() == null);
    }
}
