/*
 * Holds one signing session for an Android host. Setter methods validate their input and store
 * signature, comment, data and cachet objects in the shared AnySignMemcache singleton. Each object
 * is kept under a context id made by adding a fixed base (200, 300 or 500) to the caller's index.
 * Most methods return 0 on success or a SignatureAPI error code, and most first require the
 * initialized flag that the constructor sets. The expected order is seal name and original
 * content, then signature and comment objects, then signing or launching activities, and finally
 * validate through buildUploadDatagram. saveSession and restoreSession write the signature and
 * comment lists to a file through FileManager and read them back.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.SparseArray;

import cn.org.bjca.anysign.serial.Serializer;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.storage.FileManager;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.config.PermissionList;
import cn.org.bjca.anysign.android.api.core.UI.CharacterSpan;
import cn.org.bjca.anysign.android.api.core.core.bean.DataObjDescripter;
import cn.org.bjca.anysign.android.api.core.domain.BioType;
import cn.org.bjca.anysign.android.api.core.domain.ContextID;
import cn.org.bjca.anysign.android.api.core.domain.DataType;
import cn.org.bjca.anysign.android.api.core.util.DescriptionReader;
import cn.org.bjca.anysign.android.api.core.util.codec.ByteEncoder;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

import com.bjca.xinshoushu.utils.EncryptEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class AnySignSession {
	private ConfigManager configManager;
	private AnySignMemcache memcache;
	private String fileId;
	private String encryptKey;

	/**
	 * Offsets that turn a caller's index into a context id: signatures use 200 and up, comments
	 * 300 and up, data inputs 500 and up. For example, signature index 1 becomes Cid 201, and the
	 * start and sign methods add the same base before comparing.
	 */
	private final int SIGNATURE_CID_BASE = 200;
	private final int COMMENT_CID_BASE = 300;
	private final int DATA_CID_BASE = 500;
	private Context context;

	/**
	 * 版本信息
	 */
	private final String VERSION = "AnySign_V1.3.3_MSPS_2.3.2.2948";

	/**
	 * 锁定后不能启动批注界面
	 */
	private boolean commentLocked = false;

	/**
	 * Gate flags: initialized is set by the constructor and cleared by release. idSet and
	 * contentSet are set by setSealName and setOriginalContent, cleared by reset and release, and
	 * validate requires both.
	 */
	private boolean initialized = false;
	private boolean contentSet = false;
	private boolean idSet = false;
	private final int MAX_ID_LENGTH = 20;

	/**
	 * Per-cid character span arrays, cleared together with the ConfigManager bitmap buffer and
	 * hint serial on restore, reset and release.
	 */
	private SparseArray<CharacterSpan[]> dataBuffers = new SparseArray<CharacterSpan[]>();

	/**
	 * Clears leftover ConfigManager buffers first. It then asks ConfigManager which permissions
	 * are unsupported, logs them as a boxed table and records the list in PermissionList before
	 * marking the session initialized.
	 */
	protected AnySignSession(Context context) {
		this.context = context;
		memcache = AnySignMemcache.getInstance();
		configManager = ConfigManager.getInstance(context);
		// 清理掉以前的信息，避免残留
		configManager.clearBuffer();
		// 检测权限支持情况，以提示开发者
		ArrayList<String> unsupportedList = configManager
				.getUnsupportedPermissions();
		// A null or empty list means there is nothing to log, but PermissionList still receives it
		// below.
		if ((unsupportedList != null) && unsupportedList.size() != 0) {
			String msg = "";
			AnySignLogger
					.w("--------------------------------------------------------");
			AnySignLogger.w(String.format("%-55s|\n",
					"| AnySign requires permissions:"));
			AnySignLogger.w(String
					.format("%-55s|\n",
							"| (lack of any one of those may cause function loss)"));
			AnySignLogger
					.w("--------------------------------------------------------");
			// Each row is padded to 55 characters and closed with '|' so the box edges line up
			// with the header rows.
			for (String s : unsupportedList) {
				msg += String.format("%-55s|\n", "| " + s);
			}
			AnySignLogger.w(msg);
			AnySignLogger
					.w("--------------------------------------------------------");
			// 保存权限信息到日志文件中
			AnySignLogger.saveLogIfDebug(msg, true);

		}
		PermissionList.setUnsupportedList(unsupportedList);

		initialized = true;
	}

	/**
	 * Maps a DataType to the mime string stored in DataObj.Format; any type not listed falls back
	 * to image/png.
	 */
	private String mimeTypeOf(DataType type) {
		switch (type) {
		case IMAGE_PNG:
			return "image/png";
		case IMAGE_GIF:
			return "image/gif";
		case IMAGE_JPEG:
			return "image/jpeg";
		case MEDIA_AU:
			return "media/au";
		case MEDIA_AIFF:
			return "media/aiff";
		case MEDIA_WAVE:
			return "media/wave";
		case MEDIA_MIDI:
			return "media/midi";
		case MEDIA_MP4:
			return "media/mp4";
		case MEDIA_M4V:
			return "media/m4v";
		case MEDIA_3G2:
			return "media/3g2";
		case MEDIA_3GP2:
			return "media/3gp2";
		case MEDIA_3GP:
			return "media/3gp";
		case MEDIA_3GPP:
			return "media/3gpp";
		default:
			return "image/png";
		}
	}

	/**
	 * Keeps one original-content entry per Cid in the data list: an entry with a matching Cid is
	 * replaced in place, otherwise the content is appended.
	 */
	private void putContent(OriginalContent originalContent) {
		ArrayList<DataObj> buffer = memcache.getDataObjs();
		int size = buffer.size();
		for (int i = 0; i < size; i++) {
			if (buffer.get(i).Cid == originalContent.Cid) {
				buffer.set(i, originalContent);
				return;
			}
		}
		buffer.add(originalContent);
	}

	/**
	 * 保存签名对象和批注对象数据
	 */
	private boolean persistSignatures() {
		FileManager fileManager = FileManager.getInstance(context);
		AnySignMemcache memcache = this.memcache;
		ArrayList<SignatureObj> signatures = memcache.getSignatureObjs();
		ArrayList<CommentObj> comments = memcache.getCommentObjs();
		// With both lists empty there is nothing to write, and saveSession turns this false into
		// ERROR_BUFFERRECORD_FAILURE.
		if (signatures.isEmpty() && comments.isEmpty()) {
			return false;
		}

		try {
			Serializer serializer = new Serializer();

			String id = fileId;
			// The bundle copies each list in order, and restoreSession puts the objects back into
			// memcache by those same positions.
			SignatureBundle bundle = new SignatureBundle();
			if (!signatures.isEmpty()) {
				for (int i = 0; i < signatures.size(); i++) {
					bundle.addSignature(signatures.get(i));
				}
			}
			if (!comments.isEmpty()) {
				for (int i = 0; i < comments.size(); i++) {
					bundle.addComment(comments.get(i));
				}
			}

			// 清理已存在的数据
			fileManager.deleteFile(id, true, false);

			// 生成描述
			String description = DataObjDescripter
					.getDescriptionFromClass(bundle.getClass());
			// The description from DataObjDescripter is written beside the payload so
			// restoreSession can map it back to the SignatureBundle class when deserializing.
			String data = serializer.serialize(bundle);
			// 加密
			byte[] d = data.getBytes();
			// The payload is the serializer's string as platform-default bytes, passed with the
			// encryptKey bytes to EncryptEngine.a. restoreSession reads it back through
			// EncryptEngine.b with the same key bytes.
			byte[] eData = EncryptEngine.a(d, encryptKey.getBytes());
			// 保存到文件
			fileManager.writeFile(id, description, eData, false, false);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while building or writing hands this fileId to cleanupFile before false
			// is reported.
			fileManager.cleanupFile(fileId, false, true, true);
			return false;
		}
	}

	/**
	 * Checks readiness for upload in a fixed order and returns the first failing code: init, seal
	 * name, original content, every signature, then every data object. A signature without an
	 * Image fails only when marked nessesary. At least one signature needs an Image and a
	 * single-input Cid, otherwise the result is ERROR_GENREQUEST_NULL_SIGN. Returns 0 when every
	 * check passes.
	 */
	protected int validate() {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (!idSet) {
			return SignatureAPI.ERROR_NULL_CHANNEL;
		}
		if (!contentSet) {
			return SignatureAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}

		ArrayList<SignatureObj> signatures = memcache.getSignatureObjs();

		boolean filled = false;
		for (int i = 0; i < signatures.size(); i++) {
			SignatureObj signatureObj = signatures.get(i);
			if (signatureObj.Image == null) {
				if (signatureObj.nessesary) {
					return SignatureAPI.ERROR_GENREQUEST_WRONG_CONFIG;
				}
			} else {
				if (ContextID.isSingleInput(signatureObj.Cid)) {
					filled = true;
				}
			}
		}
		if (!filled) {
			return SignatureAPI.ERROR_GENREQUEST_NULL_SIGN;
		}

		ArrayList<DataObj> datas = memcache.getDataObjs();
		DataObj dataObj;
		for (int i = 0; i < datas.size(); i++) {
			dataObj = datas.get(i);
			if (dataObj.Data == null) {
				if (dataObj.nessesary) {
					return SignatureAPI.ERROR_GENREQUEST_WRONG_CONFIG;
				}
			}
		}
		return 0;
	}

	/**
	 * Accepted once per session: a second call returns ERROR_ORIGINAL_ALREADY_SET until reset
	 * clears contentSet. The seal id is copied to memcache before the content joins the data list.
	 */
	protected int setOriginalContent(OriginalContent originalContent) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (contentSet) {
			return SignatureAPI.ERROR_ORIGINAL_ALREADY_SET;
		}

		if (originalContent != null) {
			memcache.setSealId(originalContent.getSealId());
			putContent(originalContent);
		} else {
			return SignatureAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}
		contentSet = true;
		return 0;
	}

	protected int setSealName(String name) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (name == null || name.equals("")) {
			return SignatureAPI.ERROR_NULL_CHANNEL;
		}

		// Names must be 1 to MAX_ID_LENGTH (20) characters and contain no Latin letter in either
		// case. A name of digits or CJK characters passes, while any name containing a letter from
		// a to z or A to Z returns ERROR_ILLEGAL_CHANNEL.
		if (name.length() > MAX_ID_LENGTH
				|| Pattern.compile("(?i)[a-z]").matcher(name).find()) {
			return SignatureAPI.ERROR_ILLEGAL_CHANNEL;
		} 

		memcache.setSigner(name);
		idSet = true;
		return 0;
	}

	/**
	 * Rejects a null Signer or SignRule, then checks the rule fields for its type; other rule
	 * types are not checked. The index plus 200 must be a single-input context id. An object
	 * stored with that Cid is replaced, otherwise the new one is appended.
	 */
	protected int addSignatureObj(SignatureObj signatureObj) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (signatureObj.Signer == null) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER;
		}
		if (signatureObj.SignRule == null) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE;
		}

		switch (signatureObj.SignRule.mSignRuleType) {
		case TYPE_KEY_WORD:
			if ((signatureObj.SignRule.KWRule_2 == null)
					|| (signatureObj.SignRule.KWRule_2.KW == null)
					|| (signatureObj.SignRule.KWRule_2.KW.length() == 0)) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_KWRULE;
			}
			break;
		case TYPE_XYZ:
			// XYZ boxes need non-negative edges with Top not below Bottom and Right not left of
			// Left. Left 10, Right 110, Bottom 20, Top 70 passes, while Top 10 with Bottom 20
			// fails.
			if ((signatureObj.SignRule.XYZRule == null)
					|| signatureObj.SignRule.XYZRule.Bottom < 0f
					|| signatureObj.SignRule.XYZRule.Left < 0f
					|| signatureObj.SignRule.XYZRule.Top < 0f
					|| signatureObj.SignRule.XYZRule.Right < 0f
					|| signatureObj.SignRule.XYZRule.Top < signatureObj.SignRule.XYZRule.Bottom
					|| signatureObj.SignRule.XYZRule.Right < signatureObj.SignRule.XYZRule.Left) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_XYZ;
			}
			break;
		case TYPE_USE_SERVER_SIDE_CONFIG:
			if ((signatureObj.SignRule.Tid == null)
					|| (signatureObj.SignRule.Tid.length() == 0)) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_CONFIG;
			}
		}

		if (!ContextID.isSingleInput(signatureObj.Cid + SIGNATURE_CID_BASE)) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}

		ArrayList<SignatureObj> buffer = memcache.getSignatureObjs();
		// The offset is written into the passed object itself, so after this call its Cid holds
		// the stored id (index 1 becomes 201).
		signatureObj.Cid = signatureObj.Cid + SIGNATURE_CID_BASE;

		// 1.遍历检查是否已存在相同Index的签名对象
		int size = buffer.size();
		for (int i = 0; i < size; i++) {
			if (buffer.get(i).Cid == signatureObj.Cid) {
				buffer.set(i, signatureObj);
				return 0;
			}
		}

		// 2.如果遍历完全没有找到对应index的对象则放入
		buffer.add(signatureObj);

		return 0;
	}

	/**
	 * Finds the stored signature whose Cid equals index plus 200 and launches SignatureActivity
	 * with that offset id in the "index" extra. A failure to start is only logged, and the method
	 * still returns 0.
	 */
	protected int startSignatureActivity(int index) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (!contentSet) {
			return SignatureAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}

		index += SIGNATURE_CID_BASE;

		SignatureObj SignatureObj = null;
		ArrayList<SignatureObj> buffer = memcache.getSignatureObjs();
		for (SignatureObj o : buffer) {
			if (o.Cid == index) {
				SignatureObj = o;
				break;
			}
		}
		if (SignatureObj == null) {
			return SignatureAPI.ERROR_WRONG_SIGNINDEX;
		}

		try {
			Intent intent = new Intent(context, SignatureActivity.class);
			intent.putExtra("index", index);
			context.startActivity(intent);
		} catch (Exception e) {
			AnySignLogger.w_full(e.getMessage());
		}

		return 0;
	}

	/**
	 * Hands text evidence to the stored signature's addEvidence and returns that result. A
	 * signature that already has an Image returns ERROR_SIGNATURE_HAVE_CONTENT, and null or empty
	 * text returns ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT.
	 */
	protected int signWithText(int cid, int signatureType, String signature,
			DataType dataType) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}

		cid += SIGNATURE_CID_BASE;

		Signature signatureObj = null;
		ArrayList<SignatureObj> buffer = memcache.getSignatureObjs();
		for (SignatureObj o : buffer) {
			if (o.Cid == cid) {
				signatureObj = o;
				break;
			}
		}
		if (signatureObj == null) {
			return SignatureAPI.ERROR_WRONG_SIGNINDEX;
		}

		if (signatureObj.Image != null) {
			return SignatureAPI.ERROR_SIGNATURE_HAVE_CONTENT;
		}
		if (signature == null || signature.length() <= 0) {
			return SignatureAPI.ERROR_ADD_EVIDENCE_HASH_NULL_CONTENT;
		}

		return signatureObj.addEvidence(signatureObj, signatureType, signature,
				null, dataType);
	}

	/**
	 * Same lookup and guards as signWithText, but empty bytes return
	 * ERROR_ADD_EVIDENCE_NULL_CONTENT. The bytes are turned into a string with ByteEncoder.encode
	 * before addEvidence receives them along with the bioType.
	 */
	protected int signWithBio(int cid, int signatureType, byte[] signature,
			BioType bioType, DataType dataType) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}

		cid += SIGNATURE_CID_BASE;

		Signature signatureObj = null;
		ArrayList<SignatureObj> buffer = memcache.getSignatureObjs();
		for (SignatureObj o : buffer) {
			if (o.Cid == cid) {
				signatureObj = o;
				break;
			}
		}
		if (signatureObj == null) {
			return SignatureAPI.ERROR_WRONG_SIGNINDEX;
		}

		if (signatureObj.Image != null) {
			return SignatureAPI.ERROR_SIGNATURE_HAVE_CONTENT;
		}
		if (signature == null || signature.length <= 0) {
			return SignatureAPI.ERROR_ADD_EVIDENCE_NULL_CONTENT;
		}

		String signatureData = ByteEncoder.encode(signature);
		return signatureObj.addEvidence(signatureObj, signatureType,
				signatureData, bioType, dataType);
	}

	/**
	 * Registers the capture on the EventSubscription singleton without checking the initialized
	 * flag, and always returns 0.
	 */
	public int recognizeCapture(OCRCapture capture) {
		EventSubscription.getInstance().setOCRCapture(capture);
		return 0;
	}

	/**
	 * Same signer and rule checks as addSignatureObj, but the index is offset by 300 and must pass
	 * ContextID.isMassInput. The offset is written into the passed object, and a stored comment
	 * with the same Cid is replaced.
	 */
	protected int addCommentObj(CommentObj commentObj) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (commentObj.Signer == null) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNER;
		}
		if (commentObj.SignRule == null) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_SIGNRULE;
		}

		switch (commentObj.SignRule.mSignRuleType) {
		case TYPE_KEY_WORD:
			if ((commentObj.SignRule.KWRule_2 == null)
					|| (commentObj.SignRule.KWRule_2.KW == null)
					|| (commentObj.SignRule.KWRule_2.KW.length() == 0)) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_KWRULE;
			}
			break;
		case TYPE_XYZ:
			if ((commentObj.SignRule.XYZRule == null)
					|| commentObj.SignRule.XYZRule.Bottom < 0f
					|| commentObj.SignRule.XYZRule.Left < 0f
					|| commentObj.SignRule.XYZRule.Top < 0f
					|| commentObj.SignRule.XYZRule.Right < 0f
					|| commentObj.SignRule.XYZRule.Top < commentObj.SignRule.XYZRule.Bottom
					|| commentObj.SignRule.XYZRule.Right < commentObj.SignRule.XYZRule.Left) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_XYZ;
			}
			break;
		case TYPE_USE_SERVER_SIDE_CONFIG:
			if ((commentObj.SignRule.Tid == null)
					|| (commentObj.SignRule.Tid.length() == 0)) {
				return SignatureAPI.ERROR_SIGNATURE_CONFIG_NULL_CONFIG;
			}
		}

		if (!ContextID.isMassInput(commentObj.Cid + COMMENT_CID_BASE)) {
			return SignatureAPI.ERROR_SIGNATURE_CONFIG_WRONG_INDEX;
		}

		ArrayList<CommentObj> buffer = memcache.getCommentObjs();
		commentObj.Cid = commentObj.Cid + COMMENT_CID_BASE;

		// 1.遍历检查是否已存在相同Index的批注对象
		int size = buffer.size();
		for (int i = 0; i < size; i++) {
			if (buffer.get(i).Cid == commentObj.Cid) {
				buffer.set(i, commentObj);
				return 0;
			}
		}

		// 2.如果遍历完全没有找到对应index的对象则放入
		buffer.add(commentObj);

		return 0;
	}

	protected int startCommentActivity(int index) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (!contentSet) {
			return SignatureAPI.ERROR_NULL_ORIGINAL_CONTENT;
		}
		// While commentLocked is set, a launch is refused with ERROR_DIALOG_IS_REPEAT_CALL.
		if (commentLocked) {
			return SignatureAPI.ERROR_DIALOG_IS_REPEAT_CALL;
		}

		index += COMMENT_CID_BASE;

		CommentObj commentObj = null;
		ArrayList<CommentObj> buffer = memcache.getCommentObjs();
		for (CommentObj o : buffer) {
			if (o.Cid == index) {
				commentObj = o;
				break;
			}
		}
		if (commentObj == null) {
			return SignatureAPI.ERROR_WRONG_SIGNINDEX;
		}

		// The offset id (index plus 300) travels in the "MassIndex" extra. Unlike
		// startSignatureActivity, exceptions from startActivity reach the caller.
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("MassIndex", index);
		context.startActivity(intent);

		return 0;
	}

	/**
	 * Stores the data bytes as unwrapped Base64 under Cid index plus 500, which must pass
	 * ContextID.isDataInput. An existing entry with that Cid has its Data and Format overwritten.
	 * Otherwise a new entry is added and marked nessesary, so validate then requires its Data.
	 */
	protected int setDataInput(int cid, byte[] data, DataType dataType) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}

		cid += DATA_CID_BASE;
		String mimeType = mimeTypeOf(dataType);

		if (!ContextID.isDataInput(cid)) {
			return SignatureAPI.ERROR_ADDPHOTO_WRONG_INDEX;
		}

		ArrayList<DataObj> buffer = memcache.getDataObjs();
		int size = buffer.size();
		for (int i = 0; i < size; i++) {
			if (buffer.get(i).Cid == cid) {
				buffer.get(i).Data = Base64.encodeToString(data, Base64.NO_WRAP);
				buffer.get(i).Format = mimeType;
				return 0;
			}
		}

		DataObj dataObj = new DataObj();
		dataObj.Cid = cid;
		dataObj.Format = mimeType;
		dataObj.nessesary = true;
		dataObj.Data = Base64.encodeToString(data, Base64.NO_WRAP);
		buffer.add(dataObj);
		return 0;
	}

	/**
	 * Returns null when validate reports any error, so the specific code is not passed on.
	 */
	protected Object buildUploadDatagram() {
		if (validate() != 0) {
			return null;
		}
		return GenUtil.getMSPSUploadDataGram(context, configManager, memcache);
	}

	/**
	 * Both id and key must be non-empty. They are stored in fields before persistSignatures runs,
	 * because it reads them, and a false result becomes ERROR_BUFFERRECORD_FAILURE.
	 */
	protected int saveSession(String fileId, String encryptKey) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (fileId == null || encryptKey == null || fileId.equals("")
				|| encryptKey.equals("")) {
			return SignatureAPI.ERROR_BUFFERRECORD_NULL_PARAMETER;
		}

		this.fileId = fileId;
		this.encryptKey = encryptKey;
		if (persistSignatures()) {
			return 0;
		}

		return SignatureAPI.ERROR_BUFFERRECORD_FAILURE;
	}

	/**
	 * Reads the stored entry for fileId and overwrites memcache signature and comment objects
	 * position by position with the deserialized bundle. Unlike saveSession, empty strings are not
	 * rejected here.
	 */
	protected int restoreSession(String fileId, String encryptKey) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (fileId == null || encryptKey == null) {
			return SignatureAPI.ERROR_READ_CACHEDATA_FAILURE;
		}

		try {
			FileManager fileManager = FileManager.getInstance(context);
			Serializer serializer = new Serializer();

			byte[][] entry = fileManager.readFile(fileId);
			if (entry == null) {
				return SignatureAPI.ERROR_READ_CACHEDATA_FAILURE;
			}

			int description = 0;
			byte[] d = encryptKey.getBytes();

			// Per-session buffers are cleared before loading so nothing left over from the current
			// session mixes with the restored objects.
			dataBuffers.clear();
			configManager.setBitmapBuffer(null);
			configManager.setHintSerial(null);

			SignatureBundle bundle = new SignatureBundle();
			// The entry alternates description and payload. entry[i] goes through
			// DescriptionReader to pick the class, and entry[i+1] goes through EncryptEngine.b
			// with the key bytes and is deserialized. When there are several pairs, the bundle
			// from the last pair is the one kept.
			for (int i = 0; i < entry.length - 1; i += 2) {
				description = DescriptionReader.read(entry[i]);
				bundle = (SignatureBundle) serializer.deserialize(new String(EncryptEngine
						.b(entry[i + 1], d)), DataObjDescripter
						.getClassFromDescription(description));
			}

			if (!bundle.getSignatures().isEmpty()) {
				ArrayList<SignatureObj> signatures = bundle.getSignatures();
				for (int i = 0; i < signatures.size(); i++) {
					// Objects go into existing list slots by index, so the i-th saved signature
					// replaces the i-th one in memory.
					memcache.getSignatureObjs().set(i, signatures.get(i));
				}
			}

			if (!bundle.getComments().isEmpty()) {
				ArrayList<CommentObj> comments = bundle.getComments();
				for (int i = 0; i < comments.size(); i++) {
					memcache.getCommentObjs().set(i, comments.get(i));
				}
			}

			this.fileId = fileId;
			this.encryptKey = encryptKey;
			initialized = true;

			return 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return SignatureAPI.ERROR_READ_CACHEDATA_FAILURE;
	}

	/**
	 * Queries FileManager directly, without the initialized check.
	 */
	protected boolean hasFile(String fileId) {
		FileManager fileManager = FileManager.getInstance(context);
		return fileManager.hasFile(fileId);
	}

	protected int deleteFile(String fileId) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		FileManager fileManager = FileManager.getInstance(context);
		return fileManager.deleteFile(fileId, true, true);
	}

	protected void setResultListener(OnSignatureResultListener listener) {
		memcache.setResultListener(listener);
	}

	/**
	 * Each call appends another cachet, unlike signatures and comments, which replace an entry
	 * with the same Cid.
	 */
	protected int addCachet(CachetObj cachetObj) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}
		if (cachetObj == null) {
			return SignatureAPI.ERROR_ILLEGAL_CACHET;
		}
		memcache.getCachetObjs().add(cachetObj);
		return 0;
	}

	/**
	 * A null context is ignored; a non-null one is also pushed to ConfigManager so both use the
	 * same context.
	 */
	protected void setContext(Context context) {
		if (context != null) {
			this.context = context;
			configManager.setContext(context);
		}
	}

	/**
	 * Clears per-document state and flags but keeps initialized and the context, so a new seal
	 * name and content can be set without building a new session.
	 */
	protected void reset() {
		contentSet = false;
		idSet = false;
		memcache.clearAll();

		dataBuffers.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
	}

	/**
	 * Ends the session: initialized becomes false, so most methods then return
	 * ERROR_API_NOT_INITED, and the context is dropped before ConfigManager is recycled.
	 */
	protected void release() {
		initialized = false;
		contentSet = false;
		idSet = false;
		memcache.clearAll();
		dataBuffers.clear();
		configManager.setBitmapBuffer(null);
		configManager.setHintSerial(null);
		context = null;
		if (configManager != null) {
			configManager.recycle();
		}
	}

	/**
	 * Delegates to FileManager.verifyFile and returns its code unchanged.
	 */
	protected int verifyFile(String fileId) {
		if (!initialized) {
			return SignatureAPI.ERROR_API_NOT_INITED;
		}

		FileManager fileManager = FileManager.getInstance(context);
		return fileManager.verifyFile(fileId);
	}

	protected String getVersion() {
		return VERSION;
	}

}
