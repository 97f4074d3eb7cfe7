/*
 * Converts a BVH motion file into VMD or CSV keyframes, or writes a bone map template for it. main
 * turns the flags into ProgParams and run loads the BVH. With -makeMap, makeMap walks the joint
 * tree through mapRecv and then exits. Otherwise the output name is derived when absent, the
 * BoneMap is loaded and Bvh2Vmd converts. Every path through run ends in System.exit, with status
 * 1 after any Throwable.
 */
package mmd;

import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

/**
 *
 */
public class AppMain {
	private static final String APP_NAME = "B-MoMi";
	private static final String VERSION = "0.2";
	/**
	 * 出力ファイル名を取得します。
	 * @param orgFile BVHファイル名
	 * @param format 形式
	 * @return ファイル名
	 */
	private String outFile( String orgFile, OutFormat format ) {
		// The test ignores case: walk.BVH becomes walk.vmd, or walk.csv for CSV, and any other
		// extension gives null.
		String upperFile = orgFile.toUpperCase();
		if( upperFile.endsWith(".BVH") == true ) {
			String ret = orgFile.substring(0,orgFile.length()-4);
			if( format == OutFormat.CSV ) {
				return ret + ".csv";
			} else {
				return ret + ".vmd";
			}
		}else{
			return null;
		}
	}

	/**
	 * 引数からProgParamsを作成する
	 * @param args 引数
	 * @return ProgParams
	 */
	private static ProgParams getProgParams( String[] args ) {
		ProgParams params = new ProgParams();
		// Each value flag reads the next argument, and a repeated flag keeps its last value.
		for(int i=0; i<args.length; i++){
			if( args[i].equals("-bvh")==true ) {
				params.bvhFile = args[i+1];
			} else if( args[i].equals("-map")==true ) {
				params.mapFile = args[i+1];
			}else if( args[i].equals("-out")==true ) {
				params.outFile = args[i+1];
			}else if( args[i].equals("-format")==true ) {
				String val = args[i+1];
				if( val.equals("csv")==true ) {
					params.outFormat = OutFormat.CSV;
				}
			}else if( args[i].equals("-makeMap") ) {
				params.bOutMap = true;
			}
		}
		// Both files are required in either mode; a missing one ends the process with status 1.
		if( params.bvhFile == null ) {
			System.out.println("BVHファイルの指定がありません");
			System.exit(1);
		}
		if( params.mapFile == null ) {
			System.out.println("BoneMapファイルの指定がありません");
			System.exit(1);
		}
		return params;
	}
	/**
	 * 実行します
	 * @param params ProgParams
	 */
	private void run(ProgParams params) {
		System.out.println( APP_NAME + " "+VERSION);
		System.out.println( "BVH motion converter for MikuMikuDance");
		System.out.println();
		try{
			BvhFile bvh = new BvhFile();
			bvh.load(params.bvhFile);
			if( params.bOutMap == true ){
				// Here the -map path is where the generated map is written, and the process exits
				// before reading any map.
				makeMap(bvh, params.mapFile);
				System.exit(0);
			}else{
				// outFileを省略した場合、自動的に作成
				if( params.outFile == null ) {
					params.outFile = outFile(params.bvhFile, params.outFormat);
					System.out.println("出力先:"+params.outFile);
				}
			}
			// BoneMapを読み込む
			BoneMap bMap = new BoneMap();
			bMap.load(params.mapFile);
			// BVHをVMDに変換
			Bvh2Vmd bvh2Vmd = new Bvh2Vmd();
			bvh2Vmd.bvh2Vmd(bMap.getProp(), bMap.getMap(), bvh, params );
		}catch (Throwable e1) {
			e1.printStackTrace();
			System.exit(1);
		}
		System.exit(0);
	}
	/**
	 * 再帰呼び出し
	 * @param dic
	 */
	private void mapRecv( Properties dic, BvhJoint joint, PrintWriter writer ) {
		// 無視タグ "-"は無視
		if( joint.getName().equals("-") == true ) {
			// Returning before the child loop drops this joint's whole subtree.
			return;
		}
		// 辞書からmme名を取得
		String name = (String) dic.get( joint.getName() ) ;
		if( name == null ) {
			// An unmatched joint gives a line beginning with #, which Properties treats as a
			// comment until it is edited.
			name = "# ";
		}
		// ボーンマップに追加
		writer.println(name +"="+joint.getName());
		// 子のボーンへ
		List<BvhJoint> lstChild = joint.getChild();
		for(int i=0;i<lstChild.size();i++ ) {
			mapRecv(dic, lstChild.get(i), writer );
		}
	}
	/**
	 * BoneMapをファイルに出力します
	 * @param bvh BVHファイル
	 * @param strOutFile 出力先
	 * @throws IOException IO例外
	 */
	private void makeMap(BvhFile bvh, String strOutFile) throws IOException {
		// 辞書ファイルを読み込み
		Properties dic = new Properties();
		// The dictionary is read from the working directory; its keys are BVH joint names and its
		// values the bone names written as map keys.
		dic.load(new FileReader("boneMap_dic.txt"));
		PrintWriter writer = new PrintWriter(strOutFile);
		writer.println("# ボーンマップ");
		writer.println("# "+APP_NAME+" ver."+VERSION);
		writer.println();
		// BVHファイルをルートから再帰的に走査
		BvhJoint joint = bvh.getRootJoint();
		mapRecv(dic, joint, writer );
		writer.close();
	}

	/**
	 * エントリポイント
	 * @param args 引数
	 */
	public static void main(String[] args) {
		ProgParams params = getProgParams(args);
		AppMain app = new AppMain();
		app.run(params);
	}


}
