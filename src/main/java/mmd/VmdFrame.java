/*
 * Pairs a frame number with a list of VmdBoneParam entries, initially empty.
 */
package mmd;

import java.util.ArrayList;
import java.util.List;

class VmdFrame {
	int num;
	List<VmdBoneParam> listBoneParam = new ArrayList<>();
	VmdFrame(int numFrame) {
		this.num = numFrame;
	}
}
