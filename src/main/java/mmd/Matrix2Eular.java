/*
 * Recovers three Euler angles from a rotation matrix for six axis orders, the inverse of the
 * matrix builder. Each toXXX passes a chosen, sometimes negated, set of matrix elements to one
 * shared solver and then reorders or negates the solver's three outputs back into x, y, z.
 */
package mmd;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

public class Matrix2Eular {
	/**
	 * Solves beta from the sine term, gamma from atan2 and alpha from asin, moving alpha to
	 * π−alpha when e22 is negative because asin only covers −π/2..π/2. For the identity matrix all
	 * three come out 0. When cos(beta) is exactly zero, gamma comes from e10 and e11 and alpha is
	 * fixed at 0.
	 */
	private Vector3d toEularFromAngle(double e01,double e00,double e02,double e12,double e22,double e10,double e11) {
    	double alpha,beta,gamma;
    	beta = -Math.asin(e02);
    	if(Math.cos(beta) != 0) {
        	gamma = Math.atan2(e01,e00);
        	alpha = Math.asin(e12/Math.cos(beta));
    		if(e22 < 0) {
        		alpha = Math.PI - alpha;
    		}
    	} else {
        	gamma = Math.atan2(e10,e11);
        	alpha = 0;
    	}
		return new Vector3d(alpha,beta,gamma);

	}
	public Vector3d toXYZ(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m01,mat.m00,mat.m02,mat.m12,mat.m22,-mat.m10,mat.m11);

		// 回転方向を逆にして返す
    	Vector3d ret = new Vector3d();
		ret.x = -tmp.x;
		ret.y = -tmp.y;
		ret.z = -tmp.z;
		return ret;
	}
	public Vector3d toXZY(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m02,mat.m00,mat.m01,mat.m21,mat.m11,mat.m20,mat.m22);

		// 1,2は入れ替えて返す
    	Vector3d ret = new Vector3d();
		ret.x = tmp.x;
		ret.y = tmp.z;
		ret.z = tmp.y;
		return ret;

	}
	public Vector3d toYXZ(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m10,mat.m11,mat.m12,mat.m02,mat.m22,mat.m01,mat.m00);

		// 0,1は入れ替えて返す
    	Vector3d ret = new Vector3d();
		ret.x = tmp.y;
		ret.y = tmp.x;
		ret.z = tmp.z;
		return ret;
	}
	public Vector3d toYZX(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m12,mat.m11,mat.m10,mat.m20,mat.m00,-mat.m21,mat.m22);

		// 回転方向を逆にして返す
		// 3軸ぐるぐる回しているので戻さないといけない
    	Vector3d ret = new Vector3d();
		ret.x = -tmp.z;
		ret.y = -tmp.x;
		ret.z = -tmp.y;
		return ret;
	}
	public Vector3d toZXY(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m20,mat.m22,mat.m21,mat.m01,mat.m11,-mat.m02,mat.m00);

		// 回転方向を逆にして返す
		// 3軸ぐるぐる回しているので戻さないといけない
    	Vector3d ret = new Vector3d();
		ret.x = -tmp.y;
		ret.y = -tmp.z;
		ret.z = -tmp.x;
		return ret;
	}
	public Vector3d toZYX(Matrix3d mat) {
		Vector3d tmp;
		tmp = toEularFromAngle(mat.m21,mat.m22,mat.m20,mat.m10,mat.m00,mat.m12,mat.m11);

		// 0,2は入れ替えて返す
    	Vector3d ret = new Vector3d();
		ret.x = tmp.z;
		ret.y = tmp.y;
		ret.z = tmp.x;
		return ret;
	}
}
