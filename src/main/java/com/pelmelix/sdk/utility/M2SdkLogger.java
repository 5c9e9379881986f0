package com.pelmelix.sdk.utility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.format.Formatter;

import com.pelmelix.sdk.reporting.errors.ErrorReportSubmitter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * M2SdkLogger is responsible for managing all of the logging done on the SDK.
 * Logs are categorized by the class's logName variable and are stored in a
 * local file. Optionally can be broadcast and printed to standard output.
 */
public class M2SdkLogger {

    // Levels for the logs to be reported
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int ASSERT = 5;

    private static final String TAG = "M2SdkLogger";

    /**
     * Guarded by getLogger's class lock.
     */
    private static HashMap<String, M2SdkLogger> loggers = new HashMap<>();
    private static final String SHARED_PREFERENCES_NAME = "AppMonitorLoggerPrefs";

    private static String packageName = "none"; // Store the context's package name
    private static String appName; // Store the context's application name

    // Settings
    private static WeakReference<Context> weakContext;
    private static boolean CONSOLE_LOGGING_ENABLED = false;
    private static int CONSOLE_LOGGING_LEVEL = ASSERT;
    public static boolean STDIO_LOGGING_ENABLED = false;
    public static int STDIO_LOGGING_LEVEL = ASSERT;
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private static long MAX_LOG_FILE_SIZE = 1024 * 1024; // 1 MB (in bytes) - Max log file size. Above this and we roll over.

    private static Handler mainHandler;
    private static HandlerThread mainThread;

    /**
     * SimpleDateFormat is not thread-safe. It is only used inside Runnables on the single logger
     * thread, and should stay there.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss.SSS a", Locale.US);

    private String logName; // Name for the log file.

    /**
     * Constructor for the Logger
     *
     * @param logName Tag for the log statements
     */
    public M2SdkLogger(String logName) {
        super();
        this.logName = logName;
    }

    /**
     * Use a Handler thread for file IO to ensure no blocked Android Main threads
     */
    protected static synchronized Handler getHandler() {
        // One shared thread is started lazily, and synchronized prevents two being created. If
        // start throws InternalError, mainThread is set but mainHandler stays null, so this is
        // never retried and callers get null.
        if (mainThread == null) {
            // Initialize the mainThread if applicable
            mainThread = new HandlerThread("AppMonitorLoggerThread", android.os.Process.THREAD_PRIORITY_FOREGROUND);

            try {
                mainThread.start();
                Looper looper = mainThread.getLooper();
                // getLooper blocks until the new thread has prepared its Looper.
                mainHandler = new Handler(looper);
            } catch (InternalError e) {
                e.printStackTrace();
            }
        }

        return mainHandler;
    }

    /**
     * Gets the logger with a log TAG of "main"
     *
     * @return
     */
    public static M2SdkLogger getLogger() {
        return getLogger("main");
    }

    /**
     * Gets an existing logger with the TAG provided or creates a new one
     *
     * @param logName Log Tag
     * @return
     */
    public static synchronized M2SdkLogger getLogger(String logName) {
        // The same name always returns the same instance. Entries are never removed.
        M2SdkLogger logger = loggers.get(logName);

        if (logger == null) {
            logger = new M2SdkLogger(logName);
            loggers.put(logName, logger);
        }

        return logger;
    }

    /**
     * Set the log rollover size.
     *
     * @param context
     * @param size
     */
    public static void setMaxLogFileSize(Context context, long size) {
        // The new size applies from the next write. The comparison is strict, so 0 rolls over any
        // non-empty log.
        MAX_LOG_FILE_SIZE = size;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        // apply() persists asynchronously. The static field is already updated for this process.
        prefs.edit().putLong("MAX_LOG_FILE_SIZE", MAX_LOG_FILE_SIZE).apply();
    }

    /**
     * The context needs to be assigned at the beginning before this class can
     * print log messages
     *
     * @param context The Android Context
     */
    public static void setContext(Context context) {
        if (context != null) {
            // Only the application context is kept, and weakly, so no Activity is retained by this
            // static field.
            weakContext = new WeakReference<>(context.getApplicationContext());

            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

            // Persisted settings override the in-memory values. The in-memory values act as
            // defaults: console off, level ASSERT, 1 MB.
            CONSOLE_LOGGING_ENABLED = prefs.getBoolean("CONSOLE_LOGGING_ENABLED", CONSOLE_LOGGING_ENABLED);
            CONSOLE_LOGGING_LEVEL = prefs.getInt("CONSOLE_LOGGING_LEVEL", CONSOLE_LOGGING_LEVEL);
            MAX_LOG_FILE_SIZE = prefs.getLong("MAX_LOG_FILE_SIZE", MAX_LOG_FILE_SIZE);

            // Find App Name for Broadcast messages if not already established
            if (appName == null && weakContext.get() != null) {
                PackageManager packageManager = weakContext.get().getPackageManager();
                packageName = weakContext.get().getPackageName();

                try {
                    ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, 0);
                    appName = (String) packageManager.getApplicationLabel(applicationInformation);
                } catch (PackageManager.NameNotFoundException e) {
                    // App not found
                    appName = packageName;
                }
            }
        }
    }

    public static void setConsoleLoggingEnabled(Context context, boolean enable) {
        CONSOLE_LOGGING_ENABLED = enable;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("CONSOLE_LOGGING_ENABLED", CONSOLE_LOGGING_ENABLED).apply();
    }

    public static void exportLogs(Context context){
        File logsFolder = getLogsFolder(context);
        File destination = context.getExternalFilesDir(null);

        if (logsFolder.exists()) {
            File[] files = logsFolder.listFiles();
            for (File file : files) {
                if (!file.isDirectory()) {
                    try {
                        // FileOutputStream truncates an existing file of the same name in the
                        // destination.
                        copyFile(file, new File(destination, file.getName()));
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            }
        }
    }

    private static void copyFile(File sourceFile, File destFile) throws IOException {
        try (FileInputStream ss = new FileInputStream(sourceFile);
             FileOutputStream ds = new FileOutputStream(destFile)) {
            FileChannel sourceChannel = ss.getChannel();
            FileChannel destChannel = ds.getChannel();
            // This copies the source from offset 0 through its current size.
            sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
        }
    }

    public static void setConsoleLoggingLevel(Context context, int level) {
        CONSOLE_LOGGING_LEVEL = level;
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        prefs.edit().putInt("CONSOLE_LOGGING_LEVEL", CONSOLE_LOGGING_LEVEL).apply();
    }

    /**
     * Writes a new log line to the file
     *
     * @param logline The log message
     */
    public void appendLog(final String logline) {
        // Lines logged before setContext, or after the context is collected, are dropped without
        // being queued.
        if (weakContext == null || weakContext.get() == null) return;

        // get the current and main thread IDs
        long threadId = Thread.currentThread().getId();
        // Both thread IDs are taken here on the caller's thread. Inside the posted Runnable,
        // currentThread would be the logger thread.
        long mainThreadId = Looper.getMainLooper().getThread().getId();

        Handler handler = getHandler();

        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // Write each logger to a separate file under a directory named logs
                    String baseFilename = "logs/" + packageName + "_" + logName;
                    File file = new File(weakContext.get().getFilesDir(), baseFilename + ".log");

                    // Create file on disk if necessary
                    if (!file.exists()) {
                        try {
                            // create logs folder before creating file
                            File folder = new File(weakContext.get().getFilesDir(), "logs");
                            if (!folder.exists()) {
                                if (!folder.mkdir())
                                    return; //Bail out if directory fails to be created
                            }
                            if (!file.createNewFile()) return; //Bail out if file fails to be created
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else if (file.length() > MAX_LOG_FILE_SIZE){
                        // Compress, and clear file
                        File log = new File(weakContext.get().getFilesDir(), baseFilename + ".log");
                        File zip = new File(weakContext.get().getFilesDir(), baseFilename + ".zip");
                        ZipCompressor zipper = new ZipCompressor(new String[]{log.getAbsolutePath()}, zip.getAbsolutePath());
                        // On any failure in this branch the current line is dropped. The oversized
                        // log stays, and the next line retries the rollover.
                        if (!zipper.zip()) return; // keep the log when it could not be zipped
                        if (!log.delete()) return;

                        try {
                            if (!file.createNewFile()) return; // Create new one for write below
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // write the logline
                    // append, rather than write.
                    try (BufferedWriter buf = new BufferedWriter(new FileWriter(file, true))) {
                        // Line layout is
                        // "<timestamp>:<pid>-<mainTid>-<tid>:<LEVEL>:<tag>:<message>[ - data]".
                        // The timestamp uses a 12-hour clock with an AM/PM marker.
                        buf.append(sdf.format(new Date()));
                        buf.append(":");
                        // display PID-MainTID-ThreadID
                        buf.append(String.valueOf(android.os.Process.myPid())).append("-").append(String.valueOf(mainThreadId)).append("-").append(String.valueOf(threadId));
                        buf.append(":");
                        buf.append(logline);
                        buf.newLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void printLogsInfo(Context context){
        File logsFolder = getLogsFolder(context);
        if (logsFolder.exists()) {
            File[] files = logsFolder.listFiles();
            for (File file : files) {
                String log = file.getName() + ", " + Formatter.formatFileSize(context, file.length());
                // This logs at VERBOSE on the "main" logger. Each line is therefore broadcast and
                // also appended to that logger's own file in this folder.
                getLogger().v(TAG, "Log file", log);
            }
        }
    }

    private static File getLogsFolder(Context context) {
        return new File(context.getFilesDir(), "logs");
    }

    /**
     * Gets the name of this logger without its extension
     *
     * @return
     */
    public String getBaseLogFilename() {
        // This must match the path built in appendLog's Runnable, or these getters point at files
        // that are never written.
        return "logs/" + packageName + "_" + logName;
    }

    /**
     * gets the full filename and path of this logger's log file.
     *
     * @return
     */
    public String getLogFilename() {
        // This needs setContext to have been called and the context still reachable.
        return new File(weakContext.get().getFilesDir(), getBaseLogFilename() + ".log").getAbsolutePath();
    }

    /**
     * gets the full filename and path of this logger's log zip file.
     *
     * @return
     */
    public String getLogZipFilename() {
        return new File(weakContext.get().getFilesDir(), getBaseLogFilename() + ".zip").getAbsolutePath();
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     */
    public void d(String context, String message, String... data) {
        // An empty varargs array becomes null data, so no " - " suffix is added.
        log(context, message, data.length == 0 ? null : convertStringArrayToString(data), DEBUG);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     */
    public void e(String context, String message) {
        // A null data string means this error is logged and broadcast but never submitted as a
        // report.
        e(context, message, (String) null);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     */
    public void e(String context, String message, Throwable throwable) {
        e(context, message, throwable, true);
    }

    /**
     * Converts a stack trace to a String
     *
     * @param context         The Activity requesting that the information be
     *                        written out to the device.
     * @param message         The information to write out to the device.
     * @param sendErrorReport if an error report should be sent to the server.
     */
    public void e(String context, String message, Throwable throwable, boolean sendErrorReport) {
        // The result holds the throwable's message, then the cause's toString, then the outer
        // throwable's frames prefixed "at ". The cause's own frames are not included. throwable
        // must be non-null.
        StackTraceElement[] stack = throwable.getStackTrace();
        StringBuilder buffy = new StringBuilder(stack.length);

        buffy.append(throwable.getMessage());
        buffy.append("\n");

        Throwable cause = throwable.getCause();

        if (cause != null) {
            buffy.append(cause.toString());
            buffy.append("\n");
        }

        for (StackTraceElement stackTraceElement : stack) {
            buffy.append("at ");
            buffy.append(stackTraceElement.toString());
            buffy.append("\n");
        }

        e(context, message, buffy.toString(), sendErrorReport);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     * @param data    any information that needs to be written out at the end of the message to the device.
     */
    public void e(String context, String message, String data) {
        e(context, message, data, true);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context         The Activity requesting that the information be
     *                        written out to the device.
     * @param message         The information to write out to the device.
     * @param data            any information that needs to be written out at the end of the
     *                        message to the device.
     * @param sendErrorReport if an error report should be sent to the server
     */
    public void e(String context, String message, String data, boolean sendErrorReport) {
        log(context, message, data, ERROR, sendErrorReport);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     */
    public void i(String context, String message, String... data) {
        log(context, message, data.length == 0 ? null : convertStringArrayToString(data), INFO);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     * @param data    any information that needs to be written out at the end of the
     *                message to the device.
     */
    public void log(String context, String message, String data) {
        log(context, message, data, INFO);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     * @param data    any information that needs to be written out at the end of the
     *                message to the device.
     * @param level   Log level of the message. Allows only certain level of
     *                messages filtered.
     */
    public void log(String context, String message, String data, int level) {
        log(context, message, data, level, true);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context         The Activity requesting that the information be
     *                        written out to the device.
     * @param message         The information to write out to the device.
     * @param data            any information that needs to be written out at the end of the
     *                        message to the device.
     * @param level           Log level of the message. Allows only certain level of
     *                        messages filtered.
     * @param sendErrorReport if an error report should be sent to the server
     */
    public void log(String context, String message, String data, int level, boolean sendErrorReport) {
        final String msg = message + (data != null ? " - " + data : "");

        // Console output is limited to WARN, ERROR, ASSERT and any level number above ASSERT, and
        // then filtered again by CONSOLE_LOGGING_LEVEL. With the default of ASSERT, only
        // ASSERT-level (or higher) messages reach logcat until the level is lowered.
        if (CONSOLE_LOGGING_ENABLED && level != VERBOSE && level != INFO && level != DEBUG) {
            if (level >= CONSOLE_LOGGING_LEVEL) {
                // WARN and ERROR map to their android.util.Log priorities. Every other level that
                // gets this far is printed as Log.ASSERT.
                android.util.Log.println(level == WARN ? android.util.Log.WARN : level == ERROR ? android.util.Log.ERROR : android.util.Log.ASSERT, context, msg);
            }
        }

        appendLog(levelToString(level) + ":" + context + ":" + msg);

        // This repeats the app-name lookup from setContext, for calls made before that lookup has
        // set appName.
        if (appName == null && weakContext != null && weakContext.get() != null) {
            PackageManager packageManager = weakContext.get().getPackageManager();
            packageName = weakContext.get().getPackageName();

            try {
                ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, 0);
                appName = (String) packageManager.getApplicationLabel(applicationInformation);
            } catch (PackageManager.NameNotFoundException e) {
                // App not found
                appName = packageName;
            }
        }

        // Broadcast log messages if console logging is enabled
        // or if the log level is verbose or error
        if (CONSOLE_LOGGING_ENABLED || level == VERBOSE || level == ERROR) {
            if (weakContext != null && weakContext.get() != null) {
                Intent intent = new Intent("com.pelmelix.sdk.LogData");
                intent.putExtra("com.pelmelix.sdk.tag", context);
                intent.putExtra("com.pelmelix.sdk.log", message);
                intent.putExtra("com.pelmelix.sdk.data", data);
                intent.putExtra("com.pelmelix.sdk.level", level);
                intent.putExtra("com.pelmelix.sdk.app_name", appName);
                intent.putExtra("com.pelmelix.sdk.package_name", packageName);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // Delivery is limited to receivers in packageName. That name is only set from a
                // real context, and no broadcast happens without one.
                intent.setPackage(packageName); // the log stays within this app
                weakContext.get().sendBroadcast(intent);
            }
        }

        // Print log messages to STDIO if this is enabled and the log level is appropriate
        if (STDIO_LOGGING_ENABLED && level >= STDIO_LOGGING_LEVEL) {
            System.out.println(levelToString(level) + ":" + context + ":" + msg);
        }

        // The current stack is scanned so that an error logged while an error report is being
        // submitted does not start another submission. Because this is a substring match on the
        // frame text, inner classes of the submitter also match.
        if (level == ERROR && sendErrorReport) {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            final String skipClass = ErrorReportSubmitter.class.getName();

            for (StackTraceElement stackTraceElement : stack) {
                if (stackTraceElement.toString().contains(skipClass)) {
                    // don't send error if the message is related to submitting error reports
                    sendErrorReport = false;
                    break;
                }
            }

            // only submit error if we aren't submitting an error report already
            if (sendErrorReport && data != null && !data.contains("com.pelmelix.sdk.service.datatransmit.SubmitErrorReport")) {
                // This is posted to the same single thread as the file writes. The line queued by
                // appendLog above is therefore written before the report runs.
                Handler handler = getHandler();
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ErrorReportSubmitter errorSubmitter = new ErrorReportSubmitter();

                            if (weakContext != null)
                                errorSubmitter.submit(weakContext.get(), msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     * @param data    any information that needs to be written out at the end of the
     *                message to the device.
     */
    public void v(String context, String message, String... data) {
        log(context, message, data.length == 0 ? null : convertStringArrayToString(data), VERBOSE);
    }

    /**
     * Logs information. Will not block the thread.
     *
     * @param context The Activity requesting that the information be
     *                written out to the device.
     * @param message The information to write out to the device.
     * @param data    any information that needs to be written out at the end of the
     *                message to the device.
     */
    public void w(String context, String message, String... data) {
        log(context, message, data.length == 0 ? null : convertStringArrayToString(data), WARN);
    }

    String convertStringArrayToString(String[] stringArray) {
        return convertStringArrayToString(stringArray, ",");
    }

    String convertStringArrayToString(String[] strArr, String delimiter) {
        StringBuilder sb = new StringBuilder();
        for (String str : strArr) {
            sb.append(str).append(delimiter);
        }
        // The trailing delimiter is trimmed, so {"a","b"} becomes "a,b". Null elements appear as
        // "null". An empty array, or only empty strings with an empty delimiter, gives "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - delimiter.length()) : "";
    }

    String levelToString(int level) {
        switch (level) {
            case VERBOSE:
                return "VERBOSE";
            case DEBUG:
                return "DEBUG";
            case INFO:
                return "INFO";
            case WARN:
                return "WARN";
            case ERROR:
                return "ERROR";
            case ASSERT:
                return "ASSERT";
            default:
                return "none";
        }
    }


}
