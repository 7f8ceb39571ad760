/*
 * Asks how to fetch one episode, with the file's title as the dialog title. Each of the two choice
 * buttons stores a result code, calls the listener kept by setOnDismissListener, and then
 * dismisses. Cancel does the same but leaves the code at 0. The caller can then read getResult,
 * getPosition and getView to act on the list row it passed in. The podcast's streaming flag can
 * hide one of the two choices.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;

/**
 * 
 * 다운로드 방식 선택 다이얼로그 클래스
 */
public final class SelectDownloadingDialog extends Dialog {
	
	private FileInfoBean fib = null;
	private PodCastInfoBean bean = null;
	
	private DialogInterface.OnDismissListener dismissListener;
	/**
	 * Index of the caller's row, handed back unchanged by getPosition.
	 */
	private int positon = -1;
	private View rowView = null;
	/**
	 * 0 = no choice (cancel), 1 = server_downbtn, 2 = p2p_down_btn.
	 */
	private int intResult = 0;

	public SelectDownloadingDialog(Context context, FileInfoBean fib, PodCastInfoBean bean, int positon, View rowView) {
		super(context);
		this.fib = fib;
		this.bean = bean;
		this.positon = positon;
		this.rowView = rowView;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dowloading_dialog);
		setTitle(fib.getTitle());
		Button btnDown = (Button) findViewById(R.id.server_downbtn);
		btnDown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intResult = 1;
				
				// The listener is called before dismiss(), so getResult already returns the new
				// code when it runs.
				if (dismissListener != null)
					dismissListener.onDismiss(SelectDownloadingDialog.this);
				
				dismiss();
			}
		});
		
		Button btnStream = (Button) findViewById(R.id.p2p_down_btn);
		btnStream.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intResult = 2;
				
				if (dismissListener != null)
					dismissListener.onDismiss(SelectDownloadingDialog.this);
				
				dismiss();
			}
		});
		
		// "n" hides p2p_down_btn and "o" hides server_downbtn. Null or any other value shows both.
		if(bean.getStreaming() != null && bean.getStreaming().equals("n")){
			btnStream.setVisibility(View.GONE);
		}else if(bean.getStreaming() != null && bean.getStreaming().equals("o")){
			btnDown.setVisibility(View.GONE);
		}
		
		Button cancelButton = (Button) findViewById(R.id.download_cancel_btn);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dismissListener != null)
					dismissListener.onDismiss(SelectDownloadingDialog.this);
				
				dismiss();
			}
		});
	}
	
	/**
	 * Only stores the listener and does not pass it to Dialog. It therefore fires only from the
	 * three button handlers, not when the dialog is closed by back or an outside touch.
	 */
	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener l) {
		this.dismissListener = l;
	}
	
	public int getResult(){
		return this.intResult;
	}
	
	public int getPosition(){
		return this.positon;
	}
	
	public View getView(){
		return this.rowView;
	}

}
