/*
 * Shows a paged news list for one category in an XListView with pull-to-refresh and load-more,
 * fetching JSON over a Volley queue built on OkHttpStack and parsing it with GsonParse. refresh
 * always asks for page 1 and replaces the list, while onLoadMore asks for the next page and
 * appends to it; page is rolled back when a load-more fails or returns nothing. The adapter is
 * built once over NewsDataAllList, so that list is changed in place and then notifyDataSetChanged
 * is called. The full-screen error layout appears only until one refresh has succeeded; after
 * that, failures show just a toast.
 */
package com.e23.jnyessw.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
import com.e23.jnyessw.adapter.NewsListAdapter;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.GsonParse;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;
import com.e23.jnyessw.tools.view.XListView;

import java.util.ArrayList;
import java.util.List;

public class F_News extends Fragment implements XListView.IXListViewListener {
    private String cname;
    private String catid;
    private String url;
    private XListView mListView;
    private NewsListAdapter adapter;

    /**
     * Number of the last page loaded, starting at 1.
     */
    private int page = 1;

    private List<News> NewsDataList = new ArrayList<News>(); // 每次添加的数据
    private List<News> NewsDataAllList = new ArrayList<News>(); // 下拉刷新的所有数据

    private RequestQueue queue;
    private LinearLayout errlayout;
    private ProgressBar loading;
    private TextView reload;
    /**
     * Cleared by the first refresh that returns items, and never set again.
     */
    private boolean firstload = true;
    private View rootview;

    public static F_News newInstance(String cname, String catid) {
        F_News newFragment = new F_News();

        Bundle bundle = new Bundle();
        bundle.putString("cname", cname);
        bundle.putString("catid", catid);

        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        cname = args != null ? args.getString("cname") : "";
        catid = args != null ? args.getString("catid") : "";
        rootview = inflater.inflate(R.layout.newslist, container, false);
        // 实例化
        queue = Volley.newRequestQueue(getActivity(), new OkHttpStack());
        // The adapter keeps a reference to NewsDataAllList, so that list must never be reassigned,
        // only cleared and refilled.
        adapter = new NewsListAdapter(getActivity(), NewsDataAllList, cname);
        initview();
        refresh();
        return rootview;
    }

    private void initview() {
        errlayout = (LinearLayout) rootview.findViewById(R.id.errlayout);
        errlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the spinner and hides the list while the retry runs; showerrorlayout
                // restores the reload prompt if it fails again.
                errlayout.setVisibility(View.VISIBLE);
                loading.setVisibility(View.VISIBLE);
                reload.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                refresh();
            }
        });
        loading = (ProgressBar) rootview.findViewById(R.id.loading);
        reload = (TextView) rootview.findViewById(R.id.reload);

        mListView = (XListView) rootview.findViewById(R.id.xListView);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mListView.setAdapter(adapter);
    }

    private void onLoad() {
        // Both indicators are stopped whichever gesture started the request.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    private void refresh() {
        if (Util.isNetworkAvailable(getActivity())) {
            // Each refresh starts again from page 1. For catid "7", the URL ends
            // "...&catid=7&page=1".
            page = 1;
            url = MyConstants.Config.baseurl
                    + "index.php?m=content&c=index&a=lists_mobile&catid=" + catid
                    + "&page=" + page;
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            onLoad();
                            parsedata(response);
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                    showerrorlayout();
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.getdatafailer),
                            Toast.LENGTH_LONG).show();
                }
            });
            // 将这个请求添加到请求队列里面
            queue.add(request);
        } else {
            onLoad();
            showerrorlayout();
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.netunused), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Replaces the whole list only when the response parses to at least one item. An empty result
     * keeps whatever was shown before.
     */
    private void parsedata(String json) {
        NewsDataList = GsonParse.ParseNews(json);
        if (NewsDataList.size() > 0) {
            NewsDataAllList.clear();
            firstload = false;
            errlayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            NewsDataAllList.addAll(NewsDataList);
            adapter.notifyDataSetChanged();
        } else {
            showerrorlayout();
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.getdatafailer),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Does nothing once a refresh has succeeded, so the loaded list stays visible.
     */
    private void showerrorlayout() {
        if (firstload) {
            errlayout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            reload.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadMore() {
        if (Util.isNetworkAvailable(getActivity())) {
            // page is advanced before the request. The error path and an empty result both step it
            // back, so the next attempt asks for the same page again.
            page++;
            url = MyConstants.Config.baseurl
                    + "index.php?m=content&c=index&a=lists_mobile&catid=" + catid
                    + "&page=" + page;
            System.out.println(url);
            StringRequest request = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            onLoad();
                            addtolv(response);
                        }

                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                    // 下次加载更多仍请求这一页
                    page--;
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.getdatafailer),
                            Toast.LENGTH_LONG).show();
                }
            });
            // 将这个请求添加到请求队列里面
            queue.add(request);
        } else {
            onLoad();
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.netunused), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Appends in place and notifies the adapter. If page 3 comes back empty, page returns to 2,
     * and the next load-more asks for page 3 again.
     */
    private void addtolv(String json) {
        NewsDataList = GsonParse.ParseNews(json);
        if (NewsDataList.size() > 0) {
            NewsDataAllList.addAll(NewsDataList);
            adapter.notifyDataSetChanged();
        } else {
            page--;
            // This only changes the screen if no refresh has succeeded yet.
            showerrorlayout();
            Toast.makeText(getActivity(),
                    getActivity().getString(R.string.getdatafailer),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The channel name is the page name, so the start and end events pair up under the same
        // key.
        StatService.onPageStart(getActivity(), cname);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(getActivity(), cname);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 取消未完成的请求，页面关闭后不再回调
        Util.stopQueue(queue);
    }
}
