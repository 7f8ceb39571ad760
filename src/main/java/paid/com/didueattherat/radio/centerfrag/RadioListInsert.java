package paid.com.didueattherat.radio.centerfrag;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaserOnlyforName;

/**
 * Downloads the name list for each of 17 categories for one country code and stores every
 * non-empty list in db. Each list is tagged with that category's number as a string, "1" to "17".
 */
public class RadioListInsert {
	private SQLiteDatabase db;
	private ItunesXmlpaserOnlyforName itunexp;
	private ArrayList<String> listAl;
	private String countyCD = "";

	public RadioListInsert(String countyCD, SQLiteDatabase db) {
		this.countyCD = countyCD;
		this.db = db;
	}

	/**
	 * Runs all 17 fetches one after another on the calling thread. Each fetch is independent: a
	 * null or empty result skips only that category's insert, and the next fetch still runs. The
	 * fields itunexp and listAl are reused, so afterwards they hold the last category's parser and
	 * result.
	 */
	protected void executor() {
		// The address is ITUNES_HTTP, then countyCD, then the category suffix. The country code
		// sits in the middle, so an empty countyCD joins the prefix straight to the suffix.
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_ALL);
		listAl = itunexp.execute();
		// A null or empty list is not an error here; nothing is inserted and the next category is
		// fetched.
		if (listAl == null || listAl.size() == 0) {

		} else {
			// Each suffix is paired with a fixed tag here, ALL with "1" and so on up to TECH with
			// "17". When moving or adding blocks, keep each suffix with its own tag.
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "1");
		}

		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_ART);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "2");
		}
		
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_BUSSNESS);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "3");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_COMEDY);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "4");
		}
		
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_EDUCATION);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "5");
		}
		
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_GAME);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "6");
		}
		
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_GORVERNMENT);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "7");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_HEALTH);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "8");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_KIDS);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "9");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_MUSIC);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "10");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_NEWS);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "11");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_RELIGION);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "12");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SCIENCE);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "13");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SOCIETY);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "14");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SPORTS);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "15");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_TV);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "16");
		}
		itunexp = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_TECH);
		listAl = itunexp.execute();
		if (listAl == null || listAl.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, listAl, "17");
		}
	}
}
