/*
 * Holds 28 further named int values, read through the class name, spread between 2131820579 and
 * 2131820928 and so clear of the span ResourceIdsPrimary fills.
 */
package app.resources;

public abstract class ResourceIdsSecondary {

	/**
	 * Values rise in declaration order but with uneven gaps, so no formula derives a field from
	 * its letter as in the primary table.
	 */
	public static int ResIdSecLowerA = 2131820579;
	public static int ResIdSecLowerB = 2131820600;
	public static int ResIdSecLowerC = 2131820611;
	public static int ResIdSecLowerD = 2131820638;
	public static int ResIdSecLowerE = 2131820641;
	public static int ResIdSecLowerF = 2131820647;
	public static int ResIdSecLowerG = 2131820713;
	public static int ResIdSecLowerH = 2131820723;
	public static int ResIdSecLowerI = 2131820731;
	public static int ResIdSecLowerJ = 2131820732;
	public static int ResIdSecLowerK = 2131820840;
	public static int ResIdSecLowerL = 2131820841;
	public static int ResIdSecLowerM = 2131820843;
	public static int ResIdSecLowerN = 2131820844;
	public static int ResIdSecLowerO = 2131820853;
	public static int ResIdSecLowerP = 2131820861;
	public static int ResIdSecLowerQ = 2131820875;
	public static int ResIdSecLowerR = 2131820878;
	public static int ResIdSecLowerS = 2131820888;
	public static int ResIdSecLowerT = 2131820911;
	public static int ResIdSecLowerU = 2131820913;
	public static int ResIdSecLowerV = 2131820914;
	public static int ResIdSecLowerW = 2131820915;
	public static int ResIdSecLowerX = 2131820916;
	public static int ResIdSecLowerY = 2131820917;
	public static int ResIdSecLowerZ = 2131820918;
	
	/**
	 * ResIdSecA is ResIdSecLowerZ + 1, while ResIdSecB jumps to 2131820928, the largest value
	 * here.
	 */
	public static int ResIdSecA = 2131820919;
	public static int ResIdSecB = 2131820928;
	
}
