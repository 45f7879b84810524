/*
 * Holds fixed integer constants in three nested groups of two, two and seven entries. As static
 * final literals they are compile-time constants copied into each class that reads them, so
 * changing a value means recompiling those classes.
 */
package com.za.res;

/**
 * 资源映射
 */
public final class ResourceIds {
    public static final class DrawableIds {
        public static final int first = 0x7f0e0249;
        public static final int second = 0x7f0e024a;
    }

    public static final class ColorIds {
        public static final int first = 0x7f0b004e;
        public static final int second = 0x7f0b00cf;
    }

    public static final class ViewIds {
        public static final int first = 0x7f090082;
        public static final int second = 0x7f090089;
        public static final int third = 0x7f0902b7;
        public static final int fourth = 0x7f0902cd;
        public static final int fifth = 0x7f0902ce;
        public static final int sixth = 0x7f0902cf;
        public static final int seventh = 0x7f09053e;
    }
}
