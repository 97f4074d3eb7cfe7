/*
 * One bone keyframe: name, position, angle vector and quaternion.
 */
package mmd;

import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

class VmdBoneParam {
	static final Vector3d VEC_ZERO = new Vector3d(0,0,0);
	Vector3d vecPos;
	Vector3d vecDeg;
	Quat4d quat;
	String strBone;
}
