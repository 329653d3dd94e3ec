/*
 * Hashes a float with the same result as Float.hashCode, by boxing it.
 */
package mathutil;

public abstract class FloatUtils extends FloatBase {

    public static int hashFloat(float x) {
        return Float.valueOf(x).hashCode();
    }

}
