package com.SoldeBex.Shared;

// which of the program's applications is running: the refraction statics or the velocity work;
//   parts shared by both ask it to offer only what fits
public class AppType
{
	public enum Type {Refraction, Velocity}

	/**
	 * Refraction until code in this package or a subclass sets the type.
	 */
	protected static Type type = Type.Refraction;

	public static boolean isRefraction() {return type == Type.Refraction;}

	public static boolean isVelocity() {return type == Type.Velocity;}
}
