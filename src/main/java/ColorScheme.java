/**
 * RGB values read by ListRenderer for the header, question and answer pages.
 */
public final class ColorScheme
{
  public int headerTextColor;
  public int headerBackColor;
  public int questionTextColor;
  public int questionBackColor;
  public int answerTextColor;
  public int answerBackColor;
}
