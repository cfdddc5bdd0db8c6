/*
 * Covers the complaint lookup. ChaXunActivity's form needs both the number and the pass, trims
 * them and starts CxResutlActivity. The result screen loads the complaint page from the stub
 * server and offers a reload for an unknown pass or an unreachable server. It also lets an unrated
 * complaint be rated once, with a reason required for bumanyi. The result helper starts
 * CxResutlActivity with the bianhao and chaxunma extras, as the form does.
 */
package com.e23.jnyessw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.e23.jnyessw.activitys.ChaXunActivity;
import com.e23.jnyessw.activitys.CxResutlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class QueryTest extends AppTestBase {

	private CxResutlActivity result(String number, String pass) {
		Intent i = new Intent().putExtra("bianhao", number).putExtra("chaxunma", pass);
		return start(Robolectric.buildActivity(CxResutlActivity.class, i));
	}

	@Test
	public void formNeedsBothFields() {
		ChaXunActivity act = start(Robolectric.buildActivity(ChaXunActivity.class));
		EditText bianhao = (EditText) act.findViewById(R.id.bianhao);
		EditText chaxunma = (EditText) act.findViewById(R.id.chaxunma);
		bianhao.setText("20261101001");
		// A field of only spaces counts as empty, so no activity is started.
		chaxunma.setText("   ");
		act.findViewById(R.id.submit).performClick();
		assertEquals("请填写编号和查询码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(act).getNextStartedActivity());
		// The spaces around the value are trimmed before it is passed on.
		chaxunma.setText(" 5831 ");
		act.findViewById(R.id.submit).performClick();
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(CxResutlActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("20261101001", i.getStringExtra("bianhao"));
		assertEquals("5831", i.getStringExtra("chaxunma"));
	}

	@Test
	public void resultLoadsTheComplaintOrOffersRetry() {
		CxResutlActivity act = result("20261102002", "7264");
		WebView web = (WebView) act.findViewById(R.id.webview);
		// The URL is loaded asynchronously, so the test waits until one appears.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page URL carries the number and the pass as query parameters.
		assertEquals(server.baseurl() + "index.php?m=content&c=index&a=search_mobile_get&number=20261102002&pass=7264",
				shadowOf(web).getLastLoadedUrl());
		// 已评价过
		assertFalse(shown(act.findViewById(R.id.huifulayout)));
		assertFalse(shown(act.findViewById(R.id.tijiao)));

		// Each new result screen replaces controller, so the previous one is destroyed by hand
		// first.
		controller.pause().stop().destroy();
		act = result("20261102002", "0000");
		// A final copy is needed because act is reassigned, and lambdas capture only effectively
		// final variables.
		CxResutlActivity unknown = act;
		// A wrong pass gets the reload view instead of the content layout.
		waitFor(() -> unknown.findViewById(R.id.reload).isShown());
		assertFalse(unknown.findViewById(R.id.cslayout).isShown());
		unknown.findViewById(R.id.errlayout).performClick();
		// The tap shows loading straight away, and the retry fails again and brings back the
		// reload view.
		assertTrue(unknown.findViewById(R.id.loading).isShown());
		waitFor(() -> unknown.findViewById(R.id.reload).isShown());

		// 网络错误也可重试
		controller.pause().stop().destroy();
		String live = MyConstants.Config.baseurl;
		MyConstants.Config.baseurl = "http://127.0.0.1:9/";
		CxResutlActivity offline = result("20261102002", "7264");
		waitFor(() -> offline.findViewById(R.id.reload).isShown());
		MyConstants.Config.baseurl = live;
		offline.findViewById(R.id.errlayout).performClick();
		waitFor(() -> shadowOf((WebView) offline.findViewById(R.id.webview)).getLastLoadedUrl() != null);
	}

	@Test
	public void ratingIsCheckedSentAndKept() {
		CxResutlActivity act = result("20261101001", "5831");
		waitFor(() -> shown(act.findViewById(R.id.huifulayout)));
		assertTrue(shown(act.findViewById(R.id.tijiao)));
		EditText content = (EditText) act.findViewById(R.id.content);
		// Submitting without a choice is refused with a toast.
		act.findViewById(R.id.tijiao).performClick();
		assertEquals("请选择是否满意", ShadowToast.getTextOfLatestToast());
		act.findViewById(R.id.bumanyi).performClick();
		// Choosing bumanyi makes a reason mandatory.
		act.findViewById(R.id.tijiao).performClick();
		assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());
		// 4 + 250 characters are typed but the field keeps 200, so its input is capped at 200.
		content.setText("处理太慢" + new String(new char[250]).replace('\0', '慢'));
		assertEquals(200, content.length());
		act.findViewById(R.id.tijiao).performClick();
		waitForToast("提交成功");
		// After a successful submit, the choice group and the submit button are hidden.
		assertFalse(shown(act.findViewById(R.id.rglayout)));
		assertFalse(shown(act.findViewById(R.id.tijiao)));
		// The server stored attitude 2 for bumanyi, together with the typed reason.
		assertEquals("2", server.complaint("20261101001", "5831").get("attitude").getAsString());
		assertTrue(server.complaint("20261101001", "5831").get("reason").getAsString().startsWith("处理太慢"));

		controller.pause().stop().destroy();
		// Reopening the same complaint shows no rating area, because it is now rated.
		CxResutlActivity again = result("20261101001", "5831");
		waitFor(() -> shadowOf((WebView) again.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		assertFalse(shown(again.findViewById(R.id.huifulayout)));

		controller.pause().stop().destroy();
		CxResutlActivity other = result("20261103003", "1946");
		waitFor(() -> shown(other.findViewById(R.id.huifulayout)));
		((EditText) other.findViewById(R.id.content)).setText("不会发送");
		other.findViewById(R.id.manyi).performClick();
		other.findViewById(R.id.tijiao).performClick();
		waitFor(() -> !shown(other.findViewById(R.id.tijiao)));
		assertEquals("1", server.complaint("20261103003", "1946").get("attitude").getAsString());
		assertEquals("满意", server.complaint("20261103003", "1946").get("reason").getAsString());
	}
}
