/*
 * Downloads the entries of a shared queue held by CommonUtil one at a time and shows progress in a
 * status-bar notification. onCreate starts a DownloadFileAsync for the queue head. Each task
 * resumes a partial .tmp file with an HTTP Range request. When progress reaches 100 the task
 * renames the file, records it in the database and the downloaded map, drops it from the queue and
 * starts a task for the new head. On failure the head is retried after a three-second wait until a
 * shared counter runs out. A handler reads the byte counters written by the running task once a
 * second to refresh the notification, and stops once the queue is empty or the service is
 * destroyed.
 */
package paid.com.didueattherat.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

import paid.com.didueattherat.DownloadQueueActivity;
import paid.com.didueattherat.R;
import paid.com.didueattherat.bean.FileInfoBean;
import paid.com.didueattherat.lib.base.util.DbManager;
import paid.com.didueattherat.properties.ReadPropertyFile;
import paid.com.didueattherat.runnable.HttpSenderRunnable;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.util.ConnectionCheckerForWifiOnly;

public class DownloadService extends Service{
	/**
	 * Suffix such as " (3)" that the handler appends to the notification title, giving the number
	 * of entries still queued.
	 */
	String queueCount = "";
	/**
	 * Bytes already on disk when the current download starts; it is sent as the Range start and
	 * set back to 0 when the server sends the whole file again.
	 */
	private long fileSize;
	private NotificationManager mNotificationManager;
	private Notification notification;
	 private CharSequence contentTitle;
	 private PendingIntent contentIntent;
	 private CharSequence tickerText;
	 /**
	  * total counts bytes on disk including earlier ones, remains is the response's content length
	  * (-1 when unknown), and lenghtOfFile is their expected sum; the background task writes them
	  * and the handler reads them for the notification text.
	  */
	 private long total,remains,lenghtOfFile;
	 /**
	  * Retries left, shared by all tasks: each failure decrements it, and a failure at 0 drops the
	  * queue head and resets it to 10, so from 10 the eleventh failure in a row drops the entry; a
	  * successful download does not reset it.
	  */
	 private int retringCnt = 10;
	 String downloadUrl;
	 SharedPreferences preferences;
	 public Notification mNotification = null;
	 /**
	  * Stream, file and connection are kept on the service so the finally block in doInBackground
	  * can close them whatever download threw.
	  */
	 private InputStream input = null;
     private RandomAccessFile output = null;
     private URLConnection conexion = null;
     
	 
	/**This variable is for escaping while loop of downloading file.**/
	private boolean stopDownload = false;
	private final int HELLO_ID = 2;
	public static boolean serviceState = false;
	@Override
	public void onCreate(){
		
		// The queue is checked only here; when it is empty at creation no task or handler tick is
		// started.
		if(CommonUtil.getInstance().getDownloadQueue().size() > 0){
			
			
			// Must run before the first handler tick, which posts the notification and
			// contentIntent built here.
			setStatusBar();
			// The first refresh comes after 100 ms; handleMessage then reschedules itself every
			// second.
			mProgressHandler.sendEmptyMessageDelayed(0, 100);
			new DownloadFileAsync(CommonUtil.getInstance().getDownloadQueue().get(0)).execute(CommonUtil.getInstance().getDownloadQueue().get(0).getEnclosure_url());	
			// Title of the entry being downloaded, cleared again once the queue empties.
			CommonUtil.getInstance().setPodcast_episode(CommonUtil.getInstance().getDownloadQueue().get(0).getTitle());
		}
	}
	
	
	/**
	 * Builds the notification object once; its text is filled in by each handler tick through
	 * setLatestEventInfo, and tapping it opens DownloadQueueActivity and, with FLAG_AUTO_CANCEL,
	 * removes it.
	 */
	public void setStatusBar(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
        int icon = CommonUtil.getInstance().duckIconGetter();
        contentTitle = getText(R.string.squeak) + "downloader";
        tickerText = getText(R.string.app_name);
        long when = System.currentTimeMillis();
        
		notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(this, DownloadQueueActivity.class);
		contentIntent = PendingIntent.getActivity(this, 0 , notificationIntent, 0);

	}
	
	@Override
	public IBinder onBind(Intent intent) {
	    // Returning null means clients cannot bind; the service only runs through start requests.
	    return null;
	  }
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		stophandler = true;
		stopForeground(true);
		// Setting stopDownload ends the running read loop after its current chunk. stophandler ends
		// the notification refresh loop.
		stopDownload = true;
		if (null != mNotificationManager) {
			mNotificationManager.cancelAll();
		}
	}
	
	/**
	 * Downloads one queue entry; on completion or failure the task itself starts the next task, so
	 * the whole queue is handled by a chain of tasks.
	 */
	private class DownloadFileAsync extends AsyncTask<String, String, String> {
		
		/**
		 * Set by fileChecker to the partial file ending in .tmp; filePath_final is the name it
		 * gets after the rename.
		 */
		private String tmpFilePath = "";
		private String filePath_final = "";
		
		private FileInfoBean fileInfo = null;
		
		/**
		 * Set on any failure other than FileNotFoundException; the finally block reads it to
		 * choose the retry path.
		 */
		private boolean isexception = false;
		String fileExtension = "";
		
			 public DownloadFileAsync(FileInfoBean fib) {
				fileInfo = fib;
				// Clearing the shared flag here lets each new task read to the end even after an
				// earlier task was told to stop.
				stopDownload = false;
			 }
     
			 @Override
			 protected void onPreExecute() {
				 super.onPreExecute();
			 }
     
			 @Override
			 protected String doInBackground(String... aurl) {
				 
				 try{
					 download(aurl[0]);
				 }catch(FileNotFoundException fnfe){
					 // 받을 파일이 없으면 대기열에서 빼고 다운로드 목록으로 옮긴다.
					 
					 CommonUtil.getInstance().getDownloadedMap().put(fileInfo.getPdocastTitle() + fileInfo.getOriginGuid(), fileInfo);
					 // Removing fileInfo from the values view deletes one map entry whose value is
					 // this bean.
					 CommonUtil.getInstance().getDownloadQueueMap().values().remove(fileInfo);
					 CommonUtil.getInstance().getDownloadQueue().remove(fileInfo);
					 fnfe.printStackTrace();
					 // The next item starts as after a finished download; with none left the service stops.
					 if(CommonUtil.getInstance().getDownloadQueue().size() > 0){
						 CommonUtil.getInstance().setPodcast_episode(CommonUtil.getInstance().getDownloadQueue().get(0).getTitle());
						 new DownloadFileAsync(CommonUtil.getInstance().getDownloadQueue().get(0)).execute(CommonUtil.getInstance().getDownloadQueue().get(0).getEnclosure_url());
					 }else{
						 CommonUtil.getInstance().setPodcast_episode("");
						 CommonUtil.getInstance().setDownProcess("");
						 mNotificationManager.cancelAll();
						 // stopSelfResult stops the service only when 1 is its most recent start
						 // id.
						 stopSelfResult(1);
					 }
				 }catch (Exception e) {
					 // Any other failure, such as a dropped connection or an unmakeable directory,
					 // is retried in the finally block.
					 e.printStackTrace();	
					 isexception = true;
				 } finally{
					 //stream close
					  try{
							 // Streams are closed here on every outcome, including after an
							 // exception thrown before download could close them.
							 if (null != output) {
								 output.close();
							 }
							 if (null != input) {
								 input.close();
							 }
						 }catch(Exception ex){
							 ex.printStackTrace();
						 }
					 // 예외 상태로 강제 이동 작업
					 if(isexception){
						 isexception = false;
						 
						 boolean connection = true;
						 
						 // For entries limited to Wi-Fi, a checker result of 0 moves the entry to
						 // the downloaded map and stops the service instead of retrying.
						 if(fileInfo.getOnlyWifi() == 1){
							 ConnectionCheckerForWifiOnly con = new ConnectionCheckerForWifiOnly(DownloadService.this.getApplicationContext());
							 // 현재 와이피 사용중이 아니면
							 if(con.checkAllConnection() == 0){
								 connection = false;
								 CommonUtil.getInstance().getDownloadedMap().put(fileInfo.getPdocastTitle() + fileInfo.getOriginGuid(), fileInfo);
								 CommonUtil.getInstance().getDownloadQueueMap().values().remove(fileInfo);
								 CommonUtil.getInstance().getDownloadQueue().remove(fileInfo);
								 // Resetting the counter gives whichever entry runs next the full
								 // number of retries.
								 retringCnt = 10;
								 CommonUtil.getInstance().setPodcast_episode("");
								 CommonUtil.getInstance().setDownProcess("");

							
								 mNotificationManager.cancelAll();
								 stopSelfResult(1);
							 }
						 }
						 // 위에서 현재 wifi only로 케치했고, wifi사용중이라면...
						 if(connection) {						 
							// 리트라이할 갯수가 더이상 없다면... 
							if(retringCnt <= 0){
								 // At zero retries the head entry goes to the downloaded map
								 // without being marked finished, so the queue moves on.
								 CommonUtil.getInstance().getDownloadedMap().put(fileInfo.getPdocastTitle() + fileInfo.getOriginGuid(), fileInfo);
								 CommonUtil.getInstance().getDownloadQueueMap().values().remove(fileInfo);
								 CommonUtil.getInstance().getDownloadQueue().remove(fileInfo);
								 retringCnt = 10;
							}else{
								retringCnt--;
							}
							 
							// Shown in the notification by the next handler tick.
							CommonUtil.getInstance().setDownProcess("Disconnected..trying again...");
							try {
								// The wait runs on the task's background thread before the retry
								// is started.
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							// 위에서 queue의 모든 데이터를 지우지 않았따면... 그리고 다시 사용가능한 다운로드 차레가 오면...
							if(CommonUtil.getInstance().getDownloadQueue().size() > 0){
								// Unless it was just dropped, the head is the same entry; the new
								// task reopens its .tmp file and resumes from its current length.
								fileInfo = CommonUtil.getInstance().getDownloadQueue().get(0);
								tmpFilePath = "";
								new DownloadFileAsync(fileInfo).execute(fileInfo.getEnclosure_url());
								return null;
							}else{
								return null;
							}
						}else{
							return null;
						}
					 }
				 }
				 return null;
			 }
     
			 public String download(String aurl)throws Exception{

				 	// Counters are cleared so the handler does not show the previous entry's
				 	// numbers.
				 	fileSize = 0; remains = 0; lenghtOfFile = 0; total = 0;
					output = null;
				    conexion = null;
				    
					 // 파일 이름 가져오기
					 fileChecker();
					
					 File file = new File(tmpFilePath);
					 if(!file.exists()){
						 file.createNewFile();
					 }
					 // Opening in rw mode and seeking to the end makes new bytes follow those
					 // already on disk; for example, 500000 bytes on disk give the header
					 // "bytes=500000-".
					 output = new RandomAccessFile(file.getAbsolutePath(),"rw");
					 fileSize = output.length();
					 output.seek(fileSize);

					 URL url = new URL(aurl);
					 conexion = url.openConnection();
					 // Request headers must be set before connect().
					 conexion.setRequestProperty("Range", "bytes=" + String.valueOf(fileSize) + "-");
					 conexion.connect();
					 conexion.setConnectTimeout(30000); 
					 conexion.setReadTimeout(30000);
			         // For a 206 answer this is the number of bytes still missing, not the full
			         // file size.
			         remains = conexion.getContentLength();
			         // A server that ignores Range answers 200 with the whole file, which then
			         // replaces what is on disk instead of following it.
			         if(fileSize > 0 && conexion instanceof HttpURLConnection
			        		 && ((HttpURLConnection) conexion).getResponseCode() == HttpURLConnection.HTTP_OK){
			        	 fileSize = 0;
			        	 // setLength(0) also moves the file pointer to 0, so the full body is
			        	 // written from the start.
			        	 output.setLength(0);
			         }
			         // For example, 4000 bytes on disk plus a 6000-byte answer give 10000.
			         lenghtOfFile = remains + fileSize;

			         // When the server reports zero, nothing is read and the method returns without
			         // error, so no completion steps run. With no length (-1, a chunked answer) the
			         // body is read to its end.
			         if(remains != 0 && remains != fileSize){
			        	 // The read loop below runs only when bytes are still missing or the
			        	 // length is unknown.
			        	 input = conexion.getInputStream();
			        	 byte data[] = new byte[1024];
			        	 total = fileSize;
				         if(fileSize < lenghtOfFile || remains < 0){
				        	 
				           int count = 0;
				           while ((count = input.read(data)) != -1) {
				             total += count;
				             if(remains > 0){
				            	 // The product is taken in long before the cast; for example, with
				            	 // lenghtOfFile 2048 and reads that fill 1024 bytes each, 50 and
				            	 // then 100 are sent, and 100 starts completion in
				            	 // onProgressUpdate on the main thread.
				            	 publishProgress(""+(int)((total*100)/lenghtOfFile));
				             }
				             output.write(data, 0, count);
				             // The stop flag is checked only after a chunk is written, so the last
				             // chunk read is kept in the file.
				             if(stopDownload){break;}
				           }
				           // With no length, the end of the body is the end of the file.
				           if(remains < 0 && !stopDownload){
				        	   lenghtOfFile = total;
				        	   publishProgress("100");
				           }
				         }
				         // Closing here releases the file before the rename; the finally block
				         // closes them again.
				         output.close();
				         input.close();
				         // 3초 기다린 뒤 다음 작업을 처리한다. The wait is here, off the main thread.
				         if(total == lenghtOfFile){
				        	 try {
				        		 Thread.sleep(3000);
				        	 } catch (InterruptedException e) {
				        		 e.printStackTrace();
				        	 }
				         }
				         
			         }
			         
				return null;
			 }
     
			 /**
			  * Builds the directory and both file names from the URL; for ".../ep12.mp3" the
			  * extension is ".mp3" and the name is "ep12". A URL with no dot gives an extension of
			  * "." plus the whole URL, since lastIndexOf returns -1.
			  */
			 private void fileChecker()throws Exception{

				 int extensionStart = fileInfo.getEnclosure_url().lastIndexOf(".")+1;

				 fileExtension = "." + fileInfo.getEnclosure_url().substring(extensionStart);
				// 파일 이름 가져오기
				
				 int nameStart = fileInfo.getEnclosure_url().lastIndexOf("/") + 1;
				 String fileName = fileInfo.getEnclosure_url().substring(nameStart).replace(fileExtension, "");
				 /**filePath는 Download 폴더까지만 설정해 놓은것이다. 그 아래에 팟케스트 이름으로 디렉토리를 만들것이기 때문에 이 위치만 설정**/
				 String mediaDir = ReadPropertyFile.getInstance(DownloadService.this).getProperty("media_dir");
				 // The title is joined straight onto media_dir, so that property has to end in a
				 // separator.
				 tmpFilePath = mediaDir + fileInfo.getPdocastTitle() + "/";
				 File dirFile = new File(tmpFilePath);
				 // A FileNotFoundException makes doInBackground drop the entry and move on instead
				 // of retrying.
				 if(!isWithin(new File(mediaDir != null ? mediaDir : ""), dirFile)){
					 throw new FileNotFoundException("Directory : " + tmpFilePath + " is outside of the media directory");
				 }
				 if(!dirFile.exists()){
					 // mkdir creates only the last level, so media_dir itself has to exist
					 // already.
					 if(!dirFile.mkdir()){
						 
						 throw new Exception("Exception, Directory : " + tmpFilePath + " can not be made");
					 }
				 }
				 
				 // The videoYM value picks the naming helper; 8 and 9 always use .mp3 and name the
				 // file from the publication date.
				 if(fileInfo.getVideoYM() == 4 || fileInfo.getVideoYM() == 7){
					 
					 
					 filePath_final = tmpFilePath + CommonUtil.getInstance().stringReducerFor4(fileInfo.getPdocastTitle(), fileName, fileInfo.getTitle() + fileExtension, fileExtension);
					 tmpFilePath = tmpFilePath + CommonUtil.getInstance().stringReducerFor4(fileInfo.getPdocastTitle(), fileName, fileInfo.getTitle() + ".tmp", ".tmp");
					
				}else if(fileInfo.getVideoYM() == 8 || fileInfo.getVideoYM() == 9){
					fileExtension =  ".mp3";
					filePath_final = tmpFilePath + CommonUtil.getInstance().stringReducerFor8and9(fileInfo.getPdocastTitle(),fileInfo.getPubDate(),fileExtension);
					tmpFilePath = tmpFilePath + CommonUtil.getInstance().stringReducerFor8and9(fileInfo.getPdocastTitle(),fileInfo.getPubDate(),".tmp");
				}else{
						 filePath_final = tmpFilePath + CommonUtil.getInstance().stringReducerForElse(fileInfo.getPdocastTitle(), fileName, fileInfo.getTitle() + fileExtension, fileExtension);
						 tmpFilePath = tmpFilePath + CommonUtil.getInstance().stringReducerForElse(fileInfo.getPdocastTitle(), fileName, fileInfo.getTitle() + ".tmp", ".tmp");
						
					}
				 // Both names are checked again because the naming helpers build them from feed
				 // titles.
				 if(!isWithin(dirFile, new File(tmpFilePath)) || !isWithin(dirFile, new File(filePath_final))){
					 throw new FileNotFoundException("File : " + filePath_final + " is outside of the media directory");
				 }
			 }

			 /**
			  * Canonical paths resolve ".." and links before comparing, and the separator-ended
			  * prefix keeps "/a/bc" from counting as inside "/a/b"; if a path cannot be resolved,
			  * the target counts as outside.
			  */
			 private boolean isWithin(File dir, File target){
				 try{
					 String dirPath = dir.getCanonicalPath();
					 String targetPath = target.getCanonicalPath();
					 String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
					 return targetPath.equals(dirPath) || targetPath.startsWith(prefix);
				 }catch(IOException e){
					 return false;
				 }
			 }
			 
			 @Override
			 protected void onProgressUpdate(String... progress) {
				 // Only the 100 value matters here: it finishes the file, records it and starts
				 // the next entry on the main thread.
				 if(Integer.parseInt(progress[0]) == 100){
					 try{
						 // The scan callback does nothing; indexing is also requested by
						 // broadcastFilePath below.
						 MediaScannerConnection.scanFile(DownloadService.this,
								 new String[] {filePath_final},
			          			null,  
			          			new MediaScannerConnection.OnScanCompletedListener() {  
			          				  
			          				public void onScanCompleted(String path, Uri uri) { }  
			          		});
					 } catch(Exception e) {  
								e.printStackTrace();  
		          	}
					 
					 // 파일에 붙은 .tmp제거, 완료 표시안글기
					 File tmpFile = new File(tmpFilePath);
					 // If the rename fails, a second name built by replacing ".tmp" with the
					 // extension is tried, but only if it stays in the same directory.
					 boolean renamed = tmpFile.renameTo(new File(filePath_final));
					 
					 if(!renamed){
						 tmpFile = new File(tmpFilePath);
						 File fallback = new File(tmpFilePath.replaceAll(".tmp", fileExtension));
						 File parentDir = tmpFile.getParentFile();
						 if(parentDir != null && isWithin(parentDir, fallback)){
							 tmpFile.renameTo(fallback);
						 }
					 }
					 
					 // 브로드 캐스트로 다운된 파일 위치 알려주기.
					 broadcastFilePath(filePath_final);
					 // isdownloading 0으로 성공이라고 알려주기
					  fileInfo.setIsdownloading(0);
					  
					  // 원래 기록되어진 이름
					  fileInfo.setSubtitle(fileInfo.getOriginSubTitle());
					  // 실제 파일이 기록되어진 이름
					  fileInfo.setEnclosure_url(filePath_final);
					  // The bean now points at the local file instead of the remote URL.
					  fileInfo.setInFile(1);
					  
					  // 리트라이의 경우라면...
					  if(isexception){
						  isexception = false;
					  }else{
						  
						try {
								// playflag defaults to "Y" when TIMER has no row or a null value;
								// a score is sent on its own thread only for other values, and
								// never for epub or pdf files.
								Cursor c = DbManager.withDB(DownloadService.this).rawQuery(
										"select playflag from TIMER where podtitle = ? and filetitle = ?",
										new String[] {
												CommonUtil.getInstance().stringRemover(fileInfo.getPdocastTitle()),
												CommonUtil.getInstance().stringRemover(fileInfo.getTitle()) });
								
								String playflag =  "Y";
								if (c.getCount() >= 1) {
									c.moveToNext();
									if(c.getString(0) != null){
										playflag = c.getString(0);
									}
								}
								
								//epub나 pdf파일의 경우에는 스코어계산에서 빠진다.
								if(!playflag.equals("Y") && !fileExtension.equalsIgnoreCase(".epub") && !fileExtension.equalsIgnoreCase(".pdf")){
								
									List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				        			params.add(new BasicNameValuePair("podcastTitle",CommonUtil.getInstance().stringRemover(fileInfo.getPdocastTitle())));
				        			params.add(new BasicNameValuePair("episodeTitle",CommonUtil.getInstance().stringRemover(fileInfo.getTitle())));
				        			Locale locale = DownloadService.this.getResources().getConfiguration().locale;
						            
						            params.add(new BasicNameValuePair("locale",locale.getCountry()));
						            params.add(new BasicNameValuePair("score","10"));
				        	        new Thread(new HttpSenderRunnable("http://stats.example:8080/statistic/scorePlus.do", params)).start();	
								}
								
								if(c != null){
									c.close();
								}

							} catch (Exception e) {
								
								e.printStackTrace();
							}
							
						try{
							// A DOWNLOADED row is inserted only when none exists for the same
							// podcast and episode titles, so downloading again adds no duplicate.
							Cursor c = DbManager.withDB(DownloadService.this).rawQuery(
									"select * from DOWNLOADED where podtitle = ? and filetitle = ?",
									new String[] {
											CommonUtil.getInstance().stringRemover(fileInfo.getPdocastTitle()),
											CommonUtil.getInstance().stringRemover(fileInfo.getTitle()) });
							if (c.getCount() == 0) {
								ContentValues cv = new ContentValues();
					            cv.put("podtitle", CommonUtil.getInstance().stringRemover(fileInfo.getPdocastTitle()));
					            cv.put("filetitle", CommonUtil.getInstance().stringRemover(fileInfo.getTitle()));
					            cv.put("fileposition", filePath_final);
					            cv.put("podcastimg", fileInfo.getMainImgAddr());
					            cv.put("podcastxml", fileInfo.getPodcasetXml());
					            
								DbManager.withDB(
										DownloadService.this).insert(
										"DOWNLOADED", null, cv);
							}
							if(c != null){
								c.close();
							}

						} catch (Exception e) {
							
							e.printStackTrace();
						}
						
					  // The entry leaves the queue before the head is read below, so the next task
					  // gets the following entry.
					  CommonUtil.getInstance().getDownloadedMap().put(fileInfo.getPdocastTitle() + fileInfo.getOriginGuid(), fileInfo);
					  CommonUtil.getInstance().getDownloadQueueMap().values().remove(fileInfo);
					  CommonUtil.getInstance().getDownloadQueue().remove(fileInfo);
					  }
						
					  /**
					   * 한개의 다운로드 작업이 끝났으니 다음 작업 시작한다.
					   */
					  if(CommonUtil.getInstance().getDownloadQueue().size() > 0){
						  // Clearing tmpFilePath leaves the next task's fileChecker to rebuild it.
						  fileInfo = CommonUtil.getInstance().getDownloadQueue().get(0);
						  tmpFilePath = "";
						  CommonUtil.getInstance().setPodcast_episode(fileInfo.getTitle());
						  new DownloadFileAsync(fileInfo).execute(fileInfo.getEnclosure_url());	
					  }else{
						  
						  CommonUtil.getInstance().setPodcast_episode("");
						  CommonUtil.getInstance().setDownProcess("");
					
						  // With the queue empty, the progress notification is removed and the
						  // service asks to stop.
						  mNotificationManager.cancelAll();
							
						  stopSelfResult(1);
						  
					  }
				 }
			 }
     
			 @Override
			 protected void onPostExecute(String unused) {
				 
			 }
     
			}
	
	/**
	 * Asks the media scanner, through a broadcast, to index the downloaded file so other players
	 * can find it.
	 */
	private void broadcastFilePath(String filePath) {
		// 팟케스트 파일을 다운로드 한 후, 그 position 값을 콘텐츠 제공자에게 알려줘서 다른 음악 플레이어에서 이 파일을 감지할 수 있도록 한다.
		Uri uri = Uri.parse(filePath);
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		i.setData(uri);
		sendBroadcast(i);
	}
	
	final int NOTIFICATION_ID = 2;
	/**
	 * Created during service construction, so messages run on the main thread, as do the task's
	 * progress callbacks.
	 */
	private Handler mProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try{
		    	  // Rescheduling stops only through this return, checked before the notification is
		    	  // posted, so a tick queued before onDestroy does not post it again.
		    	  if(stophandler || CommonUtil.getInstance().getDownloadQueue().size() == 0){
						return; // 다른데서 취소가 되었다.  
				   }
                
                /** show file size and total length on notification steta bar */  
				queueCount = " ("
						+ CommonUtil.getInstance().getDownloadQueue().size()
						+ ")";
				contentTitle = getText(R.string.downloader);

				// Integer division gives whole kilobytes; for example, 1536000 of 3072000 bytes
				// shows "1500 Kbyte / 3000 Kbyte".
				CommonUtil.getInstance().setDownProcess(total/1024
						+ " Kbyte" + " / " + lenghtOfFile/1024 + " Kbyte");
                
                notification.setLatestEventInfo(DownloadService.this, String.valueOf(contentTitle) + queueCount,
		                CommonUtil.getInstance().getDownProcess(), contentIntent);
				mNotificationManager.notify(NOTIFICATION_ID, notification);
				
				   
        	}catch (Exception e) {
        		 e.printStackTrace();
      		}
            // Rescheduled even after an exception, so an error during one refresh does not end
            // later updates.
            mProgressHandler.sendEmptyMessageDelayed(0, 1000);
        }  
    };
 
    /** stop mProgressHandler when onDestroy was called. */
    private boolean stophandler = false;
}
