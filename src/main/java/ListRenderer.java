import java.io.IOException;

/**
 * Keeps one header page plus a question page and an answer page per version. All pages are created
 * once and refilled by each setQuestion.
 */
public final class ListRenderer
{
  private Book           doc;
  private int            headerOffset, itemOffset;
  private RenderedPage   header = null;
  private RenderedPage[] questionBlocks, answerBlocks;
  private ColorScheme    metrics;
  private String[]       texts;

  public ListRenderer(Book doc, int headerOffset, int itemOffset, ColorScheme metrics)
  {
    this.doc          = doc;
    this.headerOffset = headerOffset;
    this.itemOffset   = itemOffset;
    this.metrics      = metrics;
    // setQuestion fills every slot, so the versions array passed to it needs at least getVersion()
    // entries.
    questionBlocks    = new RenderedPage[this.doc.getAnswerCount()];
    answerBlocks      = new RenderedPage[this.doc.getAnswerCount()];

    try
    {
      header = Book.createView(headerOffset);

      for (int i = 0; i < this.doc.getAnswerCount(); i++)
      {
        questionBlocks[i] = Book.createView(itemOffset);
        answerBlocks[i]   = Book.createView(itemOffset);
      }
    }
    catch (Exception e)
    {
      // A failure while creating any view leaves header null, and getPage then returns null.
      header = null;
    }
  }

  public final void setQuestion(Question question, int[] versions, boolean sentence)
    throws IOException
  {
    texts = question.readStrings(doc);

    if (sentence)
    {
      String first = texts[0];
      // Keeps the first character and lowercases the rest, so "WHAT IS" becomes "What is".
      texts[0]     = first.substring(0, 1) + first.substring(1).toLowerCase();
    }

    header.setContent(texts[0], 0, metrics.headerBackColor, metrics.headerTextColor);

    for (int i = 0; i < doc.getAnswerCount(); i++)
    {
      int ndx = versions[i];

      // texts[0] is the header, so version ndx reads texts[ndx+1]. Pages are numbered from 1.
      // Question and answer blocks get the same text and differ only in colours.
      questionBlocks[i].setContent(texts[ndx+1], i + 1, metrics.questionBackColor,
                                   metrics.questionTextColor);
      answerBlocks[i].setContent(texts[ndx+1], i + 1, metrics.answerBackColor,
                                 metrics.answerTextColor);
    }
  }

  public final int getWidth()
  {
    return headerOffset;
  }

  public final int getHeight()
  {
    return itemOffset;
  }

  public final RenderedPage getPage()
  {
    return header;
  }

  public final RenderedPage getItem(int ndx)
  {
    return questionBlocks[ndx];
  }

  public final RenderedPage getSelectedItem(int ndx)
  {
    return answerBlocks[ndx];
  }
}
