package mathutil;

/** Base of FloatUtils, which holds static helpers only. */
public abstract class FloatBase {
}
