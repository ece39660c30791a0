/*
 * Paints a divider drawable between RecyclerView items and reserves room for it. getItemOffsets
 * widens each item's box by the drawable's intrinsic height or width, and onDraw paints the
 * drawable into that gap for each visible child.
 */
package com.renvalin.mall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the drawable as a divider: below each item for orientation 0, else to its right.
 */
public class ItemDecorationDivider extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int orientation;

    public ItemDecorationDivider(Context context, int drawableRes, int orientation) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are painted, so dividers follow what is on screen; onDraw paints
        // before the items themselves.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                // A child ending at y 100 with a 2 px drawable gets bounds from 100 to 102, which
                // is the strip reserved below it.
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(),
                        child.getBottom() + divider.getIntrinsicHeight());
            } else {
                divider.setBounds(child.getRight(), child.getTop(),
                        child.getRight() + divider.getIntrinsicWidth(), child.getBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == 0) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
