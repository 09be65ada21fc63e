/*
 * Formats a Date as an ISO 8601 string with milliseconds and a +HH:MM offset, and parses such
 * strings back with SimpleDateFormat. Parsing picks the pattern with or without milliseconds, then
 * rewrites the zone suffix into the four-digit form that the z pattern letter accepts, so output
 * of toISO8601String can be read back. getISO8601TimeZone supplies the offset text used when
 * formatting. A new SimpleDateFormat is created on every call, so no formatter is shared between
 * threads.
 */
package eu.zalsatro.digit.ecas.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides methods to convert dates in ISO 8601 format strings.
 */
public final class ISO8601DateConverter {

    public static final String ISO_8601_DATE_PATTERN_NO_MILLIS_NO_Z = "yyyy'-'MM'-'dd'T'HH':'mm':'ss";

    public static final String ISO_8601_DATE_PATTERN_WITH_MILLIS_NO_Z = "yyyy'-'MM'-'dd'T'HH':'mm':'ss'.'SSS";

    private final static String MINIMAL_SAMPLE = "2004-06-18T15:11:23"; // Length: 19

    /**
     * Start index for the searches in iso8601StringToDate. From index 19 onward only the fraction
     * and the zone remain, so the dashes and colons of the date and time fields are skipped.
     */
    private final static int MINIMAL_SAMPLE_LENGTH = MINIMAL_SAMPLE.length();

    /**
     * Builds in appropriate format, the ISO-8601-compliant timezone substring
     *  for the given Calendar instance.
     */
    public static String getISO8601TimeZone ( final Calendar cal ) {

        final StringBuffer result = new StringBuffer ();
        // The zone offset plus the daylight offset in milliseconds, reduced to whole minutes. For
        // example, UTC+05:30 gives 330, so hours 5 and minutes 30, written as "+05:30". UTC-05:00
        // gives -300, so "-05" and "00", written as "-05:00".
        final long totalOffset = (cal.get ( Calendar.ZONE_OFFSET )
                + cal.get ( Calendar.DST_OFFSET )) / (1000 * 60);
        final long hours = totalOffset / 60;
        final long minutes = Math.abs ( totalOffset % 60 );

        // Hours are zero-padded to two digits with an explicit sign; at -10 and below, the
        // negative number already carries its own minus sign.
        if ( totalOffset < 0 ) {
            if ( hours > -10 ) {
                result.append ( "-0" ).append ( -hours );
            } else {
                result.append ( hours );
            }
        } else {
            if ( hours < 10 ) {
                result.append ( "+0" ).append ( hours );
            } else {
                result.append ( "+" ).append ( hours );
            }
        }
        result.append ( ":" );

        if ( minutes < 10 ) {
            result.append ( "0" ).append ( minutes );
        } else {
            result.append ( minutes );
        }

        return result.toString ();
    }

    /**
     * Parses an ISO-8601 string date to a java.util.Date
     *
     * Image patterns must be used to be understood by this code :
     *  @see #ISO_8601_DATE_PATTERN_WITH_MILLIS_NO_Z
     *  @see #ISO_8601_DATE_PATTERN_NO_MILLIS_NO_Z
     *
     * @see #toISO8601String(Date)
     * @param iso8601String Parameters received to parse to java.Date
     * @return date ISO-8601 date representation
     */
    public static Date iso8601StringToDate (final String iso8601String) throws ParseException {

        final String iso8601DatePattern;
        // A '.' after the seconds selects the millisecond pattern. "z" is appended as the zone
        // letter, and SimpleDateFormat also parses it in the RFC 822 form +HHmm.
        if (iso8601String.indexOf ( '.', MINIMAL_SAMPLE_LENGTH ) != -1) {
            iso8601DatePattern = ISO_8601_DATE_PATTERN_WITH_MILLIS_NO_Z + "z";
        } else {
            iso8601DatePattern = ISO_8601_DATE_PATTERN_NO_MILLIS_NO_Z + "z";
        }
        final SimpleDateFormat formatter = new SimpleDateFormat ( iso8601DatePattern );
        final String adaptedStr;
        // A trailing Z means UTC and is replaced by "+0000". An empty string fails at this
        // last-character check with an index exception.
        if (iso8601String.charAt ( iso8601String.length () - 1 ) == 'Z') {
            adaptedStr = new StringBuffer ()
                    .append (iso8601String.substring ( 0, iso8601String.length() - 1 ))
                    .append ( "+0000" )
                    .toString ();
        } else {
            // The first colon after the seconds is taken to be the one inside the offset and is
            // removed, so "2004-06-18T15:11:23.123+02:00" becomes "2004-06-18T15:11:23.123+0200".
            // If there is no colon, "+0000" is appended, so the time is read as UTC.
            final int colonIndex = iso8601String.indexOf ( ":", MINIMAL_SAMPLE_LENGTH );
            if (colonIndex != -1) {
                adaptedStr = new StringBuffer ()
                        .append (iso8601String.substring ( 0, colonIndex ))
                        .append (iso8601String.substring ( colonIndex + 1 ))
                        .toString ();
            } else {
                adaptedStr = new StringBuffer ()
                        .append ( iso8601String )
                        .append ( "+0000" )
                        .toString ();
            }
        }

        return formatter.parse (adaptedStr);
    }

    /**
     * Converts date in an ISO 8601 string (date format: yyyy-MM-ddTHH:mm:ss.SSS+HH:MM)
     *
     * @param date java.util.Date to convert to ISO-8601 format
     * @return String containing ISO-8601 date format
     */
    public static String toISO8601String (final Date date) {

        // The offset is taken from a default-zone Calendar set to this date, so any daylight
        // saving in effect on that date is included. The formatter also uses the default zone, so
        // the local time it prints matches that offset.
        final Calendar localCalendar = Calendar.getInstance ();
        localCalendar.setTime ( date );

        // the timezone suffix is quoted as a literal in the pattern
        final String iso8601DatePattern = new StringBuffer ()
                .append ( ISO_8601_DATE_PATTERN_WITH_MILLIS_NO_Z )
                .append ( "'" )
                .append ( ISO8601DateConverter.getISO8601TimeZone ( localCalendar ) )
                .append ( "'" )
                .toString ();
        // The output ends in the +HH:MM form, for example "2004-06-18T15:11:23.000+02:00", which
        // iso8601StringToDate accepts by removing the colon.
        final SimpleDateFormat formatter = new SimpleDateFormat ( iso8601DatePattern );

        return formatter.format ( date );
    }


    /**
     * Hidden constructor
     */
    private ISO8601DateConverter () {
    }
}
