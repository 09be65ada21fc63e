/*
 * Client-side list of the general and entity HTTP headers, each with its wire name and value type.
 * A static mapper finds a constant from a header name, built with HeaderCanonicalizer, and
 * GeneralOrEntityHeader wraps each constant for servlet use.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import eu.zalsatro.digit.ecas.util.commons.lang.EnumMapper;
import eu.zalsatro.digit.ecas.util.commons.lang.KeyAccessor;

import org.jetbrains.annotations.NotNull;

public enum HttpGeneralOrEntityHeader implements HttpClientHeader {

    /**
     * Names are written in the capitalized dash form, for example "Cache-Control", matching what
     * HeaderCanonicalizer produces for most names.
     */
    ALLOW("Allow", HttpHeaderType.STRING),
    CACHE_CONTROL("Cache-Control", HttpHeaderType.STRING),
    CONNECTION("Connection", HttpHeaderType.STRING),
    CONTENT_ENCODING("Content-Encoding", HttpHeaderType.STRING),
    CONTENT_LANGUAGE("Content-Language", HttpHeaderType.STRING),
    /**
     * CONTENT_LENGTH is the only INT header; DATE, EXPIRES and LAST_MODIFIED are DATE headers, and
     * the rest are STRING.
     */
    CONTENT_LENGTH("Content-Length", HttpHeaderType.INT),
    CONTENT_LOCATION("Content-Location", HttpHeaderType.STRING),
    CONTENT_MD5("Content-MD5", HttpHeaderType.STRING),
    CONTENT_RANGE("Content-Range", HttpHeaderType.STRING),
    CONTENT_TYPE("Content-Type", HttpHeaderType.STRING),
    DATE("Date", HttpHeaderType.DATE),
    EXPIRES("Expires", HttpHeaderType.DATE),
    LAST_MODIFIED("Last-Modified", HttpHeaderType.DATE),
    /**
     * @todo figure out if this is an General or Entity Header
     */
    PRAGMA("Pragma", HttpHeaderType.STRING),
    TRAILER("Trailer", HttpHeaderType.STRING),
    TRANSFER_ENCODING("Transfer-Encoding", HttpHeaderType.STRING),
    /**
     * @todo figure out if this is an General or Entity Header
     */
    UPGRADE("Upgrade", HttpHeaderType.STRING),
    VIA("Via", HttpHeaderType.STRING),
    /**
     * @todo figure out if this is an General or Entity Header
     */
      WARNING("Warning", HttpHeaderType.STRING);
    /**
     * Keyed by getName and built with HeaderCanonicalizer, so a name like "cache-control"
     * canonicalizes to "Cache-Control", the name stored on CACHE_CONTROL.
     */
    private static final EnumMapper<String, HttpGeneralOrEntityHeader> MAPPER = new EnumMapper<String, HttpGeneralOrEntityHeader>(new KeyAccessor<String, HttpGeneralOrEntityHeader>() {
                                                                                                          @NotNull
                                                                                                          public String getKey(@NotNull final HttpGeneralOrEntityHeader httpGeneralOrEntityHeader) {
                                                                                                              return httpGeneralOrEntityHeader.getName();
                                                                                                          }
                                                                                                      },
                                                                                                      HeaderCanonicalizer.INSTANCE,
                                                                                                      values());

    public static EnumMapper<String, HttpGeneralOrEntityHeader> mapper() {
        return MAPPER;
    }
    /**
     * Transient: enum serialization writes only the constant's name, so these fields are never
     * written out and come from the constant itself.
     */
    @NotNull
    private final transient String name;
    @NotNull
    private final transient HttpHeaderType type;

    HttpGeneralOrEntityHeader(@NotNull final String name, @NotNull final HttpHeaderType type) {
        // Trimmed so stray spaces in a literal cannot stop it from matching trimmed, canonicalized
        // keys.
        this.name = name.trim();
        this.type = type;
    }

    /**
     * The key is the header name, the same value MAPPER's accessor reads.
     */
    @NotNull
    public String getKey() {
        return getName();
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public HttpHeaderType getType() {
        return type;
    }
}
