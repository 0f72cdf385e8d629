package me.garrevo.cheshmakplussdk.advertise;

import android.view.MotionEvent;
import android.view.View;

/**
 * Action 2 is ACTION_MOVE. Returning true consumes drags, while taps and other actions pass
 * through.
 */
public final class MoveTouchListener implements View.OnTouchListener {

    // consume move events only
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return motionEvent.getAction() == 2;
    }

}
