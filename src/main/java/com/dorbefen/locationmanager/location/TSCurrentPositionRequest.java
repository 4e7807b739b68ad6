/*
 * Builds a single-position location request that, given a positive maximum age, can answer at once
 * from the last known fix. The builder carries that age into the constructor.
 */
package com.dorbefen.locationmanager.location;

import android.content.Context;
import android.location.Location;

import com.dorbefen.locationmanager.ActivityRecognitionService;
import com.dorbefen.locationmanager.LocationService;

public class TSCurrentPositionRequest extends SingleLocationRequest {
    private Long maximumAge;

    protected TSCurrentPositionRequest(Builder builder) {
        super(builder);
        type = 2;
        maximumAge = builder.maximumAge;

        // The default of zero skips reuse of the cached fix; the Long is unboxed here, so it must
        // not be null.
        if (maximumAge > 0L) {
            Location location = TSLocationManager.getInstance(context).getLastLocation();
            // The cached fix is delivered only if it exists, is no older than maximumAge and has
            // accuracy at or below desiredAccuracy; otherwise nothing is sent from here.
            if ((location != null) && (LocationService.locationAge(location) <= maximumAge) && (location.getAccuracy() <= desiredAccuracy)) {
                state = 0;
                TSLocation tsLocation = new TSLocation(context, location, ActivityRecognitionService.getLastActivity());
                if (extras != null) {
                    tsLocation.setExtras(extras);
                }
                listener.onLocation(tsLocation);
            }
        }
    }

    public long getMaximumAge() {
        return maximumAge;
    }


    public static class Builder extends SingleLocationRequest.Builder<Builder> {
        private Long maximumAge = 0L;

        public Builder(Context context) {
            super(context);
        }

        @Override
        public TSCurrentPositionRequest build() {
            return new TSCurrentPositionRequest(this);
        }

        public Builder setMaximumAge(Long maximumAge) {
            this.maximumAge = maximumAge;
            return this;
        }
    }
}
