/*
 * Checks, under Robolectric, that the flavor's default customization values resolve against the
 * app context: the spectrum ids give four distinct colors, the inquiries font color is white, and
 * a default extra content exists.
 */
package lk.letsta.whitelabel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import lk.letsta.whitelabel.MainApp;

@RunWith(RobolectricTestRunner.class)
public class FlavorCustomizationsTest {

    @Test
    public void theDefaultsResolve() {
        Context context = MainApp.getContext();
        // Holds resolved color values rather than ids, so two ids sharing one color count once.
        Set<Integer> spectrum = new HashSet<>();
        for (int id : FlavorCustomizations.getSpectrumColorsArray()) {
            spectrum.add(context.getColor(id));
        }
        assertEquals(4, spectrum.size());
        assertEquals(Color.WHITE, context.getColor(FlavorCustomizations.getInquiriesFontColor()));
        assertNotNull(FlavorCustomizations.getDefaultExtraContent());
    }
}
