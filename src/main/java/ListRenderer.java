import java.io.IOException;

/**
 * Keeps one header page plus a plain and a selected page per answer. All pages are created
 * once and refilled by each setQuestion.
 */
public final class ListRenderer
{
  private Book           doc;
  private int            headerWidth, itemWidth;
  private RenderedPage   header = null;
  private RenderedPage[] itemBlocks, selectedItemBlocks;
  private ColorScheme    colors;
  private String[]       texts;

  public ListRenderer(Book doc, int headerWidth, int itemWidth, ColorScheme colors)
  {
    this.doc          = doc;
    this.headerWidth  = headerWidth;
    this.itemWidth    = itemWidth;
    this.colors       = colors;
    // setQuestion fills every slot, so the order array passed to it needs at least getAnswerCount()
    // entries.
    itemBlocks         = new RenderedPage[this.doc.getAnswerCount()];
    selectedItemBlocks = new RenderedPage[this.doc.getAnswerCount()];

    try
    {
      header = Book.createView(headerWidth);

      for (int i = 0; i < this.doc.getAnswerCount(); i++)
      {
        itemBlocks[i]         = Book.createView(itemWidth);
        selectedItemBlocks[i] = Book.createView(itemWidth);
      }
    }
    catch (Exception e)
    {
      // A failure while creating any view leaves header null, and getHeader then returns null.
      header = null;
    }
  }

  public final void setQuestion(Question question, int[] order, boolean sentence)
    throws IOException
  {
    texts = question.readStrings(doc);

    if (sentence)
    {
      String first = texts[0];
      // Keeps the first character and lowercases the rest, so "WHAT IS" becomes "What is".
      texts[0]     = first.substring(0, 1) + first.substring(1).toLowerCase();
    }

    header.setContent(texts[0], 0, colors.headerBackColor, colors.headerTextColor);

    for (int i = 0; i < doc.getAnswerCount(); i++)
    {
      int ndx = order[i];

      // texts[0] is the header, so answer ndx reads texts[ndx+1]. Pages are numbered from 1.
      // Plain and selected blocks get the same text and differ only in colours.
      itemBlocks[i].setContent(texts[ndx+1], i + 1, colors.itemBackColor,
                               colors.itemTextColor);
      selectedItemBlocks[i].setContent(texts[ndx+1], i + 1, colors.selectedItemBackColor,
                                       colors.selectedItemTextColor);
    }
  }

  public final int getHeaderWidth()
  {
    return headerWidth;
  }

  public final int getItemWidth()
  {
    return itemWidth;
  }

  public final RenderedPage getHeader()
  {
    return header;
  }

  public final RenderedPage getItem(int ndx)
  {
    return itemBlocks[ndx];
  }

  public final RenderedPage getSelectedItem(int ndx)
  {
    return selectedItemBlocks[ndx];
  }
}
