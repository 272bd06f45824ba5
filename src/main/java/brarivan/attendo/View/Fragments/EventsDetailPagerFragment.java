/*
 * Shows one event's details as tabbed pages in a ViewPager, under a title bar whose text and QR
 * button follow the selected tab. Init, run from onViewCreated, binds the views; onActivityCreated
 * then reads the event and its type from the arguments, builds the adapter and tabs, wires the
 * listeners and picks the first page shown. The QR button opens a QR listing for the event, and
 * the share button builds a short dynamic link and hands it to the system share chooser. imgQr,
 * img_share, imgInfo and mEventTypeSecondary are public static, so they hold whatever the latest
 * instance stored and other classes can reach them.
 */
package brarivan.attendo.View.Fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import fr.arnaudguyon.smartfontslib.FontTextView;

import brarivan.attendo.Controller.Adapters.EventsDetailPagerAdapter;
import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Events;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.Utility;

public class EventsDetailPagerFragment extends Fragment implements View.OnClickListener {
    private ViewPager detail_VP;
    private TabLayout tabs;
    Globals mGlobal;
    Events mEvent;
    FontTextView mTvTitle;
    FragmentActivity mActivity;
    ImageView imgBack;
    /**
     * Static, so each Init overwrites them with the widgets of the newest view; onClick tells the
     * buttons apart by comparing against these fields.
     */
    public static ImageView imgQr, img_share, imgInfo;
    String mEventType;
    private EventsDetailPagerAdapter eventsDetailPagerAdapter;
    /**
     * Filled from the SECONDARYTYPE argument; Bundle.getString returns null for a missing key, so
     * "" is set only when the read itself throws.
     */
    public static String mEventTypeSecondary = "";
    Context mContext;
    private String shareBody;
    private String base64;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not resolved against the
        // container.
        return inflater.inflate(R.layout.events_detail_main_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, which relies on every view bound here.
        Init(view);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String viewToGo = (String) getArguments().get("view_to_go");
        // event_type must be present: showhideQR calls equals on it directly.
        mEventType = getArguments().getString("event_type");
        mEvent = (Events) getArguments().getSerializable("EVENT");
        try {
            mEventTypeSecondary = getArguments().getString("SECONDARYTYPE");
        } catch (Exception e) {
            e.printStackTrace();
            mEventTypeSecondary = "";
        }

        // Builds pages and tabs before the tab listener exists, so SetUpViewPager itself colours
        // the current tab and sets the title for the first page.
        SetUpViewPager(mEvent);
        // Calling super keeps the pager following the tab; the extra work tints the selected icon
        // green, updates the title and recomputes QR visibility.
        tabs.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(detail_VP) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(R.color.apple_green));
                mTvTitle.setText(eventsDetailPagerAdapter.getPageTitle(tab.getPosition()));
                // Only the first page may show the QR button; every other page hides it.
                if (tab.getPosition() == 0)
                    showhideQR();
                else
                    imgQr.setVisibility(View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                ((ImageView) tab.getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(R.color.black));

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                super.onTabReselected(tab);
            }

        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the back icon before popping the back stack.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgBack.setVisibility(View.GONE);
                        mActivity.onBackPressed();
                    }
                });
            }
        });
        // "exhibitor" opens the second page (index 1); any other value, such as the empty string
        // the exhibitor events list sends, stays on page 0. A change of page fires onTabSelected,
        // which refreshes the title and QR button.
        if (getArguments().getString("view_to_go").equals("exhibitor"))
            detail_VP.setCurrentItem(1);
        else
            detail_VP.setCurrentItem(0);
    }

    private View Init(View v) {
        mActivity = getActivity();
        mContext = getActivity();
        // The application object must be a Globals, or this cast throws.
        mGlobal = (Globals) mActivity.getApplicationContext();
        tabs = v.findViewById(R.id.tabs);
        detail_VP = v.findViewById(R.id.detail_pager);
        mTvTitle = v.findViewById(R.id.tv_title);
        imgBack = v.findViewById(R.id.img_back);
        imgQr = v.findViewById(R.id.img_qr);
        img_share = v.findViewById(R.id.img_share);
        imgInfo = v.findViewById(R.id.img_info);

        // Both buttons go to this fragment's onClick.
        imgQr.setOnClickListener(this);
        img_share.setOnClickListener(this);
        return v;
    }

    private void SetUpViewPager(Events event) {
        int previousPagerIndex = detail_VP.getCurrentItem();
        eventsDetailPagerAdapter = new EventsDetailPagerAdapter(getChildFragmentManager(), mContext, mEventType, event);
        detail_VP.setAdapter(eventsDetailPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so swiping does not
        // rebuild their fragments.
        detail_VP.setOffscreenPageLimit(3);
        tabs.setupWithViewPager(detail_VP);
        // setupWithViewPager has just created one tab per adapter page; each gets the adapter's
        // custom view, which holds the img_tab icon the listener tints.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            tab.setCustomView(eventsDetailPagerAdapter.getTabView(i));
        }
        ((ImageView) tabs.getTabAt(detail_VP.getCurrentItem()).getCustomView().findViewById(R.id.img_tab)).setColorFilter(getResources().getColor(R.color.apple_green));
        mTvTitle.setText(eventsDetailPagerAdapter.getPageTitle(detail_VP.getCurrentItem()));
        showhideQR();
    }

    private void showhideQR() {
        // The QR button shows only when three things hold: the type is "Ongoing Events" or
        // "Upcoming Events", the active user is an "organiser", and the event's user_id equals
        // that user's id. A "Participated Events" page always hides it.
        if (mEventType.equals("Ongoing Events") || mEventType.equals("Upcoming Events")) {
            if (mGlobal.mActiveUser.getUser_type().equals("organiser") && mEvent.getUser_id().equals(mGlobal.mActiveUser.getUser_id()))
                imgQr.setVisibility(View.VISIBLE);
            else
                imgQr.setVisibility(View.GONE);


        } else
            imgQr.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == imgQr) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("EVENT", mEvent);
            // The QR listing gets the same event under the same "EVENT" key.
            Utility.ReplaceFragment(new QrListing_fragment(), mActivity.getSupportFragmentManager(), mBundle);
        } else if (v == img_share) {
            shareEvent();
        }
    }

    /**
     * Encodes the event id into a web URL, asks Firebase Dynamic Links to shorten it
     * asynchronously, and opens a share chooser only once the short link arrives.
     */
    private void shareEvent() {
        url = "";
        base64 = "";
        try {
            // The id gets an "@" prefix before encoding; for id "12" the bytes of "@12" encode to
            // "QDEy", giving a URL ending in "detail/_QDEy".
            byte[] data = ("@" + mEvent.getEvent_id()).getBytes("UTF-8");
            // NO_WRAP: no line break at the end, which would break the link's path
            base64 = Base64.encodeToString(data, Base64.NO_WRAP);
            Log.d("Base64", ">>>>>>>>>>>>>>>>>>>>>>" + base64 + "<<<<<<<<<<<<<<<<<<<<<");
            url = "http://web.example//public_event/detail/_" + base64;
            Log.d("url", ">>>>>>>>>>>>>>>>>>>>>>" + url + "<<<<<<<<<<<<<<<<<<<<<");
        } catch (Exception e) {
            // If encoding throws, url stays "" and the link request below is still sent with it.
            e.printStackTrace();
        }

        shareBody = "";
        Log.d("Sharing link", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // The social meta tags give the link preview the event's name, description and photo.
        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix("https://links.example")
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID")
                        .build())
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("YOUR_ANDROID_PACKAGE_NAME")
                        .build())
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(mEvent.getEvent_name())
                        .setDescription(mEvent.getEvent_description())
                        .setImageUrl(Uri.parse("https://api.example/images/" + mEvent.getEvent_photo()))
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(mActivity, new OnCompleteListener<ShortDynamicLink>() {
                    // The listener is registered against mActivity, so the Task API drops it when
                    // that activity stops.
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is only logged.
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            // LOGS TO CHECK WHAT IS RETURNED
                            Log.d("shortLink", shortLink.toString());
                            Log.d("flowchartLink", flowchartLink.toString());

                            // The short link becomes the whole shared text.
                            shareBody = shortLink.toString();
                            // getPath and getQuery can return null; these try blocks keep such a
                            // null from ending the share before the chooser opens.
                            try {
                                Log.d("shortLink.getPath()", shortLink.getPath().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.d("shortLink.getQuery()", shortLink.getQuery());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Plain-text share, with the event name as subject and the short link
                            // as body.
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mEvent.getEvent_name());
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            // through the activity, as the fragment may be gone by now
                            mActivity.startActivity(Intent.createChooser(sharingIntent, "Share Event"));

                        } else {
                            // Error
                            Log.d("url", ">>>>>>>>>>>>>>>>>>>>>>Unable to create share able link.<<<<<<<<<<<<<<<<<<<<<");
                            // Calling getResult on a failed task throws, so both diagnostics are
                            // wrapped.
                            try {
                                Log.d("error", task.getResult().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.d("error", task.getException().getMessage().toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Empties the parent container before the view is torn down; a null parent throws and is
        // only logged.
        try {
            if (getView() != null) {
                ViewGroup parentViewGroup = (ViewGroup) getView().getParent();
                parentViewGroup.removeAllViews();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }
}
