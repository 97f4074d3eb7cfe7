/*
 * Loads a bone map properties file into two views: keys starting with @ are settings such as
 * @scale, kept as Properties, and every other key is a VMD bone name mapped to a BoneMapItem. Each
 * load replaces both maps, so the getters return null before the first load.
 */
package mmd;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BoneMap {
	private Properties m_mapProp;
	private Map<String, BoneMapItem>  m_boneMap;
	/**
	 * 設定ファイルを読み込みます。
	 * @param file ファイル名
	 * @throws IOException
	 */
	public void load(String file) throws IOException {
		// 初期化
		m_boneMap = new HashMap<String, BoneMapItem>();
		// ボーンマップファイルの読み込み
		m_mapProp = new Properties();
		// 一旦保持するためのProperties
		Properties tempMap = new Properties();
		FileInputStream is = null;
		try{
			is = new FileInputStream(file);
			tempMap.load(new FileReader(file));
		}catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			try{
				if( is != null ) {
					is.close();
				}
			}catch (IOException e) {
				// ignore
			}
		}
		// m_boneMapに保持
		Enumeration e = tempMap.keys();
		while (e.hasMoreElements()) {
			String name = (String) e.nextElement();
			String val  = tempMap.getProperty(name);
			// @で始まる場合はm_mapPropへ保存
			if (name.charAt(0) == '@') {
				m_mapProp.put(name, val);
				continue;
			}
			// A value like Head,0,10,0 gives joint Head with offsets 0, 10 and 0; any field count
			// other than four keeps only the joint name, with zero offsets.
			String[] data = val.trim().split(",");
			BoneMapItem item = new BoneMapItem();
			item.name = data[0];			// ボーン名
			if (data.length == 4) {
				item.offset_x = Double.parseDouble(data[1]);	// オフセット角度X
				item.offset_y = Double.parseDouble(data[2]);	// オフセット角度Y
				item.offset_z = Double.parseDouble(data[3]);	// オフセット角度Z
			}
			m_boneMap.put(name, item);
		}
	}
	public void autoMatch(){

	}
	public Properties getProp(){
		return m_mapProp;
	}
	public Map<String, BoneMapItem> getMap(){
		return m_boneMap;
	}
}
