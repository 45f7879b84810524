/*
 * Builds the encrypted upload packets for seal and handwritten-signature sessions, and offers
 * small helpers for hex dumps, punctuation stripping and cache-directory lookup. Each upload
 * method generates a fresh 24-byte session key, encrypts it with the server certificate from
 * ConfigManager, then uses it to encrypt the form JSON assembled from the memcache. A CRC32 of the
 * Base64 ciphertext goes in the digest. The track methods turn a captured point string, pen color
 * and timing into the nested PlainData/CertOID/BioFeature/Script tree with a fixed device
 * description.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.encoding.TrackEncoder;
import cn.org.bjca.anysign.android.api.core.encoding.security.ByteEncoder;
import cn.org.bjca.anysign.android.api.core.core.bean.Digest;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealAnySignRoot;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealDigest;
import cn.org.bjca.anysign.android.api.core.core.bean.seal.SealFormInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.AnySignRoot;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.BioFeature;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.CertOID;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.Device;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.ExtInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.FormInfo;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.P10Data;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData;
import cn.org.bjca.anysign.android.api.core.core.bean.signature.Script;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.Constants;
import cn.org.bjca.wsecx.WSecXInterfaceImpl;

import com.bjca.xinshoushu.utils.EncryptEngine;

import java.io.File;
import java.util.ArrayList;

public class GenUtil {
	/**
	 * Keeps only signatures whose Image is non-null, in their original order, and returns them in
	 * a new list so the input list is left unchanged.
	 */
	private static ArrayList<Signature> filterSignedImages(ArrayList<Signature> sigArray) {
		ArrayList<Signature> outputSigArray = new ArrayList<Signature>();
		for (Signature sig : sigArray) {
			if (sig.Image != null) {
				outputSigArray.add(sig);
			}
		}
		return outputSigArray;
	}
	/**
	 * Renders each byte as two lowercase hex digits and inserts a newline after every 16th byte.
	 * For example, 16 bytes give 32 characters followed by "\n".
	 */
	public static String bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			// Masking with 0xFF makes a negative byte print as its unsigned value. For example,
			// (byte) -1 becomes "ff" rather than a sign-extended int.
			String hex = Integer.toHexString(b[i] & 0xFF);
			// Single-digit values are left-padded, so 0x0A becomes "0a" and every byte takes
			// exactly two characters.
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex;
	      if ((i + 1) % 16 == 0 && i != 0) ret += "\n";
		}
		return ret;
	}

	public static String format(String src) {
		// Removes every character in the class, both ASCII and full-width punctuation, and returns
		// the string with those characters deleted.
		return src.replaceAll("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……& amp;*（）——+|{}【】‘；：”“’。，、？|-]", "");
	}

	public static String getCachePath(Context context) {
		File f = null;
		// External cache is used when storage is mounted or is built in (not removable). Otherwise
		// the app's internal cache directory is used.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
			f = context.getExternalCacheDir();
		} else {
			f = context.getCacheDir();
		}
		return f.getPath();	
	}
	
	/**
	 * Creates a fresh PlainData tree and fills in the signer identity plus the encoded stroke
	 * data. The result is what SingleSignDialog.confirm stores on a SignatureObj that has no
	 * Points yet.
	 */
	public static final PlainData getEncodedTrackInfo(final Signer signer, final int color, final String Points, final int duration,
	      final int RefWidth, final int RefHeight) {
	  cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData PlainData = new cn.org.bjca.anysign.android.api.core.core.bean.signature.PlainData();
  	PlainData.P10Data = new P10Data();
  	PlainData.CertOID = new CertOID();
	  PlainData.CertOID.BioFeature = new BioFeature();
	  PlainData.CertOID.IDNumber = signer.IDNumber;
	  
	  PlainData.CertOID.IDType = signer.IDType;
	  
	  if (PlainData.CertOID.BioFeature.Script == null) {
	   PlainData.CertOID.BioFeature.Script = new Script();
	  }
	  Script script = PlainData.CertOID.BioFeature.Script; 
	   
	  // The mask drops the alpha byte, so only RGB is stored. For example, 0xFF0000FF becomes
	  // "255".
	  script.Color = Integer.toString(color & 0x00ffffff);
	  script.Data = TrackEncoder.encode(Points);
	  script.Count = String.valueOf(duration);
	  // device
	  script.Device = new Device();
	  script.Device.Width = 99999;
	  script.Device.Height = 99999;
	  script.Device.DeviceID = Build.ID;
	  script.Device.DeviceName = "ANDROID_PAD_" + Build.MODEL;
	  script.Device.DriverVer = "Android_miniCoreV2.3.3";
	  script.Device.PressMax = "1024";
	  script.Device.SampleRate = "1024";
	  script.RefHeight = RefHeight;
	  script.RefWidth = RefWidth;
	  return PlainData;
	 }
	
	/**
	 * Assembles the MSDS packet for a seal session. It returns the root JSON string, or null if
	 * any step throws.
	 */
	public static final String getMSDSUploadDataGram(Context context,ConfigManager config,AnySignSealMemcache localCache) {
		WSecXInterfaceImpl secInstance = ByteEncoder.getSecurityInstance(context);
		SealAnySignRoot AnySignRoot = new SealAnySignRoot();
		
		SealFormInfo sealFormInfo = new SealFormInfo();
		try {
			// genRandom gives the random key as Base64, so decoding it yields the raw symmetric
			// key. That key encrypts EncData and is itself RSA-wrapped into EncKey.
			byte[] bs = secInstance.Base64Decode(secInstance.genRandom(24));
			String serverCert = config.getServerCert();
			AnySignRoot.PROModel = "MSDS";
			AnySignRoot.Version = Constants.SealSign_Version;
			AnySignRoot.EncKey = secInstance.RSAPubKeyEncrypt(bs, serverCert);
			AnySignRoot.EncCertSN = secInstance.getCertInfo(serverCert, (byte) 2);
			
			sealFormInfo.Channel = localCache.getSealId();
			
			sealFormInfo.EncAlg = AnySignBuild.SealSign_Default_Cert_EncAlg;
			sealFormInfo.RawHash = localCache.getSealOriginal().hashBase64;
			sealFormInfo.Original = localCache.getSealOriginal();
			// This loop edits the list returned by getSeals, removing seals without an image and,
			// inside kept seals, items without an image.
			ArrayList<SignatureSeal> temp = localCache.getSeals();
			// 剔除无图章签名
			for (SignatureSeal seal : (ArrayList<SignatureSeal>)temp.clone()) {
				if(seal.imageData == null || seal.imageData.equals("")){
					temp.remove(seal);
				}else{
					ArrayList<SealSignItem> sub = seal.items;
					for(SealSignItem item : (ArrayList<SealSignItem>)sub.clone()){
						if(item.imageData == null || item.imageData.equals("")){
							sub.remove(item);
						}
					}
				}
			}
			sealFormInfo.USignArray = localCache.getSeals();
			// The form JSON is encoded as UTF-8, encrypted with the session key, and
			// Base64-encoded without line breaks. The CRC32 below is taken over that exact string.
			AnySignRoot.EncData = Base64.encodeToString(
					EncryptEngine.encrypt(sealFormInfo.getJsonStr().getBytes("UTF-8"),
							bs), Base64.NO_WRAP);
			AnySignRoot.Digest = new SealDigest();
			AnySignRoot.Digest.Alg = "CRC32";
			AnySignRoot.Digest.Value = ByteEncoder.crc32(AnySignRoot.EncData
					.getBytes());
			return AnySignRoot.getJsonStr();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	 
	/**
	 * Assembles the MSPS packet for handwritten signatures, comments, data objects and cachets. It
	 * returns the root JSON string, or null on any exception.
	 */
	public static final String getMSPSUploadDataGram(Context context,ConfigManager config, AnySignMemcache localCache) {
		WSecXInterfaceImpl secInstance = ByteEncoder.getSecurityInstance(context);
		AnySignRoot AnySignRoot = new AnySignRoot();
		
		FormInfo formInfo = new FormInfo();
		try {
			byte[] bs = secInstance.Base64Decode(secInstance.genRandom(24));
			String serverCert = config.getServerCert();
			AnySignRoot.Version = "4.7";
			AnySignRoot.EncKey = secInstance.RSAPubKeyEncrypt(bs, serverCert);
			AnySignRoot.EncCertSN = secInstance.getCertInfo(serverCert, (byte) 2);
			formInfo.WONo = localCache.getSealId();
			formInfo.WOHash =  ByteEncoder.hash(localCache.getSealId().getBytes());
			formInfo.Channel = localCache.getSigner();
			// The combined signature list is rebuilt from scratch on every call: signature objects
			// first, then comment objects. Calling this twice therefore does not duplicate
			// entries.
			localCache.getSignatures().clear();
			for(int i=0;i<localCache.getSignatureObjs().size();i++){
				localCache.getSignatures().add(localCache.getSignatureObjs().get(i));
			}
			for(int i=0;i<localCache.getCommentObjs().size();i++){
				localCache.getSignatures().add(localCache.getCommentObjs().get(i));
			}
			// Only entries that already have an image go into USignArray.
			formInfo.USignArray = filterSignedImages(localCache.getSignatures());
			formInfo.DataArray = localCache.getDataObjs();
			formInfo.CachetArray = localCache.getCachetObjs();
			formInfo.ExtInfo = new ExtInfo();
			// A non-empty cachet list marks the form as a unit submission.
			if(localCache.getCachetObjs()!=null&&localCache.getCachetObjs().size()>0){
				// 存放图章
				formInfo.IsUnit = true;
			}
			AnySignRoot.EncData = Base64.encodeToString(EncryptEngine.encrypt(formInfo.getJsonStr().getBytes("UTF-8"), bs),Base64.NO_WRAP);
			AnySignRoot.Digest = new Digest();
			AnySignRoot.Digest.Alg = "CRC32";
			AnySignRoot.Digest.Value = ByteEncoder
					.crc32(AnySignRoot.EncData.getBytes());
			return AnySignRoot.getJsonStr();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PlainData getPointsFromSigObj(SignatureObj sigObj) {
		return sigObj.Points;
	}
	/**
	 * Same fields as getEncodedTrackInfo, but written into an existing PlainData. Any missing node
	 * in the path is created, and existing nodes are reused. The Device block is replaced on every
	 * call.
	 */
	public static final void setEncodedTrackInfo(final Signer signer, final PlainData PlainData, final int color, final String Points,
	      final int duration, final int RefWidth, final int RefHeight) {
	  if (PlainData.P10Data == null) {
	   PlainData.P10Data = new P10Data();
	  }
	  if (PlainData.CertOID == null) {
	   PlainData.CertOID = new CertOID();
	  }
	  PlainData.CertOID.IDNumber = signer.IDNumber;
	  PlainData.CertOID.IDType = signer.IDType;
	  if (PlainData.CertOID.BioFeature == null) {
	   PlainData.CertOID.BioFeature = new BioFeature();
	  }
	  if (PlainData.CertOID.BioFeature.Script == null) {
	   PlainData.CertOID.BioFeature.Script = new Script();
	  }
	  Script script = PlainData.CertOID.BioFeature.Script; 
	   
	  script.Color = Integer.toString(color & 0x00ffffff);
	  script.Data = TrackEncoder.encode(Points);
	  script.Count = String.valueOf(duration);
	  // device
	  script.Device = new Device();
	  script.Device.Width = 99999;
	  script.Device.Height = 99999;
	  script.Device.DeviceID = Build.ID;
	  script.Device.DeviceName = "ANDROID_PAD_" + Build.MODEL;
	  script.Device.DriverVer = "Android_miniCoreV2.3.3";
	  script.Device.PressMax = "1024";
	  script.Device.SampleRate = "1024";
	  script.RefHeight = RefHeight;
	  script.RefWidth = RefWidth;
	 }
}
