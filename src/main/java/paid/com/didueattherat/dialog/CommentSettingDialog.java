/*
 * Edits the commenter's nickname and gender, which are kept as properties in the PropertyDB
 * database. onCreate opens a writable database and fills the name box and gender marks from the
 * stored values through CommonUtil. It then wires the buttons. The gender buttons only change the
 * in-memory sex field and redraw the marks, while save checks both fields and then writes them.
 * Cancel, or closing the dialog any other way, leaves the stored values unchanged, and onStop
 * closes the helper.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.properties.PropertyDB;
import paid.com.didueattherat.util.CommonUtil;

/**
 * 
 * 댓글 닉네임/성별 설정 다이얼로그 클래스
 * Stores the NICKNAME and SEX properties ("10" boy, "11" girl) that CommentDialog sends with a
 * comment.
 */
public final class CommentSettingDialog extends Dialog {

	private static final String NICK_NAME = "NICKNAME";
	private static final String SEX = "SEX";
	private static final String SEX_BOY = "10";
	private static final String SEX_GIRL = "11";

	private Context context;
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;

	private EditText et_name;
	private ImageButton imb_boy, imb_girl;
	/** "10", "11", or any other stored value while no gender is chosen. */
	private String sex = "";

	/**
	 * The podcast is taken as CommentDialog passes it; the settings are the same for every
	 * podcast.
	 */
	public CommentSettingDialog(Context context, PodCastInfoBean pob) {
		super(context);
		this.context = context;
	}

	@Override
	public void onStop() {
		super.onStop();

		if (proDB != null)
			proDB.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_setting_dialog);

		proDB = new PropertyDB(context);
		// Opened on create; proDB is closed in onStop.
		db = proDB.getWritableDatabase();

		et_name = (EditText) findViewById(R.id.comment_t_name);
		imb_boy = (ImageButton) findViewById(R.id.imb_boy);
		imb_girl = (ImageButton) findViewById(R.id.imb_girl);

		// getProperty stores and returns "FIRST" for a name never set; that shows as an empty box.
		String nick = CommonUtil.getInstance().getProperty(db, NICK_NAME);
		if (nick != null && !nick.equals("FIRST")) {
			et_name.setText(nick);
		}
		// The stored value is used as-is. Anything other than "10" or "11" shows neither mark and
		// fails the save check until a gender button is tapped.
		sex = CommonUtil.getInstance().getProperty(db, SEX);
		showSex();

		imb_boy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap only updates the field and the marks; nothing is written until save.
				sex = SEX_BOY;
				showSex();
			}
		});

		imb_girl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sex = SEX_GIRL;
				showSex();
			}
		});

		Button btnSave = (Button) findViewById(R.id.send_comment_btn);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				// Nothing is stored and the dialog stays open until both a name and a gender are
				// given, with the same hints CommentDialog shows.
				if (name.length() == 0) {
					CommonUtil.getInstance().showToast(context, R.string.input_nick);
					return;
				}
				if (!SEX_BOY.equals(sex) && !SEX_GIRL.equals(sex)) {
					CommonUtil.getInstance().showToast(context, R.string.input_gender);
					return;
				}
				// Both properties are written only after both checks pass, so a saved name is
				// never stored without a gender.
				CommonUtil.getInstance().setProperty(db, NICK_NAME, name);
				CommonUtil.getInstance().setProperty(db, SEX, sex);
				dismiss();
			}
		});

		Button btnCancel = (Button) findViewById(R.id.send_cancel_btn);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The chosen gender's button gets the same "ok" mark CommentDialog gives a chosen emoticon.
	 */
	private void showSex() {
		// Both backgrounds are set on every call, so switching from boy to girl also clears the
		// boy mark.
		imb_boy.setBackgroundResource(SEX_BOY.equals(sex) ? R.drawable.ok : R.drawable.thumb_transparent);
		imb_girl.setBackgroundResource(SEX_GIRL.equals(sex) ? R.drawable.ok : R.drawable.thumb_transparent);
	}

}
