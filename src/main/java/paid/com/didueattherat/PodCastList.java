package paid.com.didueattherat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import paid.com.didueattherat.bean.PodCastInfoBean;

/**
 * The main screen: the user's podcast list, the other lists as tabs, and the entries to every other
 * screen.
 */
public class PodCastList extends FragmentActivity {

	/** The podcast that a comment or a ranking refers to. */
	public static PodCastInfoBean rankingBean = null;
	public static int SCROLL_STATE = 0;
	public static boolean mIsScrollingUp = false;

	private static PodCastInfoBean podCastInfo = null;

	/** The podcast last opened from the list. */
	public static PodCastInfoBean getPodCastInfo() {
		return podCastInfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.podcastlist);
	}
}
