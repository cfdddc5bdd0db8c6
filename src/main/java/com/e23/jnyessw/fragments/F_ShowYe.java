/*
 * Builds a home screen with an image carousel, a scrolling notice list and fixed tiles that open
 * other activities. onCreateView inflates the layout and creates one Volley queue backed by
 * OkHttpStack. loadimgs and loadgd then each send a GET request; their callbacks switch loading,
 * retry and content views before passing the body to parseimgs or parsegd. Parsed carousel items
 * stay in imglist so the click listener can open the tapped item by position. Parsed notices fill
 * gdlist, which the adapter and the scroll timer share. onDestroyView cancels the timer and hands
 * the queue to Util.stopQueue.
 */
package com.e23.jnyessw.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mobstat.StatService;
import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.activitys.ChaXunActivity;
import com.e23.jnyessw.activitys.NewsListActivity;
import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.activitys.ShouLiActivity;
import com.e23.jnyessw.activitys.WebShowActivity;
import com.e23.jnyessw.adapter.ListAdapter;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.GsonParse;
import com.e23.jnyessw.tools.ImageCycleView;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.TimeTaskScroll;
import com.e23.jnyessw.tools.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 首页Fragment
 */
public class F_ShowYe extends Fragment {
    /**
     * Inflated layout; every view lookup in initView goes through it, so it must be set before
     * initView runs.
     */
    private View RootView;
    private ProgressBar imgloading, ggloading;
    private TextView imgreload, gdreload;
    private ListView lv;
    private ImageCycleView mAdView;
    private FrameLayout imglayout;
    private ImageView laba;
    /**
     * Replaced as a whole by parseimgs; the carousel click handler looks up the tapped item here
     * by position at click time.
     */
    private List<News> imglist = new ArrayList<News>();
    /**
     * The same list object is given to the adapter and to each TimeTaskScroll, so parsegd refills
     * it in place; replacing it would leave both holding the old list.
     */
    private List<News> gdlist = new ArrayList<News>();
    private ListAdapter adapter;
    // 公告滚动的定时器，视图销毁时取消
    private Timer timer_lv;
    private RequestQueue queue;
    /**
     * Shared by both loaders; each overwrites it just before building its request, and the request
     * has already received the string, so the later assignment does not change an earlier request.
     */
    private String url;
    private RelativeLayout rxdt, wzdz, msgg, mtbd, sl, cx;
    private LinearLayout imgerrlayout;

    /**
     * Filled together in parseimgs, one entry per parsed item, and passed to the carousel as its
     * image and title sources.
     */
    private ArrayList<String> mImageUrl = null;
    private ArrayList<String> mImageTitle = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView = inflater.inflate(R.layout.shouye, container, false);
        // One queue per view lifetime; a recreated view builds a fresh one here.
        queue = Volley.newRequestQueue(getActivity(), new OkHttpStack());
        mImageUrl = new ArrayList<String>();
        mImageTitle = new ArrayList<String>();
        // initView attaches the adapter, and must run before both loads, because they change views
        // that it looks up.
        adapter = new ListAdapter(getActivity(), gdlist, "民生公告");
        initView();
        loadimgs();
        loadgd();
        return RootView;
    }

    private void initView() {
        imglayout = (FrameLayout) RootView.findViewById(R.id.imglayout);
        // The cast requires imglayout's parent to be a LinearLayout; any other parent makes this
        // throw ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imglayout.getLayoutParams();
        // Height is 0.57 of EquipmentWidth, so the carousel keeps a fixed aspect; e.g. a width of
        // 1080 gives (int) 615.6 = 615.
        params.height = (int) (MyConstants.Config.EquipmentWidth * 0.57);
        imglayout.setLayoutParams(params);

        imgerrlayout = (LinearLayout) RootView.findViewById(R.id.imgerrlayout);
        // Tapping the carousel's error area runs loadimgs again.
        imgerrlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadimgs();
            }
        });

        mAdView = (ImageCycleView) RootView.findViewById(R.id.ad_view);
        laba = (ImageView) RootView.findViewById(R.id.laba);
        lv = (ListView) RootView.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        imgloading = (ProgressBar) RootView.findViewById(R.id.imgloading);
        imgreload = (TextView) RootView.findViewById(R.id.imgreload);
        ggloading = (ProgressBar) RootView.findViewById(R.id.ggloading);
        gdreload = (TextView) RootView.findViewById(R.id.gdreload);
        gdreload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadgd();
            }
        });

        // List tiles pass a display name and a category id as string extras to NewsListActivity.
        rxdt = (RelativeLayout) RootView.findViewById(R.id.rxdt);
        rxdt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), NewsListActivity.class);
                i.putExtra("cname", "热线动态");
                i.putExtra("catid", "24");
                startActivity(i);
            }
        });
        // Opens a fixed web page in WebShowActivity instead of a native list.
        wzdz = (RelativeLayout) RootView.findViewById(R.id.wzdz);
        wzdz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), WebShowActivity.class);
                i.putExtra("url", "http://topics.portal.example/12345new/index.php?m=member&c=index&a=login");
                i.putExtra("cname", "前台登录");
                startActivity(i);
            }
        });
        msgg = (RelativeLayout) RootView.findViewById(R.id.msgg);
        msgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), NewsListActivity.class);
                i.putExtra("cname", "民生公告");
                i.putExtra("catid", "54");
                startActivity(i);
            }
        });
        mtbd = (RelativeLayout) RootView.findViewById(R.id.mtbd);
        mtbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), NewsListActivity.class);
                i.putExtra("cname", "媒体报道");
                i.putExtra("catid", "14");
                startActivity(i);
            }
        });

        // These two tiles start their activities with no extras.
        sl = (RelativeLayout) RootView.findViewById(R.id.sl);
        sl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), ShouLiActivity.class);
                startActivity(i);
            }
        });
        cx = (RelativeLayout) RootView.findViewById(R.id.cx);
        cx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(getActivity(), ChaXunActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * 加载首页轮播条目
     */
    private void loadimgs() {
        // Without network only a toast appears, so whatever error or content state is on screen
        // stays as it was.
        if (Util.isNetworkAvailable(getActivity())) {
            // Show the error container in its loading form: carousel hidden, spinner on, retry
            // text off.
            mAdView.setVisibility(View.GONE);
            imgerrlayout.setVisibility(View.VISIBLE);
            imgreload.setVisibility(View.GONE);
            imgloading.setVisibility(View.VISIBLE);

            url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=news_mobile&catid=72";
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //  加载成功
                    imgerrlayout.setVisibility(View.GONE);
                    // parseimgs may undo this and show the retry state again if the body parses to
                    // no items.
                    mAdView.setVisibility(View.VISIBLE);
                    //  解析
                    parseimgs(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The spinner is swapped for the retry text inside the same container, so a
                    // tap there runs loadimgs again.
                    mAdView.setVisibility(View.GONE);
                    imgerrlayout.setVisibility(View.VISIBLE);
                    imgreload.setVisibility(View.VISIBLE);
                    imgloading.setVisibility(View.GONE);
                }
            });
            queue.add(request);
        } else {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 解析首页轮播条目
     */
    private void parseimgs(String json) {
        // Assigns a new list instead of filling in place; the click listener reads imglist when
        // tapped, so it sees this latest list.
        imglist = GsonParse.ParseNews(json);
        // An empty parse is handled like a network error, with the same view changes as
        // onErrorResponse.
        if (imglist.size() > 0) {
            for (int i = 0; i < imglist.size(); i++) {
                mImageUrl.add(imglist.get(i).getThumb());
                mImageTitle.add(imglist.get(i).getTitle());
            }
            // Taps on carousel images come back through mAdCycleViewListener with the tapped
            // position.
            mAdView.setImageResources(mImageUrl, mImageTitle, mAdCycleViewListener, 0);
        } else {
            mAdView.setVisibility(View.GONE);
            imgerrlayout.setVisibility(View.VISIBLE);
            imgreload.setVisibility(View.VISIBLE);
            imgloading.setVisibility(View.GONE);
        }
    }

    /**
     * 加载首页公告
     */
    private void loadgd() {
        if (Util.isNetworkAvailable(getActivity())) {
            ggloading.setVisibility(View.VISIBLE);
            gdreload.setVisibility(View.GONE);
            // The list stays hidden while loading and is shown again only by the success callback.
            lv.setVisibility(View.GONE);

            url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=news_mobile&catid=54";
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //  加载成功
                    ggloading.setVisibility(View.GONE);
                    gdreload.setVisibility(View.GONE);
                    // Shown before parsing; parsegd hides it again if nothing parsed.
                    lv.setVisibility(View.VISIBLE);

                    //  解析
                    parsegd(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ggloading.setVisibility(View.GONE);
                    gdreload.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);
                }
            });
            queue.add(request);
        } else {
            Toast.makeText(getActivity(), "网络不可用", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 解析公告
     */
    private void parsegd(String json) {
        // Cleared and refilled in place so the adapter, which holds this same list, sees the new
        // data after notifyDataSetChanged.
        gdlist.clear();
        gdlist.addAll(GsonParse.ParseNews(json));
        if (gdlist.size() > 0) {
            adapter.notifyDataSetChanged();
            // The timer starts only when there are notices; its task first runs after 1000 ms and
            // then every 3000 ms, working on lv and the shared gdlist.
            timer_lv = new Timer();
            timer_lv.schedule(new TimeTaskScroll(getActivity(), lv, gdlist, "民生公告"), 1000, 3000);
        } else {
            ggloading.setVisibility(View.GONE);
            gdreload.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }
    }

    //  轮播条目点击监听事件
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
            Intent mIntent = new Intent(getActivity(), NewsShowActivity.class);
            Bundle mBundle = new Bundle();
            // position indexes imglist; the item goes in as a Serializable under the key news.
            mBundle.putSerializable("news", imglist.get(position));
            mBundle.putString("cname", "头条");
            mIntent.putExtras(mBundle);
            getActivity().startActivity(mIntent);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Page timing is opened here and closed in onPause under the same name.
        StatService.onPageStart(getActivity(), "shouye");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), "shouye");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // timer_lv stays null if parsegd never found any notices, hence the check.
        if (timer_lv != null) {
            timer_lv.cancel();
        }
        // Runs after the timer is cancelled.
        Util.stopQueue(queue);
    }
}
