/*
 * Serializable placement settings: the keyword to anchor on, the signer's certificate number and
 * an alignment code.
 */
package com.dallelix.insurance.anysign;

import java.io.Serializable;

public class KeyWordRule implements Serializable {
  public String keyword;
  public String certNo;
  public int alignMethod;
  public int xOffest;
  public int yOffest;
}
