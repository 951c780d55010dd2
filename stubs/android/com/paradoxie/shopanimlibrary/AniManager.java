// Stand-in for the shop animation library's fly-to-cart animation.
package com.paradoxie.shopanimlibrary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AniManager {

    public interface AnimListener {
        void setAnimBegin(AniManager a);

        void setAnimEnd(AniManager a);
    }

    private AnimListener listener;

    public void setOnAnimListener(AnimListener listener) {
        this.listener = listener;
    }

    /** Flies view over the window from start to end (window coordinates), then removes it. */
    public void setAnim(Activity activity, final View view, int[] start, int[] end) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setTranslationX(start[0]);
        view.setTranslationY(start[1]);
        view.animate().translationX(end[0]).translationY(end[1]).setDuration(600)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listener != null) {
                            listener.setAnimBegin(AniManager.this);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        decor.post(new Runnable() {
                            @Override
                            public void run() {
                                decor.removeView(view);
                            }
                        });
                        if (listener != null) {
                            listener.setAnimEnd(AniManager.this);
                        }
                    }
                });
    }
}
