/*
 * Checks the two list parsers on JSON arrays and on input that is empty, null, an object, not JSON
 * or an empty array, each of which gives an empty list.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.bean.Wzdz;
import com.e23.jnyessw.tools.GsonParse;

import java.util.List;

import org.junit.Test;

public class GsonParseTest {

	@Test
	public void serverListsBecomeItems() {
		List<News> news = GsonParse.ParseNews("[{\"id\":\"7\",\"catid\":\"24\",\"title\":\"t\",\"thumb\":\"\",\"description\":\"d\",\"processtime\":\"2026-12-01\"}]");
		assertEquals(1, news.size());
		assertEquals("7", news.get(0).getId());
		assertEquals("2026-12-01", news.get(0).getProcesstime());
		// The second object has only an id, yet it still becomes an item, so missing fields do not
		// drop a row.
		List<Wzdz> wzdz = GsonParse.ParseWzdz("[{\"id\":\"8\",\"title\":\"q\",\"content\":\"问回复：答\"},{\"id\":\"9\"}]");
		assertEquals(2, wzdz.size());
		assertEquals("问回复：答", wzdz.get(0).getContent());
	}

	@Test
	public void badOrEmptyInputGivesAnEmptyList() {
		assertTrue(GsonParse.ParseNews("").isEmpty());
		assertTrue(GsonParse.ParseNews(null).isEmpty());
		// An object in place of an array also gives an empty list rather than an error.
		assertTrue(GsonParse.ParseNews("{\"msg\":\"0\"}").isEmpty());
		assertTrue(GsonParse.ParseWzdz("<html>").isEmpty());
		assertTrue(GsonParse.ParseWzdz("[]").isEmpty());
	}
}
