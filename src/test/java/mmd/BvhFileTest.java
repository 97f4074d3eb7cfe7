package mmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * BvhFileの読み込みのテスト
 */
public class BvhFileTest {
	private static BvhFile loadSample() throws Exception {
		BvhFile bvh = new BvhFile();
		bvh.load("src/test/resources/sample.bvh");
		return bvh;
	}

	@Test
	public void jointsAndChannels() throws Exception {
		BvhFile bvh = loadSample();
		assertEquals(2, bvh.getTotalFrame());
		assertEquals(0.033333, bvh.getFrameTime(), 1e-9);
		// スペースを含む名前、End Siteはチャンネルを持たない
		BvhJoint toe = bvh.getJoint("Right Toe");
		assertEquals(BvhJoint.END_SITE_NAME, toe.getChild().get(0).getName());
		assertArrayEquals(new ChannelType[] {ChannelType.RX, ChannelType.RY, ChannelType.RZ}, toe.getChannelType());
		assertArrayEquals(new double[] {7, 8, 9}, bvh.getFrameChannel("Right Toe", 1), 0);
		// 各ジョイントはCHANNELSの順にフレームのデータを取る
		assertArrayEquals(new double[] {3, 5, -1, 0, 0, 0}, bvh.getFrameChannel("Hips", 1), 0);
		assertArrayEquals(new double[] {30, 0, 0}, bvh.getFrameChannel("Spine", 1), 0);
		assertArrayEquals(new double[] {40, 0, 0}, bvh.getFrameChannel("Head", 1), 0);
	}

	@Test
	public void showJointsPrintsSkeletonAndFrames() throws Exception {
		BvhFile bvh = loadSample();
		PrintStream org = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			bvh.showJoints();
		} finally {
			System.setOut(org);
		}
		String[] lines = out.toString().split("\\R");
		assertEquals(6 + 2, lines.length);
		assertEquals("Hips,6,0.0,0.0,0.0", lines[0]);
		assertEquals("Right Toe,3,0.0,-1.0,1.0", lines[5]);
		assertEquals("1 5.0", lines[7]);
	}
}
