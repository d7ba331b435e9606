/*
 * Robolectric tests check AlphaStartActivity's home page, its promoted-app lists and its storage
 * permission prompts. The first test serves a stub app list over local HTTP, checks the lists on
 * both pages and a tap's store intent, then starts the activity again with the server stopped so
 * that the lists come from what was stored. Both list caches are static and cleared before each
 * test, so every list comes from the server or from storage. The permission test answers the
 * activity's runtime request through refuse, choosing whether the system may ask again, and reads
 * the snackbar that follows.
 */
package com.dream.photovideoeditor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.AppListFragment;
import com.HomeFragment;
import com.dream.photovideoeditor.ui.AlphaStartActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher: home buttons, the promoted apps online and stored, and the storage permission.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Before
    public void clearLists() {
        // Static caches outlive an activity, so clearing them here also imitates a fresh process.
        AlphaStartActivity.cachedApps.clear();
        AlphaStartActivity.cachedFirstApps.clear();
    }

    private static Fragment fragment(AlphaStartActivity activity, Class<?> type) {
        // Returns the first attached fragment of the type and fails the test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View page(AlphaStartActivity activity, Class<?> type) {
        return fragment(activity, type).getView();
    }

    /** The names shown by a list's laid-out items, sorted. */
    private static String names(View page, int listId) {
        // Reads only laid-out children. The TreeSet sorts the names and drops repeats, so a
        // shuffled list compares equal to the same names in any order.
        RecyclerView list = (RecyclerView) page.findViewById(listId);
        TreeSet<String> names = new TreeSet<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return String.join(";", names);
    }

    @Test
    public void homeShowsButtonsAndPromotedAppsOnlineThenStored() throws Exception {
        // A local server serves the stub JSON at /apps.json. It must run while the activity loads,
        // and it is stopped in the finally block.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        final byte[] json = Files.readAllBytes(new File("stubs/apps/apps.json").toPath());
        server.createContext("/apps.json", exchange -> {
            // The length header is the exact byte count, so the body is sent with a fixed length.
            exchange.sendResponseHeaders(200, json.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(json);
            }
        });
        server.start();
        ActivityController<AlphaStartActivity> controller;
        AlphaStartActivity activity;
        try {
            controller = Robolectric.buildActivity(AlphaStartActivity.class).setup();
            activity = controller.get();
            // Ids and expected labels pair by index, nine of each.
            int[] ids = {R.id.dVideoMaker, R.id.dVideoEditor, R.id.dSavedVideo, R.id.dAudioVideoMixer,
                    R.id.dSlowFastMotion, R.id.dReverseVideo, R.id.dExtractMusic, R.id.dVideoCutter, R.id.dVideoWatermark};
            String[] words = {"Video Maker", "Video Editor", "Saved Videos", "Audio Video Mix", "Fast Slow Motion",
                    "Reverse Video", "Extract Music", "Video Cutter", "Watermark"};
            for (int i = 0; i < ids.length; i++) {
                Button button = (Button) page(activity, HomeFragment.class).findViewById(ids[i]);
                assertEquals(words[i], button.getText().toString());
                assertEquals(View.VISIBLE, button.getVisibility());
            }
            // Awaited inside the try, so the download ends before the server stops.
            TestMedia.finishTasks();
        } finally {
            server.stop(0);
        }
        // Four seconds of looper time let the delayed list display run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        View home = page(activity, HomeFragment.class);
        // The home list and the second page's top list show the same three apps. The second page's
        // lower list shows the other four.
        assertEquals("Night Notes;Pocket Tuner;Sunny Puzzle", names(home, R.id.listAppListFooter));
        View second = page(activity, AppListFragment.class);
        assertEquals("Night Notes;Pocket Tuner;Sunny Puzzle", names(second, R.id.listAppListFooterFirst));
        assertEquals("Cloud Painter;Quick Recipes;Step Counter;Word Garden", names(second, R.id.listAppListFooter));

        ((RecyclerView) home.findViewById(R.id.listAppListFooter)).getChildAt(1).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.example.nightnotes", market.getDataString());
        HomeFragment closed = (HomeFragment) fragment(activity, HomeFragment.class);
        // The home fragment is kept so that a late ad callback can be delivered after destroy; it
        // must return without throwing.
        controller.pause().stop().destroy();
        // a native ad that loads after the screen has gone has no view to fill
        closed.onAdLoaded(null);

        // Started again, as a new process, with the server stopped: the stored lists show.
        AlphaStartActivity.cachedApps.clear();
        AlphaStartActivity.cachedFirstApps.clear();
        // With the caches cleared and the server stopped, both lists on the second page must come
        // from the stored copy.
        activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
        TestMedia.finishTasks();
        second = page(activity, AppListFragment.class);
        assertEquals("Night Notes;Pocket Tuner;Sunny Puzzle", names(second, R.id.listAppListFooterFirst));
        assertEquals("Cloud Painter;Quick Recipes;Step Counter;Word Garden", names(second, R.id.listAppListFooter));
        // Without network the home grid takes the stored list, shuffled.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Night Notes;Pocket Tuner;Sunny Puzzle", names(page(activity, HomeFragment.class), R.id.listAppListFooter));
    }

    /** Refuses the storage request the app made last; the system asks again later unless forGood. */
    private static void refuse(AlphaStartActivity activity, boolean forGood) {
        // Takes the permission request the activity started for a result. Setting the rationale
        // flag to !forGood makes a refusal for good look like a request the system won't show
        // again. Both results are denied, so the request must name two permissions.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        for (String permission : permissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, !forGood);
        }
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", permissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        shadowOf(getMainLooper()).idle();
    }

    private static String snackbar(AlphaStartActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void featureWithStorageRefusedOffersAllowThenSetting() {
        AlphaStartActivity activity = Robolectric.buildActivity(AlphaStartActivity.class).setup().get();
        View button = page(activity, HomeFragment.class).findViewById(R.id.dVideoEditor);
        button.performClick();
        refuse(activity, false);
        // A refusal that may be asked again gives the "Allow" snackbar.
        assertEquals("Allow Permission First !", snackbar(activity, android.support.design.R.id.snackbar_text));
        assertEquals("Allow", snackbar(activity, android.support.design.R.id.snackbar_action));
        // Allow requests again, and that new request is left pending until the next refuse answers
        // it.
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        // Allow asks again: refuse answers that request.
        refuse(activity, false);

        button.performClick();
        // A refusal for good switches the snackbar to sending the user to the settings screen.
        refuse(activity, true);
        assertEquals("Go to Setting Allow Permission!", snackbar(activity, android.support.design.R.id.snackbar_text));
        activity.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The settings action opens the app details screen for this package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.dream.photovideoeditor", settings.getDataString());
    }
}
