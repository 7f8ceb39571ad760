/*
 * One-shot service that refreshes the stored podcast name lists. Starting it launches
 * BringPodNameRunnable on a new thread. That thread reads the chosen list country and fetches the
 * name list for each of 17 categories. It stores non-empty results under the category number and
 * then stops the service. Progress is published through the static isBringPodNameRunning flag and
 * the static CallbackListDownloader, which must be registered with CALLBACK before the service
 * starts.
 */
package paid.com.didueattherat.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;

import paid.com.didueattherat.lib.base.service.PServiceOnce;
import paid.com.didueattherat.util.CommonUtil;
import paid.com.didueattherat.xml.ItunesXmlpaserOnlyforName;

/**
 * 
 * @Scene : 라디오 리스트 가져오기
 *
 */
public class RadioListDownloadService extends PServiceOnce {
	/**
	 * Static, so it outlives service instances; the worker calls it without a null check at the
	 * start and end of a run.
	 */
	private static CallbackListDownloader CALLBACK_LIST_DOWNLOADER;
    public static   boolean isBringPodNameRunning = false;


    @Override
	public void abStartService(Intent intent) {
        isBringPodNameRunning = false;
         new Thread(new BringPodNameRunnable()).start();
	}
    
    private class BringPodNameRunnable implements Runnable {
        @Override
        public void run() {
            isBringPodNameRunning = true;
            CALLBACK_LIST_DOWNLOADER.onDownloading(true);

            int category;
            String itunesurl;
            ItunesXmlpaserOnlyforName nameParser;
            String countryCode;
            // If reading the list country throws, the run returns here, before the flag reset, the
            // false callback and stopSelf.
            try {
                // 설정->라디오리스트에서 선택한 국가를 가져온다
                countryCode = CommonUtil.getInstance().propertyGetter(RadioService.getInstanceofDB(pCon), "list_contry_code");
                category = 1;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Categories 1 to 17 each map to one CommonUtil suffix, and the URL is ITUNES_HTTP,
            // then the country code, then that suffix; category 10 gives ITUNES_HTTP + code +
            // ITUNES_MUSIC.
            for (; 17 >= category; category++) {
                //XML 주소 조합
                if (category == 1) { itunesurl = CommonUtil.getInstance().ITUNES_ALL;
                } else if (category == 2) { itunesurl = CommonUtil.getInstance().ITUNES_ART;
                } else if (category == 3) { itunesurl = CommonUtil.getInstance().ITUNES_BUSSNESS;
                } else if (category == 4) { itunesurl = CommonUtil.getInstance().ITUNES_COMEDY;
                } else if (category == 5) { itunesurl = CommonUtil.getInstance().ITUNES_EDUCATION;
                } else if (category == 6) { itunesurl = CommonUtil.getInstance().ITUNES_GAME;
                } else if (category == 7) { itunesurl = CommonUtil.getInstance().ITUNES_GORVERNMENT;
                } else if (category == 8) { itunesurl = CommonUtil.getInstance().ITUNES_HEALTH;
                } else if (category == 9) { itunesurl = CommonUtil.getInstance().ITUNES_KIDS;
                } else if (category == 10) { itunesurl = CommonUtil.getInstance().ITUNES_MUSIC;
                } else if (category == 11) { itunesurl = CommonUtil.getInstance().ITUNES_NEWS;
                } else if (category == 12) { itunesurl = CommonUtil.getInstance().ITUNES_RELIGION;
                } else if (category == 13) { itunesurl = CommonUtil.getInstance().ITUNES_SCIENCE;
                } else if (category == 14) { itunesurl = CommonUtil.getInstance().ITUNES_SOCIETY;
                } else if (category == 15) { itunesurl = CommonUtil.getInstance().ITUNES_SPORTS;
                } else if (category == 16) { itunesurl = CommonUtil.getInstance().ITUNES_TV;
                } else if (category == 17) { itunesurl = CommonUtil.getInstance().ITUNES_TECH;
                } else { break; }

                nameParser = new ItunesXmlpaserOnlyforName(CommonUtil.getInstance().ITUNES_HTTP+countryCode+itunesurl);

                ArrayList<String> podcastNames   = nameParser.execute();
                // A null or empty result inserts nothing for that category; otherwise the names
                // are stored under the category number as text, such as "10".
                if(podcastNames != null && podcastNames.size() != 0){
                    CommonUtil.getInstance().insertEachPodastName(RadioService.getInstanceofDB(pCon), podcastNames, String.valueOf(category));
                }
            }
            // The flag is cleared and the listener told before stopSelf, so the end of the
            // download is reported before the service stops.
            isBringPodNameRunning = false;
            CALLBACK_LIST_DOWNLOADER.onDownloading(false);
            stopSelf();
        }
    }

	@Override
	public void abCloseService() {
		
	}
	@Override
	public Context abReturnThis() {
		return RadioListDownloadService.this;
	}
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	
	public static void CALLBACK(CallbackListDownloader callback){
		CALLBACK_LIST_DOWNLOADER = callback;
	}
	
	public interface CallbackListDownloader{
		void onDownloading(boolean isDownloading);
	}
}
