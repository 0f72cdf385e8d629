package me.garrevo.cheshmakplussdk.eventlib.core.utils;

import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * One-shot latch: waiters block until the count, starting at 1, reaches zero.
 */
public final class CountLatch {
    public final CountLatchSync latch = new CountLatchSync(1);
    public final CountLatchSync sync = latch;

    @Override
    public final String toString() {
        return super.toString() + "[Count = " + this.latch.getCount() + "]";
    }

    public static final class CountLatchSync extends AbstractQueuedSynchronizer {
        public int count;

        public CountLatchSync(int i) {
            this.count = i;
            setState(i);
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

        @Override // java.util.concurrent.locks.AbstractQueuedSynchronizer
        public final int tryAcquireShared(int i) {
            // Waiters get through only once the state is zero.
            return getState() == 0 ? 1 : -1;
        }

        @Override // java.util.concurrent.locks.AbstractQueuedSynchronizer
        public final boolean tryReleaseShared(int i) {
            int state;
            int i2;
            do {
                state = getState();
                // Releasing an open latch does nothing and wakes no one.
                if (state == 0) {
                    return false;
                }
                i2 = state - 1;
            } while (!compareAndSetState(state, i2));
            // Only the release that reaches zero wakes the waiters.
            return i2 == 0;
        }
    }
}
