/*
 * Turns a JSON array string into an ArrayList of News or Wzdz items, using Gson with a TypeToken
 * so the element type is known at runtime.
 */
package com.e23.jnyessw.tools;

import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.bean.Wzdz;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class GsonParse {
	public static ArrayList<News> ParseNews(String jsonData){
		// The anonymous TypeToken subclass keeps the generic LinkedList<News> type that a plain
		// class literal would lose.
		Type listtype=new TypeToken<LinkedList<News>>(){}.getType();
		
		ArrayList<News> objlist=new ArrayList<News>();
		try {
			Gson gson = new Gson();
			LinkedList<News> news=gson.fromJson(jsonData, listtype);
			for (Iterator<News> iterator = news.iterator(); iterator.hasNext();) {
				News n = iterator.next();
				objlist.add(n);
			}
		} catch (Exception e) {
			// Any failure, such as malformed JSON or a null result from fromJson, is printed and
			// swallowed, so the caller gets an empty list instead of an exception.
			e.printStackTrace();
		}		
		return objlist;
	}
	
	public static ArrayList<Wzdz> ParseWzdz(String jsonData){
		Type listtype=new TypeToken<LinkedList<Wzdz>>(){}.getType();
		
		ArrayList<Wzdz> objlist=new ArrayList<Wzdz>();
		try {
			Gson gson = new Gson();
			// Same steps as ParseNews, with Wzdz elements.
			LinkedList<Wzdz> news=gson.fromJson(jsonData, listtype);
			for (Iterator<Wzdz> iterator = news.iterator(); iterator.hasNext();) {
				Wzdz n = iterator.next();
				objlist.add(n);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return objlist;
	}
}
