/*
 * Encodes a text as a QR bit matrix, writes it as black and white into the luminance plane of an
 * NV21-sized frame, and passes the frame to decodeFrame. A frame of zero bytes gives false, while
 * the drawn code gives true and its text in capture_result.
 */
package com.dorrirel.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dorrirel.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

	@Test
	public void aFrameHoldingAQrCodeShowsItsText() throws Exception {
		MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
		int w = 240, h = 240;
		// The QR code is encoded at the frame's own 240 by 240 size, one bit per pixel.
		BitMatrix qr = new QRCodeWriter().encode("goods_id=100001", BarcodeFormat.QR_CODE, w, h);
		// an NV21 frame: the luminance plane, then the chroma plane
		byte[] frame = new byte[w * h * 3 / 2];
		// The frame is still uniform, so decodeFrame finds no code and returns false.
		assertFalse(activity.decodeFrame(frame, w, h));
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Dark modules become 0 and light ones 255; the chroma bytes stay zero.
				frame[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		assertTrue(activity.decodeFrame(frame, w, h));
		assertEquals("goods_id=100001", ((TextView) activity.findViewById(R.id.capture_result)).getText().toString());
	}
}
