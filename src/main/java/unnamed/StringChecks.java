/*
 * Returns true for null, empty or whitespace-only strings, using trim.
 */
package unnamed;

final class StringChecks {
    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
