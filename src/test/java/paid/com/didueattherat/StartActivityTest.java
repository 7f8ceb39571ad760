package paid.com.didueattherat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.util.CommonUtil;

@RunWith(AppTestRunner.class)
public class StartActivityTest {

	@Test
	public void launchOutsideKoreaPreparesStorageAndOpensTheList() {
		AppHost.launch();

		File setup = new File(Environment.getExternalStorageDirectory(), "ratpoison_setup/rat.properties");
		assertTrue(setup.exists());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ratpoison_media").isDirectory());
		CommonUtil util = CommonUtil.getInstance();
		assertEquals("US", util.propertyGetter(DbManager.withDB(AppHost.app()), "contry_code"));
		assertEquals("yes", util.propertyGetter(DbManager.withDB(AppHost.app()), "prechecker"));
		Intent next = AppHost.nextStarted();
		assertEquals(PodCastList.class.getName(), next.getComponent().getClassName());
	}
}
