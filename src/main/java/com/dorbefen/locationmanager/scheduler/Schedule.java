/*
 * Parses a schedule string into either a set of weekday numbers or a literal date range, plus a
 * start and end time of day held in two Calendars. The constructor runs parse once: the day part
 * decides which mode applies, and the time part then sets hour and minute on both calendars. For
 * weekday schedules, isActiveAt calls updateDates to move start and end onto the tested day before
 * comparing, so the public start and end fields change with every test. Every separator, the date
 * pattern and the toString labels come from ScheduleStringCipher.decryptString.
 */
package com.dorbefen.locationmanager.scheduler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Schedule {
    /**
     * One formatter is shared by all instances and is used only by toString.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
    /**
     * A match against this pattern is what selects literal-date parsing for a day token.
     */
    private static Pattern pattern = Pattern.compile(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));

    /**
     * Compared against Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7; it stays empty
     * for literal-date schedules.
     */
    private List<Integer> days = new ArrayList<>();
    /**
     * Public and rewritten by updateDates, so a reader sees the window for whichever day was
     * tested last.
     */
    public Calendar start;
    public Calendar end;
    // True when the schedule names calendar dates instead of days of the week
    private boolean literalDate = false;

    public Schedule(String schedule) {
        super();
        parse(schedule);
    }

    private void parse(String schedule) {
        String[] tokens;
        // Index 0 is the day part and index 1 the time part; both are read below, so the input
        // must split into at least two tokens.
        String[] dayTokens = schedule.split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
        start = Calendar.getInstance(Locale.US);
        end = Calendar.getInstance(Locale.US);

        if (dayTokens[0].contains(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")))) {
            Matcher matcher = pattern.matcher(dayTokens[0]);
            if (matcher.matches()) {
                literalDate = true;
                // Fields 0 to 2 are year, month and day, and field 3 carries a time. Calendar
                // months start at zero, so a month field of 3 becomes 2 (March).
                String[] appliedDates = dayTokens[0].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
                start.set(Calendar.YEAR, Integer.parseInt(appliedDates[0]));
                start.set(Calendar.MONTH, Integer.parseInt(appliedDates[1])-1);
                start.set(Calendar.DAY_OF_MONTH, Integer.parseInt(appliedDates[2]));

                matcher = pattern.matcher(dayTokens[1]);
                if (matcher.matches()) {
                    String[] expiredDates = dayTokens[1].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
                    end.set(Calendar.YEAR, Integer.parseInt(expiredDates[0]));
                    end.set(Calendar.MONTH, Integer.parseInt(expiredDates[1])-1);
                    end.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expiredDates[2]));

                    // Rebuilds the time part from each date's fourth field, so the shared time
                    // parsing below takes the start time from the first date and the end time from
                    // the second.
                    dayTokens[1] = appliedDates[3] + ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")) + expiredDates[3];
                } else {
                    // With no second date, end takes the start date, so the window stays on one
                    // day unless the midnight rule below moves it.
                    end.set(Calendar.YEAR, start.get(Calendar.YEAR));
                    end.set(Calendar.MONTH, start.get(Calendar.MONTH));
                    end.set(Calendar.DAY_OF_MONTH, start.get(Calendar.DAY_OF_MONTH));
                }
            } else {
                // Inclusive range: bounds 2 and 6 add 2, 3, 4, 5 and 6, while a first bound above
                // the last adds nothing.
                tokens = dayTokens[0].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
                Integer firstDay = Integer.parseInt(tokens[0]);
                Integer lastDay = Integer.parseInt(tokens[1]);
                for (int i = firstDay; i <= lastDay; i++) {
                    days.add(i);
                }
            }
        } else {
            // Explicit list of day numbers; a token that is not an integer throws
            // NumberFormatException.
            tokens = dayTokens[0].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
            for (int i = 0; i < tokens.length; i++) {
                days.add(Integer.parseInt(tokens[i]));
            }
        }

        dayTokens = dayTokens[1].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));

        // Hour, then minute. Seconds and milliseconds are zeroed so that the current time taken by
        // getInstance does not shift the comparisons.
        tokens = dayTokens[0].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
        start.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
        start.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);

        tokens = dayTokens[1].split(ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")));
        end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(tokens[0]));
        end.set(Calendar.MINUTE, Integer.parseInt(tokens[1]));
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        // Handle midnight boundary-crossing events
        if ((literalDate) && (end.before(start))) {
            // For example, start 22:00 and end 02:00 on the same date move end to 02:00 on the
            // next day.
            end.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    public Boolean containsDay(int day) {
        return days.contains(Integer.valueOf(day));
    }

    public boolean isLiteralDate() {
        return literalDate;
    }
    /**
     * Start is inclusive and end is exclusive. For weekday schedules the window is first moved
     * onto cal's date, and cal's weekday must be in days.
     */
    public boolean isActiveAt(Calendar cal) {
        if (!literalDate) {
            updateDates(cal);
            if (!containsDay(cal.get(Calendar.DAY_OF_WEEK))) {
                return false;
            }
        }
        return !cal.before(start) && cal.before(end);
    }

    public void updateDates(Calendar cal) {
        if (literalDate) { return; }
        // Only the date moves; the hour and minute set by parse are kept.
        start.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        start.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        end.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        end.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        // A window such as 22:00 to 06:00 tested on day 100 becomes day 100 22:00 to day 101
        // 06:00.
        if (end.before(start)) {
            end.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * For weekday schedules, end is whatever the last updateDates call left there.
     */
    public boolean isExpired() {
        Calendar now = Calendar.getInstance(Locale.US);
        return now.after(end);
    }

    @Override
    public String toString() {
        // The labels are decrypted again on each call.
        return
            ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")) + dateFormat.format(start.getTime()) +
            ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")) + dateFormat.format(end.getTime()) +
            ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString("")) + days +
            ScheduleStringCipher.decryptString(ScheduleStringDecoder.decryptString(""))
            ;
    }

}
