/*
 * Holds a width, a height and a unit ("dp" by default), all of which are serialised as JSON
 * fields. convertPixels replaces both sizes with pixel counts converted through ConfigManager into
 * the current unit. setCommentImageWH stores the given values as they are. Both methods leave the
 * sizes untouched when Unit is neither "dp" nor "pt".
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.json.annotation.JsonField;
import cn.org.bjca.anysign.android.api.config.ConfigManager;

public class ImageSize {
	/**
	 * 宽度值
	 */
	@JsonField
	public int Width;
	/**
	 * 高度值
	 */
	@JsonField
	public int Height;

	/**
	 * 单位"dp"或"pt"，默认"dp"
	 */
	@JsonField
	public String Unit = "dp";

	/**
	 * 图片宽高构造
	 * 
	 * @param width
	 *            图片宽度值
	 * @param height
	 *            图片高度值
	 */
	public ImageSize(int width, int height) {
		this.Width = width;
		this.Height = height;
	}

	protected void convertPixels(ConfigManager mConfigManager, int width,
			int height) {
		// Unit is compared with equals on the literal, so a null Unit falls through to the else
		// branch without throwing.
		if ("dp".equals(Unit)) {
			this.Width = mConfigManager.pixelToDp(width);
			this.Height = mConfigManager.pixelToDp(height);
		} else if ("pt".equals(Unit)) {
			this.Width = mConfigManager.pixelToPt(width);
			this.Height = mConfigManager.pixelToPt(height);
		} else {
			return;
		}
	}

	/**
	 * 单位为"dp"或"pt"时设置图片宽高。
	 * 
	 * @param mConfigManager
	 *            配置管理类
	 * @param width
	 *            图片宽度值
	 * @param height
	 *            图片高度值
	 */
	public void setCommentImageWH(ConfigManager mConfigManager, int width,
			int height) {
		if ("dp".equals(Unit) || "pt".equals(Unit)) {
			this.Width = width;
			this.Height = height;
		}
	}

}
