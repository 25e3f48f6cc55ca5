import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Settings are "key=value" strings with one per record. If the record store cannot be opened, a
 * Vector in memory is used instead, and its values do not outlive the application.
 */
public final class SettingsStore {
    private Vector memorySettings = null;
    private RecordStore recordStore = null;
    private boolean useRecordStore = false;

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
     * Returns str2 when the key is absent. An entry whose value contains "=" splits into more than
     * two parts and never matches.
     */
    public final String getValue(String str, String str2) {
        String[] parts;
        String str3 = str2;
        if (!this.useRecordStore) {
            Enumeration elements = this.memorySettings.elements();
            while (elements.hasMoreElements()) {
                parts = ImageUtil.split(elements.nextElement().toString(), "=");
                if (parts.length == 2 && parts[0].compareTo(str) == 0) {
                    return parts[1];
                }
            }
            return str2;
        }
        try {
            RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
            while (enumerateRecords.hasNextElement()) {
                parts = ImageUtil.split(new String(enumerateRecords.nextRecord()), "=");
                if (parts.length == 2 && parts[0].compareTo(str) == 0) {
                    str2 = parts[1];
                    break;
                }
            }
            enumerateRecords.destroy();
            return str2;
        } catch (Exception e) {
            // On any store error, lookups switch to memory for the rest of this object's life, and
            // the lookup is retried there with the original default.
            this.useRecordStore = false;
            this.memorySettings = new Vector(100);
            str2 = getValue(str, str3);
        }
        return str2;
    }

    public final void setValue(String str, String str2) {
        String stringBuffer = new StringBuffer().append(str).append("=").append(str2).toString();
        byte[] bytes = stringBuffer.getBytes();
        String[] parts;
        if (this.useRecordStore) {
            try {
                RecordEnumeration enumerateRecords = this.recordStore.enumerateRecords(null, null, false);
                while (enumerateRecords.hasNextElement()) {
                    int nextRecordId = enumerateRecords.nextRecordId();
                    parts = ImageUtil.split(new String(this.recordStore.getRecord(nextRecordId)), "=");
                    // The first record with this key is overwritten in place. A new record is
                    // added only when no record matches.
                    if (parts.length == 2 && parts[0].compareTo(str) == 0) {
                        this.recordStore.setRecord(nextRecordId, bytes, 0, bytes.length);
                        enumerateRecords.destroy();
                        return;
                    }
                }
                enumerateRecords.destroy();
                this.recordStore.addRecord(bytes, 0, bytes.length);
                return;
            } catch (Exception e) {
                // Like getValue, a store error permanently switches to memory before retrying the
                // write.
                this.useRecordStore = false;
                this.memorySettings = new Vector(100);
                setValue(str, str2);
                return;
            }
        }
        int i = 0;
        while (i < this.memorySettings.size()) {
            parts = ImageUtil.split(this.memorySettings.elementAt(i).toString(), "=");
            if (parts.length != 2 || parts[0].compareTo(str) != 0) {
                i++;
            } else {
                this.memorySettings.setElementAt(stringBuffer, i);
                return;
            }
        }
        this.memorySettings.addElement(new StringBuffer().append(str).append("=").append(str2).toString());
    }
}
