// Stands in for WorkManager (androidx.work).
package androidx.work;

import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
    Class<? extends Worker> workerClass;
    long periodMillis;
    Constraints constraints = new Constraints();

    public static final class Builder {
        private final PeriodicWorkRequest request = new PeriodicWorkRequest();

        public Builder(Class<? extends Worker> workerClass, long repeatInterval, TimeUnit repeatIntervalTimeUnit) {
            request.workerClass = workerClass;
            // Any interval is kept as given, whereas WorkManager raises intervals below 15 minutes
            // to 15 minutes.
            request.periodMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        }

        public Builder setConstraints(Constraints constraints) {
            request.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return request;
        }
    }
}
