/*
 * Fills an adapter-backed list with one row per user, showing picture, name, email and profession.
 * getView reuses recycled rows and caches their child views in a ViewHolder kept as the row's tag,
 * then initializeViews copies the user's fields into those views. The list passed in is kept by
 * reference, not copied, so the adapter always reads its current contents.
 */
package brarivan.attendo.Controller.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.FragmentActivity;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Model.User;
import brarivan.attendo.R;

import java.util.ArrayList;

public class Analytics_ExVisitorAdapter extends BaseAdapter {

    ArrayList<User> mVisitorList;
    private LayoutInflater layoutInflater;
    private Context context;

    FragmentActivity activity;

    public Analytics_ExVisitorAdapter(Context context, FragmentActivity activity, ArrayList<User> list) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.activity = activity;
        mVisitorList = list;
    }

    @Override
    public int getCount() {
        return mVisitorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisitorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // inflate the layout
        if (convertView == null) {
            // A new row is inflated only when no recycled view is offered; the holder stored as
            // its tag spares the findViewById calls on every later reuse.
            convertView = layoutInflater.inflate(R.layout.visitor_list_item, null);
            convertView.setTag(new ViewHolder(convertView));
        }

        initializeViews((ViewHolder) convertView.getTag(), mVisitorList.get(position));

        return convertView;
    }

    private void initializeViews(ViewHolder holder, User user) {

        // The user's picture field is appended to a fixed image base URL and loaded into the
        // circular view by the shared image loader.
        ImageLoader.getInstance().displayImage("https://app.example/images/" + user.getPicture(), holder.imgUser);
        holder.tvUsername.setText(user.getUser_name());
        holder.tvEmail.setText(user.getEmail());
        holder.tvProfession.setText(user.getProfession());

    }

    /**
     * Holds the four child views of one row, looked up once when that row is first inflated.
     */
    protected class ViewHolder {

        private CircularImageView imgUser;
        private FontTextView tvUsername;
        private FontTextView tvEmail;
        private FontTextView tvProfession;

        public ViewHolder(View view) {
            imgUser = (CircularImageView) view.findViewById(R.id.img_user);
            tvUsername = (FontTextView) view.findViewById(R.id.tv_username);
            tvEmail = (FontTextView) view.findViewById(R.id.tv_email);
            tvProfession = (FontTextView)view.findViewById(R.id.tv_profession);
        }
    }
}
