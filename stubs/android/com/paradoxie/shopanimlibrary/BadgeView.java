// Stand-in for the shop animation library's badge: a count added beside the target in its
// parent and moved onto the target's corner. Position bit 1 = right, bit 2 = bottom.
package com.paradoxie.shopanimlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BadgeView extends TextView {

    private final View target;
    private int position = 1;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        setGravity(Gravity.CENTER);
        setBadgeBackgroundColor(Color.RED);
        setVisibility(GONE);
        ((ViewGroup) target.getParent()).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        OnLayoutChangeListener place = new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                place();
            }
        };
        target.addOnLayoutChangeListener(place);
        addOnLayoutChangeListener(place);
    }

    private void place() {
        setX(((position & 1) != 0 ? target.getRight() : target.getLeft()) - getWidth() / 2f);
        setY(((position & 2) != 0 ? target.getBottom() : target.getTop()) - getHeight() / 2f);
    }

    public void setBadgePosition(int position) {
        this.position = position;
        place();
    }

    public void setBadgeBackgroundColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(100);
        setBackground(bg);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
