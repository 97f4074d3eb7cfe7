/*
 * Thins out bone keyframes in a VmdFile, keeping for each bone its entry at frame number 0 and
 * entries where an angle's direction of change reverses. It then drops frames left empty, editing
 * the file's lists in place.
 */
package mmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.vecmath.Vector3d;

public class VmdFilter {
	/**
	 * Returns true when the vectors are at least eps·√3 apart; eps 0.1 gives a squared threshold
	 * of 0.03. An eps of zero accepts every change.
	 */
	private boolean greaterEps(Vector3d vecLast,Vector3d vecNew,double eps) {
		if(Math.abs(eps) <= Double.MIN_VALUE) {
			// 0のときは全て有効っていう意味
			return true;
		}
		Vector3d vecDist = new Vector3d();
		vecDist.set(vecNew);
		vecDist.sub(vecLast);
		if(vecDist.lengthSquared() >= eps*eps*3) {
			return true;
		}
		return false;
	}
	public void calcZeroCurvePoint(VmdFile aVmdFile) {

		Map<String,Vector3d> beforeFrameVelocityMap= new HashMap<String,Vector3d>();
		Map<String,Vector3d> beforeFrameMap= new HashMap<String,Vector3d>();

		for(int i=0;i<aVmdFile.listFrame.size();i++) {
			VmdFrame aVmdFrame = aVmdFile.listFrame.get(i);
			List<VmdBoneParam> deleteList = new ArrayList<VmdBoneParam>();

			for(int jj=0;jj<aVmdFrame.listBoneParam.size();jj++) {
				VmdBoneParam boneParam = aVmdFrame.listBoneParam.get(jj);
				// This bone is skipped entirely: never filtered, never tracked.
				if(boneParam.strBone.equals("センター")) { continue; }

				// Requires the bone to have appeared in an earlier frame; the maps are seeded at
				// frame 0.
				Vector3d vecBeforeVelocity = beforeFrameVelocityMap.get(boneParam.strBone);
				Vector3d vecBeforeFrame = beforeFrameMap.get(boneParam.strBone);
				boolean bOutDeg = false;

				Vector3d vecCurVelocity = new Vector3d();
				if(aVmdFrame.num == 0) {
					// 最初のキーフレームは、必ず出力する
					bOutDeg = true;
				} else {
					// Velocity is the change from this bone's previous frame, even one already
					// deleted. For x values 0, 10, 20, 15 the velocities are 0, 10, 10, −5, so
					// only the frame with 15 is kept after the first; a zero velocity never counts
					// as a sign change.
					vecCurVelocity.set(boneParam.vecDeg);
					vecCurVelocity.sub(vecBeforeFrame);
	
					// xyz毎にチェックして、符号が変わったら、極値と考える
					if(vecBeforeVelocity.x < 0 && vecCurVelocity.x > 0) {
						bOutDeg = true;
					}
					if(vecBeforeVelocity.x > 0 && vecCurVelocity.x < 0) {
						bOutDeg = true;
					}
	
					if(vecBeforeVelocity.y < 0 && vecCurVelocity.y > 0) {
						bOutDeg = true;
					}
					if(vecBeforeVelocity.y > 0 && vecCurVelocity.y < 0) {
						bOutDeg = true;
					}
	
					if(vecBeforeVelocity.z < 0 && vecCurVelocity.z > 0) {
						bOutDeg = true;
					}
					if(vecBeforeVelocity.z > 0 && vecCurVelocity.z < 0) {
						bOutDeg = true;
					}
				}

				beforeFrameVelocityMap.put(boneParam.strBone,vecCurVelocity);
				beforeFrameMap.put(boneParam.strBone,boneParam.vecDeg);

				if(bOutDeg == false) {
					deleteList.add(boneParam);
				}
			}
			// Removed after the scan so indexes stay valid; removal matches by identity since
			// VmdBoneParam does not override equals.
			for(int jj=0;jj<deleteList.size();jj++) {
				aVmdFrame.listBoneParam.remove(deleteList.get(jj));
			}
		}

		// 全てのボーンが空っぽのフレームを削除
		Iterator<VmdFrame> ite = aVmdFile.listFrame.listIterator();
		while(ite.hasNext()) {
			VmdFrame aFrame = ite.next();
			if(aFrame.listBoneParam.size() == 0) {
				ite.remove();
			}
		}
	}
}
