/*
 * Servlet-side view of the general and entity HTTP headers: each constant wraps the matching
 * HttpGeneralOrEntityHeader, takes its name and type from it, and forwards every request or
 * response operation to ServletHeaders with itself as the header. Two static mappers find
 * constants, one by header name built with HeaderCanonicalizer and one by the wrapped
 * HttpGeneralOrEntityHeader, which HttpHeaders uses to convert between the client and servlet
 * forms.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.Canonicalizers;
import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyEnumMapper;

import java.util.Collection;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jetbrains.annotations.NotNull;

/**
 * An enum containing the general or entity headers.
 */
public enum GeneralOrEntityHeader implements HttpServletHeader {

  /**
   * One constant for each HttpGeneralOrEntityHeader value, with the same names, so HEADER_MAPPER
   * has a servlet constant for every client header of this kind.
   */
  ALLOW(HttpGeneralOrEntityHeader.ALLOW),
  CACHE_CONTROL(HttpGeneralOrEntityHeader.CACHE_CONTROL),


  CONNECTION(HttpGeneralOrEntityHeader.CONNECTION),


  CONTENT_ENCODING(HttpGeneralOrEntityHeader.CONTENT_ENCODING),
  CONTENT_LANGUAGE(HttpGeneralOrEntityHeader.CONTENT_LANGUAGE),
  CONTENT_LENGTH(HttpGeneralOrEntityHeader.CONTENT_LENGTH),
  CONTENT_LOCATION(HttpGeneralOrEntityHeader.CONTENT_LOCATION),
  CONTENT_MD5(HttpGeneralOrEntityHeader.CONTENT_MD5),
  CONTENT_RANGE(HttpGeneralOrEntityHeader.CONTENT_RANGE),
  CONTENT_TYPE(HttpGeneralOrEntityHeader.CONTENT_TYPE),

  DATE(HttpGeneralOrEntityHeader.DATE), EXPIRES(HttpGeneralOrEntityHeader.EXPIRES),

  LAST_MODIFIED(HttpGeneralOrEntityHeader.LAST_MODIFIED),

  /**
   * @todo figure out if this is an General or Entity Header
   */
  PRAGMA(HttpGeneralOrEntityHeader.PRAGMA),

  TRAILER(HttpGeneralOrEntityHeader.TRAILER),
  TRANSFER_ENCODING(HttpGeneralOrEntityHeader.TRANSFER_ENCODING),
  /**
   * @todo figure out if this is an General or Entity Header
   */
  UPGRADE(HttpGeneralOrEntityHeader.UPGRADE),
  VIA(HttpGeneralOrEntityHeader.VIA),
  /**
   * @todo figure out if this is an General or Entity Header
   */
  WARNING(HttpGeneralOrEntityHeader.WARNING);
    /**
     * Keys each constant by getKey, its header name, and is built with HeaderCanonicalizer, which
     * turns a name like "cache-control" into "Cache-Control", the form the wrapped names use.
     */
    private static final KeyEnumMapper<String, GeneralOrEntityHeader> MAPPER = new KeyEnumMapper<String, GeneralOrEntityHeader>(HeaderCanonicalizer.INSTANCE,
                                                                                                   values());
    /**
     * Keys each constant by the client header it wraps, so HttpHeaders.from can turn a
     * HttpGeneralOrEntityHeader into its servlet counterpart.
     */
    private static final EnumMapper<HttpGeneralOrEntityHeader, GeneralOrEntityHeader> HEADER_MAPPER = new EnumMapper<HttpGeneralOrEntityHeader, GeneralOrEntityHeader>(new KeyAccessor<HttpGeneralOrEntityHeader, GeneralOrEntityHeader>() {
        @NotNull
        public HttpGeneralOrEntityHeader getKey(@NotNull final GeneralOrEntityHeader generalOrEntityHeader) {
            return generalOrEntityHeader.getHttpGeneralOrEntityHeader();
        }
    },
      Canonicalizers.<HttpGeneralOrEntityHeader>idem(), values());

    public static EnumMapper<HttpGeneralOrEntityHeader, GeneralOrEntityHeader> headerMapper() {
        return HEADER_MAPPER;
    }

    public static KeyEnumMapper<String, GeneralOrEntityHeader> mapper() {
        return MAPPER;
    }
    /**
     * Transient: the name and type are read through this field, and enum serialization stores only
     * the constant's name, so nothing is lost.
     */
    @NotNull
    private final transient HttpGeneralOrEntityHeader httpGeneralOrEntityHeader;

    GeneralOrEntityHeader(@NotNull final HttpGeneralOrEntityHeader httpGeneralOrEntityHeader) {
        this.httpGeneralOrEntityHeader = httpGeneralOrEntityHeader;
    }

    /**
     * The int overload suits INT headers such as CONTENT_LENGTH; the work of adding is done by
     * ServletHeaders with this constant as the header.
     */
    public void add(@NotNull final HttpServletResponse response,
                    final int value) {
        ServletHeaders.add(response, this, value);
    }

    public void add(@NotNull final HttpServletResponse response,
                    @NotNull final String value) {
        ServletHeaders.add(response, this, value);
    }

    /**
     * The long overloads suit DATE headers such as DATE, EXPIRES and LAST_MODIFIED; the value is
     * handed to ServletHeaders as given.
     */
    public void addDate(@NotNull final HttpServletResponse response,
                        final long date) {
        ServletHeaders.addDate(response, this, date);
    }

    /**
     * Presence can be checked on either side of the exchange, request or response, through the
     * matching ServletHeaders method.
     */
    public boolean exists(@NotNull final HttpServletRequest request) {
        return ServletHeaders.exists(request, this);
    }

    public boolean exists(@NotNull final HttpServletResponse response) {
        return ServletHeaders.exists(response, this);
    }

    public Object get(@NotNull final HttpServletRequest request) {
        return ServletHeaders.get(request, this);
    }

    /**
     * Declared to throw UnsupportedOperationException; whether it does is decided in
     * ServletHeaders.
     */
    public Collection<String> getCollection(@NotNull final HttpServletResponse response) throws UnsupportedOperationException {
        return ServletHeaders.getCollection(response, this);
    }

    /**
     * Declared to throw IllegalArgumentException for a value that ServletHeaders cannot read as a
     * date.
     */
    public long getDate(@NotNull final HttpServletRequest request) throws IllegalArgumentException {
        return ServletHeaders.getDate(request, this);
    }

    public Enumeration<String> getEnumeration(@NotNull final HttpServletRequest request) {
        return ServletHeaders.getEnumeration(request, this);
    }

    /**
     * The client form of this header is the wrapped HttpGeneralOrEntityHeader; HttpHeaders.from
     * uses this for the servlet-to-client direction.
     */
    @NotNull
    public HttpClientHeader getHttpClientHeader() {
        return getHttpGeneralOrEntityHeader();
    }

    @NotNull
    public HttpGeneralOrEntityHeader getHttpGeneralOrEntityHeader() {
        return httpGeneralOrEntityHeader;
    }

    /**
     * Declared to throw NumberFormatException when the value is not an integer; meant for INT
     * headers.
     */
    public int getInt(@NotNull final HttpServletRequest request) throws NumberFormatException {
        return ServletHeaders.getInt(request, this);
    }

    /**
     * The mapping key is the header name, for example "Content-Type" for CONTENT_TYPE, which
     * MAPPER looks up.
     */
    @NotNull
    public String getKey() {
        return getName();
    }

    @NotNull
    public String getName() {
        return httpGeneralOrEntityHeader.getName();
    }

    public String getString(@NotNull final HttpServletRequest request) {
        return ServletHeaders.getString(request, this);
    }

    public String getString(@NotNull final HttpServletResponse response) throws UnsupportedOperationException {
        return ServletHeaders.getString(response, this);
    }

    /**
     * Type comes from the wrapped header, so both enums always agree on it.
     */
    @NotNull
    public HttpHeaderType getType() {
        return httpGeneralOrEntityHeader.getType();
    }

    /**
     * Unlike add, the set methods go to ServletHeaders.set, which is the place that decides how
     * existing values of the header are treated.
     */
    public void set(@NotNull final HttpServletResponse response,
                    final int value) {
        ServletHeaders.set(response, this, value);
    }

    public void set(@NotNull final HttpServletResponse response,
                    @NotNull final String value) {
        ServletHeaders.set(response, this, value);
    }

    public void setDate(@NotNull final HttpServletResponse response,
                        final long date) {
        ServletHeaders.setDate(response, this, date);
    }
}
