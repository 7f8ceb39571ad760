/*
 * Pairs a country code with its display name and makes instances sortable by the name alone. Two
 * countries with the same name therefore compare equal, whatever their codes.
 */
package paid.com.didueattherat.bean;

/**
 * One country of the country list: its code (e.g. "KR") and the name shown for it. The list is
 * sorted by the shown name with case-sensitive String.compareTo.
 */
public class CountryListBean implements Comparable<CountryListBean> {

	private String code = "";
	private String title = "";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Capital letters sort before lowercase ones, so "Zambia" comes before "albania".
	 */
	@Override
	public int compareTo(CountryListBean another) {
		return title.compareTo(another.title);
	}

}
