/*
 * Runs the app under Robolectric from a plain main method and applies user steps given on the
 * command line. main starts the speed-test server and passes its URL and the steps to the test
 * class Launch through system properties, because JUnitCore runs Launch with no arguments; the
 * server stops only after that run returns. Launch.run binds billing and fakes a connected Wi-Fi
 * network, then opens MainActivity. For each step it acts on the screen, lets the looper run
 * through settle, and follows any activity the app starts in its own package, keeping the earlier
 * activities on a back stack. find, target and texts walk the view trees that roots returns: the
 * activity window and, above it, the latest dialog still showing.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.bravoria.internet.speedmeter.vpn.free.Activity.MainActivity;
import com.bravoria.internet.speedmeter.vpn.free.R;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import speedtest.server.StandInServer;

/**
 * Opens the app as a user does, with Robolectric as the Android host: MyApplication, then the
 * launcher activity, with the speed-test server stand-in running and the Play billing stand-in
 * handed in for the billing intent. Each argument is then tapped in turn: a view's id name, a
 * text on screen, "tab:N" or "back"; a step "NAME=TEXT" types TEXT into the field whose id name
 * is NAME. A tap looks in the topmost window first and takes what a finger acts on (a clickable
 * view, or a row of a list) over a plain label. After each step the texts on screen are printed
 * and the screen is saved as target/screen-N.png.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer().start();
        System.setProperty("speedtest.server", server.getUrl());
        // The steps are joined with newlines and split again on any whitespace at the read, so
        // each whitespace-separated word becomes its own step.
        System.setProperty("start.taps", String.join("\n", args));
        // JUnitCore runs Launch under RobolectricTestRunner, which sets up the Android
        // environment; each failure is printed as a stack trace.
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        // Exit status is 0 on success and 1 otherwise; System.exit ends the JVM even if other
        // threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {
        /**
         * A field initialiser, so it runs inside the Robolectric environment of each test instance
         * and gets the application created for this run.
         */
        Application app = RuntimeEnvironment.getApplication();

        @Test
        public void run() throws Exception {
            Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
            // A bindService call with an intent equal to this one (same action and package) is
            // connected to the given PlayBillingStandIn.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                    new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn());
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            // Sets the type name by reflection, so that code reading getTypeName on the active
            // network sees WIFI.
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            Deque<Activity> back = new ArrayDeque<Activity>();
            show(activity, 0);
            String[] taps = System.getProperty("start.taps").split("\\s+");
            // Stops at the first empty step. With no arguments, the property is "", the split
            // gives [""], and no step runs, so only screen-0 is saved.
            for (int step = 1; step <= taps.length && !taps[step - 1].isEmpty(); step++) {
                String tap = taps[step - 1];
                System.out.println("\n> " + tap);
                if (tap.equals("back")) {
                    activity.onBackPressed();
                } else if (tap.startsWith("tab:")) {
                    ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(Integer.parseInt(tap.substring(4))).select();
                } else if (tap.matches("\\w+=.*")) {
                    // NAME is matched by id name or by exact text; only the first match is used,
                    // and only if it is a TextView, which includes EditText.
                    List<View> fields = find(activity, tap.substring(0, tap.indexOf('=')));
                    if (fields.isEmpty() || !(fields.get(0) instanceof TextView)) {
                        System.out.println("no field to type in: " + tap);
                    } else {
                        ((TextView) fields.get(0)).setText(tap.substring(tap.indexOf('=') + 1));
                    }
                } else {
                    List<View> found = find(activity, tap);
                    // Falls back to the first match, but prefers the first match that has a tap
                    // target; a label with no clickable parent is still clicked when nothing
                    // better is found.
                    View view = found.isEmpty() ? null : found.get(0);
                    for (View each : found) {
                        if (target(each) != null) {
                            view = target(each);
                            break;
                        }
                    }
                    if (view == null) {
                        System.out.println("nothing to tap: " + tap);
                    } else if (view.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) view.getParent();
                        int position = list.getPositionForView(view);
                        list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    } else {
                        view.performClick();
                    }
                }
                // Settling first lets intents and finishes queued on the looper take place before
                // the started activity and isFinishing are checked.
                settle(activity);
                Intent next = shadowOf(app).getNextStartedActivity();
                // Only an explicit intent for this app's package is opened as the next screen, and
                // the current activity is pushed; any other intent, such as a store link, is only
                // printed. One started intent is taken per step.
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    back.push(activity);
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                } else if (next != null) {
                    System.out.println("started: " + next);
                }
                // When the current activity finishes, the previous one comes back; if the stack is
                // empty the run ends without saving a screen for this step.
                if (activity.isFinishing()) {
                    System.out.println("(" + activity.getClass().getSimpleName() + " finished)");
                    if (back.isEmpty()) {
                        return;
                    }
                    activity = back.pop();
                }
                show(activity, step);
            }
        }

        /** Prints the texts on screen, with the latest toast, and saves the screen. */
        void show(Activity activity, int step) throws Exception {
            // settle runs here again after the one at the step, so each step waits at least 2 × 20
            // × 100 ms = 4 s of real time.
            System.out.println(String.join("\n", settle(activity)));
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : roots(activity)) {
                canvas.save();
                // Each root is centred on the activity window, so a dialog smaller than the screen
                // is drawn in the middle; the activity's own decor has an offset of 0.
                canvas.translate((decor.getWidth() - root.getWidth()) / 2f, (decor.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            // The target folder must already exist, or FileOutputStream throws
            // FileNotFoundException.
            String file = "target/screen-" + step + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("(screen saved as " + file + ")");
        }

        /** Runs the main looper and draws frames until the screen's texts stay the same for two seconds. */
        List<String> settle(Activity activity) throws Exception {
            List<String> texts = new ArrayList<String>();
            View decor = activity.getWindow().getDecorView();
            // Frames are drawn only to run the views' draw code between looper turns, as on a
            // device; this bitmap is never saved.
            Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
            // stable counts reads in a row with unchanged text, so 20 reads of 100 ms give the two
            // seconds; waited caps the loop at 300 reads (30 s), after which the texts are
            // returned even if they are still changing.
            for (int stable = 0, waited = 0; stable < 20 && waited < 300; waited++) {
                Thread.sleep(100);
                // Thread.sleep lets other threads progress in real time, and idleFor advances the
                // main looper's clock by the same 100 ms, running the tasks that fall due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                decor.draw(frame);
                List<String> now = new ArrayList<String>();
                for (View root : roots(activity)) {
                    texts(root, now);
                }
                // The lists are compared in order, so any text that changes, appears or moves
                // resets the count.
                stable = now.equals(texts) ? stable + 1 : 0;
                texts = now;
            }
            return texts;
        }

        List<View> roots(Activity activity) {
            List<View> roots = new ArrayList<View>();
            roots.add(activity.getWindow().getDecorView());
            // Only the latest dialog is taken; an older dialog still showing under it is neither
            // searched nor drawn.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
            return roots;
        }

        /** The views with the id name or text, in the topmost window that has one: the latest showing dialog, then the activity. */
        List<View> find(Activity activity, String name) {
            List<View> roots = roots(activity);
            List<View> found = new ArrayList<View>();
            // Searches from the topmost root down and stops at the first root with a match, so a
            // dialog button hides views with the same name in the activity.
            for (int i = roots.size() - 1; i >= 0 && found.isEmpty(); i--) {
                find(roots.get(i), name, found);
            }
            return found;
        }

        static void find(View view, String name, List<View> found) {
            // Skips views that are hidden or have no visible area on screen, together with all
            // their children.
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            // The id check skips views without an id (NO_ID is -1), for which getResourceEntryName
            // would throw; && binds tighter than ||, so a view matches on id name or on exact
            // text, and is added once even if both match.
            if (view.getId() > 0 && view.getResources().getResourceEntryName(view.getId()).equals(name)
                    || view instanceof TextView && ((TextView) view).getText().toString().equals(name)) {
                found.add(view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), name, found);
            }
        }

        /** What a finger on the view acts on: the view or its nearest clickable parent, or the list row it is in; null on a plain label. */
        static View target(View view) {
            // Climbs until a clickable view or a direct child of an AdapterView is reached. For
            // example, a label inside a clickable row layout gives the layout; reaching the top
            // without either gives null.
            while (view != null && !view.isClickable() && !(view.getParent() instanceof AdapterView)) {
                view = view.getParent() instanceof View ? (View) view.getParent() : null;
            }
            return view;
        }

        static void texts(View view, List<String> texts) {
            if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
                return;
            }
            // Empty texts are left out, so blank fields neither print nor count toward stability.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
