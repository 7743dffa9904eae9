package com.lordavia.core;

import android.content.Context;

import com.lordavia.core2.AppLogger;
import com.lordavia.core2.ServiceLocator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Base for registered services: listeners queued before start run once start is called; the gate
 * semaphore is held from load until start.
 */
public abstract class LifecycleBase {

    private boolean started;
    /**
     * Synchronized because listeners may be added from other threads while start drains the list.
     */
    private List<ServiceLocator.Listener> pending = Collections.synchronizedList(new ArrayList<>(3));
    /**
     * Fair semaphore with one permit; start releases one more, so after start two permits can be
     * available.
     */
    private Semaphore gate = new Semaphore(1, true);

    private volatile boolean loadStarted = false;
    private volatile boolean unloaded = false;


    public LifecycleBase() {
    }

    /**
     * Blocks until a permit is free; an interrupt is printed and the thread's interrupt status is
     * restored.
     */
    public void load() {
        loadStarted = true;
        try {
            gate.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    public void unload() {
        unloaded = true;
        // tryAcquire before release keeps unload from adding a permit when none was held.
        gate.tryAcquire();
        gate.release();
    }

    public synchronized void start() {
        started = true;
        // Listeners run in the order they were added, on the thread that calls start.
        for (ServiceLocator.Listener l : pending) {
            l.onLoaded(this);
        }
        pending.clear();
        gate.release();
    }

    public synchronized void runWhenStarted(final ServiceLocator.Listener listener) {
        // Synchronized with start, so a listener added from another thread either runs at once or
        // is queued before the drain.
        if (started) {
            listener.onLoaded(this);
        } else {
            pending.add(listener);
        }
    }

    public boolean isLoadStarted() {
        return loadStarted;
    }

    public boolean isUnloaded() {
        return unloaded;
    }

    /**
     * Depends on getRegistry, so subclasses must return a non-null registry.
     */
    public Context getContext() {
        return getRegistry().getContext();
    }

    public abstract AppLogger getRegistry();
}
