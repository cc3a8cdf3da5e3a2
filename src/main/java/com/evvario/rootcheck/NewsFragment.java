/*
 * Shows a paged news feed inside a fragment, with an ad drawn inside every fifth row after the
 * first. After a 3 s delay, and again each time the last row becomes visible, getNews fetches the
 * next page over HTTP. It uses a cursor taken from the previous page's last item, fills tempList,
 * marks ad slots in adtypeList and posts to handler, whose initData appends the page to listNews
 * and refreshes the list. AdapterNews draws each row by its image layout type. The first time an
 * ad row is shown, it asks one of two ad SDKs for a view and saves the result in adViewList so the
 * ad can be reattached when rows are recycled. listNews, showIndex and adtypeList get one entry
 * per parsed item, so one index refers to one row; a broadcast receiver registered in onCreateView
 * and removed in onDestroyView refocuses and redraws the list.
 */
package com.evvario.rootcheck;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.dbs.Logger;
import com.dbs.widget.library.PullToRefreshBase;
import com.dbs.widget.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;
import com.zz.sdk.core.DspAdApi;
import com.zz.sdk.core.DspAdManager;
import com.zz.sdk.core.common.dsp.ZZAdEntity;
import com.zz.sdk.core.common.http.ZZHttpRequestUtils;
import com.zz.sdk.core.common.statistics.StatisticsUtils;
import com.zz.sdk.framework.thread.ThreadExecutorProxy;
import com.zz.sdk.framework.utils.DeviceUtils;
import com.zz.sdk.framework.utils.DrawUtils;
import com.zz.sdk.framework.utils.LogUtils;
import com.zz.sdk.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The paging cursor, row lists and adapter are shared by the handler callbacks, the network
 * callback and the adapter. Both handlers are built with the no-argument Handler constructor, so
 * their messages run on the looper of the thread that constructs this fragment.
 */
public class NewsFragment extends Fragment {

    // 当前新闻的索引num

    private int newsIndex = 1;

    // 上一批新闻中最后一条的id, 随请求发送

    private int newsLastID = 0;

    // 上一批新闻中最后一条的pubtime, 与上面的id一起发送

    private long pubtime = 0;

    // 上一批新闻中最后一条的权重值, 随请求发送

    private int weight = 1;

    /**
     * Inflated once per onCreateView; initView and the loading and list containers are looked up
     * inside it.
     */
    View rootView;

    private LinearLayout ll_loading;

    private RelativeLayout rl_new_root;// 存储新闻的根布局

    boolean lazyLoad = true;// 防止重复触发加载

    /**
     * Built in code by initView rather than taken from the layout, then added to rl_new_root.
     */
    private PullToRefreshListView listView;

    private List<NewsBean> listNews; // 存放真实新闻数据的集合

    /**
     * 延迟加载下一页新闻
     */
    Handler delayNewsHandler = new Handler() {
        // getNews is called only from here: for the first page after 3 s, at the bottom of the
        // list after 1 s, and on retries after 3 s. The num sent is whatever newsIndex holds when
        // the message fires.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getNews();
        }
    };

    /**
     * 新闻数据请求成功后刷新列表
     */
    Handler handler = new Handler() {
        // getNews's success callback sends one message here per parsed page, so adapter and
        // ListView changes run on this handler's thread rather than inside the network callback.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            initData();
            // Bottom loading reopens only once the page's response is handled, so a page in flight
            // is not asked again.
            lazyLoad = true;
        }
    };

    /**
     * 初始化新闻数据集合
     */
    void initData() {
        // A newsIndex of 1 means no page has been shown yet: the first page creates the adapter
        // over listNews and swaps the loading view for the list. Every later page only appends and
        // notifies. newsIndex rises only here, so a failed page does not advance it and the retry
        // asks for the same num.
        if (newsIndex == 1) {
            listNews.addAll(tempList);
            Logger.e(this.getClass().getSimpleName() + "===>>>新闻数据开始加载 初始化 ListView   newsIndex=" + newsIndex);
            adapterNews = new AdapterNews(listNews);
            listView.setAdapter(adapterNews); // 初始化 ListView
            ll_loading.setVisibility(View.GONE);// 隐藏等待圈
            rl_new_root.setVisibility(View.VISIBLE);// 显示listView
        } else {
            listNews.addAll(tempList);
            adapterNews.notifyDataSetChanged();// 刷新列表
        }
        // Advances the page number sent as num by the next getNews; e.g. once the first page is
        // shown, the next request carries num=2.
        newsIndex++;
    }


    // 从服务器返回的一次 新闻数据集合
    List<NewsBean> tempList = new ArrayList<NewsBean>();

    /**
     * 信息流数据的新闻需要判断当前位置是否显示了信息流广告
     */
    List<Boolean> showIndex = new ArrayList<Boolean>();

    /**
     * 广告的类型跟随新闻数据加载 通过 id标识区别
     */
    List<Integer> adtypeList = new ArrayList<Integer>();

    int reCount = 0;

    boolean adFlag = true;

    /**
     * 适配器
     */
    private AdapterNews adapterNews;

    /**
     * Context
     */
    Context mContext;

    /**
     * mContext must be set before initView, which builds the list with it. listNews is created
     * before any fetch can run, because the first fetch waits 3 s.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        rootView = LayoutInflater.from(mContext).inflate(R.layout.activity_news, null);
        rl_new_root = rootView.findViewById(R.id.rl_new_root);
        initView();// 初始化ListView
        listNews = new ArrayList<NewsBean>();
        registerCloseReceiver();
        // The first page loads after 3 s through the same handler used for paging.
        delayNewsHandler.sendEmptyMessageDelayed(0, 3000); // 3s后请求第一页新闻数据
        return rootView;
    }

    /**
     * Builds the pull-to-refresh list in code, tunes its inner ListView, wires the row-click and
     * reach-bottom listeners, and only then adds it to rl_new_root.
     */
    void initView() {
        ll_loading = rootView.findViewById(R.id.ll_loading);
        listView = new PullToRefreshListView(mContext);
        ListView actualListView = listView.getRefreshableView();
        actualListView.setCacheColorHint(Color.TRANSPARENT);
        //滚动速度
        actualListView.setFriction(ViewConfiguration.getScrollFriction() * 10);
        actualListView.setDividerHeight(0);
        // setSelector is wrapped so that a failure there is only logged and the rest of the setup
        // still runs.
        try {
            actualListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            Logger.e("" + e.getMessage());
        }
        // The list fills its parent in both directions; the LinearLayout params are copied into
        // plain ViewGroup params.
        ViewGroup.LayoutParams paramsList = new ViewGroup.LayoutParams
                (new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.setLayoutParams(paramsList);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 点击新闻跳转
                ThreadExecutorProxy.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The clicked position minus one indexes listNews, and that bean's
                                // detailPath goes to the detail screen as the url extra. This
                                // lookup and the activity start run on a ThreadExecutorProxy
                                // worker.
                                NewsBean bean = listNews.get(position - 1);
                                if (bean != null) {
                                    String detailPath = bean.detailPath;
                                    Intent intent = new Intent(mContext, NewDetialActivity.class);
                                    intent.putExtra("url", detailPath);
                                    mContext.startActivity(intent);
                                }
                            }
                        }
                );
            }
        });

        // 滑到底部时延迟1s加载下一页
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (lazyLoad) {
                    lazyLoad = false;
                    // The flag stays closed until the page's response is handled, so repeated
                    // last-item callbacks queue only one fetch.
                    delayNewsHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        // The list is added only after its listeners are set; it stays inside rl_new_root, which
        // the first page makes visible.
        rl_new_root.addView(listView);
    }


    /**
     * 获取新闻
     */
    public void getNews() {
        // Builds the page URL from the current cursor fields on a worker thread and sends a GET.
        // On success it refills tempList and the ad markers before posting to handler; failures
        // and exceptions schedule the same page again after 3 s.
        Logger.e(" getNews() --->>> 获取新闻列表");
        ThreadExecutorProxy.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // num is the page number, and pubtime, weight and lastId come from the
                        // last item of the previous page (0, 1 and 0 before the first page). The
                        // other query parameters are fixed.
                        String newsUrl = URL_NEW_LIST_SERVICE + "?labelId=36&pubtime=" + pubtime + "&weight="
                                + weight + "&columnId=94&domain=106&num=" + newsIndex + "&lastId=" + newsLastID;
                        ZZHttpRequestUtils.sendHttpRequestForGet(mContext, null, newsUrl, null, false,
                                new ZZHttpRequestUtils.HttpRequestCallback() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        // A null JSON result posts nothing, so from this path the
                                        // list is neither refreshed nor asked again.
                                        JSONObject json = (JSONObject) result;
                                        if (json != null) {
                                            // tempList holds only the current page and is cleared
                                            // before parsing, so initData appends just this page's
                                            // items.
                                            tempList.clear();
                                            try {
                                                // A missing "news" array makes newsArr null; the
                                                // exception is caught below and the page is asked
                                                // again 3 s later. An empty array still posts a
                                                // refresh that adds nothing, advances newsIndex and
                                                // leaves the cursor unchanged.
                                                JSONArray newsArr = json.optJSONArray("news");
                                                // Each parsed item adds one entry to tempList,
                                                // showIndex and adtypeList. showIndex and adtypeList
                                                // are never cleared, so across pages they grow in
                                                // step with listNews.
                                                for (int i = 0; i < newsArr.length(); i++) {
                                                    JSONObject item = newsArr.getJSONObject(i);
                                                    if (item != null) {
                                                        NewsBean bean = new NewsBean();
                                                        bean.id = item.optInt("id");
                                                        bean.litpictype = item.optInt("litpictype");
                                                        bean.litpic = item.optString("litpic");
                                                        bean.title = item.optString("title");
                                                        bean.pubtime = item.optLong("pubtime");
                                                        bean.tag = item.optInt("tag");
                                                        bean.weight = item.optInt("weight");
                                                        bean.click1 = item.optInt("click1");
                                                        bean.click2 = item.optInt("click2");
                                                        bean.detailPath = item.optString("detailPath");
                                                        tempList.add(bean);
                                                        showIndex.add(false);// 判断当前是否展示了信息流
                                                        adtypeList.add(-1);// 广告的类型
                                                        // The last item's id, pubtime and weight become the
                                                        // cursor sent with the next request.
                                                        if (i == newsArr.length() - 1) {
                                                            newsLastID = bean.id;// 保存临界id
                                                            pubtime = bean.pubtime;
                                                            weight = bean.weight;
                                                        }
                                                    }
                                                }
                                                /*************************************************************/
                                                // 处理广告: 每隔5条设置一个广告位, 两个IAD与两个百度交替
                                                boolean begin = true;// 当前轮到的广告类型
                                                // Counts the slots already given the current type;
                                                // after two slots, begin flips and the count
                                                // restarts.
                                                int slotCount = 0;
                                                // The pass covers the whole adtypeList, including
                                                // rows from earlier pages, and restarts the
                                                // alternation at index 0 each time, so an index
                                                // always gets the same type. Worked: indices 5 and
                                                // 10 get AD_IAD, 15 and 20 AD_BAIDU, 25 and 30
                                                // AD_IAD again. Indices that are not multiples of 5
                                                // keep -1.
                                                for (int j = 0; j < adtypeList.size(); j++) {
                                                    // Index 0 is excluded, so the first ad slot is the
                                                    // sixth row (index 5).
                                                    if (j % 5 == 0 && j != 0) {
                                                        if (begin) {
                                                            if (slotCount == 1) {
                                                                begin = false;
                                                                slotCount = 0;
                                                            } else {
                                                                slotCount++;
                                                            }
                                                            adtypeList.set(j, AdapterNews.ItemAdView.AD_IAD);// 设置第J个位置的广告类型为IAD
                                                        } else {
                                                            if (slotCount == 1) {
                                                                begin = true;
                                                                slotCount = 0;
                                                            } else {
                                                                slotCount++;
                                                            }
                                                            adtypeList.set(j, AdapterNews.ItemAdView.AD_BAIDU);// 设置第J个位置的广告类型为百度
                                                        }
                                                    }
                                                }
                                                /**************************************************************************/
                                                Logger.e("请求新闻数据成功....");
                                                // initData runs through handler on that handler's
                                                // looper thread, not inside this network callback.
                                                handler.sendEmptyMessage(0);
                                            } catch (Exception e) {
                                                // Any exception while parsing, including a missing
                                                // news array, skips the post to handler and asks for
                                                // the same page again after 3 s.
                                                Logger.e(e.getMessage());
                                                delayNewsHandler.sendEmptyMessageDelayed(0, 3000);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(Object errorCode) {
                                        // Both failure callbacks retry with the same newsIndex and
                                        // cursor, since neither changes until a page is parsed.
                                        delayNewsHandler.sendEmptyMessageDelayed(0, 3000);
                                    }

                                    @Override
                                    public void onException(String errorCode) {
                                        delayNewsHandler.sendEmptyMessageDelayed(0, 3000);
                                    }
                                }
                        );
                    }
                });

    }

    /*************************************************
     * 适配器
     **************************************************/


    class AdapterNews extends BaseAdapter {

        /**
         * Holds listNews by reference, so appends in initData show after notifyDataSetChanged
         * without a new adapter.
         */
        List<NewsBean> mList;
        LayoutInflater mInflator = LayoutInflater.from(mContext);
        String pkg;
        /**
         * Every ad view that has loaded, saved with its row position and type. viewData looks here
         * to put an ad back into whichever recycled row now shows that position; entries are only
         * ever added.
         */
        List<ItemAdView> adViewList = new ArrayList<ItemAdView>();
        boolean dd = false;

        public AdapterNews(List<NewsBean> list) {
            mList = list;
            pkg = mContext.getPackageName();
        }

        @Override
        public int getCount() {
            // The row count is the number of news items; ads add no rows and are drawn inside the
            // ad container of their row.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses the row's ItemView through the tag and fills it through viewData. For an ad row
         * (a multiple of 5 other than 0) not yet marked in showIndex, it then starts the request
         * chosen by adtypeList. Exceptions in either step are logged and the row is still
         * returned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView item;
            if (null == convertView) {
                {// 从本地添加新闻摘要
                    item = new ItemView();
                    convertView = addToConvertViewFromLocal(item);
                }
            } else {
                item = (ItemView) convertView.getTag();
            }
            try {
                // viewData runs first, so a recycled row hides or refills its ad container before
                // any new request adds to it.
                viewData(item, position);
                Logger.e("当前位置:" + position);
                // requestAd and getBaiDu mark showIndex before their request returns, so scrolling
                // a row in and out does not start a second request while one is pending. An
                // adtypeList value of -1 matches no case.
                if (position % 5 == 0 && position != 0 && !showIndex.get(position)) {
                    int type = adtypeList.get(position);
                    switch (type) {
                        case ItemAdView.AD_IAD:
                            requestAd(item.adView, position);// IAD 请求广告
                            break;
                        case ItemAdView.AD_BAIDU:
                            getBaiDu(item.adView, position);// 百度信息流
                            break;
                    }
                }
            } catch (Exception e) {
                Logger.e("" + e.getMessage());
            }
            return convertView;
        }


        /**
         * Ties a loaded ad view to the row index and ad type it was requested for; viewData needs
         * both to match before it reattaches the view. AD_IAD and AD_BAIDU are the values stored
         * in adtypeList.
         */
        class ItemAdView {
            public final static int AD_IAD = 0;
            public final static int AD_BAIDU = 1;
            public RelativeLayout mView;
            public int mPosition;//广告位置
            public int adType;//广告类型

            public ItemAdView(int position, RelativeLayout view, int type) {
                mPosition = position;
                mView = view;
                adType = type;
            }
        }

        /**
         * 创建列表项视图并缓存其中的控件
         */
        public View addToConvertViewFromLocal(ItemView item) {
            // Each new row is inflated once, and its child views are cached in item and kept as
            // the tag, so recycled rows skip the lookups.
            View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_sone, null);
            item.imgRight = convertView.findViewById(R.id.img_right);
            item.imgOne = convertView.findViewById(R.id.img_one);
            item.imgTwo = convertView.findViewById(R.id.img_two);
            item.imgThree = convertView.findViewById(R.id.img_three);
            item.ll_threeImg = convertView.findViewById(R.id.ll_threeImg);
            item.ll_oneImg = convertView.findViewById(R.id.ll_oneImg);
            item.imgBig = convertView.findViewById(R.id.img_big);
            item.msg = convertView.findViewById(R.id.txt_msg);
            item.adView = convertView.findViewById(R.id.ad_view);
            convertView.setTag(item);
            return convertView;
        }

        /**
         * 根据新闻类型设置UI样式
         *
         * @param item
         * @param position
         */
        public void viewData(ItemView item, final int position) {
            //没显示广告
            if (!showIndex.get(position)) {
                // Rows whose slot is not marked hide the container, which also hides any ad a
                // recycled view was showing.
                item.adView.setVisibility(View.GONE);
            } else {//显示了广告
                item.adView.setVisibility(View.VISIBLE);
                // Emptying first keeps a recycled row from showing another position's ad.
                item.adView.removeAllViews();
                // Scans all saved ads for the one with this position and type; e.g. row 15 takes
                // only an entry saved with position 15 and AD_BAIDU. A marked row whose request
                // has not returned yet shows an empty container.
                for (ItemAdView itemAdView : adViewList) {
                    int type = adtypeList.get(position);
                    if (type != -1) {
                        Logger.e("当前位置应该加载:" + (type == ItemAdView.AD_BAIDU ? "百度" : "IAD") + "  [索引值:" + position + "]");
                    } else {
                        Logger.e("当前位置不加载广告 [索引值:" + position + "]");
                    }
                    if (itemAdView.mPosition == position && type == itemAdView.adType) {// 通过位置加载广告
                        // A view can have only one parent, and addView throws
                        // IllegalStateException for a child that still has one, so the ad is
                        // detached from its previous container first.
                        if (itemAdView.mView.getParent() != null) {
                            ((ViewGroup) itemAdView.mView.getParent()).removeView(itemAdView.mView);
                        }
                        item.adView.addView(itemAdView.mView);
                    }
                }
            }

            // 新闻
            NewsBean bean = mList.get(position);
            // litpictype picks the layout, and each case hides the image groups it doesn't use
            // because the row may be recycled from another type. Values other than 1 to 4 match no
            // case, which leaves the row as its previous use left it.
            switch (bean.litpictype) {
                case NewsBean.S_ONE://一张小图
                    item.ll_threeImg.setVisibility(View.GONE);
                    item.ll_oneImg.setVisibility(View.GONE);
                    item.imgRight.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(item.imgRight);
                    item.msg.setText(bean.title);
                    break;
                case NewsBean.BIG_ONE://一张大图
                    Logger.e("绘制 大图新闻  position -->" + position);
                    item.imgRight.setVisibility(View.GONE);
                    item.ll_threeImg.setVisibility(View.GONE);
                    item.ll_oneImg.setVisibility(View.VISIBLE);
                    item.imgBig.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(bean.litpic).config(Bitmap.Config.RGB_565).into(item.imgBig);
                    item.msg.setText(bean.title);
                    break;
                case NewsBean.THREE://三张小图
                    item.ll_oneImg.setVisibility(View.GONE);
                    item.ll_threeImg.setVisibility(View.VISIBLE);
                    item.imgRight.setVisibility(View.GONE);
                    // litpic holds comma-separated URLs and only the first three are loaded; with
                    // fewer than three, the remaining image views keep what they held before.
                    String[] url = bean.litpic.split(",");
                    for (int i = 0; i < url.length; i++) {
                        switch (i) {
                            case 0:
                                Picasso.with(mContext).load(url[i]).config(Bitmap.Config.RGB_565).into(item.imgOne);
                                break;
                            case 1:
                                Picasso.with(mContext).load(url[i]).config(Bitmap.Config.RGB_565).into(item.imgTwo);
                                break;
                            case 2:
                                Picasso.with(mContext).load(url[i]).config(Bitmap.Config.RGB_565).into(item.imgThree);
                                break;
                        }
                    }
                    item.msg.setText(bean.title);
                    break;
                case NewsBean.NONE://单纯文字
                    item.msg.setText(bean.title);
                    item.ll_oneImg.setVisibility(View.GONE);
                    item.ll_threeImg.setVisibility(View.GONE);
                    if (item.imgRight != null)
                        item.imgRight.setVisibility(View.GONE);
                    break;
            }
        }

        /**
         * The cached child views of one row, stored as that row's tag.
         */
        class ItemView {
            ImageView imgRight;
            ImageView imgOne;
            ImageView imgTwo;
            ImageView imgThree;
            ImageView imgBig;
            LinearLayout ll_threeImg;
            LinearLayout ll_oneImg;
            TextView msg;
            RelativeLayout adView;
        }


        /**
         * Shared by all ad views of this adapter. It is filled with the press coordinates on
         * ACTION_DOWN and the release coordinates on ACTION_UP or ACTION_CANCEL, then handed to
         * DspAdManager.clickAd on click.
         */
        private Map<String, Integer> mClickCoordinatesMap = null;

        /**
         * Records touch coordinates on the ad view and reports the click with them. A null view
         * gets no listeners.
         */
        public void setClickAdEvent(final View eventView, final ZZAdEntity ad) {
            if (null == eventView) {
                return;
            }
            // The view is stored as its own tag, so the touch listener can get it back through
            // v.getTag() and read its screen location.
            eventView.setTag(eventView);
            eventView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Raw values are screen coordinates, while getX and getY are relative
                            // to the view and serve as the fallback relative pair.
                            final int eventX = StringUtils.floatToInt(event.getRawX(), 0);
                            final int eventY = StringUtils.floatToInt(event.getRawY(), 0);

                            int relativeX = StringUtils.floatToInt(event.getX(), 0);
                            int relativeY = StringUtils.floatToInt(event.getY(), 0);

                            // A press starts a new record: the map is created on first use and
                            // emptied on later presses, so each click carries one gesture's
                            // coordinates.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                if (null == mClickCoordinatesMap) {
                                    mClickCoordinatesMap = new HashMap<String, Integer>();
                                } else {
                                    mClickCoordinatesMap.clear();
                                }

                                int[] location = new int[]{0, 0};
                                if (null != v.getTag() && (v.getTag() instanceof View)) {
                                    try {
                                        final View view = (View) v.getTag();
                                        view.getLocationOnScreen(location);
                                    } catch (Throwable t) {
                                        LogUtils.printStackTrace(t);
                                    }

                                    // When a screen location was found, the relative pair is
                                    // recomputed from it; e.g. a press at raw (300, 800) on a view
                                    // at (40, 600) gives (260, 200). A location of (0, 0) keeps
                                    // the getX/getY values.
                                    if (location[0] > 0 || location[1] > 0) {
                                        //计算相对坐标
                                        relativeX = eventX - location[0];
                                        relativeY = eventY - location[1];
                                    }
                                }
                                // 记录点击DOWN事件时的坐标
                                mClickCoordinatesMap.put(DX_A, eventX);
                                mClickCoordinatesMap.put(DY_A, eventY);
                                mClickCoordinatesMap.put(DX_R, relativeX);
                                mClickCoordinatesMap.put(DY_R, relativeY);
                            } else {
                                // Release and cancel add their coordinates to the record from the
                                // last press; before any press the map is null and nothing is
                                // stored.
                                if (null != mClickCoordinatesMap) {
                                    // 记录点击UP事件时的坐标
                                    mClickCoordinatesMap.put(UX_A, eventX);
                                    mClickCoordinatesMap.put(UY_A, eventY);
                                    mClickCoordinatesMap.put(UX_R, relativeX);
                                    mClickCoordinatesMap.put(UY_R, relativeY);
                                }
                                LogUtils.d("DSP", "坐标信息::->" + StatisticsUtils.getOutputCoordinatesInfo(mClickCoordinatesMap));

                            }

                            break;

                        default:
                            break;
                    }

                    // Returning false leaves the touch unconsumed, so the click listener below
                    // still fires.
                    return false;
                }
            });

            eventView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 参数2: 记录点击坐标
                    DspAdManager.clickAd(ad, mClickCoordinatesMap);
                    // The ad view is hidden once the click has been reported.
                    eventView.setVisibility(View.GONE);

                }
            });
        }

        /**
         * Keys of mClickCoordinatesMap: D and U mark press and release, A and R absolute and
         * relative coordinates.
         */
        public static final String DX_A = "DX_A";//按下时，绝对坐标系中的x轴的值
        public static final String DY_A = "DY_A";//按下时，绝对坐标系中的y轴的值
        public static final String DX_R = "DX_R";//按下时，相对坐标系中的x轴的值
        public static final String DY_R = "DY_R";//按下时，相对坐标系中的y轴的值
        public static final String UX_A = "UX_A";//抬起时，绝对坐标系中的x轴的值
        public static final String UY_A = "UY_A";//抬起时，绝对坐标系中的y轴的值
        public static final String UX_R = "UX_R";//抬起时，相对坐标系中的x轴的值
        public static final String UY_R = "UY_R";//抬起时，相对坐标系中的y轴的值


        /**
         * Used only in the log line after each successful IAD load.
         */
        int requestSuccessCount = 0;//IAD广告请求成功次数

        /**
         * 请求IAD信息流广告
         *
         * @param position
         */
        public void requestAd(final RelativeLayout container, final int position) {
            Logger.e("开始请求IAD信息流 [位置: " + position + "]");
            // The slot is marked before the request is sent, so getView does not ask again for
            // this position; onFail leaves the mark set, so a failed position is not asked again.
            showIndex.set(position, true);// 显示广告
            adtypeList.set(position, ItemAdView.AD_IAD);
            // Each request gets its own wrapper layout, and that wrapper becomes the saved ad view
            // for this position.
            final RelativeLayout adLayout = new RelativeLayout(mContext);
            adLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            DspAdApi.showAd(adLayout, 0, 0, 4, new DspAdApi.ICallback() {
                @Override
                public void onSuccess(String msg4Debug, Bundle recdBundle) {
                    if (null != recdBundle) {
                        ZZAdEntity zzAdEntity = (ZZAdEntity) recdBundle.getSerializable("zzAdEntity");
                        // Only a non-null entity whose dsp type equals 4 is shown; any other
                        // result leaves the slot marked and its container empty.
                        if (null != zzAdEntity && zzAdEntity.getDspType() == 4) {
                            // 切换到主线程更新界面
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This runs on the UI thread of mContext cast to Activity, so
                                    // mContext must be an Activity here.
                                    showIndex.set(position, true);// 显示广告
                                    Logger.e("信息流广告展示-->>  position = " + position);
                                    container.setVisibility(View.VISIBLE);// 显示信息流广告
                                    // Saving before notifyDataSetChanged lets viewData reattach
                                    // this ad when the list redraws the row.
                                    adViewList.add(new ItemAdView(position, adLayout, ItemAdView.AD_IAD));// 先保存
                                    Logger.e("广告视图数量:" + adViewList.size());
                                    container.addView(adLayout);
                                    setClickAdEvent(adLayout, zzAdEntity);
                                    notifyDataSetChanged();
                                    requestSuccessCount++;
                                    Logger.e("[广告请求成功次数]: " + requestSuccessCount + "  [广告个数]: " + adViewList.size() + " [当前位置] " + position);
                                }
                            });

                        }
                    }
                }

                @Override
                public void onFail(String errMsg, Bundle errBundle) {

                }
            }
            );
        }


        /**************************************************************************************/
        /***
         * 百度信息流的实现
         * @param container
         * @param index
         **/
        public void getBaiDu(final RelativeLayout container, final int index) {
            // The slot is marked before the request; both failure branches below clear the mark,
            // so getView asks again the next time this row is drawn.
            showIndex.set(index, true);// 显示广告
            adtypeList.set(index, ItemAdView.AD_BAIDU);
            Logger.e("开始请求百度信息流 [位置: " + index + "]");
            // The listener receives the load or failure result of the makeRequest call at the end
            // of this method.
            BaiduNative baidu = new BaiduNative(getActivity(), "YOUR_BAIDU_AD_PLACE_ID", new BaiduNative.BaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(NativeErrorCode nativeErrorCode) {
                    showIndex.set(index, false);// 不显示广告
                    Logger.e("百度信息流获取失败:" + nativeErrorCode.name());
                }

                @Override
                public void onNativeLoad(final List<NativeResponse> list) {
                    if (null != list && list.size() > 0) {
                        Logger.e("百度信息流获取成功:");
                        // Only the first returned ad is used.
                        final NativeResponse nrAd = list.get(0);
                        final RelativeLayout adView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.feed_native_listview_ad_row, null);
                        AQuery aq = new AQuery(adView);
                        aq.id(R.id.native_text).text(nrAd.getDesc());

                        // 按屏幕宽度缩放主图, 高度不超过屏幕高度的90%
                        int picHeight = nrAd.getMainPicHeight();
                        int picWidth = nrAd.getMainPicWidth();
                        int[] screenSize = DeviceUtils.getScreenSize(getContext());
                        // The target width is the screen's shorter side less the
                        // DrawUtils.calculateWidth margin for 34, and the height keeps the
                        // picture's ratio. E.g. with a width of 978 and a 640x360 picture, the
                        // height is 978*360/640 = 550 after integer division; a picture width of 0
                        // throws ArithmeticException.
                        int retWidth = Math.min(screenSize[0], screenSize[1]) - DrawUtils.calculateWidth(getContext(), 34);
                        int retHeight = retWidth * picHeight / picWidth;
                        double LIMIT = 0.9;

                        // Caps the height at 90% of screenSize[1] and recomputes the width from the
                        // capped height to keep the ratio. Example: screenSize[1] 1920 gives a cap of
                        // 1728; a 300x900 picture at retWidth 1000 would be 3000 tall, so it
                        // becomes 576 x 1728.
                        if (retHeight > screenSize[1] * LIMIT) {
                            retHeight = (int) (screenSize[1] * LIMIT);
                            retWidth = retHeight * picWidth / picHeight;
                        }

                        aq.id(R.id.native_main_image).image(nrAd.getImageUrl(), false, true).
                                width(retWidth, false).height(retHeight, false);
                        aq.id(R.id.native_title).text(nrAd.getTitle());
                        aq.id(R.id.native_adlogo).image(nrAd.getBaiduLogoUrl(), false, true);
                        // 记录广告曝光

                        nrAd.recordImpression(adView);

                        // Saved before notifyDataSetChanged so the redraw can reattach it; it is
                        // also added to the current container directly.
                        adViewList.add(new ItemAdView(index, adView, ItemAdView.AD_BAIDU));// 需要先保存
                        container.addView(adView);
                        container.setVisibility(View.VISIBLE);// 显示信息流广告
                        notifyDataSetChanged();
                        // Clicks go to the SDK's handleClick with the clicked view; the impression
                        // was already recorded when the view was built.
                        adView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                Log.i("click", "百度信息流点击");
                                nrAd.handleClick(view);
                            }
                        });
                    } else {
                        Logger.e("百度信息流获取失败: 没有广告返回:");
                        showIndex.set(index, false);// 不显示广告
                        return;
                    }
                }
            });
            // The request is sent only after the listener above is in place; the confirm-policy
            // value is passed as given.
            RequestParameters requestParameters = new RequestParameters.Builder()
                    .downloadAppConfirmPolicy(1)
                    .build();
            baidu.makeRequest(requestParameters);
        }
    }

    /**
     * On the close broadcast, gives focus back to the list and redraws it. Before the first page
     * has built the adapter, it does nothing.
     */
    BroadcastReceiver closeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapterNews != null && listView != null) {
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();
                listView.requestFocusFromTouch();

                adapterNews.notifyDataSetChanged();
            }
        }
    };

    /**
     * Called from onCreateView after mContext is set; listens only for
     * SplashScreenActivity.INTER_VIEW_CLOSE_ACTION.
     */
    public void registerCloseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(SplashScreenActivity.INTER_VIEW_CLOSE_ACTION);
        // Registered on the application context, so the receiver is not tied to this fragment's
        // activity. Each onCreateView registers it again and onDestroyView unregisters it.
        mContext.getApplicationContext().registerReceiver(closeReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters through the same application context used to register, matching the
        // registration in each onCreateView.
        mContext.getApplicationContext().unregisterReceiver(closeReceiver);
    }

    /**
     * One parsed news item; getNews fills each field from the JSON key of the same name, using the
     * opt defaults when a key is missing.
     */
    public class NewsBean {
        public int id;
        public int litpictype;//图片类型  1:一张小图  2:一张大图  3:三张图片    4.无图
        public String litpic; // 图片地址
        public String title; // 标题
        public long pubtime; // 发布时间
        public int tag; // 角标
        public int weight; // 权重
        public int click1; // 点击次数
        public int click2; // 点击次数
        public String detailPath; //跳转的链接

        /**
         * These four are the litpictype values that viewData switches on.
         */
        public static final int S_ONE = 1;
        public static final int BIG_ONE = 2;
        public static final int THREE = 3;
        public static final int NONE = 4;
    }


    public static final String URL_NEW_LIST_LOCAL = "http://192.168.0.243:9988/front/list";

    /**
     * Base of the list request in getNews, which appends the query string to it.
     */
    public static final String URL_NEW_LIST_SERVICE = "http://news.example/front/list";

    public static final String URL_NEW_DETAIL_LOCAL = "http://news.example/front/list";

    public static final String URL_NEW_DETAIL_SERVICE = "http://news.example/detail/detailInfo";

    public static boolean canRequestAD;// 当前是否可以展示广告


}
