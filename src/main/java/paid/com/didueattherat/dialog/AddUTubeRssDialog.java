/*
 * Lets the user type a YouTube search word or channel name, mark which it is with a radio group,
 * and save it as a feed row in the RSSLIST table. onCreate opens a writable database through
 * PropertyDB and wires the add and cancel buttons. Add trims the text, maps the radio choice to a
 * videotype and calls addYouTube. addYouTube builds the feed address, refuses duplicate titles and
 * inserts the row. The dialog closes only after a successful insert, and onStop closes the helper
 * and any cursor left open.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import paid.com.didueattherat.R;
import paid.com.didueattherat.properties.PropertyDB;

/**
 * 
 * YouTube 검색어/채널 추가 다이얼로그 클래스
 * Adds the typed search word or channel to RSSLIST the way AddYouTubeList adds a row of its list.
 */
public final class AddUTubeRssDialog extends Dialog {

	/** videotype of a search word (the videos feed); AddYouTubeList uses the same value. */
	private static final String TYPE_WORD = "2";
	/** videotype of a channel (the uploads feed), as VideoXmlpaser reads it. */
	private static final String TYPE_CHANNEL = "5";

	private Context context;
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	/**
	 * This is a field so that onStop can close it; addYouTube closes it and sets it back to null
	 * right after its count is read.
	 */
	private Cursor cursor = null;

	private EditText titleInput;
	private RadioGroup radioGroup;

	public AddUTubeRssDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (proDB != null)
			proDB.close();

		if (cursor != null)
			cursor.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rss_dialog);
		setTitle(context.getString(R.string.add_youtube_btn_txt));

		titleInput = (EditText) findViewById(R.id.edittext);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);

		proDB = new PropertyDB(context);
		// Opened on create; proDB is closed in onStop.
		db = proDB.getWritableDatabase();

		Button btnAdd = (Button) findViewById(R.id.add_youtube_btn);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String title = titleInput.getText().toString().trim();
				// An empty entry does nothing and leaves the dialog open.
				if (title.equals("")) {
					return;
				}
				// Any state other than the channel button being checked, including no choice at
				// all, counts as a search word.
				String type = radioGroup.getCheckedRadioButtonId() == R.id.radio_channel ? TYPE_CHANNEL : TYPE_WORD;
				if (addYouTube(title, type)) {
					dismiss();
				}
			}
		});

		Button btnCancel = (Button) findViewById(R.id.cancel_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Builds the feed address as AddYouTubeList does and stores the row under "YouTube:" + title.
	 * A title already in RSSLIST is refused with a toast, and false is returned.
	 */
	private boolean addYouTube(String title, String type) {
		String encodedTitle = "";
		// Spaces, tabs and newlines are removed before encoding, as in AddYouTubeList.
		try {
			// For example, "my channel" becomes "mychannel" before encoding. Other characters are
			// percent-encoded as UTF-8, which Java always supports.
			encodedTitle = URLEncoder.encode(title.replaceAll(" ", "").replaceAll("\t", "").replaceAll("\n", ""), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String addr;
		if (type.equals(TYPE_CHANNEL)) {
			/** Feed of the user's uploads. */
			addr = "http://gdata.youtube.com/feeds/base/users/"
					+ encodedTitle + "/uploads";
		} else {
			/** Feed of the videos for the word. */
			addr = "http://gdata.youtube.com/feeds/base/videos/-/"
					+ encodedTitle
					+ "?orderby=published&alt=rss"
					+ "&client=ytapi-youtube-rss-redirect&v=2";
		}

		// The stored title keeps the inner spaces that the address drops. "my channel" is saved as
		// "YouTube:my channel", and the duplicate check compares against that full title.
		String rssTitle = "YouTube:" + title;
		cursor = db.rawQuery("select rsstitle from RSSLIST where rsstitle = ?", new String[] { rssTitle });
		boolean existed = cursor.getCount() >= 1;
		cursor.close();
		cursor = null;
		if (existed) {
			Toast.makeText(context, context.getText(R.string.rssexisted), Toast.LENGTH_SHORT).show();
			return false;
		}

		ContentValues row = new ContentValues();
		row.put("rsstitle", rssTitle);
		// There is no author; like an empty author in AddYouTubeList it is stored as blanks.
		row.put("rsssubtitle", "                     ");
		row.put("addr", addr);
		// Every row this dialog adds gets typerss "UT"; videotype alone tells a word from a
		// channel.
		row.put("typerss", "UT");
		row.put("videotype", type);
		db.insert("RSSLIST", null, row);
		Toast.makeText(context, context.getText(R.string.added), Toast.LENGTH_SHORT).show();
		return true;
	}

}
