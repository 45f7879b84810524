/*
 * Names four quadrants and a center area, each with a base angle read through getBaseAngle: 90,
 * 180, 270 and 360 for FIRST to FOUR, and 0 for CENTER.
 */
package com.minofen.appbasemodule.utils;

public class QuadrantAngel {
    public enum Area {
        FIRST(90),
        TWO(180),
        THREE(270),
        FOUR(360),
        CENTER(0);

        private int baseAngle;

        Area(int baseAngle) {
            this.baseAngle = baseAngle;
        }

        public int getBaseAngle() {
            return this.baseAngle;
        }
    }

}
