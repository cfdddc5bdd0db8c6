/*
 * A TimerTask that, each time it fires, posts a message so the handler's thread moves a ListView's
 * selection one row further.
 */
package com.e23.jnyessw.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.e23.jnyessw.adapter.ListAdapter;
import com.e23.jnyessw.bean.News;

import java.util.List;
import java.util.TimerTask;

public class TimeTaskScroll extends TimerTask {

	/**
	 * Next row to select; it starts at 1 and is advanced only inside handleMessage.
	 */
	private int pos = 1;  
	private ListView listView;
	private String mCname;
	//在主线程中滚动到下一项
	private Handler handler = new Handler(){  
	    @Override  
	    public void handleMessage(Message msg) {  
	    	listView.setSelection(pos);
	        ++pos;  
	    }  
	};  
	/**
	 * Should run on the UI thread, because the no-argument Handler above binds to the Looper of
	 * the thread that creates this object.
	 */
	public TimeTaskScroll(Context context,ListView listView,List<News> list,String cname) {
		this.mCname=cname;
		this.listView=listView;
		this.listView.setAdapter(new ListAdapter(context, list, cname));
		
	}
	@Override
	public void run() {
		 //安卓不容许在子线程中对控件进行操作的-_-!!   
        //所以我们在handler让主线程更新listview  
        Message msg = handler.obtainMessage();  
        // Only enqueues an empty message; setSelection then runs in handleMessage on the handler's
        // thread.
        handler.sendMessage(msg); 
	}
}
