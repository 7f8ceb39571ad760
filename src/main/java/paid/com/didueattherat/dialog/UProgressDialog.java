/*
 * A borderless loading dialog whose only content is an animated image. The constructor makes the
 * window background transparent, and onCreate inflates the layout and starts the image's frame
 * animation.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import paid.com.didueattherat.R;

/**
 * 프로그래스 다이얼로그 클래스
 */
public class UProgressDialog extends Dialog implements DialogInterface.OnDismissListener {

	private ImageView imgloading;

	public UProgressDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.progress_dialog);
		imgloading = (ImageView) findViewById(R.id.imgloading);
		animationDrawable(imgloading);
		super.onCreate(savedInstanceState);
	}

	private void animationDrawable(View... aniViews) {

		for (final View tempView : aniViews) {
			// The view's background, set by the layout, must be an AnimationDrawable, or this cast
			// throws.
			final AnimationDrawable animation = (AnimationDrawable) tempView.getBackground();

			// Starting is posted to the view's queue so that it runs once the view is attached. An
			// AnimationDrawable started directly during onCreate may not animate.
			tempView.post(new Runnable() {
				public void run() {
					animation.start();
				}
			});
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

	}

}
