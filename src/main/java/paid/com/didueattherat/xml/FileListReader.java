/*
 * Builds the list of downloaded files from the app's SQLite database and syncs it with the file
 * system on the way. The constructor runs execute at once. execute reads every DOWNLOADED row into
 * a FileInfoBean and calls setTimer to load or create that row's TIMER entry. It then calls
 * inSdcardFileFinder, which deletes the row and leaves the bean out when its file is gone.
 * setTimer and inSdcardFileFinder both depend on the db field that execute opens.
 */
package paid.com.didueattherat.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.properties.PropertyDB;

public class FileListReader  {
	private List<FileInfoBean> fileList = new ArrayList<FileInfoBean>();
	private PropertyDB proDB = null;
	private SQLiteDatabase db = null;
	private ContentValues row = null;
	private Cursor cursor = null;
	private Context context;

	/**
	 * 초기화한다
	 * @param context
	 */
	public FileListReader(Context context) {
		this.context = context;
		execute();
	}

	/**
	 * 완성된 파일 목록을 리턴한다.
	 * @return fileList
	 */
	public List<FileInfoBean> getList(){
		// Reverses the stored list in place, so each call flips the order again: two calls in a
		// row give back the original order.
		Collections.reverse(fileList);
		return fileList;
	}

	/**
	 * 디비에서 다운로드 목록을 검색해서 리스트화한다.
	 */
	public void execute(){
		FileInfoBean bean = null;
		try{

			fileList = new ArrayList<FileInfoBean>();

			proDB = new PropertyDB(context);
			db = proDB.getWritableDatabase();
			Cursor cursor = null;

			cursor = db.rawQuery("select podtitle, filetitle,fileposition, podcastimg, podcastxml from DOWNLOADED", null);

			while(cursor.moveToNext()){

				bean = new FileInfoBean();
				bean.setSubtitle(cursor.getString(0));
				bean.setTitle(cursor.getString(1));
				// The fileposition column holds a local file path; it serves as both the enclosure
				// URL and the origin GUID, and it is what inSdcardFileFinder checks.
				bean.setEnclosure_url(cursor.getString(2));
				bean.setOriginGuid(cursor.getString(2));
				bean.setImgsrc(cursor.getString(3));
				bean.setPodcasetXml(cursor.getString(4));
				bean.setInFile(1);

				bean = setTimer(bean);

				if(inSdcardFileFinder(db, bean)){
					fileList.add(bean);
				}
			}
			if(cursor != null) cursor.close();
			if(proDB != null) proDB.close();
			if(db != null) db.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 리스트화 될 파일의 타이머를 다시 검색하여 넣어주는 작업이다.
	 * @param bean
	 * @return fileinfo
	 * @throws Exception
	 */
	private FileInfoBean setTimer(FileInfoBean bean) throws Exception{
		
		// String.valueOf turns a null title or subtitle into the text "null", so such rows are
		// matched against that literal.
		cursor = db.rawQuery("select timer ,playflag from TIMER where podtitle = ? and filetitle = ?",
				new String[]{String.valueOf(bean.getSubtitle()), String.valueOf(bean.getTitle())});

		if(cursor.getCount()>=1){
			cursor.moveToNext();
			bean.setTimer(cursor.getInt(0));
			if (cursor.getString(1)==null) {
				bean.setPlayflag("N");
			} 
			else
			{
				bean.setPlayflag(cursor.getString(1)); 
			}
			
		}else
		{
			// When no timer row exists yet, one is created with timer 0 and playflag N, and the
			// bean's timer is set to 0 to match it.
			row = new ContentValues();
			row.put("podtitle", bean.getSubtitle());
			row.put("filetitle", bean.getTitle());
			row.put("TIMER", 0);
			row.put("playflag", "N");
			db.insert("TIMER", null, row);
			bean.setTimer(0);

		}
		if(cursor != null) cursor.close();
		 return bean;
	}

	/**
	 * 실제 파일이 있는지 확인한다.
	 * @param db
	 * @param bean
	 * @return flag
	 * @throws Exception
	 */
	private boolean inSdcardFileFinder(SQLiteDatabase db, FileInfoBean bean) throws Exception{
		
		File checkFile = new File(bean.getEnclosure_url());
		if(! checkFile.exists() ) {
		     // 디비 삭제 하고 파일 목록에서 삭제한다.
			String query ="DELETE from DOWNLOADED WHERE podtitle = ? and filetitle = ?";
			db.execSQL(query, new Object[]{String.valueOf(bean.getSubtitle()), String.valueOf(bean.getTitle())});
			return false;
		}
		return true;
	} 
}
