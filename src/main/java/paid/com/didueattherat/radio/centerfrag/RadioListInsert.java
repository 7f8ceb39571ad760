/*
 * Downloads podcast name lists for seventeen categories and stores each list in the given SQLite
 * database under a numeric category code. The constructor only records the country code and the
 * database handle, and all work happens in executor. For each category, executor builds a URL from
 * ITUNES_HTTP, the country code and a category suffix, and parses it with
 * ItunesXmlpaserOnlyforName. It then passes any non-empty result to
 * CommonUtil.insertEachPodastName with that category's code, from "1" to "17". Each suffix is tied
 * to its code only by its position in the sequence of blocks.
 */
package paid.com.didueattherat.radio.centerfrag;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaserOnlyforName;

public class RadioListInsert {
	/**
	 * Supplied by the caller and written to through insertEachPodastName; this class never opens
	 * or closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * Replaced with a new parser before every fetch, so one instance is never reused across
	 * categories.
	 */
	private ItunesXmlpaserOnlyforName nameParser;
	private ArrayList<String> podcastNames;
	/**
	 * Placed between the host prefix and the category suffix; with "us" the first URL is
	 * ITUNES_HTTP + "us" + ITUNES_ALL. The "" default only applies until the constructor
	 * overwrites it.
	 */
	private String countyCD = "";

	/**
	 * The constructor does no I/O; nothing is fetched until executor is called.
	 */
	public RadioListInsert(String countyCD, SQLiteDatabase db) {
		this.countyCD = countyCD;
		this.db = db;
	}

	/**
	 * Runs all 17 fetches one after another on the calling thread. Each fetch is independent: a
	 * null or empty result skips only that category's insert, and the next fetch still runs. The
	 * fields nameParser and podcastNames are reused, so afterwards they hold the last category's parser and
	 * result.
	 */
	protected void executor() {
		// Category code "1": the URL ends with ITUNES_ALL.
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_ALL);
		podcastNames = nameParser.execute();
		// The null test must come first: the || short-circuits, so size() is never called on null.
		// An empty body means nothing is written for this category.
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			// The code is passed as a String, not an int; it is the only link between these rows
			// and the category.
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "1");
		}

		// Code "2" pairs with ITUNES_ART; each later block repeats the fetch, check and insert
		// with the next code.
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_ART);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "2");
		}
		
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_BUSSNESS);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "3");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_COMEDY);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "4");
		}
		
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_EDUCATION);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "5");
		}
		
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_GAME);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "6");
		}
		
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_GORVERNMENT);
		// Code "7" here goes with the ITUNES_GORVERNMENT suffix, spelled as it is declared in
		// CommonUtil.
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "7");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_HEALTH);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "8");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_KIDS);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "9");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_MUSIC);
		// Code "10" follows "9" (ITUNES_KIDS) and pairs with ITUNES_MUSIC; the codes stay in
		// sequence with no gaps.
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "10");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_NEWS);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "11");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_RELIGION);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "12");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SCIENCE);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "13");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SOCIETY);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "14");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_SPORTS);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "15");
		}
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_TV);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "16");
		}
		// Last block: code "17" with ITUNES_TECH. A new category needs its own block and the next
		// unused code so that its rows stay separate from the others.
		nameParser = new ItunesXmlpaserOnlyforName(
				CommonUtil.getInstance().ITUNES_HTTP
						+ countyCD
						+ CommonUtil.getInstance().ITUNES_TECH);
		podcastNames = nameParser.execute();
		if (podcastNames == null || podcastNames.size() == 0) {

		} else {
			CommonUtil.getInstance().insertEachPodastName(db, podcastNames, "17");
		}
	}
}
