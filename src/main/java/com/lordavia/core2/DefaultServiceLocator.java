/*
 * Loads the services of a shared, insertion-ordered map one after another. It runs them on a fixed
 * thread pool when threads is positive, or on the caller's thread otherwise. start picks the first
 * entry. Each load registers a callback, starts the service unless it has already started or been
 * unloaded, then picks the entry after the current key, so services begin loading in map order,
 * each after the previous load call returns. stop shuts the pool, sets a flag that makes
 * nextService return null, and unloads every service on a new thread.
 */
package com.lordavia.core2;

import com.lordavia.core.LifecycleBase;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultServiceLocator implements ServiceLocator {

    private Listener
            listener;
    /**
     * Logs readiness when debug is on, then forwards the event to listener if one is set.
     */
    private ServiceLocator.Listener
            loadedListener = new ServiceLocator.Listener() {
        @Override
        public void onLoaded(LifecycleBase service) {
            if (isDebugEnabled()) {
                String name = nameOf(service);
                logger().debug("Load Service: " + name + " is ready!");
            }
            if (listener != null) {
                listener.onLoaded(service);
            }

        }
    };
    private LinkedHashMap<String, LifecycleBase>
            services;
    private AppLogger registry;
    private ExecutorService executor;
    /**
     * Key of the last service handed out; nextService resumes from the entry after it.
     */
    private String currentKey;
    private boolean stopped;

    public DefaultServiceLocator(AppLogger registry, LinkedHashMap<String, LifecycleBase> services, int threads) {
        this.services = services;
        this.registry = registry;
        // With zero or fewer threads there is no pool, and loads chain recursively on the calling
        // thread through load and loadNext.
        if (threads > 0) {
            executor = Executors.newFixedThreadPool(threads);
        }
    }


    public void start() {
        loadNext();
    }

    private synchronized void loadNext() {
        final LifecycleBase service = nextService();
        if (service != null) {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        load(service);
                    }
                });
            } else {
                load(service);
            }
        }
    }

    private void load(LifecycleBase service) {
        service.runWhenStarted(loadedListener);
        if (isDebugEnabled()) {
            String name = nameOf(service);
            logger().debug("Load Service: " + name + " start");
        }
        // Calls load only on a service that has neither started loading nor been unloaded.
        if (!(service.isLoadStarted() || service.isUnloaded())) {
            service.load();
        }
        // Chains to the next service. With a pool, this submits a new task from the current worker
        // thread.
        loadNext();
    }

    public synchronized void stop() {
        if (executor != null) {
            // shutdown lets loads already submitted finish but refuses new tasks.
            executor.shutdown();
        }
        this.stopped = true;
        // Runs unload for every service on a separate thread, so stop returns without waiting on
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Set<Map.Entry<String, LifecycleBase>> set = services.entrySet();
                Iterator<Map.Entry<String, LifecycleBase>>
                        iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, LifecycleBase> next = iterator.next();
                    LifecycleBase value = next.getValue();
                    value.unload();
                }
            }
        }).start();

    }

    private boolean isDebugEnabled() {
        LogConfig config = registry.getConfig();
        return config != null && config.isDebug();
    }


    private static Logger logger() {
        return LoggerFactory.getLogger(DefaultServiceLocator.class.getSimpleName());
    }

    /**
     * Looks up the key by identity in a linear scan. Returns null for a service not in the map, or
     * the first matching key when one service is stored under two names.
     */
    public String nameOf(LifecycleBase service) {
        Set<Map.Entry<String, LifecycleBase>> set = services.entrySet();
        String result = null;
        for (Map.Entry<String, LifecycleBase> entry : set) {
            if (entry.getValue() == service) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * Example: for keys a, b, c with currentKey a, the loop passes a, sets keyFound, and returns
     * b. After c, or if currentKey was removed from the map, keyFound never leads to a result, so
     * null ends the chain.
     */
    private synchronized LifecycleBase nextService() {
        LifecycleBase result = null;
        if (!stopped) {
            boolean keyFound = false;
            Set<Map.Entry<String, LifecycleBase>> set = services.entrySet();
            for (Map.Entry<String, LifecycleBase> entry : set) {
                String key = entry.getKey();
                if (currentKey == null) {
                    result = entry.getValue();
                    currentKey = key;
                    break;
                } else if (keyFound) {
                    result = entry.getValue();
                    currentKey = key;
                    break;
                }
                keyFound = key.equals(currentKey);
            }
        }
        return result;
    }


}
