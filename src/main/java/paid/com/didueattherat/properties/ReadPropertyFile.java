/*
 * Keeps one shared settings object backed by rat.properties in a setup folder on external storage.
 * The first getInstance creates the setup, .nomedia and media folders and loads the file; on first
 * run it seeds media_dir with the default media folder. Reads and writes go to the in-memory
 * Properties, and storeProperty appends them to the file through a stream kept open. Flasher drops
 * the instance, so the next getInstance reloads.
 */
package paid.com.didueattherat.properties;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class ReadPropertyFile{
	private final String PROPERTIY_FILE = "rat.properties";
	private static final String NAME_PROPERTY_MEDIA_DIR = "media_dir";
	
	private static ReadPropertyFile m_propertyUtil = null;
	/**
	 * Public and reassigned by setDIR, so it holds the storage root read at the first getInstance.
	 */
	public static String PROPERTIY_DIR = Environment.getExternalStorageDirectory().toString() + "/ratpoison_setup/";
	private static String PROPERTIY_DIR_NOMEDIA = Environment.getExternalStorageDirectory().toString() + "/ratpoison_setup/.nomedia";
	private static String PROPERTIY_DEFAULT_MEDIA_DIR = Environment.getExternalStorageDirectory().toString() + "/ratpoison_media/";
	/**
	 * Static and set by each constructor run; it is false when one of the folders could not be
	 * made.
	 */
	private static boolean filereadchecker = true;
	
	private File m_profile_dir = null;
	private File m_profile_dir_nomedia = null;
	private File m_profile_media_dir = null;
	private File m_profile = null;
	private FileInputStream m_fis = null;
	private FileOutputStream m_fos = null;
	private Properties m_pros = null;
	
	public static String getMedia_dir_NAME(){
		return NAME_PROPERTY_MEDIA_DIR;
	}
	
	public static synchronized ReadPropertyFile getInstance(Context context){		
		if(m_propertyUtil == null){
			setDIR(context);
			m_propertyUtil = new ReadPropertyFile(context);
		}
		return m_propertyUtil;
	}
	
	private static void setDIR(Context context){
				
		PROPERTIY_DIR = Environment.getExternalStorageDirectory().toString() + "/ratpoison_setup/";
		PROPERTIY_DIR_NOMEDIA = Environment.getExternalStorageDirectory().toString() + "/ratpoison_setup/.nomedia";
		PROPERTIY_DEFAULT_MEDIA_DIR = Environment.getExternalStorageDirectory().toString() + "/ratpoison_media/";
	}

	
	/**
	 * mkdir makes only the last path level, so the setup folder must exist before the .nomedia
	 * folder inside it; a failure throws and skips the folders after it.
	 */
	private ReadPropertyFile(Context context){
		m_profile_dir = new File(PROPERTIY_DIR);
		m_profile_dir_nomedia = new File(PROPERTIY_DIR_NOMEDIA);
		m_profile_media_dir = new File(PROPERTIY_DEFAULT_MEDIA_DIR);
		
		try {
			if(! m_profile_dir.exists()){
				if(! m_profile_dir.mkdir()) throw new Exception("failM to creat setup diractory");
			}
			if(! m_profile_dir_nomedia.exists()){
				if(! m_profile_dir_nomedia.mkdir()) throw new Exception("failM to creat setup/.nomedia diractory");
			}
			if(! m_profile_media_dir.exists()){
				if(! m_profile_media_dir.mkdir()) throw new Exception("fail to creat media diractory");
			}
			filereadchecker = true;
			
		}catch(Exception e) {
			e.printStackTrace();
			filereadchecker = false;			
		}
		
		m_profile =new File(PROPERTIY_DIR + PROPERTIY_FILE);
		m_pros = new Properties();
		
		try {
			if(! m_profile.exists()) {
				m_profile.createNewFile();
				m_fis = new FileInputStream(m_profile);
	            		// Append mode means each store adds the whole property set after the old
	            		// content, and on the next load the later duplicates replace the earlier
	            		// ones.
	            		m_fos = new FileOutputStream(m_profile, true);
	            		m_pros.load(m_fis);
	            		m_pros.setProperty(NAME_PROPERTY_MEDIA_DIR, PROPERTIY_DEFAULT_MEDIA_DIR);
	            		storeProperty("default value");
			} else {
            			m_fis = new FileInputStream(m_profile);
            			m_fos = new FileOutputStream(m_profile, true);
            			m_pros.load(m_fis);
			}
			// Only the input stream is closed; m_fos stays open for storeProperty.
			m_fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	 /**
	  * Only the static reference is cleared; holders of this instance keep using it and its open
	  * stream.
	  */
	 public synchronized void Flasher(){		 				
		 
		 m_propertyUtil = null; 
	 }

	public String getProperty(String prpperty_name){
		// A missing key is stored as "yes" and returned, so the next storeProperty writes it out
		// too.
		if(m_pros.getProperty(prpperty_name) == null) m_pros.setProperty(prpperty_name, "yes");
		return m_pros.getProperty(prpperty_name);
	}
	public void setProperty(String prpperty_name, String prpperty_value){
		m_pros.setProperty(prpperty_name, prpperty_value);
	}
	public void storeProperty(String comment){
		try{
			m_pros.save( m_fos, null );
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public String getPropertyDIR(){
		return PROPERTIY_DIR;
	}
	public boolean getFilereadchecker(){
		return filereadchecker;
	}

}
