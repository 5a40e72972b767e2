/*
 * Hands out the shared refraction context and one delay-time solver, which is built on the first
 * delayTime() call and then reused by every later caller.
 */
package com.BrasaLin.Refraction;

import com.BrasaLin.Refraction.DelayTime.DelayTimeSolver;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           RefractionManager
// @description     The open project and its delay-time solver
// ---------- ---------- ---------- ---------- ---------- ----------
public class RefractionManager
{
	protected static DelayTimeSolver solver;

	public static RefractionContext current()
	{
		return RefractionContext.getInstance();
	}

	public static DelayTimeSolver delayTime()
	{
		// Until this first request the protected field stays null, so subclasses reading it
		// directly can see null.
		if (solver == null) solver = new DelayTimeSolver();
		return solver;
	}
}
