/*
 * Compares longs as -1, 0 or 1, and hashes a long the way Long.hashCode does.
 */
package mathutil;

public abstract class LongUtils {

    public static int compareLongs(long x, long y) {
        if (x < y) return -1;
        if (x > y) return 1;
        return 0;
    }

    public static int hashLong(long x) {
        // XORs the high 32 bits into the low 32 bits, so both halves affect the int result.
        return (int) (x ^ (x >>> 32));
    }
}
