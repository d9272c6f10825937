/*
 * LinearLayout that sizes itself on request and draws a shadow bitmap over the right edge of its
 * children. setMask sets the layout's size and a shadow rectangle along its right edge.
 * dispatchDraw then paints the shadow image, scaled into that rectangle, after the children so
 * that it lies on top.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import ru.tellevan.android.beam.R;

public class MaskedLinearLayout extends LinearLayout {

    private Bitmap maskShadow;
    private Rect shadowRect;
    private Rect shadowSourceRect;
    private Paint tilingPaint;

    public MaskedLinearLayout(Context context) {
        super(context);
        setup(context);
    }

    public MaskedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MaskedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        maskShadow = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.slide_menu_shadow);
        shadowSourceRect = new Rect(0, 0, maskShadow.getWidth(),
                maskShadow.getHeight());
        tilingPaint = new Paint();
        BitmapShader shader = new BitmapShader(maskShadow, TileMode.CLAMP,
                TileMode.REPEAT);
        tilingPaint.setShader(shader);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first. Until setMask has been called with positive sizes, shadowRect is
        // null and nothing is added.
        super.dispatchDraw(canvas);
        if (shadowRect != null) {
            canvas.drawBitmap(maskShadow, shadowSourceRect, shadowRect, null);
        }
    }

    /**
     * Zero or negative sizes hide the layout but keep the last shadowRect. The new layout params
     * are FrameLayout ones, so the parent is expected to be a FrameLayout.
     */
    public void setMask(int width, int height) {
        if (width > 0 && height > 0) {
            if (getVisibility() == View.GONE) {
                setVisibility(View.VISIBLE);
            }
            setLayoutParams(new FrameLayout.LayoutParams(width, height));
            // A fixed 30-pixel strip at the right edge: for a width of 400 and a height of 800 the
            // rectangle is (370, 0, 400, 800), and the whole shadow bitmap is stretched into it.
            final int shadowSourceWidth = 30;
            shadowRect = new Rect(width - shadowSourceWidth, 0, width, height);
        } else if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }
}
