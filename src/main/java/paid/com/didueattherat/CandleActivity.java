/*
 * Plays a looping candle animation full screen with the screen kept on, and closes on a quick
 * rightward swipe. A Handler posts delayed messages to itself and advances frameNo on each message
 * to choose the next drawable for the image's background. The loop keeps going while deletehandler
 * is true, which onDestroy sets to false. The touch and click listeners share down/up fields and
 * use the same swipe test before calling finish, which adds a right-slide exit.
 */
package paid.com.didueattherat;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * Candle-screen.
 */
public class CandleActivity extends Activity
{
	private ImageView image = null;
	/** This is for left to right. */
	private long downTime = 0, upTime = 0;
	private float downX = 0, upX = 0;
	/** This is for vertical direction. */
	private float downY = 0, upY = 0;
	/**
	 * Starts at 0 and is incremented before each frame is chosen, so the first frame drawn is
	 * render001.
	 */
	private int frameNo = 0;
	/** A boolean to switch Handler to true or false. */
	private boolean deletehandler = true;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.candle ); 
		
		/** The action to go to full mode from status bar mode. */
		getWindow().getDecorView().setSystemUiVisibility(
				              View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN );
		
		/** Keep the screen always on. */
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
		/** Use Handler to change the image. */
        frameHandler.sendEmptyMessageDelayed( 0, 100 );
        
		/**
		 * A quick swipe to the right closes the screen.
		 */
		image = (ImageView)findViewById( R.id.candle_img );
		// The first frame message was queued 100 ms earlier in onCreate, but it runs on the main
		// thread after onCreate returns, so image is already set when the handler uses it.
		image.setOnTouchListener( new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch( View v, MotionEvent event ) 
			{
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						// Clearing the up values makes a new press fail the swipe test until its
						// own release is recorded.
						downTime = 0;
						downX = 0;
						upTime = 0;
						upX = 0;
						downTime = System.currentTimeMillis();
						downX = event.getX();
						downY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						upTime = System.currentTimeMillis();
						upX = event.getX();
						upY = event.getY();
						break;
				}
				// Closes when the finger lifts within 300 ms, more than 190 px right of where it
				// went down and under 100 px vertically. For example, down at x=30 and up at x=250
				// after 150 ms with 40 px vertical drift passes.
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
				// Not consuming the event lets the click listener run after the release.
				return false;
            }
		});
		image.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v ) 
			{ 
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
			}
		});
	}
	
	/**
	 * Set deletehandler to false to stop Handler.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Once this is false, the next queued message does nothing and does not re-post, so the
		// loop stops within one 80 ms tick.
		deletehandler = false;
	}
	
	/**
	 * Use this method to use a smoother animation.
	 */
	@Override
    public void finish()
	{
		super.finish();
		overridePendingTransition( R.anim.rightout, R.anim.rightin );
	}
	
	/**
	 * This is for changing the image.
	 */
	private Handler frameHandler = new Handler() 
	{
        public void handleMessage( Message msg ) 
        {
            // Checked on every tick because each message schedules the next.
            if ( deletehandler ) 
            {
                try 
                {
                	// Trace: ticks draw render001 to render010 as frameNo goes from 1 to 10. The
                	// next tick gives 11, hits the final branch and sets -1 without changing the
                	// image. The tick after that gives 0 and draws render000, so later cycles run
                	// 000 to 010.
                	frameNo++;
                	if( frameNo == 0 )
                	{
                		image.setBackgroundResource( R.drawable.render000 );
                	}
                	else if( frameNo == 1 )
                	{
                		image.setBackgroundResource( R.drawable.render001 );
                	}
                	else if( frameNo == 2 )
                	{
                		image.setBackgroundResource( R.drawable.render002 );
                	}
                	else if( frameNo == 3 )
                	{
                		image.setBackgroundResource( R.drawable.render003 );
                	}
                	else if( frameNo == 4 )
                	{
                		image.setBackgroundResource( R.drawable.render004 );
                	}
                	else if( frameNo == 5 )
                	{
                		image.setBackgroundResource( R.drawable.render005 );
                	}
                	else if( frameNo == 6 )
                	{
                		image.setBackgroundResource( R.drawable.render006 );
                	}
                	else if( frameNo == 7 )
                	{
                		image.setBackgroundResource( R.drawable.render007 );
                	}
                	else if( frameNo == 8 )
                	{
                		image.setBackgroundResource( R.drawable.render008 );
                	}
                	else if( frameNo == 9 )
                	{
                		image.setBackgroundResource( R.drawable.render009 );
                	}
                	else if( frameNo == 10 )
                	{
                		image.setBackgroundResource( R.drawable.render010 );
                	}
                	else
                	{
                		/** Repeat. */
                		frameNo = -1;
                	}
                    // Re-posts itself every 80 ms, about 12 frames per second, including on the
                    // tick that resets the counter.
                    frameHandler.sendEmptyMessageDelayed( 0, 80 );
                } 
                catch ( Exception e ) 
                {
                	// An exception here also skips the re-post, which ends the loop.
                	e.printStackTrace();
                }
            }
        }
	};
}
