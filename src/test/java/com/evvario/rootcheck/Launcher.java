/*
 * Drives the whole app once. It builds the main activity, then builds the splash screen from the
 * intent the main activity started. It steps the main looper's clock until the splash has closed,
 * the news page is shown and the app list has an adapter. Only then does it print each screen's
 * text by binding every row itself. The stub server answers all HTTP requests as the proxy and is
 * stopped at the end.
 */
package com.evvario.rootcheck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dbs.DspShowManager;
import com.dbs.ShareprefereUtil;
import com.dbs.widget.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.locks.LockSupport;

import stubserver.StubServer;

/**
 * The start command, {@code mvn -B test -Dtest=Launcher}: runs the app in its host, Robolectric,
 * against the stub server, and prints what its screens show once the splash screen has closed and
 * the first news page has come.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void run() throws Exception {
        // Becomes the proxy before the activity exists, so the app's first requests already go to
        // it.
        StubServer server = new StubServer().useAsProxy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started activities instead of launching them, so the splash screen
        // is built here from the intent MainActivity started for a result.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_news);
        View newsList = news.rootView.findViewById(R.id.rl_new_root);
        UnInstallFragment apps = (UnInstallFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_uninstall);

        // Loops until the splash is finishing, the news root is visible and the app list has an
        // adapter. 300 steps of 100 ms cap this at 30 s of looper time.
        for (int step = 0; !splash.isFinishing() || newsList.getVisibility() != View.VISIBLE
                || apps.recyclerView_user.getAdapter() == null; step++) {
            assertTrue("the app did not settle", step < 300);
            Host.advance(100);
            // 20 ms of real time between clock steps lets background threads and the server's
            // replies move on.
            LockSupport.parkNanos(20000000);
        }

        // The result code is printed in hex, and the splash ad count is read from shared
        // preferences with 0 when none is stored.
        System.out.println("Splash screen: closed with result 0x" + Integer.toHexString(shadowOf(splash).getResultCode())
                + ", splash ads shown: " + ShareprefereUtil.getInstance(splash).getData(DspShowManager.SPLASH_COUNT, 0));
        System.out.println("News:");
        // The pull-to-refresh wrapper is the news root's first child, and its refreshable view is
        // the ListView.
        ListView list = ((PullToRefreshListView) ((ViewGroup) newsList).getChildAt(0)).getRefreshableView();
        ListAdapter rows = list.getAdapter();
        // Starts after the header rows, so only news titles are printed.
        for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.txt_msg)).getText());
        }
        System.out.println("Installed apps:");
        RecyclerView.Adapter<RecyclerView.ViewHolder> appRows = apps.recyclerView_user.getAdapter();
        for (int i = 0; i < appRows.getItemCount(); i++) {
            // A fresh holder bound for each position prints every app, not only the rows laid out
            // on screen.
            RecyclerView.ViewHolder row = appRows.createViewHolder(apps.recyclerView_user, 0);
            appRows.bindViewHolder(row, i);
            System.out.println("  " + ((TextView) row.itemView.findViewById(R.id.txt_appName)).getText() + "  "
                    + ((TextView) row.itemView.findViewById(R.id.txt_sizeandVersion)).getText() + "  "
                    + ((TextView) row.itemView.findViewById(R.id.txt_size)).getText());
        }
        server.stop();
    }
}
