/*
 * Output formats to choose from: binary VMD or CSV text.
 */
package mmd;

enum OutFormat {
	VMD,
	CSV,
}
