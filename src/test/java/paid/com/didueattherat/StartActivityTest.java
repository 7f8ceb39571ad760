/*
 * Launches StartActivity through AppHost in two locales and checks what the launch leaves behind.
 * With the default locale, it checks the setup properties file and media folder on external
 * storage, the US country code, the prechecker and autoDownload flags, and a start of PodCastList.
 * Under the ko-rKR qualifier, it checks that the fixed-menu version reaches 3 with three FIXEDLIST
 * rows, that a notice beginning "댓글" is shown, and that tapping that notice opens PodCastList.
 */
package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

@RunWith(AppTestRunner.class)
public class StartActivityTest {

	@Test
	public void launchOutsideKoreaPreparesStorageAndOpensTheList() {
		// No @Config qualifiers here and no servers, so the default locale applies; the US country
		// code and the flags asserted below come from that launch alone.
		AppHost.launch();

		File setup = new File(Environment.getExternalStorageDirectory(), "ratpoison_setup/rat.properties");
		assertTrue(setup.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ratpoison_media").isDirectory());
		assertEquals("US", AppHost.property("contry_code"));
		assertEquals("yes", AppHost.property("prechecker"));
		assertEquals("no", AppHost.property("autoDownload"));
		assertEquals(PodCastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "ko-rKR")
	public void launchInKoreaShowsNoticesRefreshesTheFixedMenuAndOpensTheListOnTap() throws Exception {
		// Unlike the test above, this one brings the servers up before launch, because the
		// conditions awaited below are filled in after launch returns.
		AppHost.servers();
		final StartActivity start = AppHost.launch();
		final TextView notice = (TextView) start.findViewById(R.id.notification);

		// Both values arrive later, so the test polls instead of asserting right after launch;
		// waiting for both together means a refresh that has stored the version but not yet shown
		// the notice does not pass.
		AppHost.waitUntil(() -> "3".equals(AppHost.property("fixedversion"))
				&& notice.getText().toString().startsWith("댓글"));
		assertEquals(3, fixedRows());

		// The notice view doubles as the way into the list: a tap starts PodCastList.
		notice.performClick();
		assertEquals(PodCastList.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	/**
	 * Counts the FIXEDLIST titles only, so it checks how many rows the refresh left and not what
	 * they say.
	 */
	private static int fixedRows() {
		return AppHost.rows("select title from FIXEDLIST").size();
	}
}
