/*
 * Lists podcasts for a stored country code and lets the user narrow them by category and by search
 * text before opening one. onCreate reads the country code from PropertyDB, wires up the buttons
 * and list listeners, and then starts a worker thread that fetches the full list; a main-thread
 * Handler shows that list once it arrives. Data passes through three lists in a fixed order:
 * searchResults holds everything fetched, setList narrows it by category key into categoryResults,
 * and searchEditchecker narrows that by text into searchResults_searcher, which is the only list
 * ever handed to the adapter. A chosen podcast reaches IndivitualPodcastInfoActivity through the
 * CommonUtil singleton, and a quick rightward swipe on the list closes the activity.
 */
package paid.com.didueattherat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import paid.com.didueattherat.adapter.AddPodcastListBaseAdapter;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.dialog.UProgressDialog;
import paid.com.didueattherat.dialog.UserPodcastAddDialog;
import paid.com.didueattherat.json.CategoryFullJsonPaser;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionChecker;

/* Activity for adding a new podcast.
 * Downloads the podcast list (JSON) for the chosen country code and displays it.
 * The list can be filtered by category and by search text.
 * Selecting a podcast opens IndivitualPodcastInfoActivity.
 */

@SuppressLint("HandlerLeak")
public class AddPodcastList extends Activity implements DialogInterface.OnDismissListener{

	//last scroll state of the list
	public static int SCROLL_STATE =0;
	/**
	 * Set by the scroll listener when the first visible row changes between scroll-state changes:
	 * false when it moved to a higher position, true when it moved to a lower one, and unchanged
	 * when it stayed put. Being public and static, it is shared across instances and outlives this
	 * activity.
	 */
	public static boolean mIsScrollingUp = false;
	
	//JSON class
	private CategoryFullJsonPaser paser;
	
	//array listData ,Json Data store
	//full list, category list, search result list
	private List<UnRegesteredPodcastBean> searchResults = null,categoryResults = null,searchResults_searcher = null;
	/**
	 * Holds the podcast most recently tapped in the list. The same object is also stored in
	 * CommonUtil so the detail activity can read it.
	 */
	private UnRegesteredPodcastBean bean = null;

	/**
	 * True when ConnectionChecker reports 1 after the fetch. It only decides which failure toast
	 * appears when the fetch returned null.
	 */
	private boolean internetYN = true;	
	
	private Button mail_btn = null;// Button for Mail 
	private Button twitter_btn = null; // Button for Twitter
	/**
	 * These eighteen buttons act as a one-of-many selector. Each click handler calls setList with
	 * its own key, gives its own button the "_r" drawable and sets the other seventeen back to
	 * their plain drawables.
	 */
	private Button category_all_btn = null, category_art_btn = null, category_business_btn = null,
			category_cartoon_btn = null, category_comedy_btn = null, category_education_btn = null,
			category_gameandhobby_btn = null, category_goverment_btn = null, category_health_btn = null,
			category_kidandfamily_btn = null, category_music_btn = null, category_newspolitics_btn = null,
			category_religionandspirituality_btn = null, category_scienceandmedicine_btn = null,
			category_societyandculture_btn = null, category_sportandrecreation_btn = null,
			category_tecnology_btn = null, category_tvandfilm_btn = null; // Buttons for categories
	/**
	 * Opens UserPodcastAddDialog, which receives the full downloaded list.
	 */
	private Button useradd_btn = null;
	/**
	 * Shows the name of the current country and opens CountryListActivity to pick another.
	 */
	private Button contry_btn = null;
	
	//Country code for browsing the podcast list.
	private String countyCD = "";
	
	/**
	 * Its text is matched against each row's title and author by searchEditchecker on every edit.
	 */
	private EditText searchEdit = null;
	public String imgURL ="";
	public String filePath = "";
	
	//listData sorce
	private ListView listView = null;
	
	//Database holding the stored properties.
	private PropertyDB proDB = null;
	/**
	 * Writable handle from PropertyDB, used in onCreate to read the stored country code. It is
	 * released when onDestroy closes proDB.
	 */
	private SQLiteDatabase db = null;
	private Cursor cursor = null;
	//list adapter
	private AddPodcastListBaseAdapter adapter;

	//swipe gesture tracking
	private long downTime = 0;
	private long upTime = 0;
	/**
	 * Coordinates come from MotionEvent.getX/getY, so they are pixels relative to the list view,
	 * not to the screen.
	 */
	private float downX = 0;
	private float upX =0;
	private float downY = 0;
	private float upY =0;
	
	/**
	 * Starts at -1, so the first scroll-state change with row 0 at the top counts as 0 > -1 and
	 * sets mIsScrollingUp to false.
	 */
	private int mLastFirstVisibleItem = -1;
	//loadingDailog
	private UProgressDialog loagindDialog;
	
    @Override
    public void onStop()
    {
       super.onStop();
    }
	
	/**
	 * Runs each time the activity becomes visible, including the return from
	 * IndivitualPodcastInfoActivity, so a podcast address left over from an earlier selection is
	 * cleared before the user picks again.
	 */
	@Override
	public void onStart(){
		super.onStart();
		//reset the selected podcast address
		CommonUtil.getInstance().setPodcastAddr("");
	}
	
	/**
	 * Setup order matters: the layout is inflated first so findViewById can resolve the views, the
	 * country code is read before the button label and the download use it, and the worker thread
	 * starts last, once listView and its adapter-setting code are ready for the result.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rss_list);
		// Clears any podcast selection left in the shared singleton, so nothing stale is handed on
		// before the user taps a row.
		CommonUtil.getInstance().setBeanstatic(null);
		
		/* Open the DB and read the stored country code. */
		proDB = new PropertyDB(AddPodcastList.this);
		// PropertyDB is opened with this activity as context and kept in a field so onDestroy can
		// close it.
		db = proDB.getWritableDatabase();
		
		// Reads the country key from the property table. A null result is replaced by "US" just
		// below, but an empty string is passed on unchanged to the label and to the fetch.
		countyCD = CommonUtil.getInstance().propertyGetter(db, "list_contry_code");
		
		if(countyCD == null ){countyCD = "US";}
		
		//Notice popup
		Toast.makeText(this, getText(R.string.add_rss_toast), Toast.LENGTH_SHORT).show();
		
		// Each lookup depends on setContentView having run. A view id missing from add_rss_list
		// would leave the field null and make the matching setOnClickListener call below throw.
		useradd_btn = (Button) findViewById(R.id.user_addbtn); 
		mail_btn = (Button) findViewById(R.id.mailbtn);
		twitter_btn = (Button)findViewById(R.id.twitterbtn);
		category_all_btn = (Button)findViewById(R.id.category_allbtn);
		category_art_btn = (Button)findViewById(R.id.category_artbtn);
		category_business_btn = (Button)findViewById(R.id.category_businessbtn);
		category_cartoon_btn = (Button)findViewById(R.id.category_cartoonbtn);

		category_comedy_btn = (Button)findViewById(R.id.category_comedybtn);
		category_education_btn = (Button)findViewById(R.id.category_educationbtn);
		category_gameandhobby_btn = (Button)findViewById(R.id.category_gameandhobbybtn);
		category_goverment_btn = (Button)findViewById(R.id.category_govermentbtn);

		category_health_btn = (Button)findViewById(R.id.category_healthbtn);
		category_kidandfamily_btn = (Button)findViewById(R.id.category_kidandfamilybtn);
		category_music_btn = (Button)findViewById(R.id.category_musicbtn);
		category_newspolitics_btn = (Button)findViewById(R.id.category_newspoliticsbtn);

		category_religionandspirituality_btn = (Button)findViewById(R.id.category_religionandspiritualitybtn);
		category_scienceandmedicine_btn = (Button)findViewById(R.id.category_scienceandmedicinebtn);
		category_societyandculture_btn = (Button)findViewById(R.id.category_societyandculturebtn);
		category_sportandrecreation_btn = (Button)findViewById(R.id.category_sportandrecreationbtn);

		category_tecnology_btn = (Button)findViewById(R.id.category_tecnologybtn);
		category_tvandfilm_btn = (Button)findViewById(R.id.category_tvandfilmbtn);
		
		searchEdit = (EditText)findViewById(R.id.edit_search);

		contry_btn = (Button)findViewById(R.id.contry_btn);
		
		// The label is built from the device language plus the stored country code. For example,
		// language "en" with code "US" gives Locale("en","US"), and getDisplayCountry() then names
		// that country in the default display locale.
		Locale locale = getResources().getConfiguration().locale;
		String phonelanguage = locale.getLanguage();
		if(phonelanguage==null || phonelanguage.equals("")){phonelanguage = "US";}
		Locale countryLocale = new Locale(phonelanguage,countyCD);
		
		contry_btn.setText(countryLocale.getDisplayCountry());

	    /*=====================================================================*/
		/*ButtonEventKey Start*/
		/*=====================================================================*/
		/* :: country select :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		contry_btn.setOnClickListener(new View.OnClickListener() {
			// Opens the country picker and then closes this list, so another country is chosen by
			// going through CountryListActivity rather than by returning here.
			public void onClick(View v) {
				Intent intent = new Intent(AddPodcastList.this,CountryListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.leftin,
						  	  			  R.anim.leftout);
				// finishWithoutTransition calls the base finish without the overridden finish's right-slide
				// transition. Using finish() here would call overridePendingTransition again and
				// replace the leftin/leftout pair set just above.
				finishWithoutTransition(); 
			}
		});
		/* :: search text filter :: :: ::
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		searchEdit.addTextChangedListener(new TextWatcher(){
			// Runs after every edit, including deletions, so clearing the text re-filters at once.
			public void afterTextChanged(Editable s) {
				searchEditchecker();
				// The list is rebuilt on every text change. The search applies to categoryResults,
				// the current category subset, not to the full download.
				adapter = new AddPodcastListBaseAdapter(AddPodcastList.this, searchResults_searcher);
				listView.setAdapter(adapter);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
		});
		/* :: consume the enter key :: :: ::
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		searchEdit.setOnKeyListener(new View.OnKeyListener(){
		    // Returning true for KEYCODE_ENTER consumes both the key-down and key-up events, so
		    // the field never receives Enter. All other keys return false and are handled
		    // normally.
		    public boolean onKey( View v,int keyCode, KeyEvent event){
		    	if( keyCode == KeyEvent.KEYCODE_ENTER){
		    		return true;
		    	}
		        return false;
		    }
		});
		/* :: mailSend :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		mail_btn.setOnClickListener(new Button.OnClickListener() {
			// ACTION_SENDTO with a mailto: Uri is resolved only by mail-capable apps, which open a
			// draft to the fixed support address.
			public void onClick(View v) {
				Uri uri = Uri.parse("mailto:support@podcast-app.example");
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
		});
		/* :: twitterSend :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		twitter_btn.setOnClickListener(new Button.OnClickListener() {
			// ACTION_VIEW hands the profile Uri to whichever browser or app handles it.
			public void onClick(View v) {
				Uri uri = Uri.parse("https://twitter.com/#!/podcast_app_example/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
		
		/* :: usrAdd :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		useradd_btn.setOnClickListener(new Button.OnClickListener() {
			// Clears the shared bean first, so nothing selected earlier is passed on, then opens
			// the add dialog with searchResults. That list is null until the worker thread has
			// stored the download.
			public void onClick(View v) {
				CommonUtil.getInstance().setBeanstatic(null);
				UserPodcastAddDialog userSubmitDialog = new UserPodcastAddDialog(AddPodcastList.this,searchResults);
				userSubmitDialog.show();
			}
		});
		/* :: all :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_all_btn.setOnClickListener(new Button.OnClickListener() {
			// "ALL" skips key matching, so every downloaded row passes to the text filter. Only
			// the all button gets its "_r" drawable here.
			public void onClick(View v) {
				setList("ALL");
				category_all_btn		.setBackgroundResource(R.drawable.category_all_r);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);
				
				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		
		/* :: art :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_art_btn.setOnClickListener(new Button.OnClickListener() {
			// Art uses key "a". setList keeps only rows whose getCategoryKey() equals "a" exactly,
			// so a row keyed "A" or "ab" is left out.
			public void onClick(View v) {
				setList("a");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art_r);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: business :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_business_btn.setOnClickListener(new Button.OnClickListener() {
			// Business uses key "b". Only the business button is switched to its "_r" highlight.
			public void onClick(View v) {
				setList("b");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business_r);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: cartoon :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_cartoon_btn.setOnClickListener(new Button.OnClickListener() {
			// Cartoon uses "-c", which differs from comedy's "c". Because setList compares with
			// equals, a row keyed "c" shows only under comedy and a row keyed "-c" only under
			// cartoon.
			public void onClick(View v) {
				setList("-c");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon_r);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: comedy :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_comedy_btn.setOnClickListener(new Button.OnClickListener() {
			// Comedy uses key "c" and gets the highlighted drawable. The other seventeen buttons
			// go back to their plain drawables.
			public void onClick(View v) {
				setList("c");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy_r);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: education :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_education_btn.setOnClickListener(new Button.OnClickListener() {
			// Education uses key "d". The button styling is replaced in full on every click, so it
			// does not depend on which button was highlighted before.
			public void onClick(View v) {
				setList("d");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education_r);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: game and hobby :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_gameandhobby_btn.setOnClickListener(new Button.OnClickListener() {
			// Game and hobby uses key "e". Pressing it while the download is still running changes
			// only the highlight, because setList does nothing while searchResults is null.
			public void onClick(View v) {
				setList("e");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby_r);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: government :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_goverment_btn.setOnClickListener(new Button.OnClickListener() {
			// Government uses key "f" and marks the government button with its "_r" drawable.
			public void onClick(View v) {
				setList("f");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment_r);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: health :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_health_btn.setOnClickListener(new Button.OnClickListener() {
			// Health uses key "g". The current search text is applied again to the new category
			// subset by setList.
			public void onClick(View v) {
				setList("g");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health_r);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: kids and family :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_kidandfamily_btn.setOnClickListener(new Button.OnClickListener() {
			// Kids and family uses key "h". It highlights its own button and resets all the
			// others.
			public void onClick(View v) {
				setList("h");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily_r);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: music :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_music_btn.setOnClickListener(new Button.OnClickListener() {
			// Music uses key "i". Only rows whose key equals "i" reach the text filter.
			public void onClick(View v) {
				setList("i");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music_r);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: news and politics :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_newspolitics_btn.setOnClickListener(new Button.OnClickListener() {
			// News and politics uses key "j". The adapter is rebuilt from the narrowed list.
			public void onClick(View v) {
				setList("j");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics_r);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: religion and spirituality :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_religionandspirituality_btn.setOnClickListener(new Button.OnClickListener() {
			// Religion and spirituality uses key "k" and gets the "_r" highlight.
			public void onClick(View v) {
				setList("k");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality_r);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: science and medicine :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_scienceandmedicine_btn.setOnClickListener(new Button.OnClickListener() {
			// Science and medicine uses key "l". The matching rows keep the order they had in the
			// downloaded list.
			public void onClick(View v) {
				setList("l");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine_r);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: society and culture :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_societyandculture_btn.setOnClickListener(new Button.OnClickListener() {
			// Society and culture uses key "m". Its button is the only one shown as selected.
			public void onClick(View v) {
				setList("m");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture_r);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: sports and recreation :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_sportandrecreation_btn.setOnClickListener(new Button.OnClickListener() {
			// Sports and recreation uses key "n". The filter and highlight work the same way as in
			// the other category handlers.
			public void onClick(View v) {
				setList("n");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation_r);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
			}
		});
		/* :: tv and film :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_tvandfilm_btn.setOnClickListener(new Button.OnClickListener() {
			// TV and film uses key "o" and highlights its own button.
			public void onClick(View v) {
				setList("o");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
				
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
								
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology);
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm_r);
			}
		});
		/* :: technology :: :: :: :: *
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		category_tecnology_btn.setOnClickListener(new Button.OnClickListener() {
			// Technology uses key "p". Here the tvandfilm reset comes before the technology
			// highlight, which has no effect on the result because each call styles a different
			// button.
			public void onClick(View v) {
				setList("p");
				category_all_btn		.setBackgroundResource(R.drawable.category_all);
				category_art_btn		.setBackgroundResource(R.drawable.category_art);
				category_business_btn	.setBackgroundResource(R.drawable.category_business);
				category_cartoon_btn	.setBackgroundResource(R.drawable.category_cartoon);

				category_comedy_btn		.setBackgroundResource(R.drawable.category_comedy);
				category_education_btn	.setBackgroundResource(R.drawable.category_education);
				category_gameandhobby_btn.setBackgroundResource(R.drawable.category_gameandhobby);
				category_goverment_btn	.setBackgroundResource(R.drawable.category_goverment);
								
				category_health_btn		.setBackgroundResource(R.drawable.category_health);
				category_kidandfamily_btn.setBackgroundResource(R.drawable.category_kidandfamily);
				category_music_btn		.setBackgroundResource(R.drawable.category_music);
				category_newspolitics_btn.setBackgroundResource(R.drawable.category_newspolitics);
				
				category_religionandspirituality_btn.setBackgroundResource(R.drawable.category_religionandspirituality);
				category_scienceandmedicine_btn.setBackgroundResource(R.drawable.category_scienceandmedicine);
				category_societyandculture_btn.setBackgroundResource(R.drawable.category_societyandculture);
				category_sportandrecreation_btn.setBackgroundResource(R.drawable.category_sportandrecreation);
								
				category_tvandfilm_btn	.setBackgroundResource(R.drawable.category_tvandfilm);
				category_tecnology_btn	.setBackgroundResource(R.drawable.category_tecnology_r);
			}
		});
		
		/*====================================================================*/
		/*ListView*/
		/*====================================================================*/
		listView = (ListView)findViewById(R.id.addrss_list_row);
		// Fast scrolling adds a draggable thumb, which helps because the unfiltered "ALL" list can
		// be long.
		listView.setFastScrollEnabled(true);
		/* :: item select :: :: ::
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			// Android delivers the click after ACTION_UP, and the touch listener has already
			// recorded the up time and position by then. That lets the swipe test below stop a
			// swipe that ends on a row from also opening that row.
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// This is the same swipe test the touch listener runs. When it passes, the
				// activity closes instead of treating the lift as a tap.
				if(((upTime - downTime) < 300 ) && ((upX - downX) > 190) && (Math.abs(upY - downY) < 100) ){
					finish();	
				}else{
					// The row is read through the list's current adapter, which was built from
					// searchResults_searcher. The position therefore indexes the filtered list,
					// not the full download.
					bean = (UnRegesteredPodcastBean) listView.getItemAtPosition(position);
					// Marks the bean's type as "PC" before it is handed on through the singleton.
					bean.setTypeRss("PC");
					CommonUtil.getInstance().setBeanstatic(bean);
					CommonUtil.getInstance().setPodcastAddr(bean.getLink());
					// This flag stays true while this activity lives; onDestroy sets it back to
					// false.
					CommonUtil.getInstance().setSubmintYN(true);
					Intent intent = new Intent(AddPodcastList.this,IndivitualPodcastInfoActivity.class);
					startActivity(intent);
					overridePendingTransition(	R.anim.leftin,
												R.anim.leftout);
					
				}
			}
		} );
		/* :: touchMotion listener :: :: ::
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		listView.setOnTouchListener(new View.OnTouchListener(){
			// The touch listener only observes: it records down and up data for the swipe test and
			// returns false, so the list still scrolls and delivers clicks.
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
			      case MotionEvent.ACTION_DOWN:
			    	  // The up values are cleared on each new press. With upX = 0, upX - downX is
			    	  // at most 0 for a press inside the list, so the swipe test cannot pass
			    	  // during the gesture, even though upTime - downTime is negative and passes
			    	  // the time test.
			    	  downTime =0;
						downX =0;
						upTime =0;
						upX =0;
						// Time start 
			    	  	downTime = System.currentTimeMillis();
			          // Touch start position
			          downX = event.getX();
			          // downY and upY are not reset, but downY is overwritten here and upY is
			          // overwritten on the next ACTION_UP before the values that matter are
			          // compared.
			          downY = event.getY();
			          break;
			      case MotionEvent.ACTION_MOVE:
			          break;
			      case MotionEvent.ACTION_UP:
			          // Time end
			    	  upTime = System.currentTimeMillis();
			          // Touch end position
			          upX = event.getX();
			          upY = event.getY();
			          break;
			      case MotionEvent.ACTION_CANCEL:
			          break;
				}
				//a quick swipe to the right closes the activity
				if(((upTime - downTime) < 300 ) && ((upX - downX) > 190) && (Math.abs(upY - downY) < 100) ){
					finish();	
				}
				// Returning false leaves the event to the ListView, so scrolling, fast scroll and
				// item clicks keep working.
				return false;
			}
		});
		//ListView Scroll
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Stores the latest AbsListView scroll-state constant in the public static
					// field on every change.
					SCROLL_STATE = scrollState;
					// The id check keeps the direction tracking tied to this list.
					if (view.getId() == listView.getId()) {
						final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
						// The direction is decided only when the scroll state changes, by
						// comparing the first visible position with the one seen at the previous
						// change. The onScroll callback is left empty.
						if (currentFirstVisibleItem > mLastFirstVisibleItem) {
							mIsScrollingUp = false;
						
						} else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
							mIsScrollingUp = true;
						}
						mLastFirstVisibleItem = currentFirstVisibleItem;
					}
				}
					@Override
				public void onScroll(	AbsListView view,
									int firstVisibleItem,
									int visibleItemCount,
									int totalItemCount) {
				}
		});
		/* :: download the list :: :: ::
		 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
		createThreadAndDialog();
	}
	
	/* :: When activity Destroyed related stuff full destroy :: :: ::
	 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	@Override
	public void onDestroy(){
		// Teardown ends here. The shared submit flag is cleared, an open loading dialog is
		// dismissed so its window is not left attached to a finished activity, and PropertyDB is
		// closed, which also releases the db handle taken from it.
		super.onDestroy();
		CommonUtil.getInstance().setSubmintYN(false);
		if(loagindDialog != null){
			loagindDialog.dismiss();
		}
		if(proDB != null){proDB.close();}
		if(cursor != null){cursor.close();}
		
		
	}
	
	
	/* :: menu create :: :: ::
	 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
		 
		 //Menu item
		 menu.add(Menu.FIRST, Menu.FIRST, Menu.FIRST, "").setIcon(R.drawable.settings_icon);
		 
		 // A single item is added with an empty title, so it shows only the settings icon. The
		 // super call supplies the return value that decides whether the menu is shown.
		 return super.onCreateOptionsMenu(menu);
	 }
	 /* :: menu item selected :: :: :: :: *
	  * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {

			// The clicked item is not checked, so any menu selection opens SetupActivity.
			Intent intent = new Intent(AddPodcastList.this, SetupActivity.class);
			startActivity(intent);
		 
		 // Returning true marks the selection as handled.
		 return true;
	 }
	 
	 
	 /**
	  * Required by DialogInterface.OnDismissListener; it takes no action.
	  */
	 public void onDismiss(DialogInterface dialog) {
			
			
	}
	 
	/* :: LodingScreen :: :: :: :: *
	 * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	 void createThreadAndDialog(){
	 
		//LodingScreen and Thread start
		loagindDialog = new UProgressDialog(AddPodcastList.this);
		// The window feature is requested before show() because Android accepts
		// requestWindowFeature only before the dialog's content is set.
		loagindDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The loading dialog is shown on the main thread before the worker starts, so it is
	    // already visible while the fetch runs.
	    loagindDialog.show();
	        
	    // The fetch and the connection check run on a plain worker thread. Results reach the UI
	    // only through the three Handlers below, which were created on the main thread.
	    Thread thread = new Thread(new Runnable() {
	            public void run() {
	            	paser = new CategoryFullJsonPaser();
		    		// A null return means no list was produced. Any non-null list, even an empty
		    		// one, goes on to the success path.
		    		searchResults = paser.execute(countyCD);
		  	            
		    		// The connection state is checked after the fetch and only chooses which toast
		    		// explains a null result. A non-null list is shown even when the device
		    		// reports no connection.
		    		internetYN = new ConnectionChecker(AddPodcastList.this).checkAllConnection() == 1;
		    		// Offline with no data shows the offline toast; online with no data shows the
		    		// download-failure toast. Both then close the activity.
		    		if(!internetYN){
		    		if(searchResults == null){
		    			offlineToastHandler.sendEmptyMessage(0);
		    			finish();
		    			return ;
		    			}
		    		}else{
		    		// The return stops handler.sendEmptyMessage from running, so setList is never
		    		// reached with nothing to show. The loading dialog in this path is left for
		    		// onDestroy to dismiss.
		    		if(searchResults == null){
		    			failedDownloadToastHandler.sendEmptyMessage(0);
		    			finish();
		    			return ;
		    			}
		    		}
	            	
	            	// Only this message leads to the list being shown. The 0 is not read by the
	            	// receiving handler.
	            	handler.sendEmptyMessage(0);
	            	if(loagindDialog !=null){
	            		loagindDialog.dismiss();
	            	}
	            	
	            }
	        });
	        thread.start();
	 }
	 
	
	 
	//Shows the whole list once loading has finished
	 private Handler handler = new Handler(){ 
		 // These Handlers are field initializers, so they are created along with the activity on
		 // the main thread and bind to its looper. handleMessage can therefore touch views even
		 // though the message comes from the worker.
		 @Override
		 public void handleMessage(Message msg){
			 // Shows the full download through the category and text filters. Whatever is already
			 // typed in the search field filters the first list shown.
			 setList("ALL");
			 // The search field is switched on only once data has been loaded.
			 searchEdit.setEnabled(true);
			 // Dialog.dismiss does nothing on a dialog already dismissed, so it makes no
			 // difference whether this call or the worker's comes first.
			 loagindDialog.dismiss();
		 }
	 };
	 
	 
	//Offline notice
	 private Handler offlineToastHandler = new Handler(){ 
		 @Override
		 public void handleMessage(Message msg){
			 	// Runs on the main thread, as Toast requires. It is posted just before the worker
			 	// finishes the activity.
			 	Toast.makeText(AddPodcastList.this, 
			 			getResources().getString(R.string.offline_call), 
			 			Toast.LENGTH_LONG).show();
				
		 }
	 };
	 //Download failure notice
	 private Handler failedDownloadToastHandler = new Handler(){ 
		 @Override
		 public void handleMessage(Message msg){
			 
			 	// This toast covers the case where the device reports a connection but the fetch
			 	// still returned no list.
			 	Toast.makeText(AddPodcastList.this, 
			 				   getResources().getString(R.string.faile_download_list), 
			 				   Toast.LENGTH_LONG).show();
				
		 }
	 };
	 /* :: split listQuery by Category from Collection of searchResults :: :: ::
	  * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	private void setList(String key){
		// Rebuilds the list for one category key: it narrows searchResults into categoryResults,
		// applies the search text, and installs a new adapter. While searchResults is null it
		// changes nothing, and the previous adapter stays.
		int i = 0;
			if(searchResults != null){
			
				categoryResults = new ArrayList<UnRegesteredPodcastBean>();
			
				// Example: with rows keyed "a", "c", "-c" and key "c", only the second row is
				// copied. With "ALL" all three pass.
				if(!key.equals("ALL")){
					// The loop copies matches in index order, so the category list keeps the order
					// of the download.
					while(searchResults.size() > i){
				
						// getCategoryKey() is called on every row, and equals is case-sensitive
						// with no trimming.
						if(searchResults.get(i).getCategoryKey().equals(key)){
							categoryResults.add(searchResults.get(i));
						}
						i++;
					}
				} else { //AllList
					// "ALL" makes categoryResults the same list object as searchResults rather
					// than a copy. The ArrayList created above is dropped in this case.
					categoryResults = searchResults;
				}
				
				// The text filter must run after categoryResults is set, because it reads that
				// field to build searchResults_searcher.
				searchEditchecker();

				// The adapter always gets the text-filtered list, never categoryResults directly.
				adapter = new AddPodcastListBaseAdapter(AddPodcastList.this, searchResults_searcher);
				listView.setAdapter(adapter);
			}
			return;
			
	}
	/* :: filter the category list by search text in title or author :: :: ::
	  * :-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:-:*/
	@SuppressLint("DefaultLocale")
	private void  searchEditchecker(){
		// This always builds a fresh searchResults_searcher, even when nothing matches. If
		// categoryResults is still null (no download yet), the result is an empty list, so the
		// adapter gets an empty list instead of null.
		int i = 0;
		// A new list is allocated on each call, so rows from an earlier filter never carry over.
		searchResults_searcher = new ArrayList<UnRegesteredPodcastBean>();
		// With an empty search text, indexOf("") returns 0 for every title, so each row of
		// categoryResults matches and the whole category is shown.
		if( (categoryResults != null) && (!searchEdit.getText().equals("")) ){
			while(categoryResults.size() > i){
				// A row matches when the lower-cased query appears anywhere in its lower-cased
				// title or author. For example, "Tech" becomes "tech", and
				// "MyTechShow".toLowerCase() contains it at index 2, so that row is kept.
				if(	( categoryResults.get(i).getTitle().toLowerCase().indexOf("" + searchEdit.getText().toString().toLowerCase()) != -1  )
						|| ( categoryResults.get(i).getAutorh().toLowerCase().indexOf("" + searchEdit.getText().toString().toLowerCase()) != -1  )){
					
					searchResults_searcher.add(categoryResults.get(i));
				}
				i++;
			}
		}
	}
	

	@Override
	public void finish(){
		// Every finish() call, including the swipe close and the worker's failure paths, goes
		// through this override.
		super.finish();
		// overridePendingTransition has to follow super.finish() to replace the exit animation
		// with the rightout/rightin pair.
		overridePendingTransition(R.anim.rightout,
								  R.anim.rightin);
	}
	 public void finishWithoutTransition(){
		// Calls Activity.finish directly and skips the override above, so the caller's own pending
		// transition stays in effect.
		super.finish();
	 }

}
