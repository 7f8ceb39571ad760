/*
 * Walks the app through its screens as a user who never taps. Each activity is given time to
 * settle, drawn to a PNG and its visible texts printed, then the activity it started is run, up to
 * 20 screens. The native graphics mode is what makes draw produce real pixels in the saved images.
 */
package paid.com.didueattherat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the phone's part only. Starts the stand-in servers, launches
 * StartActivity as the launcher does, follows each activity the app itself starts, and for each
 * screen writes target/screens/NN-Name.png and prints the texts it shows.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		AppHost.servers();
		Activity activity = AppHost.launch();
		// The loop ends when an activity starts nothing more or after 20 screens, which also
		// bounds a cycle of activities starting each other.
		for (int screen = 1; activity != null && screen <= 20; screen++) {
			AppHost.settle();
			// A finishing activity isn't drawn, but the one it started is still followed, so
			// screen numbers can skip.
			if (!activity.isFinishing()) {
				show(screen, activity);
			}
			Intent next = AppHost.nextStarted();
			activity = next == null ? null : (Activity) AppHost.follow(next);
		}
	}

	private static void show(int screen, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Before layout the decor view is 0×0; the 480×800 fallback keeps createBitmap from
		// failing on a zero size.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// White first, so transparent areas come out white in the PNG.
		bitmap.eraseColor(Color.WHITE);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName()));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
		printTexts(root);
	}

	private static void printTexts(View view) {
		// An invisible view hides its whole subtree, so the walk stops there.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
