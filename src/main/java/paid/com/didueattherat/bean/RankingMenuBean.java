/*
 * Immutable menu entry with a title, category, address, position and layout id. All five fields
 * are final and set only in the constructor, so changing an entry means creating a new instance.
 */
package paid.com.didueattherat.bean;

public class RankingMenuBean {

	public final String title;
	public final String category;
	public final String addr;
	public final int position;
	public final int menuLayoutId;

	/**
	 * Stores the arguments without checking them, so null strings are kept as they are.
	 */
	public RankingMenuBean(String title, String category, String addr, int position, int menuLayoutId) {
		this.title = title;
		this.category = category;
		this.addr = addr;
		this.position = position;
		this.menuLayoutId = menuLayoutId;

	}
	
}
