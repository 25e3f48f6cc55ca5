import java.io.IOException;
import java.io.InputStream;

/**
 * One 11-byte index record of the book. Multi-byte fields are little-endian.
 */
public final class Question
{
  private byte[] raw = new byte[12];
  private int    recordIndex, pageIndex, rightAnswer, textOffset, variant, textKey;

  private static Class midletClass;

  public Question(Book doc, int index)
    throws IOException
  {
    Class cls;

    if (midletClass == null)
    {
      // The class only anchors getResourceAsStream, which resolves the book's file name.
      midletClass = loadClass("javax.microedition.midlet.MIDlet");
    }

    cls = midletClass;

    InputStream in   = cls.getResourceAsStream(doc.getFileName());
    // Index records start 314 bytes after getIndexOffset. Index 3 begins 314 + 33 bytes past it.
    long        mark = doc.getIndexOffset() + 314;
    // index records are 11 bytes each
    int         off  = (int)(mark + (index * 11));

    // skip may pass over fewer bytes than asked, so it is called until none are left.
    while (off > 0)
    {
      off -= in.skip(off);
    }

    // Only 11 bytes are read, so the last byte stays 0. load copies data.length bytes into raw, so
    // data may not exceed 12 bytes.
    byte[] temp = new byte[12];

    in.read(temp, 0, 11);
    in.close();
    load(temp);
  }

  private Question(byte[] data)
  {
    load(data);
  }

  public Question()
  {
  }

  public final void load(byte[] data)
  {
    // The two indices are unsigned 16-bit values. rightAnswer and variant are not masked, so 0xFF
    // reads as -1. Byte 5 is not decoded, textOffset is 24-bit, and textKey is 0 to 255.
    recordIndex = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
    pageIndex   = (data[2] & 0xFF) + ((data[3] & 0xFF) << 8);
    rightAnswer = data[4];
    textOffset  = (data[6] & 0xFF) + ((data[7] & 0xFF) << 8) + ((data[8] & 0xFF) << 16);
    variant     = data[9];
    textKey     = data[10] & 0xFF;

    System.arraycopy(data, 0, raw, 0, data.length);
  }

  public final Question copy()
  {
    // Builds a new instance from the stored raw bytes.
    return new Question(raw);
  }

  public final int getRecordIndex()
  {
    return recordIndex;
  }

  public final int getPageIndex()
  {
    return pageIndex;
  }

  public final int getRightAnswer()
  {
    return rightAnswer;
  }

  public final int getVariant()
  {
    return variant;
  }

  public final int getTextKey()
  {
    return textKey;
  }

  public final int getOffset()
  {
    return textOffset;
  }

  public final String[] readStrings(Book doc)
    throws IOException
  {
    Class         cls;
    int           count = doc.getAnswerCount() + 1;
    String[]      result = new String[count];

    if (midletClass == null)
    {
      midletClass = loadClass("javax.microedition.midlet.MIDlet");
    }

    cls = midletClass;

    InputStream in   = cls.getResourceAsStream(doc.getFileName());
    // The text area follows the index area plus getDataLength(). textOffset counts from there.
    long        mark = doc.getIndexOffset() + 314 + doc.getDataLength();
    int         off  = (int)(mark + textOffset);

    while (off > 0)
    {
      off -= in.skip(off);
    }

    // Reads getAnswerCount()+1 strings in a row: the question text first, then one per answer, each
    // decoded with textKey.
    for (int i = 0; i < count; i++)
    {
      result[i] = Book.decodeEntities(Book.readCString(in, textKey));
    }

    in.close();

    return result;
  }

  private static Class loadClass(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
