/*
 * Checks the text and colour helpers, and the themes chosen by name, with fixed inputs and
 * expected outputs. The tests run no emulator. The random colour theme and the random range are
 * checked by property rather than by value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Text splitting and replacing, colour brightness and the colour schemes by name. */
public class UtilRulesTest {

    @Test
    public void splitKeepsEmptyPartsAndSplitWordsDropsPunctuation() {
        // A doubled separator leaves an empty part between its two halves, and a string without
        // the separator comes back whole.
        assertArrayEquals(new String[] {"a", "", "b"}, ImageUtil.split("a  b", " "));
        assertArrayEquals(new String[] {"chiave=valore"}, ImageUtil.split("chiave=valore", "&"));
        // Punctuation is dropped, while "+" and the digits stay as words. Leading and trailing
        // punctuation leave an empty first and last part, but the double space inside leaves none.
        assertArrayEquals(new String[] {"", "quanto", "fa", "2", "+", "3", ""}, ImageUtil.splitWords("(quanto fa: 2  + 3?)"));
    }

    @Test
    public void replaceChangesEveryOccurrence() {
        // Every occurrence is replaced, not just the first one.
        assertEquals("20 \u00b0C e 30 \u00b0C", ImageUtil.replace("20 &deg;C e 30 &deg;C", "&deg;", "\u00b0"));
        // Each replacement is searched again from the start, so runs collapse whole.
        assertEquals("a b", ImageUtil.replace("a    b", "  ", " "));
    }

    @Test
    public void brightnessAndRandomRangeAreInclusive() {
        // Brightness is a percentage, with white at 100 and mid grey 128 at 50.
        assertEquals(100, ImageUtil.brightness(0xFFFFFF));
        assertEquals(50, ImageUtil.brightness(ImageUtil.rgb(128, 128, 128)));
        boolean low = false, high = false;
        for (int i = 0; i < 500; i++) {
            // Over 500 draws, both bounds 1 and 3 must come up, which shows the range includes
            // both ends.
            int v = ImageUtil.randomInRange(1, 3);
            low |= v == 1;
            high |= v == 3;
            assertEquals(true, v >= 1 && v <= 3);
        }
        assertEquals(true, low && high);
    }

    @Test
    public void themeFromNameGivesTheNamedSchemeOrTheDefaults() {
        Theme red = Theme.fromName("monorosso");
        assertEquals(ImageUtil.rgb(224, 0, 0), red.selectedColor);
        assertEquals(0xFFFFFF, red.selectedTextColor);
        // An unknown name falls back to the default colours, the same ones the standard option
        // sets in JobsTest.
        Theme unknown = Theme.fromName("sconosciuto");
        assertEquals(0xFFFFFF, unknown.pageColor);
        assertEquals(0xC0C0C0, unknown.focusTextColor);
        assertEquals(0xFFFF7F, unknown.selectedColor);
        Theme random = Theme.fromName("random");
        // For the random theme, each text colour is black when its background is brighter than 60,
        // and white otherwise.
        assertEquals(ImageUtil.brightness(random.focusTextColor) > 60 ? 0 : 0xFFFFFF, random.selectedTextColor);
        assertEquals(ImageUtil.brightness(random.selectedColor) > 60 ? 0 : 0xFFFFFF, random.visitedTextColor);
    }
}
