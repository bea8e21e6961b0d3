/*
 * Runs a network speed test and shows its results. A tap on the start area checks connectivity,
 * waits for a host list, picks the nearest listed server by distance from the device, then runs
 * ping, download and upload tests one after another on a worker thread. The worker polls each
 * test, posts live values, a speedometer needle position and line charts to the UI thread, and
 * sends toolbar captions to the host's handler as messages with what 10. When upload finishes it
 * scores the download rate per use case, shows the summary, shows an interstitial and saves a
 * summary row. A share button captures the result layout as a JPEG and offers it through a
 * chooser.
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

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

/**
 * The lint suppression covers the two-argument constructor. The system recreates fragments only
 * through the public no-argument one, so that path must also work, and onCreateView handles it.
 */
@SuppressLint("ValidFragment")
public class PingNewFragment extends Fragment {

    /**
     * Host activity used for runOnUiThread, resources, dialogs, toasts and the summary database.
     * It is set either by the constructor or in onCreateView from getActivity().
     */
    Activity activity;
    /**
     * Receives Message objects whose what is 10 and whose obj is the caption string. Every stage
     * of the test sends one, from either the worker thread or the UI thread.
     */
    private Handler handlerToolbarTxt;
    View view;
    PointerSpeedometer pointerSpeedometer;
    TextView setUnitHeader, setUnitTxt, setUnitMode, networkIpName, startTxt,webBrowsing,videoLQ,videoHD,callSms,game;
    ImageView loadingImage,webBrowsingLine,videoLQLine,videoHDLine,callSmsLine,gameLine;
    RelativeLayout speedIndicatorLayout, startLayout;
    LinearLayout speedMeterLayout, chartPing, chartDownload, chartUpload,pingLayout,summaryLayout;
    /**
     * Server identifiers to skip during nearest-server selection, matched against element 5 of
     * each host's detail list. onCreateView replaces it with an empty set each time the view is
     * created.
     */
    HashSet<String> tempBlackList;
    Button pingRestart, pingShare;
    LinearLayout pindScreenSortLayout,pingLayoutButton;
    Animation topAnim,downAnim;

    //for speed test
    String uploadAddr;
    /**
     * Detail list of the chosen server. Index 0 is latitude, 1 is longitude, 5 is checked against
     * the skip set, and 6 is the ping host, which has ":8080" stripped before use.
     */
    List<String> info;
    /**
     * Distance in metres from the device to the chosen server, as returned by Location.distanceTo.
     */
    double distance;
    /**
     * Fetches the host list in the background. setChartPing creates and starts it only while this
     * is null, so later runs reuse the finished list. The timeout path sets it back to null so the
     * next run fetches again.
     */
    GetSpeedTestHostsHandler getSpeedTestHostsHandler = null;
    /**
     * Index into loadingIcon for the loading animation. loadingShow wraps it back to 0 once it
     * reaches the array length, so the drawable lookup stays within 0 to 4.
     */
    int pos = 0;
    /**
     * Five bar drawables. loadingShow cycles through them, and the summary picks line_N to match a
     * score of N out of 5.
     */
    int[] loadingIcon = {R.drawable.line_1, R.drawable.line_2,R.drawable.line_3,R.drawable.line_4,R.drawable.line_5};
    /**
     * Formats with at most two decimals and no trailing zeros, for example 3.14159 becomes "3.14"
     * and 5.0 becomes "5".
     */
    DecimalFormat dec = new DecimalFormat("#.##");
    /**
     * Needle position from getPositionByRate. The worker thread writes it before posting a
     * runnable that reads it on the UI thread. Being static, it is shared by every instance of
     * this fragment.
     */
    static int position, lastPosition;
    /**
     * Result of ConnectionDetector.isConnectingToInternet. The string "not" means no connection;
     * any other value is kept and stored with the summary row.
     */
    String netwrokName;

    /**
     * Used when the system recreates the fragment; activity and the toolbar handler stay null
     * until onCreateView fills them in.
     */
    public PingNewFragment() {

    }

    /**
     * The context and the toolbar handler come through this constructor. If the system recreates
     * the fragment with the no-argument constructor, onCreateView takes both from the host.
     */
    public PingNewFragment(Activity activity, Handler handlerToolbarTxt) {
        this.activity = activity;
        this.handlerToolbarTxt = handlerToolbarTxt;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because setChartPing looks up its text views and
        // chart containers from it later.
        view = inflater.inflate(R.layout.fragment_ping, container, false);
        // A null activity means the no-argument constructor was used. The fallback casts the host
        // to MainActivity, so this fragment must be hosted by that activity to read its toolbar
        // handler.
        if (activity == null) {
            activity = getActivity();
            handlerToolbarTxt = ((MainActivity) activity).handlerToolbarTxt;
        }
        // A fresh, empty skip set for every view creation, so nothing carries over from a previous
        // view.
        tempBlackList = new HashSet<>();
        topAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.top);
        // downAnim is applied to the start layout as it is hidden once a server has been chosen.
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
        pingLayout=view.findViewById(R.id.pingLayout);
        webBrowsingLine= view.findViewById(R.id.webBrowsingLine);
        videoLQLine= view.findViewById(R.id.videoLQLine);
        videoHDLine= view.findViewById(R.id.videoHDLine);
        callSmsLine= view.findViewById(R.id.callSmsLine);
        gameLine= view.findViewById(R.id.gameLine);
        webBrowsing= view.findViewById(R.id.webBrowsing);
        videoLQ= view.findViewById(R.id.videoLQ);
        videoHD= view.findViewById(R.id.videoHD);
        callSms= view.findViewById(R.id.callSms);
        game= view.findViewById(R.id.game);

        // The results area stays hidden until a test finishes, times out or fails to find a
        // server. Each of those paths makes it visible again.
        pingLayout.setVisibility(View.GONE);

        chartPing = view.findViewById(R.id.chartPing);
        chartDownload = view.findViewById(R.id.chartDownload);
        chartUpload = view.findViewById(R.id.chartUpload);

        pointerSpeedometer = view.findViewById(R.id.pointerSpeedometer);

        // The start tap goes through the connectivity check before any test begins.
        startLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                setSpeedMeterLayout();
            }
        });

        // Restart reruns the test directly with the same host list and without the connectivity
        // check.
        pingRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RestartPing();
            }
        });

        pingShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap creates a new task, because an AsyncTask instance can be executed only
                // once.
                new ScreenSort().execute();
            }
        });

        return view;
    }

    /**
     * Measures download speed through SpeedTestSocket on a fixed test file and shows each progress
     * report's rate in the unit text views. Its fields belong to the anonymous task, so every call
     * gets its own socket and counters.
     */
    public void SpeedTest(){
        new AsyncTask<Void,Void,Void>(){

            SpeedTestSocket speedTestSocket;
            private long startTime = 0;
            private long endTime = 0;
            private double downloadElapsedTime = 0;
            private int downloadedByte = 0;
            private double finalDownloadRate = 0.0;
            private boolean finished = false;
            private double instantDownloadRate = 0.0;
            private int timeout = 15;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // The socket is created in onPreExecute on the calling thread, before
                // doInBackground registers the listener on it.
                speedTestSocket = new SpeedTestSocket();
                pointerSpeedometer.speedTo(0);
            }

            public double getInstantDownloadRate(){
                return instantDownloadRate;
            }

            // Converts a byte count and elapsed time into megabits per second, rounded to two
            // places. The integer multiply and division run before the division by time, for
            // example 2,500,000 octets over 2.0 gives 20,000,000 / 1,000,000 = 20, then 20 / 2.0 =
            // 10.0. Counts below 125,000 therefore give 0. A negative count sets the rate to 0.
            private void setInstantDownloadRate(int octetCount,  double mElapsedTime){
                if(octetCount >= 0) {
                    instantDownloadRate = round(Double.valueOf(octetCount * 8 / 1000000 / mElapsedTime), 2);
                } else {
                    instantDownloadRate = 0;
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                speedTestSocket.addSpeedTestListener(new ISpeedTestListener() {

                    @Override
                    public void onCompletion(SpeedTestReport report) {

                        // called when download/upload is complete
                        System.out.println("[COMPLETED] rate in octet/s : " + report.getTransferRateOctet());
                        System.out.println("[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    }

                    @Override
                    public void onProgress(float percent, final SpeedTestReport report) {

                        // called to notify download/upload progress
                        System.out.println("[PROGRESS] rate in bit/s   : " + report.getTransferRateOctet() + " - "+report.getTransferRateOctet().intValue());
                        // The listener runs off the UI thread. Only the static position is written
                        // here; the text update is posted below.
                        position = getPositionByRate(getInstantDownloadRate());

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The rate reported in octets per second is converted to a long
                                // and scaled into a value and unit pair for display.
                                String[] fileSize = getFileSize(report.getTransferRateOctet().longValue());
                                String fileSizeStr= fileSize[0];
                                String fileUnitSizeStr =  fileSize[1];
                               setUnitTxt.setText(fileSizeStr);
                                setUnitMode.setText(fileUnitSizeStr);

                            }
                        });
                    }

                    @Override
                    public void onError(SpeedTestError speedTestError, String errorMessage) {

                        // called when a download/upload error occur
                    }
                });

                // The download is started only after the listener is attached, so the first
                // progress report is not missed. 1000 is passed as the report interval argument.
                speedTestSocket.startDownload("http://ipv4.ikoula.testdebit.info/10M.iso",1000);

                return null;
            }

            // Picks a 1024-based unit from the base-1024 logarithm and formats with one decimal.
            // For example 1,500,000 gives floor(6.18 / 3.01) = 2, so 1,500,000 / 1,048,576 shows
            // "1.4" with "Mb/s", while 500 gives group 0, shown as "500" with "byte/s". Zero or
            // negative input returns "0" with "Kb/s".
            public String[] getFileSize(long size) {
                String[] sizes = new String[]{"0", "Kb/s"};

                if (size <= 0)
                    return sizes;
                String[] units = new String[]{"byte/s", "Kb/s", "Mb/s", "Gb/s", "Tb/s"};
                int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
                sizes[0] = new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups));
                sizes[1] = "" + units[digitGroups];
                return sizes;
            }

            // Rounds half-up through BigDecimal, for example 3.14159 at precision 2 gives 3.14. A
            // negative precision throws. If the BigDecimal cannot be built, as with NaN or
            // infinity, it returns 0 instead of throwing.
            private double round(double value, int precision) {
                if (precision < 0) throw new IllegalArgumentException();

                BigDecimal bd;
                try {
                    // new BigDecimal(double) keeps the exact binary value of the double, so the
                    // rounding acts on that value and not on a decimal literal.
                    bd = new BigDecimal(value);
                } catch (Exception e) {
                    return 0;
                }

                bd = bd.setScale(precision, RoundingMode.HALF_UP);
                return bd.doubleValue();
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                System.out.println("completed.");
            }
        }.execute();
    }

    // cycles the loading image every 500 ms
    public void loadingShow(){
        // The wrap happens before the image is set and the increment happens in the delayed
        // runnable, so each 500 ms step shows the next of the five drawables in turn.
        if(pos==loadingIcon.length){pos=0;}
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingImage.setImageDrawable(activity.getResources().getDrawable(loadingIcon[pos]));
            }
        });
        // The chain reschedules itself on the application-wide handler with no stop condition.
        // Only onDestroy's removal ends it, and each call to loadingShow starts an additional
        // chain.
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
        // A null token removes every pending callback and message on the shared handler, including
        // any posted there by other components, not only this fragment's loading chain.
        MyApplication.handlerAds.removeCallbacksAndMessages(null);
    }

    private void setSpeedMeterLayout() {
        // The detector's answer is kept in the field because the summary row saved at the end of
        // the test records it.
        netwrokName =new ConnectionDetector(activity).isConnectingToInternet();
        // On a connection the start area switches to a loading state, the icon animation begins
        // and the test thread starts. MyApplication.pingStart stays true until the summary is
        // shown.
        if(!netwrokName.equals("not")){
            startTxt.setText("Loading");
            startTxt.setTextColor(activity.getResources().getColor(R.color.colorWhite));
            startTxt.setBackgroundResource(R.drawable.loading_round_border);
            loadingImage.setVisibility(View.VISIBLE);
            loadingShow();
            setChartPing();
            MyApplication.pingStart = true;
        } else {
            // The dialog cannot be cancelled, so the user must either open Wi-Fi settings or
            // retry. Retry calls this method again, which re-checks connectivity and may show the
            // dialog once more.
            new AlertDialog.Builder(activity).setTitle("No internet found").setMessage("Please start your internet connection")
                    .setCancelable(false).setPositiveButton("Start", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            }).setNegativeButton("Re-try", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setSpeedMeterLayout();
                }
            }).show();
        }
    }

    /**
     * Finds a server and runs the three tests on a new worker thread. Every view change is posted
     * to the UI thread, while toolbar captions go through the handler. The text views are looked
     * up when the runnable is built, on the calling thread, before the thread starts.
     */
    public void setChartPing() {

        // Resets the needle before anything else so a restarted run does not begin from the
        // previous reading.
        pointerSpeedometer.speedTo(0);

        // The host-list fetch is started only once per handler instance. Its results are then
        // shared by every later run.
        if (getSpeedTestHostsHandler == null) {
            getSpeedTestHostsHandler = new GetSpeedTestHostsHandler();
            getSpeedTestHostsHandler.start();
        }

        new Thread(new Runnable() {

            double downloadSpeed = 0.00 ;
            TextView pingTextView = view.findViewById(R.id.pingTextView);
            TextView downloadTextView = view.findViewById(R.id.downloadTextView);
            TextView uploadTextView = view.findViewById(R.id.uploadTextView);

            @Override
            public void run() {

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message m = new Message();
                        m.what = 10;
                        m.obj = "FINDING NETWORK...";
                        handlerToolbarTxt.sendMessage(m);
                    }
                });

                // 600 polls with a 100 ms sleep each give about one minute of waiting for the host
                // list.
                int timeCount = 600; // 1min
                while (true) {
                    try {
                        // A finished host list breaks out of the wait. Any exception during
                        // polling also breaks out, and the code below then reads whatever the
                        // handler holds.
                        if (getSpeedTestHostsHandler.isFinished()) {
                            break;
                        }

                        timeCount--;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException ex) {
                        }

                        // On timeout the results area is shown again with its buttons so the user
                        // can restart. The handler is set to null so the next run starts a new
                        // fetch, and the thread returns without testing.
                        if (timeCount <= 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "No Connection...", Toast.LENGTH_SHORT).show();
                                    speedIndicatorLayout.setVisibility(View.GONE);
                                    pingLayout.setVisibility(View.VISIBLE);
                                    pingLayoutButton.setVisibility(View.VISIBLE);
                                }
                            });
                            getSpeedTestHostsHandler = null;

                            // stop code
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }

                HashMap<Integer, String> mapKey = getSpeedTestHostsHandler.getMapKey();
                HashMap<Integer, List<String>> mapValue = getSpeedTestHostsHandler.getMapValue();
                double selfLat = getSpeedTestHostsHandler.getSelfLat();
                double selfLon = getSpeedTestHostsHandler.getSelfLon();
                // Upper bound for the closest-server search; a server at or beyond this many
                // metres is never chosen.
                double tempDistance = 19349458;
                double closestDistance = 0;
                // If no server qualifies, key 0 is looked up below, and the null or empty result
                // is handled as a failed test.
                int tmpServID = 0;

                for (int data : mapKey.keySet()) {
                    // Servers whose element 5 is in the skip set are left out before any distance
                    // is computed.
                    if (tempBlackList.contains(mapValue.get(data).get(5))) {
                        continue;
                    }

                    Location tmpLoc = new Location("Source");
                    tmpLoc.setLatitude(selfLat);
                    tmpLoc.setLongitude(selfLon);
                    List<String> vTmp = mapValue.get(data);
                    Location destLoc = new Location("Dest");
                    destLoc.setLatitude(Double.parseDouble(vTmp.get(0)));
                    destLoc.setLongitude(Double.parseDouble(vTmp.get(1)));
                    // Great-circle distance in metres between the device and the server's listed
                    // latitude and longitude. Parsing throws if either string is not a number.
                    double distance = tmpLoc.distanceTo(destLoc);
                    // The comparison is strict, so of two servers at the same distance the one met
                    // first in the HashMap's iteration order wins.
                    if (tempDistance > distance) {
                        tmpServID = data;
                        tempDistance = distance;
                        closestDistance = distance;
                    }
                }

                uploadAddr = mapKey.get(tmpServID);
                info = mapValue.get(tmpServID);
                distance = closestDistance;

                // No details for the chosen key means no usable server. The caption is sent from
                // the worker thread, which Handler.sendMessage allows, and the run ends.
                if (info == null) {

                    Message message = new Message();
                    message.what = 10;
                    message.obj = "TESTING FAIL";
                    handlerToolbarTxt.sendMessage(message);

                    // 잘못됬을때
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Please try again!", Toast.LENGTH_SHORT).show();
                            speedIndicatorLayout.setVisibility(View.GONE);
                            pingLayout.setVisibility(View.VISIBLE);
                            pingLayoutButton.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                } else {
                    // An empty detail list shows the same failure as a missing one. No test runs,
                    // and the thread reaches the end of run with nothing further to do.
                    if (info.size() <= 0) {
                        Message message = new Message();
                        message.what = 10;
                        message.obj = "TESTING FAIL";
                        handlerToolbarTxt.sendMessage(message);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Please try again!", Toast.LENGTH_SHORT).show();
                                speedIndicatorLayout.setVisibility(View.GONE);
                                pingLayout.setVisibility(View.VISIBLE);
                                pingLayoutButton.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        ////////////////////////////////////////////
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

                        //ping chart
                        final LinearLayout chartPing = view.findViewById(R.id.chartPing);

                        // The three chart renderers are configured alike: an orange line five
                        // pixels wide with the area under it filled, no value labels and no
                        // legend.
                        XYSeriesRenderer chartPingRenderer = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fillAreaOutsideLine = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fillAreaOutsideLine.setColor(Color.parseColor("#ff8f0e"));
                        chartPingRenderer.addFillOutsideLine(fillAreaOutsideLine);
                        chartPingRenderer.setDisplayChartValues(false);
                        chartPingRenderer.setShowLegendItem(false);
                        chartPingRenderer.setColor(Color.parseColor("#ff8f0e"));
                        chartPingRenderer.setLineWidth(5);

                        final XYMultipleSeriesRenderer multiPingRenderer = new XYMultipleSeriesRenderer();
                        // Zero label counts keep the axes unlabelled, so only the line shapes
                        // show.
                        multiPingRenderer.setXLabels(0);
                        multiPingRenderer.setYLabels(0);
                        multiPingRenderer.setZoomEnabled(false);
                        multiPingRenderer.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiPingRenderer.setYAxisColor(Color.parseColor("#ff8f0e")); //change color
                        // Only the ping chart may be panned on both axes. The download and upload
                        // charts are fixed.
                        multiPingRenderer.setPanEnabled(true, true);
                        multiPingRenderer.setZoomButtonsVisible(false);

                        // An alpha of 0 makes the chart margins transparent, so the layout
                        // background shows through.
                        multiPingRenderer.setMarginsColor(Color.argb(0, 255,0, 0));
                        multiPingRenderer.addSeriesRenderer(chartPingRenderer);

                        // download chart
                        LinearLayout chartDownload = view.findViewById(R.id.chartDownload);
                        XYSeriesRenderer chartRenderer = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fillAreaOutsideLine1 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fillAreaOutsideLine1.setColor(Color.parseColor("#ff8f0e"));
                        chartRenderer.addFillOutsideLine(fillAreaOutsideLine1);
                        chartRenderer.setDisplayChartValues(false);
                        chartRenderer.setColor(Color.parseColor("#ff8f0e"));
                        chartRenderer.setShowLegendItem(false);
                        chartRenderer.setLineWidth(5);

                        final XYMultipleSeriesRenderer multiDownloadRenderer = new XYMultipleSeriesRenderer();
                        multiDownloadRenderer.setXLabels(0);
                        multiDownloadRenderer.setYLabels(0);
                        multiDownloadRenderer.setZoomEnabled(false);
                        multiDownloadRenderer.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiDownloadRenderer.setYAxisColor(Color.parseColor("#ff8f0e"));
                        multiDownloadRenderer.setPanEnabled(false, false);
                        multiDownloadRenderer.setZoomButtonsVisible(false);
                        multiDownloadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                        multiDownloadRenderer.addSeriesRenderer(chartRenderer);

                        // upload chart
                        LinearLayout chartUpload = view.findViewById(R.id.chartUpload);
                        XYSeriesRenderer chartUploadRenderer = new XYSeriesRenderer();
                        XYSeriesRenderer.FillOutsideLine fillAreaOutsideLine2 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
                        fillAreaOutsideLine2.setColor(Color.parseColor("#ff8f0e"));
                        chartUploadRenderer.addFillOutsideLine(fillAreaOutsideLine2);
                        chartUploadRenderer.setDisplayChartValues(false);
                        chartUploadRenderer.setColor(Color.parseColor("#ff8f0e"));
                        chartUploadRenderer.setShowLegendItem(false);
                        chartUploadRenderer.setLineWidth(5);

                        final XYMultipleSeriesRenderer multiUploadRenderer = new XYMultipleSeriesRenderer();
                        multiUploadRenderer.setXLabels(0);
                        multiUploadRenderer.setYLabels(0);
                        multiUploadRenderer.setZoomEnabled(false);
                        multiUploadRenderer.setXAxisColor(Color.parseColor("#ff8f0e"));
                        multiUploadRenderer.setYAxisColor(Color.parseColor("#ff8f0e"));
                        multiUploadRenderer.setPanEnabled(false, false);
                        multiUploadRenderer.setZoomButtonsVisible(false);
                        multiUploadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
                        multiUploadRenderer.addSeriesRenderer(chartUploadRenderer);

                        // The text values are reset and all old chart views are removed before the
                        // first sample of this run arrives.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //reset
                                pingTextView.setText("0 ms");
                                chartPing.removeAllViews();
                                downloadTextView.setText("0 Mb/s");
                                chartDownload.removeAllViews();
                                uploadTextView.setText("0 Mb/s");
                                chartUpload.removeAllViews();
                            }
                        });

                        // The worker thread appends one sample per poll to these lists. Each UI
                        // runnable copies the list into a new ArrayList before building its
                        // series.
                        final List<Double> pingTestList = new ArrayList<Double>();
                        final List<Double> downloadTestList = new ArrayList<Double>();
                        final List<Double> uploadTestList = new ArrayList<Double>();

                        // Each test is started exactly once: ping on the first pass, download once
                        // ping is seen as finished, and upload once download is seen as finished.
                        // The finished flags are set near the bottom of the loop, so each stage
                        // starts on the pass after the previous one finishes.
                        Boolean isTesting = false;
                        Boolean tPingFin = false;
                        Boolean isTestingDown = false;
                        Boolean tDownFin = false;
                        Boolean isTestingUp = false;
                        Boolean tUpFin = false;

                        // test 시작
                        PingTest pingTest = new PingTest(info.get(6).replace(":8080",""), 6);
                        // The download base is the upload address with its last path segment
                        // removed. For example, an address ending in /speedtest/upload.php yields
                        // one ending in /speedtest/. replace removes every occurrence of that
                        // segment's text.
                        HttpDownloadTest httpDownloadTest = new HttpDownloadTest(uploadAddr.replace(uploadAddr.split("/")[uploadAddr.split("/").length - 1], ""));
                        HttpUploadTest httpUploadTest = new HttpUploadTest(uploadAddr);

                        while (true){
                            if(!isTesting){
                                pingTest.start();
                                isTesting = true;
                            }
                            if( tPingFin && !isTestingDown){
                                httpDownloadTest.start();
                                isTestingDown = true;
                            }
                            if( tDownFin && !isTestingUp){
                                httpUploadTest.start();
                                isTestingUp = true;
                            }
                            try {
                                // 핑 분석
                                if( !tPingFin ) {

                                    // While ping runs, each poll records the instant round-trip
                                    // time. The UI runnable then rebuilds the whole series from
                                    // the copied list and inserts a new chart view at index 0.
                                    // Earlier views stay in the layout until the next run clears
                                    // them.
                                    pingTestList.add(pingTest.getInstantRtt());
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            setUnitHeader.setText("Ping :");
                                            setUnitTxt.setText(dec.format(pingTest.getInstantRtt()));
                                            setUnitMode.setText("ms");

                                            // draw chart
                                            pingTextView.setText(dec.format(pingTest.getInstantRtt()) + " ms");
                                            XYSeries series = new XYSeries("");
                                            series.setTitle("");
                                            List<Double> pingRateList = new ArrayList<>(pingTestList);
                                            int i = 0;
                                            for (Double num : pingRateList) {
                                                series.add(i++, num); // i is x(phase)
                                            }
                                            XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                                            mDataset.addSeries(series);
                                            GraphicalView chartView = ChartFactory.getLineChartView(getContext(), mDataset, multiPingRenderer);
                                            chartPing.addView(chartView, 0);
                                        }
                                    });
                                } else {
                                    // An average of 0 after ping finishes is only logged. The ping
                                    // text then keeps the last instant value shown.
                                    if(pingTest.getAvgRtt() == 0){
                                        System.out.println("Ping error...");
                                    }else{
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // draw chart
                                                pingTextView.setText(dec.format(pingTest.getAvgRtt()) + " ms");
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {

                                // 다운로드 분석
                                if( tPingFin && !tDownFin ){
                                    // While download runs, each poll records the instant rate and
                                    // maps it to a needle position before posting. Setting the
                                    // needle to 0 and then to the position on the UI thread makes
                                    // it sweep up from zero each time.
                                    double p = httpDownloadTest.getInstantDownloadRate();

                                    downloadTestList.add(p);
                                    position = getPositionByRate(p);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // draw chart
                                            pointerSpeedometer.speedTo(0);
                                            pointerSpeedometer.speedTo(position);

                                            setUnitHeader.setText("Download :");
                                            setUnitTxt.setText(dec.format(httpDownloadTest.getInstantDownloadRate()));
                                            setUnitMode.setText("Mb/s");
                                            downloadTextView.setText("..Mb/s");
                                        }
                                    });

                                    // lastPosition keeps the position sent with the most recent
                                    // post.
                                    lastPosition = position;

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // draw chart
                                            XYSeries series = new XYSeries("");
                                            series.setTitle("");
                                            List<Double> downloadRateList = new ArrayList<>(downloadTestList);
                                            int i = 0;
                                            for (Double num : downloadRateList) {
                                                series.add(i++, num); // i is x(phase)
                                            }
                                            XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                                            mDataset.addSeries(series);
                                            GraphicalView chartView = ChartFactory.getLineChartView(getContext(), mDataset, multiDownloadRenderer);
                                            chartDownload.addView(chartView, 0);
                                        }
                                    });

                                }else if( tPingFin ){
                                    // Once download has finished, a final rate of 0 is only
                                    // logged. Otherwise the final rate replaces the "..Mb/s"
                                    // placeholder.
                                    if(httpDownloadTest.getFinalDownloadRate() == 0){
                                        System.out.println("Download error...");
                                    }else{

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // draw chart
                                                downloadTextView.setText(dec.format(httpDownloadTest.getFinalDownloadRate()) + " Mb/s");
                                            }
                                        });
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try{

                                // 업로드 분석
                                if( tDownFin && !tUpFin ){
                                    // During each upload poll the final download rate is shown
                                    // again and copied into downloadSpeed on the UI thread. The
                                    // summary runnable, queued later on the same thread, reads
                                    // that copy to choose the scores.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // draw chart
                                            downloadTextView.setText(dec.format(httpDownloadTest.getFinalDownloadRate()) + " Mb/s");

                                            downloadSpeed = httpDownloadTest.getFinalDownloadRate();
                                        }
                                    });

                                    // Upload follows the same pattern as download: one sample per
                                    // poll, then a needle position and a chart rebuilt from a
                                    // copied list.
                                    double uploadSpeed = httpUploadTest.getInstantUploadRate();
                                    uploadTestList.add(uploadSpeed);
                                    position = getPositionByRate(uploadSpeed);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // draw chart
                                            pointerSpeedometer.speedTo(0);
                                            pointerSpeedometer.speedTo(position);

                                            setUnitHeader.setText("Upload :");
                                            setUnitTxt.setText(dec.format(httpUploadTest.getInstantUploadRate()));
                                            setUnitMode.setText("Mb/s");
                                            uploadTextView.setText("..Mb/s");
                                        }
                                    });

                                    lastPosition = position;

                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // draw chart
                                            XYSeries series = new XYSeries("");
                                            series.setTitle("");
                                            List<Double> uploadRateList = new ArrayList<>(uploadTestList);
                                            int i = 0;
                                            for (Double num : uploadRateList) {
                                                // Only the plotted series has its first point forced
                                                // to 0. The stored sample list keeps the real first
                                                // value.
                                                if(i==0) num = 0.0;
                                                series.add(i++, num); // i is x(phase)
                                            }
                                            XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                                            mDataset.addSeries(series);
                                            GraphicalView chartView = ChartFactory.getLineChartView(getContext(), mDataset, multiUploadRenderer);
                                            chartUpload.addView(chartView, 0);
                                        }
                                    });


                                }else if( tDownFin ){
                                    // Once upload has finished, a final rate of 0 is only logged.
                                    if(httpUploadTest.getFinalUploadRate() == 0){
                                        System.out.println("Upload error...");
                                    }else {

                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // draw chart
                                                uploadTextView.setText(dec.format(httpUploadTest.getFinalUploadRate()) + " Mb/s");
                                            }
                                        });
                                    }
                                }

                            }catch (Exception e){
                                e.printStackTrace();
                            }


                            // 종료
                            if( tPingFin && tDownFin && httpUploadTest.isFinished()){

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // draw chart
                                        uploadTextView.setText(dec.format(httpUploadTest.getFinalUploadRate()) + " Mb/s");
                                    }
                                });

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        try{

                                            speedIndicatorLayout.setVisibility(View.GONE);

                                            Message message = new Message();
                                            message.what = 10;
                                            message.obj = "SUMMARY";
                                            handlerToolbarTxt.sendMessage(message);
                                            MyApplication.pingStart = false;
                                            // Download rates map to scores in bands: 10 and above,
                                            // 8 to 10, 6 to 8, 4 to 6, 2 to 4, and above 0 up to
                                            // 2. For example 7.3 Mb/s gives web 3/5, LQ video 4/5,
                                            // HD video 4/5, calls 5/5 and games 5/5. A rate of 0
                                            // or below matches no band and leaves the previous
                                            // texts in place.
                                            if(downloadSpeed>= 10.00){
                                                webBrowsing.setText("WEB BROWSING : 4/5");
                                                videoLQ.setText("VIDEO STREAMING (LQ) : 5/5");
                                                videoHD.setText("VIDEO STREAMING (HD) : 5/5");
                                                callSms.setText("CALL & SMS : 5/5");
                                                game.setText("ONLINE GAME : 5/5");

                                                // Each bar drawable matches its score, line_4 for
                                                // 4/5 and line_5 for 5/5, and the same pairing holds
                                                // in every band.
                                                webBrowsingLine.setImageResource(R.drawable.line_4);
                                                videoLQLine.setImageResource(R.drawable.line_5);
                                                videoHDLine.setImageResource(R.drawable.line_5);
                                                callSmsLine.setImageResource(R.drawable.line_5);
                                                gameLine.setImageResource(R.drawable.line_5);

                                            }else if(downloadSpeed>= 8.00 && downloadSpeed < 10.00){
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
                                            }else if(downloadSpeed>= 6.00 && downloadSpeed < 8.00){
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
                                            }else if(downloadSpeed>= 4.00 && downloadSpeed < 6.00){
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
                                            }else if(downloadSpeed>= 2.00 && downloadSpeed < 4.00){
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
                                            }else if(downloadSpeed>0 &&downloadSpeed < 2.00){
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

                                            // The results, summary and buttons are revealed
                                            // together, after the scores have been written.
                                            summaryLayout.setVisibility(View.VISIBLE);
                                            pingLayout.setVisibility(View.VISIBLE);
                                            pingLayoutButton.setVisibility(View.VISIBLE);

                                            // show an interstitial ad after the test finishes
                                            AdManager.interstitialShow(1);

                                            // save the summary
                                            SummaryReportDatabase addDatabase = new SummaryReportDatabase(activity);
                                            // The saved row holds a timestamp formatted like "Mar
                                            // 05, 2021 14:30", the stored connection name, and the
                                            // current text of the three result views, so the
                                            // values include their units.
                                            addDatabase.addSUMMARYdata(
                                                    new SimpleDateFormat("MMM dd, yyyy HH:mm").format(new Date()),
                                                    netwrokName,
                                                    downloadTextView.getText().toString(),
                                                    uploadTextView.getText().toString(),
                                                    pingTextView.getText().toString()
                                            );

                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                // break is the only normal exit from the test loop. The summary
                                // runnables queued above still run on the UI thread afterwards.
                                break;
                            }


                            //ping 이 완료되면
                            if( pingTest.isFinished() ){
                                tPingFin = true;
                            }

                            // download 가 완료되면
                            if( httpDownloadTest.isFinished() ){
                                tDownFin = true;
                            }

                            // upload 가 완료되면
                            if( httpUploadTest.isFinished() ){
                                tUpFin = true;
                            }

                            // Ping is polled every 300 ms and the transfer stages every 100 ms.
                            if( isTesting && !tPingFin ) {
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

                }



            }
        }).start();
    }

    /**
     * Reruns the test from the results screen. Unlike the start tap it skips the connectivity
     * check and the loading animation, and it does not set MyApplication.pingStart. It reuses the
     * host-list handler unless a timeout cleared it.
     */
    public void RestartPing() {

        // 스피드 미터 시작
        Message m = new Message();
        m.what = 10;
        m.obj = "TESTING...";
        handlerToolbarTxt.sendMessage(m);

        pingLayout.setVisibility(View.GONE);
        summaryLayout.setVisibility(View.GONE);
        pingLayoutButton.setVisibility(View.GONE);
        speedIndicatorLayout.setVisibility(View.VISIBLE);

        setChartPing();
    }

    /**
     * Maps a rate to a needle position along piecewise-linear 50-unit segments. 0–5 maps to 0–50,
     * 5–10 to 50–100, 10–20 to 100–150, 20–50 to 150–200, 50–80 to 200–250, 80–100 to 250–300,
     * 100–200 to 300–350, 200–300 to 350–400 and 300–500 to 400–450. Rates above 500 return 0.
     */
    public int getPositionByRate(double rate){

        if( rate <= 5 ){
            // Here the cast comes before the division by 5, so the division is on integers: 2.3
            // gives (int)115.0 = 115, and 115 / 5 = 23. A negative rate such as -1 gives -50 / 5 =
            // -10.
            return (int)((rate-0) * 50)/5;
        } else if(rate<=10){
            // Example: 7.7 gives (2.7 × 50 / 5) = 27.0, which truncates to 27, plus 50 = 77. In
            // the later branches, 35 gives (15 × 50 / 30) = 25 plus 150 = 175.
            return (int)((rate-5) * 50/5) + 50;
        } else if(rate<=20){
            return (int)((rate-10)*50/10) + 100;
        } else if(rate<=50){
            return (int)((rate-20)*50/30) + 150;
        } else if(rate<=80){
            return (int)((rate-50)*50/30) + 200;
        } else if(rate<=100){
            return (int)((rate-80)*50/20) + 250;
        } else if(rate<=200){
            return (int)((rate-100)*50/100) + 300;
        } else if(rate<=300){
            return (int)((rate-200)*50/100) + 350;
        } else if(rate<=500){
            return (int)((rate-300)*50/200) + 400;
        }else{
            return 0;
        }
    }

    // Share
    @SuppressLint("StaticFieldLeak")
    class ScreenSort extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        String finalImagePath;
        Bitmap bitmap;

        @Override

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it on
            // success or failure alike.
            dialog = new ProgressDialog(activity);
            dialog.setMessage("Please Wait...");
            dialog.setCancelable(false);
            dialog.show();
            // The capture runs here, on the UI thread that draws the view.
            try {
                pindScreenSortLayout.setDrawingCacheEnabled(true);
                // createBitmap copies the drawing cache so the cache can be disabled right away.
                // If the cache is null the call throws, the error is caught, and the bitmap stays
                // null.
                bitmap = Bitmap.createBitmap(pindScreenSortLayout.getDrawingCache());
                pindScreenSortLayout.setDrawingCacheEnabled(false);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The image goes to the app's external files directory under "share" and
                // overwrites the previous share.jpeg each time. A null directory throws, which is
                // caught below.
                finalImagePath = activity.getExternalFilesDir("share").getAbsolutePath() + "/share.jpeg";

                OutputStream fout = new FileOutputStream(finalImagePath);
                try {
                    // JPEG quality 100 keeps the most detail. A false return from compress clears
                    // the path, while the flush and the close in finally still run.
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)) {
                        finalImagePath = null;
                    }
                    fout.flush();
                } finally {
                    fout.close();
                }

            } catch (Throwable e) {
                // Several error may come out with file handling or OOM; then nothing is shared
                e.printStackTrace();
                // Catching Throwable also covers a null bitmap and running out of memory. In every
                // such case the path is cleared so onPostExecute only shows a retry toast.
                finalImagePath = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The dialog is dismissed first, so it closes on both the failure path and the share
            // path.
            dialog.dismiss();
            if (finalImagePath == null) {
                Toast.makeText(activity, "Please try again!", Toast.LENGTH_SHORT).show();
                return;
            }

            // The authority is the package name plus ".fileprovider", which must match a
            // FileProvider declared for this app that exposes the external "share" directory.
            Uri uri=FileProvider.getUriForFile(activity, activity.getPackageName()+".fileprovider", new File(finalImagePath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI. NEW_TASK is added as
            // well.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Besides the image, the share carries a promotional line with a store listing address
            // built from this app's package name.
            shareIntent.putExtra(Intent.EXTRA_TEXT,"Hey please check this awesome application : https://play.google.com/store/apps/details?id="+activity.getPackageName());
            shareIntent.setType("image/jpeg");
            startActivity(Intent.createChooser(shareIntent, "Share with"));

        }
    }

}
