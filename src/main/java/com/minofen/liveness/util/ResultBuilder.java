package com.minofen.liveness.util;

/**
 * Result holder of the liveness screen. LivenessActivity creates one per screen but writes the
 * outcome into its LivenessBean itself, so no member of this class is used.
 */
public class ResultBuilder {
}
