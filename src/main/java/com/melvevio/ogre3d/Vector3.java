package com.melvevio.ogre3d;

/**
 * A mutable 3D vector. subtract and normalize change this vector in place.
 */
public class Vector3 {
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void subtract(Vector3 v) {
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public float dot(Vector3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/**
	 * Scales this vector to length 1 and returns the length it had before. A zero vector stays zero
	 * and returns 0.
	 */
	public float normalize() {
		float length = (float) Math.sqrt(dot(this));
		if (length > 0) {
			x /= length;
			y /= length;
			z /= length;
		}
		return length;
	}
}
