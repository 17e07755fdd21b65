// Stand-in for Google Play Services' com.google.android.gms.gcm.OneoffTask: a task run once.
package com.google.android.gms.gcm;

public class OneoffTask extends Task {

    OneoffTask(Class<? extends GcmTaskService> service, String tag) {
        super(service, tag);
    }

    public static class Builder {
        private Class<? extends GcmTaskService> service;
        private String tag;

        public Builder setService(Class<? extends GcmTaskService> service) {
            this.service = service;
            return this;
        }

        /** The network stand-in is always connected. */
        public Builder setRequiredNetwork(int requiredNetworkState) {
            return this;
        }

        /** Tasks run as soon as the scheduler's thread is free. */
        public Builder setExecutionWindow(long windowStartSeconds, long windowEndSeconds) {
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** Scheduling replaces nothing here: callers cancel the service's tasks first. */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        /**
         * No checks here; Play services throws if the tag or window is missing.
         */
        public OneoffTask build() {
            return new OneoffTask(service, tag);
        }
    }
}
