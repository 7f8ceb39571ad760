/*
 * Builds and refreshes the cover-flow fragment of radio categories and passes its scroll events on
 * to the outer listener. Each create or resume rebuilds the bean list from RadioModelCreator and
 * hands it to the fragment. The private listener drops beans of type "999" and forwards the rest
 * to the MainActToBottomConEvent given to setEvent, so setEvent must be called before the user
 * scrolls.
 */
package paid.com.didueattherat.radio.bottomfrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.lib.base.view.frag.PFragControl;
import paid.com.didueattherat.lib.base.view.frag.PFragment;

public class RadioBottonControl extends PFragControl{

	private MainActToBottomConEvent mMainActToBottomConEvent;
	private RadioBottonFrag frag;
	private ArrayList<RadioInfoBean> beans;
	
	public RadioBottonControl(Context context){
		super(context);	
	}

	public PFragment forFragCreate() {
		reData();
		frag = RadioBottonFrag.with(beans);
		frag.setEvent(mIFragtoControlEvent);
		return pOnCreate(frag);
	}

	public PFragment forFragResume() {
		// The first resume with no fragment falls back to full creation. Later resumes refill the
		// existing fragment with a freshly built list.
		return this.frag==null? forFragCreate()
				: pOnResume(frag.withView(reData()));
	}
	
	private ArrayList<RadioInfoBean> reData(){
		beans = new RadioModelCreator().dummyResult(pCon);
		return beans;
	}
	public void setEvent(MainActToBottomConEvent newMainActToBottomConEvent){
		mMainActToBottomConEvent = newMainActToBottomConEvent;
	}
	@Override
	public void abCallback() {

	}
	
	public interface MainActToBottomConEvent{
 		public void scrolling(RadioInfoBean bean);
 		public void scrollSelected(RadioInfoBean bean);
 	}
	private RadioBottonFrag.IFragtoControlEvent mIFragtoControlEvent = new RadioBottonFrag.IFragtoControlEvent() {
		
		@Override
		public void scrolling(RadioInfoBean bean) {
			if (!bean.getType().equals("999")) {
				mMainActToBottomConEvent.scrolling(bean);	
			}
		}

		@Override
		public void scrollSelected(RadioInfoBean bean) {
			if (!bean.getType().equals("999")) {
				mMainActToBottomConEvent.scrollSelected(bean);	
			}
	
		}
	};
}
