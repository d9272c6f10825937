/*
 * A dialog that spins an image and cannot be cancelled by the user. show starts a Timer that every
 * 50 ms adds 5 degrees to angle and posts a rotation matrix for the image to the UI thread.
 * dismiss and onDestroy cancel the timer and its task, and show cancels any earlier pair before it
 * starts a new one.
 */
package ru.tellevan.android.beam.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

import ru.tellevan.android.beam.R;

public class BeamPreloader extends DialogFragment{
    private ImageView preloaderA;
    private View dialog;
    private Timer animationUpdateTimer;
    private TimerTask animationUpdateTimerTask;
    private float angle;

    public BeamPreloader() {
        // Back presses and taps outside do not close it.
        setCancelable(false);
    }

    /**
     * The angle is captured by value, so each posted Runnable applies its own tick's angle.
     */
    private Runnable getRunnable(final float angle) {
        return new Runnable() {
            @Override
            public void run() {
                preloaderA.setImageMatrix(getRotationMatrix(angle, preloaderA));
            }
        };
    }

    private static Matrix getRotationMatrix(final float angle, final ImageView image) {
        final Matrix matrix = new Matrix();
        final int w = image.getWidth();
        final int h = image.getHeight();
        // Rotates about the view's centre; integer division drops half pixels, so a width of 45
        // gives a pivot of 22.
        matrix.postRotate(angle, w / 2, h / 2);
        return matrix;
    }

    private void rotateViews() {
        Activity activity = getActivity();
        if (activity != null) {
            // Skipped while detached from an activity; when attached, 5 degrees per 50 ms makes
            // one turn every 3.6 s.
            angle += 5;
            activity.runOnUiThread(getRunnable(angle));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        if (animationUpdateTimerTask != null) {
            animationUpdateTimerTask.cancel();
        }
        animationUpdateTimerTask = new TimerTask() {
            @Override
            public void run() {
                rotateViews();
            }
        };
        if (animationUpdateTimer != null) {
            animationUpdateTimer.cancel();
        }
        animationUpdateTimer = new Timer();
        // The first tick runs at once and then every 50 ms on the Timer's own thread, which is why
        // each tick posts to the UI thread.
        animationUpdateTimer.schedule(animationUpdateTimerTask, 0, 50);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Relies on show having run, since the timer fields are only assigned there.
        animationUpdateTimerTask.cancel();
        animationUpdateTimer.cancel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animationUpdateTimerTask != null) {
            animationUpdateTimerTask.cancel();
        }
        if (animationUpdateTimer != null) {
            animationUpdateTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog window gets no title and a transparent background, so only the inflated
        // layout is seen.
        dialog = inflater.inflate(R.layout.beam_loading, null);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        preloaderA = (ImageView)dialog.findViewById(R.id.preloader_a);
        // The MATRIX scale type makes the image draw with the matrix set on each tick.
        preloaderA.setScaleType(ImageView.ScaleType.MATRIX);
        return dialog;
    }
}
