// Stands in for WorkManager (androidx.work).
package androidx.work;

public final class Constraints {
    NetworkType requiredNetworkType;

    public static final class Builder {
        private final Constraints constraints = new Constraints();

        public Builder setRequiredNetworkType(NetworkType networkType) {
            constraints.requiredNetworkType = networkType;
            return this;
        }

        public Constraints build() {
            // Returns the builder's own object, whereas WorkManager's build() makes a new
            // Constraints.
            return constraints;
        }
    }
}
