package com.alsabex.api.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Measures the network latency to the speed-test host: its ping task opens a connection to the
 * host every pingInterval milliseconds and reports how long each connection took to open, until
 * the task is stopped. The listener hears onStart on the starting thread, the rest from the ping task's
 * own thread.
 */
public final class LatencyTest {

    /** The speed-test host and port that the download and upload tests use too. */
    static final String HOST = "tester.example";
    static final int PORT = 7080;
    static final int TIMEOUT_MILLIS = 5000;

    public LatencyListener listener;

    /** Pause between two pings, in milliseconds. */
    public long pingInterval = 1000L;

    public PingTask pingTask;

    /**
     * Stops the ping task and tells the listener that the test has ended.
     */
    public final void stop() {
        if (pingTask != null) {
            pingTask.stopPing();
        }
        LatencyListener l = listener;
        if (l != null) {
            l.onStop();
        }
    }

    public interface LatencyListener {
        void onStart();

        void onStop();

        /** A ping failed (host unknown or unreachable); the task has stopped pinging. */
        void onError();

        void onLatencyUpdate(long latencyMillis);
    }

    /**
     * Pings the host on a thread of its own between startPing and stopPing.
     */
    public final class PingTask implements Runnable {
        private volatile boolean running;
        private Thread thread;

        public final void startPing() {
            running = true;
            // Heard on the caller's thread, so that it comes before the stop's onStop.
            LatencyListener l = listener;
            if (l != null) {
                l.onStart();
            }
            thread = new Thread(this, "LatencyTest");
            thread.start();
        }

        public final void stopPing() {
            running = false;
            if (thread != null) {
                thread.interrupt();
            }
        }

        @Override
        public final void run() {
            LatencyListener l = listener;
            try {
                // The name is looked up once, so the lookup time is not counted as latency.
                InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(HOST), PORT);
                while (running) {
                    long start = System.nanoTime();
                    Socket socket = new Socket();
                    try {
                        socket.connect(address, TIMEOUT_MILLIS);
                    } finally {
                        socket.close();
                    }
                    long latency = (System.nanoTime() - start) / 1000000L;
                    l = listener;
                    if (running && l != null) {
                        l.onLatencyUpdate(latency);
                    }
                    Thread.sleep(pingInterval);
                }
            } catch (InterruptedException e) {
                // stopped while waiting for the next ping
            } catch (IOException e) {
                if (running) {
                    running = false;
                    l = listener;
                    if (l != null) {
                        l.onError();
                    }
                }
            }
        }
    }
}
