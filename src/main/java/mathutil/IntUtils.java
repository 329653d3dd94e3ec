/*
 * Compares two ints, returning -1, 0 or 1 according to their order.
 */
package mathutil;

public abstract class IntUtils extends IntBase {

    public static int compareInts(int x, int y) {
        if (x < y) return -1;
        if (x > y) return 1;
        return 0;
    }
}
