import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Settings kept in the record store, and the exit; the exit ends this class's MIDlet. */
public class SettingsAndExitTest extends MidletHarness {

    @Test
    public void settingsAreKeptOverwrittenAndDefaultedInTheRecordStore() {
        SettingsStore settings = midlet.getSettings();
        assertEquals("dflt", settings.getValue("assente", "dflt"));
        settings.setValue("prova", "uno");
        settings.setValue("prova", "due");
        assertEquals("due", settings.getValue("prova", null));
        // A new store on the same record store, as at the next start, finds what was stored.
        SettingsStore again = new SettingsStore(null);
        assertEquals("due", again.getValue("prova", null));
        assertEquals("chiari", again.getValue("colori", null));
    }

    @Test
    public void exitDestroysTheMidlet() {
        choose("Esci");
        waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        midlet = null;
    }
}
