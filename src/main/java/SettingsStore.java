/*
 * Stores settings as "key=value" strings: one record per entry in the record store "settings_v1",
 * or in a Vector when the store cannot be opened. Reads and writes scan every entry, split it on
 * "=" and compare the key part. A write replaces the first entry with that key or adds a new one.
 * Any record store error during a read or a write switches the object to an empty in-memory Vector
 * for good and repeats the call there, so values saved before the switch are no longer seen.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    private Vector memorySettings = null;
    private RecordStore recordStore = null;
    private boolean useRecordStore = false;

    /**
     * The startup screen is used only to report the fallback, and it may be null.
     */
    public SettingsStore(StartupScreen startupScreen) {
        try {
            this.recordStore = RecordStore.openRecordStore("settings_v1", true);
        } catch (Exception e) {
        }
        if (this.recordStore != null) {
            this.useRecordStore = true;
            return;
        }
        this.useRecordStore = false;
        this.memorySettings = new Vector(100);
        if (startupScreen != null) {
            startupScreen.showStatus("Settings RMS not available!");
        }
    }

    /**
     * Returns defaultValue when the key is absent. An entry whose value contains "=" splits into
     * more than two parts and never matches.
     */
    public final String getValue(String key, String defaultValue) {
        String[] parts;
        String value = defaultValue;
        if (!this.useRecordStore) {
            Enumeration elements = this.memorySettings.elements();
            while (elements.hasMoreElements()) {
                parts = ImageUtil.split(elements.nextElement().toString(), "=");
                if (parts.length == 2 && parts[0].compareTo(key) == 0) {
                    return parts[1];
                }
            }
            return defaultValue;
        }
        try {
            // No filter and no comparator, so the records come in no set order, and the first one
            // with a matching key wins. destroy releases the enumeration.
            RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
            while (enumerateRecords.hasNextElement()) {
                parts = ImageUtil.split(new String(enumerateRecords.nextRecord()), "=");
                if (parts.length == 2 && parts[0].compareTo(key) == 0) {
                    value = parts[1];
                    break;
                }
            }
            enumerateRecords.destroy();
            return value;
        } catch (Exception e) {
            // After the switch the recursive call takes the in-memory branch. The Vector is new
            // and empty, so it returns defaultValue.
            this.useRecordStore = false;
            this.memorySettings = new Vector(100);
            value = getValue(key, defaultValue);
        }
        return value;
    }

    /**
     * For example, setValue("carmin", "no") stores the entry "carmin=no".
     */
    public final void setValue(String key, String value) {
        String entry = key + "=" + value;
        byte[] bytes = entry.getBytes();
        String[] parts;
        if (this.useRecordStore) {
            try {
                RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
                while (enumerateRecords.hasNextElement()) {
                    int nextRecordId = enumerateRecords.nextRecordId();
                    parts = ImageUtil.split(new String(this.recordStore.getRecord(nextRecordId)), "=");
                    if (parts.length == 2 && parts[0].compareTo(key) == 0) {
                        // The entry is overwritten in place and keeps its record id.
                        this.recordStore.setRecord(nextRecordId, bytes, 0, bytes.length);
                        enumerateRecords.destroy();
                        return;
                    }
                }
                enumerateRecords.destroy();
                // No record had this key, so a new record is added.
                this.recordStore.addRecord(bytes, 0, bytes.length);
                return;
            } catch (Exception e) {
                // Falls back to memory and repeats the write there, so the value is held in memory
                // from now on.
                this.useRecordStore = false;
                this.memorySettings = new Vector(100);
                setValue(key, value);
                return;
            }
        }
        int i = 0;
        while (i < this.memorySettings.size()) {
            parts = ImageUtil.split(this.memorySettings.elementAt(i).toString(), "=");
            // Entries that do not split into exactly two parts are passed over, the same as
            // entries with a different key.
            if (parts.length != 2 || parts[0].compareTo(key) != 0) {
                i++;
            } else {
                this.memorySettings.setElementAt(entry, i);
                return;
            }
        }
        this.memorySettings.addElement(entry);
    }
}
