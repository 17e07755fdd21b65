/*
 * Runs the registration tasks that GcmController schedules, choosing the step by the task's tag.
 */
package com.eldatec.libs.notifications;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.eldatec.libs.core.Logger;

public class GcmNetworkManagerService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        Logger.log(this, "Running task: tag=%s", taskParams.getTag());

        final GcmController controller = GcmController.getInstance(this);

        switch (taskParams.getTag()) {
            case GcmController.TAG_REG_GOOGLE:
                // A false result becomes RESULT_RESCHEDULE so GcmNetworkManager retries later;
                // only an unrecognised tag falls through to RESULT_FAILURE, which is not retried.
                return controller.registerOnGoogle() ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
            case GcmController.TAG_REG_TFG:
                return controller.registerOnTfg() ? GcmNetworkManager.RESULT_SUCCESS : GcmNetworkManager.RESULT_RESCHEDULE;
            default:
                break;
        }

        return GcmNetworkManager.RESULT_FAILURE;
    }
}
