/**
 * RGB values read by ListRenderer for the header, answer and selected answer pages.
 */
public final class ColorScheme
{
  public int headerTextColor;
  public int headerBackColor;
  public int itemTextColor;
  public int itemBackColor;
  public int selectedItemTextColor;
  public int selectedItemBackColor;
}
