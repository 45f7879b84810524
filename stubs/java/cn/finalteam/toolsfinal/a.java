// Stand-in for the ToolsFinal library's shared date holder (cn.finalteam.toolsfinal, not served by any
// registry), under the name the app's code refers to it by.
package cn.finalteam.toolsfinal;

import java.util.Date;

public class a {
    /** Date shared between screens; set by whoever parses it, read back right after. */
    public static Date a;
}
