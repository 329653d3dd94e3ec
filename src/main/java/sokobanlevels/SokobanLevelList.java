/*
 * Holds the Sokoban levels in a static list built once when the class loads. Each level has one
 * keeper and as many boxes as goals.
 */
package sokobanlevels;

import java.util.Arrays;
import java.util.List;

/**
 * The Sokoban levels, smallest first, one String[] of rows per level in the standard notation:
 * # wall, @ keeper, $ box, . goal, * box on goal, + keeper on goal, space floor.
 */
public class SokobanLevelList {
	/**
	 * Arrays.asList gives a fixed-size list: get and set work, while add and remove throw. Rows
	 * are not padded, so a row can be shorter than its neighbours, as the last row of the third
	 * level is.
	 */
	public static List<String[]> levels = Arrays.asList(
		new String[] {
			"#####",
			"#@$.#",
			"#####" },
		new String[] {
			"######",
			"#    #",
			"#@$$ #",
			"#  ..#",
			"######" },
		new String[] {
			" #####",
			"##   #",
			"#. $ ##",
			"#.$@  #",
			"#  $  #",
			"##. ###",
			" ####" },
		new String[] {
			"########",
			"#  .   #",
			"# $$$  #",
			"#. @ # #",
			"## $  .#",
			" # .  ##",
			" ######" },
		new String[] {
			"  ######",
			"###    #",
			"#. $ # #",
			"#.$ @  ##",
			"##  $ $ #",
			" #.# .  #",
			" # $  ###",
			" #.  ##",
			" #####" });
}
