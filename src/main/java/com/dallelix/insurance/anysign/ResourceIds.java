/*
 * Holds the raw resource id that loadTemplate opens as the signing template.
 */
package com.dallelix.insurance.anysign;

public final class ResourceIds {
	public static final class RawIds {
		public static final int templateRawId;
		static {
			templateRawId = 2131558408;
		}
	}
}
