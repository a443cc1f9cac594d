package com.renvenix.util;

/**
 * Splits string-array rows of comma-separated names into a two-dimensional array.
 */
public class ArrayTools {

	public static String[][] getTwoDimensionalArray(String[] array) {
		String[][] result = new String[array.length][];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i].split(",");
		}
		return result;
	}
}
