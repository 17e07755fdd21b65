// Stand-in for Google Play Services' com.google.android.gms.gcm.GcmNetworkManager: each scheduled
// task runs on one background thread, on a new instance of the task's service with the app as its
// context. Results are logged; a task asking to be rescheduled is not run again.
package com.google.android.gms.gcm;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_RESCHEDULE = 1;
    public static final int RESULT_FAILURE = 2;

    private static GcmNetworkManager instance;

    private final Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final List<Object[]> pending = new ArrayList<>();

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the task at once on this process's one thread; Play services waits for its window and
     * network requirement.
     */
    public synchronized void schedule(final Task task) {
        pending.add(new Object[] {task.service, executor.submit(new Runnable() {
            @Override
            public void run() {
                runTask(task);
            }
        })});
    }

    /** Cancels the service's tasks that have not started yet. */
    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        for (Object[] entry : new ArrayList<>(pending)) {
            if (entry[0] == service) {
                ((Future<?>) entry[1]).cancel(false);
                pending.remove(entry);
            }
        }
    }

    private void runTask(Task task) {
        try {
            GcmTaskService service = task.service.newInstance();
            service.attach(context);
            Log.i("GcmNetworkManager", "Task " + task.tag + " result " + service.onRunTask(new TaskParams(task.tag)));
        } catch (Exception e) {
            Log.w("GcmNetworkManager", "Task " + task.tag + " failed", e);
        }
    }
}
