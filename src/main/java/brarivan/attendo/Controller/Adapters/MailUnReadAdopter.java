/*
 * Lists mails for one of two screens, chosen by the exact type string "Received Mail" or any other
 * value for sent mail. That type decides whether rows and filtering use the sender's or the
 * recipient's name. FilterList replaces the displayed list with matches from the full list, or
 * restores the full list when the filter is empty. It also toggles a "no records" view that the
 * caller supplies. A row tap is passed to the registered clickListener with the row's position in
 * the currently displayed list.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import brarivan.attendo.Model.EmailModel;
import brarivan.attendo.R;

import java.util.ArrayList;

public class MailUnReadAdopter extends RecyclerView.Adapter<MailUnReadAdopter.ViewHolder> {
    Context mContext;
    String ScreenType;
    public ArrayList<EmailModel> mEmails;
    /**
     * Starts as the same list object as mEmails and stays the full source for filtering.
     */
    ArrayList<EmailModel> mOrginalEmails;
    clickListener mListener;
    /**
     * Must be set by the caller before a non-empty filter is applied, because FilterList changes
     * its visibility.
     */
    public View imgNoRec;
    ViewHolder currentViewHolder;
    int lastPosition = -1;

    public MailUnReadAdopter(Context context, ArrayList<EmailModel> myList, String typeUnRead) {
        mContext = context;
        mEmails = myList;
        mOrginalEmails = myList;
        ScreenType = typeUnRead;
    }

    // Keeps mails whose name (sender or recipient, depending on the screen) or subject contains the text
    public void FilterList(String filterText) {
        // An empty filter restores the full list without touching imgNoRec.
        if (filterText.isEmpty()) {
            mEmails = mOrginalEmails;
        } else {
            mEmails = new ArrayList<>();
            if (ScreenType.equals("Received Mail")) {
                for (EmailModel obj : mOrginalEmails) {
                    // Matching ignores case: "jo" matches a sender "John" or a subject "Job
                    // offer".
                    if (obj.getSender_name().toLowerCase().contains(filterText.toLowerCase()) || obj.getSubject().toLowerCase().contains(filterText.toLowerCase())) {
                        mEmails.add(obj);
                    }
                }
            } else {

                for (EmailModel obj : mOrginalEmails) {
                    if (obj.getRecipient_name().toLowerCase().contains(filterText.toLowerCase()) || obj.getSubject().toLowerCase().contains(filterText.toLowerCase())) {
                        mEmails.add(obj);
                    }
                }
            }
            if (mEmails.size() == 0) {
                imgNoRec.setVisibility(View.VISIBLE);
            } else {
                imgNoRec.setVisibility(View.GONE);
            }
        }
        notifyDataSetChanged();
    }

    public void setClickListener(clickListener listener) {
        mListener = listener;
    }

    /**
     * This constructor leaves mEmails and ScreenType null; getItemCount then reports zero rows.
     */
    public MailUnReadAdopter(Context context) {
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_recieved_mail, null);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (mEmails.size() > 0) {
             if (ScreenType.equals("Received Mail")) {
                // Only the exact value "no" marks a mail unread and bolds its row. Any other row is
                // set back to normal, since a recycled row may have been bold.
                if (mEmails.get(position).getIs_read().equals("no")) {
                    // setBold keeps the current typeface and adds bold; setNormal below rebuilds
                    // it with the normal style.
                    setBold(holder.tvFirstLetter);
                    setBold(holder.tvName);
                    setBold(holder.tvPreview);
                } else {
                    setNormal(holder.tvFirstLetter);
                    setNormal(holder.tvName);
                    setNormal(holder.tvPreview);
                }
                // The first character of the name is turned into a String for the letter badge.
                holder.tvFirstLetter.setText("" + mEmails.get(position).getSender_name().charAt(0));
                holder.tvName.setText(mEmails.get(position).getSender_name());
            } else {

                holder.tvFirstLetter.setText("" + mEmails.get(position).getRecipient_name().charAt(0));
                holder.tvName.setText(mEmails.get(position).getRecipient_name());
            }
            holder.tvPreview.setText(mEmails.get(position).getSubject());
            // created_at is split on spaces: the first part goes to tvTime and the second to
            // tvDate, so the value needs at least one space.
            holder.tvTime.setText(mEmails.get(position).getCreated_at().split(" ")[0]);
            holder.tvDate.setText(mEmails.get(position).getCreated_at().split(" ")[1]);

        }
    }

    private void setBold(TextView view) {
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
    }

    private void setNormal(TextView view) {
        view.setTypeface(Typeface.create(view.getTypeface(), Typeface.NORMAL));
    }

    @Override
    public int getItemCount() {
        if (mEmails != null) {
            return mEmails.size();
        }
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        View mVline;
        private View imgNoRecord;
        View imgUnread;
        TextView tvFirstLetter, tvName, tvPreview, tvTime, tvDate;
        View ItemMail, viewLine;

        public ViewHolder(View view) {
            super(view);

            tvFirstLetter = (TextView) view.findViewById(R.id.tv_em_re_first_letter);
            tvName = (TextView) view.findViewById(R.id.tv_em_re_name);
            tvPreview = (TextView) view.findViewById(R.id.tv_em_re_preview);
            tvTime = (TextView) view.findViewById(R.id.tv_em_re_time);
            tvDate = (TextView) view.findViewById(R.id.tv_em_re_date);
            ItemMail = view.findViewById(R.id.view_mail_item);
            imgNoRecord = view.findViewById(R.id.img_no_record);
            imgUnread = view.findViewById(R.id.img_unread);
            // Only a click listener is attached; the position it reports indexes mEmails, which
            // may be the filtered list.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(getPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Callback that FilterList's host or screen sets to react to row taps.
     */
    public interface clickListener {
        public void onItemClick(int position);
    }
}
