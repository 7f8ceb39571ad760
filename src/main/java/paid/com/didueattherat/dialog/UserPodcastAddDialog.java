package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import paid.com.didueattherat.IndivitualPodcastInfoActivity;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.UnRegesteredPodcastBean;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;

/**
 * 
 * RSS 추가 다이얼로그 클래스
 */
public final class UserPodcastAddDialog extends Dialog {

	private List<UnRegesteredPodcastBean> searchResults = null;

	private DialogInterface.OnDismissListener dismissListener;

	private EditText addressInput;
	Context context;
	private int intResult = 0;
	private Intent intent = null;

	public PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private ContentValues row = null;
	private Cursor cursor = null;
	private boolean goodurl = false;
	private CheckBox submitCheckBox = null;

	public UserPodcastAddDialog(Context context,
			List<UnRegesteredPodcastBean> searchResults) {
		super(context);
		this.context = context;
		this.searchResults = searchResults;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (proDB != null)
			proDB.close();

		if (cursor != null)
			cursor.close();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_podcast_add_dialog);
		setTitle(context.getString(R.string.user_rss_add));

		submitCheckBox = (CheckBox)findViewById(R.id.checkbox);
		
		addressInput = (EditText) findViewById(R.id.edittext);
		addressInput.setText("http://");
		proDB = new PropertyDB(context);
		db = proDB.getWritableDatabase();
		Button addButton = (Button) findViewById(R.id.btn_add);
		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String address = ("" + addressInput.getText()).replaceAll(" ", "")
						.replaceAll("\t", "").replaceAll("\n", "");

				CommonUtil.getInstance().setPodcastAddr(address);
				// The flag is reset first, so no early return leaves an earlier true value in
				// place.
				CommonUtil.getInstance().setSubmintYN(false);
				if (!CommonUtil.getInstance().getPodcastAddr().equals("")) {
					try {
						goodurl = true;
						// Only checks that the address parses as a URL
						new URL(CommonUtil.getInstance()
								.getPodcastAddr());
					} catch (MalformedURLException e) {
						goodurl = false;

						e.printStackTrace();
					}

					// With no list to compare against, the dialog just closes without opening the
					// detail screen, while the address stays stored on CommonUtil.
					if (searchResults == null) {
						dismiss();
					} else {
						if (goodurl) {
							for (int i = 0; searchResults.size() > i; i++) {
								if (searchResults
										.get(i)
										.getLink()
										.indexOf(
												address) != -1) {
									Toast toast = Toast.makeText(context,
											context.getText(R.string.err_existed),
											Toast.LENGTH_SHORT);
									toast.show();
									return;
								}
							}
							// The checkbox sets the submit flag only once the address is well
							// formed and new.
							if(submitCheckBox.isChecked()){
								CommonUtil.getInstance().setSubmintYN(true);
							}else{
								CommonUtil.getInstance().setSubmintYN(false);
							}
							// The dialog is not dismissed on this path, so it stays behind the
							// started activity.
							Intent intent = new Intent(context,
									IndivitualPodcastInfoActivity.class);

							context.startActivity(intent);

						} else {
							// An address the URL constructor rejects, such as "htp:/x" with an
							// unknown protocol, shows err_nothttp and keeps the dialog open for
							// editing.
							CommonUtil.getInstance().setSubmintYN(false);
							Toast toast = Toast
									.makeText(
											context,
											context.getText(R.string.err_nothttp),
											Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
					}
				}
			}
		});

		Button cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
	}

	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		// The listener is both stored and registered with Dialog, so it fires on every dismissal,
		// including cancel and the null-list case.
		this.dismissListener = l;
		super.setOnDismissListener(l);
	}

}
