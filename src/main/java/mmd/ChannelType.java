/*
 * Channel kinds a BVH joint can carry: three translations, three rotations.
 */
package mmd;

enum ChannelType {
	POS_X,
	POS_Y,
	POS_Z,
	RX,
	RY,
	RZ,
}
