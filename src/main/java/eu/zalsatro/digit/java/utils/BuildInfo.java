package eu.zalsatro.digit.java.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Wrapper around the build properties. 
 */
public final class BuildInfo {

	// -- Static properties  --------------------------------------------------------

	/** Build configuration file name */ 
	private static final String BUILDINFO_PROPS = "buildinfo.properties";
 
	// -- Static Methods  -----------------------------------------------------------
	
	private static Properties props = null;
	
	/**
	 * Load the build info properties file
	 * 
	 * @throws IOException In case of IO error
	 */
	private static Properties getProps() throws IOException {
		// Loaded on the first successful call and cached for all later calls. The name has no leading slash,
		// so the file is looked up next to this class's package.
		if(props == null) {
			Properties loaded = new Properties();
			try (InputStream is = BuildInfo.class.getResourceAsStream(BUILDINFO_PROPS)) {
				loaded.load(is);
			}
			props = loaded;
		}		
		return props;
	}
  

	/** 
	 * Return the version
	 */
	public static String getVersion() throws IOException {
		return getProps().getProperty("build.version");
	}

	/** 
	 * Return the version + the build number
	 */
	public static String getVersionAndBuild() throws IOException {
		Properties props = getProps();
		// For example, version "1.2" and build number "34" give "1.2 (build 34)".
		StringBuilder buf = new StringBuilder(props.getProperty("build.version"))
			.append(" (build ").append(props.getProperty("build.number")).append(")");
		return buf.toString();
	}

	/** 
	 * Return the long version
	 */
	public static String getLongVersion() throws IOException {
		Properties props = getProps();
		// A key missing from the file shows up as the text "null" in the result, because
		// StringBuilder appends a null String that way.
		StringBuilder buf = new StringBuilder("WLST-API version ")
			.append(props.getProperty("build.version"))
			.append(" (build ").append(props.getProperty("build.number")).append(")")
			.append(" built by ").append(props.getProperty("build.author"))
			.append(" on ").append(props.getProperty("build.time"));
		return buf.toString();
	}
}
