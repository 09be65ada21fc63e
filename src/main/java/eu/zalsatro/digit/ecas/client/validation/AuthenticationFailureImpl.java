/*
 * Immutable value for a failed CAS response, holding its error code and message. isSuccessful is
 * always false. Equality, hashing and the text form all use exactly these two fields, and either
 * field may be null.
 */
package eu.zalsatro.digit.ecas.client.validation;

import eu.zalsatro.digit.ecas.util.Line;

final class AuthenticationFailureImpl implements AuthenticationFailure {

    private final String errorCode;

    private final String errorMessage;

    AuthenticationFailureImpl(final String errorCode, final String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccessful() {
        return false;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires an exact class match, so only another AuthenticationFailureImpl can be equal.
        if (o.getClass() != getClass()) {
            return false;
        }
        final AuthenticationFailureImpl castedObj = (AuthenticationFailureImpl) o;
        return (this.errorCode == null ? castedObj.errorCode == null : this.errorCode.equals(castedObj.errorCode)) && (this.errorMessage == null ? castedObj.errorMessage == null : this.errorMessage.equals(castedObj.errorMessage));
    }

    public int hashCode() {
        // A null field counts as 0. For example, a null code and a message m give 31 * 0 +
        // m.hashCode(), which is m.hashCode().
        int hashCode = this.errorCode == null ? 0 : this.errorCode.hashCode();
        hashCode = 31 * hashCode + (this.errorMessage == null ? 0 : this.errorMessage.hashCode());
        return hashCode;
    }

    public String toString() {
        // Starts with Object's class-name-and-hash form, then puts each field on its own
        // tab-indented line; null fields print as null.
        final StringBuffer buffer = new StringBuffer(super.toString()).append("{");
        buffer.append(Line.EOL).append('\t');
        buffer.append("errorCode=\"").append(this.errorCode).append("\"");
        buffer.append(Line.EOL).append('\t');
        buffer.append("errorMessage=\"").append(this.errorMessage).append("\"");
        buffer.append(Line.EOL);
        buffer.append("}");
        return buffer.toString();
    }

}
