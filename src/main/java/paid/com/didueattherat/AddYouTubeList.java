/*
 * Lists YouTube channels or feeds for a stored country and lets the user save a chosen entry as a
 * feed in the local RSSLIST table. onCreate opens the property database, reads the country code,
 * wires the list, the add button and the country button, then calls createThreadAndDialog. That
 * method shows a progress dialog and parses the list on a worker thread. Results come back through
 * main-thread Handlers that build the adapter or show failure toasts. Tapping a row asks for
 * confirmation, builds a feed address from the row's title and type, and inserts it unless a row
 * with that title already exists.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import paid.com.didueattherat.adapter.AddYoutubeListBaseAdapter;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.AddUTubeRssDialog;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.AddYouTubeXmlpaser;

/**
 * This class takes the YouTube URLs from the XML file.
 */
@SuppressLint( "HandlerLeak" )
public class AddYouTubeList extends Activity 
	implements DialogInterface.OnDismissListener
{
	/**
	 * Shown while the list loads; dismissed by the result handler, by the worker on parse failure,
	 * or in onDestroy.
	 */
	private UProgressDialog loagindDialog = null;
	/**
	 * Written by the worker thread before it posts to handler, which then reads it on the main
	 * thread.
	 */
	private List<UnRegesteredPodcastBean> searchResults = null;
	private AddYoutubeListBaseAdapter adapter = null;
	private ListView listView = null;
	private AddYouTubeXmlpaser youTubeParser = null;
	private UnRegesteredPodcastBean bean = null;
	private boolean internetYN = true;
	private Button youtube_addbtn = null;
	private PropertyDB proDB = null;
	/**
	 * Opened once in onCreate and used both for the country lookup and for the RSSLIST query and
	 * insert.
	 */
	private SQLiteDatabase db = null;
	private ContentValues row = null;
	/**
	 * Holds the duplicate-check query; closed at the end of each confirmation and again in
	 * onDestroy if still set.
	 */
	private Cursor cursor = null;
	
	/** This is for left to right. */
	private long downTime = 0, upTime = 0;
	private float downX = 0, upX = 0;
	/** This is for vertical direction. */
	private float downY = 0, upY = 0;
	
	/**
	 * Country code used both for parsing and for the country button label; falls back to "US" when
	 * no property is stored.
	 */
	private String countyCD = "";
	private Button contry_btn = null;
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState ) 
	{
	    super.onCreate( savedInstanceState );
	    setContentView( R.layout.add_youtube_rss_list );
	    
	    proDB = new PropertyDB( this );
		db = proDB.getWritableDatabase();
		
		/** Read a country code. */
		countyCD = 
			CommonUtil.getInstance().propertyGetter( db, "list_contry_code" );
		if( countyCD == null )
		{
			countyCD = "US";
		}
	  
	    /** Display toast. */
	    Toast.makeText( this, getText(R.string.add_rss_toast), Toast.LENGTH_SHORT ).show();
	    
	    youtube_addbtn = (Button)findViewById( R.id.youtube_addbtn );
	    youtube_addbtn.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View view )
			{
				AddUTubeRssDialog dialog = new AddUTubeRssDialog( AddYouTubeList.this );
				dialog.show();
			}
		});
	    
	    listView = (ListView)findViewById( R.id.addrss_list_row );
	    listView.setOnItemClickListener( new AdapterView.OnItemClickListener()
	    {
			public void onItemClick( AdapterView<?> parent, View v, int position, long id )
			{
				/** A quick swipe to the right closes the page. */
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 &&  Math.abs(upY - downY) < 100 )
				{
					// The row click follows the touch that the listener below recorded, so a fast
					// right swipe over a row closes the page instead of selecting it.
					finish();
				}
				else
				{
					bean = (UnRegesteredPodcastBean)listView.getItemAtPosition( position );
					// The type "PC" is set on the bean before the confirmation dialog reads it.
					bean.setTypeRss( "PC" );
					wanntAddDialog();
				}
			}
	    });
	    /** Set a listener. */
	    listView.setOnTouchListener( new View.OnTouchListener() 
	    {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{
				/** A quick swipe to the right closes the page. */
				switch ( event.getAction() )
				{
					case MotionEvent.ACTION_DOWN:
						// Resetting the up values on each press stops a previous release from
						// passing the swipe test during a new press.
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
				// Same thresholds as the row click: up within 300 ms, over 190 px right, under 100
				// px vertical drift.
				if( upTime - downTime < 300 
					&& ( upX - downX ) > 190 && Math.abs(upY - downY) < 100 )
				{
					finish();
				}
				// Unconsumed so the list still scrolls and delivers item clicks.
				return false;
            }
	    });
	    
	    contry_btn = (Button)findViewById(R.id.ut_contry_btn);
	    
	    /** Display the country name of the locale. */
	    Locale locale = getResources().getConfiguration().locale;
		// The display language comes from the device locale, with "US" used when it is empty.
		// Combined with the stored country, it makes getDisplayCountry name the country in the
		// user's language, for example language "fr" with country "US" gives the French name for
		// the United States.
		String phonelanguage = locale.getLanguage();
		if( phonelanguage == null 
			|| phonelanguage.equals( "" ))
		{
			phonelanguage = "US";
		}
		Locale countryLocale = new Locale( phonelanguage, countyCD );
	    contry_btn.setText( countryLocale.getDisplayCountry() );
	    /** Move to the new page. */
	    contry_btn.setOnClickListener( new View.OnClickListener()
	    {
			@Override
			public void onClick( View view )
			{
				Intent intent = new Intent( AddYouTubeList.this, CountryListActivity.class );
				startActivity( intent );
				overridePendingTransition( R.anim.leftin, R.anim.leftout );
				// finishWithoutTransition skips the right-slide exit so the leftin/leftout transition set above
				// stays in effect.
				finishWithoutTransition();
			}
	    });
	    // Started last so the list and handlers it uses are already set up.
	    createThreadAndDialog();
	}

	/**
	 * This is for adding the YouTube list.
	 */
	private void wanntAddDialog()
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder( this );

		String message = getResources().getString( R.string.addrssintolist );
		// Shows the confirmation text followed by the selected entry's title.
		message += "\n" +bean.getTitle();
		String yes = getResources().getString( R.string.yes );
		String no = getResources().getString( R.string.no );

		alt_bld.setMessage( message ).setCancelable( true ).setPositiveButton( yes,
			new DialogInterface.OnClickListener() 
			{
				public void onClick( DialogInterface dialog, int id ) 
				{
					String addr = "";
					String ENCODEDUSERNAME = "";
					// Spaces, tabs and newlines are stripped before encoding, so a title such as
					// "My Channel" becomes "MyChannel" in the address.
					String title = bean.getTitle().replaceAll(" ","").replaceAll("\t","").replaceAll("\n","");
					
					try 
					{
						// If encoding throws, the name stays empty and the address is built
						// without it.
						ENCODEDUSERNAME = URLEncoder.encode( title, "UTF-8" );
					} 
					catch( UnsupportedEncodingException e ) 
					{
						e.printStackTrace();
					}
						
					// A non-empty type other than "2" selects the user-uploads feed. An empty,
					// null or "2" type selects the videos feed for the name.
					if( bean.getType() != null 
						&& !bean.getType().equals( "" )
						&& !bean.getType().equals( "2" ) )
					{
						/** Feed of the user's uploads. */
						addr = "http://gdata.youtube.com/feeds/base/users/" 
							+ ENCODEDUSERNAME + "/uploads";
					}
					else
					{
						/** Feed of the videos for the name. */
						addr = "http://gdata.youtube.com/feeds/base/videos/-/" 
							+ ENCODEDUSERNAME 
							+ "?orderby=published&alt=rss"
							+ "&client=ytapi-youtube-rss-redirect&v=2";
					}

					// Duplicates are detected by the stored title "YouTube:" plus the bean title,
					// not by address.
					cursor = db.rawQuery( 
							"select rsstitle from RSSLIST where rsstitle = ?", 
							new String[] { "YouTube:" + bean.getTitle() } );
					String val = "";

					// An existing row only triggers a toast; nothing is inserted.
					if( cursor.getCount() >= 1 )
					{
						cursor.moveToNext();
						/** Display toast. */
						Toast.makeText( AddYouTubeList.this, getText(R.string.rssexisted), Toast.LENGTH_SHORT ).show();
					}
					else
					{
						row = new ContentValues();
						val = "YouTube:" + bean.getTitle();
						row.put( "rsstitle", val );
						
						/** An empty author is replaced with blanks. */
						if( bean.getAutorh() == null || bean.getAutorh().equals( "" ) )
						{
							// A null or empty author is stored as a run of spaces instead.
							bean.setAutorh( "                     " );
						}
						row.put( "rsssubtitle", bean.getAutorh() );
	
						row.put( "addr", addr );
						row.put( "typerss", "UT" );
						// videotype is only written when the bean has a type; otherwise the column
						// is left out of the insert.
						if( bean.getType() != null && !bean.getType().equals( "" ) )
						{
							row.put( "videotype", bean.getType() );
						}
						db.insert( "RSSLIST", null, row );
						/** Display toast. */
						Toast.makeText( AddYouTubeList.this, getText( R.string.added ), Toast.LENGTH_SHORT ).show();
					}
					// Closed on both branches before the dialog finishes.
					cursor.close();
				}
			}).setNegativeButton( no, new DialogInterface.OnClickListener() 
					{
						public void onClick( DialogInterface dialog, int id )
						{
							dialog.cancel();
						}
					});
			AlertDialog alert = alt_bld.create();
			alert.show();
	}

	/**
	 * When this activity is finished, close the DB.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		// Each resource is released only if it was created, so a partly finished onCreate does not
		// fail here.
		if( loagindDialog != null )
		{
			loagindDialog.dismiss();
		}
		if( proDB != null )
		{
			proDB.close();
		}
		if( cursor != null )
		{
			 cursor.close();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
	    // Adds one item with an empty title and only an icon.
	    menu.add( Menu.FIRST, Menu.FIRST, Menu.FIRST, "" ).setIcon( R.drawable.settings_icon );
	    return super.onCreateOptionsMenu( menu );
	}
	
	public boolean onOptionsItemSelected( MenuItem item )
	{
	    // Any menu item opens the setup screen; the item is not checked.
	    Intent intent = new Intent( this,SetupActivity.class );
	    startActivity( intent );   
	    return true;
	}
	  
	@Override
	public void onDismiss( DialogInterface dialog ) 
	{
	}
	
	/**
	 * The action if the internet is not available.
	 */
	Handler offlineToastHandler = new Handler() 
	{
		// Created on the main thread during construction, so the worker's message is handled on
		// the UI thread where a Toast can be shown.
		public void handleMessage( Message msg )
		{
			Toast.makeText( AddYouTubeList.this, getResources().getString( R.string.offline_call ), Toast.LENGTH_LONG).show();
		}
	};
		
	/**
	 * The action if it cannot load.
	 */
	Handler failedDownloadToastHandler = new Handler() 
	{
		public void handleMessage( Message msg ) 
		{
			Toast.makeText( AddYouTubeList.this,getResources().getString( R.string.faile_download_list),Toast.LENGTH_LONG ).show();
		}
	};

	/**
	 * Shows the loaded list.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs on the main thread after the worker has set searchResults, so the adapter is
			// built from the parsed list.
			adapter = new AddYoutubeListBaseAdapter( AddYouTubeList.this, searchResults, 0 );
			listView.setAdapter( adapter );
		    loagindDialog.dismiss();
		    // The layout animation slides the rows in from the right, using the value 200 passed
		    // to CommonUtil.
		    listView.setLayoutAnimation( CommonUtil.getInstance().getListAnimationRightToLeft( 200 ) );
		}
	};

	/**
	 * Loads the list in the background behind a progress dialog.
	 */
	void createThreadAndDialog()
	{
		loagindDialog = new UProgressDialog( this );
		loagindDialog.requestWindowFeature( Window.FEATURE_NO_TITLE );
		loagindDialog.show();

		/** Thread. */
		Thread thread = new Thread( new Runnable()
		{
			public void run()
			{
				/** Get XML for each action. */
				youTubeParser = new AddYouTubeXmlpaser( AddYouTubeList.this, internetYN, countyCD );

				// Parsing and list building run off the main thread. The handlers carry the
				// results back, and the views are only touched on the main thread through handler.
				if( youTubeParser.execute() )
				{
					// The value 1 is passed to getList to choose the list to display.
					searchResults = youTubeParser.getList( 1 );

					if( !internetYN )
					{
						// With no parsed list, the process ends here. Otherwise the offline toast
						// is queued before the list is shown.
						if( searchResults ==null )
						{
							System.exit(1);
						}
						/** Display toast. */
						offlineToastHandler.sendEmptyMessage(0);
					}
					else
					{
						if( searchResults == null )
						{
							/** The action if it cannot load. */
							failedDownloadToastHandler.sendEmptyMessage(0);
				    		System.exit(1);
						}
					}
					// Queued after any toast message, so the main thread shows the toast first and
					// then attaches the list.
					handler.sendEmptyMessage( 0 );
				}
				else
				{
					// Parse failure ends loading without building a list.
					if( loagindDialog != null )
					{
						loagindDialog.dismiss();
					}
				}
			}
		});
		thread.start();
	}
		
	/**
	 * Use this method to use a smoother animation.
	 */
	@Override
    public void finish()
	{
		// Called after super.finish so the right-slide animations replace the default exit.
		super.finish();
		overridePendingTransition( R.anim.rightout, R.anim.rightin );
	}
	
	/**
	 * Finishes without the slide animation.
	 */
	public void finishWithoutTransition()
	{
		super.finish();
	}
}
