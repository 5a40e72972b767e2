package com.BrasaLin.Math;

/**
 * Cancel state shared by the interpolation and fitting classes of this package: the token and
 * arguments are null while nothing is cancelled; report sets them.
 */
public class JavaSeisViewer
{
	private static String[] cancelToken = null;

	public static String[] getCancelToken() { return cancelToken; }

	/**
	 * Returns the same array as getCancelToken; it is null while nothing is cancelled.
	 */
	public static String[] arguments() { return cancelToken; }

	public static void report(String[] token) { cancelToken = token; }
}
