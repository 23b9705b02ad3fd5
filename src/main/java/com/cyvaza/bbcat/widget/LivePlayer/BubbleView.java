/*
 * Holds a list of drawables. Each startAnimation call adds one ImageView with a randomly picked
 * drawable at the bottom centre, then animates it up by height, sideways by a random share of
 * width, and to full transparency over 2000 ms. setDefaultDrawableList must run first; until then
 * startAnimation returns without doing anything.
 */
package com.cyvaza.bbcat.widget.LivePlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvaza.bbcat.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The like bubbles of a live show: each startAnimation lets one bubble, picked at random from the
 * drawable list, rise from the bottom of the view and fade out over its height.
 */
public class BubbleView extends RelativeLayout {

    private final List<Drawable> drawableList = new ArrayList<>();
    private final Random random = new Random();

    public BubbleView(Context context) {
        super(context);
    }

    public BubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultDrawableList() {
        drawableList.clear();
        // Clearing first means repeated calls keep exactly three drawables.
        drawableList.add(ContextCompat.getDrawable(getContext(), R.drawable.live_bubble_pink));
        drawableList.add(ContextCompat.getDrawable(getContext(), R.drawable.live_bubble_orange));
        drawableList.add(ContextCompat.getDrawable(getContext(), R.drawable.live_bubble_blue));
    }

    public void startAnimation(int width, int height) {
        if (drawableList.isEmpty()) {
            return;
        }
        final ImageView bubble = new ImageView(getContext());
        bubble.setImageDrawable(drawableList.get(random.nextInt(drawableList.size())));
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(bubble, lp);
        // The sideways drift lies between -width/2 and +width/2. For example, width 200 and a
        // random 0.8 move the bubble 60 px right.
        bubble.animate()
                .translationY(-height)
                .translationX((random.nextFloat() - 0.5f) * width)
                .alpha(0f)
                .setDuration(2000)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing each bubble when its animation ends keeps the child count
                        // bounded, however many likes arrive.
                        removeView(bubble);
                    }
                });
    }
}
