/*
 * Builds a rotation matrix from three angles in radians for six axis orders; each method
 * multiplies left to right in the order its name lists the axes, so fromXYZ returns Rx·Ry·Rz.
 */
package mmd;

import javax.vecmath.Matrix3d;

public class Eular2Matrix {
	/**
	 * Makes fresh Rx, Ry, Rz on each call, so callers may multiply them in place.
	 */
	private static Matrix3d[] makeRotMat(double x,double y,double z) {
		Matrix3d rot3[] = new Matrix3d[3];
		for(int i=0;i<rot3.length;i++) {
			rot3[i] = new Matrix3d();
		}

		// 各軸を中心に回転する(行列を作成)
		rot3[0].rotX(x);
		rot3[1].rotY(y);
		rot3[2].rotZ(z);
		return rot3;
	}
	public static Matrix3d fromXYZ(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);
		rot3[0].mul(rot3[1]);
		rot3[0].mul(rot3[2]);
		return rot3[0];
	}
	public static Matrix3d fromXZY(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);

		// 1,2軸入れ替えているので、注意
		rot3[0].mul(rot3[2]);
		rot3[0].mul(rot3[1]);
		return rot3[0];
	}
	public static Matrix3d fromYXZ(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);

		// 0,1軸入れ替えているので、注意
		rot3[1].mul(rot3[0]);
		rot3[1].mul(rot3[2]);
		return rot3[1];
	}
	public static Matrix3d fromYZX(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);

		// 0,1,2軸ぐるぐるまわしているので、注意
		rot3[1].mul(rot3[2]);
		rot3[1].mul(rot3[0]);
		return rot3[1];
	}
	public static Matrix3d fromZXY(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);
		// 0,1,2軸ぐるぐるまわしているので、注意
		rot3[2].mul(rot3[0]);
		// Result is Rz·Rx·Ry.
		rot3[2].mul(rot3[1]);
		return rot3[2];
	}
	public static Matrix3d fromZYX(double x,double y,double z) {
		Matrix3d rot3[] = makeRotMat(x, y, z);
		// 0,2軸入れ替えているので、注意
		rot3[2].mul(rot3[1]);
		rot3[2].mul(rot3[0]);
		return rot3[2];
	}
}
