/*
 * Drops one hold of EventManager.lock; if the current thread does not own it, the unlock fails
 * silently and the hold remains.
 */
package me.garrevo.cheshmakplussdk.eventlib;

public final class LockReleaser implements Runnable {
    @Override
    public final void run() {
        if (EventManager.lock.isLocked()) {
            try {
                EventManager.lock.unlock();
            } catch (IllegalMonitorStateException e) {
            }
        }
    }
}
