/*
 * Declares lookups from an offset range to a trend velocity or a time; both may throw.
 */
package com.SoldeBex.Refraction;

public interface IMoveoutTrendData {
	public float getVelocity(double offsetMin, double offsetMax, float timeLssMvoff) throws Exception;
	public float getTime(double offsetMin, double offsetMax, float data, boolean isOffsetBasedInterpolation) throws Exception;
}
