package me.garrevo.cheshmakplussdk.advertise;

import android.view.MotionEvent;
import android.view.View;

public final class MoveBlockingTouchListener implements View.OnTouchListener {
  // consumes move events so the content cannot be scrolled
  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    // Only ACTION_MOVE is consumed. Taps and other actions return false and still reach the
    // view.
    return event.getAction() == MotionEvent.ACTION_MOVE;
  }
}
