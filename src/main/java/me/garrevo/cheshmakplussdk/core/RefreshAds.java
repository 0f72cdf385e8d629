package me.garrevo.cheshmakplussdk.core;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ads waiting for a config as weak references, so ad views and activities are not
 * leaked.
 */
public final class RefreshAds {
    public static final List<WeakReference<RefreshListener>> listeners = new ArrayList<>();

    public static void addRefreshCallback(RefreshListener listener) {
        synchronized (listeners) {
            // Only a weak reference is kept, so the caller must hold the listener itself or it may
            // be collected before it is called.
            listeners.add(new WeakReference<>(listener));
        }
    }

    /**
     * Calls onRefresh on each listener still alive, on the main thread; collected ones are dropped.
     */
    public static void refresh() {
        // Off the main thread, the call reposts itself and returns at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
            return;
        }
        List<RefreshListener> alive = new ArrayList<>();
        synchronized (listeners) {
            // Walks backwards so a removal does not skip the next entry. Adding at index 0 keeps
            // registration order.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                RefreshListener listener = listeners.get(i).get();
                if (listener == null) listeners.remove(i);
                else alive.add(0, listener);
            }
        }
        // Called from a copy outside the lock, so onRefresh may add callbacks without disturbing
        // the walk.
        for (RefreshListener listener : alive) {
            listener.onRefresh();
        }
    }
}
