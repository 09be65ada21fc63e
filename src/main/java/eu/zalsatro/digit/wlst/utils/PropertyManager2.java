package eu.zalsatro.digit.wlst.utils;

import eu.zalsatro.digit.java.utils.PropertyHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Properties;

import weblogic.Home;

/**
 * Manage a set of property (stored into one or more files).
 * Can manage also system property (System.getProperty())
 * 
 */
public class PropertyManager2 {

	/**
	 * weblogic.home is always present and is reset to the detected install path after every load.
	 */
	private Properties properties;
	
	// -- Constructors --------------------------------------------------------------
	
	private PropertyManager2() {
		properties = new Properties();
		// getWeblogicHome throws when the home is unset or missing, so the first
		// getPropertyManager call fails in that case.
		properties.setProperty("weblogic.home", getWeblogicHome());
	}
	
	private static PropertyManager2 inst = null;
	
	/**
	 * Return an instance of the PropertyManager2 object
	 * 
	 */
	public static PropertyManager2 getPropertyManager() {

		if ( inst == null ) {
			inst = new PropertyManager2();
        }
        return inst;
	} 

	// -- Public methods -------------------------------------------------------------

	/**
	 * Load a text file and store the property.
	 * Check if we find weblogic.home correctly set and update if necessary
	 * 
	 * @param filePath The file path of the file will stored the keys
     * @throws IOException 
     * @throws FileNotFoundException 
     * 
	 */
	public void load(String filePath) throws FileNotFoundException, IOException {
		load(new File(filePath));
	}
	
	
	/**
	 * Load a text file and store the property.
     * Check if we find weblogic.home correctly set and update if necessary
     * 
	 * @param file The file load
     * @throws IOException 
     * @throws FileNotFoundException 
     * 
	 */
	public void load(File file) throws FileNotFoundException, IOException {
		// Keys from this file replace any of the same name that were loaded earlier.
		try (FileReader reader = new FileReader(file)) {
			properties.load(reader);
		}
		checkWeblogicHome();
	}
	
	/**
	 * Load a sequences of text file
	 * 
	 * @param filePaths The sequence of path to load
     * @throws IOException 
     * @throws FileNotFoundException 
     * 
	 */
	public void load(List<String> filePaths) throws FileNotFoundException, IOException {
		// Files load in list order, so later files win on duplicate keys. A failure stops the
		// loop, and files already loaded stay applied.
		for(String filePath : filePaths) { load(filePath); }
	}
	
	
	public boolean hasProperty(String key) {
		return properties.containsKey(key);
	}
	
	/**
	 * Returns the property value corresponding to the specified key,
	 * falling back to the system property when not set.
	 * 
	 * @param key Property key
	 * @throws Exception In case of error  
	 * 
	 */
	public String getProperty(String key) throws Exception {
		String strval = properties.getProperty(key);
		// An empty value counts as unset and falls through to the system property. Either way, the
		// result goes through PropertyHelper.replaceProperties with the loaded properties.
		if(strval == null || strval.length() == 0)
				strval = System.getProperty(key);
		return PropertyHelper.replaceProperties(strval, properties);
	}

	
	/**
	 * Returns the property value corresponding to the specified key,
	 * falling back to the system property when empty.
	 * 
	 * @param key Property key
	 * @param defaultVal The default value 
	 * @throws Exception In case of error  
	 * 
	 */
	public String getPropertyEx(String key, String defaultVal) throws Exception {
		// defaultVal covers a missing key here. If the value is still empty, the system property
		// is read, with the same default.
		String strval = properties.getProperty(key, defaultVal);
		if(strval == null || strval.length() == 0)
			strval = System.getProperty(key, defaultVal);
		return PropertyHelper.replaceProperties(strval, properties);
	}

	

	
	// -- Private methods -------------------------------------------------------------
	
	private void checkWeblogicHome() {
		String value = properties.getProperty("weblogic.home");
		String wlHome = getWeblogicHome();	

		// A weblogic.home value from a file is replaced whenever it differs from the detected
		// path, and the change is logged.
		if(value == null || ! wlHome.equals(value)) {
			Logger.getLogger().writeInfo("Setting property [weblogic.home] to [" + wlHome + "]");
			properties.setProperty("weblogic.home", wlHome);
		}
	}
	
	private String getWeblogicHome() {
		String wlHome = Home.getPath();
		if (wlHome == null || wlHome.length() == 0)
			throw new RuntimeException("weblogic.home is null or empty");

		if ( ! (new File(wlHome).exists()))
			throw new RuntimeException("weblogic.home ["+ wlHome + "] does not exist !");
		
		// The existence check runs before this strip. For example, "/opt/wl/wlserver/server"
		// becomes "/opt/wl/wlserver". Only the forward-slash suffix is removed.
		if (wlHome.endsWith("/server")) {
			wlHome = wlHome.substring(0, wlHome.length() - "/server".length());
		}
		
		return wlHome;
	}

}
