package mathutil;

/** Base of IntUtils, which holds static helpers only. */
public abstract class IntBase {
}
