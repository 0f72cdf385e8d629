/*
 * Implements a latch on AbstractQueuedSynchronizer whose state starts at 1. Shared acquires
 * succeed only while the state is 0. Each release lowers the state, and the release that reaches 0
 * wakes waiters. close resets the state to 1. getCount reads the synchronizer state, not the count
 * field.
 */
package me.garrevo.cheshmakplussdk.eventlib.core.utils;

import java.util.concurrent.locks.AbstractQueuedSynchronizer;

public final class CountLatch {
    public final CountLatchSync sync = new CountLatchSync(1);

    @Override
    public final String toString() {
        return super.toString() + "[Count = " + this.sync.getCount() + "]";
    }

    public static final class CountLatchSync extends AbstractQueuedSynchronizer {
        public int count;

        public CountLatchSync(int count) {
            this.count = count;
            setState(count);
        }

        public final int getCount() {
            return getState();
        }

        /**
         * Closes the latch again, so later waiters block until the next release.
         */
        public final void close() {
            setState(1);
        }

        @Override
        public final int tryAcquireShared(int arg) {
            // Per AQS, 1 grants the acquire and -1 makes the caller wait.
            return getState() == 0 ? 1 : -1;
        }

        @Override
        public final boolean tryReleaseShared(int arg) {
            int state;
            int next;
            do {
                state = getState();
                // Releasing an already-open latch reports false, so the state never goes below 0.
                if (state == 0) {
                    return false;
                }
                next = state - 1;
            } while (!compareAndSetState(state, next));
            return next == 0;
        }
    }
}
