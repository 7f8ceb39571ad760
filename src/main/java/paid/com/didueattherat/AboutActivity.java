/*
 * Shows an about screen that the user closes with a quick rightward swipe on either the image or
 * the surrounding view. Both views share one set of gesture fields: touch listeners record where
 * and when a finger went down and up, and both the touch and click listeners test those values
 * against the same thresholds before calling finish. The overridden finish then plays a
 * right-slide exit.
 */
package paid.com.didueattherat;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * About-screen.
 */
public class AboutActivity extends Activity
{
	private ImageView image = null;
	/** This is for left to right. */
	private long downTime = 0, upTime = 0;
	private float downX = 0, upX = 0;
	/** This is for vertical direction. */
	private float downY = 0, upY = 0;
	private View aboutView = null;
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.aboutactiv ); 
		image = (ImageView)findViewById( R.id.about );
		image.setOnTouchListener( new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch( View v, MotionEvent event ) 
			{
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						// Clearing the up values on each new press keeps a previous gesture's
						// release from satisfying the test while a new touch is still down, since
						// upX of 0 minus a positive downX is never above 190.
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
				// A swipe counts when the release comes within 300 ms, more than 190 px to the
				// right and under 100 px vertically. For example, down at (40, 500), up at (260,
				// 530) after 200 ms gives dx 220 and dy 30, so the screen closes.
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
				// Returning false leaves the event unconsumed, so the view's click listener still
				// runs.
				return false;
            }
		});
		image.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v ) 
			{ 
				// A click arrives after ACTION_UP, so it sees the values the touch listener just
				// stored.
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
			}
		});
		aboutView = findViewById( R.id.aboutview );
		// This listener writes the same fields as the image's listener, so a gesture on either
		// view is judged the same way.
		aboutView.setOnTouchListener( new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch( View v, MotionEvent event ) 
			{
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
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
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
				return false;
            }
		});
		aboutView.setOnClickListener( new View.OnClickListener() 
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
	 * Use this method to use a smoother animation.
	 */
	@Override
    public void finish()
	{
		super.finish();
		// Called after super.finish so these animations replace the default exit transition.
		overridePendingTransition( R.anim.rightout, R.anim.rightin );
	}
}
