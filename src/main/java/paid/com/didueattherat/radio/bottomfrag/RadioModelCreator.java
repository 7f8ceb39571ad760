/*
 * Builds the fixed list of radio categories for the bottom cover flow: a leading prompt card of
 * type 997, followed by seventeen category cards with types 1 to 17. Each category takes its label
 * from a string resource through the given context, its picture from a drawable and its link from
 * a constant on the CommonUtil singleton. A new list is built on every call, so each caller gets
 * its own list.
 */
package paid.com.didueattherat.radio.bottomfrag;

import android.content.Context;

import java.util.ArrayList;

import paid.com.didueattherat.R;
import paid.com.didueattherat.util.CommonUtil;

public class RadioModelCreator {
	/**
	 * pCon must not be null because every category label is read with getString. Since the prompt
	 * card fills index 0, a category's list index equals its type; for example, index 5 holds type
	 * 5.
	 */
	public ArrayList<RadioInfoBean> dummyResult(Context pCon) {
		ArrayList<RadioInfoBean> beans = new ArrayList<RadioInfoBean>();
		// Type 997 is skipped by RadioCenterControl.pushBean, so landing on this card neither
		// stores a category nor starts the radio service.
		beans.add(new RadioInfoBean("Scroll to select a","-",997,R.drawable.toright,""));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_all),"desc1",1,R.drawable.itunes_all,CommonUtil.getInstance().ITUNES_ALL));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_art),"desc2",2,R.drawable.itunes_art,CommonUtil.getInstance().ITUNES_ART));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_business),"desc3",3,R.drawable.itunes_business,CommonUtil.getInstance().ITUNES_BUSSNESS));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_comedy),"desc4",4,R.drawable.itunes_comedy,CommonUtil.getInstance().ITUNES_COMEDY));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_education),"desc5",5,R.drawable.itunes_education,CommonUtil.getInstance().ITUNES_EDUCATION));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_game),"desc6",6,R.drawable.itunes_game,CommonUtil.getInstance().ITUNES_GAME));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_gorvenment),"desc7",7,R.drawable.itunes_gorvenment,CommonUtil.getInstance().ITUNES_GORVERNMENT));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_health),"desc8",8,R.drawable.itunes_health,CommonUtil.getInstance().ITUNES_HEALTH));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_kids),"desc9",9,R.drawable.itunes_kids,CommonUtil.getInstance().ITUNES_KIDS));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_music),"desc10",10,R.drawable.itunes_music,CommonUtil.getInstance().ITUNES_MUSIC));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_news),"desc11",11,R.drawable.itunes_news,CommonUtil.getInstance().ITUNES_NEWS));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_religion),"desc12",12,R.drawable.itunes_religion,CommonUtil.getInstance().ITUNES_RELIGION));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_science),"desc13",13,R.drawable.itunes_science,CommonUtil.getInstance().ITUNES_SCIENCE));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_society),"desc14",14,R.drawable.itunes_society,CommonUtil.getInstance().ITUNES_SOCIETY));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_sports),"desc15",15,R.drawable.itunes_sports,CommonUtil.getInstance().ITUNES_SPORTS));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_tv),"desc16",16,R.drawable.itunes_tv,CommonUtil.getInstance().ITUNES_TV));
		beans.add(new RadioInfoBean(pCon.getString(R.string.itunes_technology),"desc17",17,R.drawable.itunes_technology,CommonUtil.getInstance().ITUNES_TECH));
		return beans;
	}
}
