/*
 * Popup window view with playback controls for MusicService: rewind and forward buttons, a
 * play/pause toggle and a close button. initView looks up the four controls in the
 * service_notiview layout. Each click goes straight to a static MusicService call, so the view
 * holds no playback state of its own.
 */
package paid.com.didueattherat.service;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.lib.base.view.frag.PWindowPopView;

public class LockScreenView extends PWindowPopView {
    private ImageView servce_pause;
    final String TAG = "DUER_LockScreenView:";
    private FileInfoBean fib;

    public LockScreenView(Context con, FileInfoBean fib) {
        super(con, R.layout.service_notiview);
        this.fib= fib;
        initView();
    }

    @Override
    public void hidePop() {
        super.hidePop();
    }

    private void initView() {
        // Each lookup is cast to a widget type, so the layout must declare these ids with matching
        // widget classes or construction fails.
        Button left_ten_btn = (Button)pFindViewById(R.id.left_ten_btn);
        Button right_ten_btn = (Button)pFindViewById(R.id.right_ten_btn);
        servce_pause = (ImageView)pFindViewById(R.id.servce_pause);
        Button btn_close = (Button)pFindViewById(R.id.btn_close);

        left_ten_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicService.rewind();
            }
        });

        right_ten_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicService.forward();

            }
        });

        servce_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean returned by MusicService.pause picks which icon the toggle shows
                // afterwards; on true the background is also set to the thumb_transparent
                // drawable.
                if(MusicService.pause()) {
                    servce_pause.setBackgroundResource(R.drawable.thumb_transparent);
                    servce_pause.setImageResource(R.drawable.pause_change);
                } else {
                    servce_pause.setImageResource(R.drawable.pause_change);
                    servce_pause.setImageResource(R.drawable.btn_streamstream);
                }
            }
        });

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing takes the popup down first and then ends playback through the service.
                hidePop();
                MusicService.close();
            }
        });
    }
}
