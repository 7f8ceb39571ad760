/*
 * Carrier for one podcast's settings and artwork strings that can cross Android component
 * boundaries through a Parcel. writeToParcel and the Parcel constructor must handle the same
 * fields in the same order, because a Parcel is read back strictly in sequence. The fields
 * sortValue, newcheker and the Bitmap are never written, so copies rebuilt from a Parcel get their
 * field defaults: an empty string, 0 and null. clone() gives a field-by-field copy for cases where
 * no Parcel is involved.
 */
package paid.com.didueattherat.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cloneable is what allows super.clone() in clone() to succeed without a
 * CloneNotSupportedException.
 */
public class PodCastInfoBean implements Parcelable, Cloneable {

	private String title = "";
	private String guid = "";
	private String subTitle = "";
	private String icon1 ="";
	private String icon2 ="";
	private String icon3 ="";
	private String icon4 ="";
	private String bicon1 ="";
	private String bicon2 ="";
	private String bicon3 ="";
	private String bicon4 ="";
	private String ani1 ="";
	private String ani2 ="";
	private String ani3 ="";
	private String ani4 ="";
	private String s_icon1 ="";
	private String s_icon2 ="";
	private String s_icon3 ="";
	/**
	 * Not parcelled; it is lost whenever the object passes through a Parcel.
	 */
	private String sortValue ="";
	private int boolReverse = 0;
	private int internetYN = 0; 
	private int videoYM = 0; 
	/**
	 * Starts as "y", unlike the other strings, which start empty.
	 */
	private String streaming = "y";
	private int type = 0;
	private int category = 0; 
	private int newcheker = 0;
	private String imgAddr = "";
	/**
	 * A decoded image held only in memory; it is neither parcelled nor deep-copied by clone().
	 */
	private Bitmap bm = null;
    private String donation_url = "";

	public String getSortValue() {
		return sortValue;
	}

	public void setSortValue(String sortValue) {
		this.sortValue = sortValue;
	}

    public String getDonation_url() {
        return donation_url;
    }

    public void setDonation_url(String donation_url) {
        this.donation_url = donation_url;
    }

    public Bitmap getBm() {
		return bm;
	}

	public void setBm(Bitmap bm) {
		this.bm = bm;
	}

	public String getImgAddr() {
		return imgAddr;
	}

	public void setImgAddr(String imgAddr) {
		this.imgAddr = imgAddr;
	}

	public int getNewcheker() {
		return newcheker;
	}

	public void setNewcheker(int newcheker) {
		this.newcheker = newcheker;
	}

	public String getStreaming() {
		return streaming;
	}

	public void setStreaming(String streaming) {
		this.streaming = streaming;
	}

	public int getVideoYM() {
		return videoYM;
	}

	public void setVideoYM(int videoYM) {
		this.videoYM = videoYM;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getInternetYN() {
		return internetYN;
	}

	public void setInternetYN(int internetYN) {
		this.internetYN = internetYN;
	}

	/**
	 * Returns an int flag rather than a boolean, despite the "is" prefix.
	 */
	public int isBoolReverse() {
		return boolReverse;
	}

	public void setBoolReverse(int boolReverse) {
		this.boolReverse = boolReverse;
	}

	public String getTitle() {
		// Trims again on read, so a value assigned by the Parcel constructor, which bypasses the
		// trimming setter, is still returned without surrounding spaces.
		return title.trim();
	}

	public void setTitle(String title) {
		// Trims before storing, so a null argument throws NullPointerException here.
		this.title = title.trim();
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getIcon1() {
		return icon1;
	}

	public void setIcon1(String icon1) {
		this.icon1 = icon1;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public String getIcon3() {
		return icon3;
	}

	public void setIcon3(String icon3) {
		this.icon3 = icon3;
	}

	public String getIcon4() {
		return icon4;
	}

	public void setIcon4(String icon4) {
		this.icon4 = icon4;
	}

	public String getBicon1() {
		return bicon1;
	}

	public void setBicon1(String bicon1) {
		this.bicon1 = bicon1;
	}

	public String getBicon2() {
		return bicon2;
	}

	public void setBicon2(String bicon2) {
		this.bicon2 = bicon2;
	}

	public String getBicon3() {
		return bicon3;
	}

	public void setBicon3(String bicon3) {
		this.bicon3 = bicon3;
	}

	public String getBicon4() {
		return bicon4;
	}

	public void setBicon4(String bicon4) {
		this.bicon4 = bicon4;
	}

	public String getAni1() {
		return ani1;
	}

	public void setAni1(String ani1) {
		this.ani1 = ani1;
	}

	public String getAni2() {
		return ani2;
	}

	public void setAni2(String ani2) {
		this.ani2 = ani2;
	}

	public String getAni3() {
		return ani3;
	}

	public void setAni3(String ani3) {
		this.ani3 = ani3;
	}

	public String getAni4() {
		return ani4;
	}

	public void setAni4(String ani4) {
		this.ani4 = ani4;
	}

	public String getS_icon1() {
		return s_icon1;
	}

	public void setS_icon1(String s_icon1) {
		this.s_icon1 = s_icon1;
	}

	public String getS_icon2() {
		return s_icon2;
	}

	public void setS_icon2(String s_icon2) {
		this.s_icon2 = s_icon2;
	}

	public String getS_icon3() {
		return s_icon3;
	}

	public void setS_icon3(String s_icon3) {
		this.s_icon3 = s_icon3;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone() copies the fields one by one, so the copy and the original share the same
		// Bitmap object; the Strings are immutable, so sharing them does no harm.
		return super.clone();
	}
	
	/**
	 * An explicit no-argument constructor is needed because declaring the Parcel constructor
	 * removes the default one.
	 */
	public PodCastInfoBean(){
		
	}
	/**
	 * Reads the 26 values in exactly the order writeToParcel wrote them: 18 icon and text strings,
	 * three ints, streaming, two ints, imgAddr and donation_url. Adding a field means inserting it
	 * at the same position in both methods; otherwise every later value is read into the wrong
	 * field.
	 */
	public PodCastInfoBean(Parcel src) {
		title = src.readString();
		guid = src.readString();
		subTitle = src.readString();
		icon1 = src.readString();
		icon2 = src.readString();
		icon3 = src.readString();
		icon4 = src.readString();
		bicon1 = src.readString();
		bicon2 = src.readString();
		bicon3 = src.readString();
		bicon4 = src.readString();
		ani1 = src.readString();
		ani2 = src.readString();
		ani3 = src.readString();
		ani4 = src.readString();
		s_icon1 = src.readString();
		s_icon2 = src.readString();
		s_icon3 = src.readString();
		boolReverse = src.readInt();
		internetYN = src.readInt();
		videoYM = src.readInt();
		streaming = src.readString();
		type = src.readInt();
		category = src.readInt();
		imgAddr = src.readString();
        donation_url = src.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(guid);
		dest.writeString(subTitle);
		dest.writeString(icon1);
		dest.writeString(icon2);
		dest.writeString(icon3);
		dest.writeString(icon4);
		dest.writeString(bicon1);
		dest.writeString(bicon2);
		dest.writeString(bicon3);
		dest.writeString(bicon4);
		dest.writeString(ani1);
		dest.writeString(ani2);
		dest.writeString(ani3);
		dest.writeString(ani4);
		dest.writeString(s_icon1);
		dest.writeString(s_icon2);
		dest.writeString(s_icon3);
		dest.writeInt(boolReverse);
		dest.writeInt(internetYN);
		dest.writeInt(videoYM);
		dest.writeString(streaming);
		dest.writeInt(type);
		dest.writeInt(category);
		dest.writeString(imgAddr);
        dest.writeString(donation_url);
	}
	
	/**
	 * Android finds this public static field by name when it unparcels the object, so it must keep
	 * this name and modifiers.
	 */
	public static final Parcelable.Creator<PodCastInfoBean> CREATOR = new Creator<PodCastInfoBean>() {
        public PodCastInfoBean createFromParcel(Parcel source) {
            return new PodCastInfoBean(source);
        }
        // Returns an array of nulls of the requested length; the Parcel code fills the entries
        // itself.
        public PodCastInfoBean[] newArray(int size) {
            return new PodCastInfoBean[size];
        }
    };
}
