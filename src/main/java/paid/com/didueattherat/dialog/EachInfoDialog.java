/*
 * Shows an options dialog for the episode held in Mp3List.service_fib: a spinner picks a timer
 * length, one button shares the episode as plain text through the system chooser, another sends it
 * as a KakaoTalk link, and a cancel button closes it. The timer choice is stored as a string
 * property in the given database under KILLTIMER. It is read back through timeMatcher when the
 * dialog opens and written through reverseTimerMatcher on each selection, so both methods must
 * follow the spinner's entry order.
 */
package paid.com.didueattherat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.kakao.KakaoLink;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoTalkLinkMessageBuilder;

import java.util.ArrayList;
import java.util.List;

import paid.com.didueattherat.Mp3List;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.bean.PodCastInfoBean;
import paid.com.didueattherat.lib.base.util.U;
import paid.com.didueattherat.service.MusicService;
import paid.com.didueattherat.util.CommonUtil;

public class EachInfoDialog extends Dialog{
	/**
	 * Read once when the dialog is constructed, so an open dialog keeps this reference even if
	 * Mp3List.service_fib is reassigned later; both share handlers check it for null first.
	 */
	private FileInfoBean fib = Mp3List.service_fib;
	
	private Context context;
	private PodCastInfoBean mPodCastInfoBean = null;
	
	private KakaoLink kakaoLink;
	private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
	private SQLiteDatabase db;
	private String killTimerKey = "KILLTIMER";
	
	public EachInfoDialog(Context context, PodCastInfoBean mPodCastInfoBean, String countyCD, SQLiteDatabase db) {
		super(context);
		this.context = context;
		this.mPodCastInfoBean = mPodCastInfoBean;
		this.db = db;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eachinfo_dialog);
		setTitle(fib.getTitle());
		final Spinner spinner = (Spinner) findViewById(R.id.spinner);
		Button cancel_btn = (Button) findViewById(R.id.cancel_btn);
		Button sharesingle = (Button) findViewById(R.id.sharesingle);
		Button kakaosingle = (Button) findViewById(R.id.kakaosingle);
		// The KakaoTalk button is hidden unless that messenger's service, looked up by this
		// service name, is running on the device.
		if(!U.isServiceAlive(context, "com.kakao.talk.service.MessengerService")){
			kakaosingle.setVisibility(View.GONE);
		}
		
		// Entry order is part of the stored format: position i here is what timeMatcher returns
		// and reverseTimerMatcher takes, from 0 ("0") to 5 ("120").
		List<String> categories = new ArrayList<String>();
		categories.add(context.getString(R.string.fmins));
		categories.add(context.getString(R.string.amins));
		categories.add(context.getString(R.string.bmins));
		categories.add(context.getString(R.string.cmins));
		categories.add(context.getString(R.string.dmins));
		categories.add(context.getString(R.string.emins));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item , categories);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
		
		String time = CommonUtil.getInstance().getProperty(db, killTimerKey);
		spinner.setSelection(timeMatcher(time));
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is turned back into the stored string, for example position 3
				// becomes "30", and MusicService.KILL_TILE is raised only after the write.
				String timer = reverseTimerMatcher(spinner.getSelectedItemPosition());
				CommonUtil.getInstance().setProperty(db, killTimerKey, timer);
				MusicService.KILL_TILE = true;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		try {
			kakaoLink = KakaoLink.getKakaoLink(context);
			kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
		} catch (KakaoParameterException e) {
			e.printStackTrace();
			// Without a link client there is nothing to send through.
			kakaosingle.setVisibility(View.GONE);
		}
		
		sharesingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPodCastInfoBean != null){
					if(fib != null){
						// Example: podcast title "Show", episode title "Ep1" and guid g give the
						// text "#RP_Player Show-Ep1 g".
						String text = "#RP_Player "+mPodCastInfoBean.getTitle()+"-"+fib.getTitle()+" "+fib.getOriginGuid(); 
				        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				        sharingIntent.setType("text/plain");
				        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
				        context.startActivity(Intent.createChooser(sharingIntent, "Share using.."));
					}
				}
			}
		});
		
		kakaosingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mPodCastInfoBean != null){
					if(fib != null){
						sendKakaoTalkLink();
						// A fresh builder is taken after each send, so the next message starts
						// from a new builder rather than the one already used.
						kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();
					}
				}
			}
		});
		
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	private void sendKakaoTalkLink(){
		try {	
			// The podcast title here comes from the episode bean itself, not from mPodCastInfoBean
			// as in the plain share, and the image is requested at 200 by 200. A
			// KakaoParameterException only prints its trace, and nothing is sent.
			kakaoTalkLinkMessageBuilder.addText(fib.getPdocastTitle()+"-"+fib.getTitle()+"- "+fib.getOriginGuid());
			kakaoTalkLinkMessageBuilder.addImage(fib.getMainImgAddr(), 200, 200);
			kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder.build(), context);
		} catch (KakaoParameterException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Matches exact strings only: "10", "20", "30", "60" and "120" give 1 to 5, while null, "0" or
	 * any other value such as "15" gives 0.
	 */
	private int timeMatcher(String time){
		int position = 0;
		if(time != null){
			if(time.equals("10")){
				position = 1;
			}else if(time.equals("20")){
				position = 2;
			}else if(time.equals("30")){
				position = 3;
			}else if(time.equals("60")){
				position = 4;
			}else if(time.equals("120")){
				position = 5;
			}
		}
		
		return position;
	}
	
	/**
	 * Inverse of timeMatcher; any position outside 0 to 5 also maps to "0".
	 */
	private String reverseTimerMatcher(int position){
		return (position == 0) ? "0" :  (position == 1) ? "10" :  (position == 2) ? "20" :  (position == 3) ? "30" : (position == 4) ? "60" : (position == 5) ? "120" : "0";
	}
}
