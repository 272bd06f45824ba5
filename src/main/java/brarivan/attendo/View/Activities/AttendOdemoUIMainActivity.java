/*
 * Runs the onboarding demo: a ViewPager of demo pages with guest and organiser tabs, a next arrow,
 * and a skip link. Setup starts on the guest adapter at page 0; tapping the other tab builds a new
 * DemoPagerAdapter for that user type and resets both the pager and the dot indicator. The
 * page-change listener moves a "check" dot to match the current page, and skip opens
 * LandingActivity and closes this screen. The two selection flags are shared by setup and the tab
 * clicks.
 */
package brarivan.attendo.View.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import brarivan.attendo.Controller.Adapters.DemoPagerAdapter;
import brarivan.attendo.R;

public class AttendOdemoUIMainActivity extends FragmentActivity implements View.OnClickListener {

    ViewPager mDemoPager;
    DemoPagerAdapter mDemoPagerAdopter;
    private AttendOdemoUIMainActivity mActivity;
    Context mContext;

    TextView tvGuest, tvOrg, tvSkip_demo;
    View mViewDemoGuest, mViewDemoOrg;
    /**
     * After setup exactly one is true; they keep a tap on the tab already showing from rebuilding
     * its adapter.
     */
    private boolean isGuestSelected, isOrgSelected;
    /**
     * pgN_check is shown while page N-1 (zero-based) is selected. view_page8 is visible for the
     * guest demo and hidden for the organiser demo.
     */
    View pg1_check, pg1_uncheck,
            pg2_check, pg2_uncheck,
            pg3_check, pg3_uncheck,
            pg4_check, pg4_uncheck,
            pg5_check, pg5_uncheck,
            pg6_check, pg6_uncheck,
            pg7_check, pg7_uncheck,
            pg8_check, pg8_uncheck,
            view_page8;

    ImageView imgNext;
    /**
     * Stays null until a tab is tapped; the first adapter is built with the literal "guest"
     * instead.
     */
    String mUserType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendo_demo);
        Init();
    }

    private void Init() {
        mContext = this;
        mActivity = this;
        mDemoPager = findViewById(R.id.attendo_demo_pager);
        mViewDemoGuest = findViewById(R.id.view_demo_guest);
        mViewDemoOrg = findViewById(R.id.view_demo_org);
        tvGuest = findViewById(R.id.tv_demo_guest);
        tvOrg = findViewById(R.id.tv_demo_org);


        pg1_check = findViewById(R.id.pag1_check);
        pg1_uncheck = findViewById(R.id.pag1_uncheck);
        pg2_check = findViewById(R.id.pag2_check);
        pg2_uncheck = findViewById(R.id.pag2_uncheck);
        pg3_check = findViewById(R.id.pag3_check);
        pg3_uncheck = findViewById(R.id.pag3_uncheck);
        pg4_check = findViewById(R.id.pag4_check);
        pg4_uncheck = findViewById(R.id.pag4_uncheck);
        pg5_check = findViewById(R.id.pag5_check);
        pg5_uncheck = findViewById(R.id.pag5_uncheck);
        pg6_check = findViewById(R.id.pag6_check);
        pg6_uncheck = findViewById(R.id.pag6_uncheck);
        pg7_check = findViewById(R.id.pag7_check);
        pg7_uncheck = findViewById(R.id.pag7_uncheck);
        pg8_check = findViewById(R.id.pag8_check);
        pg8_uncheck = findViewById(R.id.pag8_uncheck);
        view_page8 = findViewById(R.id.view_pag8);
        imgNext = findViewById(R.id.img_next_demo);
        tvSkip_demo = findViewById(R.id.tv_skip_demo);
        imgNext.setOnClickListener(this);
        mViewDemoGuest.setOnClickListener(this);
        mViewDemoOrg.setOnClickListener(this);
        tvSkip_demo.setOnClickListener(this);
        setupPagerAdopter();

    }

    /**
     * Sets the initial state: guest adapter, page 0, guest flag on. The listener added here keeps
     * the dots in step with swipes and next taps.
     */
    private void setupPagerAdopter() {
        mDemoPagerAdopter = new DemoPagerAdapter(getSupportFragmentManager(), mContext, "guest");
        mDemoPager.setAdapter(mDemoPagerAdopter);
        mDemoPager.setCurrentItem(0);
        isGuestSelected=true;
        isOrgSelected=false;
        mDemoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        pg1_check.setVisibility(View.VISIBLE);
                        pg2_check.setVisibility(View.GONE);
                        break;

                    case 1:
                        pg1_check.setVisibility(View.GONE);
                        pg2_check.setVisibility(View.VISIBLE);
                        pg3_check.setVisibility(View.GONE);
                        break;
                    case 2:
                        pg2_check.setVisibility(View.GONE);
                        pg3_check.setVisibility(View.VISIBLE);
                        pg4_check.setVisibility(View.GONE);

                        break;
                    case 3:
                        pg3_check.setVisibility(View.GONE);
                        pg4_check.setVisibility(View.VISIBLE);
                        pg5_check.setVisibility(View.GONE);

                        break;
                    case 4:
                        pg4_check.setVisibility(View.GONE);
                        pg5_check.setVisibility(View.VISIBLE);
                        pg6_check.setVisibility(View.GONE);

                        break;
                    case 5:
                        pg5_check.setVisibility(View.GONE);
                        pg6_check.setVisibility(View.VISIBLE);
                        pg7_check.setVisibility(View.GONE);
                        break;
                    case 6:
                        pg6_check.setVisibility(View.GONE);
                        pg7_check.setVisibility(View.VISIBLE);
                        pg8_check.setVisibility(View.GONE);
                        break;
                    case 7:
                        pg7_check.setVisibility(View.GONE);
                        pg8_check.setVisibility(View.VISIBLE);
                        break;

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_skip_demo:
                startActivity(new Intent(mActivity, LandingActivity.class));
                finish();
                break;

            case R.id.view_demo_guest:

                // A tap on the current tab does nothing, so the user keeps their page.
                if (!isGuestSelected)

                {
                    // Done before the adapter swap: resetting to page 0 can jump several pages,
                    // and onPageSelected only clears neighbouring dots, so the stale dot is
                    // cleared here first.
                    StartPagerIndicator();
                    tvGuest.setVisibility(View.VISIBLE);
                    tvOrg.setVisibility(View.GONE);
                    mUserType = "guest";

                    // A fresh adapter for the chosen type replaces the old one, and the pager goes
                    // back to the first page.
                    mDemoPagerAdopter = new DemoPagerAdapter(getSupportFragmentManager(), mContext, mUserType);
                    mDemoPager.setAdapter(mDemoPagerAdopter);
                    mDemoPager.setCurrentItem(0);


                    isOrgSelected = false;
                    isGuestSelected = true;
                    view_page8.setVisibility(View.VISIBLE);

                }
                break;
            case R.id.view_demo_org:

                if (!isOrgSelected)

                {
                    StartPagerIndicator();
                    tvGuest.setVisibility(View.GONE);
                    tvOrg.setVisibility(View.VISIBLE);
                    mUserType = "organiser";
                    mDemoPagerAdopter = new DemoPagerAdapter(getSupportFragmentManager(), mContext, mUserType);
                    mDemoPager.setAdapter(mDemoPagerAdopter);
                    mDemoPager.setCurrentItem(0);

                    isGuestSelected = false;
                    isOrgSelected = true;
                    view_page8.setVisibility(View.GONE);
                }
                break;

            case R.id.img_next_demo:
                // On the last page, ViewPager clamps the index to the last item, so further taps
                // stay there.
                mDemoPager.setCurrentItem(mDemoPager.getCurrentItem() + 1);
                break;

            default:
                break;

        }
    }




    /**
     * Puts the indicator into its page-1 state by showing pg1_check and hiding every other check
     * dot.
     */
    private void StartPagerIndicator() {
        pg1_check.setVisibility(View.VISIBLE);
        pg2_check.setVisibility(View.GONE);
        pg3_check.setVisibility(View.GONE);
        pg4_check.setVisibility(View.GONE);
        pg5_check.setVisibility(View.GONE);
        pg6_check.setVisibility(View.GONE);
        pg7_check.setVisibility(View.GONE);
        pg8_check.setVisibility(View.GONE);
    }

}
