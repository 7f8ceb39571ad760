/*
 * Turns media button presses into calls on MusicService's static controls. onReceive ignores
 * anything but media-button intents and down events, and reads once whether the shared player is
 * playing. It then maps each key code to pause, forward, rewind or close. Key codes without a case
 * do nothing.
 */
package paid.com.didueattherat.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import paid.com.didueattherat.service.MusicService;

/**
 * Media button receiver registered by MusicService, RadioService and Mp3ListForDownloaded. Each
 * key press is acted on once, on its down event.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			return;
		}
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return;
		}
		// A null player counts as not playing. In that case PLAY calls pause() and PAUSE does
		// nothing.
		boolean playing = MusicService.mPlayer != null && MusicService.mPlayer.isPlaying();
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			// pause() toggles between playing and paused.
			MusicService.pause();
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (!playing) {
				MusicService.pause();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (playing) {
				MusicService.pause();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			MusicService.forward();
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			MusicService.rewind();
			break;
		case KeyEvent.KEYCODE_MEDIA_STOP:
			MusicService.close();
			break;
		}
	}
}
