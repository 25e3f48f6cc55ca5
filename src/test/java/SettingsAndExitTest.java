import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Settings kept in the record store, and the exit; the exit ends this class's MIDlet. */
public class SettingsAndExitTest extends MidletHarness {

    @Test
    public void settingsAreKeptOverwrittenAndDefaultedInTheRecordStore() throws Exception {
        SettingsStore settings = midlet.getSettings();
        // An absent key gives the default passed in.
        assertEquals("dflt", settings.getValue("assente", "dflt"));
        settings.setValue("prova", "uno");
        settings.setValue("prova", "due");
        assertEquals("due", settings.getValue("prova", null));
        // A new store on the same record store, as at the next start, finds what was stored.
        SettingsStore again = new SettingsStore(null);
        assertEquals("due", again.getValue("prova", null));
        // The default the menu stored at start is read back from the record store.
        assertEquals("chiari", again.getValue("colori", null));
        // A store that fails after it opened goes on in memory, whether a lookup or a write fails first.
        ((RecordStore) field(again, "recordStore")).closeRecordStore();
        assertEquals("dflt", again.getValue("prova", "dflt"));
        SettingsStore writer = new SettingsStore(null);
        ((RecordStore) field(writer, "recordStore")).closeRecordStore();
        writer.setValue("prova", "tre");
        // The failed write is still kept in memory.
        assertEquals("tre", writer.getValue("prova", null));
        // The emulator shares one open store between them and the program's own: open it again.
        RecordStore.openRecordStore("settings_v1", true);
    }

    @Test
    public void exitDestroysTheMidlet() {
        choose("Esci");
        waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Cleared so the next test's setup starts a new MIDlet.
        midlet = null;
    }
}
