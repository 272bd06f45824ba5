/*
 * Shows an event's schedule as a vertical timeline of time and detail rows. When built as
 * editable, it also lets the user change a detail, delete an entry or pick a new time. Every
 * binding and the item count read entries through mEvent_schedule.getSchedule(), so edits go
 * straight into that Event_Schedule object, and only the three-argument constructor sets it. Text
 * edits are written back by a TextWatcher kept in the detail field's tag, and deletions go through
 * deleteSchedule. A picked time is formatted as 12-hour text and stored, then the schedule is
 * re-sorted and the list redrawn.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import brarivan.attendo.Model.Event_Schedule;
import brarivan.attendo.R;

import java.util.ArrayList;
import java.util.Calendar;

public class Schedule_Adapter extends
        RecyclerView.Adapter<Schedule_Adapter.ViewHolder> {

    Event_Schedule mEvent_schedule;
    Context mContext;
    FragmentActivity mActivity;
    ArrayList<Event_Schedule.Schedule> mSchedule;
    Schedule_Adapter.ViewHolder currentViewHolder;
    /**
     * Decides whether detail fields accept input and whether the delete and time-picking actions
     * are offered.
     */
    boolean mEditable;

    public Schedule_Adapter(FragmentActivity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
    }

    public Schedule_Adapter(FragmentActivity activity,
                            Event_Schedule event_schedule, boolean editable) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mEvent_schedule = event_schedule;
        mSchedule = event_schedule.getSchedule();
        mEditable = editable;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(mContext).inflate(
                R.layout.schedule_item, null);

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        Event_Schedule.Schedule objSchedule =
                mEvent_schedule.getSchedule().get(position);
        // The connector above the first row and the one below the last row are hidden, so the
        // timeline starts and ends at an entry. With three entries, row 0 hides its top line, row
        // 1 shows both lines and row 2 hides its end line.
        if (position == 0) {
            viewHolder.viewTimelineTop.setVisibility(View.INVISIBLE);
            viewHolder.viewTimelineEnd.setVisibility(View.VISIBLE);
        } else if (position == mEvent_schedule.getSchedule().size() - 1) {
            viewHolder.viewTimelineEnd.setVisibility(View.INVISIBLE);
            viewHolder.viewTimelineTop.setVisibility(View.VISIBLE);
        } else {
            viewHolder.viewTimelineEnd.setVisibility(View.VISIBLE);
            viewHolder.viewTimelineTop.setVisibility(View.VISIBLE);
        }

        // This check comes after the branches above because a single entry is both first and last.
        // The first branch alone would leave that row's end line visible.
        if (mEvent_schedule.getSchedule().size() == 1) {
            viewHolder.viewTimelineEnd.setVisibility(View.INVISIBLE);
            viewHolder.viewTimelineTop.setVisibility(View.INVISIBLE);
        }

        try {
            viewHolder.tvTime.setText(mEvent_schedule.getSchedule().get(position).getTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The watcher of the row's earlier binding (kept in the field's tag) goes first, so the
        // text set below does not reach the entry the row showed before.
        if (viewHolder.tvDetatilScedule.getTag() instanceof TextWatcher)
            viewHolder.tvDetatilScedule.removeTextChangedListener((TextWatcher) viewHolder.tvDetatilScedule.getTag());
        try {
            viewHolder.tvDetatilScedule.setText(mEvent_schedule.getSchedule().get(position).getDetail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Read-only adapters disable the detail field so it cannot be typed into.
        viewHolder.tvDetatilScedule.setEnabled(mEditable);
        if (mEditable) {
            // The watcher writes each change into the entry at the position this row was bound to.
            // It is stored in the field's tag so the row's next binding can remove it.
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    viewHolder.tvTime.getText().toString().trim().equals("");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    mEvent_schedule.getSchedule().get(position).setDetail(s.toString());
                }
            };
            viewHolder.tvDetatilScedule.addTextChangedListener(watcher);
            viewHolder.tvDetatilScedule.setTag(watcher);
            viewHolder.imgDelete.setVisibility(View.VISIBLE);
            viewHolder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolder.tvDetatilScedule.setEnabled(false);
                    // deleteSchedule removes the entry at the position captured when this row was
                    // bound. notifyDataSetChanged then rebinds every row, so positions and the
                    // hidden timeline ends are recalculated.
                    mEvent_schedule.deleteSchedule(position);
                    notifyDataSetChanged();
                    viewHolder.tvDetatilScedule.setEnabled(true);
                }
            });

            viewHolder.vTiming.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    currentViewHolder = viewHolder;
                    // The picker opens at the current clock time, in 12-hour mode as the final
                    // false argument requests.
                    Calendar cal = Calendar.getInstance();
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int minute = cal.get(Calendar.MINUTE);
                    int second = cal.get(Calendar.SECOND);

                    TimePickerDialog tpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                            // Converts the 24-hour value to 12-hour text with a two-digit hour and
                            // minute. For example, 0:07 becomes "12:07 AM", 12:30 stays "12:30 PM"
                            // and 13:05 becomes "01:05 PM". AM or PM is chosen before the hour is
                            // changed, so noon and later read PM.
                            String AM_PM = (hourOfDay >= 12) ? "PM" : "AM";
                            String selectedtime = "";
                            if (hourOfDay == 0) {
                                hourOfDay = 12;
                            }

                            if (hourOfDay > 12) {
                                hourOfDay = hourOfDay - 12;
                            }
                            String hour = String.valueOf(hourOfDay);
                            hour = hour.length() > 1 ? hour : "0" + hour;
                            String min = String.valueOf(minute);
                            min = min.length() > 1 ? min : "0" + min;
                            selectedtime = hour + ":" + min + " " + AM_PM;
                            viewHolder.tvTime.setText(selectedtime);
                            // The new time is stored in the model and the schedule re-sorted.
                            // Every row is then rebound, because the edited entry may have moved
                            // to another position.
                            mEvent_schedule.getSchedule().get(position).setTime(selectedtime);
                            mEvent_schedule.sortSchedule();
                            notifyDataSetChanged();
                        }
                    }, hour, minute, second, false);
                    tpd.setAccentColor(mActivity.getResources().getColor(R.color.cpd_green));
                    tpd.show(mActivity.getFragmentManager(), "");
                }
            });

        } else {
            viewHolder.imgDelete.setVisibility(View.GONE);

        }

    }

    @Override
    public int getItemCount() {
        // The count is zero when the event has no schedule list.
        int size = 0;
        if (mEvent_schedule.getSchedule() != null)
            size = mEvent_schedule.getSchedule().size();
        return size;
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView hands a recycled
     * holder back only to the same position.
     */
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    /**
     * Holds the child views of one schedule_item row. viewTimelineTop and viewTimelineEnd are the
     * connectors shown or hidden per position.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDetatilScedule, tvTime;
        View vTiming, viewTimelineTop, viewTimeline, viewTimelineEnd, imgDelete;


        public ViewHolder(View itemView) {
            super(itemView);
            imgDelete = itemView.findViewById(R.id.img_delete_schedule);
            tvDetatilScedule = (TextView) itemView.findViewById(R.id.tv_timing_detail);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            vTiming = itemView.findViewById(R.id.view_timing);
            viewTimelineTop = itemView.findViewById(R.id.view_timeline_top);
            viewTimelineEnd = itemView.findViewById(R.id.view_timeline_end);
            viewTimeline = itemView.findViewById(R.id.view_timeline);
        }
    }
}
