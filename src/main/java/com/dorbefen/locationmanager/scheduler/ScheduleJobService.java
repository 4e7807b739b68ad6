/*
 * Runs as an Android scheduled job that reads a boolean extra from the job parameters. When
 * TSConfig has the scheduler enabled, it applies that value as the tracking state through
 * BackgroundGeolocation, posts a ScheduleEvent on the default EventBus and passes the current time
 * to TSScheduleManager.update. Otherwise it stops the service and returns.
 */
package com.dorbefen.locationmanager.scheduler;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.adapter.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ScheduleJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Boolean enabled = jobParameters.getExtras()
                .getBoolean(Schedule$TSScheduleManager.onStopJob(ScheduleJobService$Schedule.onStopJob("")));
        TSLog.logger.debug("");

        TSConfig config = TSConfig.getInstance(getApplicationContext());
        BackgroundGeolocation adapter = BackgroundGeolocation.getInstance(getApplicationContext(), new Intent());

        // Returning here skips the state change, the event and the TSScheduleManager update.
        if (!config.getSchedulerEnabled()) {
            TSLog.logger.warn(TSLog.warn(Schedule$TSScheduleManager.onStopJob(ScheduleJobService$Schedule.onStopJob(""))));
            stopSelf();
            return false;
        }

        TSLog.logger.info(TSLog.header(Schedule$TSScheduleManager.onStopJob(ScheduleJobService$Schedule.onStopJob(""))
                + enabled));
        config.setEnabled(enabled);
        if (enabled) {
            adapter.startOnSchedule();
        } else {
            adapter.stopOnSchedule();
        }

        EventBus.getDefault().post(new ScheduleEvent(enabled, config.toJson()));

        TSScheduleManager.getInstance(ScheduleJobService.this).update(
                Calendar.getInstance(Locale.US),
                config.getEnabled()
        );

        // Passing false means no reschedule is requested, and the job is already over when true is
        // returned.
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        TSLog.logger.debug("");
        // Returning true asks the system to reschedule the job after it is stopped.
        return true;
    }
}
