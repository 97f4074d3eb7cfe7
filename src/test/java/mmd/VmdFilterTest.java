package mmd;

import static org.junit.Assert.assertEquals;

import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * VmdFilter.calcZeroCurvePointのテスト
 */
public class VmdFilterTest {
	private static void addBone(VmdFrame frame, String name, double degX) {
		VmdBoneParam param = new VmdBoneParam();
		param.strBone = name;
		param.vecDeg = new Vector3d(degX, 0, 0);
		frame.listBoneParam.add(param);
	}

	@Test
	public void keepsFirstFrameAndTurningPoints() {
		VmdFile aVmdFile = new VmdFile();
		double[] degs = {0, 10, 20, 10};
		for(int i=0;i<degs.length;i++) {
			VmdFrame frame = new VmdFrame(i);
			// フレーム2はセンターが無いので、頭が除かれるとフレームごと除かれる
			if( i != 2 ) {
				addBone(frame, "センター", i);
			}
			addBone(frame, "頭", degs[i]);
			aVmdFile.listFrame.add(frame);
		}
		new VmdFilter().calcZeroCurvePoint(aVmdFile);

		assertEquals(3, aVmdFile.listFrame.size());
		assertEquals(2, aVmdFile.listFrame.get(0).listBoneParam.size());
		VmdFrame frame1 = aVmdFile.listFrame.get(1);
		assertEquals(1, frame1.num);
		assertEquals(1, frame1.listBoneParam.size());
		assertEquals("センター", frame1.listBoneParam.get(0).strBone);
		VmdFrame frame3 = aVmdFile.listFrame.get(2);
		assertEquals(3, frame3.num);
		assertEquals(2, frame3.listBoneParam.size());
	}
}
