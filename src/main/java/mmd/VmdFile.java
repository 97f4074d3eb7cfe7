/*
 * Writes the collected frames either as a binary motion file or as CSV text. Both writers first
 * count all bone entries across listFrame and write that count in the header. They then emit one
 * record per bone entry, frame by frame, using each frame's number and bone parameters.
 */
package mmd;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class VmdFile {
	/**
	 * Fixed 64-byte block appended unchanged to every binary record.
	 */
	private static final byte[] INTER = {
	    20,20,20,20,20,20,20,20,107,107,107,107,107,107,107,107,
	    20,20,20,20,20,20,20,107,107,107,107,107,107,107,107,1,
	    20,20,20,20,20,20,107,107,107,107,107,107,107,107,1,0,
	    20,20,20,20,20,107,107,107,107,107,107,107,107,1,0,0,
	};
	/**
	 * Fixed final field written unchanged on every CSV line.
	 */
	private static final String STR_INTER =
		"0x"+
	    "14141414141414146B6B6B6B6B6B6B6B" + "141414141414146B6B6B6B6B6B6B6B01" +
	    "1414141414146B6B6B6B6B6B6B6B0100" + "14141414146B6B6B6B6B6B6B6B010000";

	List<VmdFrame> listFrame = new ArrayList<VmdFrame>();
	public void saveVmd(String strFile) throws IOException {
		FileChannel out = new FileOutputStream(strFile).getChannel();
		// The header is 54 bytes: signature at 0, model name at 30 encoded MS932, entry count as a
		// little-endian int at 50; direct buffers start zero-filled, so gaps stay zero.
		ByteBuffer header = ByteBuffer.allocateDirect(54);
		header.order(ByteOrder.LITTLE_ENDIAN);
		header.put("Vocaloid Motion Data 0002".getBytes());
		header.position(30);
		header.put("初音ミク".getBytes("MS932"));
		header.position(50);
		int totalData = 0;
		for(int i=0;i<listFrame.size();i++) {
			totalData += listFrame.get(i).listBoneParam.size();
		}

		header.putInt(totalData);

		// Rewind so write sends all 54 bytes from the start.
		header.position(0);
		out.write(header);

		for(int i=0;i<listFrame.size();i++) {
			for(int jj=0;jj<listFrame.get(i).listBoneParam.size();jj++) {
				VmdBoneParam aBoneParam = listFrame.get(i).listBoneParam.get(jj);

				// Each record is 111 bytes: name at 0, frame number at 15, position floats at 19,
				// quaternion x, y, z, w at 31 and the 64-byte block at 47, ending exactly at 111.
				ByteBuffer buf = ByteBuffer.allocateDirect(111);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				buf.put(aBoneParam.strBone.getBytes("MS932"));

				buf.position(15);
				buf.putInt(listFrame.get(i).num);

				buf.putFloat((float)aBoneParam.vecPos.x);
				buf.putFloat((float)aBoneParam.vecPos.y);
				buf.putFloat((float)aBoneParam.vecPos.z);

				buf.putFloat((float)aBoneParam.quat.x);
				buf.putFloat((float)aBoneParam.quat.y);
				buf.putFloat((float)aBoneParam.quat.z);
				buf.putFloat((float)aBoneParam.quat.w);
				buf.put(INTER);

				buf.position(0);
				out.write(buf);
			}
		}
		out.close();

	}

	public void saveCsv(String outFile) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(outFile));
		// Up to eight decimals with no trailing zeros: 1.5 prints as 1.5, 0.123456789 as
		// 0.12345679.
		NumberFormat numFormat = new DecimalFormat("#.########");

		// ヘッダ
		writer.println("Vocaloid Motion Data 0002,0");
		writer.println("初音ミク");

		int totalData = 0;
		for(int i=0;i<listFrame.size();i++) {
			totalData += listFrame.get(i).listBoneParam.size();
		}
		writer.println(totalData);


		for(int i=0;i<listFrame.size();i++) {
			for(int jj=0;jj<listFrame.get(i).listBoneParam.size();jj++) {
				VmdBoneParam aBoneParam = listFrame.get(i).listBoneParam.get(jj);

				// CSV carries the angle vector vecDeg, not the quaternion used in the binary file.
				String out = aBoneParam.strBone
						+","+listFrame.get(i).num
						+","+numFormat.format(aBoneParam.vecPos.x)
						+","+numFormat.format(aBoneParam.vecPos.y)
						+","+numFormat.format(aBoneParam.vecPos.z)
						+","+numFormat.format(aBoneParam.vecDeg.x)
						+","+numFormat.format(aBoneParam.vecDeg.y)
						+","+numFormat.format(aBoneParam.vecDeg.z)
						+","+STR_INTER;
				writer.println(out);
			}
		}

		writer.println("0");
		writer.println("0");
		writer.println("0");
		writer.close();
	}
}
