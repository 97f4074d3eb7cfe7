/*
 * Holds input, map and output paths plus options; output defaults to VMD.
 */
package mmd;

class ProgParams {
	String bvhFile = null;
	String mapFile = null;
	String outFile = null;
	boolean bOutMap = false;
	OutFormat outFormat = OutFormat.VMD;
}
