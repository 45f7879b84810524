package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

/**
 * 人脸识别返回信息
 */

public class LivenessVerifyResult extends DataBaseItem {
  //返回结果码
  public String resultCode;
  //结果信息
  public String resultMessage;
  //人脸相似度
  public String verifySimilarity;
}
