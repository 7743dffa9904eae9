package com.lordavia.p7zipapp.api.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lordavia.core.DefaultComponent;
import com.lordavia.p7zipapp.api.P7ZipServiceProvider;
import com.lordavia.p7zipapp.p7zip.P7ZipAService;

/**
 * Binds P7ZipAService when the locator loads this service and starts once the binding is made, so
 * listeners queued with runWhenStarted run with the bound service.
 */
public class P7ZipServiceConnector extends DefaultComponent implements P7ZipServiceProvider {

    private P7ZipAService service;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Holds the service's instance from its LocalBinder, which needs the service in this
            // process.
            service = ((P7ZipAService.LocalBinder) binder).getService();
            // Starting here, not in load, is what releases the runWhenStarted listeners.
            start();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // getP7ZipService returns null from now until the service is bound again.
            service = null;
        }
    };

    @Override
    public void load() {
        super.load();
        // The locator loads services on its pool threads; binding is done on the main thread.
        getRegistry().post(new Runnable() {
            @Override
            public void run() {
                Context context = getContext();
                context.bindService(new Intent(context, P7ZipAService.class), connection, Context.BIND_AUTO_CREATE);
            }
        });
    }

    @Override
    public P7ZipAService getP7ZipService() {
        // null before the binding is made and after a disconnect.
        return service;
    }
}
