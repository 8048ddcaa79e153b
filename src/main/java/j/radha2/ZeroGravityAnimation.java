package j.radha2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

/**
 * Flies count copies of an image across a holder, each from a random point on the origin side
 * to a random point on the destination side, and removes each once it lands.
 */
public class ZeroGravityAnimation {

    private int count = 1;
    private float scalingFactor = 1f;
    private Direction originationDirection = Direction.RANDOM;
    private Direction destinationDirection = Direction.RANDOM;
    private int image;
    private int duration;
    private Animation.AnimationListener animationListener;

    public void setCount(int count) {
        this.count = count;
    }

    public void setScalingFactor(float scalingFactor) {
        this.scalingFactor = scalingFactor;
    }

    public void setOriginationDirection(Direction originationDirection) {
        this.originationDirection = originationDirection;
    }

    public void setDestinationDirection(Direction destinationDirection) {
        this.destinationDirection = destinationDirection;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setAnimationListener(Animation.AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public void play(final Activity activity, final ViewGroup holder) {
        // Points are picked within the holder's size, so a holder that has none yet is waited
        // for (RandomUtil throws on a max of 0).
        if (holder.getWidth() == 0 || holder.getHeight() == 0) {
            holder.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (right > left && bottom > top) {
                        holder.removeOnLayoutChangeListener(this);
                        holder.post(new Runnable() {
                            @Override
                            public void run() {
                                play(activity, holder);
                            }
                        });
                    }
                }
            });
            return;
        }

        for (int i = 0; i < count; i++) {
            final ImageView imageView = new ImageView(activity);
            imageView.setImageResource(image);
            Drawable drawable = imageView.getDrawable();
            int width = (int) (drawable.getIntrinsicWidth() * scalingFactor);
            int height = (int) (drawable.getIntrinsicHeight() * scalingFactor);

            Point from = pointOn(originationDirection, holder, width, height);
            Point to = pointOn(destinationDirection, holder, width, height);
            imageView.setTranslationX(from.x);
            imageView.setTranslationY(from.y);
            holder.addView(imageView, new ViewGroup.LayoutParams(width, height));
            imageView.animate()
                    .translationX(to.x)
                    .translationY(to.y)
                    .setDuration(duration)
                    .setInterpolator(new LinearInterpolator())
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            holder.removeView(imageView);
                            // The flight is a property animation, so there is no view Animation
                            // to hand on.
                            if (animationListener != null) {
                                animationListener.onAnimationEnd(null);
                            }
                        }
                    });
        }
    }

    /**
     * A random point just outside the given side of the holder; RANDOM picks one of the four
     * sides, which come before it in Direction.
     */
    private Point pointOn(Direction side, ViewGroup holder, int width, int height) {
        if (side == Direction.RANDOM) {
            side = Direction.values()[RandomUtil.generateRandomBetween(0, Direction.RANDOM.ordinal())];
        }
        switch (side) {
            case TOP:
                return new Point(RandomUtil.generateRandomBetween(0, holder.getWidth()), -height);
            case LEFT:
                return new Point(-width, RandomUtil.generateRandomBetween(0, holder.getHeight()));
            case RIGHT:
                return new Point(holder.getWidth(), RandomUtil.generateRandomBetween(0, holder.getHeight()));
            default:
                return new Point(RandomUtil.generateRandomBetween(0, holder.getWidth()), holder.getHeight());
        }
    }
}
