/*
 * Holds an enum that names two font styles, regular and bold.
 */
package lk.letsta.whitelabel.util;

public class FontsUtil {

    public enum Font {
        REGULAR, BOLD
    }
}
