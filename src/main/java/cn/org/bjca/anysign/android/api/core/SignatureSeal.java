/*
 * Describes one seal slot: the signer, page and seal sizes, signing-dialog pad settings, and the
 * signed image, with the fields marked @SerialField holding the data meant for serialization. A
 * bitmap set on the seal becomes Base64 PNG text in imageData through encodeBitmap, and
 * getImageBytes decodes that text back to bytes. The signature type is kept as a string code that
 * the two type methods translate to and from SignatureType.
 */
package cn.org.bjca.anysign.android.api.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import cn.org.bjca.anysign.serial.annotation.SerialField;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealPlainData;
import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SignatureSeal {

	@SerialField
	public Signer signer;
	public int index;
	@SerialField
	protected SealPlainData sealData;
	@SerialField
	protected String mimeType;
	@SerialField
	protected String imageData;

	@SerialField
	protected String signTypeCode;
	@SerialField
	protected ArrayList<SealSignItem> items;

	public int pageNumber;
	public int pageWidth = 800;
	public int pageHeight = 600;
	public float sealWidth = 150;
	public float sealHeight = 120;

	public int sealIndex;
	public int sealType = 2;

	public ISingleInputApi inputApi;
	protected CommentInputType commentInputType = CommentInputType.WhiteBoard;

	/**
	 * Default sizes and seal type; the public size and type fields above start with these same
	 * values.
	 */
	private static final int DEFAULT_SEAL_WIDTH = 150;
	private static final int DEFAULT_SEAL_HEIGHT = 120;
	private static final int DEFAULT_PAGE_WIDTH = 800;
	private static final int DEFAULT_PAGE_HEIGHT = 600;
	private static final int DEFAULT_SEAL_TYPE = 2;

	public boolean locked = false;

	public int color = Color.BLACK;
	public boolean visible = true;
	public String label;

	// Pad settings of the seal's signing dialog, read by SingleSignDialog; sizes in dp.
	public boolean antialias = false;
	public int penColor = Color.BLACK;
	public float dialogWidth = 400;
	public float dialogHeight = 300;
	public float signWidth = 200;
	public float signHeight = 100;
	public String title = "";
	public int titleSpanFromOffset = 0;
	public int titleSpanToOffset = 0;

	protected Bitmap bitmap = null;

	@SerialField
	public boolean signed = false;

	public SignatureSeal(int i, Signer signer) {
		index = i;
		this.signer = signer;
	}

	// 签名类型编码："0" 为签名，"1" 为签名加批注
	protected SignatureType getSignatureType() {
		// Any code other than "0" or "1" maps to null.
		if (signTypeCode.equals("0") || signTypeCode == "0") {
			return SignatureType.SIGN_TYPE_SIGN;
		} else if (signTypeCode.equals("1") || signTypeCode == "1") {
			return SignatureType.SIGN_TYPE_SIGN_COMMENT;
		} else {
			return null;
		}
	}

	protected void setSignatureType(SignatureType type) {
		// Any type other than the two handled leaves signTypeCode unchanged.
		switch (type) {
		case SIGN_TYPE_SIGN:
			signTypeCode = "0";
			break;
		case SIGN_TYPE_SIGN_COMMENT:
			signTypeCode = "1";
			break;

		default:
			break;
		}
	}

	/**
	 * Compresses the bitmap as PNG at quality 100, recycles it and clears the field, then stores
	 * the bytes as unwrapped Base64 with mimeType image/png. With no bitmap, as on a second call,
	 * nothing changes.
	 */
	protected void encodeBitmap() {
		if (bitmap == null) {
			return;
		}

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			baos.flush();
			bitmap.recycle();
			bitmap = null;

			imageData = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			mimeType = "image/png";

			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null until an image has been encoded, otherwise decodes imageData with the same
	 * NO_WRAP flag used to encode it.
	 */
	protected byte[] getImageBytes() {
		if (imageData == null) {
			return null;
		}

		return Base64.decode(imageData, Base64.NO_WRAP);
	}

}
