/*
 * Builds a single process-wide bus and delivers messages to registered subscribers through Android
 * handlers. init scans the package's declared services for BusService subclasses, and the
 * constructor registers the given modules and those service classes with Dispatcher. register
 * gives each subscriber a SubscriberHandler whose callback hands incoming BusMessage objects to
 * Dispatcher.post, and unregister drops that handler. init must run before register, unregister or
 * threadHandler, since they all read the static instance. While the static paused flag is set,
 * every BusHandler drops its messages.
 */
package com.oblaria;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.alsabex.api.support.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class used to deliver messages inside the currently running process.
 * <p/>
 * Each registered subscriber gets its own handler; a message is passed to the subscriber's annotated methods,
 * which take either no argument or a single BusMessage.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public final class EventBus {
    final Api poster;
    private final Class<? extends BusService>[] serviceClasses;
    private final BusModule[] modules;
    /**
     * Maps each subscriber to its handler and serves as the duplicate check in register.
     */
    private final HashMap<Subscriber, Handler> handlers;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private Context context;
    private SparseArray<BusHandler> threadHandlers;
    /**
     * Replaced with a new list on each change instead of being modified, so a list a reader
     * already holds never changes under it.
     */
    private List<SubscriberHandler> subscriptions;
    static volatile boolean paused;

    private EventBus(Context context, Api poster, List<BusModule> modules, Class<? extends BusService>[] serviceClasses) {
        this.context = context;
        this.serviceClasses = serviceClasses;
        this.poster = poster;
        this.handlers = new HashMap<Subscriber, Handler>();
        this.subscriptions = new ArrayList<SubscriberHandler>();
        this.threadHandlers = new SparseArray<BusHandler>();

        // A null module list yields an empty array; each module's class is also scanned for
        // Subscribe methods.
        this.modules = new BusModule[(modules == null ? 0 : modules.size())];
        for (int i = 0; i < this.modules.length; i++) {
            this.modules[i] = modules.get(i);
            Dispatcher.register(modules.get(i));
        }

        for (Class<? extends BusService> serviceClass : this.serviceClasses) {
            Dispatcher.registerClass(serviceClass);
        }
    }

    static volatile EventBus instance;

    public static void init(Context context, Api poster, List<BusModule> modules) {
        Class<? extends BusService>[] serviceClasses;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            List<Class<? extends BusService>> services = new ArrayList<Class<? extends BusService>>();
            if (pi.services != null) {
                for (ServiceInfo si : pi.services) {
                    // Services whose class name contains NLService are skipped without being
                    // loaded.
                    if (si.name != null && !si.name.contains("NLService")) {
                        Class<BusService> serviceType = BusService.class;
                        Class<?> serviceClass = Class.forName(si.name);
                        if (serviceType.isAssignableFrom(serviceClass))
                            services.add((Class<BusService>) serviceClass);
                    }
                }
            }
            serviceClasses = services.toArray(new Class[services.size()]);
        } catch (Exception e) {
            // Any failure, such as a declared service class that cannot be loaded, discards all
            // services found so far and leaves the bus with none.
            serviceClasses = new Class[0];
            Log.e("Bus", "init error", e);
        }

        instance = new EventBus(context, poster, modules, serviceClasses);
    }

    static final class SubscriberCallback implements Handler.Callback {
        public final Subscriber s;

        private SubscriberCallback(Subscriber s) {
            this.s = s;
        }

        @Override
        public final boolean handleMessage(Message message) {
            BusMessage event = (BusMessage) message.obj;
            Dispatcher.post(event, this.s);
            // Returning false makes Handler also call its own handleMessage, which for BusHandler
            // does nothing beyond the paused check.
            return false;
        }
    }

    static final class SubscriberHandler extends BusHandler {
        public final Subscriber subscriber;

        public SubscriberHandler(Subscriber subscriber) {
            super(new SubscriberCallback(subscriber));
            this.subscriber = subscriber;
        }
    }

    static class BusHandler extends Handler {
        public BusHandler(Callback callback) {
            super(callback);
        }

        public BusHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (!paused)
                super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Checking here drops the message before the callback runs, so a message arriving
            // while paused is lost rather than delayed.
            if (!paused)
                super.dispatchMessage(msg);
        }
    }

    public static synchronized void register(Subscriber s) {
        EventBus api = instance;
        // Registering the same subscriber twice does nothing, so its Produce methods are scanned
        // on first registration only.
        if (api.handlers.containsKey(s)) return;
        Dispatcher.registerProducers(s);
        // The handler is built with the calling thread's Looper, so register must run on a looper
        // thread, and messages are delivered there.
        SubscriberHandler h = new SubscriberHandler(s);
        api.handlers.put(s, h);
        List<SubscriberHandler> updatedList = new ArrayList<SubscriberHandler>(api.subscriptions);
        updatedList.add(h);
        api.subscriptions = updatedList;
    }

    public static synchronized void unregister(Subscriber s) {
        EventBus api = instance;
        List<SubscriberHandler> updatedList = new ArrayList<SubscriberHandler>(api.subscriptions);
        // Unregistering an unknown subscriber removes nothing, since the lookup yields null and
        // the list never holds null entries.
        updatedList.remove(api.handlers.get(s));
        api.handlers.remove(s);
        api.subscriptions = updatedList;
    }

    /**
     * Returns a handler on a dedicated looper thread for the given id; id 2, for example, runs on
     * the thread named bus::thread::2, and later calls with 2 return the same handler.
     */
    public static Handler threadHandler(final int thread) {
        BusHandler handler = null;
        // Lookup and creation under one lock ensure at most one HandlerThread exists per id. The threads are
        // never quit, so each new id keeps a thread alive for the rest of the process.
        if (handler == null) synchronized (instance.threadHandlers) {
            handler = instance.threadHandlers.get(thread);
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("bus::thread::" + thread);
                handlerThread.start();
                instance.threadHandlers.put(thread, handler = new BusHandler(handlerThread.getLooper()));
            }
        }
        return handler;
    }
}
