/*
 * Mutable record for one episode file, with text metadata, integer state flags and a play-progress
 * string, all read and written through getters and setters. Instances sort by their
 * publication-date string, so a sorted list orders them by plain string comparison and not by
 * parsed time. Every field starts non-null, either an empty string or 0, except three strings that
 * start as "N", "0%" and empty.
 */
package paid.com.didueattherat.bean;

/**
 * The raw Comparable<Object> lets any object be passed to compareTo, but the cast inside it
 * accepts only FileInfoBean.
 */
public class FileInfoBean implements Comparable<Object>{
	private String title="";
	private String subtitle="";
	private String enclosure_url="";
	private String duration="";
	private String pubDate="";
	/**
	 * The integer flags here (inFile, isdownloading, timer, isplaying, videoYM, onlyWifi) all
	 * default to 0 and are stored unchanged.
	 */
	private int inFile=0;
	private String originGuid="";
	private String originSubTitle="";
	private int isdownloading=0;
	private int timer = 0;
	private int isplaying= 0;
	private int videoYM = 0;
	private String pdocastTitle ="";
	private String imgsrc = "";
	private String playflag = "N";
    private int onlyWifi = 0;
    private String podcasetXml = "";
    private String mainImgAddr = "";
    private String article = "";
    /**
     * Progress is kept as display text with a percent sign, not as a number, so callers must parse
     * it before doing any arithmetic.
     */
    private String playPercentage = "0%";

    public String getPlayPercentage() {
        return playPercentage;
    }

    public void setPlayPercentage(String playPercentage) {
        this.playPercentage = playPercentage;
    }

    public String getArticle() {
        return article;
    }

    public void setArticle(String article) {
        this.article = article;
    }

    public String getMainImgAddr() {
        return mainImgAddr;
    }

    public void setMainImgAddr(String mainImgAddr) {
        this.mainImgAddr = mainImgAddr;
    }

    public String getPodcasetXml() {
        return podcasetXml;
    }

    public void setPodcasetXml(String podcasetXml) {
        this.podcasetXml = podcasetXml;
    }

    public int getOnlyWifi() {
        return onlyWifi;
    }

    public void setOnlyWifi(int onlyWifi) {
        this.onlyWifi = onlyWifi;
    }

    public String getPlayflag() {
		return playflag;
	}
	public void setPlayflag(String playflag) {
		this.playflag = playflag;
	}
	public String getImgsrc() {
		return imgsrc;
	}
	public void setImgsrc(String imgsrc) {
		this.imgsrc = imgsrc;
	}
	public String getPdocastTitle() {
		// Trims on each read while the setter stores the raw value, so the stored field may still
		// hold surrounding spaces.
		return pdocastTitle.trim();
	}
	public void setPdocastTitle(String pdocastTitle) {
		this.pdocastTitle = pdocastTitle;
	}
	public int getVideoYM() {
		return videoYM;
	}
	public void setVideoYM(int videoYM) {
		this.videoYM = videoYM;
	}
	public int getIsplaying() {
		return isplaying;
	}
	public void setIsplaying(int isplaying) {
		this.isplaying = isplaying;
	}
	
	
	/**
	 * Returns the same field as isIsdownloading below, so either getter reads the same value.
	 */
	public int getIsdownloading() {
		return isdownloading;
	}
	public String getEnclosure_url() {
		return enclosure_url;
	}
	public void setEnclosure_url(String enclosure_url) {
		this.enclosure_url = enclosure_url;
	}
	public int getTimer() {
		return timer;
	}
	public void setTimer(int timer) {
		this.timer = timer;
	}
	public String getOriginSubTitle() {
		return originSubTitle;
	}
	public void setOriginSubTitle(String originSubTitle) {
		this.originSubTitle = originSubTitle;
	}
	/**
	 * Despite the "is" prefix it returns an int, not a boolean.
	 */
	public int isIsdownloading() {
		return isdownloading;
	}
	public void setIsdownloading(int isdownloading) {
		this.isdownloading = isdownloading;
	}
	public String getOriginGuid() {
		return originGuid;
	}
	public void setOriginGuid(String originGuid) {
		this.originGuid = originGuid;
	}
	public int getInFile() {
		return inFile;
	}
	public void setInFile(int inFile) {
		this.inFile = inFile;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public String getPubDate() {
		return pubDate;
	}
	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}
	@Override
	public int compareTo(Object another) {
		return pubDate.compareTo(((FileInfoBean)another).pubDate);
	}

}
