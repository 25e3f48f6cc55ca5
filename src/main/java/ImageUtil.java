/*
 * Helpers for splitting and replacing strings, for picking random numbers, and for packing,
 * unpacking and blending colours. The string helpers build on each other. splitWords turns
 * punctuation into spaces, collapses spaces with replace, then cuts the text with split. rgb packs
 * three components into 0xRRGGBB, and toComponents unpacks them for brightness and createGradient.
 * createGradient paints one horizontal line per row, and each row's colour is blended between the
 * two ends by interpolate.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ImageUtil
{
  private static Random   random = null;

  public static String[] split(String text, String separator)
  {
    int    i;
    Vector v = new Vector();

    // After each match, text is cut down to what follows the separator. For example,
    // split("a,b,,c", ",") gives "a", "b", "", "c". A separator at the end gives a trailing empty
    // string.
    for (i = text.indexOf(separator); i >= 0;
         i = (text = text.substring(i + separator.length())).indexOf(separator))
    {
      v.addElement(text.substring(0, i));
    }

    // The remainder is always added, so the result has at least one element. A text with no
    // separator comes back alone.
    v.addElement(text);

    String[] result = new String[v.size()];

    for (i = 0; i < v.size(); i++)
    {
      result[i] = (String)v.elementAt(i);
    }

    return result;
  }

  public static String[] splitWords(String text)
  {
    text = text.replace(',',  ' ');
    text = text.replace('.',  ' ');
    text = text.replace(':',  ' ');
    text = text.replace(';',  ' ');
    text = text.replace('\'', ' ');
    text = text.replace('"',  ' ');
    text = text.replace('\u00b0', ' ');
    text = text.replace('/',  ' ');
    text = text.replace('!',  ' ');
    text = text.replace('?',  ' ');
    text = text.replace('(',  ' ');
    text = text.replace(')',  ' ');

    // collapse runs of spaces into a single one
    while (text.indexOf("  ") >= 0)
    {
      // Leading and trailing spaces are kept, so "Hi!" becomes "Hi " and splits into "Hi" and "".
      text = replace(text, "  ", " ");
    }

    return split(text, " ");
  }

  /**
   * Both bounds are inclusive: randomInRange(1, 6) returns 1 to 6. One Random is created on first use
   * and shared afterwards.
   */
  public static int randomInRange(int min, int max)
  {
    if (random == null)
    {
      random = new Random();
    }

    return (min + random.nextInt(max - min + 1));
  }

  public static int rgb(int red, int green, int blue)
  {
    return (red<<16) | (green<<8) | blue;
  }

  private static int[] toComponents(int rgb)
  {
    int[] rgbc   = new int[3];

          rgbc[0] = (rgb>>16) & 0xFF;
          rgbc[1] = (rgb>>8)  & 0xFF;
          rgbc[2] = (rgb)     & 0xFF;

    return rgbc;
  }

  public static int brightness(int rgb)
  {
    int[] parts = toComponents(rgb);

    // The result is a percentage, since 765 is the sum for white. For example, rgb(128,128,128)
    // gives 384*100/765 = 50.
    return (parts[0] + parts[1] + parts[2]) * 100 / 765;
  }

  public static String replace(String text, String oldstr, String newstr)
  {
    String tmp = text;
    int    i, len = oldstr.length();

    i = tmp.indexOf(oldstr);

    // Each search starts again at the beginning of the new string, so text made by one
    // substitution can match again. For example, three spaces with "  " replaced by " " end as a
    // single space.
    while (i >= 0)
    {
      tmp = tmp.substring(0, i) + newstr + tmp.substring(i + len);
      i   = tmp.indexOf(oldstr);
    }

    return tmp;
  }

  private static int interpolate(int first, int second, int ndx, int last)
  {
    // last must not be zero. Worked example: first 80, second 160, ndx 50, last 99 gives pct 50
    // and a result of 120.
    int pct    = ndx * 100 / last;
    int result = first + ((second-first) * pct / 100);

    return result;
  }

  public static Image createGradient(int width, int height, int rgb1, int rgb2)
  {
    Image    image = Image.createImage(width, height);
    Graphics g     = image.getGraphics();
    int[]    c1    = toComponents(rgb1);
    int[]    c2    = toComponents(rgb2);
    int      red, green, blue;

    // Row 0 gets rgb1 exactly and row height-1 gets rgb2. Because interpolate divides by height-1,
    // height must be at least 2.
    for (int i = 0; i < height; i++)
    {
      red   = interpolate(c1[0], c2[0], i, height-1);
      green = interpolate(c1[1], c2[1], i, height-1);
      blue  = interpolate(c1[2], c2[2], i, height-1);

      g.setColor(rgb(red, green, blue));
      g.drawLine(0, i, width - 1, i);
    }

    return image;
  }
}
