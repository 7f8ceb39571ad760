package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PodCastListTest {

	@Before
	public void setUp() throws Exception {
		AppHost.fresh();
		AppHost.servers();
	}

	private static List<PodCastInfoBean> rows(PodCastList list) {
		ListView lv = list.findViewById(R.id.podcast_ListView);
		List<PodCastInfoBean> rows = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			rows.add((PodCastInfoBean) lv.getItemAtPosition(i));
		}
		return rows;
	}

	private static int position(PodCastList list, String title) {
		List<PodCastInfoBean> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTitle().equals(title)) {
				return i;
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** The row's view as the list shows it (the list lays its rows out). */
	private static View rowView(PodCastList list, int position) throws Exception {
		ListView lv = list.findViewById(R.id.podcast_ListView);
		AppHost.waitUntil(() -> lv.getChildCount() > position - lv.getFirstVisiblePosition());
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	private static void tap(PodCastList list, int position) {
		ListView lv = list.findViewById(R.id.podcast_ListView);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static int centre(ImageView image) {
		Drawable d = image.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		return ((BitmapDrawable) d).getBitmap().getPixel(((BitmapDrawable) d).getBitmap().getWidth() / 2, ((BitmapDrawable) d).getBitmap().getHeight() / 2);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void myListShowsFixedMenuOwnPodcastsYouTubeAndAddRowsWithIcons() throws Exception {
		AppHost.subscribe("kr-tech");
		AppHost.subscribeYouTube("dailycats", "5");
		PodCastList list = AppHost.openList();

		List<Integer> types = new ArrayList<>();
		List<String> titles = new ArrayList<>();
		for (PodCastInfoBean row : rows(list)) {
			types.add(row.getType());
			titles.add(row.getTitle());
		}
		assertEquals(Arrays.asList(1, 1, 1, 20, 2, 3, 10, 30), types);
		assertEquals(Arrays.asList("아침 뉴스 브리핑", "웃음 라디오", "고양이 만화"), titles.subList(0, 3));
		assertEquals(Arrays.asList("테크 수다", "YouTube:dailycats"), titles.subList(4, 6));
		// the stand-in's icon (a 100 px square of this colour) shows through the image loader
		ImageView icon = rowView(list, 4).findViewById(R.id.podcast_rowicon);
		AppHost.waitUntil(() -> centre(icon) == Color.rgb(0x8c, 0xe5, 0x5b));
	}

	@Test
	public void newEpisodeMarksAreResolvedFromTheFeed() throws Exception {
		AppHost.subscribe("us-science");
		AppHost.subscribe("us-sports");
		AppHost.subscribe("us-tech");
		// as Mp3List's Xmlpaser leaves NEWEPISODECHEKER after each podcast was last opened
		seen("Curious Science Hour", "Why the Sky Looks Blue");
		seen("Weekend Sports Talk", "Playoff Preview");
		PodCastList list = AppHost.openList();

		AppHost.waitUntil(() -> {
			for (PodCastInfoBean row : rows(list)) {
				if ((row.getType() == 2 || row.getType() == 3) && row.getNewcheker() == 0) {
					return false;
				}
			}
			return true;
		});
		assertEquals(1, rows(list).get(position(list, "Curious Science Hour")).getNewcheker());
		assertEquals(2, rows(list).get(position(list, "Weekend Sports Talk")).getNewcheker());
		// never opened, and a feed listed oldest first: no mark
		assertEquals(2, rows(list).get(position(list, "Byte Sized Tech")).getNewcheker());
	}

	private static void seen(String podcast, String episode) {
		ContentValues row = new ContentValues();
		row.put("podtitle", CommonUtil.getInstance().stringRemover(podcast));
		row.put("episodetitle", CommonUtil.getInstance().stringRemover(episode));
		DbManager.withDB(AppHost.app()).insert("NEWEPISODECHEKER", null, row);
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void tappingARowOpensTheScreenItsTypeCallsFor() throws Exception {
		AppHost.subscribe("kr-tech");
		AppHost.subscribeYouTube("dailycats", "5");
		PodCastList list = AppHost.openList();

		tap(list, position(list, "테크 수다"));
		Intent intent = AppHost.nextStarted();
		assertEquals(Mp3List.class.getName(), intent.getComponent().getClassName());
		PodCastInfoBean bean = intent.getParcelableExtra("MyClass");
		assertEquals("http://feeds.example/kr-tech.xml", bean.getGuid());
		assertEquals(1, bean.getInternetYN());
		assertSame(rows(list).get(position(list, "테크 수다")), PodCastList.getPodCastInfo());

		tap(list, position(list, "YouTube:dailycats"));
		intent = AppHost.nextStarted();
		assertEquals(VideoList.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, ((PodCastInfoBean) intent.getParcelableExtra("MyClass")).getVideoYM());

		tap(list, position(list, "고양이 만화"));
		assertEquals(CartoonCastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());

		tap(list, position(list, list.getString(R.string.add_rss_top0)));
		assertEquals(AddPodcastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		tap(list, position(list, list.getString(R.string.add_youTube_top0)));
		assertEquals(AddYouTubeList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aPodcastOpenedInOfflineModeIsMarkedOffline() throws Exception {
		AppHost.subscribe("us-science");
		PodCastList list = AppHost.openList();
		CommonUtil.getInstance().setProperty(DbManager.withDB(list), "offlineModeChecker", "yes");

		tap(list, position(list, "Curious Science Hour"));
		assertEquals(0, ((PodCastInfoBean) AppHost.nextStarted().getParcelableExtra("MyClass")).getInternetYN());
	}
}
