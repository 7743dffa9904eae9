/*
 * Keeps one process-wide registry that maps names to services, sets up logback output and ACRA
 * crash reporting, and starts a service locator that loads the registered services. initialize
 * acts only in the app's main process and only while not yet initialized. It attaches file and
 * logcat appenders, passes the resulting log file path to crash reporting, then creates a
 * DefaultServiceLocator over the same map that put fills and starts it. release stops that locator
 * and resets the flag so that initialize can run again. A Handler on the main looper lets any
 * thread post work to the UI thread.
 */
package com.lordavia.core2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.core.rolling.RollingFileAppender;
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import org.acra.ACRA;
import org.acra.config.ConfigurationBuilder;
import org.slf4j.LoggerFactory;

import com.lordavia.core.LifecycleBase;
import com.lordavia.core.ServiceException;
import com.lordavia.core.ServiceRef;

public final class AppLogger {


    private static AppLogger instance;
    /**
     * Insertion-ordered, so the locator loads services in the order their names were first put.
     * Putting an existing name replaces the service but keeps its original position.
     */
    private LinkedHashMap<String, LifecycleBase> services;
    private LogConfig config;

    private Context context;

    /**
     * Set only when a log file could be created. Crash reporting attaches this file as the
     * application log.
     */
    private String logFilePath;

    private ServiceLocator serviceLocator;

    private boolean initialized;

    private Handler mainHandler;


    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }


    public AppLogger() {
        this.services = new LinkedHashMap<>();
        // Bound to the main looper, so posted runnables run on the UI thread whichever thread
        // posts them.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static LifecycleBase getService(String name) {
        return getInstance().get(name);
    }

    public static void register(String name, LifecycleBase service) {
        getInstance().put(name, service);
    }


    public static void init(Application app, LogConfig config) {
        getInstance().initialize(app, config);
    }

    public static void destroy() {
        getInstance().release();
    }

    /**
     * Only wraps the id in a new ServiceRef; no lookup in the registry happens here.
     */
    public static <T> ServiceRef serviceRef(String referenceId) {
        return new ServiceRef<T>(referenceId);
    }

    public synchronized LifecycleBase get(String name) {
        LifecycleBase service = services.get(name);
        if (service == null) {
            // An unknown name throws ServiceException instead of returning null.
            throw new ServiceException(name);
        }
        return service;
    }

    public synchronized void put(String name, LifecycleBase service) {
        services.put(name, service);
    }

    public LogConfig getConfig(){
        return config;
    }

    public void initialize(Application app, LogConfig config) {
        // In any other process of the app nothing is set up. A repeated call in the main process
        // does nothing until release clears initialized.
        if (isMainProcess(app) && !initialized) {
            this.config = config;
            this.context = app;
            // Must run before setupCrashReporting, because that method reads the logFilePath set
            // here.
            setupLogging(app);
            setupCrashReporting(app);
            if (serviceLocator == null) {
                // The last argument gives the locator a fixed pool of three threads for loading
                // services.
                serviceLocator = new DefaultServiceLocator(this, services, 3);
            }
            initialized = true;
            startLocator();
        }
    }

    public void release() {
        if (initialized) {
            stopLocator();
        }
        // A stopped locator loads nothing, so a later initialize creates a new one.
        serviceLocator = null;
        initialized = false;

    }

    private void setupLogging(Context context) {
        LoggerContext tempContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Resetting drops all earlier appenders and levels, so a repeated setup does not duplicate
        // output.
        tempContext.reset();
        Logger rootLogger = (Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);
        if (config != null) {
            // With a null config, only the logcat appender is added and the root level is left as
            // reset made it.
            File file = logFile(context, config.getLogDir(), config.getLogFileName());
            if (file != null) {
                RollingFileAppender rollingFileAppender = new RollingFileAppender();
                rollingFileAppender.setAppend(true);
                rollingFileAppender.setContext(tempContext);
                logFilePath = file.getAbsolutePath();
                rollingFileAppender.setFile(logFilePath);
                TimeBasedRollingPolicy rollingPolicy = new TimeBasedRollingPolicy();
                // Rolled files go beside the active file. With the default pattern wallf%d.log, %d
                // becomes the date, so a new file starts each day.
                rollingPolicy.setFileNamePattern(file.getParent()
                        + "/" + config.getLogFileNamePattern());
                // Keeps the files of at most seven rollover periods; older ones are removed.
                rollingPolicy.setMaxHistory(7);
                rollingPolicy.setParent(rollingFileAppender);
                rollingPolicy.setContext(tempContext);
                // The policy and encoder are started before the appender that uses them is
                // started.
                rollingPolicy.start();
                rollingFileAppender.setRollingPolicy(rollingPolicy);
                PatternLayoutEncoder encoder = new PatternLayoutEncoder();
                encoder.setContext(tempContext);
                encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
                encoder.start();
                rollingFileAppender.setEncoder(encoder);
                rollingFileAppender.start();
                rootLogger.addAppender(rollingFileAppender);
            }
        }
        PatternLayoutEncoder logcatEnc = new PatternLayoutEncoder();
        logcatEnc.setContext(tempContext);
        logcatEnc.setPattern("[%thread] %msg%n");
        logcatEnc.start();

        LogcatAppender logcatAppender = new LogcatAppender();
        logcatAppender.setContext(tempContext);
        logcatAppender.setEncoder(logcatEnc);
        logcatAppender.start();

        rootLogger.addAppender(logcatAppender);
        if (config != null) {
            // In debug mode DEBUG and higher reach the appenders; otherwise only WARN and ERROR
            // do.
            if (config.isDebug()) {
                rootLogger.setLevel(Level.DEBUG);
            } else {
                rootLogger.setLevel(Level.WARN);
            }
        }
    }

    private void setupCrashReporting(Application app) {
        if (config != null) {
            ConfigurationBuilder configurationBuilder = new ConfigurationBuilder(app);
            // A null or empty address is skipped, leaving ACRA's own default in place.
            if (!TextUtils.isEmpty(config.getMailTo())) {
                configurationBuilder.setMailTo(config.getMailTo());
            }
            if (!TextUtils.isEmpty(logFilePath)) {
                configurationBuilder.setApplicationLogFile(logFilePath);
            }
            ACRA.init(app, configurationBuilder.build());
        }
    }

    private File logFile(Context context, String dirName, String fileName) {
        File logFolder = null;
        final String state = Environment.getExternalStorageState();
        // When external storage is mounted, logs go to the app-specific external directory.
        // Otherwise they go to an app-private internal directory.
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(state)) {
            logFolder = context.getExternalFilesDir(dirName);
        } else {
            logFolder = context.getDir(dirName, Context.MODE_PRIVATE);
        }
        // A null folder, a failed createNewFile, or a path that is not a plain file all yield
        // null. In that case setupLogging adds no file appender and logs go to logcat only.
        if (logFolder != null && logFolder.exists() && logFolder.isDirectory()) {
            File logFile = new File(logFolder, fileName);
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    logFile = null;
                }
            }
            if (logFile == null || !logFile.isFile()) {
                logFile = null;
            }
            return logFile;
        }
        return null;
    }


    /**
     * Returns null when no running process has the given pid.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // Compares the current process name with the package name. Processes that run under a
        // different name fail this test.
        return getProcessName(context, android.os.Process.myPid()).equals(context.getPackageName());
    }

    public Context getContext() {
        return context;
    }

    private void startLocator() {
        this.serviceLocator.start();
    }

    private void stopLocator() {
        this.serviceLocator.stop();
    }


    public void post(Runnable run) {
        mainHandler.post(run);
    }


    /**
     * The delay is in milliseconds, as Handler.postDelayed takes it.
     */
    public void postDelayed(Runnable run, long delay) {
        mainHandler.postDelayed(run, delay);
    }
}
