/*
 * Checks that the compare and hash helpers in IntUtils, LongUtils and FloatUtils handle extreme
 * values.
 */
package mathutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class MathUtilTest {
    @Test
    public void comparesAndHashesWithoutOverflow() {
        // Plain subtraction would wrap here: MIN_VALUE - 1 is MAX_VALUE, a positive result.
        assertEquals(-1, IntUtils.compareInts(Integer.MIN_VALUE, 1));
        assertEquals(1, LongUtils.compareLongs(Long.MAX_VALUE, -1L));
        assertEquals(Long.hashCode(1L << 40), LongUtils.hashLong(1L << 40));
        assertEquals(FloatUtils.hashFloat(Float.NaN), FloatUtils.hashFloat(0f / 0f));
        assertNotEquals(FloatUtils.hashFloat(0.0f), FloatUtils.hashFloat(-0.0f));
    }
}
