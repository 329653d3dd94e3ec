/*
 * Static holders for the package name, two scale factors and twenty-four boolean switches. Until
 * they are assigned, packageName is null, both scales are 0 and every toggle is false, and any
 * earlier read gets those defaults.
 */
package config;

/** App-wide settings that Open fills before anything else runs. */
public class AppSettings {
    /** The package that every getIdentifier call passes. */
    public static String packageName;
    public static float scaleSmall;
    public static float scaleLarge;
    public static boolean firstToggle, secondToggle, thirdToggle, fourthToggle, fifthToggle,
            sixthToggle, seventhToggle, eighthToggle, ninthToggle, tenthToggle, eleventhToggle,
            twelfthToggle, thirteenthToggle, fourteenthToggle, fifteenthToggle, sixteenthToggle,
            seventeenthToggle, eighteenthToggle, nineteenthToggle, twentiethToggle,
            twentyFirstToggle, twentySecondToggle, twentyThirdToggle, twentyFourthToggle;
}
