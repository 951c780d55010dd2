// Stand-in for the StickyDecoration library: a group header above each group's first row, the
// current group's header pinned at the top.
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.gavin.com.library.listener.GroupListener;

public class StickyDecoration extends RecyclerView.ItemDecoration {

    private final GroupListener listener;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int groupHeight;
    private int textSideMargin;

    private StickyDecoration(GroupListener listener) {
        this.listener = listener;
    }

    public static class Builder {
        private final StickyDecoration d;

        private Builder(GroupListener listener) {
            d = new StickyDecoration(listener);
        }

        public static Builder init(GroupListener listener) {
            return new Builder(listener);
        }

        public Builder setGroupBackground(int color) { d.background.setColor(color); return this; }
        public Builder setGroupHeight(int px) { d.groupHeight = px; return this; }
        public Builder setGroupTextColor(int color) { d.text.setColor(color); return this; }
        public Builder setGroupTextSize(int px) { d.text.setTextSize(px); return this; }
        public Builder setTextSideMargin(int px) { d.textSideMargin = px; return this; }

        public StickyDecoration build() {
            return d;
        }
    }

    private boolean isFirstInGroup(int position) {
        return position == 0
                || !TextUtils.equals(listener.getGroupName(position - 1), listener.getGroupName(position));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isFirstInGroup(position)) {
            outRect.top = groupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        boolean pinned = false;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            if (!pinned) {
                // Top row: its group's header stays at the top until the next group pushes it up.
                pinned = true;
                int bottom = groupHeight;
                if (isFirstInGroup(position)) {
                    bottom = Math.max(bottom, child.getTop());
                }
                if (position + 1 < state.getItemCount() && isFirstInGroup(position + 1)) {
                    bottom = Math.min(bottom, child.getBottom());
                }
                drawHeader(c, listener.getGroupName(position), left, right, bottom);
            } else if (isFirstInGroup(position)) {
                drawHeader(c, listener.getGroupName(position), left, right, child.getTop());
            }
        }
    }

    private void drawHeader(Canvas c, String name, int left, int right, int bottom) {
        c.drawRect(left, bottom - groupHeight, right, bottom, background);
        Paint.FontMetrics fm = text.getFontMetrics();
        float baseline = bottom - groupHeight / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(name == null ? "" : name, left + textSideMargin, baseline, text);
    }
}
