/*
 * Reads a quiz data resource's fixed header and page table into counts, flags and offsets that
 * later readers of the question index and texts rely on. load consumes the stream strictly in
 * order and closes it before returning; page ends are filled in a second pass, since each depends
 * on the next page's start. readCString and decodeEntities are also called by BookReader.
 */
import java.io.IOException;
import java.io.InputStream;

public final class Book {
    private Page[] pages;
	private int pageCount;
	private boolean lowercaseAllowed;
	private boolean randomAnswersForced;
	private int questionCount;
	private int answerCount;
	private String fileName;
	private int indexOffset;
	private int dataLength;	
	
	/**
	 * The index here is zero-based, while getPageById takes a one-based id and subtracts one.
	 */
	public final Page getPage(int id) {
		return pages[id];
	}
	
	public final Page getPageById(int id) {
		return pages[id - 1];
	}
	
	public final int getPageCount() {
		return pageCount;
	}
	
	/**
	 * The id is one-based and passed to Question as id - 1; any exception is reported through
	 * Mininterno.crash and yields null.
	 */
	public final Question getEntry(int id) {
		// carica un elemento di IDX
		Question r = null;
		try {
			r = new Question(this, id - 1);
		} catch(Exception e) {
			Mininterno.crash("Error q/ID" + String.valueOf(id) + ": " + e.getMessage());
			return null;
		}
		return r;
	}
	
	public final int getQuestionCount() {
		return questionCount;
	}
	
	public final int getAnswerCount() {
		return answerCount;
	}
	
	public final String getFileName() {
		return fileName;
	}
	
	public final int getIndexOffset() {
		return indexOffset;
	}
	
	public final int getDataLength() {
		return dataLength;
	}
	
	public final boolean isLowercaseAllowed() {
		return lowercaseAllowed;
	}
	
	public final boolean isRandomAnswersForced() {
		return randomAnswersForced;
	}
	
	
	public static RenderedPage createView(int width) {
		return new RenderedPage(width);
	}
	
	public static Book load(String fileName, StartupScreen splash) throws IOException {
		Book b = new Book();
		b.fileName = fileName;
		InputStream in = loadClass("javax.microedition.midlet.MIDlet").getResourceAsStream(fileName);
		// The header is read with no seeking: 8 signature bytes, strings of 40 and 250 bytes, two
		// count bytes, a 2-byte question count, 3 flag bytes and three 3-byte values, so
		// 8+40+250+2+2+3+9 = 314 bytes in all.
		in.read(new byte[20], 0, 8);
        readSizedString(in, 40);
        readSizedString(in, 250);
        // Page count and answer count are each read as a single byte, so they range from 0 to 255.
        b.pageCount = in.read();
        b.answerCount = in.read();
        b.questionCount = readShort(in);
        // Only the first of these three bytes is used; bit 0 allows lowercase and bit 1 forces
        // random answers, so a flags value of 3 sets both.
        int flags = in.read(); in.read(); in.read();
        b.lowercaseAllowed = (flags & 1) != 0;
        b.randomAnswersForced = (flags & 2) != 0;
        b.indexOffset = readInt24(in);
        b.dataLength = readInt24(in);
        readInt24(in);
        // legge le informazioni sulle pagine: titolo della pagina, id della pagina e indirizzo di inizio
        b.pages = new Page[b.pageCount];
        for (int i = 0; i < b.pageCount; i++) {
        	// Each page entry is a key byte, an id byte, a 2-byte start, then a name whose bytes
        	// are XORed with that key up to a zero terminator.
        	int key = in.read(); int id = in.read();
        	int start = readShort(in);
        	String name = readCString(in, key);
        	b.pages[i] = new Page(name, id, start);
        }
        // questo loop precalcola la COORDINATA FINALE della pagina i
        for (int i = 0; i < b.pageCount - 1; i++)
        	b.pages[i].setEnd(b.pages[i + 1].getStart() - 1);
        // l'ultima pagina è calcolata in modo diverso
        b.pages[b.pageCount - 1].setEnd(b.questionCount);
        in.close();
        return b;
	}
	
	/**
	 * Asks for maxLen bytes whatever the string length: byte 0 is the length, byte 1 the XOR key,
	 * and the characters start at byte 2.
	 */
	private static String readSizedString(InputStream in, int maxLen) throws IOException {
		byte[] data = new byte[maxLen];
		in.read(data, 0, maxLen);
		byte len = data[0]; byte xorKey = data[1];
		StringBuffer result = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			result.append((char)(data[i + 2] ^ xorKey));
		}
		return result.toString();
	}
	
	/**
	 * Each byte is XORed with the key and reading stops at the first byte that decodes to zero,
	 * which is left out of the result.
	 */
	protected static String readCString(InputStream in, int xorKey) throws IOException {
		StringBuffer result = new StringBuffer();
		int c;
		do {
			c = in.read() ^ xorKey;
			if (c != 0) result.append((char)c);
		} while (c != 0);
		return result.toString();
	}

	/**
	 * Little-endian, so bytes 0x34 then 0x12 give 0x1234.
	 */
	private static int readShort(InputStream in) throws IOException {
		return in.read() + (in.read() << 8);
	}
	
	private static int readInt24(InputStream in) throws IOException {
		return in.read() + (in.read() << 8) + (in.read() << 8 << 8);
	}
	
	protected static String decodeEntities(String v) {
		v = ImageUtil.replace(v, "&deg;", "°");
		v = ImageUtil.replace(v, "&laquo;", "<");
		v = ImageUtil.replace(v, "&raquo;", ">");
		v = ImageUtil.replace(v, "&gt;", ">");
		v = ImageUtil.replace(v, "&lt;", "<");
		v = ImageUtil.replace(v, "&pound;", "&");
		v = ImageUtil.replace(v, "&euro;", "euro");
		return v;
	}
	/**
	 * Returns the platform MIDlet class so its getResourceAsStream can open the data file; a
	 * missing class becomes a NoClassDefFoundError.
	 */
	private static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
