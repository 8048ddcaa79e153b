// Stand-in for com.jetradarmobile.snowfall.SnowfallView, which no registry here serves: white
// flakes falling down the view, redrawn frame by frame while it is shown.
package com.jetradarmobile.snowfall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class SnowfallView extends View {

    private static final int FLAKES = 40;

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Positions and speeds as fractions of the view's width and height.
    private final float[] flakeX = new float[FLAKES];
    private final float[] flakeY = new float[FLAKES];
    private final float[] flakeSpeed = new float[FLAKES];

    public SnowfallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        for (int i = 0; i < FLAKES; i++) {
            flakeX[i] = random.nextFloat();
            flakeY[i] = random.nextFloat();
            flakeSpeed[i] = 0.002f + random.nextFloat() * 0.004f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < FLAKES; i++) {
            flakeY[i] += flakeSpeed[i];
            if (flakeY[i] > 1) {
                flakeY[i] = 0;
                flakeX[i] = random.nextFloat();
            }
            canvas.drawCircle(flakeX[i] * getWidth(), flakeY[i] * getHeight(), 4, paint);
        }
        // onDraw runs only while the view is shown, so hiding it stops the fall.
        postInvalidateOnAnimation();
    }
}
