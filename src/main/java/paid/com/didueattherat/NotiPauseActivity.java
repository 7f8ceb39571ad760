/*
 * Pauses MusicService.mPlayer when it exists and finishes at once in onCreate without setting any
 * layout, so nothing is shown; its finish override plays the right-slide exit animation.
 */
package paid.com.didueattherat;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import paid.com.didueattherat.lib.base.util.Log;
import paid.com.didueattherat.service.MusicService;

public class NotiPauseActivity extends Activity{

	private ImageView image;
	private int sound_correct;
	private SoundPool sound_pool;
	Intent intent1 = null;
	private long downTime = 0;
	private long upTime = 0;
	private float downX = 0;
	private float upX = 0;
	private float downY = 0;
	private float upY = 0;
	private TextView noteView = null ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("DUER", "NotiPauseActivity pause");
		// The null check covers the case where the service has no player yet.
		if(MusicService.mPlayer != null){
			MusicService.mPlayer.pause();
		}
		finish();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(R.anim.rightout, R.anim.rightin);
    }

}
