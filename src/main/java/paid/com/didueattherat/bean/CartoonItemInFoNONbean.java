/*
 * Mutable public-field record for one item, holding text fields, a list of image strings and an
 * optional decoded thumbnail bitmap.
 */
package paid.com.didueattherat.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class CartoonItemInFoNONbean {

	public String title = "";
	public String pubDate = "";
	public String desc = "";
	public String link_Comments_guid = "";
	public String thumbNail = "";
	/**
	 * Starts as null rather than an empty list, so callers must check it before iterating.
	 */
	public ArrayList<String> listofImg = null;
	public Bitmap thumNailBtimap = null;
	public String subTitle = "";
    /**
     * Starts as the string "N", not empty.
     */
    public String playflag = "N";

}
