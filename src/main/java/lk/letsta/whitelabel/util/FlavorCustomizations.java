/*
 * Supplies default flavor hooks as static methods with no shared state: fonts are left unchanged,
 * inquiry screens get four spectrum color ids and white text, and settings get a newly built
 * extra-content object.
 */
package lk.letsta.whitelabel.util;

import android.content.Context;
import android.widget.TextView;

import lk.letsta.whitelabel.R;
import lk.letsta.whitelabel.core.clientversion.ClientVersionResponse;

public class FlavorCustomizations {

    /*********************
     * FONTS Customization
     **************************/

    // No font customization by default
    public static void applyFonts(Context mContext, FontsUtil.Font fontType, TextView... textViews) {

    }

    /*********************
     * Inquiries Customization
     **************************/

    public static int[] getSpectrumColorsArray() {
        // These are color resource ids, not color values, so callers must resolve them through a
        // Context.
        return new int[]{
                R.color.todomejora_spectrum_1,
                R.color.todomejora_spectrum_2,
                R.color.todomejora_spectrum_3,
                R.color.todomejora_spectrum_4
        };
    }

    public static int getInquiriesFontColor() {
        return android.R.color.white;
    }

    /*********************
     * Settings Customization
     **************************/

    public static ClientVersionResponse.Settings.ExtraContent getDefaultExtraContent() {
        // ExtraContent is an inner class of Settings, itself inner to ClientVersionResponse, so
        // each call builds a throwaway outer instance of both.
        return new ClientVersionResponse().new Settings().new ExtraContent();
    }

}
