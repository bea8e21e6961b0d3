/*
 * Runs a network speed test inside a fragment: a ping test, then a download test, then an upload
 * test against the nearest speed-test server. Live values appear on a pointer speedometer and on
 * three line charts, and the run ends with a summary of activity ratings that is saved through
 * SummaryReportDatabase. A tap on start goes through setSpeedMeterLayout, which checks
 * connectivity and then calls setChartPing. setChartPing starts a worker thread that waits for
 * GetSpeedTestHostsHandler, picks a server and polls the three test objects in one loop, posting
 * every view change back with activity.runOnUiThread. Status texts reach the host through
 * handlerToolbarTxt. Restart reruns setChartPing, and share turns the result layout into a JPEG
 * through ScreenSort.
 */
package com.bravoria.internet.speedmeter.vpn.free.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.MyApplication;
import com.bravoria.internet.speedmeter.vpn.free.R;
import com.bravoria.internet.speedmeter.vpn.free.Utils.AdManager;
import com.bravoria.internet.speedmeter.vpn.free.Utils.ConnectionDetector;
import com.bravoria.internet.speedmeter.vpn.free.Utils.SummaryReportDatabase;
import com.github.anastr.speedviewlib.PointerSpeedometer;

import egcodes.com.speedtest.GetSpeedTestHostsHandler;
import egcodes.com.speedtest.test.HttpDownloadTest;
import egcodes.com.speedtest.test.HttpUploadTest;
import egcodes.com.speedtest.test.PingTest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint("ValidFragment")
public class PingFragment extends Fragment {
    /**
     * Root view inflated in onCreateView. The worker in setChartPing looks up text views and chart
     * containers on it, so setChartPing must not run before onCreateView.
     */
    View view;

    /**
     * Host used for every runOnUiThread post, for resources, dialogs and the database. It comes
     * from the two-argument constructor or from getActivity in onCreateView.
     */
    Activity activity;
    /**
     * Static, so every instance of this fragment shares it. The worker writes position from
     * getPositionByRate for each download or upload sample, and UI runnables read it later to move
     * the needle, so each runnable shows the value current when it runs. lastPosition only
     * receives a copy.
     */
    static int position,lastPosition;
    LinearLayout speedMeterLayout;
    LinearLayout summaryLayout;
    LinearLayout pindScreenSortLayout;
    RelativeLayout startLayout, speedIndicatorLayout;
    TextView networkIpName,startTxt;

    /**
     * Field list of the chosen server, taken from mapValue. Entries 0 and 1 parse as latitude and
     * longitude, entry 5 is checked against tempBlackList, and entry 6 is the ping host once
     * ":8080" is removed. It is null when the chosen key has no entry.
     */
    List<String> info;
    /**
     * Frames that loadingShow shows in turn; its length is where pos wraps. The summary reuses the
     * same drawables as one-to-five bars.
     */
    int[] loadingIcon = {R.drawable.line_1, R.drawable.line_2, R.drawable.line_3, R.drawable.line_4, R.drawable.line_5};


    /**
     * Loaded in onCreateView. downAnim is set on startLayout when that layout is hidden as testing
     * begins.
     */
    Animation topAnim, downAnim;

    ImageView loadingImage, webBrowsingLine,videoLQLine,videoHDLine, callSmsLine,gameLine;
    /**
     * Needle for live download and upload samples. Its values come from getPositionByRate, whose
     * scale runs from 0 to 450.
     */
    PointerSpeedometer pointerSpeedometer;
    /**
     * Formats every number on screen with at most two decimals and no trailing zeros. For example,
     * 12.0 becomes "12" and 3.14159 becomes "3.14".
     */
    DecimalFormat dec = new DecimalFormat("#.##");
    /**
     * Created lazily by setChartPing and reused across restarts once it has finished. It is set
     * back to null only when the host lookup times out, so the next run starts a fresh lookup.
     */
    GetSpeedTestHostsHandler getSpeedTestHostsHandler = null;
    /**
     * uploadAddr is the selected server's URL from mapKey; the upload test uses it as is, and the
     * download test uses it with the last path segment removed. netwrokName is the value
     * ConnectionDetector returned, and it is stored with each summary row.
     */
    String uploadAddr,netwrokName;
    LinearLayout pingLayout;
    LinearLayout pingLayoutButton;

    TextView setUnitHeader, setUnitTxt, setUnitMode;
    Button pingRestart,pingShare;
    /**
     * Index into loadingIcon, advanced by loadingShow every 500 ms.
     */
    int pos = 0;
    TextView webBrowsing,videoLQ,videoHD,callSms,game;

    LinearLayout chartPing,chartDownload,chartUpload;
    /**
     * Values compared with entry 5 of each server's field list; a match leaves that server out of
     * the nearest-server search. onCreateView recreates it empty.
     */
    HashSet<String> tempBlackList;
    /**
     * Distance in meters to the selected server, as Location.distanceTo returns it. It is 0.0 when
     * no server beat the starting bound.
     */
    double distance;



    public PingFragment() {
    }

    /**
     * Receives status texts for the host. Each message this class sends has what set to 10 and a
     * String obj such as "TESTING...", "SUMMARY" or "TESTING FAIL".
     */
    private Handler handlerToolbarTxt;

    /**
     * This is the only constructor that sets activity and handlerToolbarTxt. When the system
     * recreates the fragment through the no-arg constructor, onCreateView takes both from the host.
     */
    public PingFragment(Activity activity, Handler handler) {
        this.activity = activity;
        this.handlerToolbarTxt = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_ping, container, false);
        // Recovery path for a fragment built through the no-arg constructor. The cast needs the
        // host to be MainActivity; any other host throws ClassCastException here.
        if (activity == null) {
            activity = getActivity();
            handlerToolbarTxt = ((MainActivity) activity).handlerToolbarTxt;
        }

        tempBlackList = new HashSet<String>();
        topAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top);
        downAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.down);

        startLayout = view.findViewById(R.id.startLayout);

        networkIpName = view.findViewById(R.id.networkIpName);
        startTxt = view.findViewById(R.id.startTxt);
        loadingImage = view.findViewById(R.id.loadingImage);
        pingLayoutButton = view.findViewById(R.id.pingLayoutButton);
        speedIndicatorLayout = view.findViewById(R.id.speedIndicatorLayout);



        setUnitHeader = view.findViewById(R.id.setUnitHeader);
        setUnitTxt = view.findViewById(R.id.setUnitTxt);
        setUnitMode = view.findViewById(R.id.setUnitMode);

        speedMeterLayout = view.findViewById(R.id.speedMeterLayout);

        pingRestart = view.findViewById(R.id.pingRestart);
        pingShare = view.findViewById(R.id.pingShare);
        pindScreenSortLayout = view.findViewById(R.id.pindScreenSortLayout);
        summaryLayout = view.findViewById(R.id.summaryLayout);
        pingLayout = view.findViewById(R.id.pingLayout);


        webBrowsingLine = view.findViewById(R.id.webBrowsingLine);
        videoLQLine = view.findViewById(R.id.videoLQLine);
        videoHDLine = view.findViewById(R.id.videoHDLine);
        callSmsLine = view.findViewById(R.id.callSmsLine);
        gameLine = view.findViewById(R.id.gameLine);

        webBrowsing = view.findViewById(R.id.webBrowsing);
        videoLQ = view.findViewById(R.id.videoLQ);
        videoHD = view.findViewById(R.id.videoHD);
        callSms = view.findViewById(R.id.callSms);
        game = view.findViewById(R.id.game);
        // The results area stays hidden until a run ends, fails or times out.
        pingLayout.setVisibility(View.GONE);

        chartPing = view.findViewById(R.id.chartPing);
        chartDownload = view.findViewById(R.id.chartDownload);
        chartUpload = view.findViewById(R.id.chartUpload);
        pointerSpeedometer = view.findViewById(R.id.pointerSpeedometer);


        // Start tap: a connectivity check first, then the test itself.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                setSpeedMeterLayout();
            }
        });

        // Hides the result panels and reruns the test with no new connectivity check.
        pingRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestartPing();
            }
        });

        pingShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creates a new task on each tap, because an AsyncTask instance can execute only
                // once.
                new ScreenSort().execute();

            }
        });

        return view;
    }

    /**
     * Cycles through loadingIcon every 500 ms on MyApplication.handlerAds. pos wraps to 0 once it
     * reaches the array length. Each call schedules the next one, so once started the cycle keeps
     * posting itself until onDestroy removes it.
     */
    public void loadingShow() {

        if (pos == loadingIcon.length) {
            pos = 0;
        }


        // Posted with runOnUiThread so the ImageView is touched on the UI thread, whatever thread
        // runs loadingShow.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setImageDrawable(activity.getResources().getDrawable(loadingIcon[pos]));
            }
        });

        // pos++ runs in the delayed runnable before the recursive call, so the wrap check at the
        // top sees the new value. After frame index 4, pos becomes 5, which equals the array
        // length and resets to 0.
        MyApplication.handlerAds.postDelayed(new Runnable() {
            @Override
            public void run() {
                pos++;
                loadingShow();
            }
        }, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending callback and message on the shared MyApplication.handlerAds. This
        // stops the loadingShow chain and also removes anything else queued on that handler.
        MyApplication.handlerAds.removeCallbacksAndMessages(null);
    }


    /**
     * Start-button entry point. The test begins only when ConnectionDetector reports a connection.
     * Otherwise a dialog that cannot be dismissed by tapping outside offers Wi-Fi settings or a
     * retry.
     */
    private void setSpeedMeterLayout() {
        ConnectionDetector connectionDetector = new ConnectionDetector(activity);


        netwrokName = connectionDetector.isConnectingToInternet();

        // The code treats the string "not" as no connection. Any other value counts as connected
        // and is kept as the network name for the summary row.
        if (!netwrokName.equals("not")) {

            startTxt.setText("Loading");
            startTxt.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            startTxt.setBackgroundResource(R.drawable.loading_round_border);
            loadingImage.setVisibility(View.VISIBLE);
            // Starts the self-repeating frame cycle on MyApplication.handlerAds; onDestroy is what
            // stops it.
            loadingShow();

            setChartPing();

            // Global flag raised while a test runs; the summary step clears it when a run
            // completes.
            MyApplication.pingStart = true;
        } else {

            new AlertDialog.Builder(activity)
                    .setTitle("No internet found")
                    .setMessage("Please start your internet connection")
                    .setCancelable(false)
                    .setPositiveButton("Start", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Opens the system Wi-Fi settings. The dialog closes, and no test
                            // starts until start is tapped again.
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    })
                    .setNegativeButton("Re-try", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Reruns the check, which shows a new dialog if the device is still
                            // offline.
                            setSpeedMeterLayout();
                        }
                    })
                    .show();
        }
    }


    /**
     * Starts one speed-test run on a new background thread and returns at once. view, activity and
     * handlerToolbarTxt must already be set, so it can only run after onCreateView.
     */
    public void setChartPing() {
        // Resets the needle on the calling thread before the worker starts.
        pointerSpeedometer.speedTo(0.00f);

        // The host lookup starts only while the field is null. A later run reuses a finished
        // lookup, so the waiting loop below exits at once.
        if (getSpeedTestHostsHandler == null) {
            getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            getSpeedTestHostsHandler.start();
        }

        // The worker thread owns all test state below, and every view update goes through
        // activity.runOnUiThread.
        new Thread(new Runnable() {

            // Final download rate. It is written on the UI thread during the upload phase and read
            // by the summary to pick ratings. As a field of this Runnable it starts at 0.00 on
            // every run.
            double downloadSpeed=0.00;
            // These lookups run when the Runnable is constructed, on the thread that called
            // setChartPing, not on the worker.
            TextView pingTextView = view.findViewById(R.id.pingTextView);
            TextView downloadTextView = view.findViewById(R.id.downloadTextView);
            TextView uploadTextView = view.findViewById(R.id.uploadTextView);

            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = "FINDING NETWORK...";
                        handlerToolbarTxt.sendMessage(message);
                    }
                });

                // A budget of 600 polls at 100 ms each, about 60 seconds, for the host lookup to
                // finish.
                int timeCount = 600 /* 1min */;
                while (!getSpeedTestHostsHandler.isFinished()) {
                    timeCount--;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                    }
                    // On timeout the lookup is dropped and the results area is shown without
                    // values, and the thread ends here.
                    if (timeCount <= 0) {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, "No Connection...", Toast.LENGTH_SHORT).show();
                                    speedIndicatorLayout.setVisibility(View.GONE);
                                    pingLayout.setVisibility(View.VISIBLE);
                                    pingLayoutButton.setVisibility(View.VISIBLE);

                                }
                            });
                            // Clearing the handler makes the next setChartPing create and start a
                            // fresh lookup.
                            getSpeedTestHostsHandler = null;
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If posting to the UI thread throws, the wait ends and server
                            // selection goes on with whatever the lookup holds.
                            break;
                        }
                    }
                }

                // mapKey and mapValue share integer keys: mapKey holds a server URL and mapValue
                // holds that server's field list.
                HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
                HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
                double selfLat = getSpeedTestHostsHandler.getSelfLat();
                double selfLon = getSpeedTestHostsHandler.getSelfLon();
                // Starting bound for the nearest-server search; only a server closer than this can
                // be chosen.
                double tmp = 19349458;
                double dist = 0.0;
                // Stays 0 if every server is blacklisted or none is closer than tmp, so the
                // lookups below then use key 0. When that key is absent, info is null and the
                // "TESTING FAIL" branch runs.
                int findServerIndex = 0;
                // Pick the closest server that is not blacklisted
                for (int index : mapKey.keySet()) {
                    if (tempBlackList.contains(mapValue.get(index).get(5))) {
                        continue;
                    }
                    Location source = new Location("Source");
                    source.setLatitude(selfLat);
                    source.setLongitude(selfLon);

                    List<String> ls = mapValue.get(index);
                    Location dest = new Location("Dest");
                    dest.setLatitude(Double.parseDouble(ls.get(0)));
                    dest.setLongitude(Double.parseDouble(ls.get(1)));
                    double distance = source.distanceTo(dest);
                    // The comparison is strict, so on equal distances the first key met in
                    // iteration order is kept. Example: with servers at 1200 m and 800 m, the loop
                    // ends on the 800 m one with dist 800.
                    if (tmp > distance) {
                        dist = distance;
                        tmp = distance;
                        findServerIndex = index;
                    }

                }

                // The selection result is copied to fields so that later code on other threads
                // sees the chosen URL, field list and distance.
                uploadAddr = mapKey.get(findServerIndex);
                info = mapValue.get(findServerIndex);
                distance = dist;

                // A null info leads to the failure branch below. An empty list skips both
                // branches, and the thread ends with no further UI change.
                if (info != null) {
                    if (info.size() > 0) {

                        // The only UI step before the tests start: the status becomes
                        // "TESTING...", startLayout slides away with downAnim and the network
                        // label is hidden.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = 10;
                                message.obj = "TESTING...";
                                handlerToolbarTxt.sendMessage(message);

                                startLayout.setAnimation(downAnim);
                                startLayout.setVisibility(View.GONE);
                                networkIpName.setVisibility(View.GONE);

                            }
                        });

                        // These locals shadow the fields of the same name; they are looked up from
                        // the same view, so they point to the same containers.
                        LinearLayout chartPing = view.findViewById(R.id.chartPing);
                        XYSeriesRenderer seriesPing = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine pingFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        pingFill.setColor(Color.parseColor("#ff8f0e"));
                        seriesPing.addFillOutsideLine(pingFill);
                        seriesPing.setDisplayChartValues(false);
                        seriesPing.setShowLegendItem(false);
                        seriesPing.setColor(Color.parseColor("#ff8f0e"));
                        seriesPing.setLineWidth(5);

                        // One renderer per chart, built once per run and reused for every redraw:
                        // no axis labels, no zoom, transparent margins. Of the three, only the
                        // ping chart allows panning.
                        XYMultipleSeriesRenderer multiPing = new XYMultipleSeriesRenderer();
                        multiPing.setXLabels(0);
                        multiPing.setYLabels(0);
                        multiPing.setZoomEnabled(false);
                        multiPing.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiPing.setYAxisColor(Color.parseColor("#ff8f0e"));
                        multiPing.setPanEnabled(true, true);
                        multiPing.setZoomButtonsVisible(false);
                        multiPing.setMarginsColor(Color.argb(0, 255, 0, 0));
                        multiPing.addSeriesRenderer(seriesPing);

                        LinearLayout chartDownload = view.findViewById(R.id.chartDownload);
                        XYSeriesRenderer seriesDownload = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine downloadFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        downloadFill.setColor(Color.parseColor("#ff8f0e"));
                        seriesDownload.addFillOutsideLine(downloadFill);
                        seriesDownload.setDisplayChartValues(false);
                        seriesDownload.setColor(Color.parseColor("#ff8f0e"));
                        seriesDownload.setShowLegendItem(false);
                        seriesDownload.setLineWidth(5);

                        XYMultipleSeriesRenderer multiDownload = new XYMultipleSeriesRenderer();
                        multiDownload.setXLabels(0);
                        multiDownload.setYLabels(0);
                        multiDownload.setZoomEnabled(false);
                        multiDownload.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiDownload.setYAxisColor(Color.parseColor("#ff8f0e"));
                        multiDownload.setPanEnabled(false, false);
                        multiDownload.setZoomButtonsVisible(false);
                        multiDownload.setMarginsColor(Color.argb(0, 255, 0, 0));
                        multiDownload.addSeriesRenderer(seriesDownload);

                        LinearLayout chartUpload = view.findViewById(R.id.chartUpload);
                        XYSeriesRenderer seriesUpload = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine uploadFill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        uploadFill.setColor(Color.parseColor("#ff8f0e"));
                        seriesUpload.addFillOutsideLine(uploadFill);
                        seriesUpload.setDisplayChartValues(false);
                        seriesUpload.setColor(Color.parseColor("#ff8f0e"));
                        seriesUpload.setShowLegendItem(false);
                        seriesUpload.setLineWidth(5);

                        XYMultipleSeriesRenderer multiUpload = new XYMultipleSeriesRenderer();
                        multiUpload.setXLabels(0);
                        multiUpload.setYLabels(0);
                        multiUpload.setZoomEnabled(false);
                        multiUpload.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiUpload.setYAxisColor(Color.parseColor("#ff8f0e"));
                        multiUpload.setPanEnabled(false, false);
                        multiUpload.setZoomButtonsVisible(false);
                        multiUpload.setMarginsColor(Color.argb(0, 255, 0, 0));
                        multiUpload.addSeriesRenderer(seriesUpload);

                        // Clears the previous run's values and charts before the first sample
                        // arrives.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pingTextView.setText("0 ms");
                                chartPing.removeAllViews();
                                downloadTextView.setText("0 Mb/s");
                                chartDownload.removeAllViews();
                                uploadTextView.setText("0 Mb/s");
                                chartUpload.removeAllViews();
                            }
                        });

                        List<Double> pingRateList = new ArrayList<Double>();
                        List<Double> downloadRateList = new ArrayList<Double>();
                        List<Double> uploadRateList = new ArrayList<Double>();
                        // The started and finished flags drive the phases. Each test starts only
                        // after the one before it is marked finished, so the order is always ping,
                        // download, upload.
                        Boolean pingTestStarted = false;
                        Boolean pingTestFinished = false;
                        Boolean downloadTestStarted = false;
                        Boolean downloadTestFinished = false;
                        Boolean uploadTestStarted = false;
                        Boolean uploadTestFinished = false;

                        // Strips ":8080" from entry 6 so PingTest gets the address without that
                        // port suffix.
                        String pingAddress = info.get(6).replace(":8080", "");

                        PingTest pingTest = new PingTest(pingAddress, 6);
                        // The download base is uploadAddr with its last path segment removed. For
                        // "a/speed/upload.php" the last piece is "upload.php", and replacing it
                        // with "" leaves "a/speed/". String.replace removes every occurrence of
                        // that segment, not only the last one.
                        HttpDownloadTest downloadTest = new HttpDownloadTest(uploadAddr.replace(uploadAddr.split("/")[uploadAddr.split("/").length - 1], ""));
                        HttpUploadTest uploadTest = new HttpUploadTest(uploadAddr);
                        // Polling loop. On success it ends only through the return after all three
                        // tests finish.
                        while (true) {

                            if (!pingTestStarted) {
                                pingTest.start();
                                pingTestStarted = true;
                            }
                            // The download starts on the pass after pingTestFinished is set at the
                            // bottom of the loop, so there is one extra pass between phases.
                            if (pingTestFinished && !downloadTestStarted) {
                                downloadTest.start();
                                downloadTestStarted = true;
                            }
                            if (downloadTestFinished && !uploadTestStarted) {
                                uploadTest.start();
                                uploadTestStarted = true;
                            }

                            try { /* Ping Tests */
                                if (!pingTestFinished) {
                                    // One instant round-trip sample per pass; with the 300 ms
                                    // pause during ping, that is about three samples per second.
                                    pingRateList.add(pingTest.getInstantRtt());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            setUnitHeader.setText("Ping :");
                                            setUnitTxt.setText(dec.format(pingTest.getInstantRtt()));
                                            setUnitMode.setText("ms");
                                            pingTextView.setText(dec.format(pingTest.getInstantRtt()) + " ms");
                                        }
                                    });
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            XYSeries graphSeries = new XYSeries("");
                                            graphSeries.setTitle("");
                                            // The chart is rebuilt from a copy of every sample so
                                            // far and inserted at index 0 of its container. Older
                                            // chart views stay until the next run clears the
                                            // container.
                                            List<Double> yValues = new ArrayList<Double>(pingRateList);
                                            int i = 0;
                                            for (double yv : yValues) {
                                                graphSeries.add(i, yv);
                                                i++;
                                            }

                                            XYMultipleSeriesDataset multiDataset = new XYMultipleSeriesDataset();
                                            multiDataset.addSeries(graphSeries);

                                            GraphicalView chartView = ChartFactory.getLineChartView(getContext(), multiDataset, multiPing);
                                            chartPing.addView(chartView, 0);

                                        }
                                    });
                                } else {
                                    // After the ping finishes, this branch runs on every later
                                    // pass and shows the average again each time. An average of 0
                                    // is treated as a failed ping and is only logged.
                                    if (pingTest.getAvgRtt() == 0) {
                                        System.out.println("Ping error...");
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pingTextView.setText(dec.format(pingTest.getAvgRtt()) + " ms");
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try { /* Download Tests */
                                if (pingTestFinished) {
                                    if (!downloadTestFinished) {
                                        Double downloadRate=downloadTest.getInstantDownloadRate();
                                        downloadRateList.add(downloadRate);



                                        // Example: a rate of 7.5 falls in the second band of
                                        // getPositionByRate and maps to position 75.
                                        position = getPositionByRate(downloadRate);

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Sets the needle to 0 first and then to the new
                                                // position, so each sample sweeps up from zero.
                                                pointerSpeedometer.speedTo(0.00f);
                                                pointerSpeedometer.speedTo(position);
                                                setUnitHeader.setText("Download :");
                                                setUnitTxt.setText(dec.format(downloadTest.getInstantDownloadRate()));
                                                setUnitMode.setText("Mb/s");
                                                // Placeholder while sampling runs; the final rate
                                                // replaces it once the download finishes.
                                                downloadTextView.setText("..Mb/s");

                                            }
                                        });

                                        lastPosition=position ;

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XYSeries graphSeries = new XYSeries("");
                                                graphSeries.setTitle("");
                                                List<Double> yValues = new ArrayList<Double>(downloadRateList);

                                                int i = 0;
                                                for (double yv : yValues) {
                                                    graphSeries.add(i, yv);
                                                    i++;
                                                }

                                                XYMultipleSeriesDataset multiDataset = new XYMultipleSeriesDataset();
                                                multiDataset.addSeries(graphSeries);

                                                GraphicalView chartView = ChartFactory.getLineChartView(getContext(), multiDataset, multiDownload);
                                                chartDownload.addView(chartView, 0);

                                            }
                                        });
                                    } else {
                                        // A final rate of zero is logged as a download error, and
                                        // the text keeps its placeholder.
                                        if (downloadTest.getFinalDownloadRate() == 0) {
                                            System.out.println("Download error...");
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    downloadTextView.setText(dec.format(downloadTest.getFinalDownloadRate()) + " Mb/s");
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try { /* Upload Tests */
                                if (downloadTestFinished) {
                                    if (!uploadTestFinished) {
                                        // Runs on each upload pass, showing the final download
                                        // rate and storing it in downloadSpeed for the summary.
                                        // downloadSpeed is set only once the upload phase has had
                                        // a pass.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                downloadTextView.setText(dec.format(downloadTest.getFinalDownloadRate()) + " Mb/s");
                                                downloadSpeed=downloadTest.getFinalDownloadRate();
                                            }
                                        });
                                        // The instant rate is read once for the list and the
                                        // needle; the text shows a fresh read taken on the UI
                                        // thread.
                                        Double uploadRate = uploadTest.getInstantUploadRate();
                                        uploadRateList.add(uploadRate);

                                        position = getPositionByRate(uploadRate);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                pointerSpeedometer.speedTo(0.00f);
                                                pointerSpeedometer.speedTo(position);
                                                setUnitHeader.setText("Upload :");
                                                setUnitTxt.setText(dec.format(uploadTest.getInstantUploadRate()));
                                                setUnitMode.setText("Mb/s");
                                                uploadTextView.setText("..Mb/s");

                                            }
                                        });

                                        lastPosition=position ;


                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                XYSeries graphSeries = new XYSeries("");
                                                graphSeries.setTitle("");
                                                List<Double> yValues = new ArrayList<Double>(uploadRateList);
                                                int i = 0;
                                                for (double yv : yValues) {
                                                    // The first upload point is drawn as 0.0 whatever
                                                    // its sample, so the curve starts at zero.
                                                    if (i == 0) {
                                                        graphSeries.add(i, 0.0);
                                                    } else {
                                                        graphSeries.add(i, yv);
                                                    }
                                                    i++;
                                                }

                                                XYMultipleSeriesDataset multiDataset = new XYMultipleSeriesDataset();
                                                multiDataset.addSeries(graphSeries);

                                                GraphicalView chartView = ChartFactory.getLineChartView(getContext(), multiDataset, multiUpload);
                                                chartUpload.addView(chartView, 0);

                                            }
                                        });
                                    } else {
                                        // Same handling as the download result: zero is only
                                        // logged, and any other value is shown.
                                        if (uploadTest.getFinalUploadRate() == 0) {
                                            System.out.println("Upload error...");
                                        } else {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    uploadTextView.setText(dec.format(uploadTest.getFinalUploadRate()) + " Mb/s");
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Checks uploadTest.isFinished directly instead of uploadTestFinished,
                            // so the run can end in the same pass in which the upload finishes.
                            if ((pingTestFinished) && (downloadTestFinished) && (uploadTest.isFinished())) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadTextView.setText(dec.format(uploadTest.getFinalUploadRate()) + " Mb/s");
                                    }
                                });

                                // All summary work sits in one runnable, so ratings, visibility,
                                // the ad call and the database write happen in order on the UI
                                // thread. An exception anywhere in it is logged and skips the
                                // remaining steps.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            speedIndicatorLayout.setVisibility(View.GONE);

                                            Message message = new Message();
                                            message.what = 10;
                                            message.obj = "SUMMARY";
                                            handlerToolbarTxt.sendMessage(message);
                                            // Cleared here when a run completes.
                                            MyApplication.pingStart = false;

                                            // Ratings come from downloadSpeed in Mb/s bands, and
                                            // each label's bar uses the drawable that matches its
                                            // score. Example: 7.0 falls in the 6-to-8 band, giving
                                            // web browsing 3/5, both video rows 4/5, and call and
                                            // game 5/5. A speed of 0 matches no band, so the
                                            // labels keep their earlier text.
                                            if (downloadSpeed >= 10) {
                                                webBrowsing.setText("WEB BROWSING : 4/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 5/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 5/5");
                                                callSms.setText("CALL & SMS : 5/5");
                                                game.setText("ONLINE GAME : 5/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_4);
                                                videoLQLine.setImageResource(R.drawable.line_5);
                                                videoHDLine.setImageResource(R.drawable.line_5);
                                                callSmsLine.setImageResource(R.drawable.line_5);
                                                gameLine.setImageResource(R.drawable.line_5);
                                            } else if (downloadSpeed >= 8 && downloadSpeed < 10) {
                                                webBrowsing.setText("WEB BROWSING : 4/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 4/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 5/5");
                                                callSms.setText("CALL & SMS : 5/5");
                                                game.setText("ONLINE GAME : 5/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_4);
                                                videoLQLine.setImageResource(R.drawable.line_4);
                                                videoHDLine.setImageResource(R.drawable.line_5);
                                                callSmsLine.setImageResource(R.drawable.line_5);
                                                gameLine.setImageResource(R.drawable.line_5);
                                            } else if (downloadSpeed >= 6 && downloadSpeed < 8) {
                                                webBrowsing.setText("WEB BROWSING : 3/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 4/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 4/5");
                                                callSms.setText("CALL & SMS : 5/5");
                                                game.setText("ONLINE GAME : 5/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_3);
                                                videoLQLine.setImageResource(R.drawable.line_4);
                                                videoHDLine.setImageResource(R.drawable.line_4);
                                                callSmsLine.setImageResource(R.drawable.line_5);
                                                gameLine.setImageResource(R.drawable.line_5);
                                            } else if (downloadSpeed >= 4 && downloadSpeed < 6) {
                                                webBrowsing.setText("WEB BROWSING : 2/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 3/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 3/5");
                                                callSms.setText("CALL & SMS : 4/5");
                                                game.setText("ONLINE GAME : 5/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_2);
                                                videoLQLine.setImageResource(R.drawable.line_3);
                                                videoHDLine.setImageResource(R.drawable.line_3);
                                                callSmsLine.setImageResource(R.drawable.line_4);
                                                gameLine.setImageResource(R.drawable.line_5);
                                            } else if (downloadSpeed >= 2 && downloadSpeed < 4) {
                                                webBrowsing.setText("WEB BROWSING : 1/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 2/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 2/5");
                                                callSms.setText("CALL & SMS : 2/5");
                                                game.setText("ONLINE GAME : 3/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_1);
                                                videoLQLine.setImageResource(R.drawable.line_2);
                                                videoHDLine.setImageResource(R.drawable.line_2);
                                                callSmsLine.setImageResource(R.drawable.line_2);
                                                gameLine.setImageResource(R.drawable.line_3);
                                            } else if (downloadSpeed > 0.00 && downloadSpeed < 2) {
                                                webBrowsing.setText("WEB BROWSING : 1/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 1/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 2/5");
                                                callSms.setText("CALL & SMS : 2/5");
                                                game.setText("ONLINE GAME : 3/5");

                                                webBrowsingLine.setImageResource(R.drawable.line_1);
                                                videoLQLine.setImageResource(R.drawable.line_1);
                                                videoHDLine.setImageResource(R.drawable.line_2);
                                                callSmsLine.setImageResource(R.drawable.line_2);
                                                gameLine.setImageResource(R.drawable.line_3);
                                            }

                                            // Shows the summary, the results area and the restart
                                            // and share buttons together.
                                            summaryLayout.setVisibility(View.VISIBLE);
                                            pingLayout.setVisibility(View.VISIBLE);
                                            pingLayoutButton.setVisibility(View.VISIBLE);

                                            // Calls AdManager.interstitialShow(1) before the row
                                            // is saved.
                                            AdManager.interstitialShow(1);
                                            // The pattern gives an abbreviated month, the day, the
                                            // year and 24-hour time, formatted in the default
                                            // locale.
                                            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
                                            String datefrmt = dateFormat.format(new Date());
                                            SummaryReportDatabase summaryReportDatabase = new SummaryReportDatabase(activity);
                                            // Saves the strings on screen, units included, such as
                                            // "12 Mb/s" and "35 ms", rather than the raw numbers.
                                            summaryReportDatabase.addSUMMARYdata(datefrmt, netwrokName, downloadTextView.getText().toString(), uploadTextView.getText().toString(), pingTextView.getText().toString());

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The only way the polling loop ends after a full run.
                                return;
                            }

                            // The flags are refreshed after the phase work, which causes the
                            // one-pass lag between phases.
                            if (pingTest.isFinished()) {
                                pingTestFinished = true;
                            }
                            if (downloadTest.isFinished()) {
                                downloadTestFinished = true;
                            }
                            if (uploadTest.isFinished()) {
                                uploadTestFinished = true;
                            }
                            // Pauses 300 ms per pass while the ping runs and 100 ms during the
                            // other phases.
                            if (pingTestStarted && !pingTestFinished) {
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    // Sent straight from the worker thread; the Handler queues it for its own
                    // looper.
                    Message message = new Message();
                    message.what = 10;
                    message.obj = "TESTING FAIL";
                    handlerToolbarTxt.sendMessage(message);


                    // Same recovery view as the timeout case: indicator hidden, results and
                    // buttons shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Please try again!", Toast.LENGTH_SHORT).show();
                            speedIndicatorLayout.setVisibility(View.GONE);
                            pingLayout.setVisibility(View.VISIBLE);
                            pingLayoutButton.setVisibility(View.VISIBLE);

                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Restart-button handler. It skips the connectivity check and the loading animation of
     * setSpeedMeterLayout and calls setChartPing directly.
     */
    public void RestartPing() {
        Message message = new Message();
        message.what = 10;
        message.obj = "TESTING...";
        handlerToolbarTxt.sendMessage(message);

        pingLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        pingLayoutButton.setVisibility(View.GONE);
        speedIndicatorLayout.setVisibility(View.VISIBLE);
        // Runs on the UI thread, so the needle reset at the top of setChartPing happens before the
        // new worker starts.
        setChartPing();
    }

    /**
     * Maps a rate in Mb/s to a needle position from 0 to 450, in bands of 50 for 0-5, 5-10, 10-20,
     * 20-50, 50-80, 80-100, 100-200, 200-300 and 300-500. Within a band the position is linear.
     * The cast truncates 50 times the offset, and integer division truncates again. Example: 35
     * gives 50*15=750, then 750/30=25, plus 150 = 175.
     */
    public int getPositionByRate(double rate) {
        if (rate <= 5.0) {
            return (int) (50 * (rate - 0.0) ) / 5;
        }
        else if (rate <= 10.0) {
            return (int) (50 * (rate - 5.0) ) / 5 + 50;
        }
        else if (rate <= 20.0) {
            return (int) (50 * (rate - 10.0) ) / 10 + 100;
        }
        else if (rate <= 50.0) {
            return (int) (50* (rate - 20.0) ) / 30 + 150;
        }
        else if (rate <= 80.0) {
            return (int) (50 * (rate - 50.0) ) / 30 + 200;
        }
        else if (rate <= 100.0) {
            return (int) (50* (rate - 80.0) ) / 20 + 250;
        }
        else if (rate <= 200.0) {
            return (int) (50 * (rate - 100.0) ) / 100 + 300;
        }
        else if (rate <= 300.0) {
            return (int) (50 * (rate - 200.0) ) / 100 + 350;
        }
        else if (rate <= 500.0) {
            return (int) (50* (rate - 300.0) ) / 200 + 400;
        }
        // Reached only for rates above 500 or NaN, which put the needle at 0.
        return 0;
    }

    /**
     * Captures the result layout as a JPEG and offers it through the share chooser. onPreExecute
     * grabs the bitmap on the UI thread, doInBackground writes the file, and onPostExecute builds
     * the intent.
     */
    @SuppressLint("StaticFieldLeak")
    class ScreenSort extends AsyncTask<Void, Void, Void> {
        /**
         * A dialog that cannot be cancelled, shown from onPreExecute until onPostExecute dismisses
         * it.
         */
        ProgressDialog dialog;
        /**
         * Null after doInBackground means there is no file to share.
         */
        String finalImagePath;
        Bitmap bitmap;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
            // The capture runs here, on the UI thread that draws the view.
            try {
                // The drawing cache is on only while the copy is made; the copy is taken before
                // the cache is switched off again.
                pindScreenSortLayout.setDrawingCacheEnabled(true);
                bitmap = Bitmap.createBitmap(pindScreenSortLayout.getDrawingCache());
                pindScreenSortLayout.setDrawingCacheEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // A fixed name under the app's external "share" directory, so each share
                // overwrites the previous image.
                finalImagePath = activity.getExternalFilesDir("share").getAbsolutePath() + File.separator + "share" + ".jpeg";
                FileOutputStream fos = new FileOutputStream(finalImagePath);
                // JPEG at quality 100. A failed capture or write clears the path, so nothing is
                // shared.
                try {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
                        finalImagePath = null;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                finalImagePath = null;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            dialog.dismiss();
            if (finalImagePath == null) {
                Toast.makeText(activity, "Please try again!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The authority must match a FileProvider declared for this package; otherwise
            // getUriForFile throws IllegalArgumentException.
            Uri imageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(finalImagePath));
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI; the new-task flag is
            // added as well.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Adds a text that holds a link built from the package name, alongside the image.
            intent.putExtra(Intent.EXTRA_TEXT, "Hey please check this awesome application : https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            intent.setType("image/jpeg");
            startActivity(Intent.createChooser(intent, "Share with"));
        }
    }
}
