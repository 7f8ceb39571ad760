/*
 * Mutable record for a podcast feed entered outside the main catalogue, holding a title, link,
 * author, feed type and several string flags with non-empty defaults. Instances sort by their raw
 * title field, while getTitle returns it trimmed.
 */
package paid.com.didueattherat.bean;

public class UnRegesteredPodcastBean implements Comparable<Object>{
	private String title="";
	private String link = "";
	private String autorh = "";
	private String typeRss="";
	/**
	 * The defaults type "2", streamingYn "y" and categoryKey "a" apply until a setter replaces
	 * them.
	 */
	private String type = "2";
	private String streamingYn = "y";
	private String categoryKey = "a";
    private String donationUrl = "";
	
	/**
	 * The only public field, so it can be changed without going through a setter.
	 */
	public String imageaddress="";//image address

    public String getDonationUrl() {
        return donationUrl;
    }

    public void setDonationUrl(String donationUrl) {
        this.donationUrl = donationUrl;
    }

    /**
     * Declared between the methods but still starts at 0, like any other int field.
     */
    private int reverse = 0;
	
	public int getReverse() {
		return reverse;
	}

	public void setReverse(int reverse) {
		this.reverse = reverse;
	}

	public String getCategoryKey() {
		return categoryKey;
	}

	public void setCategoryKey(String categoryKey) {
		this.categoryKey = categoryKey;
	}

	public String getStreamingYn() {
		return streamingYn;
	}

	public void setStreamingYn(String streamingYn) {
		this.streamingYn = streamingYn;
	}

	@Override
	public int compareTo(Object another) {
		return title.compareTo(((UnRegesteredPodcastBean)another).title);
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public String getTypeRss() {
		return typeRss;
	}

	public void setTypeRss(String typeRss) {
		this.typeRss = typeRss;
	}

	public String getTitle() {
		// Trims on read only; the setter stores the title as given.
		return title.trim();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getAutorh() {
		return autorh;
	}

	public void setAutorh(String autorh) {
		this.autorh = autorh;
	}
	
	
}
