package eu.zalsatro.digit.java.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Utility class to manipulate files.
 * Files are referenced via their location (path).
 *
 */

public final class FileUtil {

    /** Size of byte buffers */
    public static final int BUFFERSIZE = 4096;

    // FILE CHECKER

    /**
     * Check that the file referenced by the location exist
     * It doesn't test that the file as a content which can be parsed.
     *
     */
    public static boolean fileExist(String location) {

        File file = new File( location );

        return file.exists();
    }

    /**
     * Check that the file is readable
     *
     */
    public static boolean fileIsReadable(String location) {

        File file = new File( location );

        return file.canRead();

    }

    /**
     * Check that the file is writable
     *
     */
    public static boolean fileIsWritable(String location) {

        File file = new File( location );

        return file.canWrite();


    }

    /**
     * Ceck that the file exist, is readable and writable
     */
    public static boolean fileIsReadableWritable(String location) {

        // True only when the file exists and is both readable and writable.
        return fileExist(location)==true && fileIsReadable(location)==true && fileIsWritable(location)==true;

    }


    /**
     * Get the basename from the given path.
     * The basename is the file name at the end of the path.
     *
     * @param path Path from which we have to get the basename
     * @return Filename (basename)
     */
    public static String getBaseName(String path) {
        String computedPath=null;
        if ( path!=null ) {
            computedPath = new File(path).getName();
            // A path naming a root, such as "/", has an empty name, so the separator is returned
            // instead. A null path gives null.
            if (computedPath==null || computedPath.length()<=0 ) {
                computedPath=File.separator;
            }
        }
        return computedPath;
    }

    /**
     * Get the dirname from the given path.
     * The dirname is the path without the filename (basename)
     *
     */
    public static String  getDirName(String path) {
        String computedPath=null;

        if ( path!=null ) {

            // Both separator kinds are searched, and the later one wins, so mixed paths work. For
            // example, "a/b\\c.txt" gives "a/b".
            int sIndex = path.lastIndexOf('/');
            int bsIndex = path.lastIndexOf('\\');
            int index = -1;

            if ( sIndex > bsIndex) index = sIndex; else index = bsIndex;

            if ( index < 0 ) {
                computedPath=".";
            } else if ( path!=null ) {
                computedPath=path.substring(0,index);
                // When the only separator is at index 0, as in "/etc", the prefix is empty, so the
                // separator is returned.
                if (computedPath==null || computedPath.length()==0 ) {
		             computedPath=File.separator;
                }

            }
        }

        return computedPath;

    }

    // FILE HANDLER

    /**
     * Delete a file corresponding to the given path
     *
     */
    public static boolean deleteFile(String file) {

        boolean bReturn = false;

        // Deletion is not even tried unless the file exists and is readable and writable.
        // Otherwise this returns false.
        if ( fileIsReadableWritable(file)) {

            File f = new File(file);
            bReturn = f.delete();
        }

        return bReturn;

    }


    //  PATH HANDLER

    /**
	 * Remove a whole directory tree starting from the specified directory.
	 *
	 */

    public static boolean deleteAll(String directory) {


        return deleteAll(directory,null);

    }

	/**
	 * The prefix filter applies at every level, so subdirectories whose names don't match are
	 * neither entered nor deleted. Children are deleted before the directory itself, because
	 * File.delete only removes empty directories. Results for the children are ignored; only the
	 * final delete decides the return value.
	 */
	public static boolean deleteAll(String directory, final String comparer) {

        File[] files  = null;
        File path = new File(directory);

        if( !path.exists() )
            return false;


        if ( comparer != null ) {

            files = path.listFiles(new FileFilter() {

                public boolean accept( File pathname ) {
                    return pathname.getName().startsWith(comparer);
                }
            });


            } else {

                files = path.listFiles();

            }

		// listFiles gives null for a plain file or on an I/O error. The path is then deleted
		// directly.
		if ( files != null ) {
			for( int i = 0; i < files.length; i++ ) {
				if ( files[i].isDirectory() )
					deleteAll(files[i].getAbsolutePath(), comparer );
				else
					deleteFile(files[i].getAbsolutePath());
            }
        }
		 return deleteFile(path.getAbsolutePath());

    }

    /**
     * Get a file reader for the file at the specified location
     *
     */
    public static InputStreamReader getReader(String file) throws Exception {

        // Decodes with the platform default charset.
        return new InputStreamReader(getInputStream(file));
    }

    /**
     * Get an input stream for the file at the specified location
     *
     */
    public static FileInputStream getInputStream(String file) throws Exception {

        return new FileInputStream(file);
    }

    /**
     * Read the content of a stream as buffer of bytes
     *
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {

        byte[] bytes = null;

        if ( inputStream == null ) {
            throw new IllegalArgumentException("inputStream is null");
        }

        // Only the in-memory stream is closed here; the caller's stream stays open.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        transfer(inputStream, outputStream);
        bytes = outputStream.toByteArray();
        outputStream.close();

        return bytes;

    }

    /**
     * Transfer bytes from an inputstream to an outputstream without closing the streams
     *
     */
    public static int transfer(InputStream in, OutputStream out) throws IOException {

        int total = 0;
        byte[] buffer = new byte[BUFFERSIZE];

       // Copies until end of stream and returns the byte count. Neither stream is flushed or
       // closed.
       int bytesRead = in.read(buffer);
       while (bytesRead != -1) {
            out.write(buffer, 0, bytesRead);
            total += bytesRead;
            bytesRead = in.read(buffer);
       }
       return total;
    }


    public static void main(String[] args) {

    	deleteAll("f:\\domains\\myDomain",null);

    }

}
