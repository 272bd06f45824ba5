/*
 * Keeps an event's schedule as time-and-detail entries ordered by clock time. addSchedule appends
 * a blank entry and re-sorts. sortSchedule parses each time with the pattern hh:mm a, and it
 * raises timingsSame when two parsed times compare equal. isTimingsSame re-sorts before answering,
 * so it reflects the current times.
 */
package brarivan.attendo.Model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Event_Schedule {

    ArrayList<Schedule> schedule = new ArrayList<Event_Schedule.Schedule>();

    /**
     * Reset to false at the start of each sort and set only from inside the comparator.
     */
    boolean timingsSame = false;

    public ArrayList<Schedule> getSchedule() {
        return schedule;
    }

    public void setSchedule(ArrayList<Schedule> schedule) {
        this.schedule = schedule;
    }

    public void addSchedule() {
        schedule.add(schedule.size(), new Schedule());
        sortSchedule();
    }

    /**
     * Removes by index without re-sorting; an index outside 0 to size-1 throws
     * IndexOutOfBoundsException.
     */
    public void deleteSchedule(int deletedPosition) {
        schedule.remove(deletedPosition);
    }

    public void sortSchedule() {
        timingsSame = false;
        Collections.sort(schedule, new Comparator<Schedule>() {
            @Override
            public int compare(Schedule lhs, Schedule rhs) {
                try {
                    // A time that fails to parse, such as a new Schedule's empty default, goes to
                    // the catch and counts as equal without setting the flag. Example: 12:05 AM
                    // parses as five past midnight and sorts before 09:30 AM.
                    if (new SimpleDateFormat("hh:mm a").parse(lhs.getTime()).compareTo(new SimpleDateFormat("hh:mm a").parse(rhs.getTime())) == 0)
                        timingsSame = true;  //because we will check that both same timings are exists in schedule

                    return new SimpleDateFormat("hh:mm a").parse(lhs.getTime()).compareTo(new SimpleDateFormat("hh:mm a").parse(rhs.getTime()));
                } catch (ParseException e) {
                    return 0;
                }
            }
        });
    }

    public boolean isTimingsSame() {
        sortSchedule();
        return timingsSame;
    }

    public void setTimingsSame(boolean timingsSame) {
        this.timingsSame = timingsSame;
    }

    /**
     * Being an inner class, each Schedule is tied to an Event_Schedule instance and must be
     * created through one.
     */
    public class Schedule {
        String time = "";
        String detail = "";

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }

        @Override
        public String toString() {
            return "Schedule{" +
                    "time='" + time + '\'' +
                    ", detail='" + detail + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "Event_Schedule{" +
                "schedule=" + schedule +
                '}';
    }
}
