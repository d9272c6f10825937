/*
 * Image view that draws a contact picture scaled to its measured size under one of three fit
 * modes. setUserpic loads the contact's picture by phone number, falling back to a resource.
 * onDraw scales lazily and caches the result. The static helpers build the scaled bitmap from
 * source and destination rectangles over an opaque dark grey background.
 */
package ru.tellevan.android.beam.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.widget.ImageView;

import ru.tellevan.android.beam.MTTContact;
import ru.tellevan.android.beam.R;

public class UserpicView extends ImageView { 

    public static final int FIT_HORIZONTALLY_MODE = 0;
    public static final int FIT_HORIZONTALLY_AND_VERTICALLY_MODE = 1;
    public static final int FIT_NO_SCALE_MODE = 2;

    /**
     * Read only when the cached bitmap is rebuilt, so a change shows after the next setUserpic.
     */
    private int fitMode = FIT_HORIZONTALLY_AND_VERTICALLY_MODE;

    public UserpicView(Context context) {
        super(context);
    }

    public UserpicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserpicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFitMode(int fitMode) {
        this.fitMode = fitMode;
    }

    private Bitmap userpicSource;
    private Bitmap userpic;

    int width;
    int height;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        invalidate();
    }

    /**
     * Устанавливает аватар в зависимости от телефонного номера,
     * устанавливает тот же режим подгона изображения {@see setFitMode} как для настоящего аватара,
     * так и для дефолтного
     */
    public void setUserpic(String phone, int defaultUserpicId) {
        // Passes 0, FIT_HORIZONTALLY_MODE, for both cases, replacing any mode set before.
        setUserpic(phone, defaultUserpicId, 0, 0);
    }

    /**
     * Устанавливает аватар в зависимости от телефонного номера,
     * устанавливая для аватара один режим, а для дефолтного другой
     */
    public void setUserpic(String phone, int defaultUserpicId, int fitModeUserpic, int fitModeDefault) {
        Context context = getContext();
        Bitmap pic = MTTContact.getPicture(context, phone);
        // The mode is chosen before the fallback decode, because after it pic is no longer null.
        setFitMode(pic != null ? fitModeUserpic : fitModeDefault);
        if (pic == null) {
            pic = BitmapFactory.decodeResource(context.getResources(), defaultUserpicId);
        }
        userpicSource = pic;
        // Clearing the cache makes the next onDraw rescale the new source.
        userpic = null;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Scaling needs a positive size. Before measurement nothing is built, and nothing is drawn
        // unless a cached bitmap exists.
        if ((width > 0) && (height > 0)) {
            if (userpic == null) {
                if (userpicSource == null) {
                    Context context = getContext();
                    // With no picture set, the default list picture is decoded and kept as the
                    // source.
                    userpicSource = BitmapFactory.decodeResource(context.getResources(), R.drawable.nd_userlist_default_picture);
                }
                userpic = scaleBitmapToFit(userpicSource, width, height, fitMode);
            }
        }
        if (userpic != null) {
            canvas.drawBitmap(userpic, 0, 0, null);
        }
    }

    /**
     * Returns a new cw by ch bitmap. It uses the source's config, so cw and ch must be positive.
     */
    public static Bitmap scaleBitmapToFit(Bitmap b, int cw, int ch, int fitMode) {
        Bitmap r = Bitmap.createBitmap(cw, ch, b.getConfig());
        Canvas c = new Canvas(r);
        c.drawColor(Color.argb(0xFF, 0x33, 0x33, 0x33));

        int bw = b.getWidth();
        int bh = b.getHeight();

        Rect source = getSourceRect(fitMode, bw, bh, cw, ch);
        Rect destination = getDestinationRect(fitMode, bw, bh, cw, ch);

        c.drawBitmap(b, source, destination, null);
        return r;
    }

    /**
     * In horizontal mode, a centred band of the source's full width is cropped to the canvas
     * aspect ratio. For example, 200x300 into 100x100 gives sH 200, dY 50 and rows 50 to 250. Any
     * other mode uses the whole bitmap, and an unknown mode returns null.
     */
    public static Rect getSourceRect(int fitMode, int bw, int bh, int cw, int ch) {
        Rect source = null;
        switch (fitMode) {
            case FIT_HORIZONTALLY_MODE:
                float cRatio = (float) ch / cw;
                int sH = (int) FloatMath.floor(bw * cRatio);
                int dY = (bh - sH) / 2;
                source = new Rect(0, dY, bw, dY + sH);
                break;
            case FIT_HORIZONTALLY_AND_VERTICALLY_MODE:
                source = new Rect(0, 0, bw, bh);
                break;
            case FIT_NO_SCALE_MODE:
                source = new Rect(0, 0, bw, bh);
                break;
        }
        return source;
    }

    /**
     * Horizontal mode fills the canvas. Fit-both letterboxes while keeping the aspect ratio. For
     * example, 200x100 into 100x100 gives dH 50 and rect (0,25,100,75), and 100x200 gives dW 50
     * and rect (25,0,75,100). No-scale centres the bitmap at its own size, so 60x40 in 100x100
     * lands at (20,30,80,70). A larger bitmap gets negative offsets and is clipped by the canvas.
     * An unknown mode returns null.
     */
    public static Rect getDestinationRect(int fitMode, int bw, int bh, int cw, int ch) {
        Rect destination = null;
        switch (fitMode) {
            case FIT_HORIZONTALLY_MODE:
                destination = new Rect(0, 0, cw, ch);
                break;
            case FIT_HORIZONTALLY_AND_VERTICALLY_MODE:
                float cRatio = (float) ch / cw;
                float bRatio = (float) bh / bw;
                if (cRatio == bRatio) {
                    destination = new Rect(0, 0, cw, ch);
                } else if (cRatio > bRatio) {
                    int dH = (int) FloatMath.floor(cw * bRatio);
                    int dY = (ch - dH) / 2;
                    destination = new Rect(0, dY, cw, dY + dH);
                } else {
                    int dW = (int) FloatMath.floor(ch / bRatio);
                    int dX = (cw - dW) / 2;
                    destination = new Rect(dX, 0, dX + dW, ch);
                }
                break;
            case FIT_NO_SCALE_MODE:
                Rect s = new Rect(0, 0, bw, bh);
                int dX = (cw - bw) / 2;
                int dY = (ch - bh) / 2;
                destination = new Rect(dX, dY, dX + bw, dY + bh);
                break;
        }
        return destination;
    }
}
