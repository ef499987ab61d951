/*
 * The builder only records settings until show, except the layout, which is inflated and passed to
 * the callback at once; show then adds the view with its offset applied as a translation and, when
 * dragging is enabled, a touch listener that moves the view and may snap it on release.
 */
package com.lzf.easyfloat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lzf.easyfloat.enums.SidePattern;

import com.lzf.easyfloat.interfaces.OnInvokeView;

/**
 * Stand-in for the floating-window library (the library is not served): a view laid over the
 * activity's window (its decor, so a later setContentView keeps it) at a gravity and offset,
 * draggable, snapping to the nearer side on release.
 */
public class EasyFloat {

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private View view;
        /**
         * Dragging is off unless setDragEnable(true) is called, unlike the library, whose floats
         * are draggable by default.
         */
        private boolean dragEnable;
        private String tag;
        private SidePattern sidePattern = SidePattern.DEFAULT;
        private int gravity;
        private int offsetX;
        private int offsetY;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setLayout(int layoutId, OnInvokeView invokeView) {
            view = activity.getLayoutInflater().inflate(layoutId, null);
            // The callback runs here, as soon as the layout is set, while the library calls it
            // only when the float is created on show.
            invokeView.invoke(view);
            return this;
        }

        public Builder setDragEnable(boolean enable) {
            dragEnable = enable;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setSidePattern(SidePattern pattern) {
            sidePattern = pattern;
            return this;
        }

        public Builder setGravity(int gravity, int offsetX, int offsetY) {
            this.gravity = gravity;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            return this;
        }

        public void show() {
            ViewGroup content = (ViewGroup) activity.getWindow().getDecorView();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-2, -2, gravity);
            view.setTag(tag);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            if (dragEnable) {
                view.setOnTouchListener(new Drag(content));
            }
            content.addView(view, lp);
        }

        private class Drag implements View.OnTouchListener {
            private final ViewGroup parent;
            private float lastX;
            private float lastY;
            private boolean moved;

            Drag(ViewGroup parent) {
                this.parent = parent;
            }

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                        moved = false;
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        v.setTranslationX(v.getTranslationX() + e.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + e.getRawY() - lastY);
                        moved |= e.getRawX() != lastX || e.getRawY() != lastY;
                        lastX = e.getRawX();
                        lastY = e.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (moved && sidePattern == SidePattern.RESULT_HORIZONTAL) {
                            float center = v.getLeft() + v.getTranslationX() + v.getWidth() / 2f;
                            float toLeft = -v.getLeft();
                            float toRight = parent.getWidth() - v.getWidth() - v.getLeft();
                            v.setTranslationX(center < parent.getWidth() / 2f ? toLeft : toRight);
                        }
                        return moved;
                    default:
                        return false;
                }
            }
        }
    }
}
