/*
 * Pans an image back and forth inside the view by rewriting its image matrix on each tick of a
 * looping animator. setup switches the view to matrix scaling and starts an animator that runs 0
 * to 1 and back, 6 seconds each way. Each update scales the drawable to cover the padded area and
 * shifts it along the overflowing axis by that fraction of the excess. CancelAnimation stops the
 * loop and does nothing if setup was never called.
 */
package com.lornevan.ads;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AnimatedImageView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    public AnimatedImageView(Context context) {
        super(context);
    }

    public AnimatedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ValueAnimator animator;

    public void setup() {
        // Matrix scale type is needed, otherwise ImageView ignores the matrix set in each update.
        setScaleType(ScaleType.MATRIX);
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(this);
        animator.setDuration(6000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
    }

    public void CancelAnimation(){
        if(animator != null){
            animator.cancel();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Drawable d = getDrawable();

        // Updates before a drawable is set are skipped, so setup may run before the image arrives.
        if (d == null) {
            return;
        }

        Matrix m = getImageMatrix();
        float scale;
        float dx = 0, dy = 0;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();

        int viewWidth = getWidth() - paddingLeft - paddingRight;
        int viewHeight = getHeight() - paddingTop - paddingBottom;
        int dWidth = d.getIntrinsicWidth();
        int dHeight = d.getIntrinsicHeight();

        // Cross-multiplied aspect comparison, true when the drawable is relatively wider than the
        // view; e.g. drawable 400x100 in view 200x100 gives 40000 > 20000, so scale = 100/100 = 1.
        if (dWidth * viewHeight > viewWidth * dHeight) {
            scale = ((float) viewHeight) / ((float) dHeight);
            // Excess is negative or zero, so dx slides the image left; in the example dx runs from
            // 0 to -200, half of that at 0.5.
            dx = ((viewWidth - dWidth * scale) * (float)animation.getAnimatedValue());
        } else {
            // Also taken at equal aspect, where the excess is 0 and the image stays still.
            scale = ((float) viewWidth) / ((float) dWidth);
            dy = ((viewHeight - dHeight * scale) * (float)animation.getAnimatedValue());
        }

        // setScale replaces the whole matrix, so translations from earlier frames do not
        // accumulate.
        m.setScale(scale, scale);
        m.postTranslate(Math.round(dx), Math.round(dy));
        setImageMatrix(m);
    }
}
