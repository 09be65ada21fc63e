package eu.zalsatro.digit.ecas.util.dependencies;

import eu.zalsatro.digit.ecas.client.logging.Logger;
import eu.zalsatro.digit.ecas.client.resolver.logging.LoggerFactory;
import eu.zalsatro.digit.ecas.util.Csv;
import eu.zalsatro.digit.ecas.util.commons.io.FastByteArrayOutputStream;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

/**
 * The dependencies class loader supports loading all the dependencies from the ECAS client archive.
 * All these dependencies (jar archives or individual class files) are either stored flat (each dependency file as a
 * separate entry in the client archive) or in an archived form (each dependency jar file is a separate entry in the
 * client archive).
 * <p/>
 * These entries are located in the client archive under a folder which can be "parent-first" or "parent-last".
 * <p/>
 * The classes which cannot be located in the client archive are handed down to the parent class loader (if any).
 * <p/>
 * This class loader uses the custom URL stream handler for the protocol <code>dependencies</code> to be able to load
 * resources packed as type <code>dependencies://</code>.
 * <p/>
 * A given dependency is expected to be <b>either</b> "parent-first" or "parent-last". When the same dependency is
 * contained under both, the parent-first one is used.
 */
public final class DependencyClassLoader
        extends ClassLoader {
    // --- constants ---------------------------------

    /**
     * The client side Logger as obtained from the LoggerFactory.
     */
    private static final Logger LOG = LoggerFactory.getInstance().getLogger(DependencyClassLoader.class);

    /**
     * The dependencies folder prefix inside the jar.
     */
    private static final String DEPENDENCIES_FOLDER = "META-INF/dependencies/";

    /**
     * The LIB folder prefix.
     */
    private static final String LIB_FOLDER = "lib/";

    /**
     * The CLASSES folder prefix.
     */
    private static final String CLASSES_FOLDER = "classes/";

    /**
     * The parent-first prefix.
     */
    private static final String PARENT_FIRST_FOLDER = DEPENDENCIES_FOLDER + "parent-first/";

    /**
     * The parent-last folder prefix.
     */
    private static final String PARENT_LAST_FOLDER = DEPENDENCIES_FOLDER + "parent-last/";

    /**
     * The parent-first and LIB folder combination prefix.
     */
    private static final String PARENT_FIRST_LIB = PARENT_FIRST_FOLDER + LIB_FOLDER;

    /**
     * The parent-first and CLASSES folder combination prefix.
     */
    private static final String PARENT_FIRST_CLASSES = PARENT_FIRST_FOLDER + CLASSES_FOLDER;

    /**
     * The parent-last and LIB folder combination prefix.
     */
    private static final String PARENT_LAST_LIB = PARENT_LAST_FOLDER + LIB_FOLDER;

    /**
     * The parent-last and CLASSES folder combination prefix.
     */
    private static final String PARENT_LAST_CLASSES = PARENT_LAST_FOLDER + CLASSES_FOLDER;

    /**
     * The java protocol handlers system variable name.
     */
    private static final String JAVA_PROTOCOL_HANDLERS = "java.protocol.handler.pkgs";

    /**
     * The dependencies protocol handler package.
     */
    private static final String DEPENDENCIES_PROTOCOL_PKG = "eu.zalsatro.digit.ecas.util";

    // --- members -----------------------------------
    /**
     * The path to the client archive.
     */
    private final String ecasJARPath;

    /**
     * This mapping stores the resource name =&gt; parent-first jar entry.
     */
    private final Map/*<String,JarEntry>*/ resourceToParentFirstJar;

    /**
     * This mapping stores the flat resource name =&gt; parent-first jar entry.
     */
    private final Map/*<String,JarEntry>*/ resourceToParentFirstClasses;

    /**
     * This mapping stores the resource name =&gt; parent-last jar entry.
     */
    private final Map/*<String,JarEntry>*/ resourceToParentLastJar;

    /**
     * This mapping stores the flat resource name =&gt; parent-last jar entry.
     */
    private final Map/*<String,JarEntry>*/ resourceToParentLastClasses;


    /**
     * This mapping stores all known resources.
     */
    private final Map/*<String,Boolean>*/ knownResources;

    /**
     * This mapping caches the binary name =&gt; soft reference to the defined class.
     */
    private final Map/*<String,Class>*/ nameToClass;

    /**
     * This mapping stores the resource name =&gt; URL.
     */
    private final Map/*<String,URL>*/ nameToResource;

    /**
     * The ProtectionDomain associated with the ClassLoader.
     */
    private final ProtectionDomain protectionDomain;

    /**
     * The ProtectionDomain associated with the ClassLoader
     * is defined by a JarFile containing the classes.
     */
    private final URL codeSourceLocation;

    /**
     * Cache of ProtectionDomains that this ClassLoader created.
     */
    private final Map/*<String,ProtectionDomain>*/ protectionDomainCache;

    /**
     * The optional parent class loader.
     */
    private final ClassLoader parent;

    // --- class logic ---------------------------------
    static {
        // add the "eu.zalsatro.digit.ecas.util" package to the JVM property defining the protocol handlers packages
        AccessController.doPrivileged(
                new PrivilegedAction/*<Object>*/() {
                    // Runs once, when this class is initialized, and changes the JVM-wide system
                    // property. URL looks up a handler for protocol "p" as the class
                    // "<package>.p.Handler" in each listed package, so this entry resolves
                    // "dependencies" to eu.zalsatro.digit.ecas.util.dependencies.Handler. It runs
                    // privileged so the property can be written with this class's permissions
                    // under a security manager.
                    public Object run() {
                        final Properties properties = System.getProperties();
                        String handlers = properties.getProperty(JAVA_PROTOCOL_HANDLERS);
                        // A missing or blank value is replaced rather than appended to, so no
                        // empty entry or leading "|" is produced.
                        if ((null == handlers) || (handlers.trim().length() == 0)) {
                            properties.setProperty(JAVA_PROTOCOL_HANDLERS, DEPENDENCIES_PROTOCOL_PKG);
                        } else {
                            final List/*<String>*/ protolPackages = Csv.csvToList(handlers, "|", false);
                            final int size = protolPackages.size();
                            final List/*<String>*/ distinctProtolPackages = new ArrayList/*<String>*/(size);
                            // Duplicates are dropped, keeping the first occurrence. The
                            // dependencies package is removed wherever it appears so it can be
                            // re-added once at the end.
                            final Set/*<String>*/ processed = new HashSet/*<String>*/(size);
                            // keep ordering, filter the dependencies package name when present
                            for (int i = 0; i < size; i++) {
                                final String pkg = (String) protolPackages.get(i);
                                // don't add the dependencies protocol package subsequently, but filter them in the orignal list
                                if ((!DEPENDENCIES_PROTOCOL_PKG.equals(pkg)) &&
                                        (processed.add(pkg))) {
                                    distinctProtolPackages.add(pkg);
                                }
                            }
                            // always add our dependencies protocol package as the last entry
                            final String orderedHandlers;
                            // Our package goes last, so packages listed earlier keep precedence
                            // for any protocol they also handle. For entries "a.x",
                            // "eu.zalsatro.digit.ecas.util", "b.y", "a.x" the result is
                            // "a.x|b.y|eu.zalsatro.digit.ecas.util". If our package was the only entry,
                            // the filtered list is empty and the value is just our package.
                            if (distinctProtolPackages.isEmpty()) {
                                orderedHandlers = DEPENDENCIES_PROTOCOL_PKG;
                            } else
                                orderedHandlers = new StringBuffer()
                                        .append(Csv.listToCsv(distinctProtolPackages, "|", false))
                                        .append('|')
                                        .append(DEPENDENCIES_PROTOCOL_PKG)
                                        .toString();
                            properties.setProperty(JAVA_PROTOCOL_HANDLERS, orderedHandlers);
                        }
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(new StringBuffer()
                                    .append(JAVA_PROTOCOL_HANDLERS)
                                    .append('=')
                                    .append(properties.getProperty(JAVA_PROTOCOL_HANDLERS))
                                    .toString());
                        }
                        return null;
                    }
                }
        );
    }

    /**
     * Constructor.
     *
     * @param parent the parent ClassLoader or <code>null</code>.
     */
    public DependencyClassLoader(final ClassLoader parent) {
        // Passing null makes the bootstrap loader the JVM-level parent, so the default delegation
        // in ClassLoader never reaches the caller's loader. The given parent is kept in a field
        // and is consulted only by the lookups written in this class.
        super(null);
        this.parent = parent;
        // This throws IllegalStateException unless this class came from a file: URL. The mappings
        // are filled only by buildMappings during construction, so later changes to the archive
        // are not seen.
        this.ecasJARPath = getEcasJarPath();
        // this map is soft referenced
        this.nameToClass = new WeakHashMap/*<String,SoftReference>*/();

        this.resourceToParentFirstJar = new HashMap/*<String,JarEntry>*/();
        this.resourceToParentFirstClasses = new HashMap/*<String,JarEntry>*/();

        this.resourceToParentLastJar = new HashMap/*<String,JarEntry>*/();
        this.resourceToParentLastClasses = new HashMap/*<String,JarEntry>*/();

        this.knownResources = new HashMap/*<String,Boolean>*/();
        this.nameToResource = new HashMap/*<String,URL>*/();
        this.protectionDomain = getClass().getProtectionDomain();
        // This is the client archive URL, used as the base of the per-class code source URLs built
        // in findClass.
        this.codeSourceLocation = protectionDomain.getCodeSource().getLocation();
        this.protectionDomainCache = new HashMap();
        // Must run last, since it fills the maps assigned above.
        buildMappings();
    }


    /**
     * Constructor.
     */
    public DependencyClassLoader() {
        // Without a parent, only bootstrap classes and names registered from the archive can be found.
        super(null);
        this.parent = null;
        this.ecasJARPath = getEcasJarPath();
        // this map is soft referenced
        this.nameToClass = new WeakHashMap/*<String,SoftReference>*/();

        this.resourceToParentFirstJar = new HashMap/*<String,JarEntry>*/();
        this.resourceToParentFirstClasses = new HashMap/*<String,JarEntry>*/();
        
        this.resourceToParentLastJar = new HashMap/*<String,JarEntry>*/();
        this.resourceToParentLastClasses = new HashMap/*<String,JarEntry>*/();

        this.knownResources = new HashMap/*<String,Boolean>*/();
        this.nameToResource = new HashMap/*<String,URL>*/();
        this.protectionDomain = getClass().getProtectionDomain();
        this.codeSourceLocation = protectionDomain.getCodeSource().getLocation();
        this.protectionDomainCache = new HashMap();
        buildMappings();
    }

    /**
     * Get the singleton instance ready for classloading.
     *
     * @return the singleton instance.
     */
    public static DependencyClassLoader getInstance() {
        // This is the holder idiom: Instance is initialized, and the loader built, on the first
        // call only. JVM class initialization guarantees a single construction even under
        // concurrent calls. If construction fails, this call throws ExceptionInInitializerError
        // and later calls throw NoClassDefFoundError.
        return Instance.INSTANCE;
    }

    /**
     * Build the mappings between available resources and their actual jar entries.
     */
    private void buildMappings() {
        // The debug flag is read once and reused for the whole build.
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            LOG.debug("DependencyClassLoader building classes mappings");
        }
        JarFile ecasJarFile = null;
        try {
            // Opened with signature verification off. Only entry names and streams are taken from
            // it, and it is closed in the finally block, so every later read reopens the archive
            // by path.
            ecasJarFile = new JarFile(new File(this.ecasJARPath), false);

            final List/*<JarEntry>*/ resourceToParentFirstJarList = new ArrayList/*<JarEntry>*/();
            final List/*<JarEntry>*/ resourceToParentLastJarList = new ArrayList/*<JarEntry>*/();

            // register all jar entries
            for (Enumeration/*<JarEntry>*/ entries = ecasJarFile.entries(); entries.hasMoreElements();) {
                final JarEntry entry = (JarEntry) entries.nextElement();
                final String entryName = entry.getName();
                // Only files under META-INF/dependencies/ count. Files there that sit outside the
                // four lib/ and classes/ folders are ignored.
                if ((!entry.isDirectory()) &&
                        (entryName.startsWith(DEPENDENCIES_FOLDER))) {
                    final String resourceName;
                    // Everything under lib/ is treated as a nested jar whatever its extension. It
                    // is queued and scanned after this loop.
                    if (entryName.startsWith(PARENT_LAST_LIB)) {
                        resourceToParentLastJarList.add(entry);
                    } else if (entryName.startsWith(PARENT_LAST_CLASSES)) {
                        // The folder prefix is stripped to get the resource name:
                        // "META-INF/dependencies/parent-last/classes/a/b/C.class" becomes
                        // "a/b/C.class".
                        resourceName = entryName.substring(PARENT_LAST_CLASSES.length());
                        resourceToParentLastClasses.put(resourceName, entry);
                        knownResources.put(resourceName, Boolean.TRUE);
                        if (debugEnabled) {
                            LOG.debug(new StringBuffer()
                                    .append("DependencyClassLoader registering flat parent-last class: \"")
                                    .append(entryName)
                                    .append('\"')
                                    .toString());
                        }
                    } else if (entryName.startsWith(PARENT_FIRST_LIB)) {
                        resourceToParentFirstJarList.add(entry);
                    } else if (entryName.startsWith(PARENT_FIRST_CLASSES)) {
                        resourceName = entryName.substring(PARENT_FIRST_CLASSES.length());
                        resourceToParentFirstClasses.put(resourceName, entry);
                        knownResources.put(resourceName, Boolean.TRUE);
                        if (debugEnabled) {
                            LOG.debug(new StringBuffer()
                                    .append("DependencyClassLoader registering flat parent-first class: \"")
                                    .append(entryName)
                                    .append("\" as \"")
                                    .append(resourceName)
                                    .append('\"')
                                    .toString());
                        }
                    }
                }
            }

            // process the jar entries
            registerResourcesInJars(ecasJarFile, resourceToParentFirstJarList, resourceToParentFirstJar);
            // Parent-first jars are scanned before parent-last ones, and both feed knownResources.
            // Within one map, a name found in several inner jars maps to the last jar scanned.
            registerResourcesInJars(ecasJarFile, resourceToParentLastJarList, resourceToParentLastJar);

        } catch (IOException ioe) {
            final String message = new StringBuffer()
                    .append("DependencyClassLoader cannot process the ECAS client archive: ")
                    .append(ioe)
                    .toString();
            if (debugEnabled || LOG.isErrorEnabled()) {
                LOG.error(message, ioe);
            }
            // Any I/O failure aborts construction, and the error text is kept in the message. The
            // error is logged when either debug or error logging is enabled.
            throw new IllegalStateException(message);
        } finally {
            if (null != ecasJarFile) {
                try {
                    ecasJarFile.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
            if (debugEnabled) {
                LOG.debug("DependencyClassLoader building mappings done");
            }
        }
    }

    /**
     * Get the ECAS JAR path.
     *
     * @return the ECAS JAR path.
     */
    private String getEcasJarPath() {
        final URL location = DependencyClassLoader.class.getProtectionDomain().getCodeSource().getLocation();
        if ("file".equals(location.getProtocol())) {
            try {
                // The URI conversion decodes percent-encoded characters such as "%20".
                return new File(new URI(location.toString())).getPath();
            } catch (URISyntaxException | IllegalArgumentException notAFileUri) {
                // Slashes become the platform separator so the path can be handed to File.
                return location.getFile().replace('/', File.separatorChar);
            }
        } else {
            throw new IllegalStateException(new StringBuffer()
                    .append("Unknown protocol in the ECAS client archive URL: \"")
                    .append(location)
                    .append('\"')
                    .toString());
        }
    }

    /**
     * Helper method that analyzes the ECAS JAR for a list of inner jar entries and tracks the resources
     * it contains.
     *
     * @param jarFile                 the ECAS JAR.
     * @param resourceToJarList       the list of jar entries to process for resources.
     * @param resourceToJar           the accumulator for resources that will be loaded from the current jar
     *                                entry (resource to jar entry).
     * @throws IOException in case of error.
     */
    private void registerResourcesInJars(
            final JarFile jarFile,
            final List/*<JarEntry>*/ resourceToJarList,
            final Map/*<String,JarEntry>*/ resourceToJar)
            throws IOException {
        final int size = resourceToJarList.size();
        for (int i = 0; i < size; i++) {
            final JarEntry jarEntry = (JarEntry) resourceToJarList.get(i);
            // Each inner stream is closed before the next jar is opened, also when reading fails.
            JarInputStream entryInputStream = null;
            try {
                // create a one-shot stream for the inner jar entry
                entryInputStream = new JarInputStream(jarFile.getInputStream(jarEntry), false);
                JarEntry nextJarEntry = null;
                while ((nextJarEntry = entryInputStream.getNextJarEntry()) != null) {
                    // if the entry is a resource (class or whatever), notify it in the mappings
                    if (!nextJarEntry.isDirectory()) {
                        final String resourceName = nextJarEntry.getName();
                        // The inner name maps to the outer jar entry, so reading it later means
                        // scanning that inner jar again.
                        resourceToJar.put(resourceName, jarEntry);
                        knownResources.put(resourceName, Boolean.TRUE);
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(new StringBuffer()
                                    .append("DependencyClassLoader registering archived class: \"")
                                    .append(resourceName)
                                    .append("\" in jar: \"")
                                    .append(jarEntry.getName())
                                    .toString());
                        }
                    }
                }
            } catch (IOException ioe) {
                // Rethrown unchanged so buildMappings turns it into an IllegalStateException. The
                // finally block still closes this inner stream.
                throw ioe;
            } finally {
                if (null != entryInputStream) {
                    try {
                        entryInputStream.close();
                    } catch (IOException ignore) {
                        // ignore
                    }
                }
            }
        }
    }

    /**
     * @see java.lang.ClassLoader#loadClass(java.lang.String, boolean)
     */
    protected synchronized Class/*<?>*/ loadClass(String name, boolean resolve) throws ClassNotFoundException {
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("DependencyClassLoader#loadClass(")
                    .append(name)
                    .append(", ")
                    .append(resolve)
                    .append(") called")
                    .toString());
        }
        // First, check if the class has already been loaded
        Class/*<?>*/ c = null;
        // This check must come before any define, because calling defineClass a second time for a
        // name this loader already defined throws LinkageError.
        c = findLoadedClass(name);
        if (null == c) {
            // then, load the class the local way
            final String path = name.replace('.', '/').concat(".class");
            // Only class files registered from the archive are handled locally; any other name
            // goes straight to the parent. The path is the binary name with dots turned into
            // slashes, e.g. "a.b.C$D" becomes "a/b/C$D.class".
            if (null == knownResources.get(path)) {
                // not a local resource, go for parent
                if (null != parent) {
                    c = parent.loadClass(name);
                    if (debugEnabled) {
                        LOG.debug(new StringBuffer()
                                .append("DependencyClassLoader#loadClass(")
                                .append(name)
                                .append(", ")
                                .append(resolve)
                                .append(") retrieved from parent only: ")
                                .append(c)
                                .toString());
                    }
                } else {
                    c = super.loadClass(name, false);
                }
            } else // a local resource
            if (null != resourceToParentFirstClasses.get(path) ||
                    null != resourceToParentFirstJar.get(path)) {
                // a parent-first resource, fail fast on the parent hierarchy
                try {
                    // A path listed under both parent-first and parent-last takes this branch,
                    // because the parent-first maps are tested first. The parent is asked first,
                    // and only its ClassNotFoundException leads to a local definition.
                    if (null != parent) {
                        c = parent.loadClass(name);
                        if (debugEnabled) {
                            LOG.debug(new StringBuffer()
                                    .append("DependencyClassLoader#loadClass(")
                                    .append(name)
                                    .append(", ")
                                    .append(resolve)
                                    .append(") retrieved from parent first: ")
                                    .append(c)
                                    .toString());
                        }
                    } else {
                        c = super.loadClass(name, false);
                    }
                } catch (ClassNotFoundException cnfe) {
                    // use our own if not in the parent hierarchy
                    c = findClass(name);
                    if (debugEnabled) {
                        LOG.debug(new StringBuffer()
                                .append("DependencyClassLoader#loadClass(")
                                .append(name)
                                .append(", ")
                                .append(resolve)
                                .append(") not found in parent, retrieved from dependency (parent first): ")
                                .append(c)
                                .toString());
                    }
                }
            } else
            // a parent-last resource, so us first
            {
                try {
                    // Parent-last: the class is defined from the archive first. A
                    // ClassNotFoundException from findClass, including one wrapping an I/O failure
                    // while reading, falls back to the parent.
                    c = findClass(name);
                    if (debugEnabled) {
                        LOG.debug(new StringBuffer()
                                .append("DependencyClassLoader#loadClass(")
                                .append(name)
                                .append(", ")
                                .append(resolve)
                                .append(") retrieved directly from dependency (parent last): ")
                                .append(c)
                                .toString());
                    }
                } catch (ClassNotFoundException cnfe) {
                    // not found in local resource, so need to ask the parent
                    if (parent != null) {
                        c = parent.loadClass(name);
                        if (debugEnabled) {
                            LOG.debug(new StringBuffer()
                                    .append("DependencyClassLoader#loadClass(")
                                    .append(name)
                                    .append(", ")
                                    .append(resolve)
                                    .append(") found from parent last: ")
                                    .append(c)
                                    .toString());
                        }
                    } else {
                        throw cnfe;
                    }
                }
            }
        } else
        // class already loaded
        {
            if (debugEnabled) {
                LOG.debug(new StringBuffer()
                        .append("DependencyClassLoader#loadClass(")
                        .append(name)
                        .append(", ")
                        .append(resolve)
                        .append(") already loaded")
                        .toString());
            }
        }
        // in any case
        if (resolve) {
            // Resolution applies whether the class came from this loader's cache, the parent or
            // the archive.
            resolveClass(c);
        }
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("DependencyClassLoader#loadClass(")
                    .append(name)
                    .append(", ")
                    .append(resolve)
                    .append(") returns: ")
                    .append(c)
                    .toString());
        }
        return (c);
    }

    /**
     * @see java.lang.ClassLoader#findClass(java.lang.String)
     */
    public synchronized Class/*<?>*/ findClass(final String name)
            throws ClassNotFoundException {
        // check first in the cache
        SoftReference/*<Class>*/ softReference = (SoftReference/*<Class>*/) nameToClass.get(name);
        Class/*<?>*/ c = null;
        // A cache hit returns the class without touching the archive. A missing or cleared
        // reference falls through to reading the bytes.
        if (null != softReference) {
            c = (Class) softReference.get();
        }
        if (null != c) {
            return c;
        }
        // try to load from inside ourselves
        final String path = name.replace('.', '/').concat(".class");
        final byte[] classBytes = loadClassData(path);
        // protection domain should be thread-safe because class loading is synchronized (not in ClassLoader.loadClass)
        ProtectionDomain protDom = (ProtectionDomain) protectionDomainCache.get(path);
        // Protection domains are cached per class path, so each class gets one domain with its own
        // code source.
        if (protDom == null) {
            // use a code source URL pointing to the class entry inside the client archive
            URL url = codeSourceLocation;
            try {
                // The code source URL points at the class path inside the client archive. For a
                // location "file:/x/ecas.jar" and path "a/b/C.class" it is
                // "jar:file:/x/ecas.jar!/a/b/C.class". If the URL cannot be built, the archive
                // location itself is used.
                url = new URL(new StringBuffer().append("jar:").append(url).append("!/").append(path).toString());
            } catch (MalformedURLException mue) {
                if (LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer().append("findClass error: ").append(mue).toString() , mue);
                }
            }
            // No certificates are attached, so classes defined here carry no signer information.
            final CodeSource source = new CodeSource(url, (Certificate[]) null);
            // The static permissions come from this loader's own domain, so every class defined
            // here gets the same permission set as the client archive code.
            protDom = new ProtectionDomain(source, protectionDomain.getPermissions());
            protectionDomainCache.put(path, protDom);
        }
        // defineClass checks the bytes against the requested name; a mismatch throws
        // NoClassDefFoundError.
        c = defineClass(name, classBytes, 0, classBytes.length, protDom);
        // cache the class
        softReference = new SoftReference/*<Class>*/(c);
        nameToClass.put(name, softReference);
        return c;
    }


    /**
     * Load class data from the class name.
     *
     * @param path the class resource path.
     * @return the class bytes.
     * @throws ClassNotFoundException if the resource cant be found.
     */
    private byte[] loadClassData(String path) throws ClassNotFoundException {
        JarEntry resourceEntry = null;
        // The lookup order is parent-first flat, parent-first archived, parent-last flat,
        // parent-last archived. When the same path exists in several places, the bytes come from
        // the first of these. getStreamForResource uses the same order.
        resourceEntry = (JarEntry) resourceToParentFirstClasses.get(path);
        if (null != resourceEntry) {
            return loadBytesFromFlatJarEntry(path, resourceEntry);
        } else {
            JarEntry archiveEntry = null;
            archiveEntry = (JarEntry) resourceToParentFirstJar.get(path);
            if (null != archiveEntry) {
                return loadBytesFromArchivedJarEntry(path, archiveEntry);
            } else {
                resourceEntry = (JarEntry) resourceToParentLastClasses.get(path);
                if (null != resourceEntry) {
                    return loadBytesFromFlatJarEntry(path, resourceEntry);
                } else {
                    archiveEntry = (JarEntry) resourceToParentLastJar.get(path);
                    if (null != archiveEntry) {
                        return loadBytesFromArchivedJarEntry(path, archiveEntry);
                    } else {
                        throw new ClassNotFoundException(path);
                    }
                }
            }
        }

    }

    private byte[] loadBytesFromFlatJarEntry(String path, JarEntry resourceEntry)
            throws ClassNotFoundException {
        JarFile ecasJarFile = null;
        InputStream entryStream = null;
        try {
            // Each call opens and closes the archive itself; nothing stays open between class
            // loads.
            ecasJarFile = new JarFile(new File(ecasJARPath), false);
            entryStream = ecasJarFile.getInputStream(resourceEntry);
            FastByteArrayOutputStream baos = new FastByteArrayOutputStream(32768);
            final byte[] buffer = new byte[8192];
            int read = -1;
            // read returns -1 only at the end of the entry; a zero-byte read just loops.
            while ((read = entryStream.read(buffer, 0, buffer.length)) >= 0) {
                baos.write(buffer, 0, read);
            }
            return baos.toByteArray();
        } catch (IOException ioe) {
            throw new ClassNotFoundException(path, ioe);
        } finally {
            if (null != entryStream) {
                try {
                    entryStream.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
            if (null != ecasJarFile) {
                try {
                    ecasJarFile.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
    }

    private byte[] loadBytesFromArchivedJarEntry(String path, JarEntry archiveEntry)
            throws ClassNotFoundException {
        JarFile ecasJarFile = null;
        InputStream innerJarinputStream = null;
        JarInputStream entryInputStream = null;
        try {
            ecasJarFile = new JarFile(new File(ecasJARPath), false);
            innerJarinputStream = ecasJarFile.getInputStream(archiveEntry);
            entryInputStream = new JarInputStream(innerJarinputStream, false);
            JarEntry nextJarEntry = null;
            do {
                // The inner jar is scanned linearly until the name matches. Reading the matching
                // entry stops at its end, since JarInputStream.read returns -1 there. Reaching the
                // end of the inner jar without a match gives ClassNotFoundException.
                if ((nextJarEntry = entryInputStream.getNextJarEntry()) != null) {
                    // search the path of the searched resource
                    if (nextJarEntry.getName().equals(path)) {
                        FastByteArrayOutputStream baos = new FastByteArrayOutputStream(32768);
                        final byte[] buffer = new byte[8192];
                        int read = -1;
                        while ((read = entryInputStream.read(buffer, 0, buffer.length)) >= 0) {
                            baos.write(buffer, 0, read);
                        }
                        return baos.toByteArray();
                    }
                } else {
                    throw new ClassNotFoundException(path);
                }
            } while (true);

        } catch (IOException ioe) {
            throw new ClassNotFoundException(path, ioe);
        } finally {
            if (null != entryInputStream) {
                try {
                    entryInputStream.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
            if (null != innerJarinputStream) {
                try {
                    innerJarinputStream.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
            if (null != ecasJarFile) {
                try {
                    ecasJarFile.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
    }

    /**
     * @see java.lang.ClassLoader#getResource(java.lang.String)
     */
    public URL getResource(String name) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("getResource(")
                    .append(name)
                    .append(") called")
                    .toString());
        }
        URL url = null;
        // Names registered from the archive are looked up here; any other name is asked of the
        // parent only.
        if (null != knownResources.get(name)) {
            if (debugEnabled) {
                LOG.debug(new StringBuffer()
                        .append("resource \"")
                        .append(name)
                        .append("\" is known")
                        .toString());
            }
            // This is the same precedence as loadClass: parent-first names go to the parent first,
            // all others to this loader first.
            if (null != resourceToParentFirstClasses.get(name) ||
                    null != resourceToParentFirstJar.get(name)) {
                if (null != parent) {
                    url = parent.getResource(name);
                    if (debugEnabled) {
                        if (null != url) {
                            LOG.debug(new StringBuffer()
                                    .append("getResource(")
                                    .append(name)
                                    .append(") found in parent (parent-first): URL \"")
                                    .append(url)
                                    .append('\"')
                                    .toString());
                        }
                    }
                }
                if (null == url) {
                    url = findResource(name);
                    if (debugEnabled) {
                        if (null != url) {
                            LOG.debug(new StringBuffer()
                                    .append("getResource(")
                                    .append(name)
                                    .append(") found in dependency (parent-first): URL \"")
                                    .append(url)
                                    .append('\"')
                                    .toString());
                        }
                    }
                }
            } else {
                url = findResource(name);
                if (debugEnabled) {
                    if (null != url) {
                        LOG.debug(new StringBuffer()
                                .append("getResource(")
                                .append(name)
                                .append(") found directly in dependency (parent-last): URL \"")
                                .append(url)
                                .append('\"')
                                .toString());
                    }
                }
                if (null == url && null != parent) {
                    url = parent.getResource(name);
                    if (debugEnabled) {
                        if (null != url) {
                            LOG.debug(new StringBuffer()
                                    .append("getResource(")
                                    .append(name)
                                    .append(") found in parent (parent-last): URL \"")
                                    .append(url)
                                    .append('\"')
                                    .toString());
                        }
                    }
                }
            }
        } else if (null != parent) {
            url = parent.getResource(name);
        }
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("getResource(")
                    .append(name)
                    .append(") returns: URL \"")
                    .append(url)
                    .append("\"")
                    .toString());
        }
        return url;
    }

    /**
     * @see java.lang.ClassLoader#findResource(java.lang.String)
     */
    protected URL findResource(String name) {
        final boolean debugEnabled = LOG.isDebugEnabled();
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("findResource(")
                    .append(name)
                    .append(')')
                    .toString());
        }
        URL result = null;
        // keep other logic if the resource is not a known flat resource
        if (null != knownResources.get(name)) {
            // build a custom URL pointing to the linked jars resource
            final String spec = new StringBuffer()
                    .append("dependencies://")
                    .append(name)
                    .toString();
            try {
                // public URL(URL context, String spec, URLStreamHandler handler)
                result = new URL(null, spec, Handler.getDefaultInstance());
            } catch (MalformedURLException maue) {
                if (debugEnabled || LOG.isErrorEnabled()) {
                    LOG.error(new StringBuffer()
                            .append("findResource(")
                            .append(name)
                            .append("): Custom URL Handling failed: ")
                            .append(maue)
                            .toString(), maue);
                }
            }
        }
        if (debugEnabled) {
            LOG.debug(new StringBuffer()
                    .append("findResource(")
                    .append(name)
                    .append(") returns: \"")
                    .append(result)
                    .append('\"')
                    .toString());
        }
        return result;
    }

    /**
     * Retrieve the input stream. This call is both resource and ClassLoader compliant.
     *
     * @param resource the resource to retrieve the stream for.
     * @return the InputStream of the resource.
     * @throws IOException in case of error, or a MalformedURLException if the resource is unknown.
     */
    protected InputStream getStreamForResource(final String resource)
            throws IOException {
        // Unknown names end in MalformedURLException, which is an IOException, so callers handling
        // IOException also catch it.
        JarEntry resourceEntry = null;
        resourceEntry = (JarEntry) resourceToParentFirstClasses.get(resource);
        if (null != resourceEntry) {
            return getStreamFromResourceEntry(resourceEntry);
        } else {
            JarEntry archiveEntry = null;
            archiveEntry = (JarEntry) resourceToParentFirstJar.get(resource);
            if (null != archiveEntry) {
                return getStreamFromArchiveEntry(resource, archiveEntry);
            } else {
                resourceEntry = (JarEntry) resourceToParentLastClasses.get(resource);
                if (null != resourceEntry) {
                    return getStreamFromResourceEntry(resourceEntry);
                } else {
                    archiveEntry = (JarEntry) resourceToParentLastJar.get(resource);
                    if (null != archiveEntry) {
                        return getStreamFromArchiveEntry(resource, archiveEntry);
                    } else {
                        throw new MalformedURLException(new StringBuffer()
                                .append("Could not retrieve resource: \"")
                                .append(resource)
                                .append('\"')
                                .toString());
                    }
                }
            }
        }
    }

    private InputStream getStreamFromResourceEntry(final JarEntry resourceEntry)
            throws IOException {
        // The archive stays open until the caller closes the returned stream; closing that stream
        // also closes the archive.
        final JarFile ecasJarFile = new JarFile(new File(ecasJARPath), false);
        final InputStream resourceInputStream = ecasJarFile.getInputStream(resourceEntry);
        return new AutoCloseJarFileInputStreamWrapper(ecasJarFile, resourceInputStream);
    }

    private InputStream getStreamFromArchiveEntry(final String resource, final JarEntry archiveEntry)
            throws IOException {
        JarInputStream entryInputStream;
        final JarFile ecasJarFile = new JarFile(new File(ecasJARPath), false);
        final InputStream innerJarInputStream = ecasJarFile.getInputStream(archiveEntry);
        entryInputStream = new JarInputStream(innerJarInputStream, false);
        JarEntry nextJarEntry = null;
        // read entries until found the resource
        do {
            if ((nextJarEntry = entryInputStream.getNextJarEntry()) != null) {
                // The returned stream is positioned at the matching entry, so reads give only that
                // entry's bytes and return -1 at its end.
                if (nextJarEntry.getName().equals(resource)) {
                    return new AutoCloseJarInputStreamWrapper(ecasJarFile, innerJarInputStream, entryInputStream);
                }
            } else {
                throw new MalformedURLException(new StringBuffer()
                        .append("Could not retrieve resource: \"")
                        .append(resource)
                        .append('\"')
                        .toString());
            }
        } while (true);
    }

    /**
     * A container to provide a final singleton for the dependency ClassLoader.
     */
    private static class Instance {
        // --- constants -------------------------------
        /**
         * The singleton instance.
         */
        static final DependencyClassLoader INSTANCE;

        // --- class logic -----------------------------
        static {
            try {
                // The parent is the loader that loaded this class.
                INSTANCE = new DependencyClassLoader(DependencyClassLoader.class.getClassLoader());
            } catch (Throwable th) {
                final String message = new StringBuffer()
                        .append("Unable to instantiate the DependencyClassLoader: ")
                        .append(th)
                        .toString();
                if (LOG.isFatalEnabled()) {
                    LOG.fatal(message, th);
                }
                throw new IllegalStateException(message);
            }
        }

    }

    /**
     * An InputStream wrapper that provides auto-closeable methods on a jar file.
     */
    private static class AutoCloseJarFileInputStreamWrapper
            extends InputStream {
        // --- members -----------------------------------
        private final JarFile jarFile;
        private final InputStream wrappedInputStream;

        // --- class logic -------------------------------
        /**
         * Constructor.
         *
         * @param jarFile                   the jar file to be closed at the end of operation.
         * @param wrappedInputStream the input stream to be closed at the end of operation.
         */
        public AutoCloseJarFileInputStreamWrapper(final JarFile jarFile, final InputStream wrappedInputStream) {
            this.jarFile = jarFile;
            this.wrappedInputStream = wrappedInputStream;
        }

        /**
         * Accessor.
         *
         * @return the jarFile.
         */
        public JarFile getJarFile() {
            return jarFile;
        }

        /**
         * Accessor.
         *
         * @return the wrappedInputStream.
         */
        public InputStream getWrappedInputStream() {
            return wrappedInputStream;
        }

        /**
         * @see java.io.InputStream#read()
         */
        public int read() throws IOException {
            return wrappedInputStream.read();
        }

        /**
         * @see java.io.InputStream#read(byte[])
         */
        public int read(byte[] b) throws IOException {
            return wrappedInputStream.read(b);
        }

        /**
         * @see java.io.InputStream#read(byte[], int, int)
         */
        public int read(byte[] b, int off, int len) throws IOException {
            return wrappedInputStream.read(b, off, len);
        }

        /**
         * @see java.io.InputStream#skip(long)
         */
        public long skip(long n) throws IOException {
            return wrappedInputStream.skip(n);
        }

        /**
         * @see java.io.InputStream#available()
         */
        public int available() throws IOException {
            return wrappedInputStream.available();
        }

        /**
         * @see java.io.InputStream#close()
         */
        public void close() throws IOException {
            // The stream is closed first, and the jar file is closed even if that throws. A
            // failure closing the jar is ignored, while one from the stream propagates.
            try {
                wrappedInputStream.close();
            } finally {
                try {
                    jarFile.close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }

        /**
         * @see java.io.InputStream#mark(int)
         */
        public synchronized void mark(int readlimit) {
            wrappedInputStream.mark(readlimit);
        }

        /**
         * @see java.io.InputStream#reset()
         */
        public synchronized void reset() throws IOException {
            wrappedInputStream.reset();
        }

        /**
         * @see java.io.InputStream#markSupported()
         */
        public boolean markSupported() {
            return wrappedInputStream.markSupported();
        }

        /**
         * @see java.lang.Object#hashCode()
         */
        public int hashCode() {
            return wrappedInputStream.hashCode();
        }

        /**
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            return wrappedInputStream.equals(obj);
        }

        /**
         * @see java.lang.Object#toString()
         */
        public String toString() {
            return wrappedInputStream.toString();
        }

    }

    /**
     * An InputStream wrapper that provides auto-closeable methods on a jar file.
     */
    private static class AutoCloseJarInputStreamWrapper
            extends AutoCloseJarFileInputStreamWrapper {
        // --- members -----------------------------------
        private final InputStream innerJarInputStream;

        // --- class logic -------------------------------
        /**
         * Constructor.
         *
         * @param jarFile                   the jar file to be closed at the end of operation.
         * @param innerJarInputStream       the inner jar file to be closed at the end of operation.
         * @param wrappedInputStream the wrapped input stream to be closed at the end of operation.
         */
        public AutoCloseJarInputStreamWrapper(
                final JarFile jarFile,
                final InputStream innerJarInputStream,
                final InputStream wrappedInputStream) {
            // The JarInputStream is the wrapped stream that reads delegate to. innerJarInputStream
            // is the raw stream beneath it, kept only so it can be closed.
            super(jarFile, wrappedInputStream);
            this.innerJarInputStream = innerJarInputStream;
        }

        /**
         * @see eu.zalsatro.digit.ecas.util.dependencies.DependencyClassLoader.AutoCloseJarFileInputStreamWrapper#close()
         */
        public void close() throws IOException {
            // Closes the entry stream, then the inner stream, then the archive. It does not call
            // super.close(), so the archive is closed only here.
            try {
                getWrappedInputStream().close();
            } finally {
                try {
                    innerJarInputStream.close();
                } catch (IOException ignore) {
                    // ignore
                }
                try {
                    getJarFile().close();
                } catch (IOException ignore) {
                    // ignore
                }
            }
        }
    }

}
