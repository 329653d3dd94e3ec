/*
 * Gives each letter-and-digit name its own int from one contiguous span and holds no methods, so
 * callers only read the static fields. The numbers are dealt out in runs in alphabet order: bare
 * lowercase names, bare uppercase names, then for each digit a lowercase run followed by an
 * uppercase run, each run starting where the previous one ended. The seven locked fields take the
 * only numbers the lettered runs leave over. Every value comes from a plain static initializer
 * that runs when the class is first initialized, so no call order is needed before reading a
 * field.
 */
package app.resources;

/**
 * Table of int values named by a letter and an optional digit suffix. It is declared abstract and
 * holds only static fields, so it is never instantiated and fields are read through the class
 * name. Every number from 2131755008 to 2131755503 is held by exactly one field, so a new or
 * changed entry must not reuse a value already here.
 */
public abstract class ResourceIdsPrimary {

	/**
	 * None of these fields is final, so none is a compile-time constant: code in other classes
	 * reads the value stored at run time instead of having the number compiled in, and no field
	 * here can serve as a switch case label. The bare uppercase names hold the 26 numbers
	 * 2131755036 to 2131755061, each being 2131755036 plus its letter index counted from A = 0, so
	 * ResIdA is the first of them and ResIdZ the last.
	 */
	public static int ResIdA = 2131755036;
	/**
	 * With digit k from 0 to 7, an uppercase name takes 2131755088 + 52k + letter index, because
	 * each digit uses one 52-number stride split into a lowercase half followed by this uppercase
	 * half. Example: ResIdC3 = 2131755088 + 156 + 2 = 2131755246.
	 */
	public static int ResIdA0 = 2131755088;
	public static int ResIdA1 = 2131755140;
	public static int ResIdA2 = 2131755192;
	public static int ResIdA3 = 2131755244;
	public static int ResIdA4 = 2131755296;
	public static int ResIdA5 = 2131755348;
	public static int ResIdA6 = 2131755400;
	/**
	 * Suffix 7 is the highest uppercase digit. By the same rule an uppercase 8 run would start at
	 * 2131755088 + 416 = 2131755504, one past the top of the span, so it would fall outside the
	 * range the class comment gives.
	 */
	public static int ResIdA7 = 2131755452;
	
	/**
	 * Consecutive letter blocks differ by one in every position, so each field of this block is
	 * its ResIdA counterpart plus 1, e.g. ResIdB4 = 2131755296 + 1 = 2131755297.
	 */
	public static int ResIdB = 2131755037;
	public static int ResIdB0 = 2131755089;
	public static int ResIdB1 = 2131755141;
	public static int ResIdB2 = 2131755193;
	public static int ResIdB3 = 2131755245;
	public static int ResIdB4 = 2131755297;
	public static int ResIdB5 = 2131755349;
	public static int ResIdB6 = 2131755401;
	public static int ResIdB7 = 2131755453;
	
	public static int ResIdC = 2131755038;
	public static int ResIdC0 = 2131755090;
	public static int ResIdC1 = 2131755142;
	public static int ResIdC2 = 2131755194;
	public static int ResIdC3 = 2131755246;
	public static int ResIdC4 = 2131755298;
	public static int ResIdC5 = 2131755350;
	public static int ResIdC6 = 2131755402;
	public static int ResIdC7 = 2131755454;
	
	public static int ResIdD = 2131755039;
	public static int ResIdD0 = 2131755091;
	public static int ResIdD1 = 2131755143;
	public static int ResIdD2 = 2131755195;
	public static int ResIdD3 = 2131755247;
	public static int ResIdD4 = 2131755299;
	public static int ResIdD5 = 2131755351;
	public static int ResIdD6 = 2131755403;
	public static int ResIdD7 = 2131755455;
	
	public static int ResIdE = 2131755040;
	public static int ResIdE0 = 2131755092;
	public static int ResIdE1 = 2131755144;
	public static int ResIdE2 = 2131755196;
	public static int ResIdE3 = 2131755248;
	public static int ResIdE4 = 2131755300;
	public static int ResIdE5 = 2131755352;
	public static int ResIdE6 = 2131755404;
	public static int ResIdE7 = 2131755456;
	
	public static int ResIdF = 2131755041;
	public static int ResIdF0 = 2131755093;
	public static int ResIdF1 = 2131755145;
	public static int ResIdF2 = 2131755197;
	public static int ResIdF3 = 2131755249;
	public static int ResIdF4 = 2131755301;
	public static int ResIdF5 = 2131755353;
	public static int ResIdF6 = 2131755405;
	public static int ResIdF7 = 2131755457;
	
	public static int ResIdG = 2131755042;
	public static int ResIdG0 = 2131755094;
	public static int ResIdG1 = 2131755146;
	public static int ResIdG2 = 2131755198;
	public static int ResIdG3 = 2131755250;
	public static int ResIdG4 = 2131755302;
	public static int ResIdG5 = 2131755354;
	public static int ResIdG6 = 2131755406;
	public static int ResIdG7 = 2131755458;
	
	public static int ResIdH = 2131755043;
	public static int ResIdH0 = 2131755095;
	public static int ResIdH1 = 2131755147;
	public static int ResIdH2 = 2131755199;
	public static int ResIdH3 = 2131755251;
	public static int ResIdH4 = 2131755303;
	public static int ResIdH5 = 2131755355;
	public static int ResIdH6 = 2131755407;
	public static int ResIdH7 = 2131755459;
	
	public static int ResIdI = 2131755044;
	public static int ResIdI0 = 2131755096;
	public static int ResIdI1 = 2131755148;
	public static int ResIdI2 = 2131755200;
	public static int ResIdI3 = 2131755252;
	public static int ResIdI4 = 2131755304;
	public static int ResIdI5 = 2131755356;
	public static int ResIdI6 = 2131755408;
	public static int ResIdI7 = 2131755460;
	
	public static int ResIdJ = 2131755045;
	public static int ResIdJ0 = 2131755097;
	public static int ResIdJ1 = 2131755149;
	public static int ResIdJ2 = 2131755201;
	public static int ResIdJ3 = 2131755253;
	public static int ResIdJ4 = 2131755305;
	public static int ResIdJ5 = 2131755357;
	public static int ResIdJ6 = 2131755409;
	public static int ResIdJ7 = 2131755461;
	
	public static int ResIdK = 2131755046;
	public static int ResIdK0 = 2131755098;
	public static int ResIdK1 = 2131755150;
	public static int ResIdK2 = 2131755202;
	public static int ResIdK3 = 2131755254;
	public static int ResIdK4 = 2131755306;
	public static int ResIdK5 = 2131755358;
	public static int ResIdK6 = 2131755410;
	public static int ResIdK7 = 2131755462;
	
	public static int ResIdL = 2131755047;
	public static int ResIdL0 = 2131755099;
	public static int ResIdL1 = 2131755151;
	public static int ResIdL2 = 2131755203;
	public static int ResIdL3 = 2131755255;
	public static int ResIdL4 = 2131755307;
	public static int ResIdL5 = 2131755359;
	public static int ResIdL6 = 2131755411;
	public static int ResIdL7 = 2131755463;
	
	public static int ResIdM = 2131755048;
	public static int ResIdM0 = 2131755100;
	public static int ResIdM1 = 2131755152;
	public static int ResIdM2 = 2131755204;
	public static int ResIdM3 = 2131755256;
	public static int ResIdM4 = 2131755308;
	public static int ResIdM5 = 2131755360;
	public static int ResIdM6 = 2131755412;
	public static int ResIdM7 = 2131755464;
	
	public static int ResIdN = 2131755049;
	public static int ResIdN0 = 2131755101;
	public static int ResIdN1 = 2131755153;
	public static int ResIdN2 = 2131755205;
	public static int ResIdN3 = 2131755257;
	public static int ResIdN4 = 2131755309;
	public static int ResIdN5 = 2131755361;
	public static int ResIdN6 = 2131755413;
	public static int ResIdN7 = 2131755465;
	
	public static int ResIdO = 2131755050;
	public static int ResIdO0 = 2131755102;
	public static int ResIdO1 = 2131755154;
	public static int ResIdO2 = 2131755206;
	public static int ResIdO3 = 2131755258;
	public static int ResIdO4 = 2131755310;
	public static int ResIdO5 = 2131755362;
	public static int ResIdO6 = 2131755414;
	public static int ResIdO7 = 2131755466;
	
	public static int ResIdP = 2131755051;
	public static int ResIdP0 = 2131755103;
	public static int ResIdP1 = 2131755155;
	public static int ResIdP2 = 2131755207;
	/**
	 * To find which field owns a number n above 2131755061, take d = n - 2131755062; d / 52 is the
	 * digit, and d % 52 is the letter index, lowercase when below 26 and uppercase after
	 * subtracting 26 otherwise. Example: n = 2131755259 gives d = 197, digit 3, remainder 41,
	 * uppercase index 15, which is this field, ResIdP3. At digit 8, remainders 21 to 25 land on
	 * the trailing locked fields.
	 */
	public static int ResIdP3 = 2131755259;
	public static int ResIdP4 = 2131755311;
	public static int ResIdP5 = 2131755363;
	public static int ResIdP6 = 2131755415;
	public static int ResIdP7 = 2131755467;
	
	public static int ResIdQ = 2131755052;
	public static int ResIdQ0 = 2131755104;
	public static int ResIdQ1 = 2131755156;
	public static int ResIdQ2 = 2131755208;
	public static int ResIdQ3 = 2131755260;
	public static int ResIdQ4 = 2131755312;
	public static int ResIdQ5 = 2131755364;
	public static int ResIdQ6 = 2131755416;
	public static int ResIdQ7 = 2131755468;
	
	public static int ResIdR = 2131755053;
	public static int ResIdR0 = 2131755105;
	public static int ResIdR1 = 2131755157;
	public static int ResIdR2 = 2131755209;
	public static int ResIdR3 = 2131755261;
	public static int ResIdR4 = 2131755313;
	public static int ResIdR5 = 2131755365;
	public static int ResIdR6 = 2131755417;
	public static int ResIdR7 = 2131755469;
	
	public static int ResIdS = 2131755054;
	public static int ResIdS0 = 2131755106;
	public static int ResIdS1 = 2131755158;
	public static int ResIdS2 = 2131755210;
	public static int ResIdS3 = 2131755262;
	public static int ResIdS4 = 2131755314;
	public static int ResIdS5 = 2131755366;
	public static int ResIdS6 = 2131755418;
	public static int ResIdS7 = 2131755470;
	
	public static int ResIdT = 2131755055;
	public static int ResIdT0 = 2131755107;
	public static int ResIdT1 = 2131755159;
	public static int ResIdT2 = 2131755211;
	public static int ResIdT3 = 2131755263;
	public static int ResIdT4 = 2131755315;
	public static int ResIdT5 = 2131755367;
	public static int ResIdT6 = 2131755419;
	public static int ResIdT7 = 2131755471;
	
	public static int ResIdU = 2131755056;
	public static int ResIdU0 = 2131755108;
	public static int ResIdU1 = 2131755160;
	public static int ResIdU2 = 2131755212;
	public static int ResIdU3 = 2131755264;
	public static int ResIdU4 = 2131755316;
	public static int ResIdU5 = 2131755368;
	public static int ResIdU6 = 2131755420;
	public static int ResIdU7 = 2131755472;
	
	public static int ResIdV = 2131755057;
	public static int ResIdV0 = 2131755109;
	public static int ResIdV1 = 2131755161;
	public static int ResIdV2 = 2131755213;
	public static int ResIdV3 = 2131755265;
	public static int ResIdV4 = 2131755317;
	public static int ResIdV5 = 2131755369;
	public static int ResIdV6 = 2131755421;
	public static int ResIdV7 = 2131755473;
	
	/**
	 * Inside one uppercase block each digit step adds 52, so ResIdW2 = ResIdW1 + 52 = 2131755162 +
	 * 52 = 2131755214; from bare to digit 0 the step is also 52 for uppercase names.
	 */
	public static int ResIdW = 2131755058;
	public static int ResIdW0 = 2131755110;
	public static int ResIdW1 = 2131755162;
	public static int ResIdW2 = 2131755214;
	public static int ResIdW3 = 2131755266;
	public static int ResIdW4 = 2131755318;
	public static int ResIdW5 = 2131755370;
	public static int ResIdW6 = 2131755422;
	public static int ResIdW7 = 2131755474;
	
	public static int ResIdX = 2131755059;
	public static int ResIdX0 = 2131755111;
	public static int ResIdX1 = 2131755163;
	public static int ResIdX2 = 2131755215;
	public static int ResIdX3 = 2131755267;
	public static int ResIdX4 = 2131755319;
	public static int ResIdX5 = 2131755371;
	public static int ResIdX6 = 2131755423;
	public static int ResIdX7 = 2131755475;
	
	public static int ResIdY = 2131755060;
	public static int ResIdY0 = 2131755112;
	public static int ResIdY1 = 2131755164;
	public static int ResIdY2 = 2131755216;
	public static int ResIdY3 = 2131755268;
	public static int ResIdY4 = 2131755320;
	public static int ResIdY5 = 2131755372;
	public static int ResIdY6 = 2131755424;
	public static int ResIdY7 = 2131755476;
	
	/**
	 * ResIdZ at index 25 closes the bare uppercase run at 2131755061; the digit-0 lowercase run
	 * starts at the next number, 2131755062, with ResIdLowerA0.
	 */
	public static int ResIdZ = 2131755061;
	public static int ResIdZ0 = 2131755113;
	public static int ResIdZ1 = 2131755165;
	public static int ResIdZ2 = 2131755217;
	public static int ResIdZ3 = 2131755269;
	public static int ResIdZ4 = 2131755321;
	public static int ResIdZ5 = 2131755373;
	public static int ResIdZ6 = 2131755425;
	/**
	 * ResIdZ7 = 2131755088 + 364 + 25 = 2131755477 is the highest uppercase value; the number
	 * after it, 2131755478, belongs to ResIdLowerA8.
	 */
	public static int ResIdZ7 = 2131755477;
	
	
	/**
	 * The bare lowercase names start the span: ResIdLowerA holds its lowest number, 2131755008,
	 * and A to D each take 2131755008 plus their letter index.
	 */
	public static int ResIdLowerA = 2131755008;
	/**
	 * A lowercase name with digit k takes 2131755062 + 52k + letter index, which puts each
	 * lowercase run exactly 26 below the uppercase run of the same digit. Example: ResIdLowerK5 =
	 * 2131755062 + 260 + 10 = 2131755332, and ResIdK5 = 2131755332 + 26 = 2131755358.
	 */
	public static int ResIdLowerA0 = 2131755062;
	public static int ResIdLowerA1 = 2131755114;
	public static int ResIdLowerA2 = 2131755166;
	public static int ResIdLowerA3 = 2131755218;
	public static int ResIdLowerA4 = 2131755270;
	public static int ResIdLowerA5 = 2131755322;
	public static int ResIdLowerA6 = 2131755374;
	public static int ResIdLowerA7 = 2131755426;
	/**
	 * Digit 8 exists only for lowercase letters: ResIdLowerA8 = 2131755062 + 416 = 2131755478
	 * starts a run that covers A to U only.
	 */
	public static int ResIdLowerA8 = 2131755478;
	
	public static int ResIdLowerB = 2131755009;
	/**
	 * Between a bare lowercase field and its digit-0 field the gap is 54 for A to D (ResIdLowerB0
	 * - ResIdLowerB = 2131755063 - 2131755009 = 54) but 52 from E on, because of the two-number
	 * shift in the bare run; from digit 0 upward each step is 52.
	 */
	public static int ResIdLowerB0 = 2131755063;
	public static int ResIdLowerB1 = 2131755115;
	public static int ResIdLowerB2 = 2131755167;
	public static int ResIdLowerB3 = 2131755219;
	public static int ResIdLowerB4 = 2131755271;
	public static int ResIdLowerB5 = 2131755323;
	public static int ResIdLowerB6 = 2131755375;
	public static int ResIdLowerB7 = 2131755427;
	public static int ResIdLowerB8 = 2131755479;
	
	public static int ResIdLowerC = 2131755010;
	public static int ResIdLowerC0 = 2131755064;
	public static int ResIdLowerC1 = 2131755116;
	public static int ResIdLowerC2 = 2131755168;
	public static int ResIdLowerC3 = 2131755220;
	public static int ResIdLowerC4 = 2131755272;
	public static int ResIdLowerC5 = 2131755324;
	public static int ResIdLowerC6 = 2131755376;
	public static int ResIdLowerC7 = 2131755428;
	public static int ResIdLowerC8 = 2131755480;
	
	/**
	 * ResIdLowerD = 2131755011 is the last bare lowercase value on the plain offset; the next two
	 * numbers, 2131755012 and 2131755013, go to firstLockedId and secondLockedId.
	 */
	public static int ResIdLowerD = 2131755011;
	public static int ResIdLowerD0 = 2131755065;
	public static int ResIdLowerD1 = 2131755117;
	public static int ResIdLowerD2 = 2131755169;		
	public static int ResIdLowerD3 = 2131755221;
	public static int ResIdLowerD4 = 2131755273;
	public static int ResIdLowerD5 = 2131755325;
	public static int ResIdLowerD6 = 2131755377;
	public static int ResIdLowerD7 = 2131755429;
	public static int ResIdLowerD8 = 2131755481;
		
	/**
	 * From E on, bare lowercase names sit two above their plain offset, at 2131755008 + index + 2,
	 * to step over that pair. Example: ResIdLowerH = 2131755008 + 7 + 2 = 2131755017. Only the
	 * bare run has this shift; ResIdLowerE0 = 2131755062 + 4 = 2131755066 follows the unshifted
	 * digit formula.
	 */
	public static int ResIdLowerE = 2131755014;
	public static int ResIdLowerE0 = 2131755066;
	public static int ResIdLowerE1 = 2131755118;
	public static int ResIdLowerE2 = 2131755170;
	public static int ResIdLowerE3 = 2131755222;
	public static int ResIdLowerE4 = 2131755274;
	public static int ResIdLowerE5 = 2131755326;
	public static int ResIdLowerE6 = 2131755378;
	public static int ResIdLowerE7 = 2131755430;
	public static int ResIdLowerE8 = 2131755482;
	
	public static int ResIdLowerF = 2131755015;
	public static int ResIdLowerF0 = 2131755067;
	public static int ResIdLowerF1 = 2131755119;
	public static int ResIdLowerF2 = 2131755171;
	public static int ResIdLowerF3 = 2131755223;
	public static int ResIdLowerF4 = 2131755275;
	public static int ResIdLowerF5 = 2131755327;
	public static int ResIdLowerF6 = 2131755379;
	public static int ResIdLowerF7 = 2131755431;
	public static int ResIdLowerF8 = 2131755483;
	
	public static int ResIdLowerG = 2131755016;
	public static int ResIdLowerG0 = 2131755068;
	public static int ResIdLowerG1 = 2131755120;
	public static int ResIdLowerG2 = 2131755172;
	public static int ResIdLowerG3 = 2131755224;
	public static int ResIdLowerG4 = 2131755276;
	public static int ResIdLowerG5 = 2131755328;
	public static int ResIdLowerG6 = 2131755380;
	public static int ResIdLowerG7 = 2131755432;
	public static int ResIdLowerG8 = 2131755484;
	
	public static int ResIdLowerH = 2131755017;
	public static int ResIdLowerH0 = 2131755069;
	public static int ResIdLowerH1 = 2131755121;
	public static int ResIdLowerH2 = 2131755173;
	public static int ResIdLowerH3 = 2131755225;
	public static int ResIdLowerH4 = 2131755277;
	public static int ResIdLowerH5 = 2131755329;
	public static int ResIdLowerH6 = 2131755381;
	public static int ResIdLowerH7 = 2131755433;
	public static int ResIdLowerH8 = 2131755485;
	
	public static int ResIdLowerI = 2131755018;
	public static int ResIdLowerI0 = 2131755070;
	public static int ResIdLowerI1 = 2131755122;
	public static int ResIdLowerI2 = 2131755174;
	public static int ResIdLowerI3 = 2131755226;
	public static int ResIdLowerI4 = 2131755278;
	public static int ResIdLowerI5 = 2131755330;
	public static int ResIdLowerI6 = 2131755382;
	public static int ResIdLowerI7 = 2131755434;
	public static int ResIdLowerI8 = 2131755486;
	
	public static int ResIdLowerJ = 2131755019;
	public static int ResIdLowerJ0 = 2131755071;
	public static int ResIdLowerJ1 = 2131755123;
	public static int ResIdLowerJ2 = 2131755175;
	public static int ResIdLowerJ3 = 2131755227;
	public static int ResIdLowerJ4 = 2131755279;
	public static int ResIdLowerJ5 = 2131755331;
	public static int ResIdLowerJ6 = 2131755383;
	public static int ResIdLowerJ7 = 2131755435;
	public static int ResIdLowerJ8 = 2131755487;
	
	public static int ResIdLowerK = 2131755020;
	public static int ResIdLowerK0 = 2131755072;
	public static int ResIdLowerK1 = 2131755124;
	public static int ResIdLowerK2 = 2131755176;
	public static int ResIdLowerK3 = 2131755228;
	public static int ResIdLowerK4 = 2131755280;
	public static int ResIdLowerK5 = 2131755332;
	public static int ResIdLowerK6 = 2131755384;
	public static int ResIdLowerK7 = 2131755436;
	public static int ResIdLowerK8 = 2131755488;
	
	/**
	 * Moving from one lowercase letter block to the next adds 1 to every field, as in the
	 * uppercase blocks, except for the bare pair ResIdLowerD to ResIdLowerE, which steps by 3.
	 * Example: ResIdLowerL6 = ResIdLowerK6 + 1 = 2131755385.
	 */
	public static int ResIdLowerL = 2131755021;
	public static int ResIdLowerL0 = 2131755073;
	public static int ResIdLowerL1 = 2131755125;
	public static int ResIdLowerL2 = 2131755177;
	public static int ResIdLowerL3 = 2131755229;
	public static int ResIdLowerL4 = 2131755281;
	public static int ResIdLowerL5 = 2131755333;
	public static int ResIdLowerL6 = 2131755385;
	public static int ResIdLowerL7 = 2131755437;
	public static int ResIdLowerL8 = 2131755489;
	
	public static int ResIdLowerM = 2131755022;
	public static int ResIdLowerM0 = 2131755074;
	public static int ResIdLowerM1 = 2131755126;
	public static int ResIdLowerM2 = 2131755178;
	public static int ResIdLowerM3 = 2131755230;
	public static int ResIdLowerM4 = 2131755282;
	public static int ResIdLowerM5 = 2131755334;
	public static int ResIdLowerM6 = 2131755386;
	public static int ResIdLowerM7 = 2131755438;
	public static int ResIdLowerM8 = 2131755490;
	
	public static int ResIdLowerN = 2131755023;
	public static int ResIdLowerN0 = 2131755075;
	public static int ResIdLowerN1 = 2131755127;
	public static int ResIdLowerN2 = 2131755179;
	public static int ResIdLowerN3 = 2131755231;
	public static int ResIdLowerN4 = 2131755283;
	public static int ResIdLowerN5 = 2131755335;
	public static int ResIdLowerN6 = 2131755387;
	public static int ResIdLowerN7 = 2131755439;
	public static int ResIdLowerN8 = 2131755491;
	
	public static int ResIdLowerO = 2131755024;
	public static int ResIdLowerO0 = 2131755076;
	public static int ResIdLowerO1 = 2131755128;
	public static int ResIdLowerO2 = 2131755180;
	public static int ResIdLowerO3 = 2131755232;
	public static int ResIdLowerO4 = 2131755284;
	public static int ResIdLowerO5 = 2131755336;
	public static int ResIdLowerO6 = 2131755388;
	public static int ResIdLowerO7 = 2131755440;
	public static int ResIdLowerO8 = 2131755492;
	
	public static int ResIdLowerP = 2131755025;
	public static int ResIdLowerP0 = 2131755077;
	public static int ResIdLowerP1 = 2131755129;
	public static int ResIdLowerP2 = 2131755181;
	public static int ResIdLowerP3 = 2131755233;
	public static int ResIdLowerP4 = 2131755285;
	public static int ResIdLowerP5 = 2131755337;
	public static int ResIdLowerP6 = 2131755389;
	public static int ResIdLowerP7 = 2131755441;
	public static int ResIdLowerP8 = 2131755493;
	
	public static int ResIdLowerQ = 2131755026;
	public static int ResIdLowerQ0 = 2131755078;
	public static int ResIdLowerQ1 = 2131755130;
	public static int ResIdLowerQ2 = 2131755182;
	public static int ResIdLowerQ3 = 2131755234;
	public static int ResIdLowerQ4 = 2131755286;
	public static int ResIdLowerQ5 = 2131755338;
	public static int ResIdLowerQ6 = 2131755390;
	public static int ResIdLowerQ7 = 2131755442;
	public static int ResIdLowerQ8 = 2131755494;
	
	public static int ResIdLowerR = 2131755027;
	public static int ResIdLowerR0 = 2131755079;
	public static int ResIdLowerR1 = 2131755131;
	public static int ResIdLowerR2 = 2131755183;
	public static int ResIdLowerR3 = 2131755235;
	public static int ResIdLowerR4 = 2131755287;
	public static int ResIdLowerR5 = 2131755339;
	public static int ResIdLowerR6 = 2131755391;
	public static int ResIdLowerR7 = 2131755443;
	public static int ResIdLowerR8 = 2131755495;
	
	public static int ResIdLowerS = 2131755028;
	public static int ResIdLowerS0 = 2131755080;
	public static int ResIdLowerS1 = 2131755132;
	public static int ResIdLowerS2 = 2131755184;
	public static int ResIdLowerS3 = 2131755236;
	public static int ResIdLowerS4 = 2131755288;
	public static int ResIdLowerS5 = 2131755340;
	public static int ResIdLowerS6 = 2131755392;
	public static int ResIdLowerS7 = 2131755444;
	public static int ResIdLowerS8 = 2131755496;
	
	public static int ResIdLowerT = 2131755029;
	public static int ResIdLowerT0 = 2131755081;
	public static int ResIdLowerT1 = 2131755133;
	public static int ResIdLowerT2 = 2131755185;
	public static int ResIdLowerT3 = 2131755237;
	public static int ResIdLowerT4 = 2131755289;
	public static int ResIdLowerT5 = 2131755341;
	public static int ResIdLowerT6 = 2131755393;
	public static int ResIdLowerT7 = 2131755445;
	public static int ResIdLowerT8 = 2131755497;
	
	public static int ResIdLowerU = 2131755030;
	public static int ResIdLowerU0 = 2131755082;
	public static int ResIdLowerU1 = 2131755134;
	public static int ResIdLowerU2 = 2131755186;
	public static int ResIdLowerU3 = 2131755238;
	public static int ResIdLowerU4 = 2131755290;
	public static int ResIdLowerU5 = 2131755342;
	public static int ResIdLowerU6 = 2131755394;
	public static int ResIdLowerU7 = 2131755446;
	/**
	 * ResIdLowerU8 = 2131755062 + 416 + 20 = 2131755498 is the highest lettered value in the
	 * class; the five numbers above it belong to thirdLockedId through seventhLockedId.
	 */
	public static int ResIdLowerU8 = 2131755498;
	
	/**
	 * V to Z have no digit-8 field: by the formula their 8 slots would be 2131755499 to
	 * 2131755503, the five trailing locked values, so an 8 suffix built that way would duplicate a
	 * locked id.
	 */
	public static int ResIdLowerV = 2131755031;
	public static int ResIdLowerV0 = 2131755083;
	public static int ResIdLowerV1 = 2131755135;
	public static int ResIdLowerV2 = 2131755187;
	public static int ResIdLowerV3 = 2131755239;
	public static int ResIdLowerV4 = 2131755291;
	public static int ResIdLowerV5 = 2131755343;
	public static int ResIdLowerV6 = 2131755395;
	public static int ResIdLowerV7 = 2131755447;
	
	public static int ResIdLowerW = 2131755032;
	public static int ResIdLowerW0 = 2131755084;
	public static int ResIdLowerW1 = 2131755136;
	public static int ResIdLowerW2 = 2131755188;
	public static int ResIdLowerW3 = 2131755240;
	public static int ResIdLowerW4 = 2131755292;
	public static int ResIdLowerW5 = 2131755344;
	public static int ResIdLowerW6 = 2131755396;
	public static int ResIdLowerW7 = 2131755448;
	
	public static int ResIdLowerX = 2131755033;
	public static int ResIdLowerX0 = 2131755085;
	public static int ResIdLowerX1 = 2131755137;
	public static int ResIdLowerX2 = 2131755189;
	public static int ResIdLowerX3 = 2131755241;
	public static int ResIdLowerX4 = 2131755293;
	public static int ResIdLowerX5 = 2131755345;
	public static int ResIdLowerX6 = 2131755397;
	public static int ResIdLowerX7 = 2131755449;
	
	public static int ResIdLowerY = 2131755034;
	public static int ResIdLowerY0 = 2131755086;
	public static int ResIdLowerY1 = 2131755138;
	public static int ResIdLowerY2 = 2131755190;
	public static int ResIdLowerY3 = 2131755242;
	public static int ResIdLowerY4 = 2131755294;
	public static int ResIdLowerY5 = 2131755346;
	public static int ResIdLowerY6 = 2131755398;
	public static int ResIdLowerY7 = 2131755450;
	
	/**
	 * ResIdLowerZ at index 25 takes 2131755008 + 25 + 2 = 2131755035, and the bare uppercase run
	 * begins at the next number, 2131755036.
	 */
	public static int ResIdLowerZ = 2131755035;
	public static int ResIdLowerZ0 = 2131755087;
	public static int ResIdLowerZ1 = 2131755139;
	public static int ResIdLowerZ2 = 2131755191;
	public static int ResIdLowerZ3 = 2131755243;
	public static int ResIdLowerZ4 = 2131755295;
	public static int ResIdLowerZ5 = 2131755347;
	public static int ResIdLowerZ6 = 2131755399;
	/**
	 * ResIdLowerZ7 = 2131755062 + 364 + 25 = 2131755451 closes the suffix-7 lowercase run and is
	 * followed directly by ResIdA7 at 2131755452.
	 */
	public static int ResIdLowerZ7 = 2131755451;
	
	/**
	 * The seven locked ids that Open hands to GameConfig.lockedIds: the two numbers the table left
	 * free inside its range, then the five numbers after its end.
	 */
	public static int firstLockedId = 2131755012;
	/**
	 * secondLockedId is firstLockedId + 1, and the pair sits between ResIdLowerD (2131755011) and
	 * ResIdLowerE (2131755014).
	 */
	public static int secondLockedId = 2131755013;
	/**
	 * thirdLockedId to seventhLockedId are the consecutive numbers 2131755499 to 2131755503
	 * directly after ResIdLowerU8, and across all seven locked fields the ordinal in each name
	 * rises with its value.
	 */
	public static int thirdLockedId = 2131755499;
	public static int fourthLockedId = 2131755500;
	public static int fifthLockedId = 2131755501;
	public static int sixthLockedId = 2131755502;
	/**
	 * seventhLockedId holds the top of the span. Because every number from 2131755008 to
	 * 2131755503 is already taken, a new field can only get a distinct value outside that span,
	 * and then the bounds in the class comment no longer cover the whole table.
	 */
	public static int seventhLockedId = 2131755503;

}
