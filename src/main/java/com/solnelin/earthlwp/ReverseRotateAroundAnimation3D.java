/*
 * Moves the target along a circle each frame by overriding only applyTransformation, so timing and
 * the centre, axis and distance given to the constructor stay with the parent class.
 */
package com.solnelin.earthlwp;

import org.rajawali3d.animation.RotateAroundAnimation3D;
import org.rajawali3d.math.MathUtil;
import org.rajawali3d.math.vector.Vector3;

/**
 * Circles its target around the centre at the given distance, in the plane square to the axis,
 * once per duration and the opposite way round from {@link RotateAroundAnimation3D}. About X, the
 * target starts at centre + (0, distance, 0) and a quarter turn later stands at
 * centre + (0, 0, -distance).
 */
public class ReverseRotateAroundAnimation3D extends RotateAroundAnimation3D {

	public ReverseRotateAroundAnimation3D(Vector3 center, Vector3.Axis axis, double distance) {
		super(center, axis, distance);
	}

	@Override
	protected void applyTransformation() {
		// Interpolated time 0.5 gives 180 degrees, or π radians, which places the target at centre
		// minus distance along the first axis set below.
		final double radians = 360f * mInterpolatedTime * MathUtil.PRE_PI_DIV_180;
		final double cosVal = Math.cos(radians) * mDistance;
		// The negative sine turns the target the other way round.
		final double sinVal = -Math.sin(radians) * mDistance;

		// Only the two coordinates square to the axis are set; the one along the axis keeps its
		// value.
		switch (mAxis) {
		case X:
			mTransformable3D.setY(mCenter.y + cosVal);
			mTransformable3D.setZ(mCenter.z + sinVal);
			break;
		case Y:
			mTransformable3D.setZ(mCenter.z + cosVal);
			mTransformable3D.setX(mCenter.x + sinVal);
			break;
		case Z:
			mTransformable3D.setX(mCenter.x + cosVal);
			mTransformable3D.setY(mCenter.y + sinVal);
			break;
		}
	}
}
