/*
 * Backs an expandable list of notifications grouped under header strings. listHeaders fixes the
 * group order, and each header is the key into dataHM for that group's children. A group and child
 * position therefore resolve through the header first, then the list index. Child rows are
 * inflated once, keep their views in a ViewHolderChild stored as the tag, and are filled by
 * InitChildern on every bind. Read state is shaded only when the active user, taken from the
 * application-wide Globals, is a guest.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Notifications;
import brarivan.attendo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationsAdapter extends BaseExpandableListAdapter
{
    private Context context;
    private List<String> listHeaders;
    /**
     * Every header in listHeaders needs an entry here, because getChild and getChildrenCount look
     * it up without a null check.
     */
    private HashMap<String, ArrayList<Notifications>> dataHM;
    Globals globals;

    public NotificationsAdapter(Context mContext, List<String> mHeaders, HashMap<String, ArrayList<Notifications>> mDataHm)
    {
        this.context = mContext;
        this.listHeaders = mHeaders;
        this.dataHM = mDataHm;

        // The application context must be the Globals class, since it is cast here to reach the
        // active user.
        globals = (Globals) mContext.getApplicationContext();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return dataHM.get(listHeaders.get(groupPosition)).get(childPosition);
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        View v = convertView;

        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.notification_list_item_child, null);
            // Only freshly inflated views get a holder; recycled convertViews reuse the one
            // already stored in their tag.
            v.setTag(new ViewHolderChild(v));
        }

        InitChildern((ViewHolderChild) v.getTag(), childPosition, groupPosition);
        return v;
    }

    private void InitChildern(ViewHolderChild h, int childPosition, int groupPosition)
    {
        Notifications notifications = (Notifications) getChild(groupPosition, childPosition);

        ImageLoader.getInstance().displayImage("https://app-host.example/images/" + notifications.getNotification_picture(), h.imgUser);

        h.tvName.setText(notifications.getNotification_name());
        h.tvSubject.setText(notifications.getNotification_subject());

        // For a guest, notifications whose read status is "yes" get a white background and all
        // others get very light grey. Other user types skip this block entirely.
        if (globals.mActiveUser.getUser_type().equals("guest"))
        {
            if (notifications.getNotification_read_status().equals("yes"))
                h.mNotiView.setBackgroundColor(context.getResources().getColor(R.color.white));
            else
                h.mNotiView.setBackgroundColor(context.getResources().getColor(R.color.very_light_grey));
        }
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        return dataHM.get(listHeaders.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return listHeaders.get(groupPosition);
    }

    @Override
    public int getGroupCount()
    {
        return listHeaders.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        String headerTitle = (String) getGroup(groupPosition);
        View v = convertView;

        if (v == null)
        {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Header rows keep no holder, so the title view is looked up on every bind.
            v = infalInflater.inflate(R.layout.notification_list_header_item, null);
        }

        FontTextView lblListHeader = (FontTextView) v.findViewById(R.id.tv_header);
        lblListHeader.setText(headerTitle);

        return v;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Ids are just positions, and hasStableIds reports false, so ids are not preserved across
        // data changes.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Every child can be selected, so the list delivers child click events for all rows.
        return true;
    }

    protected class ViewHolderChild
    {
        private ImageView imgUser;
        private FontTextView tvName;
        private FontTextView tvSubject;
        private View mNotiView;

        public ViewHolderChild(View itemView)
        {
            imgUser = (ImageView) itemView.findViewById(R.id.img_user);
            tvName = (FontTextView) itemView.findViewById(R.id.tv_name);
            tvSubject = (FontTextView) itemView.findViewById(R.id.tv_subject);
            mNotiView = itemView.findViewById(R.id.view_notification);
        }
    }
}
