/*
 * Draws an image cropped to a circle, with an optional fill behind it and a border ring around it.
 * Every image setter turns the new image into a bitmap and calls setupShader. setupShader builds a
 * clamped BitmapShader, the paints and both radii from the view size, then updateShaderMatrix
 * center-crops the bitmap into drawableRect. onDraw paints the fill, image and border as circles
 * about the view center. Setup reruns on size and border changes, and setupReady with pendingSetup
 * defers any setup requested before init has run.
 */
package com.ht.adsdk.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ht.adsdk.core.AdResources;

@SuppressWarnings("WeakerAccess,unused")
public class CircleImageView extends ImageView {

    public static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config DEFAULT_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    // side length of the bitmap drawn from a ColorDrawable
    public static final int COLOR_DRAWABLE_DIMENSION = 2;
    public static final int DEFAULT_BORDER_WIDTH = 0;
    public static final int DEFAULT_BORDER_COLOR = Color.BLACK;
    /**
     * Zero equals Color.TRANSPARENT, so by default onDraw skips the fill circle.
     */
    public static final int DEFAULT_FILL_COLOR = 0;
    public static final boolean DEFAULT_BORDER_OVERLAY = false;

    /**
     * Area the image is fitted into: the view bounds, inset by the border width unless
     * borderOverlay is set.
     */
    public final RectF drawableRect = new RectF();
    public final RectF viewBounds = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint bitmapPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint fillPaint = new Paint();

    public ColorFilter colorFilter;
    public BitmapShader shader;
    public Bitmap bitmap;

    public float borderRadius;
    public float circleRadius;

    public int borderColor = DEFAULT_BORDER_COLOR;
    public int borderWidth = DEFAULT_BORDER_WIDTH;
    public int fillColor = DEFAULT_FILL_COLOR;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean borderOverlay;
    /**
     * These two must stay without initializers, because Java runs field initializers only after
     * the ImageView constructor returns. A setter called from that constructor finds setupReady
     * false, so setupShader only marks pendingSetup and leaves the paints and rects, not yet
     * created, alone.
     */
    public boolean setupReady;
    public boolean pendingSetup;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, AdResources.StyleableRes.com_ht_adsdk_circle_image_view, defStyle, 0);

        borderWidth = typedArray.getDimensionPixelSize(AdResources.StyleableRes.com_ht_adsdk_circle_image_view_civ_border_width, DEFAULT_BORDER_WIDTH);
        borderColor = typedArray.getColor(AdResources.StyleableRes.com_ht_adsdk_circle_image_view_civ_border_color, DEFAULT_BORDER_COLOR);
        borderOverlay = typedArray.getBoolean(AdResources.StyleableRes.com_ht_adsdk_circle_image_view_civ_border_overlay, DEFAULT_BORDER_OVERLAY);
        fillColor = typedArray.getColor(AdResources.StyleableRes.com_ht_adsdk_circle_image_view_civ_fill_color, DEFAULT_FILL_COLOR);

        typedArray.recycle();

        init();
    }

    /**
     * A BitmapDrawable yields its own bitmap, and a ColorDrawable is painted into a 2x2 bitmap.
     * Any other drawable is rendered at its intrinsic size. One without an intrinsic size (-1)
     * makes createBitmap throw, which is caught and gives null, as does a null drawable.
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(COLOR_DRAWABLE_DIMENSION, COLOR_DRAWABLE_DIMENSION, DEFAULT_BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), DEFAULT_BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final void init() {
        // Goes to super because the override only validates the type and never applies it.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        setupReady = true;

        if (pendingSetup) {
            setupShader();
            pendingSetup = false;
        }
    }

    public boolean isBorderOverlay() {
        return borderOverlay;
    }

    public final void setupShader() {
        if (!setupReady) {
            pendingSetup = true;
            return;
        }

        // Skips only when both sides are zero; onSizeChanged calls setupShader again once the view
        // has a size.
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        if (bitmap == null) {
            // Redraws so that onDraw, which returns early on a null bitmap, clears the previous
            // image.
            invalidate();
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewBounds.set(0, 0, getWidth(), getHeight());
        // Example: a 100x80 view with border 4 gives min(38, 48) = 38; the stroke is centred there
        // and reaches 40, the edge of the short side.
        borderRadius = Math.min((viewBounds.height() - borderWidth) / 2, (viewBounds.width() - borderWidth) / 2);

        drawableRect.set(viewBounds);

        if (!borderOverlay) {
            // Without overlay the image circle sits inside the ring: the 100x80 example becomes
            // 92x72 and circleRadius 36. With overlay it stays 40 and the ring covers the image
            // edge.
            drawableRect.inset(borderWidth, borderWidth);
        }

        circleRadius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    public final void updateShaderMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. When the bitmap is wider than the rect, it
        // is scaled to the rect height and centred horizontally; otherwise it is scaled to the
        // width and centred vertically. Example: a 200x100 bitmap in a 92x72 rect gives 14400 >
        // 9200, scale 0.72, scaled width 144 and dx = -26, so 26 px are cropped from each side.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / (float) bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = drawableRect.width() / (float) bitmapWidth;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded by adding 0.5 and truncating, then shifted to the rect's corner; for
        // dx = -26 and left = 4 that is -25 + 4 = -21.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);

        shader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    /**
     * Does not call super, so ImageView's own drawing is replaced. drawableRect is inset evenly,
     * so the view centre is also its centre. The fill lies under the image and shows through
     * transparent pixels, and the border is drawn last, on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        if (this.fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circleRadius, fillPaint);
        }

        canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, circleRadius, bitmapPaint);
        if (borderWidth != 0) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, borderRadius, borderPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        setupShader();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }

        this.borderOverlay = borderOverlay;
        setupShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        setupShader();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Compared by reference; the filter applies only to the image paint, so no shader rebuild
        // is needed.
        if (cf == this.colorFilter) {
            return;
        }

        this.colorFilter = cf;
        bitmapPaint.setColorFilter(colorFilter);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        setupShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        setupShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = drawableToBitmap(getDrawable());
        setupShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = (uri != null)
                ? drawableToBitmap(getDrawable())
                : null;
        setupShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted without reaching super and any other type throws, even when the
        // superclass constructor sets it.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }
}
