/*
 * Exercises the gift features against the ContentServer from AppHost.server. It covers the gifts
 * tab list and its paging, and GiftDetailActivity receiving a code or 淘号 through a code dialog
 * with clipboard copy. It also covers the history in MyGiftActivity, search by keyword, and
 * failures from a refused session or a downed network. Each test registers and logs in a new user
 * through UserBiz with a new phone number and fetches gifts through GiftBiz by keyword. Steps that
 * take the network down restore it with useAsProxy.
 */
package com.selritra.raiders.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selritra.raiders.AppHost;
import com.selritra.raiders.biz.GiftBiz;
import com.selritra.raiders.biz.UserBiz;
import com.selritra.raiders.entity.Gift;
import com.selritra.raiders.entity.GiftInfo;
import com.selritra.raiders.entity.User;
import com.selritra.raiders.server.ContentServer;
import com.selritra.raiders.ui.activity.GiftDetailActivity;
import com.selritra.raiders.ui.activity.LoginActivity;
import com.selritra.raiders.ui.activity.MainActivity;
import com.selritra.raiders.ui.activity.MyGiftActivity;
import com.selritra.raiders.ui.activity.SearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import yingxiongtuan.hbook.us.R;

/** The gifts tab, a gift's detail (receive, 淘号, copy), my gifts and the gift search. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {
	/**
	 * Seeded from the clock and increased once per user, so each registration in a run uses a new
	 * number.
	 */
	private static int sPhone = (int) (System.nanoTime() % 10000000);
	private ContentServer mServer;
	private Context mContext;

	@Before
	public void setUp() {
		// A server is set up before every test; mServer gives the verification codes, network
		// switching and extra gifts used below.
		mServer = AppHost.server();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** A new user, registered and logged in as the register and login screens do it. */
	private User logInNewUser() {
		// The counter is reduced to eight digits and prefixed with 136: sPhone 1234566 becomes
		// 1234567 and the phone 13601234567.
		String phone = String.format("136%08d", ++sPhone % 100000000);
		UserBiz biz = UserBiz.getInstance(mContext);
		biz.getVcode(phone);
		User user = new User();
		user.setPhone(phone);
		user.setPassword("pw");
		user.setNickName("团员" + phone);
		// The code is read from the server's record for this phone, so getVcode must come first.
		user.setvCode(mServer.getLastVcode(phone));
		biz.register(user);
		User login = biz.login(phone, "pw");
		// Saving the login makes this user the current one for screens built afterwards.
		biz.saveLoginUser(login);
		return login;
	}

	private Gift gift(String keyword) {
		// First gift on page 1 for the keyword; get(0) throws if nothing matches.
		return GiftBiz.getInstance(mContext).getGiftsByPage(1, keyword).get(0);
	}

	private GiftDetailActivity openDetail(Gift gift) {
		Intent intent = new Intent(mContext, GiftDetailActivity.class).putExtra(GiftDetailActivity.KEY_GIFT, gift);
		GiftDetailActivity detail = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
		// The detail counts as loaded once its title is filled in.
		assertTrue(AppHost.waitFor(() -> AppHost.text(detail, R.id.agd_tv_gift_title).length() > 0));
		return detail;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Clicks the gift button and answers the code dialog that comes up. */
	private static Dialog clickGiftButton(GiftDetailActivity detail) {
		// The previous latest dialog is kept so the wait needs a newly shown dialog, not one left
		// from an earlier click.
		Dialog before = ShadowDialog.getLatestDialog();
		detail.findViewById(R.id.agd_bt_get_gift).performClick();
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
		return ShadowDialog.getLatestDialog();
	}

	/** A finger dragging the list by dy pixels (down when positive) and letting go. */
	@Test
	public void giftsTabListsPagesRefreshesAndOpensLoginOrDetail() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(2).performClick();
		AppHost.settle(300);
		View pull = main.findViewById(R.id.fg_prlv_gift_list);
		// The ListView is taken as the refresh view's first child.
		ListView list = (ListView) ((ViewGroup) pull).getChildAt(0);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 5));
		String screen = AppHost.screenText(list);
		// The first gift shows its name, contents, the count left out of 10 (matched as any
		// number) and a 领取 button.
		assertTrue(screen, screen.matches("(?s)英雄团新手礼包\n钻石x100.*?\n剩余：\\d+/10\n领取\n.*"));
		assertTrue(screen, screen.contains("英雄团周年庆礼包\n传说装备箱x1\r\n钻石x500\n剩余：0/5\n淘号"));

		// A pull-down reloads the same five; then, scrolled to the last row, a pull-up finds no
		// further page, shows the notice and keeps five rows.
		AppHost.pull(pull, 300);
		AppHost.settle(1000);
		assertEquals(5, list.getAdapter().getCount());
		list.setSelection(4);
		AppHost.settle(200);
		AppHost.pull(pull, -300);
		assertTrue(AppHost.waitFor(() -> "没有更多数据了".equals(AppHost.text(main, R.id.at_tv_top_notice))));
		assertEquals(5, list.getAdapter().getCount());

		// Without a login the tap opens LoginActivity; after logInNewUser the same row opens the
		// detail for its gift.
		list.getChildAt(0).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		logInNewUser();
		list.getChildAt(0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GiftDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Child 0 is the first visible row, so the gift compared is the one at
		// getFirstVisiblePosition.
		assertEquals(((Gift) list.getItemAtPosition(list.getFirstVisiblePosition())).getName(),
				((Gift) detail.getSerializableExtra(GiftDetailActivity.KEY_GIFT)).getName());
	}

	@Test
	public void receivingShowsTheCodeCopiesItRecordsTheGiftAndAfterwardsShowsIt() {
		logInNewUser();
		Gift gift = gift("新手");
		// The count left is kept so the reopened detail can show one fewer.
		int left = Integer.parseInt(gift.getLeftCount());
		GiftDetailActivity detail = openDetail(gift);
		assertEquals("英雄团新手礼包", AppHost.text(detail, R.id.agd_tv_gift_title));
		assertEquals("剩余：" + left + "/10", AppHost.text(detail, R.id.agd_tv_gift_left));
		assertEquals("2030-12-31", AppHost.text(detail, R.id.agd_tv_gift_limit));
		assertEquals("礼包内容\n\n1、钻石x100\n2、金币x20000\n3、体力药剂x5\n\n使用方法\n\n1、进入游戏后点击头像\n"
				+ "2、选择设置中的礼包兑换\n3、输入礼包码领取\n", AppHost.text(detail, R.id.agd_tv_gift_desc));
		assertEquals("领取礼包", AppHost.text(detail, R.id.agd_bt_get_gift));

		Dialog dialog = clickGiftButton(detail);
		String code = text(dialog, R.id.dg_tv_gift_code);
		assertTrue(code, code.startsWith("XSLB"));
		assertEquals("英雄团新手礼包", text(dialog, R.id.dg_tv_gift_name));
		dialog.findViewById(R.id.dg_tv_copy_code).performClick();
		ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", AppHost.text(detail, R.id.at_tv_top_notice));
		assertFalse(dialog.isShowing());
		// pressed again, the code received is shown without asking the server
		AppHost.networkDown();
		detail.findViewById(R.id.agd_bt_get_gift).performClick();
		AppHost.settle(300);
		mServer.useAsProxy();
		assertTrue(dialog.isShowing());
		assertEquals(code, text(dialog, R.id.dg_tv_gift_code));
		Gift saved = GiftBiz.getInstance(mContext).getGiftsInHistory().get(0);
		// The newest history entry must be this gift, with the icon it had in the list.
		assertEquals("101 英雄团新手礼包 " + gift.getIcon(), saved.getId() + " " + saved.getName() + " " + saved.getIcon());

		GiftDetailActivity again = openDetail(gift);
		// Reopened, the detail shows one fewer left, and the button becomes 查看礼包, whose dialog
		// repeats the same code.
		assertEquals("剩余：" + (left - 1) + "/10", AppHost.text(again, R.id.agd_tv_gift_left));
		assertEquals("查看礼包", AppHost.text(again, R.id.agd_bt_get_gift));
		assertEquals(code, text(clickGiftButton(again), R.id.dg_tv_gift_code));
	}

	@Test
	public void aGiftOutOfStockOffersTao() {
		logInNewUser();
		GiftDetailActivity detail = openDetail(gift("周年"));
		assertEquals("剩余：0/5", AppHost.text(detail, R.id.agd_tv_gift_left));
		// With 0 left the button offers 淘号 and still yields a code, with a different prefix from
		// the new-user gift's.
		assertEquals("我要淘号", AppHost.text(detail, R.id.agd_bt_get_gift));
		String code = text(clickGiftButton(detail), R.id.dg_tv_gift_code);
		assertTrue(code, code.startsWith("ZNQL"));
	}

	@Test
	public void aDescriptionWithoutUseMethodIsStillFormatted() {
		GiftInfo info = new GiftInfo();
		// The items are split on \r\n and numbered even with no usage part, so the second becomes
		// 2、金币x20000.
		info.parseJsonObject(JSON.parseObject("{\"description\":\"钻石x100\\r\\n金币x20000\"}"));
		assertTrue(info.getFormatDesc(mContext).toString().contains("2、金币x20000"));
	}

	@Test
	public void detailShowsTheServersRefusalAndANetworkFailure() {
		Gift gift = gift("公测");
		User stale = logInNewUser();
		// The user stays saved but with a session id the server refuses, so receiving shows 请先登录
		// and nothing is added to history.
		stale.setSid("expired");
		UserBiz.getInstance(mContext).saveLoginUser(stale);
		GiftDetailActivity detail = openDetail(gift);
		detail.findViewById(R.id.agd_bt_get_gift).performClick();
		assertTrue(AppHost.waitFor(() -> "请先登录".equals(AppHost.text(detail, R.id.at_tv_top_notice))));
		assertTrue(GiftBiz.getInstance(mContext).getGiftsInHistory().isEmpty());

		AppHost.networkDown();
		// try/finally restores the network even when an assertion in the block fails.
		try {
			Intent intent = new Intent(mContext, GiftDetailActivity.class).putExtra(GiftDetailActivity.KEY_GIFT, gift);
			GiftDetailActivity offline = Robolectric.buildActivity(GiftDetailActivity.class, intent).setup().get();
			assertTrue(AppHost.waitFor(() -> "网络连接失败,点击刷新".equals(AppHost.text(offline, R.id.at_tv_text_notivy))));
			// Offline, the detail shows the retry notice and leaves the title empty.
			assertEquals("", AppHost.text(offline, R.id.agd_tv_gift_title));
		} finally {
			mServer.useAsProxy();
		}
	}

	@Test
	public void myGiftsListsWhatThisUserReceived() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) main.findViewById(R.id.am_ft_bottom)).getChildAt(4).performClick();
		main.findViewById(R.id.fp_ll_mygift).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		User user = logInNewUser();
		GiftBiz biz = GiftBiz.getInstance(mContext);
		// The gift is received through GiftBiz directly, giving MyGiftActivity exactly one entry
		// whose code the detail must show again.
		String code = biz.receiveGift(biz.getGiftInfo(gift("微信"), user), user);
		main.findViewById(R.id.fp_ll_mygift).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MyGiftActivity.class.getName(), started.getComponent().getClassName());
		MyGiftActivity mine = Robolectric.buildActivity(MyGiftActivity.class, started).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.amg_lv_gifts);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 0));
		assertEquals(1, list.getAdapter().getCount());
		// The row shows the name, the contents with their \r\n separator and a 查看 button.
		assertEquals("英雄团微信专属礼包\n金币x50000\r\n经验药水x10\n查看\n", AppHost.screenText(list));

		list.getChildAt(0).performClick();
		Intent detail = shadowOf(mine).getNextStartedActivity();
		GiftDetailActivity shown = Robolectric.buildActivity(GiftDetailActivity.class, detail).setup().get();
		assertTrue(AppHost.waitFor(() -> "查看礼包".equals(AppHost.text(shown, R.id.agd_bt_get_gift))));
		assertEquals(code, text(clickGiftButton(shown), R.id.dg_tv_gift_code));
	}

	@Test
	public void searchFindsGiftsByKeyword() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		AppHost.settle(300);
		ListView list = (ListView) ((ViewGroup) search.findViewById(R.id.fg_prlv_gift_list)).getChildAt(0);
		EditText box = (EditText) search.findViewById(R.id.as_et_search);
		View go = search.findViewById(R.id.as_tv_search);

		box.setText("周年");
		// Each search replaces the previous results, so the new-user keyword afterwards leaves one
		// row.
		go.performClick();
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > 0));
		assertTrue(AppHost.screenText(list).startsWith("英雄团周年庆礼包\n"));
		assertEquals(1, list.getAdapter().getCount());

		box.setText("新手");
		go.performClick();
		assertTrue(AppHost.waitFor(() -> AppHost.screenText(list).startsWith("英雄团新手礼包\n")));
		assertEquals(1, list.getAdapter().getCount());

		// pages of 20: pull-up adds the next page, once; past the last page a pull-down still reloads
		for (int i = 1; i <= 22; i++) {
			// Adds 22 gifts with ids 201..222, all matching 签到, for a first page of 20 and a
			// second of 2.
			mServer.addGift(String.valueOf(200 + i), "签到礼包" + i);
		}
		box.setText("签到");
		go.performClick();
		View pull = search.findViewById(R.id.fg_prlv_gift_list);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 20));
		// Two pull-ups at the end: the first adds the 2 remaining gifts, and the second finds no
		// further page, so the count stays 22.
		for (int i = 0; i < 2; i++) {
			list.setSelection(list.getCount() - 1);
			AppHost.settle(200);
			AppHost.pull(pull, -300);
			AppHost.settle(1000);
			assertEquals(22, list.getAdapter().getCount());
		}
		list.setSelection(0);
		AppHost.settle(200);
		// A pull-down from the top reloads page 1 and drops back to 20 rows.
		AppHost.pull(pull, 300);
		assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 20));

		box.setText("没有这个礼包");
		go.performClick();
		View fragment = search.findViewById(R.id.fg_prlv_gift_list);
		// Walks up from the list to the first ancestor that contains nf_ll_text_notify, since the
		// no-results notice sits outside the list view.
		while (fragment.findViewById(R.id.nf_ll_text_notify) == null) {
			fragment = (View) fragment.getParent();
		}
		View notice = fragment.findViewById(R.id.nf_ll_text_notify);
		assertTrue(AppHost.waitFor(() -> notice.isShown() && AppHost.screenText(notice).equals("没有找到相关内容\n")));
	}
}
