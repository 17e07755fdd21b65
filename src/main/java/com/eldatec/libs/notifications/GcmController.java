/*
 * Drives push registration as two steps: first it gets a GCM token from Google, then it registers
 * that token with the TFG server. Each step runs later as a one-off GcmNetworkManager task.
 * requestRegistration checks requirements and the saved NotificationState, then schedules
 * whichever step is still needed. GcmNetworkManagerService runs the task by its tag and calls
 * registerOnGoogle or registerOnTfg, and a successful Google step schedules the TFG step itself.
 * One process-wide instance from getInstance holds the NotificationState loaded at creation, so
 * every step reads and saves that same object.
 */
package com.eldatec.libs.notifications;

import android.content.Context;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.iid.InstanceID;
import com.eldatec.libs.core.Logger;

class GcmController {

    static final String TAG_REG_GOOGLE = "GCM:registerOnGoogle";
    static final String TAG_REG_TFG = "GCM:registerOnTfg";
    static GcmController instance;
    private final Context context;
    private final InstanceID instanceID;
    /**
     * Loaded once when the singleton is built and then reused across all registration steps; each
     * step saves it after changing it.
     */
    private final NotificationState state;

    private GcmController(Context context) {
        this.context = context.getApplicationContext();
        this.instanceID = InstanceID.getInstance(context);
        this.state = NotificationState.load(context);
    }

    /**
     * Checks run in this order and stop at the first one that fails, so missing Play Services is
     * reported before any missing config value. Past them, an already registered state only logs.
     * A state not registered on Google schedules the Google step, and one registered on Google but
     * not on TFG schedules only the TFG step.
     */
    void requestRegistration() {
        // Check requirements and state
        final NotificationConfig config = state.getConfig();
        final GoogleApiAvailability gga = GoogleApiAvailability.getInstance();
        if (gga.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Logger.warn(this, "Cannot activate push messages: Google Play Services unavailable");

        } else if (TextUtils.isEmpty(config.getGcmProjectNumber())) {
            Logger.warn(this, "Cannot activate push messages: no project number specified");

        } else if (TextUtils.isEmpty(state.getUserId())) {
            Logger.warn(this, "Cannot activate push messages: no user ID specified");

        } else if (TextUtils.isEmpty(config.getGcmAppName())) {
            Logger.warn(this, "Cannot activate push messages: no app name specified");

        } else if (state.isRegistered()) {
            Logger.warn(this, "No need to register");

        } else if (!state.isRegisteredOnGoogle()) {
            requestRegistrationOnGoogle();
        } else if (!state.isRegisteredOnTfg()) {
            requestRegistrationOnTfg();
        }
    }

    /**
     * Clears the stored token and writes 0 as the TFG registration time, saves that, then runs the
     * normal checks against the cleared state.
     */
    void requestRegistrationRenewal() {
        Logger.log(this, "Renewing registration");
        state.setGcmToken(null);
        state.setRegisteredOnTfg(0);
        state.save();

        requestRegistration();
    }

    private void requestRegistrationOnGoogle() {
        Logger.log(this, "Scheduling registration on Google");

        final GcmNetworkManager manager = GcmNetworkManager.getInstance(context);
        // Cancelling the service's pending tasks first means the newly scheduled step replaces any
        // registration step still queued.
        manager.cancelAllTasks(GcmNetworkManagerService.class);
        manager.schedule(new OneoffTask.Builder()
                .setService(GcmNetworkManagerService.class)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setExecutionWindow(0, 3)
                .setTag(TAG_REG_GOOGLE)
                .build());
    }

    private void requestRegistrationOnTfg() {
        Logger.log(this, "Scheduling registration on TFG");

        final GcmNetworkManager manager = GcmNetworkManager.getInstance(context);
        manager.cancelAllTasks(GcmNetworkManagerService.class);
        manager.schedule(new OneoffTask.Builder()
                .setService(GcmNetworkManagerService.class)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setExecutionWindow(0, 3)
                .setTag(TAG_REG_TFG)
                .setUpdateCurrent(true)
                .build());
    }

    /**
     * Blocking token request made from the scheduled task. Any exception returns false, which the
     * task service turns into a reschedule. On success it saves the token before scheduling the
     * TFG step.
     */
    @WorkerThread
    boolean registerOnGoogle() {
        Logger.log(this, "Registering on Google");

        try {
            final String projectNumber = state.getConfig().getGcmProjectNumber();
            final String scope = "GCM";
            final String token = instanceID.getToken(projectNumber, scope);

            state.setGcmToken(token);
            state.save();

        } catch (Exception e) {
            Logger.warn(this, "Couldn't register on GCM server", e);
            return false;
        }

        Logger.log(this, "Successfully registered on GCM server");

        requestRegistrationOnTfg();
        return true;
    }

    /**
     * Sends the saved token, user ID, opt-outs and app name synchronously. Only on success is the
     * current time saved as the TFG registration time; false makes the task service reschedule.
     */
    @WorkerThread
    boolean registerOnTfg() {
        Logger.log(this, "Registering on TFG");

        final boolean success = NotificationApi.registerTokenSync(
                state.getGcmToken(),
                state.getUserId(),
                state.getOptOuts(),
                state.getConfig().getGcmAppName(),
                context,
                state.isDebug()
        );

        if (success) {
            Logger.log(this, "Successfully registered on TFG server");
            state.setRegisteredOnTfg(System.currentTimeMillis());
            state.save();
            return true;
        } else {
            Logger.warn(this, "Couldn't register on TFG server");
            return false;
        }
    }

    /**
     * Synchronized so concurrent first calls still create one instance; later calls ignore the
     * context passed in.
     */
    static synchronized GcmController getInstance(Context context) {
        if (instance == null) {
            instance = new GcmController(context);
        }

        return instance;
    }
}
