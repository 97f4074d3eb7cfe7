/*
 * Holds a source BVH joint name plus per-axis offsets, in degrees.
 */
package mmd;

/**
 * BVHボーン→MMEボーンMapのアイテム
 */
class BoneMapItem {
	String name;		// BVHのボーン名
	double offset_x;	// デフォルトのボーンの傾き（オイラー角）
	double offset_y;
	double offset_z;
}
