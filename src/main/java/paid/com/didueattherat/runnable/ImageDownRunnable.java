/*
 * Downloads one image, rounds its corners and writes it to the given file path, for use on a
 * worker thread.
 */
package paid.com.didueattherat.runnable;

import android.graphics.Bitmap;

import paid.com.didueattherat.util.CommonUtil;

public class ImageDownRunnable implements Runnable{
	private String imgURL = "";
	private String filePath = "";
	
	public ImageDownRunnable(String imgURL, String filePath) {
		this.filePath = filePath;
		this.imgURL = imgURL;
	}

	@Override
	public void run() {

		Bitmap bm = CommonUtil.getInstance().getRemoteImage(imgURL);

		if (bm != null) {
			bm = CommonUtil.getInstance().getRoundedCornerBitmap(bm);
		}
		// 실패시 한번 더 들어오기
		if (bm == null) {
			// Reached when the first fetch or the rounding gave null; the retried bitmap is saved
			// without rounded corners.
			bm = CommonUtil.getInstance().getRemoteImage(imgURL);
		}

		synchronized (this) {
			CommonUtil.getInstance().saveBitmapToFileCache(bm, filePath);
		}
	}

}
