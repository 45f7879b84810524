package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.json.annotation.JsonField;
import cn.org.bjca.anysign.android.api.config.ConfigManager;

import java.io.Serializable;

public class SignRule implements Serializable {
	/**
	 * Changing this value stops SignRule objects serialized with the current value from being read
	 * back.
	 */
	private static final long serialVersionUID = -977463391317413602L;

	/**
	 * 定义签名区域的三个类别
	 * 
	 */

	public enum SignRuleType implements Serializable {

		/**
		 * 以关键字的类型前后左右签名
		 */
		TYPE_KEY_WORD,
		/**
		 * 是以坐标点的方式标记签名区域
		 */
		TYPE_XYZ,
		/**
		 * 服务器端配置的
		 */
		TYPE_USE_SERVER_SIDE_CONFIG

	}

	/**
	 * 设置签名规则 类型
	 */
	protected SignRuleType mSignRuleType;

	/**
	 * 表达式为:<br>
	 * 0:以关键字位置进行签名规则<br>
	 * 1:以坐标点位置进行签名规则<br>
	 * 2:是采用服务器配置来标记签名规则<br>
	 */
	@JsonField
	protected String RuleType;

	/**
	 * 记录关键字规则的实体
	 */
	@JsonField
	protected KWRule KWRule_2;

	/**
	 * 采用XYZ 坐标方式指定签名区域
	 */
	@JsonField
	protected XYZRule XYZRule;

	/**
	 * 采用配置服务器生效的标记ID
	 */
	@JsonField
	protected String Tid;

	/**
	 * KWRule internal classes, stored in the attributes of the keyword class
	 * signature.
	 * 
	 */
	public static class KWRule implements Serializable {
		private static final long serialVersionUID = -1031136544507814433L;

		/**
		 * 关键字
		 */
		@JsonField
		public String KW;

		/**
		 * Set only by the offset constructor. The alignment constructor leaves it at 0.
		 */
		@JsonField
		public int YOffset = 0;

		/**
		 * Set only by the alignment constructor, together with KWPos.
		 */
		@JsonField
		public int KWOffset = 0;

		@JsonField
		public int XOffset = 0;

		/**
		 * Index of the keyword among keywords of the same name, default 1
		 */
		@JsonField
		public int KWIndex = 0;

		/**
		 * Signature position relative to the keyword: 1 overlap, 2 below, 3
		 * to the right, 4 at the lower right corner
		 */
		@JsonField
		public int KWPos;

		/**
		 * Signature area page, default 1
		 */
		@JsonField
		public int Pageno = 1;

		/**
		 * Keyword rule with X and Y offsets
		 * 
		 * @param kw
		 *            Keyword
		 * @param xOffset
		 *            X offset from the keyword
		 * @param yOffset
		 *            Y offset from the keyword
		 * @param pageno
		 *            Sign the page
		 * @param index
		 *            keyword index
		 */
		public KWRule(final String kw, final int xOffset, final int yOffset, final int pageno, final int index) {
			this.KW = kw;
			this.XOffset = xOffset;
			this.YOffset = yOffset;
			this.Pageno = pageno;
			// An index of 0 or below becomes 1, so KWIndex is never below 1 after construction,
			// whatever its field default.
			this.KWIndex = index > 0 ? index : 1;
		}

		/**
		 * Keyword rule with an alignment method
		 * 
		 * @param keyword
		 *            Keyword
		 * @param position
		 *            Keyword location
		 * @param offset
		 *            Distance from the keyword
		 * @param pageNo
		 *            Page
		 * @param index
		 *            Same keyword position(default = 1)
		 */
		public KWRule(final String keyword, final SigAlignMethod position, final int offset,
				final int pageNo, final int index) {
			this.KW = keyword;
			this.KWOffset = offset;
			this.Pageno = pageNo;
			this.KWIndex = index;
			// A null position throws NullPointerException here. The enum values map to KWPos 1 to
			// 4 in declaration order.
			switch (position) {
			case overlap:
				KWPos = 1;
				break;
			case below_keyword:
				KWPos = 2;
				break;
			case to_right_of_keyword:
				KWPos = 3;
				break;
			case at_right_bottom_corner_of_keyword:
				KWPos = 4;
				break;
			}
			// Checked after the switch, so this constructor applies the same minimum of 1 as the
			// other one.
			if (index <= 0) {
				KWIndex = 1;
			}
		}

		/**
		 * Keyword location method
		 */
		public enum SigAlignMethod {
			/**
			 * Keywords overlap
			 */
			overlap,

			/**
			 * Below keyword
			 */
			below_keyword,

			/**
			 * Keyword right
			 */
			to_right_of_keyword,

			/**
			 * Keyword to the lower right corner
			 */
			at_right_bottom_corner_of_keyword
		}

	}

	/**
	 * XYZRule internal classes, specifying coordinate points for signature
	 * property name
	 * 
	 */
	public static class XYZRule implements Serializable {
		private static final long serialVersionUID = -6903920405450598857L;

		/**
		 * Signature area on the left
		 */
		@JsonField
		public float Left = 0;

		/**
		 * Signature area on the top
		 */
		@JsonField
		public float Top = 0;

		/**
		 * Signature area on the right
		 */
		@JsonField
		public float Right = 0;

		/**
		 * Signature area bottom
		 */
		@JsonField
		public float Bottom = 0;

		/**
		 * Sign the page
		 */
		@JsonField
		public int Pageno = 1;

		/**
		 * The unit of the coordinates (pt / dp);
		 */
		@JsonField
		public String Unit = "dp";

		/**
		 * A unit other than "dp" or "pt", null included, keeps the default "dp". Coordinates are
		 * stored unchecked; setXYZRule validates them.
		 */
		public XYZRule(final float left, final float top, final float right, final float bottom, final int pageno,
				final String unit) {
			this.Left = left;
			this.Top = top;
			this.Right = right;
			this.Bottom = bottom;
			this.Pageno = pageno;
			if (("dp".equals(unit)) || ("pt".equals(unit))) {
				this.Unit = unit;
			}

		}

		/**
		 * Right grows from Left and Bottom falls below Top, matching the Top >= Bottom rule in
		 * setXYZRule. Example: Left 10, Top 100, size 50 x 20 gives Right 60 and Bottom 80.
		 */
		protected final void setSize(final int poWidth, final int poHeight) {
			this.Right = this.Left + poWidth;
			this.Bottom = this.Top - poHeight;
		}

	}

	/**
	 * Acts only on an XYZ rule that is present. The pixel size is converted with the rule's own
	 * unit; any other unit leaves the rule unchanged.
	 */
	protected void convertPixelsToRule(ConfigManager mConfigManager, int width,
			int height) {
		XYZRule mXYZRule = this.XYZRule;
		if (SignRuleType.TYPE_XYZ == mSignRuleType && mXYZRule != null) {
			int xyeachWidth ;
			int xyeachHeight ;
			if ("dp".equals(mXYZRule.Unit)) {
				xyeachWidth = mConfigManager.pixelToDp(width);
				xyeachHeight = mConfigManager.pixelToDp(height);
			} else if ("pt".equals(mXYZRule.Unit)) {
				xyeachWidth = mConfigManager.pixelToPt(width);
				xyeachHeight = mConfigManager.pixelToPt(height);
			} else {
				return;
			}
			mXYZRule.setSize(xyeachWidth, xyeachHeight);
		}
	}

	/**
	 * The type given here decides which setter later accepts its rule. A null type throws
	 * NullPointerException at the switch.
	 */
	public static SignRule getInstance(SignRuleType signRuleType) {
		SignRule mSignRule = new SignRule();
		mSignRule.mSignRuleType = signRuleType;

		String ruleType = "";
		switch (signRuleType) {
		case TYPE_KEY_WORD:
			ruleType = "0";
			break;
		case TYPE_XYZ:
			ruleType = "1";
			break;
		case TYPE_USE_SERVER_SIDE_CONFIG:
			ruleType = "2";
			break;
		}

		mSignRule.RuleType = ruleType;

		return mSignRule;
	}

	/*
	 * 对应Key Word Rule 属性
	 */
	public void setKWRule(KWRule mKWRule) {
		// Silently ignored when the type is not keyword or the keyword is null or empty; any rule
		// set earlier stays.
		if (SignRuleType.TYPE_KEY_WORD != mSignRuleType) {
			return;
		}
		if (mKWRule == null || mKWRule.KW == null || mKWRule.KW.length() == 0) {
			return;
		}
		this.KWRule_2 = mKWRule;
	}

	/*
	 * 服务器配置生效文件的标记ID
	 */
	public void setServerConfigRule(String mTid) {
		// Silently ignored when the type is not server config or the id is null or empty; any id
		// set earlier stays.
		if (SignRuleType.TYPE_USE_SERVER_SIDE_CONFIG != mSignRuleType) {
			return;
		}
		if (mTid == null || mTid.length() == 0) {
			return;
		}
		this.Tid = mTid;
	}

	/*
	 * 坐标点的属性值
	 */
	public void setXYZRule(XYZRule mXYZRule) {
		// Accepted only when every edge is non-negative, Top >= Bottom and Right >= Left;
		// otherwise the call changes nothing. Example: Left 10, Top 100, Right 60, Bottom 80 is
		// kept, but Top 80 with Bottom 100 is dropped.
		if (SignRuleType.TYPE_XYZ != mSignRuleType) {
			return;
		}
		if (mXYZRule == null) {
			return;
		}
		// 检查属性的值设定，不合法的区域被忽略
		if (mXYZRule.Bottom < 0 || mXYZRule.Left < 0 || mXYZRule.Top < 0
				|| mXYZRule.Right < 0) {
		} else if (mXYZRule.Top < mXYZRule.Bottom) {
		} else if (mXYZRule.Right < mXYZRule.Left) {
		} else {
			this.XYZRule = mXYZRule;
		}
	}

}
