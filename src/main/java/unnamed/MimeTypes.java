package unnamed;

import java.util.Locale;

public final class MimeTypes {
    /** The MIME type in its normal form: trimmed, lower case. */
    public static String getMimeType(String mimeType) {
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.ROOT);
    }
}
