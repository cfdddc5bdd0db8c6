/*
 * Shows a paged list for one category, given by the cname and catid arguments that newInstance
 * stores, with pull-to-refresh and load-more through XListView. refresh fetches page 1 and
 * parsedata replaces the contents of NewsDataAllList, the list the adapter holds. onLoadMore
 * fetches the next page and addtolv appends to that same list. Every request outcome calls onLoad
 * to end the list's refresh or load-more state. firstload stays true until one refresh returns
 * items; until then failures switch to the full-screen error layout, and afterwards they only show
 * a toast.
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
import com.e23.jnyessw.adapter.WzdzListAdapter;
import com.e23.jnyessw.bean.Wzdz;
import com.e23.jnyessw.tools.GsonParse;
import com.e23.jnyessw.tools.OkHttpStack;
import com.e23.jnyessw.tools.Util;
import com.e23.jnyessw.tools.view.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own XListView listener in initview, which routes pulls to onRefresh and
 * onLoadMore.
 */
public class F_Wzdz extends Fragment implements XListView.IXListViewListener {
    private View rootview;
    /**
     * The page last loaded. refresh resets it to 1, and each load-more raises it by one before
     * sending and lowers it again when that page fails or is empty.
     */
    private int page = 1;
    /**
     * Holds only the latest parse result; it is reassigned on each response and used to check for
     * emptiness before copying into NewsDataAllList.
     */
    private List<Wzdz> NewsDataList = new ArrayList<Wzdz>();
    /**
     * The list the adapter displays; it is only cleared and added to, never reassigned, so the
     * adapter's reference stays valid.
     */
    private List<Wzdz> NewsDataAllList = new ArrayList<Wzdz>();
    private XListView mListView;
    /**
     * Rebuilt before each request from catid and page.
     */
    private String url;
    //  分类操作
    private String cname, catid;
    //  错误布局和加载中提示
    private LinearLayout errlayout;
    private ProgressBar loading;
    private TextView reload;
    //  是否是第一次加载数据
    private boolean firstload = true;
    private RequestQueue queue;
    private WzdzListAdapter adapter;

    /**
     * Stores both values in the arguments bundle, which onCreateView reads back.
     */
    public static F_Wzdz newInstance(String cname, String catid) {
        F_Wzdz newFragment = new F_Wzdz();
        Bundle bundle = new Bundle();
        bundle.putString("cname", cname);
        bundle.putString("catid", catid);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments fall back to empty strings; an empty catid still sends a request, with
        // catid left blank in the URL.
        cname = args != null ? args.getString("cname") : "";
        catid = args != null ? args.getString("catid") : "";
        rootview = inflater.inflate(R.layout.newslist, container, false);
        queue = Volley.newRequestQueue(getActivity(), new OkHttpStack());
        adapter = new WzdzListAdapter(getActivity(), NewsDataAllList, cname);
        initview();
        // Starts the first page load as soon as the view exists; the result arrives later in
        // parsedata or the error path.
        refresh();
        return rootview;
    }

    /**
     * 初始化视图
     */
    private void initview() {
        errlayout = (LinearLayout) rootview.findViewById(R.id.errlayout);
        errlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the error layout into its loading form before retrying; parsedata or
                // showerrorlayout later switches it again.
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
        // Load-more is enabled from the start, before any page has loaded.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(adapter);
    }

    /**
     * 加载结束，停止刷新和加载更多
     */
    private void onLoad() {
        // Called on every outcome, including no network, so neither the pull header nor the footer
        // stays spinning.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("");
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        refresh();
    }

    /**
     * 刷新内容
     */
    private void refresh() {
        if (Util.isNetworkAvailable(getActivity())) {
            // Reset before building the URL, so a refresh after several load-mores starts over;
            // e.g. with pages 1 to 3 loaded, page becomes 1 and the URL ends with page=1.
            page = 1;
            //  第一页的数据
            url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=news_mobile&catid=" + catid + "&page=" + page;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //  加载成功
                    onLoad();
                    //  解析
                    parsedata(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                    showerrorlayout();
                    Toast.makeText(getActivity(), getActivity().getString(R.string.getdatafailer), Toast.LENGTH_LONG).show();
                }
            });
            queue.add(request);
        } else {
            // Nothing is sent, but onLoad still ends the pull gesture that led here.
            onLoad();
            showerrorlayout();
            Toast.makeText(getActivity(), getActivity().getString(R.string.netunused), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 解析数据并替换列表内容
     */
    private void parsedata(String json) {
        NewsDataList = GsonParse.ParseWzdz(json);
        // Old items are kept when the response is empty, so a failed refresh never clears what is
        // on screen.
        if (NewsDataList.size() > 0) {
            NewsDataAllList.clear();
            // From here on showerrorlayout does nothing, so later failures keep the list visible.
            firstload = false;
            errlayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            NewsDataAllList.addAll(NewsDataList);
            adapter.notifyDataSetChanged();
        } else {
            showerrorlayout();
            Toast.makeText(getActivity(), getActivity().getString(R.string.getdatafailer), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 第一次加载数据失败则显示错误布局
     */
    private void showerrorlayout() {
        if (firstload) {
            errlayout.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            reload.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /**
     * 上拉加载事件
     */
    @Override
    public void onLoadMore() {
        if (Util.isNetworkAvailable(getActivity())) {
            // Raised before the request so the URL asks for the next page; e.g. with pages 1 and 2
            // shown, page becomes 3.
            page++;
            //  拼接Url
            url = MyConstants.Config.baseurl + "index.php?m=content&c=index&a=news_mobile&catid=" + catid + "&page=" + page;
            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //  加载成功
                    onLoad();
                    //  解析并追加到List
                    addtolv(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    onLoad();
                    // 下次加载更多仍请求这一页
                    page--;
                    Toast.makeText(getActivity(), getActivity().getString(R.string.getdatafailer), Toast.LENGTH_LONG).show();
                }
            });
            queue.add(request);
        } else {
            onLoad();
            Toast.makeText(getActivity(), getActivity().getString(R.string.netunused), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 解析追加数据
     */
    private void addtolv(String json) {
        NewsDataList = GsonParse.ParseWzdz(json);
        if (NewsDataList.size() > 0) {
            // Appended after the existing items; the adapter holds this list, so
            // notifyDataSetChanged is enough.
            NewsDataAllList.addAll(NewsDataList);
            adapter.notifyDataSetChanged();
        } else {
            // An empty page counts as a failure and undoes the increment just as the error path
            // does.
            page--;
            showerrorlayout();
            Toast.makeText(getActivity(), getActivity().getString(R.string.getdatafailer), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page statistics are keyed by cname, so each category's fragment reports under its own
        // name.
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
