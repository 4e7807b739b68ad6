package com.dorbefen.locationmanager.location;

import android.content.Context;

import org.json.JSONObject;

/**
 * A request for one location, handed to its callback.
 */
public abstract class SingleLocationRequest {
    protected Context context;
    protected int type;
    // Non-zero while the request waits for a location; 0 once it is satisfied.
    protected int state = 1;
    // Meters: a fix is accurate enough when its accuracy is no larger.
    protected int desiredAccuracy;
    protected JSONObject extras;
    protected TSLocationCallback listener;

    /**
     * The values are copied once. The extras JSONObject is shared by reference with the builder's
     * caller.
     */
    protected SingleLocationRequest(Builder<?> builder) {
        context = builder.context;
        desiredAccuracy = builder.desiredAccuracy;
        extras = builder.extras;
        listener = builder.callback;
    }

    /**
     * The casts hold because each subclass builder passes itself as T, so chained setters keep
     * returning the subclass type.
     */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {
        private final Context context;
        /**
         * 100 meters unless setDesiredAccuracy is called.
         */
        private int desiredAccuracy = 100;
        private JSONObject extras;
        private TSLocationCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public abstract SingleLocationRequest build();

        public T setDesiredAccuracy(int desiredAccuracy) {
            this.desiredAccuracy = desiredAccuracy;
            return (T) this;
        }

        public T setExtras(JSONObject extras) {
            this.extras = extras;
            return (T) this;
        }

        public T setCallback(TSLocationCallback callback) {
            this.callback = callback;
            return (T) this;
        }
    }
}
