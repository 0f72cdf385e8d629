package me.garrevo.cheshmakplussdk.advertise;

import android.view.MotionEvent;
import android.view.View;

/**
 * Returning true for ACTION_MOVE consumes drags, while taps and other actions pass through.
 */
public final class MoveTouchListener implements View.OnTouchListener {

    // consume move events only
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return motionEvent.getAction() == MotionEvent.ACTION_MOVE;
    }

}
