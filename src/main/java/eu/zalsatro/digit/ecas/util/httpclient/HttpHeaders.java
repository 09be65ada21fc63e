/*
 * Converts between client-side and servlet-side header enums and looks headers up by name. Name
 * lookups try general or entity headers first, then request headers, then response headers,
 * returning the first match.
 */
package eu.zalsatro.digit.ecas.util.httpclient;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpHeaders {
    private HttpHeaders() {
    }

    @NotNull
    public static HttpServletHeader from(@NotNull final HttpClientHeader httpClientHeader) {
        // Each client enum maps through the headerMapper of its servlet counterpart, keyed by the
        // wrapped client constant.
        if (httpClientHeader instanceof HttpGeneralOrEntityHeader) {
            return GeneralOrEntityHeader.headerMapper().fromKey((HttpGeneralOrEntityHeader)httpClientHeader);
        }
        if (httpClientHeader instanceof HttpRequestHeader) {
            return RequestHeader.headerMapper().fromKey((HttpRequestHeader)httpClientHeader);
        }
        if (httpClientHeader instanceof HttpResponseHeader) {
            return ResponseHeader.headerMapper().fromKey((HttpResponseHeader)httpClientHeader);
        }

        // Only the three known client header enums are handled; any other implementation is
        // treated as a programming error, not a null result.
        throw new AssertionError("Unknown HttpClientHeader implementation: " + httpClientHeader.getClass().getName());
    }

    @NotNull
    public static HttpClientHeader from(@NotNull final HttpServletHeader httpServletHeader) {
        // The reverse direction needs no lookup, since each servlet header holds its client form.
        return httpServletHeader.getHttpClientHeader();
    }

    @Nullable
    public static HttpClientHeader fromHeaderName(@NotNull final String headerName) {
        final HttpGeneralOrEntityHeader generalOrEntityHeader = HttpGeneralOrEntityHeader.mapper().fromKey(
            headerName);
        if (null != generalOrEntityHeader) {
            return generalOrEntityHeader;
        }
        final HttpRequestHeader requestHeader = HttpRequestHeader.mapper().fromKey(headerName);
        // Reached only after the general lookup missed, so generalOrEntityHeader is null here: a
        // request match is returned, else the response mapper's result, which may be null.
        return ((null == requestHeader) && (null == generalOrEntityHeader)) ?
            HttpResponseHeader.mapper().fromKey(headerName) :
            (null == requestHeader) ? generalOrEntityHeader : requestHeader;
    }

    @Nullable
    public static HttpServletHeader fromKey(@NotNull final String headerName) {
        final GeneralOrEntityHeader generalOrEntityHeader = GeneralOrEntityHeader.mapper().fromKey(headerName);
        if (null != generalOrEntityHeader) {
            return generalOrEntityHeader;
        }
        final RequestHeader requestHeader = RequestHeader.mapper().fromKey(headerName);
        // Same fall-through as fromHeaderName but over the servlet enums; a name found in none of
        // the three mappers can give null.
        return (null == requestHeader) && (null == generalOrEntityHeader) ?
            ResponseHeader.mapper().fromKey(headerName) :
            (null == requestHeader) ? generalOrEntityHeader : requestHeader;
    }
}
