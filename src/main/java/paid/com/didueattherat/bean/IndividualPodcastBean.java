/*
 * Carries the channel-level details of a podcast feed, namely name, author, category, language,
 * website, email, description and image address. They are held as plain get and set string pairs
 * with no checks.
 */
package paid.com.didueattherat.bean;

/**
 * Channel details of one podcast feed. Every field starts empty rather than null, so a field the
 * feed does not carry reads as "".
 */
public class IndividualPodcastBean {

	private String name = "";
	private String author = "";
	private String category = "";
	private String language = "";
	private String website = "";
	private String email = "";
	private String desc = "";
	private String imgAddr = "";

	public String getName() {
		return name;
	}

	/**
	 * Each setter stores its argument as given. Passing null replaces the "" default, and readers
	 * then get null back.
	 */
	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImgAddr() {
		return imgAddr;
	}

	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}

}
