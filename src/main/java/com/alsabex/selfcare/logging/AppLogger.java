/*
 * Sends app log messages to Android logcat and, when ServerConfig.loggingEnabled is set, also to a
 * rolling debug log file on external storage through an AsyncFileHandler that writes on a
 * background thread. The static initializer creates that handler once, when the class loads. Each
 * log method checks the same flag, calls the matching logcat method, then passes a "tag message"
 * string to writeRecord, which only queues it if the handler exists. The instance methods
 * implement both LogSink interfaces by calling the static methods.
 */
package com.alsabex.selfcare.logging;

import android.util.Log;

import com.alsabex.api.util.LogSink;
import com.alsabex.selfcare.config.BuildFlags;
import com.alsabex.selfcare.config.ServerConfig;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class AppLogger implements LogSink, com.alsabex.database.common.log.LogSink {
    /*
     * Formats each record as "timestamp | message".
     */
    private static Formatter formatter = new Formatter() {
        @Override
        public final String format(LogRecord record) {
            // A new SimpleDateFormat is built on each call, so no formatter instance is shared
            // between the writer thread and other threads. The timestamp comes from the record's
            // own millis, so it shows when the record was created, not when it was written.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss:SSS");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(record.getMillis());
            return simpleDateFormat.format(calendar.getTime()) + " | "
                    + record.getMessage() + "\n";
        }
    };

    //AsyncFileHandler is writing in a seperate thread.
    private static AsyncFileHandler fileHandler;


    /*
    *
    * Static initializing the file handler with the necessary parameters
    * 1. Local absolute path
    * 2. Log file size
    * 3. Number of rolling files
    *
    * */
    static {
        // When logging is disabled, fileHandler stays null and every later writeRecord call skips
        // file output.
        if (ServerConfig.loggingEnabled) {
            if (fileHandler == null) {
                boolean success = true;
                try {
                    File folder = new File(LogPaths.externalDir + "/Acme");
                    if (!folder.exists() || !folder.isDirectory()) {
                        // mkdir creates only the last path segment. If it fails, success is false
                        // and fileHandler is never created.
                        success = folder.mkdir();
                        Log.d("Logger", "Logger : Creating AcmeCare directory. created : " + success);
                    }
                    if (success) {
                        // With a count of 2 and no generation placeholder in the pattern,
                        // FileHandler adds ".0" and ".1" to the file name. rotateLogFile reads
                        // these same two names.
                        fileHandler = new AsyncFileHandler(LogPaths.debugLogFile, 5 * 1024 * 1024 + 42, 2);
                        Log.d("Logger", "Logger : AsyncFileHandler initialized");
                        fileHandler.setFormatter(formatter);

                    } else {
                        Log.d("Logger", "Logger : AcmeCare directory not found");
                    }
                } catch (SecurityException securityException) {
                    securityException.printStackTrace();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }

            } else {
                Log.d("Logger", "Allready initialized");
            }
        } else {
            Log.d("Logger", "Debug false");
        }
    }

    public static void logInfo(String tag, String msg) {
        if (ServerConfig.loggingEnabled) {
            Log.i(tag, msg);
            writeRecord(Level.INFO, tag + " " + msg);
        }
    }

    public static void logWarning(String tag, String msg) {
        if (ServerConfig.loggingEnabled) {
            Log.w(tag, msg);
            writeRecord(Level.WARNING, tag + " " + msg);
        }
    }

    public static void logError(String tag, String msg) {
        if (ServerConfig.loggingEnabled) {
            Log.e(tag, msg);
            writeRecord(Level.WARNING, tag + " " + msg);
        }
    }

    public static void logException(String tag, String msg, Exception ex) {
        if (ServerConfig.loggingEnabled) {
            Log.e(tag, msg + " " + ex.getMessage(), ex);
            writeRecord(Level.INFO, tag + " " + msg + " " + ex.getMessage());
        }
    }

    public static void logDebug(String tag, String msg) {
        if (ServerConfig.loggingEnabled) {
            Log.d(tag, msg);
            writeRecord(Level.INFO, tag + " " + msg);
        }
    }

    private static void writeRecord(Level logLevel, String msg) {
        if (fileHandler != null) {
            // publish only queues the record for the writer thread and returns at once. Formatting
            // and disk I/O happen later.
            fileHandler.publish(new LogRecord(Level.ALL, msg));
        }
    }

    /**
     * Logs an error message.
     *
     * @param tag Identifies the sources of a log message.
     * @param msg The message you would like logged.
     */
    @Override
    public final void error(String tag, String msg) {
        // Goes through the same loggingEnabled check as the static methods, so it does nothing
        // when logging is off.
        AppLogger.logError(tag, msg);
    }

    @Override
    public final void error(String tag, String msg, Exception ex) {
        AppLogger.logException(tag, msg, ex);
    }

    @Override
    public final void debug(String tag, String msg) {
        AppLogger.logDebug(tag, msg);
    }

    @Override
    public final void warn(String tag, String msg) {
        AppLogger.logWarning(tag, msg);
    }

    /**
     * Returns the ".0" file unless ".1" exists and ".0" is under 1 MiB. In that case it appends
     * all of ".0" to ".1" and returns ".1". Example: ".0" at 200 KB and ".1" present means 200 KB
     * is copied onto the end of ".1".
     */
    public static File rotateLogFile() {
        String logPath = LogPaths.circlesDir + "/AcmeCareDebugLog.log";
        String logPath0 = logPath + ".0";
        String logPath1 = logPath + ".1";

        File file0 = new File(logPath0);
        File file1 = new File(logPath1);

        try {
            if (!file1.exists() || file0.length() >= 1024 * 1024)
                return file0;

            InputStream isFile0 = new FileInputStream(logPath0);
            byte[] buffer = new byte[(int)1024 * 1024];

            OutputStream osFile1 = new FileOutputStream(new File(logPath1), true);

            int readBytes;
            while ((readBytes = isFile0.read(buffer)) != -1) {
                osFile1.write(buffer, 0, readBytes);
                osFile1.flush();
            }

            isFile0.close();
            osFile1.close();

            return new File(logPath1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return file0;
    }

    public static void logCrashlytics(String tag, String msg) {
        // This method is gated by nonProdEnabled rather than loggingEnabled, so it runs in builds
        // that have file logging turned off.
        if (BuildFlags.nonProdEnabled) {
            // Logged at error priority
            Crashlytics.log(Log.ERROR, tag, msg);
        }
    }
}
