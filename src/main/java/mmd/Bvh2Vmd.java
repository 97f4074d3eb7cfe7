/*
 * Turns BVH channel data into per-frame VMD bone records. bvh2Vmd fixes a scale, then for every
 * frame and every mapped bone reads that joint's channels. calcDegree builds the rotation, which
 * is then rebuilt as a quaternion. The bone keyed センター also gets a position from calcPos, relative
 * to frame 0. Frames gather in a VmdFile saved as CSV or VMD, and frame 0 must come first because
 * it fills the start offset that later frames subtract.
 */
package mmd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.vecmath.Matrix3d;
import javax.vecmath.Quat4d;
import javax.vecmath.Vector3d;

/**
 * BVHをVMDに変換するクラス
 */
public class Bvh2Vmd {
	private static final double MIKU_HEIGHT = 15.5686;
	private Matrix2Eular m_m2e  = new Matrix2Eular();	// 回転行列<->オイラー角変換
	/**
	 * BVHからVMDへの変換を実行
	 * @param mapProps	ボーンマップのプロパティ
	 * @param boneMap	VMDボーン→BVHボーンのマップ
	 * @param bvh	BVHファイル
	 * @param params	実行パラメータ
	 */
	public void bvh2Vmd(Properties mapProps, Map<String, BoneMapItem> boneMap, BvhFile bvh, ProgParams params) throws IOException {
		VmdFile aVmdFile = new VmdFile();
		// BVHの身長とのスケールを取得
		double bodyHeight = calcBodyHeight(bvh, boneMap );
		System.out.println("BVHモデル身長="+bodyHeight);
		System.out.println("ミク身長="+MIKU_HEIGHT);
		// スケールを計算
		double kakudai = 1.0;
		// Without @scale the target height constant is divided by the BVH body height, so a height
		// of 31 gives about 0.502; an @scale of 0.5 is used as is.
		if( mapProps.getProperty("@scale") == null ) {
			kakudai  = MIKU_HEIGHT / bodyHeight;
		}else{
			kakudai  = Double.parseDouble(mapProps.getProperty("@scale", "1.0"));
		}
		System.out.println("========");
		System.out.println("変換開始");
		System.out.println("========");
		System.out.println("@scale="+kakudai );
		// VMDのボーン一覧を取得
		Iterator<String> ite = boneMap.keySet().iterator();
		// Bones follow the key iteration order of BoneMap's HashMap, not the map file's order.
		List<String> vmdBoneList = new ArrayList<String>();
		while(ite.hasNext() == true ) {
			vmdBoneList.add( ite.next());
		}
		// センター
		Vector3d vecFrameZeroCenter = new Vector3d();	// 開始時の補正値

		// 各フレーム→ボーンの順に変換
		for( int iFrame = 0;iFrame<bvh.getTotalFrame();iFrame++ ) {
			VmdFrame aVmdFrame = new VmdFrame(iFrame);
			// 登録されたVMDボーンごと
			for(int jj=0;jj<vmdBoneList.size(); jj++ ) {
				String vmdBone = vmdBoneList.get(jj);
				// VMDボーン→BVHボーンのマップを取得
				BoneMapItem mapItem = boneMap.get(vmdBone);
				if( mapItem == null ) throw new IllegalArgumentException("mapItem == null");
				// BVHフレームごとのデータを取得
				double[] bvhMotionData = bvh.getFrameChannel( mapItem.name, iFrame );
				// Missing channel data or a missing joint throws, which aborts the whole
				// conversion rather than skipping the bone.
				if( bvhMotionData == null ) throw new IllegalArgumentException("bvhMotionData == null");
				// BVHジョイントの回転要素を取得
				BvhJoint bvhJoint = bvh.getJoint( mapItem.name );
				// そんなボーンはないよ
				if( bvhJoint == null ) {
					System.out.println("ジョイント(" +mapItem.name+")はこのBVHファイルにはありません");
					throw new IllegalArgumentException("bvhJoint == null");
				}
				// BVHファイルのRootノードから見たVMDのボーン位置と角度を計算
				ChannelType[] chTypes = bvhJoint.getChannelType();
				VmdBoneParam aVmdBoneParam = new VmdBoneParam();
				aVmdBoneParam.strBone = vmdBone;
				// Bones other than センター keep the shared zero vector as their position.
				aVmdBoneParam.vecPos = VmdBoneParam.VEC_ZERO;
				// センター
				if( vmdBone.equals("センター") ) {
					// 開始フレームの時は基準位置として保持
					if( iFrame == 0 ) {
						// The start offset is set only at frame 0, which is why frames must run in
						// ascending order.
						calcZeroFrameCenter( kakudai, bvhMotionData, chTypes, vecFrameZeroCenter );
					}
					// フレームに対応する位置取得
					aVmdBoneParam.vecPos = calcPos(chTypes, bvhMotionData, kakudai, vecFrameZeroCenter );
				}
				// 角度（オイラー角 簡易実装）
				aVmdBoneParam.vecDeg = calcDegree( chTypes, bvhMotionData, mapItem );
				// クォータニオン
				aVmdBoneParam.quat = new Quat4d();
				// The degrees, offsets included, go back to radians and through a Y-X-Z matrix to
				// the stored quaternion.
				Matrix3d matR = Eular2Matrix.fromYXZ(
						Math.toRadians( aVmdBoneParam.vecDeg.x ),
						Math.toRadians( aVmdBoneParam.vecDeg.y ),
						Math.toRadians( aVmdBoneParam.vecDeg.z ) );
				aVmdBoneParam.quat.set(matR);
				aVmdFrame.listBoneParam.add(aVmdBoneParam);
			}
			// ボーンが存在しない場合は除去
			if( aVmdFrame.listBoneParam.size() >0 ) {
				aVmdFile.listFrame.add(aVmdFrame);
			}
		}
		// 出力
		if( params.outFormat == OutFormat.CSV ) {
			aVmdFile.saveCsv(params.outFile);
		}else{
			aVmdFile.saveVmd(params.outFile);
		}
		System.out.println("========");
		System.out.println("変換完了 ("+params.outFile+")");
		System.out.println("========");
	}
	/**
	 * 開始フレームの位置を計算します。
	 * @param kakudai 拡大縮小率
	 * @param data データ
	 * @param chTypes チャンネル種別
	 * @param vecFrameZeroCenter 開始フレーム位置
	 */
	private void calcZeroFrameCenter( double kakudai, double[] data, ChannelType[] chTypes, Vector3d vecFrameZeroCenter ) {
		// Channels the joint lacks stay 0. Z is negated as in calcPos, so frame 0 itself comes out
		// at the origin.
		double x=0,y=0,z=0;
		for( int ch=0;ch<chTypes.length;ch++ ) {
			switch( chTypes[ch] ) {
			case POS_X:
				x = data[ch];
				break;
			case POS_Y:
				y = data[ch];
				break;
			case POS_Z:
				z = data[ch];
			}
		}
		vecFrameZeroCenter.x = x * kakudai;
		vecFrameZeroCenter.y = y * kakudai;
		vecFrameZeroCenter.z = -z * kakudai;
	}

	/**
	 * BVHファイルの身長を計算します。
	 * @param bvh BvhFile
	 * @param boneMap ボーンマップ
	 * @return 身長
	 */
	private double calcBodyHeight(BvhFile bvh, Map<String, BoneMapItem> boneMap ) {
		// 頭へ至るパス
		List<BvhJoint> toHead = new ArrayList<BvhJoint>();
		// This needs map entries for 頭 and 右足首; without either, get returns null and reading name
		// throws.
		bvh.getJointPath( toHead, bvh.getRootJoint(), boneMap.get("頭").name );
		// 足先へ至るパス
		List<BvhJoint> toFoot = new ArrayList<BvhJoint>();
		bvh.getJointPath( toFoot, bvh.getRootJoint(), boneMap.get("右足首").name );
		double bodyHeight=0;
		// The height is the head path's Y offsets minus the ankle path's, with index 0 left out of
		// both. Head offsets 5, 6, 4 and ankle offsets -1, -8, -7 give 15 - (-16) = 31.
		for(int i=1;i<toHead.size();i++) {		// 必ず存在する前提↓
			bodyHeight += toHead.get(i).getOffsetVec().y;
		}
		for(int i=1;i<toFoot.size();i++) {		// 必ず存在する前提↓
			bodyHeight -= toFoot.get(i).getOffsetVec().y;
		}
		return bodyHeight;
	}
	/**
	 * ベクトル値を取得します。
	 * @param chTypes チャンネル種別
	 * @param data データ
	 * @param kakudai 拡大縮小
	 * @param vecFrameZeroCenter 開始フレーム
	 * @return 結果
	 */
	private Vector3d calcPos(ChannelType[] chTypes, double[] data, double kakudai, Vector3d vecFrameZeroCenter ) {
		Vector3d vec = new Vector3d();
		for( int ch=0;ch<chTypes.length;ch++ ) {
			switch( chTypes[ch] ) {
			case POS_X:
				vec.x = data[ch];
				break;
			case POS_Y:
				vec.y = data[ch];
				break;
			case POS_Z:
				vec.z = data[ch];
			}
		}
		// 左右反転
		vec.z = - vec.z;
		// スケール補正
		vec.scale(kakudai);
		// 補正済み値から開始フレームの補正値を引く
		vec.sub(vecFrameZeroCenter);
		return vec;
	}
	/**
	 * 角度を計算します。
	 * @param chTypes チャンネル種別
	 * @param data 角度値（回転角度）
	 * @param mapItem ボーンマップ
	 * @return オイラー角［度］
	 */
	private Vector3d calcDegree(ChannelType[] chTypes, double[] data, BoneMapItem mapItem) {
		Matrix3d matRot3 = new Matrix3d();
		matRot3.setIdentity();
		Matrix3d matRotTmp = new Matrix3d();
		// Rotations multiply on the right in channel order, so the BVH order Z X Y builds
		// Rz*Rx*Ry, and position channels are ignored.
		for( int ch=0;ch<chTypes.length;ch++ ) {
			switch( chTypes[ch] ) {
			case RX:
				matRotTmp.rotX( Math.toRadians( data[ch]) );
				matRot3.mul(matRotTmp);
				break;
			case RY:
				matRotTmp.rotY( Math.toRadians( data[ch] ));
				matRot3.mul(matRotTmp);
				break;
			case RZ:
				matRotTmp.rotZ( Math.toRadians( data[ch] ));
				matRot3.mul(matRotTmp);
				break;
			}
		}
		Vector3d vec = m_m2e.toYXZ(matRot3);

		// 左右反転？
		vec.x = -Math.toDegrees( vec.x ) + mapItem.offset_x;
		vec.y = -Math.toDegrees( vec.y ) 	+ mapItem.offset_y;	// FIXME -を付けると座標系あってるんだけどなぜ？
		vec.z = Math.toDegrees( vec.z ) + mapItem.offset_z;
		return vec;
	}
	/**
	 * オイラー角からクォータニオンを取得します
	 * @param deg オイラー角（度）
	 * @return クォータニオン
	 */
	private Quat4d eularToQuatYXZ( Vector3d deg ) {
		// Builds Ry*Rx*Rz from degree angles, then converts that matrix to a quaternion.
		Matrix3d matRot3 = new Matrix3d();
		matRot3.setIdentity();
		Matrix3d matRotTmp = new Matrix3d();
		matRotTmp.rotY( Math.toRadians( deg.y) );
		matRot3.mul(matRotTmp);
		matRotTmp.rotX( Math.toRadians( deg.x) );
		matRot3.mul(matRotTmp);
		matRotTmp.rotZ( Math.toRadians( deg.z ));
		matRot3.mul(matRotTmp);
		Quat4d quat=new Quat4d();
		quat.set( matRot3 );
		return quat;
	}
	/**
	 * クォータニオンを計算します。
	 * @param chTypes チャンネル種別
	 * @param data 角度値（回転角度）
	 * @param mapItem ボーンマップ
	 * @return 結果
	 */
	private Quat4d calcQuat(ChannelType[] chTypes, double[] data, BoneMapItem mapItem) {
		// Uses the same channel-order composition as calcDegree, but goes straight to a quaternion
		// with no sign flips or offsets; mapItem is not read.
		Matrix3d matRot3 = new Matrix3d();
		matRot3.setIdentity();
		Matrix3d matRotTmp = new Matrix3d();
		for( int ch=0;ch<chTypes.length;ch++ ) {
			switch( chTypes[ch] ) {
			case RX:
				matRotTmp.rotX( Math.toRadians( data[ch]) );
				matRot3.mul(matRotTmp);
				break;
			case RY:
				matRotTmp.rotY( Math.toRadians( data[ch] ));
				matRot3.mul(matRotTmp);
				break;
			case RZ:
				matRotTmp.rotZ( Math.toRadians( data[ch] ));
				matRot3.mul(matRotTmp);
				break;
			}
		}
		Quat4d quat = new Quat4d();
		quat.set( matRot3);
		return quat;
	}
}
