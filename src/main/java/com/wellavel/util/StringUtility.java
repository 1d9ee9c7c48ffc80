package com.wellavel.util;

/**
 * String helpers.
 */
public class StringUtility
{
	/**
	 * True for null, the empty string or a string of whitespace only.
	 */
	public static boolean isNullOrWhiteSpace(String value)
	{
		return value == null || value.trim().length() == 0;
	}
}
