/*
 * Reads a BVH motion file into a joint tree plus one numeric row per frame, then serves lookups by
 * joint name. load feeds hierarchy lines to parseJoint and motion lines to parseMotion. parseJoint
 * builds the tree through the shared cursor m_curJoint and the parent stack m_jointStack.
 * Afterwards makeBoneDataMap records each joint's column offset in the rows, which getJoint and
 * getFrameChannel depend on, so those two work only after load.
 */
package mmd;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.vecmath.Vector3d;

public class BvhFile {
	private static final boolean DEBUG_TRACE = false;
	enum STATE {
		INIT,
		HIERARCHY,
		MOTION,
	}
	/**
	 * Pairs a joint with the index of its first value in a frame row.
	 */
	private class NameBoneMapItem {
		BvhJoint bone;
		int pos; // m_FrameDataの中で何番目に来るか示す
		NameBoneMapItem(int pos,BvhJoint bone) {
			this.pos = pos;
			this.bone = bone;
		}
	}
	private Map<String,ChannelType> m_nameTypeMap = new HashMap<String,ChannelType>();
	public BvhFile() {
		m_nameTypeMap.put("Xposition", ChannelType.POS_X);
		m_nameTypeMap.put("Yposition", ChannelType.POS_Y);
		m_nameTypeMap.put("Zposition", ChannelType.POS_Z);
		m_nameTypeMap.put("Xrotation", ChannelType.RX);
		m_nameTypeMap.put("Yrotation", ChannelType.RY);
		m_nameTypeMap.put("Zrotation", ChannelType.RZ);
	}
	/**
	 * Prints depth-first; an End Site returns before printing, so its subtree is never shown.
	 */
	private void showJoint(BvhJoint bone) {
		if(bone.getName().equals(BvhJoint.END_SITE_NAME)) {
			return;
		}
		Vector3d vec = bone.getOffsetVec();
		System.out.println(bone.getName()+","+bone.getChannelType().length+","+vec.x+","+vec.y+","+vec.z);
		List<BvhJoint> l = bone.getChild();
		for(int i=0;i<l.size();i++) {
			showJoint(l.get(i));
		}
	}
	public void showJoints() {
		showJoint(m_rootBone);
		for(int i=0;i<m_FrameData.size();i++) {
			double d[] = m_FrameData.get(i);
			System.out.println(i+" "+d[1]);
		}
	}

	/**
	 * Returns whether a joint named strJointName lies under startJoint, filling jointList with the
	 * path from startJoint to it. The match is appended, then ancestors are inserted at index 0 as
	 * the recursion unwinds: for A, B, C the list grows [C], [B, C], [A, B, C].
	 */
	public boolean getJointPath(List<BvhJoint> jointList, BvhJoint startJoint, String strJointName) {
		if(startJoint.getName().equals(strJointName)) {
			jointList.add(startJoint);
			return true;
		}
		List<BvhJoint> child = startJoint.getChild();
		for(int i=0;i<child.size();i++) {
			if(getJointPath(jointList,child.get(i),strJointName) ) {
				jointList.add(0,startJoint);
				return true;
			}
		}
		return false;
	}
	/**
	 * Gives each named joint its column offset in preorder, the order the hierarchy lists them,
	 * and returns the next free offset. A 6-channel root with two 3-channel children gets 0, 6 and
	 * 9, returning 12. End Sites own no channels and are skipped.
	 */
	private int makeBoneDataMap(int num,BvhJoint bone) {
		if(bone.getName().equals(BvhJoint.END_SITE_NAME)) {
			return num;
		}
		m_NameBoneMap.put(bone.getName(), new NameBoneMapItem(num,bone));
		num += bone.getChannelType().length;
		for(int i=0;i<bone.getChild().size();i++) {
			num = makeBoneDataMap(num,bone.getChild().get(i));
		}
		return num;
	}
	/**
	 * The MOTION line only switches state. Fields are not reset, so a second load appends its rows
	 * to those already held.
	 */
	public boolean load(String fileName) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(fileName));
		String line;
		STATE state = STATE.INIT;
		boolean bLoadOk = false;
		while((line = reader.readLine()) != null) {
			switch(state) {
			case INIT:
				line.startsWith("HIERARCHY");
				state = STATE.HIERARCHY;
				break;
			case HIERARCHY:
				if(line.startsWith("MOTION")) {
					state = STATE.MOTION;
					continue;
				}
				parseJoint(line);
				break;
			case MOTION:
				parseMotion(line);
				break;
			}
		}
		reader.close();

		m_NameBoneMap = new HashMap<String,NameBoneMapItem>();

		makeBoneDataMap(0,m_rootBone);
		return bLoadOk;
	}
	private BvhJoint m_rootBone;
	private Map<String,NameBoneMapItem> m_NameBoneMap;   // ボーン名からm_FrameData上のボーンの位置を取得
	private int m_totalFrame;
	private double m_frameTime;
	private List<double[]> m_FrameData = new ArrayList<double[]>();
	public int getTotalFrame() {
		return m_totalFrame;
	}
	public double getFrameTime() {
		return m_frameTime;
	}
	public double[] getFrameData(int i) {
		return m_FrameData.get(i);
	}
	public BvhJoint getJoint(String boneName) {
		NameBoneMapItem mpData = m_NameBoneMap.get(boneName);
		if(mpData == null) {
			return null;
		}
		return mpData.bone;
	}
	/**
	 * Copies this joint's slice of frame i: offset 6 with 3 channels copies allData[6..8]. An
	 * unknown name prints a message and returns null.
	 */
	public double[] getFrameChannel(String boneName,int i) {
		NameBoneMapItem mpData = m_NameBoneMap.get(boneName);
		if(mpData == null) {
			System.out.println("ジョイント("+boneName+")はこのBVHファイルにはありません");
			return null;
		}
		double allData[] = m_FrameData.get(i);
		double ret[] = new double[mpData.bone.getChannelType().length];
		System.arraycopy(allData, mpData.pos, ret, 0, mpData.bone.getChannelType().length);
		return ret;
	}
	private void parseMotion(String line) {
		String tokens[] = line.trim().split("\\s+");
		if(tokens.length < 1) { return; }
		if(tokens[0].equals("Frames:")) {
			m_totalFrame = Integer.parseInt(tokens[1]);
			return;
		}
		// A blank line splits to a single empty token and ends here.
		if(tokens.length < 2) { return; }
		// A "Frame Time: t" line puts Time: second and the value third.
		if(tokens[1].equals("Time:")) {
			m_frameTime = Double.parseDouble(tokens[2]);
			return;
		}
		// Other lines are frame rows; a non-numeric token throws NumberFormatException.
		double data[] = new double[tokens.length];
		for(int i=0;i<tokens.length;i++) {
			data[i] = Double.parseDouble(tokens[i]);
		}
		m_FrameData.add(data);
	}
	private BvhJoint m_curJoint = null;
	private Stack<BvhJoint> m_jointStack = new Stack<BvhJoint>();
	private void parseJoint(String line) {
		String tokens[] = line.trim().split("\\s+");
		// A blank line yields one empty token, not zero, so it matches no keyword below and is
		// ignored.
		if(tokens.length == 0) { return; } // 空行は単に飛ばす
		if(tokens[0].equals("ROOT")) {
			m_rootBone = new BvhJoint();
			m_curJoint = m_rootBone;
			m_curJoint.setName(tokens[1]);
			return;
		}
		if(tokens[0].equals("JOINT")) {
			m_jointStack.push(m_curJoint);
			BvhJoint newBone = new BvhJoint();
			m_curJoint.addChild(newBone);
			m_curJoint = newBone;
			String name = tokens[1];

			// スペースを含む名前の対応
			if(tokens.length > 2) {
				for(int i=2;i<tokens.length;i++) {
					if(tokens[i].length() == 0) {
						continue; // 空白分割のトークンにより、空文字列のトークンができることがあるがその場合は無視
					}
					// Runs of whitespace between name parts collapse to one space.
					name = name + " " + tokens[i];
				}
			}

			// 名前をセットする
			m_curJoint.setName(name);
			return;
		}
		if(tokens[0].equals("OFFSET")) {
			Vector3d vec = new Vector3d(Double.parseDouble(tokens[1]),Double.parseDouble(tokens[2]),Double.parseDouble(tokens[3]));
			m_curJoint.setOffsetVec(vec);
			return;
		}
		// End Site becomes a child named END_SITE_NAME, pushed like a JOINT so its closing brace
		// returns to the owner.
		if(tokens[0].equals("End")) {
			m_jointStack.push(m_curJoint);
			BvhJoint newBone = new BvhJoint();
			m_curJoint.addChild(newBone);
			m_curJoint = newBone;
			m_curJoint.setName(BvhJoint.END_SITE_NAME);
			return;
		}
		if(tokens[0].equals("CHANNELS")) {
			int numCh = Integer.parseInt(tokens[1]);
			ChannelType chTypes[] = new ChannelType[numCh];
			for(int i=0;i<chTypes.length;i++) {
				ChannelType type = m_nameTypeMap.get(tokens[i+2]);

				if(type == null) {
					System.out.println("不明なキーワードがあります:"+tokens[i+2]);
					// An unknown channel name leaves null in that slot.
					continue;
				}
				chTypes[i] = type;
			}
			m_curJoint.setChannelType(chTypes);
			return;
		}
		if(tokens[0].equals("{")) {
			return;
		}
		if(tokens[0].equals("}")) {
			// The root's closing brace has nothing to pop, so m_curJoint stays on the root.
			if(m_curJoint!=m_rootBone) {
				m_curJoint = m_jointStack.pop();
			}
			return;
		}
	}
	public BvhJoint getRootJoint() {
		return m_rootBone;
	}
}
