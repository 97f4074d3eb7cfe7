/*
 * Node of the BVH skeleton: a name, an offset from the parent, the channel kinds and ordered
 * children.
 */
package mmd;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector3d;

public class BvhJoint {
	/**
	 * Name given to End Site nodes, which the parser gives no channel array.
	 */
	public static final String END_SITE_NAME = "-";
	private String m_name;
	private Vector3d m_offsetVec;
	private ChannelType m_types[];
	private List<BvhJoint> m_child = new ArrayList<BvhJoint>();

	/**
	 * Returns the live list, so callers see later addChild calls.
	 */
	public List<BvhJoint> getChild() {
		return m_child;
	}
	public String getName() {
		return m_name;
	}
	public void setName(String m_name) {
		this.m_name = m_name;
	}
	public ChannelType[] getChannelType() {
		return m_types;
	}
	public void setChannelType(ChannelType[] m_types) {
		this.m_types = m_types;
	}
	public Vector3d getOffsetVec() {
		return m_offsetVec;
	}
	public void setOffsetVec(Vector3d m_offsetVec) {
		this.m_offsetVec = m_offsetVec;
	}
	public void addChild(BvhJoint newBone) {
		m_child.add(newBone);
	}
}
