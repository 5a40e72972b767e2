/*
 * A mutable 3D vector whose operations store their result in this instance's x, y and z.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Vector3D {

	public double x = 0.0;
	public double y = 0.0;
	public double z = 0.0;

	public void set(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void normalize() {
		try {
			double length2 = x * x + y * y + z * z;
			// Vectors shorter than 1e-10 are left unchanged, which avoids dividing by nearly zero.
			if (length2 < 1.0e-20)
				return;
			double length = Math.sqrt(length2);
			x /= length;
			y /= length;
			z /= length;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void crossProduct(Vector3D a, Vector3D b) {
		try {
			x = a.y * b.z - a.z * b.y;
			y = a.z * b.x - a.x * b.z;
			z = a.x * b.y - a.y * b.x;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stores the per-component products in x, y and z; no sum is formed.
	 */
	public void dotProduct(Vector3D a, Vector3D b) {
		try {
			x = a.x * b.x;
			y = a.y * b.y;
			z = a.z * b.z;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
