/*
 * A word-wrapped text block, optionally with a number prefix, drawn into an image of its own.
 * setContent invalidates it. Rendering runs in two passes: getHeight only measures, while getImage
 * measures first and then draws into an image of exactly the measured height. An old image is
 * reused when it is tall enough.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RenderedPage
{
  private int    width, height, number, foreColor, backColor;
  private String text;
  private Image  image;
  private boolean valid;

  public RenderedPage(int width)
  {
    this.width = width;
    image      = null;

    setContent(null, 0, 0xFFFFFF, 0x000000);
  }

  public final void setContent(String text, int number, int bc, int fc)
  {
    // Clearing valid and height forces the next getHeight or getImage to measure again. The old
    // image is kept for reuse if it is tall enough.
    valid       = false;
    height      = 0;
    this.text   = text;
    this.number = number;
    this.backColor = bc;
    this.foreColor = fc;
  }

  public final int getHeight()
  {
    render(false);

    return height;
  }

  public final Image getImage()
  {
    render(false);
    render(true);

    return image;
  }

  // Without drawPixels only the height is measured; with it the text is drawn into the image.
  private void render(boolean drawPixels)
  {
    // A page that has already been drawn is returned unchanged.
    if (valid && image != null && height > 0)
    {
      return;
    }

    // The height is already known, so a measuring pass has nothing left to do.
    if (height > 0 && drawPixels == false)
    {
      return;
    }

    Image    pic      = null;
    Graphics g        = null;
    Font     font     = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    int      h        = font.getHeight();
    int      lineX, lineY, indent;
    String[] words    = ImageUtil.split(text, " ");

    lineX  = lineY = 0;
    indent = 1;

    // Drawing needs a height, so a page that has not been measured only measures.
    if (drawPixels && height <= 0)
    {
      drawPixels = false;
    }

    if (drawPixels)
    {
      // A reused image taller than height is filled only down to height. The rows below keep their
      // old pixels.
      if (image == null || image.getHeight() < height)
      {
        String error = "?";

        try
        {
          pic = Image.createImage(width, height);
        }
        catch (Exception e)
        {
          error = e.getMessage();
        }

        // The image size and the error message are passed to Mininterno.crash.
        if (pic == null)
        {
          Mininterno.crash("Errore creazione bitmap " + String.valueOf(width) +
                                                  "x" + String.valueOf(height) + ": " + error);
        }
      }
      else
      {
        pic = image;
      }

      g = pic.getGraphics();
      g.setColor(backColor);
      g.fillRect(0, 0, width, height);
      g.setColor(foreColor);
      g.setFont(font);
    }

    if (number > 0)
    {
      // numbered entries get a "n)" prefix on their own line and indented text
      indent = font.stringWidth("W)") + 1;

      if (drawPixels)
      {
        char c = (char)('1' + number - 1);

        g.drawString(c + ")", 1, 1, Graphics.LEFT|Graphics.TOP);
      }

      // lineY holds the bottom of the current line. A numbered page starts with lineY = h, so its
      // first word gets a leading space and sits beside the prefix.
      lineY += h;
    }

    lineX = indent;

    for (int i = 0; i < words.length; i++)
    {
      String text = words[i];
      int    width;
      boolean newLine;

      newLine = false;

      // On an unnumbered page, the first word starts line one and has no leading space.
      if (lineY == 0)
      {
        newLine = true;
      }
      else
      {
        text = " " + text;
      }

      width = font.stringWidth(text);

      // Wraps when the word would pass width-1. A single word wider than the page still gets a
      // line of its own and runs past the edge.
      if (lineX + width > this.width - 1)
      {
        newLine = true;
      }

      if (newLine)
      {
        lineY += h;
        lineX  = indent;

        if (text.charAt(0) == ' ')
        {
          text  = text.substring(1);
          width = font.stringWidth(text);
        }
      }

      if (drawPixels)
      {
        // Since lineY is the bottom of the line, the text is drawn at its top plus 1.
        g.drawString(text, lineX, lineY - h + 1, Graphics.LEFT|Graphics.TOP);
      }

      lineX += width;
    }

    // The height is lines times h, plus 1. For example, 3 lines with h = 14 give 43.
    lineY++;

    height = lineY;
    image  = pic;
    valid  = true;
  }
}
