package com.alsabex.selfcare.logging;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.LogRecord;

/**
 * File handler that queues records and writes them from one shared background thread, so publish
 * never blocks on file I/O.
 */
public final class AsyncFileHandler extends FileHandler {

    /**
     * A queue of pending log records to be delivered.
     */
    protected static LinkedBlockingDeque<PendingRecord> pendingRecords =
            new LinkedBlockingDeque<PendingRecord>(10000);


    /**
     * The writer thread delivers pending records.
     */
    protected static WriterThread writerThread;

    /* Initializes the writer thread. */
    static {
        // One writer thread per process, shared by every instance and started when the class
        // loads; all handlers feed the same queue.
        writerThread = new WriterThread();
        writerThread.start();
    }

    /**
     * Flag to indicate that the handler is closed.
     */
    protected volatile boolean closed = false;


    /**
     * Construct a log file handler.
     *
     * @param pattern file name pattern
     * @param limit   maximum number of bytes written to a file
     * @param count   total number of files used in rotation
     * @throws java.io.IOException Exception on IO error
     */
    public AsyncFileHandler(String pattern, int limit, int count) throws IOException {
        super(pattern, limit, count);

        if (this.closed) {
            this.closed = false;
        }
    }

    /**
     * Construct a log file handler.
     *
     * @throws java.io.IOException Exception on IO error
     */
    public AsyncFileHandler() throws IOException {
        this(null, 0, 0);
    }

    /**
     * Close this <tt>Handler</tt> and free all associated resources.
     */
    @Override
    public final void close() {
        if (this.closed) {

            // Already closed
            return;
        }

        // Set before super.close() so records still queued for this handler are skipped by
        // PendingRecord.deliver.
        this.closed = true;

        super.close();
    }

    /**
     * Publish a record asynchronously.
     *
     * @param record The record
     */
    @Override
    public final void publish(LogRecord record) {
        if (!this.isLoggable(record)) {
            // Skip delivery
            return;
        }

        // The record carries its owning handler, because one static queue serves every
        // AsyncFileHandler instance.
        PendingRecord rec = new PendingRecord(record, this);

        // Queue full: drop the most recently queued record until the new one fits
        while (!pendingRecords.offer(rec)) {
            // The queue holds at most 10000 records. When it is full, the newest queued record is
            // removed (pollLast) until the new one fits, so the oldest pending records are kept.
            pendingRecords.pollLast();
        }
    }

    /**
     * Write the log record through the underlying file handler.
     *
     * @param record The log record
     */
    protected final void publishRecord(LogRecord record) {
        super.publish(record);
    }

    /**
     * Daemon thread, so it never keeps the process alive. Nothing shown sets running to false, so
     * it polls for the life of the process.
     */
    protected static final class WriterThread extends Thread {

        /**
         * Flag to indicate whether the writer thread is active.
         */
        protected boolean running = true;

        /**
         * Construct the thread.
         */
        public WriterThread() {
            this.setDaemon(true);
            this.setName("AsyncFileHandlerWriter-" + System.identityHashCode(this));
        }

        /**
         * Execute the thread.
         */
        @Override
        public final void run() {

            while (this.running) {
                try {
                    // The one-second timeout makes the loop recheck running even when no records
                    // arrive.
                    PendingRecord pendingRec = pendingRecords.poll(1000L, TimeUnit.MILLISECONDS);

                    if (pendingRec != null) {
                        pendingRec.deliver();
                    }
                }
                catch (InterruptedException e) {
                    // Clear the interrupt and keep polling
                    Thread.interrupted();
                }
                catch (Exception e) {
                    // A failure writing one record is printed and the loop moves on to the next
                    // record.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The <tt>PendingRecord</tt> class stores a log record temporarily and then delivers to the
     * parent handler if the handler is not closed.
     */
    protected static final class PendingRecord {

        /**
         * The log record.
         */
        private LogRecord logRecord;

        /**
         * The owning handler.
         */
        private AsyncFileHandler owner;

        /**
         * Create a new instance.
         *
         * @param record The log record.
         * @param owner  The owning handler
         */
        public PendingRecord(LogRecord record, AsyncFileHandler owner) {
            this.logRecord = record;
            this.owner = owner;
        }

        /**
         * Deliver the record to the owner.
         *
         * @return Returns <b>true</b> if delivered successfully, otherwise <b>false</b> to indicate
         * the record was not delivered.
         */
        public final boolean deliver() {

            // Records queued before close() are dropped here and false is returned; run() ignores
            // the result.
            if (this.owner.closed) {
                // Closed
                return false;
            }

            // Deliver
            this.owner.publishRecord(this.logRecord);
            return true;
        }
    }
}
