/*
 * Fetches the organisation's analytics for the active user and draws three charts from one reply.
 * Init binds the two WebViews and the bar chart first, and onActivityCreated then starts the
 * request through GetGraphData. onSuccess fills overAll, the twelve month fields and mArray_Graph
 * from the reply, then posts the drawing to the UI thread. Plott_Bar_Graph turns mArray_Graph into
 * bars on mChart1. A refused or malformed reply draws nothing.
 */
package brarivan.attendo.View.Fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;

import brarivan.attendo.Global.Globals;
import brarivan.attendo.Model.Graph;
import brarivan.attendo.R;
import brarivan.attendo.Utilities.HttpHelper;
import brarivan.attendo.Utilities.Utility;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows organiser analytics. Pie and line graphs are drawn into WebViews through Utility, and
 * event ratings into a bar chart.
 */
public class Graphs_Fragment extends Fragment implements HttpHelper.HttpCallback, OnChartValueSelectedListener {

    Context mContext;
    Activity mActivity;
    Globals mGlobal;

    /**
     * Gains one Graph per entry of "overall_feedback_analytics"; Init creates it, so each new view
     * starts empty.
     */
    ArrayList<Graph> mArray_Graph;
    BarChart mChart1;
    WebView pieWV,lineWV;

    /**
     * Registered-guest counts kept as strings, one per month, filled from positions 0 to 11 of
     * "new_comers_in_organisation". A month with no entry stays null and is passed to the line
     * graph as null.
     */
    String jan_guest,
 fab_guest,
 mar_guest,
 apr_guest,
 may_guest,
 jun_guest,
 jul_guest,
 aug_guest,
 sept_guest,
 oct_guest,
 nov_guest,
 dec_guest;

    /**
     * Stays null until a "true" response supplies "overall"; the graphs are drawn only once it is
     * set.
     */
    JSONObject overAll=null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graphs, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Init binds the views and mGlobal here, before onActivityCreated needs mGlobal for the
        // request.
        Init(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GetGraphData();
    }


    private void GetGraphData() {
        // The request names the active user and that user's organisation, both taken from the
        // shared Globals user.
        FormBody body = new FormBody.Builder()
                .add("user_id",mGlobal.mActiveUser.getUser_id())
                .add("organisation_id",mGlobal.mActiveUser.getOrganisation_id())
                .build();

        try {
            // An exception while starting the call is only printed, and no graph is drawn.
            HttpHelper.CallApi(mActivity,"https://events-backend.example/api/v0.1/get_organiser_analytics",body,Graphs_Fragment.this,false);
        }catch (Exception e){e.printStackTrace();}

    }

    private View Init(View view) {

        mActivity = getActivity();
        mContext = getActivity();
        mArray_Graph=new ArrayList<>();
        mGlobal=(Globals)mActivity.getApplicationContext();
        pieWV=(WebView)view.findViewById(R.id.pie_wv);
        lineWV=(WebView) view.findViewById(R.id.line_wv);
        mChart1=(BarChart) view.findViewById(R.id.bar_chart);

        // JavaScript is switched on in both WebViews before Utility draws the pie and line graphs
        // into them.
        pieWV.getSettings().setJavaScriptEnabled(true);
        lineWV.getSettings().setJavaScriptEnabled(true);
        return view;

    }

    /**
     * The body is empty, so a network failure leaves all three charts blank.
     */
    @Override
    public void onFailure(Call call, IOException e) {
    }

    @Override
    public void onSuccess(Call call, String res) {

        try {
            Log.d("Response . . . . . .",res);
            JSONObject jsonObject=new JSONObject(res);
            // Status is compared with the string "true", and "overall" must then be present, or
            // the JSONException skips all drawing.
            if(jsonObject.getString("status").equals("true")){
                overAll=jsonObject.getJSONObject("overall");

                // For example, an array of 12 entries fills jan_guest through dec_guest, and a
                // 13th falls to the default case and is dropped. With only 5 entries, June through
                // December stay null.
                JSONArray newComers_array=jsonObject.getJSONArray("new_comers_in_organisation");
                for(int i=0;i<newComers_array.length();i++){

                    JSONObject newComersObj=newComers_array.getJSONObject(i);

                    // entries are ordered by month, January first
                    switch (i) {
                        case 0:
                            jan_guest=newComersObj.getString("registered_guests");
                            break;
                        case 1:
                            fab_guest=newComersObj.getString("registered_guests");
                            break;
                        case 2:
                            mar_guest=newComersObj.getString("registered_guests");
                            break;
                        case 3:
                            apr_guest=newComersObj.getString("registered_guests");
                            break;
                        case 4:
                            may_guest=newComersObj.getString("registered_guests");
                            break;
                        case 5:
                            jun_guest=newComersObj.getString("registered_guests");
                            break;
                        case 6:
                            jul_guest=newComersObj.getString("registered_guests");
                            break;
                        case 7:
                            aug_guest=newComersObj.getString("registered_guests");
                            break;
                        case 8:
                            sept_guest=newComersObj.getString("registered_guests");
                            break;
                        case 9:
                            oct_guest=newComersObj.getString("registered_guests");
                            break;
                        case 10:
                            nov_guest=newComersObj.getString("registered_guests");
                            break;
                        case 11:
                            dec_guest=newComersObj.getString("registered_guests");
                            break;
                        default:
                            break;
                    }

                }

                // One Graph per event in the feedback list.
                JSONArray array=jsonObject.getJSONArray("overall_feedback_analytics");
                // Each entry must hold "event_name", "event_overall_rating" and "event_date". A
                // missing key throws after overAll is already set, so the catch skips the drawing
                // post below.
                for(int j=0;j<array.length();j++){
                    JSONObject dataObj=array.getJSONObject(j);

                    Graph graph=new Graph();
                    graph.setEvent_name(dataObj.getString("event_name"));
                    graph.setEvent_rating(dataObj.getString("event_overall_rating"));
                    graph.setEvent_Date(dataObj.getString("event_date"));
                    mArray_Graph.add(graph);
                }
            }

            // A refusal (status not "true") gives no figures, so nothing is drawn.
            if (overAll == null) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The pie graph takes four totals paired in order with four labels: grand
                        // total, expected, interested and arrived. A missing key here throws and
                        // skips both later charts too.
                        Utility.ShowPieGraph(overAll.getString("grand_total_Guests"),overAll.getString("total_expected_Guests"),overAll.getString("total_interested_Guests"),overAll.getString("total_arrived_Guests"),"Total Guests","Expected Guests","Interested Guests","Attended Guests",pieWV);
                        // The line graph takes twelve month values and twelve labels, matched
                        // position for position.
                        Utility.ShowLineGraph(jan_guest,fab_guest,mar_guest,apr_guest,may_guest,jun_guest,jul_guest,aug_guest,sept_guest,oct_guest,nov_guest,dec_guest,"Jan","Feb","Mar","Apr","May","Jun","July","Aug","Sept","Oct","Nov","Dec",lineWV);
                        // The bar chart is built last, from the same list filled in onSuccess.
                        Plott_Bar_Graph(mArray_Graph);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });



        }catch (JSONException e){e.printStackTrace();}
    }

    private void Plott_Bar_Graph(ArrayList<Graph> graph_list) {

        ArrayList<BarEntry> yVals = new ArrayList<>();
        ArrayList<String> xVals=new ArrayList<>();

        // Each Graph with a numeric rating becomes one bar, with its list position as the x index
        // and its event name as the x label.
        if (graph_list != null || !graph_list.equals("")) {
            for (int i = 0; i < graph_list.size(); i++) {
                String eventDate = graph_list.get(i).getEvent_Date();
                String rating = graph_list.get(i).getEvent_rating();
                // The rating string is parsed as a float. For example, "4.5" at position 0 gives a
                // bar of 4.5 at x 0; an empty or non-numeric rating gives no bar, only the label.
                try {
                    yVals.add(new BarEntry(Float.parseFloat(rating), i));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A label is added even when the rating fails to parse, so labels keep matching
                // list positions and a skipped bar leaves an empty slot.
                xVals.add(graph_list.get(i).getEvent_name());
            }
        }

        // All bars form one data set labelled "Ratings", and BarData pairs it with the x labels.
        BarDataSet set1 = new BarDataSet(yVals, "Ratings");
        mChart1.setData(new BarData(xVals, set1));
        set1.setColors(ColorTemplate.COLORFUL_COLORS);
        // A spacing of 70 percent leaves wide gaps between the bars.
        set1.setBarSpacePercent(70f);

    }

    /**
     * Both chart selection callbacks have empty bodies, so selecting a bar does nothing here.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
