/*
 * Drives the app's main screen, which switches among five numbered screens: the user's podcast
 * list read from FIXEDLIST and RSSLIST, a paged list of new podcasts with a word search, two
 * ranking tabs and a radio, the last three as fragments placed into shared frames. showTab is the
 * one switch; it records the number, toggles the views and passes the number on to showRanking and
 * showRadio, which build their controls lazily and show or hide every fragment they own. Feed
 * checks, page loads and searches run on plain threads and post their results to two Handlers, so
 * lists and adapters are only changed on the main thread. The static podCastInfo carries the
 * podcast last opened to the donation entry and to getPodCastInfo.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import paid.com.didueattherat.adapter.PodcastListBaseAdapter;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.bean.RankingMenuBean;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.PodcastDonationDialog;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.itunesranking.listfrag.ItunesRankingListControl;
import paid.com.didueattherat.itunesranking.topmenufrag.ItunesRankingTopControl;
import paid.com.didueattherat.json.NewListJsonPaser;
import paid.com.didueattherat.json.SearchByWordJsonPaser;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.lib.base.view.frag.PFragment;
import paid.com.didueattherat.radio.bottomfrag.RadioBottonControl;
import paid.com.didueattherat.radio.bottomfrag.RadioInfoBean;
import paid.com.didueattherat.radio.centerfrag.RadioCenterControl;
import paid.com.didueattherat.rpranking.listfrag.RpRankingListControl;
import paid.com.didueattherat.rpranking.topmenufrag.RpRankingTopControl;
import paid.com.didueattherat.util.AnimateFirstDisplayListener;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionChecker;
import paid.com.didueattherat.xml.PreSearchXMLpaser;

/**
 * The main screen: the user's podcast list (the fixed menu, own podcasts and YouTube feeds, the add
 * rows), the new podcasts as a second tab, the frames where the ranking and radio fragments are
 * placed, and a drawer with the entries to the other screens. The tab shown is CommonUtil's screen
 * number; it is stored as last_screen, which StartActivity restores.
 */
@SuppressLint("HandlerLeak")
public class PodCastList extends FragmentActivity implements PodcastListBaseAdapter.IsortCallback {

	/** The podcast that a comment or a ranking refers to. */
	public static PodCastInfoBean rankingBean = null;
	/**
	 * Written by ListScrollListener on every scroll-state change of either list; being static,
	 * whichever list changed state last decides its value, and it starts at 0 before any
	 * scrolling.
	 */
	public static int SCROLL_STATE = 0;
	public static boolean mIsScrollingUp = false;

	/**
	 * Null until openRow or openInfo sets it; static, so it outlives this activity instance and is
	 * still read by onResume for the donation entry and by getPodCastInfo.
	 */
	private static PodCastInfoBean podCastInfo = null;

	/** Screen numbers. CommonUtil starts at 5, and IndivitualPodcastInfoActivity offers its list button on 6. */
	public static final int SCREEN_MYLIST = 5;
	public static final int SCREEN_NEWLIST = 6;
	/**
	 * Screens 7 to 9 all show ll_ratdion_frames; only 7 and 8 show its country row.
	 */
	public static final int SCREEN_ITUNES_RANKING = 7;
	public static final int SCREEN_RP_RANKING = 8;
	public static final int SCREEN_RADIO = 9;

	/** Row types as PodcastListBaseAdapter draws them. */
	static final int ROW_FIXED = 1, ROW_PODCAST = 2, ROW_YOUTUBE = 3, ROW_ADD_PODCAST = 10, ROW_SORT = 20,
			ROW_SORT_END = 21, ROW_SORTING = 22, ROW_ADD_YOUTUBE = 30;

	/**
	 * Opened once in onCreate and used by every query, delete and property read below; it must be
	 * set before setList and showTab run.
	 */
	private SQLiteDatabase db = null;
	private DrawerLayout dl_main_drawer = null;
	private Button fixed_btn = null, newlist_btn = null, itunesranking_btn = null, rpranking_btn = null;
	private TextView tv_add_suggestion = null;
	private ListView podcast_ListView = null;
	private ListView podcast_new_ListView = null;
	private LinearLayout ll_ratdion_frames = null;
	private LinearLayout ll_navi_donation = null;
	private TextView tv_country = null;
	private EditText et_search = null;

	/**
	 * Replaced by a new PodcastListBaseAdapter on every setList; newEpisodeHandler notifies
	 * whichever one is current.
	 */
	private PodcastListBaseAdapter adapter = null;
	/**
	 * The rows handed to the current adapter; hasOwnRows scans it, and it stays null until the
	 * first setList.
	 */
	private List<PodCastInfoBean> podcastList = null;
	/** true while the sort bar's sort mode is on: the own podcasts with up/down, nothing else. */
	private boolean sortMode = false;

	/**
	 * Reads newList directly, so newList is only changed on the main thread, in showTab and
	 * newListHandler, each time followed by notifyDataSetChanged.
	 */
	private NewListAdapter newAdapter = null;
	/**
	 * Shared by paging and search: pages are appended to it, search results replace it.
	 */
	private List<PodCastInfoBean> newList = new ArrayList<PodCastInfoBean>();
	/** The new list pages while it is not showing search results, until a page comes back empty. */
	private boolean newListLoading = false, newListEnd = false, searching = false;
	/**
	 * Made once by showLoading and reused for every load; newListHandler and onDestroy dismiss it.
	 */
	private UProgressDialog loagindDialog = null;

	/** The podcast last opened from the list. */
	public static PodCastInfoBean getPodCastInfo() {
		return podCastInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcastlist);
		// The rest of onCreate, and setList and showTab at its end, rely on db being set here.
		db = DbManager.withDB(this);

		dl_main_drawer = (DrawerLayout) findViewById(R.id.dl_main_drawer);
		fixed_btn = (Button) findViewById(R.id.fixed_btn);
		newlist_btn = (Button) findViewById(R.id.newlist_btn);
		itunesranking_btn = (Button) findViewById(R.id.itunesranking_btn);
		rpranking_btn = (Button) findViewById(R.id.rpranking_btn);
		tv_add_suggestion = (TextView) findViewById(R.id.tv_add_suggestion);
		podcast_ListView = (ListView) findViewById(R.id.podcast_ListView);
		podcast_new_ListView = (ListView) findViewById(R.id.podcast_new_ListView);
		ll_ratdion_frames = (LinearLayout) findViewById(R.id.ll_ratdion_frames);
		ll_navi_donation = (LinearLayout) findViewById(R.id.ll_navi_donation);

		findViewById(R.id.navigation_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The drawer slides in from the left edge.
				dl_main_drawer.openDrawer(Gravity.LEFT);
			}
		});
		fixed_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(SCREEN_MYLIST);
			}
		});
		newlist_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(SCREEN_NEWLIST);
			}
		});
		itunesranking_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(SCREEN_ITUNES_RANKING);
			}
		});
		rpranking_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showTab(SCREEN_RP_RANKING);
			}
		});

		/* :: my list :: */
		podcast_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This list has no header, so the position maps straight to the adapter's bean;
				// openRow still guards against null.
				openRow((PodCastInfoBean) podcast_ListView.getItemAtPosition(position));
			}
		});
		podcast_ListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The type decides removability; the dialog's listeners capture this bean, so they
				// act on the row pressed even if the list is rebuilt meanwhile.
				final PodCastInfoBean bean = (PodCastInfoBean) podcast_ListView.getItemAtPosition(position);
				// Only the own podcasts and YouTube feeds can be removed; the fixed menu stays.
				if (bean.getType() != ROW_PODCAST && bean.getType() != ROW_YOUTUBE) {
					// Leaving the long press unconsumed lets the list handle the press as it
					// normally would.
					return false;
				}
				new AlertDialog.Builder(PodCastList.this)
						.setTitle(R.string.del_rss)
						.setMessage(bean.getTitle() + "\n" + getString(R.string.howdel))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Deletes every RSSLIST row with this title, so two feeds with the
								// same title go together; setList then rebuilds the rows and the
								// sort bar.
								db.execSQL("DELETE FROM RSSLIST where rsstitle = ?", new Object[] { bean.getTitle() });
								setList();
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				return true;
			}
		});
		// Only scroll state is tracked for this list; it does not page.
		podcast_ListView.setOnScrollListener(new ListScrollListener());

		/* :: new list, with the list country and the search in its header :: */
		View header = LayoutInflater.from(this).inflate(R.layout.newlist_header, podcast_new_ListView, false);
		// The header becomes position 0 of this list, which is why the click listener below checks
		// for a null item.
		podcast_new_ListView.addHeaderView(header);
		tv_country = (TextView) header.findViewById(R.id.tv_country);
		et_search = (EditText) header.findViewById(R.id.et_search);
		String phonelanguage = getResources().getConfiguration().locale.getLanguage();
		// The country's name is shown in the phone's language: with language "en" and list code
		// "DE" it reads "Germany". This text is set only here in onCreate.
		tv_country.setText(new Locale(phonelanguage, CommonUtil.getInstance().getCountryListCode(this)).getDisplayCountry());
		View.OnClickListener countries = new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(PodCastList.this, CountryListActivity.class));
				overridePendingTransition(R.anim.leftin, R.anim.leftout);
			}
		};
		header.findViewById(R.id.ll_country).setOnClickListener(countries);
		// The ranking tabs show the same list country, the one their charts and rankings are of.
		((TextView) ll_ratdion_frames.findViewById(R.id.tv_country)).setText(tv_country.getText());
		ll_ratdion_frames.findViewById(R.id.ll_country).setOnClickListener(countries);
		header.findViewById(R.id.btn_newSearch).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty word does nothing, as an empty address does in UserPodcastAddDialog.
				String word = et_search.getText().toString().trim();
				if (!word.equals("")) {
					search(word);
				}
			}
		});
		newAdapter = new NewListAdapter();
		podcast_new_ListView.setAdapter(newAdapter);
		podcast_new_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, added without data, so getItemAtPosition gives null
				// for it and the tap is ignored.
				Object item = podcast_new_ListView.getItemAtPosition(position);
				if (item != null) {
					openInfo((PodCastInfoBean) item);
				}
			}
		});
		// Extends ListScrollListener so this list keeps the shared scroll state and also pages.
		podcast_new_ListView.setOnScrollListener(new ListScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The next page is asked for once the end of the list is in view.
				if (!searching && !newListLoading && !newListEnd && podcast_new_ListView.getVisibility() == View.VISIBLE
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// With an empty list only the header is present: 0 + 1 >= 1, so the first page
					// is asked for as soon as the list lays out. The flags stop a second request
					// while one is pending, after the last page, and while search results are
					// shown; the visibility check stops paging while the tab is hidden.
					loadNewList();
				}
			}
		});

		/* :: drawer :: */
		onNavi(R.id.ll_navi_radio, R.id.radio_btn, new View.OnClickListener() {
			public void onClick(View v) {
				dl_main_drawer.closeDrawers();
				// Closes the drawer before switching, since the radio opens in the frames behind
				// it.
				showTab(SCREEN_RADIO);
			}
		});
		// One listener serves the drawer entry and the separate downloaded_btn2, so both open the
		// same screen.
		View.OnClickListener downloaded = new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(PodCastList.this, Mp3ListForDownloaded.class));
			}
		};
		onNavi(R.id.ll_navi_downloaded, R.id.downloaded_btn, downloaded);
		findViewById(R.id.downloaded_btn2).setOnClickListener(downloaded);
		onNavi(R.id.ll_navi_twitter, R.id.twitter_btn, new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/podcast_app_example/")));
			}
		});
		onNavi(R.id.ll_navi_mail, R.id.mail_btn, new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@podcast-app.example")));
			}
		});
		onNavi(R.id.ll_navi_candle, R.id.candle_btn, new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(PodCastList.this, CandleActivity.class));
			}
		});
		onNavi(R.id.ll_navi_donation, R.id.donationbtn, new View.OnClickListener() {
			public void onClick(View v) {
				dl_main_drawer.closeDrawers();
				// Gets the podcast last opened; onResume only shows this entry when that podcast
				// has a donation address.
				PodcastDonationDialog dialog = new PodcastDonationDialog(PodCastList.this, podCastInfo);
				// The title feature has to be requested before show, because the dialog's content
				// is set when it is shown.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		});
		onNavi(R.id.ll_navi_share, R.id.shareingrp, new View.OnClickListener() {
			public void onClick(View v) {
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetxt));
				// The chooser lets the user pick which installed app receives the share text.
				open(Intent.createChooser(sharingIntent, getString(R.string.shareintro)));
			}
		});
		onNavi(R.id.ll_navi_settings, R.id.settings, new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(PodCastList.this, SetupActivity.class));
			}
		});
		onNavi(R.id.ll_navi_about, R.id.about_txt, new View.OnClickListener() {
			public void onClick(View v) {
				open(new Intent(PodCastList.this, AboutActivity.class));
			}
		});

		// setList runs first because showTab calls hasOwnRows, which needs podcastList; before it,
		// podcastList is null and the suggestion would show on the list tab.
		setList();
		// Restores whatever screen number CommonUtil holds, which also loads the first new-list
		// page or builds ranking or radio fragments when one of those is the screen.
		showTab(CommonUtil.getInstance().getScreenNO());
	}

	@Override
	protected void onRestart() {
		// sortMode is left as it was, so a list in sort mode comes back in sort mode.
		super.onRestart();
		// Back from another screen: podcasts added or opened there change the list and its marks.
		setList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The donation entry is there for the podcast last opened, when it has a donation address.
		boolean donation = podCastInfo != null && podCastInfo.getDonation_url() != null
				&& !podCastInfo.getDonation_url().equals("");
		// Evaluated on each resume, since podCastInfo may have been set by a tap just before
		// leaving this screen.
		ll_navi_donation.setVisibility(donation ? View.VISIBLE : View.GONE);
		// Reapplies the ranking fragments' shown state; this is safe to repeat after onCreate's
		// showTab because showFrag only adds a fragment that is not yet added. showRadio is not
		// called here.
		showRanking(CommonUtil.getInstance().getScreenNO());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loagindDialog != null) {
			// Dismissed so that a loading dialog still showing does not outlive this activity's
			// window.
			loagindDialog.dismiss();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item with an empty title and only an icon; onOptionsItemSelected does not check
		// which item was chosen.
		menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, SetupActivity.class));
		return true;
	}

	/**
	 * Shows one tab's content and hides the others, marks its button and stores it as the screen
	 * shown. Screens other than the two lists show ll_ratdion_frames (frametop, frameCenter,
	 * frameBottom), where the ranking and radio fragments are placed.
	 */
	public void showTab(int screen) {
		CommonUtil.getInstance().setScreenNO(screen);
		// Stored in memory for this run and in the database, so the next start can return to this
		// tab.
		CommonUtil.getInstance().setProperty(db, "last_screen", String.valueOf(screen));
		podcast_ListView.setVisibility(screen == SCREEN_MYLIST ? View.VISIBLE : View.GONE);
		// The suggestion shows only on the list tab and only when no podcast, YouTube or sorting
		// row exists.
		tv_add_suggestion.setVisibility(screen == SCREEN_MYLIST && !hasOwnRows() ? View.VISIBLE : View.GONE);
		podcast_new_ListView.setVisibility(screen == SCREEN_NEWLIST ? View.VISIBLE : View.GONE);
		ll_ratdion_frames.setVisibility(screen != SCREEN_MYLIST && screen != SCREEN_NEWLIST ? View.VISIBLE : View.GONE);
		// The country row belongs to the ranking tabs; the radio shows the same frames without it.
		ll_ratdion_frames.findViewById(R.id.ll_country).setVisibility(screen == SCREEN_ITUNES_RANKING || screen == SCREEN_RP_RANKING ? View.VISIBLE : View.GONE);
		fixed_btn.setBackgroundResource(screen == SCREEN_MYLIST ? R.drawable.menu_poison_fixed_selected : R.drawable.menu_poison_fixed);
		newlist_btn.setBackgroundResource(screen == SCREEN_NEWLIST ? R.drawable.menu_poison_new_selected : R.drawable.menu_poison_new);
		itunesranking_btn.setBackgroundResource(screen == SCREEN_ITUNES_RANKING ? R.drawable.menu_itunes_selected : R.drawable.menu_itunes);
		rpranking_btn.setBackgroundResource(screen == SCREEN_RP_RANKING ? R.drawable.menu_rpranking_selected : R.drawable.menu_rpranking);
		// Reloads from the first page when search results are showing, or when the list is empty
		// with no request out, for example after a failed load. A list of 20 loaded rows and no
		// search is kept as it is.
		if (screen == SCREEN_NEWLIST && (searching || (newList.size() == 0 && !newListLoading))) {
			// The tab starts again from the first page of the list country, also after a search.
			searching = false;
			// Reset because a failed or empty load sets newListEnd, which would otherwise block
			// paging for good.
			newListEnd = false;
			newList.clear();
			newAdapter.notifyDataSetChanged();
			loadNewList();
		}
		showRanking(screen);
		// Both are called on every switch so that fragments of the screen being left get hidden as
		// well.
		showRadio(screen);
	}

	/** The sort bar was tapped: the own podcasts are shown with up/down. */
	@Override
	public void setSort() {
		// Callback from the adapter's sort bar; the list is rebuilt at once in sort mode.
		sortMode = true;
		setList();
	}

	/**
	 * Builds the user's list: the fixed menu (country KR), the sort bar, RSSLIST by sort_value, the
	 * add rows. In sort mode: the row that ends it, then RSSLIST only. With prechecker on, each
	 * podcast's new-episode mark is looked up in a thread.
	 */
	private void setList() {
		// Built fresh and only then handed to a new adapter, so the old list is never edited in
		// place.
		List<PodCastInfoBean> list = new ArrayList<PodCastInfoBean>();
		// Read once for the whole build and given to every row and the adapter.
		int internetYN = internetYN();
		Cursor cursor;
		if (sortMode) {
			// In sort mode the fixed menu and its rows are left out.
			list.add(row(ROW_SORT_END, getString(R.string.sort_reg), getString(R.string.user_sort_desc)));
		} else if ("KR".equals(CommonUtil.getInstance().propertyGetter(db, "contry_code"))) {
			// Columns are read by index below, so this select's column order must match the
			// indexes passed to str and num.
			cursor = db.rawQuery("select title, url, subtitle, streaming, video, reverse, title_icon, icon_string1, icon_string2, icon_string3, "
					+ "icon1, icon2, icon3, icon4, bicon1, bicon2, bicon3, bicon4, aicon1, aicon2, aicon3, aicon4, donation_url from FIXEDLIST", null);
			while (cursor.moveToNext()) {
				PodCastInfoBean bean = new PodCastInfoBean();
				bean.setType(ROW_FIXED);
				bean.setTitle(str(cursor, 0));
				bean.setGuid(str(cursor, 1));
				bean.setSubTitle(str(cursor, 2));
				bean.setStreaming(str(cursor, 3));
				// num turns a null or non-numeric value into 0.
				bean.setVideoYM(num(cursor, 4));
				bean.setBoolReverse(num(cursor, 5));
				bean.setImgAddr(str(cursor, 6));
				bean.setS_icon1(str(cursor, 7));
				bean.setS_icon2(str(cursor, 8));
				bean.setS_icon3(str(cursor, 9));
				bean.setIcon1(str(cursor, 10));
				bean.setIcon2(str(cursor, 11));
				bean.setIcon3(str(cursor, 12));
				bean.setIcon4(str(cursor, 13));
				bean.setBicon1(str(cursor, 14));
				bean.setBicon2(str(cursor, 15));
				bean.setBicon3(str(cursor, 16));
				bean.setBicon4(str(cursor, 17));
				bean.setAni1(str(cursor, 18));
				bean.setAni2(str(cursor, 19));
				bean.setAni3(str(cursor, 20));
				bean.setAni4(str(cursor, 21));
				bean.setDonation_url(str(cursor, 22));
				bean.setInternetYN(internetYN);
				list.add(bean);
			}
			cursor.close();
		}
		List<PodCastInfoBean> own = new ArrayList<PodCastInfoBean>();
		cursor = db.rawQuery("select rsstitle, rsssubtitle, addr, typerss, videotype, column1, column2, columns3, donation_url, sort_value "
				+ "from RSSLIST order by sort_value", null);
		while (cursor.moveToNext()) {
			PodCastInfoBean bean = new PodCastInfoBean();
			// Sort mode makes every row ROW_SORTING; otherwise typerss "UT" gives ROW_YOUTUBE and
			// any other value, null included, gives ROW_PODCAST.
			bean.setType(sortMode ? ROW_SORTING : "UT".equals(cursor.getString(3)) ? ROW_YOUTUBE : ROW_PODCAST);
			bean.setTitle(str(cursor, 0));
			bean.setSubTitle(str(cursor, 1));
			bean.setGuid(str(cursor, 2));
			bean.setVideoYM(num(cursor, 4));
			// A null column leaves the bean's own streaming value, unlike str, which would store
			// "".
			if (cursor.getString(5) != null) {
				bean.setStreaming(cursor.getString(5));
			}
			bean.setImgAddr(str(cursor, 6));
			bean.setBoolReverse(num(cursor, 7));
			bean.setDonation_url(str(cursor, 8));
			bean.setSortValue(str(cursor, 9));
			bean.setInternetYN(internetYN);
			own.add(bean);
		}
		cursor.close();
		// The sort bar is there once there are two own podcasts to put in order.
		if (!sortMode && own.size() > 1) {
			// With no own podcast, or only one, the sort bar is left out.
			list.add(row(ROW_SORT, "", ""));
		}
		// Own rows keep RSSLIST's sort_value order.
		list.addAll(own);
		if (!sortMode) {
			// The two add rows always close the list outside sort mode.
			list.add(row(ROW_ADD_PODCAST, getString(R.string.add_rss_top0), getString(R.string.add_user_subtitle)));
			list.add(row(ROW_ADD_YOUTUBE, getString(R.string.add_youTube_top0), getString(R.string.add_youtube_subtitle)));
		}
		podcastList = list;
		String prechecker = CommonUtil.getInstance().preChecker(db);
		adapter = new PodcastListBaseAdapter(this, podcastList, internetYN, prechecker, this, db);
		podcast_ListView.setAdapter(adapter);
		// Same rule as in showTab, checked again because the own rows may have changed.
		tv_add_suggestion.setVisibility(CommonUtil.getInstance().getScreenNO() == SCREEN_MYLIST && !hasOwnRows() ? View.VISIBLE : View.GONE);
		if (!sortMode && prechecker.equals("yes")) {
			// The thread gets a copy of the list but the same bean objects, so the marks
			// newEpisodeHandler sets show up in the adapter's rows.
			checkNewEpisodes(new ArrayList<PodCastInfoBean>(podcastList), internetYN);
		}
	}

	/** A row that is not a podcast: it never shows a new-episode mark. */
	private PodCastInfoBean row(int type, String title, String subTitle) {
		PodCastInfoBean bean = new PodCastInfoBean();
		bean.setType(type);
		bean.setTitle(title);
		bean.setSubTitle(subTitle);
		// Every non-podcast row gets the same guid.
		bean.setGuid("ignore");
		return bean;
	}

	private boolean hasOwnRows() {
		if (podcastList != null) {
			for (PodCastInfoBean bean : podcastList) {
				// ROW_SORTING counts too, so the suggestion stays hidden while sorting.
				if (bean.getType() == ROW_PODCAST || bean.getType() == ROW_YOUTUBE || bean.getType() == ROW_SORTING) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A podcast has a new episode when the newest title of its feed (PreSearchXMLpaser) differs from
	 * the one NEWEPISODECHEKER keeps from its last opening. YouTube feeds, feeds listed oldest first
	 * and podcasts never opened get no mark, nor does a feed that cannot be read.
	 */
	private void checkNewEpisodes(final List<PodCastInfoBean> beans, final int internetYN) {
		// A new thread starts on every setList with prechecker on; each one walks its own copy of
		// the rows.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// The parser is given the internetYN that setList computed when it started this
				// thread.
				PreSearchXMLpaser paser = new PreSearchXMLpaser(internetYN);
				for (PodCastInfoBean bean : beans) {
					// Only rows that are podcasts get a message; the others keep whatever mark
					// they were built with.
					if (bean.getType() != ROW_FIXED && bean.getType() != ROW_PODCAST && bean.getType() != ROW_YOUTUBE) {
						continue;
					}
					// 2 is sent when there is no mark and 1 when there is; the value travels as
					// msg.what and is stored through setNewcheker.
					int newcheker = 2;
					// YouTube rows and reversed feeds skip the feed read and the database lookup
					// and are sent 2.
					if (bean.getType() != ROW_YOUTUBE && bean.isBoolReverse() != 1) {
						String newest = paser.executeFromInternet(bean.getGuid());
						// The lookup key is the title after stringRemover; this thread fetches its
						// database handle through its own DbManager.withDB call.
						Cursor cursor = DbManager.withDB(PodCastList.this).rawQuery("select episodetitle from NEWEPISODECHEKER where podtitle = ?",
								new String[] { CommonUtil.getInstance().stringRemover(bean.getTitle()) });
						// Stored "Ep 10" and newest "Ep 11" give 1; the same title, no stored row
						// or a null stored title give 2, as does a result of "" or
						// "nonexecuteFromInternet".
						if (cursor.moveToNext() && cursor.getString(0) != null && !newest.equals("")
								&& !newest.equals("nonexecuteFromInternet") && !cursor.getString(0).equals(newest)) {
							newcheker = 1;
						}
						cursor.close();
					}
					// One message per podcast row, in list order, each carrying its bean as obj.
					Message msg = newEpisodeHandler.obtainMessage(newcheker, bean);
					newEpisodeHandler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}

	/**
	 * Created during activity construction on the main thread, so it runs on the main looper and
	 * is where the feed thread's results reach the UI.
	 */
	private Handler newEpisodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			((PodCastInfoBean) msg.obj).setNewcheker(msg.what);
			if (adapter != null) {
				// The adapter may be one made by a later setList, since old threads keep posting;
				// notifying it only redraws the current rows.
				adapter.notifyDataSetChanged();
			}
		}
	};

	/** A row of the user's list was tapped: its podcast opens in the screen its type calls for. */
	private void openRow(PodCastInfoBean bean) {
		// getItemAtPosition can give null, and such a tap is ignored.
		if (bean == null) {
			return;
		}
		switch (bean.getType()) {
		case ROW_FIXED:
		case ROW_PODCAST:
		case ROW_YOUTUBE:
			// Checked again at tap time, since the connection may have changed since the list was
			// built.
			bean.setInternetYN(internetYN());
			podCastInfo = bean;
			// Mp3List is the default; a YouTube row opens VideoList, and a video value of 30 or 31
			// opens CartoonCastList.
			Class<?> screen = Mp3List.class;
			if (bean.getType() == ROW_YOUTUBE) {
				screen = VideoList.class;
			} else if (bean.getVideoYM() == 30 || bean.getVideoYM() == 31) {
				screen = CartoonCastList.class;
			}
			Intent intent = new Intent(this, screen);
			// The chosen screen receives the bean under the "MyClass" extra.
			intent.putExtra("MyClass", bean);
			startActivity(intent);
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			break;
		case ROW_ADD_PODCAST:
			startActivity(new Intent(this, AddPodcastList.class));
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			break;
		case ROW_ADD_YOUTUBE:
			startActivity(new Intent(this, AddYouTubeList.class));
			overridePendingTransition(R.anim.leftin, R.anim.leftout);
			break;
		case ROW_SORT_END:
			// Any other type, ROW_SORT and ROW_SORTING included, does nothing on a tap here.
			sortMode = false;
			setList();
			break;
		}
	}

	/** A podcast of the new list was tapped: its info screen opens, the way AddPodcastList opens it. */
	private void openInfo(PodCastInfoBean bean) {
		// Sets podCastInfo too, so the donation entry follows podcasts opened from the new list as
		// well.
		bean.setInternetYN(internetYN());
		podCastInfo = bean;
		UnRegesteredPodcastBean unBean = new UnRegesteredPodcastBean();
		unBean.setTitle(bean.getTitle());
		unBean.setLink(bean.getGuid());
		// The video value is passed on as text, with the feed type fixed at "PC".
		unBean.setType(String.valueOf(bean.getVideoYM()));
		unBean.setReverse(bean.isBoolReverse());
		unBean.imageaddress = bean.getImgAddr();
		unBean.setTypeRss("PC");
		// The info screen is started without extras; these CommonUtil values are what it is given,
		// so they must be set before startActivity.
		CommonUtil.getInstance().setBeanstatic(unBean);
		CommonUtil.getInstance().setPodcastAddr(bean.getGuid());
		CommonUtil.getInstance().setSubmintYN(true);
		startActivity(new Intent(this, IndivitualPodcastInfoActivity.class));
		overridePendingTransition(R.anim.leftin, R.anim.leftout);
	}

	/** The next page of the new list for the list country, from where the list ends. */
	private void loadNewList() {
		// Set before the thread starts, so onScroll cannot ask for the same page twice.
		newListLoading = true;
		final String countryCD = CommonUtil.getInstance().getCountryListCode(this);
		// The offset is the number of rows already held: with 40 rows the next request starts at
		// "40".
		final String startRow = String.valueOf(newList.size());
		// The dialog is shown on the main thread before the thread is started.
		showLoading();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs off the main thread; the result, null or a list, goes as msg.obj with what
				// 0.
				List<PodCastInfoBean> page = new NewListJsonPaser().execute(countryCD, startRow);
				newListHandler.sendMessage(newListHandler.obtainMessage(0, page));
			}
		});
		thread.start();
	}

	private void search(final String word) {
		// Also blocks paging while the search is out; searching itself is only set once results
		// arrive.
		newListLoading = true;
		showLoading();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				List<PodCastInfoBean> found = new SearchByWordJsonPaser().execute(word);
				// Results go with what 1, so the handler replaces the list rather than appending.
				newListHandler.sendMessage(newListHandler.obtainMessage(1, found));
			}
		});
		thread.start();
	}

	/** what 0: a page of the new list to append; 1: search results that replace the list. */
	private Handler newListHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Cleared before the null check, so a failed call does not leave loads blocked.
			newListLoading = false;
			if (loagindDialog != null) {
				loagindDialog.dismiss();
			}
			List<PodCastInfoBean> result = (List<PodCastInfoBean>) msg.obj;
			if (result == null) {
				// A failure stops paging until showTab resets newListEnd; a failed search keeps
				// the list and the searching flag as they were.
				newListEnd = true;
				Toast.makeText(PodCastList.this, getString(R.string.faile_download_list), Toast.LENGTH_LONG).show();
				return;
			}
			if (msg.what == 1) {
				searching = true;
				// Even an empty result clears the list, and searching keeps paging off until the
				// tab is shown again.
				newList.clear();
			} else if (result.size() == 0) {
				// An empty page marks the end: 20 rows are appended and paging goes on, 0 rows
				// stop it.
				newListEnd = true;
			}
			newList.addAll(result);
			newAdapter.notifyDataSetChanged();
		}
	};

	private void showLoading() {
		// Made on the first load only; later loads show the same dialog again.
		if (loagindDialog == null) {
			loagindDialog = new UProgressDialog(this);
			loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		loagindDialog.show();
	}

	/** 1 when a connection is up and offline mode is off, else 0. */
	private int internetYN() {
		// checkAllConnection gives the connection state, and offline mode overrides it below.
		int internetYN = new ConnectionChecker(this).checkAllConnection();
		if (CommonUtil.getInstance().offlineModeChecker(db).equals("yes")) {
			internetYN = 0;
		}
		return internetYN;
	}

	/** A drawer entry: its row and its button do the same, and the drawer closes. */
	private void onNavi(int rowId, int buttonId, View.OnClickListener listener) {
		// Both views get the same listener; the listeners close the drawer themselves, mostly
		// through open.
		findViewById(rowId).setOnClickListener(listener);
		findViewById(buttonId).setOnClickListener(listener);
	}

	private void open(Intent intent) {
		// Closed first so the drawer is not still open when the user comes back.
		dl_main_drawer.closeDrawers();
		startActivity(intent);
	}

	private static String str(Cursor cursor, int index) {
		// Maps a null column to "".
		return cursor.getString(index) == null ? "" : cursor.getString(index);
	}

	private static int num(Cursor cursor, int index) {
		try {
			// Trims before parsing: "12 " gives 12, while "abc" or a null column throws and gives
			// 0.
			return Integer.valueOf(cursor.getString(index).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/* :: the iTunes chart and the app's rankings: the menu in frametop, the pages in frameCenter :: */
	private ItunesRankingTopControl itunesTop = null;
	/**
	 * All four stay null until their ranking tab is first chosen, and each pair is made together.
	 */
	private ItunesRankingListControl itunesList = null;
	private RpRankingTopControl rpTop = null;
	private RpRankingListControl rpList = null;

	/**
	 * Shows the fragments of a ranking tab, its controls made when the tab is first chosen; a menu tap
	 * pages to its list and paging selects its menu. The other tab's fragments stay, hidden, as do
	 * both on the screens that are not rankings.
	 */
	private void showRanking(int screen) {
		// Made only while null, so each tab's controls are made once per activity instance and
		// reused after that.
		if (screen == SCREEN_ITUNES_RANKING && itunesTop == null) {
			ArrayList<RankingMenuBean> beans = itunesMenu();
			itunesTop = new ItunesRankingTopControl(this, beans, new ItunesRankingTopControl.ControlCallback() {
				public void selected(RankingMenuBean bean) {
					// itunesList is assigned just below; this callback only runs later on a menu
					// tap, when it is already set.
					itunesList.setPage(bean);
				}
			});
			itunesList = new ItunesRankingListControl(this, beans, new ItunesRankingListControl.ControlCallback() {
				public void selectedPage(RankingMenuBean bean) {
					itunesTop.setMenuSelect(bean);
				}

				// The end of a page animation needs nothing here.
				public void endAnimation() {
				}
			});
		} else if (screen == SCREEN_RP_RANKING && rpTop == null) {
			ArrayList<RankingMenuBean> beans = rpMenu();
			rpTop = new RpRankingTopControl(this, beans, new RpRankingTopControl.ControlCallback() {
				public void selected(RankingMenuBean bean) {
					rpList.setPage(bean);
				}
			});
			rpList = new RpRankingListControl(this, beans, new RpRankingListControl.ControlCallback() {
				public void selectedPage(RankingMenuBean bean) {
					rpTop.setMenuSelect(bean);
				}

				public void endAnimation() {
				}
			});
		}
		// One transaction shows or hides all four fragments together.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (itunesTop != null) {
			// Both tabs share frametop and frameCenter, and the radio shares frameCenter too; show
			// and hide decide which fragment is visible.
			showFrag(ft, R.id.frametop, itunesTop.forFragResume(), screen == SCREEN_ITUNES_RANKING);
			showFrag(ft, R.id.frameCenter, itunesList.forFragResume(), screen == SCREEN_ITUNES_RANKING);
		}
		if (rpTop != null) {
			showFrag(ft, R.id.frametop, rpTop.forFragResume(), screen == SCREEN_RP_RANKING);
			showFrag(ft, R.id.frameCenter, rpList.forFragResume(), screen == SCREEN_RP_RANKING);
		}
		ft.commit();
		// Executing at once makes isAdded true straight away, so an immediate second call, such as
		// onResume right after onCreate, does not add the same fragment twice.
		getSupportFragmentManager().executePendingTransactions();
	}

	private void showFrag(FragmentTransaction ft, int frame, PFragment frag, boolean shown) {
		// A fragment is added once and after that only shown or hidden.
		if (!frag.isAdded()) {
			ft.add(frame, frag);
		}
		if (shown) {
			ft.show(frag);
		} else {
			ft.hide(frag);
		}
	}

	/** The iTunes chart of the list country: all categories, then the 16 genres in RadioModelCreator's order. */
	private ArrayList<RankingMenuBean> itunesMenu() {
		CommonUtil c = CommonUtil.getInstance();
		// The three arrays run in parallel, 17 entries each, and index i ties a title, an address
		// and a menu view together.
		int[] titles = { R.string.itunes_all, R.string.itunes_art, R.string.itunes_business, R.string.itunes_comedy,
				R.string.itunes_education, R.string.itunes_game, R.string.itunes_gorvenment, R.string.itunes_health,
				R.string.itunes_kids, R.string.itunes_music, R.string.itunes_news, R.string.itunes_religion,
				R.string.itunes_science, R.string.itunes_society, R.string.itunes_sports, R.string.itunes_tv,
				R.string.itunes_technology };
		String[] addrs = { c.ITUNES_ALL, c.ITUNES_ART, c.ITUNES_BUSSNESS, c.ITUNES_COMEDY, c.ITUNES_EDUCATION, c.ITUNES_GAME,
				c.ITUNES_GORVERNMENT, c.ITUNES_HEALTH, c.ITUNES_KIDS, c.ITUNES_MUSIC, c.ITUNES_NEWS, c.ITUNES_RELIGION,
				c.ITUNES_SCIENCE, c.ITUNES_SOCIETY, c.ITUNES_SPORTS, c.ITUNES_TV, c.ITUNES_TECH };
		int[] menus = { R.id.ll_itunes_all, R.id.ll_itunes_art, R.id.ll_itunes_business, R.id.ll_itunes_comedy,
				R.id.ll_itunes_education, R.id.ll_itunes_game, R.id.ll_itunes_gorvenment, R.id.ll_itunes_health,
				R.id.ll_itunes_kids, R.id.ll_itunes_music, R.id.ll_itunes_news, R.id.ll_itunes_religion,
				R.id.ll_itunes_science, R.id.ll_itunes_society, R.id.ll_itunes_sports, R.id.ll_itunes_tv,
				R.id.ll_itunes_technology };
		// Read when the menu is built, that is when the tab is first chosen, so the chart stays on
		// that country for the life of the controls.
		String country = c.getCountryListCode(this);
		ArrayList<RankingMenuBean> beans = new ArrayList<RankingMenuBean>();
		for (int i = 0; i < titles.length; i++) {
			// The genre's name is the category SinglePodcastAddrPaserToiTunes reports; the first stands for all.
			beans.add(new RankingMenuBean(getString(titles[i]), i == 0 ? "ALL Categories" : getString(titles[i]),
					c.ITUNES_HTTP + country + addrs[i], i, menus[i]));
		}
		return beans;
	}

	/** The app's rankings: popularity, downloads and episodes, weekly then monthly; pages 2 and 5 list episodes. */
	private ArrayList<RankingMenuBean> rpMenu() {
		// Six parallel entries; index i ties a title, a page name and a menu view together.
		int[] titles = { R.string.populality_weekly_title, R.string.download_weekly_title, R.string.episode_weekly_title,
				R.string.populality_monthly_title, R.string.download_monthly_title, R.string.episode_monthly_title };
		String[] addrs = { "rankingPopularityWeekly.do", "rankingDownloadWeekly.do", "rankingEpisodeWeekly.do",
				"rankingPopularityMonthly.do", "rankingDownloadMonthly.do", "rankingEpisodeMonthly.do" };
		int[] menus = { R.id.ll_popularity_weekly, R.id.ll_download_weekly, R.id.ll_episode_weekly, R.id.ll_popularity_monthly,
				R.id.ll_download_monthly, R.id.ll_episode_monthly };
		ArrayList<RankingMenuBean> beans = new ArrayList<RankingMenuBean>();
		for (int i = 0; i < titles.length; i++) {
			// The title serves as both names; the address is a fixed base joined with the page
			// name.
			beans.add(new RankingMenuBean(getString(titles[i]), getString(titles[i]),
					"http://www.podcast-stats.example/statistic/" + addrs[i], i, menus[i]));
		}
		return beans;
	}

	/* :: the radio: RadioCenterControl in frameCenter, RadioBottonControl's cover flow in frameBottom :: */
	private RadioCenterControl radioCenter = null;
	/**
	 * Both are null until the radio is first chosen and are made together.
	 */
	private RadioBottonControl radioBotton = null;

	/**
	 * Shows the radio's fragments, its controls made when it is first chosen; the category chosen in
	 * the cover flow goes to the centre. The week's list is checked each time the radio is shown.
	 */
	private void showRadio(int screen) {
		if (screen == SCREEN_RADIO && radioCenter == null) {
			// The centre control is given db to work with.
			radioCenter = new RadioCenterControl(this, db);
			radioBotton = new RadioBottonControl(this);
			radioBotton.setEvent(new RadioBottonControl.MainActToBottomConEvent() {
				// Positions passed while scrolling are ignored; only the settled selection reaches
				// the centre.
				public void scrolling(RadioInfoBean bean) {
				}

				public void scrollSelected(RadioInfoBean bean) {
					radioCenter.pushBean(bean);
				}
			});
		}
		// No transaction is made until the radio has been shown once.
		if (radioCenter != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			showFrag(ft, R.id.frameCenter, radioCenter.forFragResume(), screen == SCREEN_RADIO);
			showFrag(ft, R.id.frameBottom, radioBotton.forFragResume(), screen == SCREEN_RADIO);
			ft.commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		if (screen == SCREEN_RADIO) {
			// Runs on each showTab to the radio, including the one onCreate restores; onResume
			// does not call showRadio.
			radioCenter.initializtion();
		}
	}

	/** Keeps SCROLL_STATE and mIsScrollingUp, which the list adapters read, the way AddPodcastList keeps its own. */
	private class ListScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Starting at -1 makes the first change at position 0 count as not scrolling up, since 0 >
		 * -1.
		 */
		private int mLastFirstVisibleItem = -1;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Updated on state changes only, not on every onScroll.
			SCROLL_STATE = scrollState;
			int currentFirstVisibleItem = view.getFirstVisiblePosition();
			// From a last first position of 3, a new one of 5 means not up and 1 means up; an
			// equal position leaves the direction as it was.
			if (currentFirstVisibleItem > mLastFirstVisibleItem) {
				mIsScrollingUp = false;
			} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
				mIsScrollingUp = true;
			}
			mLastFirstVisibleItem = currentFirstVisibleItem;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Rows of the new list: icon and title. */
	private class NewListAdapter extends BaseAdapter {
		private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

		public int getCount() {
			// The header is not counted; the ListView adds it around this adapter.
			return newList.size();
		}

		public Object getItem(int position) {
			return newList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and its title and icon are overwritten below.
			if (convertView == null) {
				convertView = LayoutInflater.from(PodCastList.this).inflate(R.layout.podcast_new_list_row, parent, false);
			}
			PodCastInfoBean bean = newList.get(position);
			((TextView) convertView.findViewById(R.id.podcast_title)).setText(bean.getTitle());
			// Uses CommonUtil's shared loader and options; the listener handles the image's first
			// display.
			CommonUtil.getInstance().imageLoader.displayImage(bean.getImgAddr(), (ImageView) convertView.findViewById(R.id.podcast_rowicon),
					CommonUtil.getInstance().options, animateFirstListener);
			return convertView;
		}
	}
}
