/*
 * Queues archive compress and extract jobs, stores them in a local SQLite database and runs them
 * one at a time on a single background thread. Each add method inserts a row to get the job's id,
 * appends the job to the shared tasks list and returns a replay subject that later receives the
 * finished job. runNextTask schedules the first unfinished job and is called again when that job
 * ends, so jobs run as a chain that stops once none is left. Each change to the list is pushed to
 * observers from observeTasks, and a separate executor requests a coupon keyed by a derived device
 * code.
 */
package com.lordavia.p7zipapp.p7zip;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.lordavia.core2.AppLogger;
import com.lordavia.preference.PreferenceStore;
import com.lordavia.core.ServiceRef;
import com.lordavia.p7zipapp.api.ArchiveExtractor;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.model.BaseConfig;
import com.lordavia.p7zipapp.model.ItemPosition;
import com.lordavia.p7zipapp.model.LabelPair;
import com.lordavia.p7zipapp.model.P7zipOptions;
import com.lordavia.p7zipapp.model.RemoteConfig;
import com.lordavia.p7zipapp.model.SessionInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;

/**
 * 提供异步任务帮助接口
 */
public class P7ZipAService extends Service {

    /**
     * Set while loading or while a task is queued on taskExecutor, and cleared only when
     * runNextTask finds no unfinished task, so the add methods start the chain only when it is
     * idle. Set in onCreate, then read and written under this service's lock.
     */
    private boolean busy;
    /**
     * A single thread, so the database load and every job run in submission order and never
     * overlap; runNextTask queues at most one job on it at a time.
     */
    private ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
    /**
     * Kept apart from taskExecutor so a coupon request never waits behind a running archive job,
     * and the reverse.
     */
    private ExecutorService couponExecutor = Executors.newSingleThreadExecutor();

    /**
     * Shared between callers and the executor threads and holds both SessionInfo jobs
     * (COMPRESS_TASK rows) and RemoteConfig jobs (EXTRACT_TASK rows); the wrapper locks single
     * calls, but a loop over it must lock the list itself, as isListed does.
     */
    private List<BaseConfig> tasks = Collections.synchronizedList(new ArrayList<BaseConfig>());
    /**
     * Both refs are looked up in onCreate under the same key, once typed as ArchiveService for
     * extraction and once as ArchiveExtractor for compression.
     */
    private ServiceRef<ArchiveService> extractService;
    private ServiceRef<ArchiveExtractor> compressService;
    private ServiceRef<PreferenceStore> preferences;
    /**
     * Observers from observeTasks are held weakly, so the service reaches one only while its
     * caller still references the returned subject.
     */
    private List<WeakReference<rx.subjects.Subject>> listeners = Collections.synchronizedList(new ArrayList<WeakReference<rx.subjects.Subject>>());
    /**
     * The database file is opened lazily, on the first getReadableDatabase or getWritableDatabase
     * call, not when this helper is built.
     */
    private TaskDatabaseHelper dbHelper = new TaskDatabaseHelper(this);
    /**
     * Orders by getCreateTime descending, newest first. With tasks at times 100 and 200, the one
     * at 200 sorts first.
     */
    private Comparator<BaseConfig> taskComparator = new Comparator<BaseConfig>() {
        @Override
        public int compare(BaseConfig task1, BaseConfig task2) {
            long time1 = task1.getCreateTime();
            long time2 = task2.getCreateTime();
            if (time1 > time2) {
                return -1;
            } else if (time1 < time2) {
                return 1;
            } else {
                return 0;
            }
        }
    };

    /**
     * Looks the logger up by its fixed name on every call rather than caching it.
     */
    private static Logger logger() {
        return LoggerFactory.getLogger("P7ZipASvr");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        extractService = AppLogger.serviceRef("P7ZIP_SERVICE");
        compressService = AppLogger.serviceRef("P7ZIP_SERVICE");
        preferences = AppLogger.serviceRef("WALLF_PREFERENCE_SERVICE");
        // Runs on taskExecutor; tasks added before loading completes wait for the chain that the
        // load starts.
        busy = true;
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadTasksFromDatabase();
            }
        });
    }

    /**
     * Runs once on taskExecutor and holds the service lock, so the add methods wait until the
     * stored rows are merged. Reads both tables oldest first, skips rows already listed for that
     * job type, sorts the whole list newest first, then hands over to runNextTask, which is also
     * what clears busy when nothing is pending.
     */
    private synchronized void loadTasksFromDatabase() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        //	开始拉取数据库
        //	从数据库中拉取COMPRESS_TASK
        Cursor compressTaskCursor = db.query("COMPRESS_TASK", new String[]{"ID", "SRC", "OUTPUT", "PASSWORD",
                "TARGET_NAME", "TYPE", "CREATE_TIME", "STEP", "RESULT"}, null, null, null, null,
                "CREATE_TIME ASC");
        while (compressTaskCursor.moveToNext()) {
            int id = compressTaskCursor.getInt(compressTaskCursor.getColumnIndex("ID"));
            // A task added since the service was created is in the list already.
            if (isListed(SessionInfo.class, id))
                continue;
            String src = compressTaskCursor.getString(compressTaskCursor.getColumnIndex("SRC"));
            String output = compressTaskCursor.getString(compressTaskCursor.getColumnIndex("OUTPUT"));
            String password = compressTaskCursor.getString(compressTaskCursor.getColumnIndex("PASSWORD"));
            String targetName = compressTaskCursor.getString(compressTaskCursor.getColumnIndex("TARGET_NAME"));
            String type = compressTaskCursor.getString(compressTaskCursor.getColumnIndex("TYPE"));
            long createTime = compressTaskCursor.getLong(compressTaskCursor.getColumnIndex("CREATE_TIME"));
            int step = compressTaskCursor.getInt(compressTaskCursor.getColumnIndex("STEP"));
            int result = compressTaskCursor.getInt(compressTaskCursor.getColumnIndex("RESULT"));

            SessionInfo task = new SessionInfo();
            // The row ID is kept through setId and later used as the key for update and
            // delete.
            task.setId(id);
            task.setCreateTime(createTime);
            if (step < 3) {
                //	未完成的任务（步骤小于3）在重新加载时标记为失败(4)
                task.setState(4);
            } else {
                task.setState(step);
            }
            task.setSource(src);
            task.setOutputFolder(output);
            task.setPassword(password);
            task.setTargetName(targetName);
            task.setType(type);
            task.setResult(result);
            tasks.add(task);
        }
        compressTaskCursor.close();
        //	从数据库中拉取EXTRACT_TASK
        Cursor extractTaskCursor = db.query("EXTRACT_TASK", new String[]{"ID", "SRC", "OUTPUT", "PASSWORD",
                "CREATE_TIME", "STEP", "RESULT", "CACHE"}, null, null, null, null,
                "CREATE_TIME ASC");
        while (extractTaskCursor.moveToNext()) {
            int id = extractTaskCursor.getInt(extractTaskCursor.getColumnIndex("ID"));
            if (isListed(RemoteConfig.class, id))
                continue;
            String src = extractTaskCursor.getString(extractTaskCursor.getColumnIndex("SRC"));
            String output = extractTaskCursor.getString(extractTaskCursor.getColumnIndex("OUTPUT"));
            String password = extractTaskCursor.getString(extractTaskCursor.getColumnIndex("PASSWORD"));
            long createTime = extractTaskCursor.getLong(extractTaskCursor.getColumnIndex("CREATE_TIME"));
            int step = extractTaskCursor.getInt(extractTaskCursor.getColumnIndex("STEP"));
            int result = extractTaskCursor.getInt(extractTaskCursor.getColumnIndex("RESULT"));
            int cache = extractTaskCursor.getInt(extractTaskCursor.getColumnIndex("CACHE"));

            RemoteConfig task = new RemoteConfig();
            task.setId(id);
            task.setCreateTime(createTime);
            if (step < 3) {
                //	未完成的任务（步骤小于3）在重新加载时标记为失败(4)
                task.setState(4);
            } else {
                task.setState(step);
            }
            // CACHE is written as 0 or 1; any positive stored value reads back as true.
            task.setCache(cache > 0);
            task.setSource(src);
            task.setOutputFolder(output);
            task.setPassword(password);
            task.setResult(result);
            tasks.add(task);
        }
        extractTaskCursor.close();
        // After sorting, the list is newest first, so rows created at 100 and 200 become [200,
        // 100]; jobs added after this point are appended at the end without sorting again.
        if (tasks.size() > 0) {
            Collections.sort(tasks, taskComparator);
        }
        // Every loaded row that was unfinished is now failed, so this call can only start jobs
        // that were added while the load was running.
        runNextTask();
    }

    /**
     * Matches on both class and id because the two tables number their rows separately, so a
     * compress job and an extract job can share an id.
     */
    private boolean isListed(Class<? extends BaseConfig> type, int id) {
        synchronized (tasks) {
            for (BaseConfig task : tasks) {
                if (type.isInstance(task) && task.getId() == id)
                    return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        public P7ZipAService getService() {
            return P7ZipAService.this;
        }
    }

    /**
     * Drops each job in state 3 or above from the list and deletes its row. The index advances
     * only when nothing is removed, because a removal shifts the next job into slot i: states [3,
     * 1, 4] lose index 0, step past the 1, then lose the 4, leaving [1]. Observers are told only
     * if something was removed.
     */
    public synchronized void removeFinishedTasks() {
        boolean dirty = false;
        int i = 0;
        while (i < tasks.size()) {
            BaseConfig task = tasks.get(i);
            //	步骤3及以上为已结束（成功或失败）
            if (task.getState() >= 3) {
                tasks.remove(i);
                dirty = true;
                deleteTask(task);
            } else
                i++;
        }
        if (dirty)
            notifyListeners();
    }

    /**
     * fetchCoupon reports its outcome through these, calling them on the coupon executor thread
     * rather than the caller's thread.
     */
    public static interface TaskCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Requests a coupon for getDeviceCode from a server whose base address comes from preferences.
     * The JSON reply is read as a LabelPair: the key "ok" stores the value under KEY_COUPON_CODE
     * and calls onSuccess, while any other key, a malformed address or an I/O error calls
     * onFailure.
     */
    public void fetchCoupon(final TaskCallback taskCallback) {
        couponExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String deviceCode = getDeviceCode();
                    URL url = new URL(preferences.get().getStringOrDefault("KEY_COUPON_SERVER", "https://coupon.example") + "/coupon/draw?userId=" + deviceCode);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    try {
                        InputStream in = new BufferedInputStream(connection.getInputStream());
                        // Reads the whole body in 10 KiB chunks; read returns -1 at the end of the
                        // stream, which ends the loop.
                        byte[] buffer = new byte[10 * 1024];
                        ByteArrayOutputStream buff = new ByteArrayOutputStream();
                        int len = 0;
                        while ((len = in.read(buffer)) > 0) {
                            buff.write(buffer, 0, len);
                        }
                        buff.flush();
                        // The bytes are decoded with the platform default charset.
                        String jsonResult = new String(buff.toByteArray());

                        LabelPair result = new Gson().fromJson(jsonResult, LabelPair.class);
                        if (result.getKey().equals("ok")) {
                            String value = result.getValue();
                            PreferenceStore pref = preferences.get();
                            pref.putString("KEY_COUPON_CODE", value);
                            taskCallback.onSuccess();
                        } else {
                            taskCallback.onFailure();
                        }

                    } finally {
                        // The connection is released even when reading, parsing or a callback
                        // throws.
                        connection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    taskCallback.onFailure();
                } catch (IOException e) {
                    e.printStackTrace();
                    taskCallback.onFailure();
                }
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; stored jobs then
        // come back through onCreate, with unfinished ones marked failed.
        return START_STICKY;
    }

    /**
     * Stores the job as state 1 first, because the inserted row's id becomes the job's id. A
     * ReplaySubject keeps its events, so a subscriber that arrives after the job ends still gets
     * the finished job and completion. Under the service lock it starts the chain only when busy
     * is false; otherwise the running chain reaches the new job.
     */
    public synchronized Observable<RemoteConfig> addExtractTask(String source, String outputFolder, String password, boolean cache) {
        RemoteConfig task = new RemoteConfig();
        task.setSource(source);
        task.setOutputFolder(outputFolder);
        task.setPassword(password);
        task.setCache(cache);
        task.setCreateTime(System.currentTimeMillis());
        task.setState(1);
        int id = insertExtractTask(task);

        rx.subjects.ReplaySubject<RemoteConfig> subject = rx.subjects.ReplaySubject.create();
        task.setId(id);
        task.addListener(subject);
        tasks.add(task);
        notifyListeners();
        logger().debug(String.format("add extract task %d!", task.getId()));
        if (!busy)
            runNextTask();
        return subject;
    }

    /**
     * Takes the same steps as addExtractTask for a compress job in COMPRESS_TASK; the subject is
     * attached with addSubscription, which runCompressTask reads back through getSubscriptions.
     */
    public synchronized Observable<SessionInfo> addCompressTask(String src, String output, String targetName, String type, String password) {
        SessionInfo task = new SessionInfo();
        task.setSource(src);
        task.setOutputFolder(output);
        task.setTargetName(targetName);
        task.setPassword(password);
        task.setType(type);
        task.setCreateTime(System.currentTimeMillis());
        task.setState(1);
        int id = insertCompressTask(task);

        rx.subjects.ReplaySubject<SessionInfo> subject = rx.subjects.ReplaySubject.create();
        task.setId(id);
        task.addSubscription(subject);
        tasks.add(task);
        notifyListeners();
        logger().debug(String.format("add compress task %d!", task.getId()));
        if (!busy)
            runNextTask();
        return subject;
    }

    /**
     * Schedules the first job in list order whose state is below 3 and returns at once, so only
     * one job is queued at a time. The scheduled work runs the job, saves it and calls runNextTask
     * again, and that chain is what busy tracks. It runs under the service lock whether a caller
     * or the executor thread invokes it.
     */
    private synchronized void runNextTask() {
        int i = 0;
        while (i < tasks.size()) {
            final BaseConfig task = tasks.get(i);
            if (task.getState() < 3) {
                //	如果有未完成的任务，直接跳出
                busy = true;
                taskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        logger().debug(String.format("start run task %d!", task.getId()));
                        // runTask and saveTaskState run outside the service lock, so add methods
                        // are not blocked while a job works; saveTaskState writes whatever state
                        // and result the job holds once runTask returns.
                        runTask(task);
                        saveTaskState(task);
                        logger().debug(String.format("finish run task %d!", task.getId()));
                        runNextTask();
                    }
                });
                return;
            } else
                i++;
        }
        busy = false;
        // Reached only when nothing is pending; the database is closed until the next read or
        // write opens it again. Inserts and deletes hold the same lock, so none is cut off.
        dbHelper.getWritableDatabase().close();
    }

    /**
     * Chooses the table by job type and writes only STEP and RESULT for the job's id, then pushes
     * the list to observers.
     */
    private void saveTaskState(BaseConfig task) {
        if (task instanceof SessionInfo) {
            updateCompressTask((SessionInfo) task);
        } else if (task instanceof RemoteConfig) {
            updateExtractTask((RemoteConfig) task);
        }
        notifyListeners();
    }

    /**
     * Sends the live tasks list itself to each observer whose subject is still referenced; cleared
     * references are skipped but stay in the list.
     */
    private void notifyListeners() {
        rx.subjects.Subject listener = null;
        for (int i = 0; i < listeners.size(); i++) {
            WeakReference<rx.subjects.Subject> ref = listeners.get(i);
            if (ref != null && ref.get() != null) {
                listener = ref.get();
                listener.onNext(tasks);
            }
        }
    }

    /**
     * State 2 marks the job as started before the service call; the compress or extract handler
     * then sets 3 on exit code 0 and 4 on any other code.
     */
    private void runTask(BaseConfig task) {
        task.setState(2);
        if (task instanceof SessionInfo) {
            runCompressTask((SessionInfo) task);
        } else if (task instanceof RemoteConfig) {
            runExtractTask((RemoteConfig) task);
        }
    }

    /**
     * Subscribes to the compress call with an onNext action only; for each result it records state
     * and exit code, then sends the job and completion to each non-null subject attached by
     * addCompressTask.
     */
    private void runCompressTask(final SessionInfo task) {
        compressService.get()
                .compress(task.getSource(), task.getOutputFolder(), task.getTargetName(), task.getType(), task.getPassword())
                .subscribe(new rx.functions.Action1<ItemPosition>() {
                    @Override
                    public void call(ItemPosition compressResult) {
                        int result = compressResult.getExitCode();
                        // A result of 0 means success (step 3); any other value means failure
                        // (step 4). The code is kept as the result either way.
                        if (result == 0) {
                            task.setState(3);
                            task.setResult(result);
                        } else {
                            task.setState(4);
                            task.setResult(result);
                        }
                        List<rx.subjects.Subject> subscriptions = task.getSubscriptions();
                        for (int j = 0; j < subscriptions.size(); j++) {
                            rx.subjects.Subject subscription = subscriptions.get(j);
                            if (subscription != null) {
                                subscription.onNext(task);
                                subscription.onCompleted();
                            }
                        }
                    }
                });
    }

    /**
     * Mirrors runCompressTask for extraction, taking the exit code from P7zipOptions and notifying
     * the subjects attached through addListener.
     */
    private void runExtractTask(final RemoteConfig task) {
        extractService.get().extractArchive(task.getSource(), task.getOutputFolder(), task.getPassword())
                .subscribe(new rx.functions.Action1<P7zipOptions>() {
                    @Override
                    public void call(P7zipOptions result) {
                        int exitCode = result.getExitCode();
                        // Exit code 0 is success, as with compress results; any other code is
                        // stored and marks the task failed.
                        if (exitCode == 0) {
                            task.setState(3);
                            task.setResult(exitCode);
                        } else {
                            task.setState(4);
                            task.setResult(exitCode);
                        }
                        List<rx.subjects.Subject> listeners = task.getListeners();
                        for (int j = 0; j < listeners.size(); j++) {
                            rx.subjects.Subject listener = listeners.get(j);
                            if (listener != null) {
                                listener.onNext(task);
                                listener.onCompleted();
                            }
                        }
                    }
                });
    }

    /**
     * Rewrites only STEP and RESULT in the row whose ID matches, so the source, output and other
     * columns keep their inserted values; if no row has that id, nothing changes.
     */
    private void updateCompressTask(SessionInfo task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("STEP", task.getState());
        values.put("RESULT", task.getResult());
        db.update("COMPRESS_TASK", values, "ID=?", new String[]{Integer.toString(task.getId())});
        logger().debug("update compress task " + task.getId() + " step " + task.getState());
    }

    /**
     * Performs the same update as updateCompressTask, against EXTRACT_TASK.
     */
    private void updateExtractTask(RemoteConfig task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("STEP", task.getState());
        values.put("RESULT", task.getResult());
        db.update("EXTRACT_TASK", values, "ID=?", new String[]{Integer.toString(task.getId())});
        logger().debug("update extract task " + task.getId() + " step " + task.getState());
    }

    /**
     * Deletes from the table that matches the job's class; a job of any other BaseConfig type
     * deletes nothing.
     */
    private void deleteTask(BaseConfig task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (task instanceof SessionInfo) {
            db.delete("COMPRESS_TASK", "ID=?", new String[]{Integer.toString(task.getId())});
        } else if (task instanceof RemoteConfig) {
            db.delete("EXTRACT_TASK", "ID=?", new String[]{Integer.toString(task.getId())});
        }
    }

    /**
     * Writes every column except ID and RESULT; because ID is declared INTEGER PRIMARY KEY, SQLite
     * assigns it as the row id.
     */
    private int insertExtractTask(RemoteConfig task) {
        // 	新建一条记录，获取ID
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SRC", task.getSource());
        contentValues.put("OUTPUT", task.getOutputFolder());
        contentValues.put("PASSWORD", task.getPassword());
        contentValues.put("CREATE_TIME", task.getCreateTime());
        contentValues.put("STEP", task.getState());
        contentValues.put("CACHE", task.isCache() ? 1 : 0);
        db.insert("EXTRACT_TASK", null, contentValues);
        // last_insert_rowid gives the id of the last insert on this connection; the query returns
        // that same value once per table row, so reading the first row is enough, and id stays 0
        // only if no row comes back.
        Cursor cursor = db.rawQuery("select last_insert_rowid() from EXTRACT_TASK", null);
        int id = 0;
        if (cursor.moveToNext())
            id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Takes the same steps as insertExtractTask, adding TARGET_NAME and TYPE and leaving out
     * CACHE.
     */
    private int insertCompressTask(SessionInfo task) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("SRC", task.getSource());
        contentValues.put("OUTPUT", task.getOutputFolder());
        contentValues.put("PASSWORD", task.getPassword());
        contentValues.put("TARGET_NAME", task.getTargetName());
        contentValues.put("TYPE", task.getType());
        contentValues.put("CREATE_TIME", task.getCreateTime());
        contentValues.put("STEP", task.getState());
        db.insert("COMPRESS_TASK", null, contentValues);
        Cursor cursor = db.rawQuery("select last_insert_rowid() from COMPRESS_TASK", null);
        int id = 0;
        if (cursor.moveToNext())
            id = cursor.getInt(0);
        cursor.close();
        return id;
    }

    /**
     * Returns a PublishSubject, so a subscriber receives only the list updates sent after it
     * subscribes, not the current list, which getTasks provides.
     */
    public Observable<List<BaseConfig>> observeTasks() {
        rx.subjects.PublishSubject<List<BaseConfig>> subject = rx.subjects.PublishSubject.create();
        if (!listeners.contains(subject))
            listeners.add(new WeakReference<rx.subjects.Subject>(subject));
        return subject;
    }

    /**
     * Returns the live synchronized list, not a copy; iterating over it needs a synchronized block
     * on the list, as isListed uses.
     */
    public List<BaseConfig> getTasks() {
        return tasks;
    }

    /**
     * Opens database P7ZIP at version 1, and onCreate builds both tables the first time the file
     * is created. The tables share ID, SRC, OUTPUT, PASSWORD, CREATE_TIME, STEP and RESULT; only
     * compress jobs have TARGET_NAME and TYPE, and only extract jobs have CACHE.
     */
    private static class TaskDatabaseHelper extends SQLiteOpenHelper {

        public TaskDatabaseHelper(Context context) {
            super(context, "P7ZIP", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("create table COMPRESS_TASK(" +
                    "ID INTEGER PRIMARY KEY," +
                    "SRC text," +
                    "OUTPUT text," +
                    "PASSWORD text," +
                    "TARGET_NAME text," +
                    "TYPE text," +
                    "CREATE_TIME long," +
                    "STEP INTEGER," +
                    "RESULT INTEGER" +
                    ")");
            db.execSQL("create table EXTRACT_TASK(" +
                    "ID INTEGER PRIMARY KEY," +
                    "SRC text," +
                    "OUTPUT text," +
                    "PASSWORD text," +
                    "CREATE_TIME long," +
                    "CACHE INTEGER," +
                    "STEP INTEGER," +
                    "RESULT INTEGER" +
                    ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * Static, so the code is worked out once per process and shared by every instance of the
     * service.
     */
    private static String deviceCode = null;

    /**
     * On an emulator, uses a random UUID kept in preferences under KEY_DEVICE_CODE so it stays the
     * same after restarts; otherwise it builds a UUID from the Android ID, the telephony device ID
     * and the Wi-Fi MAC address, so the same inputs give the same code.
     */
    public String getDeviceCode() {
        if (deviceCode == null) {
            if (isEmulator(AppLogger.getInstance().getContext())) {
                PreferenceStore preferenceStore = (PreferenceStore) AppLogger.getService("WALLF_PREFERENCE_SERVICE");
                String code = preferenceStore.getStringOrDefault("KEY_DEVICE_CODE", null);
                if (code == null) {
                    code = UUID.randomUUID().toString();
                    preferenceStore.putString("KEY_DEVICE_CODE", code);
                }
                deviceCode = code;
            } else {
                TelephonyManager tm = (TelephonyManager) AppLogger.getInstance().getContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);

                String tmDevice, androidId;

                // Concatenating with an empty literal turns a null device ID into the text "null"
                // instead of throwing.
                tmDevice = "" + tm.getDeviceId();

                WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                String wmAddress = wm.getConnectionInfo().getMacAddress();
                //	MAC地址有可能为空

                if (wmAddress == null)
                    wmAddress = "";
                androidId = "" + android.provider.Settings.Secure.getString(
                        AppLogger.getInstance().getContext().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

                // The 32-bit hash is sign-extended into the most significant half of the UUID.
                long androidIdL = androidId.hashCode();
                // The device ID hash fills the high 32 bits and the MAC hash the low 32. The mask
                // stops sign extension: a MAC hash of -1 contributes 0x00000000FFFFFFFF instead of
                // all ones, which would overwrite the high half.
                long deviceIdL = (((long) tmDevice.hashCode()) << 32) | ((long) wmAddress.hashCode() & 0xFFFFFFFFL);

                UUID deviceUuid = new UUID(androidIdL, deviceIdL);
                deviceCode = deviceUuid.toString();
            }
        }
        return deviceCode;
    }

    /**
     * Stays true when the device ID equals the fixed string compared below; for a null or any
     * other ID, the result is whether Build.MODEL is sdk or google_sdk. Any exception, such as a
     * missing phone permission, gives false.
     */
    public static boolean isEmulator(Context context) {
        boolean emulator = true;
        //手机状态权限
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = telephonyManager.getDeviceId();
            if (deviceId == null || !deviceId.equals("000000000000000"))
                emulator = Build.MODEL.equals("sdk") || Build.MODEL
                        .equals("google_sdk");
        } catch (Exception e) {
            emulator = false;
        }
        return emulator;
    }
}
