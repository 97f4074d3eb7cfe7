package mmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.vecmath.Matrix3d;
import javax.vecmath.Vector3d;

import org.junit.Test;

/**
 * Eular2MatrixとMatrix2Eularの往復のテスト
 */
public class EularMatrixTest {
	private interface FromEular {
		Matrix3d from(double x, double y, double z);
	}
	private interface ToEular {
		Vector3d to(Matrix3d mat);
	}

	@Test
	public void eachOrderReadsBack() {
		final Matrix2Eular m2e = new Matrix2Eular();
		FromEular[] from = {Eular2Matrix::fromXYZ, Eular2Matrix::fromXZY, Eular2Matrix::fromYXZ,
				Eular2Matrix::fromYZX, Eular2Matrix::fromZXY, Eular2Matrix::fromZYX};
		ToEular[] to = {m2e::toXYZ, m2e::toXZY, m2e::toYXZ, m2e::toYZX, m2e::toZXY, m2e::toZYX};
		for(int i=0;i<from.length;i++) {
			// 同じ角度に戻る
			Vector3d vec = to[i].to(from[i].from(0.3, -0.5, 0.7));
			assertTrue(i + ":" + vec, vec.epsilonEquals(new Vector3d(0.3, -0.5, 0.7), 1e-9));
			// 90度を超える角度は、同じ回転を表す角度に戻る
			Matrix3d mat = from[i].from(2.5, -0.5, 0.7);
			vec = to[i].to(mat);
			assertTrue(i + ":" + vec, mat.epsilonEquals(from[i].from(vec.x, vec.y, vec.z), 1e-9));
		}
	}
}
