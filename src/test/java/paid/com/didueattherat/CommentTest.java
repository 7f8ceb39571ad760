/*
 * Tests the podcast comment dialog end to end against the stub comment server. Tests post comments
 * as other phones over plain HTTP, open the dialog as a user would from the podcast list, then
 * compare what the rows show with what the server holds afterwards. setUp resets the app's
 * statics, starts the servers and sets the device's ANDROID_ID, which decides which rows are the
 * user's own. Loading is asynchronous, so the helpers wait with a moving clock, and they read rows
 * either from the adapter or from the laid-out children, whichever an assertion needs.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.dialog.CommentDialog;
import paid.com.didueattherat.dialog.CommentSettingDialog;
import paid.com.didueattherat.dialog.PodcastDonationDialog;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

/** Comments (CommentDialog and CommentSettingDialog) and donations (PodcastDonationDialog). */
@RunWith(AppTestRunner.class)
public class CommentTest {

	/**
	 * Set as the device's ANDROID_ID in setUp; comments posted with this id show as the user's
	 * own.
	 */
	private static final String ME = "device42";

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
		// the device's own id, which the app sends with a comment and compares rows with
		Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, ME);
	}

	@Test
	public void readShowsCommentsNewestLastAndMineInMyOwnRowsThenRefreshReloads() throws Exception {
		String title = "Curious Science Hour";
		post(title, "other1", "Mina", "11", "hello there");
		post(title, ME, "Me", "10", "http://img.example/emoticon/cat1.png nice show");
		CommentDialog dialog = openComments(title);
		// The title view has a tab before the podcast title.
		assertEquals("\tCurious Science Hour", AppHost.text(dialog, R.id.podcast_title));

		View other = row(dialog, "hello there");
		View mine = row(dialog, "nice show");
		List<String> texts = texts(dialog);
		assertTrue(texts.indexOf("hello there") < texts.indexOf("nice show"));
		assertEquals("nice show", texts.get(texts.size() - 1));
		assertEquals("Mina", AppHost.text(other, R.id.nickName));
		assertEquals(R.drawable.sex_girl_small, AppHost.background(other.findViewById(R.id.iv_gender)));
		assertEquals(R.drawable.sex_boy_small, AppHost.background(mine.findViewById(R.id.iv_gender)));
		// Only the shape of the date is checked, for example "03 14 09:05".
		assertTrue(AppHost.text(other, R.id.auto_date).matches("\\d\\d \\d\\d \\d\\d:\\d\\d"));
		assertEquals(View.GONE, other.findViewById(R.id.iv_img).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_img).getVisibility());
		// Only the horizontal bits of the gravity are compared; own rows lean right, others left.
		assertEquals(Gravity.LEFT, ((LinearLayout) other).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.RIGHT, ((LinearLayout) mine).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		post(title, "other2", "Jun", "10", "late reply");
		// The refresh button reloads from the server, and row() waits until the new comment
		// reaches the adapter.
		dialog.findViewById(R.id.imb_reflash).performClick();
		row(dialog, "late reply");
		texts = texts(dialog);
		assertEquals("late reply", texts.get(texts.size() - 1));
	}

	@Test
	public void writeAsksForNicknameAndGenderOnceThenPostsAndShowsTheComment() throws Exception {
		String title = "Byte Sized Tech";
		CommentDialog dialog = openComments(title);
		type(dialog, "first post here");
		View send = dialog.findViewById(R.id.say_comment_btn);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof CommentSettingDialog);
		((EditText) setting.findViewById(R.id.comment_t_name)).setText("Rat Fan");
		setting.findViewById(R.id.imb_girl).performClick();
		setting.findViewById(R.id.send_comment_btn).performClick();
		assertFalse(setting.isShowing());
		assertEquals("Rat Fan", property("NICKNAME"));
		// The girl button stores "11", the same code the read test posts for a girl.
		assertEquals("11", property("SEX"));
		// The first send left the server untouched.
		assertFalse(serverComments(title).contains("first post here"));

		send.performClick();
		View mine = row(dialog, "first post here");
		assertEquals("Rat Fan", AppHost.text(mine, R.id.nickName));
		assertEquals(R.drawable.sex_girl_small, AppHost.background(mine.findViewById(R.id.iv_gender)));
		assertEquals(Gravity.RIGHT, ((LinearLayout) mine).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals("", AppHost.text(dialog, R.id.et_message));
		// The server holds the device id followed by an underscore and more, so only that prefix
		// is checked.
		assertTrue(serverComments(title).contains("\"ANDROID_ID\":\"" + ME + "_"));

		// the settings button shows what was stored
		dialog.findViewById(R.id.btn_comment_setting).performClick();
		setting = ShadowDialog.getLatestDialog();
		assertEquals("Rat Fan", AppHost.text(setting, R.id.comment_t_name));
		// The gender chosen earlier shows the ok drawable as its button's background.
		assertEquals(R.drawable.ok, AppHost.background(setting.findViewById(R.id.imb_girl)));
	}

	@Test
	public void tapDeletesMyOwnAfterAskingAndQuotesAnothers() throws Exception {
		String title = "Weekend Sports Talk";
		post(title, "other3", "Kim", "10", "what a match");
		post(title, ME, "Me", "10", "delete me please");
		CommentDialog dialog = openComments(title);
		ListView list = (ListView) dialog.findViewById(R.id.comment_row);

		tap(list, row(dialog, "what a match"));
		assertEquals("#Kim  ", AppHost.text(dialog, R.id.et_message));

		tap(list, row(dialog, "delete me please"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AppHost.app().getString(R.string.delete_comment), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete goes to the server and the list reloads asynchronously, so the wait moves the
		// clock until the deleted row is gone and the other one remains.
		AppHost.waitMovingClock(() -> !texts(dialog).contains("delete me please") && texts(dialog).contains("what a match"));
		assertFalse(serverComments(title).contains("delete me please"));
		assertTrue(serverComments(title).contains("what a match"));
	}

	@Test
	public void longPressCopiesTheCommentAndNeitherQuotesNorAsks() throws Exception {
		String title = "Weekend Sports Talk";
		post(title, "other3", "Kim", "10", "what a match");
		post(title, ME, "Me", "10", "my own words");
		CommentDialog dialog = openComments(title);
		ListView list = (ListView) dialog.findViewById(R.id.comment_row);
		ClipboardManager clip = (ClipboardManager) AppHost.app().getSystemService(Context.CLIPBOARD_SERVICE);

		AppHost.longPress(list, row(dialog, "what a match"));
		// A long press copies the comment text; the message box stays empty, and no delete
		// question replaces the comment dialog as the latest.
		assertEquals("what a match", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("", AppHost.text(dialog, R.id.et_message));
		AppHost.longPress(list, row(dialog, "my own words"));
		assertEquals("my own words", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void emoticonButtonShowsTheStandInsEmoticonsByCategoryAndAddsTheChosenOne() throws Exception {
		String title = "테크 수다";
		AppHost.setProperty("NICKNAME", "Emo");
		AppHost.setProperty("SEX", "10");
		CommentDialog dialog = openComments(title);
		dialog.findViewById(R.id.imb_emo).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.rr_emo).getVisibility());
		final LinearLayout categories = (LinearLayout) dialog.findViewById(R.id.ll_icon);
		// The stub serves two emoticon categories, and each becomes a child of ll_icon once
		// loaded.
		AppHost.waitMovingClock(() -> categories.getChildCount() == 2);
		assertEquals(3, visibleEmoticons(dialog)); // "cat", the first category
		categories.getChildAt(1).performClick();
		assertEquals(2, visibleEmoticons(dialog)); // "dog"

		View second = dialog.findViewById(R.id.imb_icon2);
		second.performClick();
		// The chosen emoticon is marked with the ok drawable, and choosing one also shows the send
		// button.
		assertEquals(R.drawable.ok, AppHost.background(second));
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.say_comment_btn).getVisibility());
		type(dialog, "woof");
		dialog.findViewById(R.id.say_comment_btn).performClick();
		View mine = row(dialog, "woof");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_img).getVisibility());
		// The chosen emoticon's address goes before the text with a space; after the send, the
		// emoticon panel closes.
		assertTrue(serverComments(title).contains("http://img.example/emoticon/dog2.png woof"));
		assertEquals(View.GONE, dialog.findViewById(R.id.rr_emo).getVisibility());
	}

	@Test
	public void donationDialogShowsTheTextAndOneButtonPerItemOpeningItsLink() throws Exception {
		// the podcast last opened from the list has a donation page: the drawer offers it
		AppHost.subscribe("kr-news");
		ActivityController<PodCastList> controller = AppHost.listScreen();
		PodCastList list = controller.get();
		// Before any podcast is opened from the list, the drawer's donation entry is hidden.
		assertEquals(View.GONE, list.findViewById(R.id.ll_navi_donation).getVisibility());
		ListView rows = (ListView) list.findViewById(R.id.podcast_ListView);
		int position = 0;
		// A linear search for the title; a title missing from the list runs past the end and fails
		// there.
		while (!"아침 뉴스 브리핑".equals(((PodCastInfoBean) rows.getItemAtPosition(position)).getTitle())) {
			position++;
		}
		AppHost.tapRow(rows, position);
		AppHost.nextStarted(); // the episode list, and back
		// The full pause, stop, restart, start and resume cycle is what returning from the episode
		// list runs; the entry is checked after onResume.
		controller.pause().stop();
		controller.restart().start().resume();
		assertEquals(View.VISIBLE, list.findViewById(R.id.ll_navi_donation).getVisibility());
		list.findViewById(R.id.ll_navi_donation).performClick();
		Dialog dialog = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			// The last PodcastDonationDialog among the shown dialogs is kept, whatever was shown
			// after it.
			dialog = shown instanceof PodcastDonationDialog ? shown : dialog; // under its progress dialog
		}
		final LinearLayout buttons = (LinearLayout) dialog.findViewById(R.id.linear);
		// One button per donation item, built once the items load.
		AppHost.waitMovingClock(() -> buttons.getChildCount() == 2);
		assertEquals("아침 뉴스 브리핑", AppHost.text(dialog, R.id.t_title));
		assertEquals("청취자 후원으로 광고 없이 만듭니다.", AppHost.text(dialog, R.id.t_maindesc));
		assertEquals("웹에서 후원하기", ((Button) buttons.getChildAt(0)).getText().toString());

		buttons.getChildAt(0).performClick();
		// Each button starts ACTION_VIEW with its item's link: the first a web page, the second a
		// mail address.
		Intent web = AppHost.nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://donate.example/kr-news", web.getDataString());
		buttons.getChildAt(1).performClick();
		assertEquals("mailto:support@donate.example", AppHost.nextStarted().getDataString());
	}

	// ---- rules

	@Test
	public void myRowsAreThoseWhoseIdLessItsLastSuffixIsThisDevicesId() throws Exception {
		String title = "웃음 라디오";
		// This test only; setUp puts ME back for the next test.
		Settings.Secure.putString(AppHost.app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev_7");
		post(title, "dev_7", "Seven", "10", "from dev seven");
		// "dev" is a prefix of the device id, yet its comment still counts as someone else's.
		post(title, "dev", "Dev", "10", "from plain dev");
		CommentDialog dialog = openComments(title);
		View mine = row(dialog, "from dev seven");
		View other = row(dialog, "from plain dev");
		assertEquals(Gravity.RIGHT, ((LinearLayout) mine).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		assertEquals(Gravity.LEFT, ((LinearLayout) other).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		ListView list = (ListView) dialog.findViewById(R.id.comment_row);
		tap(list, other);
		assertEquals("#Dev  ", AppHost.text(dialog, R.id.et_message));
		tap(list, mine);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void scrollingToTheTopLoadsTheNextOlderPageOfThirty() throws Exception {
		String title = "고양이 만화";
		// before is the server's count of older comments for this title, so the second page brings
		// min(30, before) more and the list ends at min(60, 35 + before).
		int before = count(serverComments(title));
		for (int i = 0; i < 35; i++) {
			post(title, "pager", "Pager", "10", "page row " + i);
		}
		CommentDialog dialog = openComments(title);
		final ListView list = (ListView) dialog.findViewById(R.id.comment_row);
		// Pages hold 30: of 35 new comments the first load shows the newest 30, rows 5 to 34,
		// scrolled so the bottom shows.
		AppHost.waitMovingClock(() -> list.getAdapter().getCount() == 30);
		// settle gives a stray second load time to arrive, and the count must still be 30.
		AppHost.settle();
		assertEquals(30, list.getAdapter().getCount());
		List<String> texts = texts(dialog);
		assertEquals("page row 34", texts.get(29));
		assertEquals("page row 5", texts.get(0));
		assertTrue(list.getFirstVisiblePosition() > 0);

		// Scrolling to the top loads the older page; afterwards the first visible position is
		// still above 0.
		list.setSelection(0);
		AppHost.waitMovingClock(() -> list.getAdapter().getCount() == Math.min(60, 35 + before));
		texts = texts(dialog);
		assertEquals("page row 34", texts.get(texts.size() - 1));
		assertTrue(texts.contains("page row 0"));
		assertTrue(list.getFirstVisiblePosition() > 0);
	}

	@Test
	public void sendingChecksNicknameAndGenderAndPostsNoEmptyMessage() throws Exception {
		String title = "아침 뉴스 브리핑";
		AppHost.setProperty("NICKNAME", "Solo");
		// "FIRST" counts as no gender chosen.
		AppHost.setProperty("SEX", "FIRST");
		CommentDialog dialog = openComments(title);
		int before = count(serverComments(title));

		// a nickname but no gender: the settings open with the name, and nothing is sent
		type(dialog, "no gender yet");
		dialog.findViewById(R.id.say_comment_btn).performClick();
		assertEquals(AppHost.app().getString(R.string.input_gender), ShadowToast.getTextOfLatestToast());
		Dialog setting = ShadowDialog.getLatestDialog();
		assertTrue(setting instanceof CommentSettingDialog);
		assertEquals("Solo", AppHost.text(setting, R.id.comment_t_name));
		// the settings keep nothing without a name or without a gender
		setting.findViewById(R.id.send_comment_btn).performClick();
		assertTrue(setting.isShowing());
		// A save without a gender leaves the stored value as it was.
		assertEquals("FIRST", property("SEX"));
		((EditText) setting.findViewById(R.id.comment_t_name)).setText("  ");
		setting.findViewById(R.id.imb_boy).performClick();
		setting.findViewById(R.id.send_comment_btn).performClick();
		assertEquals(AppHost.app().getString(R.string.input_nick), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.isShowing());
		assertEquals("Solo", property("NICKNAME"));
		setting.findViewById(R.id.send_cancel_btn).performClick();

		// a blank nickname counts as none
		AppHost.setProperty("NICKNAME", "   ");
		AppHost.setProperty("SEX", "10");
		dialog.findViewById(R.id.say_comment_btn).performClick();
		assertEquals(AppHost.app().getString(R.string.input_nick), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof CommentSettingDialog);

		// a message of blanks is not sent
		AppHost.setProperty("NICKNAME", "Solo");
		type(dialog, "   ");
		dialog.findViewById(R.id.say_comment_btn).performClick();
		// Blanks only: no post is made, and the server count is unchanged.
		assertEquals(before, count(serverComments(title)));

		// and the next real message still goes out
		type(dialog, "now with everything");
		dialog.findViewById(R.id.say_comment_btn).performClick();
		row(dialog, "now with everything");
		// Exactly one more comment reached the server.
		assertEquals(before + 1, count(serverComments(title)));
	}

	// ---- helpers

	/**
	 * The comment dialog of a podcast of the stand-in, opened as the user does: the podcast in the
	 * list, its row's comment icon tapped (in touch mode, as a finger leaves the screen).
	 */
	private static CommentDialog openComments(String title) throws Exception {
		// Subscribes every podcast whose title column matches; the length check skips lines too
		// short to have that column.
		for (String line : Files.readAllLines(Paths.get("stubs/data/podcasts.tsv"))) {
			if (line.split("\t", -1).length > 7 && line.split("\t", -1)[7].equals(title)) {
				AppHost.subscribe(line.split("\t", -1)[0]);
			}
		}
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		PodCastList list = AppHost.openList();
		final ListView rows = (ListView) list.findViewById(R.id.podcast_ListView);
		int position = 0;
		// The title must be in the list, or the search runs past the end.
		while (!title.equals(((PodCastInfoBean) rows.getItemAtPosition(position)).getTitle())) {
			position++;
		}
		// The icon is clicked on the laid-out row, the view the user touches.
		AppHost.shownRow(rows, position).findViewById(R.id.wall_id).performClick();
		// The cast fails if the icon opened any other dialog.
		return (CommentDialog) ShadowDialog.getLatestDialog();
	}

	/** The user types into the message box. */
	private static void type(Dialog dialog, String message) {
		EditText et = (EditText) dialog.findViewById(R.id.et_message);
		// Focus first, as a user's tap on the box would give it.
		et.requestFocus();
		et.setText(message);
	}

	/** The shown row of the comment with this text, once the list holds it (scrolled into view). */
	private static View row(Dialog dialog, final String comment) throws Exception {
		final ListView list = (ListView) dialog.findViewById(R.id.comment_row);
		// texts() builds every row from the adapter on each round, so the wait sees new data as
		// soon as the adapter has it, before any layout.
		AppHost.waitMovingClock(() -> texts(dialog).contains(comment));
		final int position = texts(dialog).indexOf(comment);
		// setSelection scrolls the row into the laid-out children, and idle runs the layout pass
		// so getChildAt can find it.
		list.setSelection(position);
		AppHost.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Matched by the shown text, so when two comments share a text, the first laid-out one
			// is returned.
			if (comment.equals(AppHost.text(row, R.id.comment))) {
				return row;
			}
		}
		throw new AssertionError("not shown: " + comment);
	}

	/** The comments the list holds, top to bottom. */
	private static List<String> texts(Dialog dialog) {
		ListView list = (ListView) dialog.findViewById(R.id.comment_row);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Fresh views from getView with no convertView, so rows off screen are included.
			texts.add(AppHost.text(list.getAdapter().getView(i, null, list), R.id.comment));
		}
		return texts;
	}

	private static void tap(ListView list, View row) {
		// getPositionForView maps the shown view back to its adapter position, and the item id
		// comes from the adapter, as on a real tap.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		AppHost.idle();
	}


	private static int visibleEmoticons(Dialog dialog) {
		int n = 0;
		// Slots imb_icon1 to imb_icon40 are looked up by resource name; each one must exist in the
		// dialog, or findViewById gives null and this throws.
		for (int i = 1; i <= 40; i++) {
			int id = AppHost.app().getResources().getIdentifier("imb_icon" + i, "id", AppHost.app().getPackageName());
			if (dialog.findViewById(id).getVisibility() == View.VISIBLE) {
				n++;
			}
		}
		return n;
	}

	private static String property(String name) {
		// Reads through CommonUtil.getProperty, where AppHost.property uses propertyGetter.
		return CommonUtil.getInstance().getProperty(DbManager.withDB(AppHost.app()), name);
	}

	/** Another phone posts a comment to the stand-in, as the app posts one. */
	private static void post(String title, String id, String nick, String sex, String text) throws Exception {
		// The title gets the same "To " prefix that serverComments uses, and the sex code is sent
		// unencoded.
		form("commentinsert.do", "nickName=" + enc(nick) + "&android_id=" + enc(id) + "&podcastStars=" + sex
				+ "&podcastTitle=" + enc("To " + title) + "&comment=" + enc(text));
	}

	/** Every comment the stand-in holds for the podcast, as JSON. */
	private static String serverComments(String title) throws Exception {
		// Rows from 0, up to 1000, which fetches every comment a test creates in one page.
		return form("commentsselect.do", "podcastTitle=" + enc("To " + title) + "&startRow=0&numberOfRow=1000");
	}

	private static int count(String json) {
		// Counts the quoted key: split with -1 keeps the trailing piece, so n keys give n+1
		// pieces, and two comments give 3 pieces and a count of 2.
		return json.split("\"COMMENT\"", -1).length - 1;
	}

	private static String form(String name, String form) throws Exception {
		// Every call goes to the comment server's statistic path with the given endpoint name.
		return AppHost.post("http://www.comment-service.example/statistic/" + name, form);
	}

	private static String enc(String s) throws Exception {
		// UTF-8 form encoding carries the Korean titles and texts.
		return URLEncoder.encode(s, "UTF-8");
	}
}
