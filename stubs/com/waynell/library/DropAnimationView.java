// Stand-in for com.waynell.library.DropAnimationView, which no registry here serves: once
// started, each given drawable falls from the top of the view to its bottom, over and over.
package com.waynell.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class DropAnimationView extends View {

    private static final int STEP = 6;

    private final Random random = new Random();
    private Drawable[] drops = new Drawable[0];
    private float[] dropX = new float[0];
    private int[] dropTop = new int[0];
    private boolean falling = false;

    public DropAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawables(int... drawableIds) {
        drops = new Drawable[drawableIds.length];
        for (int i = 0; i < drawableIds.length; i++) {
            drops[i] = getResources().getDrawable(drawableIds[i]);
        }
        dropX = new float[drops.length];
        dropTop = new int[drops.length];
    }

    public void startAnimation() {
        for (int i = 0; i < drops.length; i++) {
            // Each drop starts a different number of its heights above the top, so they do not
            // fall in one row.
            restart(i);
            dropTop[i] -= random.nextInt(5) * drops[i].getIntrinsicHeight();
        }
        falling = true;
        invalidate();
    }

    private void restart(int i) {
        dropX[i] = random.nextFloat();
        dropTop[i] = -drops[i].getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!falling) {
            return;
        }
        for (int i = 0; i < drops.length; i++) {
            dropTop[i] += STEP;
            if (dropTop[i] > getHeight()) {
                restart(i);
            }
            Drawable drop = drops[i];
            int left = (int) (dropX[i] * (getWidth() - drop.getIntrinsicWidth()));
            drop.setBounds(left, dropTop[i], left + drop.getIntrinsicWidth(),
                    dropTop[i] + drop.getIntrinsicHeight());
            drop.draw(canvas);
        }
        postInvalidateOnAnimation();
    }
}
