/*
 * Tests the news list inside the main activity. It covers when the first page is asked and how its
 * rows are shown, paging by scrolling to the last row, and retries after failed or hung requests.
 * It also covers the click to the detail page, the refresh broadcast and the ad rows. The stub
 * server is the proxy, so every request is recorded in server.requests as method and URL. Timing
 * rests on the main looper clock moved by Host.advance, while replies come on real threads and are
 * awaited with Host.waitFor.
 */
package com.evvario.rootcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dbs.widget.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private StubServer server;
    private MainActivity main;
    private NewsFragment news;
    /**
     * Uptime taken just before the activity is built; the first page is due 3000 ms after it.
     */
    private long viewMade;

    @Before
    public void start() throws Exception {
        server = new StubServer().useAsProxy();
        viewMade = SystemClock.uptimeMillis();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taking the splash intent off the queue leaves the detail page's intent as the next one
        // in the click test.
        shadowOf(main).getNextStartedActivity(); // the splash screen
        news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_news);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> newsRequests() {
        // Each recorded request is method and URL in one string. This keeps only the news page
        // requests, in the order they reached the server.
        return server.requests.stream().filter(request -> request.contains("/front/list")).collect(Collectors.toList());
    }

    private static JSONObject item(int index) throws Exception {
        // Reads the same news.json the server answers with, so index i is the i-th news across
        // pages; item(9) is the last of page 1 and item(10) the first of page 2.
        return new JSONArray(new String(Files.readAllBytes(Paths.get(StubServer.DIR, "news.json")), "UTF-8")).getJSONObject(index);
    }

    private PullToRefreshListView pullList() {
        // The pull-to-refresh wrapper is the first child of rl_new_root.
        return (PullToRefreshListView) ((ViewGroup) news.rootView.findViewById(R.id.rl_new_root)).getChildAt(0);
    }

    /** The list once the first page has come, 3 s after the view was made. */
    private ListView firstPage() {
        // Advances 3000 ms from now; setup already used part of that since viewMade, so the first
        // page is surely due.
        Host.advance(3000);
        // The page arrives on a background thread, so this polls until the news root turns
        // visible.
        Host.waitFor(() -> news.rootView.findViewById(R.id.rl_new_root).getVisibility() == View.VISIBLE);
        return pullList().getRefreshableView();
    }

    /** The adapter once the first pages have come, 10 news a page. */
    private NewsFragment.AdapterNews pages(int count) {
        // Each later page is asked by scrolling to the end and letting the 1 s delay pass.
        ListView list = firstPage();
        for (int page = 2; page <= count; page++) {
            scrollToEnd(list);
            Host.advance(1000);
            // Ten news per page plus the one header row: after page 2 the list has 21 rows, after
            // page 3 it has 31.
            int rows = page * 10 + 1;
            Host.waitFor(() -> list.getCount() == rows);
        }
        return (NewsFragment.AdapterNews) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Scrolling stops with the last row visible. */
    private void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        // Lets the list lay out at the new selection before the idle state is reported.
        Host.advance(20);
        // No real fling happens here, so the idle scroll state is reported by hand; the tests rely
        // on this to start the next page's timer.
        pullList().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row as the list binds it at this news position (the header row comes first). */
    private static View row(ListView list, int position, View recycled) {
        // Adapter position 0 is the header, hence the +1. Passing a recycled row tests rebinding.
        return list.getAdapter().getView(position + 1, recycled, list);
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txt_msg)).getText().toString();
    }

    private static boolean shown(View row, int id) {
        // Walks up from the view to the row, so a view counts as shown only if it and every
        // container between it and the row are VISIBLE. The id must lie under the row.
        for (View view = row.findViewById(id); view != row; view = (View) view.getParent()) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void firstPageComesThreeSecondsInWithTitlesInOrder() throws Exception {
        // Moves to 1 ms before the 3 s mark. For example, if setup left the clock 250 ms past
        // viewMade, this advances 2749 ms.
        Host.advance(viewMade + 2999 - SystemClock.uptimeMillis());
        assertTrue(newsRequests().isEmpty());
        Host.advance(1);
        // The last millisecond makes the request due; it is sent off the main thread, hence the
        // wait.
        Host.waitFor(() -> newsRequests().size() == 1);
        ListView list = firstPage();

        // The further 3 s inside firstPage must not ask again.
        assertEquals(1, newsRequests().size());
        // The first request starts from an empty cursor: pubtime 0, num 1, lastId 0.
        assertTrue(newsRequests().get(0).endsWith("?labelId=36&pubtime=0&weight=1&columnId=94&domain=106&num=1&lastId=0"));
        assertEquals(View.GONE, news.rootView.findViewById(R.id.ll_loading).getVisibility());
        // Counts news rows only, leaving out the header.
        assertEquals(10, list.getCount() - list.getHeaderViewsCount());
        for (int i = 0; i < 10; i++) {
            assertEquals(item(i).getString("title"), title(row(list, i, null)));
        }
    }

    @Test
    public void rowLayoutFollowsPictureTypeAlsoOnRecycledRows() throws Exception {
        Field picasso = Picasso.class.getDeclaredField("singleton"); // its loader thread ended with an earlier test
        picasso.setAccessible(true);
        picasso.set(null, null);
        // One row view is reused for positions 0, 1, 3 and 2 in turn, so each bind must undo the
        // visibility the previous picture type left. Text-only comes right after the big picture
        // to check that it is hidden again.
        ListView list = firstPage();
        View row = row(list, 0, null); // type 1: small picture at the right
        assertTrue(shown(row, R.id.img_right) && !shown(row, R.id.ll_oneImg) && !shown(row, R.id.ll_threeImg));
        row(list, 1, row); // type 2: big picture
        assertTrue(shown(row, R.id.img_big) && !shown(row, R.id.img_right) && !shown(row, R.id.ll_threeImg));
        row(list, 3, row); // type 4: text only
        assertTrue(!shown(row, R.id.img_right) && !shown(row, R.id.ll_oneImg) && !shown(row, R.id.ll_threeImg));
        row(list, 2, row); // type 3: three pictures
        assertTrue(shown(row, R.id.img_one) && shown(row, R.id.img_two) && shown(row, R.id.img_three));
        assertTrue(!shown(row, R.id.img_right) && !shown(row, R.id.ll_oneImg));
        // Waits until a picture of the rows just bound has been fetched through the server.
        Host.waitFor(() -> server.requests.contains("GET http://news.example/pic/3_3.png"));
    }

    @Test
    public void lastRowAsksNextPageOneSecondLaterOnceWithTheCursor() throws Exception {
        ListView list = firstPage();
        // The 1 s delay counts from this first scroll. A second scroll at 500 ms must neither push
        // the request later nor add one.
        scrollToEnd(list);
        long asked = SystemClock.uptimeMillis();
        Host.advance(500);
        scrollToEnd(list);
        // Stops 1 ms short of 1 s after the first scroll, when only the first page has been asked.
        Host.advance(asked + 999 - SystemClock.uptimeMillis());
        assertEquals(1, newsRequests().size());
        Host.advance(1);
        // At exactly 1 s the request goes out; 21 rows mean page 2's ten news arrived.
        Host.waitFor(() -> list.getCount() == 21);

        JSONObject last = item(9);
        assertEquals(2, newsRequests().size());
        // The cursor carries the last news' pubtime and weight and num 2. With ten news loaded,
        // lastId is 10.
        assertTrue(newsRequests().get(1).endsWith("?labelId=36&pubtime=" + last.getLong("pubtime") + "&weight="
                + last.getInt("weight") + "&columnId=94&domain=106&num=2&lastId=10"));
        // Position 10 is the first news of page 2.
        assertEquals(item(10).getString("title"), title(row(list, 10, null)));
    }

    /** Holds what reaches the socket unanswered until nothing comes for 1.5 s; tells how much asked for news. */
    private static int newsAsked(ServerSocket silent, List<Socket> held) throws Exception {
        int asked = 0;
        // The loop ends once 1.5 s pass with no new connection.
        silent.setSoTimeout(1500);
        try {
            while (true) {
                Socket request = silent.accept();
                // Kept open and unanswered, so the app's request stays in flight.
                held.add(request);
                // A proxy request's first line holds the full URL, so the news path can be matched
                // in it.
                asked += new BufferedReader(new InputStreamReader(request.getInputStream())).readLine().contains("/front/list") ? 1 : 0;
            }
        } catch (SocketTimeoutException e) {
            return asked;
        }
    }

    @Test
    public void pageInFlightIsNotAskedAgain() throws Exception {
        ListView list = firstPage();
        // Saved so the stub server can be put back as proxy.
        String port = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            // Points the proxy at the silent socket, so the next request hangs there.
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            List<Socket> held = new ArrayList<>();
            scrollToEnd(list);
            Host.advance(1000);
            assertEquals(1, newsAsked(silent, held));
            scrollToEnd(list);
            Host.advance(1000);
            // A second scroll while page 2 is still in flight asks nothing.
            assertEquals(0, newsAsked(silent, held));
            System.setProperty("http.proxyPort", port);
            // Closing the held sockets makes the hung request fail.
            for (Socket request : held) {
                request.close();
            }
        }
        // The failure is logged once under the ZZHttpRequestUtils tag.
        Host.waitFor(() -> Host.logged("ZZHttpRequestUtils", "/front/list") == 1);
        // 3 s after the failure the same page is asked again, now of the stub server.
        Host.advance(3000);
        Host.waitFor(() -> list.getCount() == 21);
        // The stub server saw only the first page and that retry.
        assertEquals(2, newsRequests().size());
    }

    @Test
    public void failedRequestAsksSameNumAgainThreeSecondsLaterAndEmptyPageKeepsCursor() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // Binding a socket and closing it at once leaves a port with nothing listening, so the
        // first page's request cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Host.advance(3000);
        Host.waitFor(() -> Host.logged("ZZHttpRequestUtils", "/front/list") == 1);
        // Restored before the retry falls due.
        System.setProperty("http.proxyPort", port);
        // The 3 s inside firstPage cover the retry 3 s after the failure.
        ListView list = firstPage();
        assertEquals(View.GONE, news.rootView.findViewById(R.id.ll_loading).getVisibility());
        // The header plus page 1's ten news.
        assertEquals(11, list.getCount());

        for (int page = 2; page <= 4; page++) { // the fourth page is empty
            scrollToEnd(list);
            Host.advance(1000);
            int done = page;
            // Each page that arrives logs one success line under Logger. Page 1's retry was the
            // first, so page n is done when the count reaches n.
            Host.waitFor(() -> Host.logged("Logger", "请求新闻数据成功") == done);
            // Lets the main looper run what the reply posted.
            Host.advance(10);
        }
        // 26 rows: the header plus 10 + 10 + 5 news, with nothing added by page 4.
        assertEquals(26, list.getCount());
        // Index 0 is the retry: the failed request never reached the server, and the retry kept
        // num 1.
        assertTrue(newsRequests().get(0).endsWith("&num=1&lastId=0"));
        // lastId is 25 after 25 news.
        assertTrue(newsRequests().get(3).endsWith("&num=4&lastId=25"));
        scrollToEnd(list);
        Host.advance(1000);
        Host.waitFor(() -> newsRequests().size() == 5);
        // num moves on to 5 after the empty page 4, while lastId stays at 25.
        assertTrue(newsRequests().get(4).endsWith("&num=5&lastId=25"));
    }

    @Test
    public void rowClickOpensDetailPageWithItsUrl() throws Exception {
        ListView list = firstPage();
        // List position 1 is the first news, after the header.
        list.performItemClick(row(list, 0, null), 1, 0);
        Host.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        Intent detail = shadowOf(main).getNextStartedActivity();
        String url = item(0).getString("detailPath");
        assertEquals(NewDetialActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(url, detail.getStringExtra("url"));
        NewDetialActivity page = Robolectric.buildActivity(NewDetialActivity.class, detail).setup().get();
        // The detail page's WebView has loaded that same url.
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void closeBroadcastRefreshesListOnlyOnceItExists() {
        main.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        // Runs the broadcast delivery. Before the first page has come, the loading view stays up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, news.rootView.findViewById(R.id.ll_loading).getVisibility());

        ListView list = firstPage();
        int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        main.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the list exists, one broadcast gives exactly one data change.
        assertEquals(1, changes[0]);

        // After the fragment is removed, the broadcast brings no further change.
        main.getSupportFragmentManager().beginTransaction().remove(news).commitNow();
        main.sendBroadcast(new Intent(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, changes[0]);
    }

    @Test
    public void iadSlotLoadsOnceAndItsAdStaysWithItsRow() {
        // Two pages give 20 news, so positions 5 and 10 both exist. This test uses those two ad
        // slots.
        NewsFragment.AdapterNews adapter = pages(2);
        // The same row bound twice at position 5 must still load only one ad.
        View row = adapter.getView(5, null, null);
        adapter.getView(5, row, null);
        // Runs the posted ad load.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, adapter.adViewList.size());
        View ad = adapter.adViewList.get(0).mView;
        ViewGroup slot = row.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, slot.getVisibility());
        assertSame(slot, ad.getParent());

        // Rebinding the row to a plain news position hides its slot.
        adapter.getView(6, row, null);
        assertEquals(View.GONE, slot.getVisibility());
        // A new row bound at 5 takes the ad and the old slot is left empty: the ad follows its
        // position, not the view.
        View other = adapter.getView(5, null, null);
        assertSame(other.findViewById(R.id.ad_view), ad.getParent());
        assertEquals(0, slot.getChildCount());

        // Binding 10 starts the second ad's load. Going back to 5 before it runs checks that the
        // late ad does not land in a slot now showing 5.
        adapter.getView(10, row, null);
        adapter.getView(5, row, null); // back at 5 before the ad for 10 comes into the same slot
        shadowOf(Looper.getMainLooper()).idle();
        View tenth = adapter.getView(10, null, null);
        // The second ad goes to a row bound at 10, and the first is back in the original slot.
        assertSame(tenth.findViewById(R.id.ad_view), adapter.adViewList.get(1).mView.getParent());
        assertSame(slot, ad.getParent());
    }

    @Test
    public void iadAdClickIsReportedWithTouchCoordinates() {
        // One page is enough, since position 5 is on it.
        NewsFragment.AdapterNews adapter = pages(1);
        adapter.getView(5, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        View ad = adapter.adViewList.get(0).mView;

        // Down at (12, 34), then up 50 ms later at (15, 36), before the click.
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 34, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 15, 36, 0));
        ad.performClick();
        assertEquals(1, Host.logged("DspAdManager", "clickAd 4 "));
        String report = ShadowLog.getLogsForTag("DspAdManager").get(0).msg;
        // The report carries the down point as DX_A and DY_A and the up point as UX_A and UY_R.
        assertTrue(report.contains("DX_A=12") && report.contains("DY_A=34") && report.contains("UX_A=15") && report.contains("UY_R=36"));
        // After the click the ad view is hidden.
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void baiduSlotFillsAdRowAndAsksAgainAfterFailure() {
        NewsFragment.AdapterNews adapter = pages(2);
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo connected = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network, binding position 15 loads no ad.
        network.setActiveNetworkInfo(null);
        View row = adapter.getView(15, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.adViewList.isEmpty());

        // With the network back, rebinding the same row asks again and fills its slot.
        network.setActiveNetworkInfo(connected);
        adapter.getView(15, row, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.adViewList.size());
        View ad = adapter.adViewList.get(0).mView;
        assertSame(row.findViewById(R.id.ad_view), ad.getParent());
        assertEquals("Baidu ad YOUR_BAIDU_AD_PLACE_ID", ((TextView) ad.findViewById(R.id.native_title)).getText().toString());
        assertEquals("placeholder feed ad", ((TextView) ad.findViewById(R.id.native_text)).getText().toString());
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        // Expected picture width is the shorter screen side minus 34 dp. For example, 320 px at
        // density 1 gives 286 px wide and 143 px high.
        int width = Math.min(screen.widthPixels, screen.heightPixels) - Math.round(34 * screen.density);
        ViewGroup.LayoutParams picture = ad.findViewById(R.id.native_main_image).getLayoutParams();
        assertEquals(width, picture.width);
        // The height keeps a 600 by 300 ratio, which is half the width.
        assertEquals(width * 300 / 600, picture.height);
        // Showing the ad records one impression, and a click is handled once.
        assertEquals(1, Host.logged("NativeResponse", "recordImpression"));
        ad.performClick();
        assertEquals(1, Host.logged("NativeResponse", "handleClick"));
    }
}
