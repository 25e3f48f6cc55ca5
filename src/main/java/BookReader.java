import java.io.IOException;
import java.io.InputStream;

public final class BookReader {
	private InputStream data = null;
	private InputStream info = null;
	private int infoPos = 0;
	private int infoStart = 0;
	
	private boolean opened = false;
	private Question r;
	private byte[] dbuf;
	private Book book;
	private int id;
	public String currentText;
	
	public final Question getRecord() {
		return r;
	}
	public BookReader(Book book) {
		this.r = new Question();
		this.dbuf = new byte[12];
		this.book = book;
		this.id = 0;
		this.currentText = null;
	}
	
	public final void open() throws IOException {
		// sono necessari due stream distinti:
		// - uno per i record, posizionato dopo l'header (314 byte) e l'offset dell'indice
		// - uno per i testi, posizionato dopo l'indice e i dati
		int indexPos = 314 + book.getIndexOffset();
		data = loadClass("javax.microedition.midlet.MIDlet").getResourceAsStream(book.getFileName());
		if(data == null) Mininterno.crash("Errore in lettura dati (H/1): memoria insufficiente?");
		while (indexPos > 0) indexPos -= data.skip(indexPos);
		info = loadClass("javax.microedition.midlet.MIDlet").getResourceAsStream(book.getFileName());
		infoPos = 0;
		infoStart = 314 + book.getIndexOffset() + book.getDataLength();
		if(info == null) Mininterno.crash("Errore in lettura dati (D/1): memoria insufficiente?");
		opened = true;
	}
	
	/**
	 * Each record takes 11 bytes of the 12-byte buffer. The info stream only moves forward, so
	 * skip gets a negative count if a record points back before infoPos.
	 */
	public final boolean readNext() throws IOException {
		if (id >= book.getQuestionCount()) return false;
			// legge un record di dati
			data.read(dbuf, 0, 11);
			r.load(dbuf);
			// The record index replaces id, and the loop stops once it reaches the book's total
			// length.
			id = r.getRecordIndex();
			int addr = infoStart + r.getOffset();
			if (addr != infoPos) {
				long left = addr - infoPos;
				// skip may pass over fewer bytes than asked, so it is called until none are left.
				while (left > 0) left -= info.skip(left);
				infoPos = addr;
			}
			String rawData = Book.readCString(info, r.getTextKey());
			// +1 perché il terminatore nullo non viene conteggiato
			infoPos += rawData.length() + 1;
			currentText = Book.decodeEntities(rawData);
			return true;
	}
	
	/**
	 * Each close is attempted on its own, so a failure on the first stream still lets the second
	 * one close.
	 */
	public final void close() {
		if (opened) {
			try { data.close(); } catch (Exception ex) {}
			try { info.close(); } catch (Exception ex) {}
			opened = false;
		}
	}
	
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
