/*
 * Robolectric tests of the settings screen, opened the way a user opens it: the list's drawer,
 * then its settings entry. Taps use checkedPerformClick, so a hidden or disabled view fails the
 * test. Results are checked in three places: the PROPERTY table (through AppHost.property and
 * direct queries), rat.properties, and the starts and stops Robolectric recorded. services()
 * forgets what was recorded before, so the assertions that follow see only the effect of the next
 * tap or launch. PhoneWithCard adds a second, removable storage directory, which the external-card
 * box points the download folder at.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowProcess;

import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.service.DownloadObserverService;
import paid.com.didueattherat.service.NewNotifyObserverService;
import paid.com.didueattherat.util.CommonUtil;

/**
 * The PhoneWithCard shadow applies to every test in the class.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = SetupTest.PhoneWithCard.class)
public class SetupTest {

	/**
	 * Kept between calls so openSetup reuses the same list. Assigning a new list from
	 * AppHost.openList() makes the app run its startup again.
	 */
	private PodCastList list;

	@Before
	public void start() throws Exception {
		AppHost.fresh();
		AppHost.servers();
	}

	/** The device's part: a phone with a second, removable card. */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class PhoneWithCard extends ShadowContextImpl {
		@Implementation
		protected File[] getExternalFilesDirs(String type) {
			// Keeps the first directory the default shadow returns and adds the card as the
			// second.
			return new File[] { super.getExternalFilesDirs(type)[0], card() };
		}

		static File card() {
			// A folder named sdcard1 beside the external storage directory. mkdir's result is
			// ignored, so repeated calls return the same folder.
			File card = new File(Environment.getExternalStorageDirectory().getParentFile(), "sdcard1");
			card.mkdir();
			return card;
		}
	}

	// Every box is stored, shown on the next open, and restarts the service it governs.
	@Test
	public void everyBoxIsStoredAndShownOnTheNextOpen() throws Exception {
		File card = PhoneWithCard.card();
		list = AppHost.openList();
		// Set before the screen is built, so the screen is created in Korean and saving stores
		// contry_code as KR.
		RuntimeEnvironment.setQualifiers("ko-rKR"); // the country menu box shows in Korean only
		SetupActivity setup = openSetup();
		// Clears the starts and stops recorded so far, so each assertRestarted pairs with the tap
		// just before it.
		services();

		tap(setup, R.id.checkbox);
		tap(setup, R.id.prechecker_sound_checkbox);
		assertRestarted(NewNotifyObserverService.class);
		tap(setup, R.id.prechecker_vibr_checkbox);
		assertRestarted(NewNotifyObserverService.class);
		// Turning the new-episode check off stores "no" and disables its sound box.
		tap(setup, R.id.prechecker_checkbox);
		assertEquals("no", AppHost.property("prechecker"));
		assertFalse(setup.findViewById(R.id.prechecker_sound_checkbox).isEnabled());
		tap(setup, R.id.menuo_pener_checkbox);
		tap(setup, R.id.offlinemode_checkbox);
		tap(setup, R.id.floater_checkbox);
		tap(setup, R.id.downloadonlyinwifi);
		tap(setup, R.id.autodownload_checkbox);
		assertRestarted(DownloadObserverService.class);
		// The folder field must now point under the card that PhoneWithCard added.
		tap(setup, R.id.cb_external_sd);
		EditText folder = (EditText) setup.findViewById(R.id.edittext);
		assertTrue(folder.getText().toString().startsWith(card.getPath()));
		((EditText) setup.findViewById(R.id.download_cnt)).setText("3");
		tap(setup, R.id.save_btn);
		assertTrue(setup.isFinishing());

		SetupActivity again = openSetup();
		// Each of these boxes was tapped once from its default and must now read as checked;
		// prechecker, checked by default, must read as unchecked.
		for (int id : new int[] { R.id.checkbox, R.id.prechecker_sound_checkbox, R.id.prechecker_vibr_checkbox,
				R.id.menuo_pener_checkbox, R.id.offlinemode_checkbox, R.id.floater_checkbox, R.id.downloadonlyinwifi,
				R.id.autodownload_checkbox, R.id.cb_external_sd }) {
			// The resource entry name is the failure message, so a failure names the box.
			assertTrue(again.getResources().getResourceEntryName(id), box(again, id).isChecked());
		}
		assertFalse(box(again, R.id.prechecker_checkbox).isChecked());
		assertEquals("3", AppHost.text(again, R.id.download_cnt));
		assertEquals("KR", AppHost.property("contry_code"));
	}

	// Save stores a folder that exists as media_dir and refuses one that does not.
	@Test
	public void saveStoresAnExistingFolderAndRefusesAMissingOne() throws Exception {
		SetupActivity setup = openSetup();
		// The default path and the label are saved first, so the refused save can be shown to
		// restore them.
		String standard = AppHost.text(setup, R.id.edittext);
		String label = AppHost.text(setup, R.id.saveposition_textview);

		EditText folder = (EditText) setup.findViewById(R.id.edittext);
		folder.setText(new File(Environment.getExternalStorageDirectory(), "nowhere").getPath());
		tap(setup, R.id.save_btn);
		// A missing folder shows the message, resets the field to the default, keeps the screen
		// open and leaves media_dir as it was.
		assertEquals("There is no such directory. Default path is set.", AppHost.text(setup, R.id.saveposition_textview).trim());
		assertEquals(standard, folder.getText().toString());
		assertFalse(setup.isFinishing());
		assertEquals(standard, storedMediaDir());

		File chosen = new File(Environment.getExternalStorageDirectory(), "podcasts");
		assertTrue(chosen.mkdir());
		folder.setText(chosen.getPath());
		tap(setup, R.id.save_btn);
		assertTrue(setup.isFinishing());
		assertEquals(label, AppHost.text(setup, R.id.saveposition_textview));
		// The stored path gets a trailing slash.
		assertEquals(chosen.getPath() + "/", storedMediaDir());
		list = AppHost.openList(); // the next start reads it back
		assertEquals(chosen.getPath() + "/", AppHost.text(openSetup(), R.id.edittext));
	}

	// Reset empties PROPERTY, removes the setup folder and the cache, and ends the process.
	@Test
	public void resetClearsTheSettingsAndTheSetupFolder() throws Exception {
		SetupActivity setup = openSetup();
		tap(setup, R.id.checkbox);
		// A file put in the cache so the test can show that reset removes it.
		File cached = new File(setup.getCacheDir(), "cover.png");
		assertTrue(cached.createNewFile());
		File setupDir = new File(Environment.getExternalStorageDirectory(), "ratpoison_setup");
		assertTrue(setupDir.isDirectory());

		tap(setup, R.id.btnReset);
		// Reset leaves PROPERTY with no rows at all.
		Cursor rows = DbManager.withDB(AppHost.app()).rawQuery("select * from PROPERTY", null);
		assertEquals(0, rows.getCount());
		rows.close();
		assertFalse(setupDir.exists());
		assertFalse(cached.exists());
		assertTrue(setup.isFinishing());
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// A new launch creates the setup folder, its properties file and the default rows again.
		AppHost.launch(); // the next start builds everything again
		assertTrue(new File(setupDir, "rat.properties").exists());
		assertEquals("no", AppHost.property("outter_player"));
	}

	// The app's own defaults: inserted when a row is missing (at launch and on opening the
	// screen), never written over a stored value.
	@Test
	public void defaultsAreInsertedWhenMissingAndKeptWhenStored() throws Exception {
		list = AppHost.openList();
		assertEquals("no", AppHost.property("outter_player"));
		assertEquals("yes", AppHost.property("prechecker"));
		assertEquals("no", AppHost.property("autoDownload"));
		assertEquals("1", AppHost.property("autoDownload_cnt"));
		assertEquals("no", AppHost.property("downloadonlyinwifi"));
		// After launch floater_checker holds "??"; it becomes "no" only once the screen is opened.
		assertEquals("??", AppHost.property("floater_checker"));
		SetupActivity setup = openSetup();
		assertEquals("no", AppHost.property("floater_checker"));
		assertEquals("no", AppHost.property("offlineModeChecker"));
		assertEquals("no", AppHost.property("external_sd"));
		assertTrue(box(setup, R.id.prechecker_checkbox).isChecked());
		assertFalse(box(setup, R.id.autodownload_checkbox).isChecked());
		assertFalse(setup.findViewById(R.id.download_cnt).isEnabled());
		assertEquals("1", AppHost.text(setup, R.id.download_cnt));

		// The first box stores outter_player as yes; this stored value must survive the next
		// start.
		tap(setup, R.id.checkbox);
		// Deleting one row shows that a missing row is added back with its default while the
		// stored values are kept.
		DbManager.withDB(AppHost.app()).execSQL("DELETE FROM PROPERTY where NAME_PROPERTY = 'prechecker_vibr'");
		list = AppHost.openList();
		openSetup();
		assertEquals("yes", AppHost.property("outter_player"));
		assertEquals("no", AppHost.property("prechecker_vibr"));
		// Any name with more than one row would mean a default was inserted over a value that was
		// already stored.
		Cursor rows = DbManager.withDB(AppHost.app()).rawQuery(
				"select NAME_PROPERTY from PROPERTY group by NAME_PROPERTY having count(*) > 1", null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	// Offline mode writes the new-episode check off (and back on), so the next launch does not
	// start the new-episode service.
	@Test
	public void offlineModeTurnsTheNewEpisodeCheckOff() throws Exception {
		SetupActivity setup = openSetup();
		tap(setup, R.id.prechecker_sound_checkbox);
		tap(setup, R.id.offlinemode_checkbox);
		assertEquals("no", AppHost.property("prechecker"));

		SetupActivity again = openSetup();
		assertFalse(box(again, R.id.prechecker_checkbox).isChecked());
		assertFalse(again.findViewById(R.id.prechecker_sound_checkbox).isEnabled());
		// Forgets the earlier records, so assertNull checks only what the launch starts.
		services();
		AppHost.launch();
		assertNull(shadowApp().getNextStartedService());

		// Turning offline mode off stores prechecker as yes again, so the next launch starts the
		// new-episode service first.
		tap(again, R.id.offlinemode_checkbox);
		assertEquals("yes", AppHost.property("prechecker"));
		AppHost.launch();
		assertEquals(NewNotifyObserverService.class.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
	}

	// The other branches of the boxes that govern services.
	@Test
	public void servicesFollowTheirBoxes() throws Exception {
		SetupActivity setup = openSetup();
		// The first tap restarts the service; after the records are cleared, the second tap must
		// stop it without starting it again.
		tap(setup, R.id.prechecker_sound_checkbox);
		services();
		tap(setup, R.id.prechecker_sound_checkbox);
		assertEquals(NewNotifyObserverService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
		assertNull(shadowApp().getNextStartedService());

		tap(setup, R.id.autodownload_checkbox);
		assertTrue(setup.findViewById(R.id.download_cnt).isEnabled());
		// With auto-download on, the duck icon becomes downloading1; turning it off restores
		// downloading.
		assertEquals(R.drawable.downloading1, CommonUtil.getInstance().duckIconGetter());
		services();
		tap(setup, R.id.autodownload_checkbox);
		assertEquals(DownloadObserverService.class.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
		assertNull(shadowApp().getNextStartedService());
		assertFalse(setup.findViewById(R.id.download_cnt).isEnabled());
		assertEquals(R.drawable.downloading, CommonUtil.getInstance().duckIconGetter());
		assertEquals("no", AppHost.property("autoDownload"));
	}

	/** SetupActivity as the user opens it: the list's drawer, its settings entry. */
	private SetupActivity openSetup() throws Exception {
		if (list == null) {
			list = AppHost.openList();
		}
		list.findViewById(R.id.navigation_btn).performClick();
		list.findViewById(R.id.settings).performClick();
		// The settings tap only records the start of the activity; follow builds and shows it.
		return AppHost.follow(AppHost.nextStarted());
	}

	/** A user's tap: the view must be shown and enabled. */
	private static void tap(SetupActivity setup, int id) {
		View view = setup.findViewById(id);
		shadowOf(view).checkedPerformClick();
	}

	private static CheckBox box(SetupActivity setup, int id) {
		return (CheckBox) setup.findViewById(id);
	}

	/** media_dir as rat.properties holds it now. */
	private static String storedMediaDir() throws Exception {
		Properties stored = new Properties();
		// Read from the file on disk, not from the database, so the test checks what the next
		// start will load.
		FileInputStream in = new FileInputStream(new File(ReadPropertyFile.PROPERTIY_DIR, "rat.properties"));
		stored.load(in);
		in.close();
		return stored.getProperty("media_dir");
	}

	private static ShadowContextWrapper shadowApp() {
		return shadowOf(AppHost.app());
	}

	/** Forgets the services started and stopped so far. */
	private static void services() {
		shadowApp().clearStartedServices();
		// The body is empty because getNextStoppedService takes one entry per call, so the loop
		// empties the stop queue. Starts are cleared in a single call.
		while (shadowApp().getNextStoppedService() != null) {
		}
	}

	private static void assertRestarted(Class<?> service) {
		// Each call takes the oldest pending entry, so a restart must be the next stop and the
		// next start on record.
		assertEquals(service.getName(), shadowApp().getNextStoppedService().getComponent().getClassName());
		assertEquals(service.getName(), shadowApp().getNextStartedService().getComponent().getClassName());
	}
}
