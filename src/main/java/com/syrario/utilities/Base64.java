package com.syrario.utilities;

/**
 * Base64 encoding (RFC 4648, with padding), handed on to java.util.Base64.
 */
public class Base64
{
	public static String encodeBytes(byte[] source)
	{
		return java.util.Base64.getEncoder().encodeToString(source);
	}
}
