package com.dorbefen.locationmanager.scheduler;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.dorbefen.locationmanager.adapter.TSConfig;

import java.util.Calendar;

/**
 * Plans the next ScheduleJobService run with Android's JobScheduler: at the next start or end of a
 * configured schedule, the job turns tracking on or off.
 */
public class TSScheduleManager {
    /**
     * There is one fixed id, so each schedule call replaces any earlier pending run.
     */
    private static final int JOB_ID = 1;
    private static TSScheduleManager instance;
    private final Context context;

    private TSScheduleManager(Context context) {
        this.context = context;
    }

    public static synchronized TSScheduleManager getInstance(Context context) {
        if (instance == null) {
            instance = new TSScheduleManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Replaces the planned run with one at the next change from the given state: the next end
     * while tracking is enabled, else the next start.
     */
    public void update(Calendar now, boolean enabled) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Cancelling first means that when no rule has an upcoming change, no job stays pending.
        jobScheduler.cancel(JOB_ID);

        Calendar next = null;
        for (String rule : TSConfig.getInstance(context).getSchedule()) {
            Calendar change = nextChange(new Schedule(rule), now, enabled);
            // The earliest change across all rules wins. On a tie, the first rule is kept.
            if ((change != null) && ((next == null) || change.before(next))) {
                next = change;
            }
        }
        if (next == null) {
            return;
        }
        PersistableBundle extras = new PersistableBundle();
        // The key that ScheduleJobService reads the new state under.
        extras.putBoolean(Schedule$TSScheduleManager.onStopJob(ScheduleJobService$Schedule.onStopJob("")), !enabled);
        // The delay is the gap from now. For example, a change at 08:00 seen at 07:30 waits
        // 1,800,000 ms.
        jobScheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(context, ScheduleJobService.class))
                .setMinimumLatency(next.getTimeInMillis() - now.getTimeInMillis())
                .setExtras(extras)
                .build());
    }

    private static Calendar nextChange(Schedule schedule, Calendar now, boolean enabled) {
        // A weekly schedule is tried from yesterday, for a window that runs past midnight, on
        // through the next week; a literal date has one window.
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_YEAR, -1);
        // Nine days covers yesterday, today and seven more, so every weekday is reached even when
        // today's window has passed.
        for (int i = 0; i < 9; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            schedule.updateDates(day);
            boolean applies = schedule.isLiteralDate() || schedule.containsDay(day.get(Calendar.DAY_OF_WEEK));
            Calendar change = enabled ? schedule.end : schedule.start;
            // after(now) skips a change that has already happened or is happening exactly now.
            if (applies && change.after(now)) {
                return (Calendar) change.clone();
            }
        }
        // Null means this rule has no future change in range, so the rule is ignored.
        return null;
    }
}
