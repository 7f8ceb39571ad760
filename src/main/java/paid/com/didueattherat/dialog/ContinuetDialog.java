/*
 * Offers the continuous-play modes as tappable rows, each bound by setChoice to one CommonUtil
 * constant and one drawable. A tap writes the constant under CONTINUE_TITLE through the caller's
 * database, gives the caller's continue button that background, and dismisses the dialog. The two
 * file-only rows are hidden for the downloaded list whether setDownloadedList runs before or after
 * onCreate.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import paid.com.didueattherat.R;
import paid.com.didueattherat.util.CommonUtil;

/**
 * 
 * 연속재생 방식 선택 다이얼로그 클래스
 * A choice stores the continuePlay property that MusicService reads when an episode ends, and
 * gives the player's continue button the matching background.
 */
public final class ContinuetDialog extends Dialog {

	/**
	 * The database and button belong to the caller; this dialog neither opens nor closes the
	 * database.
	 */
	private SQLiteDatabase db = null;
	private Button continueButton = null;
	/**
	 * Set by setDownloadedList; the downloaded list holds only files, so the file-only choices
	 * are left out there.
	 */
	private boolean downloadedList = false;
	private View llRepeatDnFile = null;
	private View llRepeatUpFile = null;

	public ContinuetDialog(Context context, SQLiteDatabase db, Button continueButton) {
		super(context);
		this.db = db;
		this.continueButton = continueButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.continue_dialog);

		setChoice(findViewById(R.id.ll_repeat_no), CommonUtil.CONTINUE_NONE, R.drawable.continue_no);
		setChoice(findViewById(R.id.ll_repeat_dn), CommonUtil.CONTINUE_DOWN, R.drawable.continue_dn);
		setChoice(findViewById(R.id.ll_repeat_up), CommonUtil.CONTINUE_UP, R.drawable.continue_up);

		llRepeatDnFile = findViewById(R.id.ll_repeat_dn_file);
		llRepeatUpFile = findViewById(R.id.ll_repeat_up_file);
		setChoice(llRepeatDnFile, CommonUtil.CONTINUE_DOWN_FILE, R.drawable.continue_dn_file);
		setChoice(llRepeatUpFile, CommonUtil.CONTINUE_UP_FILE, R.drawable.continue_up_file);

		if (downloadedList) {
			hideFileChoices();
		}
	}

	/**
	 * Called by the downloaded list, after or before show().
	 */
	public void setDownloadedList() {
		downloadedList = true;
		// The row views exist only after onCreate. Before that, only the flag is set, and onCreate
		// hides the rows.
		if (llRepeatDnFile != null) {
			hideFileChoices();
		}
	}

	private void hideFileChoices() {
		llRepeatDnFile.setVisibility(View.GONE);
		llRepeatUpFile.setVisibility(View.GONE);
	}

	/**
	 * A tap stores the value, shows its background on the continue button and closes the dialog.
	 */
	private void setChoice(View row, final String value, final int backgroundId) {
		// value and backgroundId are final so the listener can capture each row's own pair.
		row.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtil.getInstance().setProperty(db, CommonUtil.CONTINUE_TITLE, value);
				continueButton.setBackgroundResource(backgroundId);
				dismiss();
			}
		});
	}

}
