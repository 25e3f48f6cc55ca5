/*
 * A full-screen menu canvas. Subclasses supply the logo, the item list for each screen name, the
 * option list for each key, and the handling of actions. showNotify loads the logo and the "main"
 * screen. paint draws a logo panel and below it the items that fit, keeping the selection near the
 * middle of the visible rows. keyPressed moves the selection with wraparound, or acts on the
 * selected item according to its type. Option items (type 4) keep their current value in the
 * SettingsStore given to setSettings, so that must be set before one is painted or selected.
 * initDefaults writes the default value for any option whose stored value matches no option.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ItemScreen extends Canvas
{
  private SettingsStore settings;
  private Image         logo;
  private MenuItem[]    items;
  private int           selected = 0;
  private boolean       fullscreenSet = false;
  private String        currentScreen = null;
  /**
   * All of these are derived inside paint. lineY reads lastHeight, so lastHeight must be current
   * before rows are counted.
   */
  private int           scrollTop = 0, maxScroll = 0, visibleCount = 0, lastWidth = 0, lastHeight = 0;
  private Image         background = null;
  private int           backgroundWidth = 0, backgroundHeight = 0;

  public abstract Image loadLogo() throws IOException;

  public abstract MenuItem[] loadItems(String name);

  public abstract MenuItem[] loadOptions(String key);

  public abstract void onAction(String menupointId);

  protected void paint(Graphics g)
  {
    int y = 0, i = 0, w = getWidth(), h = getHeight();
    Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
         bold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_SMALL);
    int fh = font.getHeight();

    // Visible rows are counted again only when the canvas size changes. lastHeight is updated
    // first because lineY depends on it.
    if (w != lastWidth || h != lastHeight)
    {
      lastWidth    = w;
      lastHeight   = h;
      visibleCount = 0;

      // Counts the rows that fit. For example, with height 200 and font height 14, rows start at
      // 85, 101, …, 181. 181 + 18 = 199 still fits, but 197 does not, so visibleCount is 7.
      while ((y = lineY(i, fh)) > 0)
      {
        visibleCount++; i++;
      }
    }

    maxScroll = items.length - visibleCount;

    if (maxScroll < 0)
    {
      maxScroll = 0;
    }

    // Puts the selection in the middle row, then clamps the result. For example, with 7 rows,
    // selected 10 and 12 items: 10 - 3 = 7, but maxScroll is 5, so scrollTop becomes 5.
    scrollTop = selected - ((visibleCount - 1) >> 1);

    if (scrollTop < 0)
    {
      scrollTop = 0;
    }

    if (scrollTop > maxScroll)
    {
      scrollTop = maxScroll;
    }

    // The gradient is rebuilt only on the first paint or after a size change.
    if (background == null || w != backgroundWidth || h != backgroundHeight)
    {
      backgroundWidth = w; backgroundHeight = h;

      background = ImageUtil.createGradient(w, h, ImageUtil.rgb(80, 128, 160),
                                            ImageUtil.rgb(160, 208, 255));
    }

    g.drawImage(background, 0, 0, Graphics.TOP|Graphics.LEFT);
    g.setColor(0, 0, 0);
    g.drawRect(0, 0, w, h);

    g.setColor(255, 255, 255);
    g.fillRoundRect(6, 8, w - 12, 68, 8, 8);

    g.drawImage(logo, (w >> 1), 10, Graphics.TOP|Graphics.HCENTER);

    i = 0;

    for (int ndx = scrollTop; ndx < items.length; ndx++)
    {
      MenuItem item  = items[ndx];
      String   text  = item.text;
               // Rows are counted from scrollTop. lineY returns -1 for the first row that does not
               // fit, which ends the loop.
               y     = lineY(i++, fh);

      if (y <= 0)
      {
        break;
      }

      if (selected == ndx)
      {
        g.setColor(255, 128, 128);
        g.fillRoundRect(6, y - 2, w - 12, fh + 3, 3, 3);
      }

      switch (item.type)
      {
        case 3:
            g.setFont(bold);
            break;

        default:
            g.setFont(font);
            break;
      }

      switch (item.type)
      {
        case 4: // option selector: label plus current value
               // Shows the option whose extra matches the stored value ignoring case. Otherwise it
               // shows the last default option.
               MenuItem[] options = loadOptions(item.target);

               if (options != null)
               {
                 MenuItem found, dflt;
                 String   fval = settings.getValue(item.target, null);

                 found = dflt = null;

                 for (int j = 0; j < options.length; j++)
                 {
                   MenuItem optitem = options[j];

                   if (optitem.isDefault)
                   {
                     dflt = optitem;
                   }

                   if (fval != null)
                   {
                     if (optitem.extra.toLowerCase().compareTo(fval.toLowerCase()) == 0)
                     {
                       found = optitem;
                     }
                   }
                 }

                 if (found == null)
                 {
                   found = dflt;
                 }

                 Font     ff  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                 Font     fv  = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,  Font.SIZE_SMALL);
                 String   fft = text + ": ";
                 int      fst = ff.stringWidth(fft), svt = fv.stringWidth(found.text);
                 // Centres the label and the value as one unit. For example, with w 176 and widths
                 // 60 and 40, fsx = 88 - 50 = 38 and svx = 98.
                 int      fsx = (w >> 1) - (((fst + svt) ) >> 1), svx = fsx + fst;

                 g.setFont(ff);
                 g.setColor(0, 0, 0);
                 g.drawString(fft, fsx, y, Graphics.LEFT|Graphics.TOP);
                 g.setFont(fv);
                 g.setColor(0, 0, 127);
                 g.drawString(found.text, svx, y, Graphics.LEFT|Graphics.TOP);
               }

               break;

      default: g.setColor(0, 0, 0);
               g.drawString(text, (w >> 1), y, Graphics.HCENTER|Graphics.TOP);
               break;
      }
    }
  }

  /**
   * Rows start at y 85, below the white logo panel that spans y 8 to 76, and are height+2 apart.
   * -1 means the row's bottom plus a 4-pixel margin reaches lastHeight.
   */
  private int lineY(int index, int height)
  {
    int y = 85 + (index * (height + 2));

    if ((y + height + 4) >= lastHeight)
    {
      y = -1;
    }

    return y;
  }

  /**
   * Runs each time the canvas is shown, so the logo is reloaded and the menu goes back to "main"
   * with the first item selected. Full-screen mode is set only once.
   */
  protected void showNotify()
  {
    try
    {
      logo = loadLogo();
    }
    catch (Exception e)
    {
      logo = null;
    }

    showScreen("main");

    if (!fullscreenSet)
    {
      setFullScreenMode(true);

      fullscreenSet = true;
    }
  }

  protected void keyPressed(int keyCode)
  {
    int ga = getGameAction(keyCode);

    switch (ga)
    {
      case Canvas.UP:
           // UP on the first item wraps to the last one, and DOWN on the last wraps to the first.
           if (selected > 0)
           {
             selected--;
           }
           else
           {
             selected = items.length - 1;
           }
           repaint();
           break;

      case Canvas.DOWN:
           if (selected < (items.length - 1))
           {
             selected++;
           }
           else
           {
             selected = 0;
           }
           repaint();
           break;

      case Canvas.FIRE:
           MenuItem selitem = items[selected];

           // Type 1 passes target to onAction. Types 2 and 3 pass value both to onAction and to
           // showScreen. Type 4 uses target as its settings key.
           switch (selitem.type)
           {
             case 1: // action
                  onAction(selitem.target);
                  break;

             case 2: // switch to another screen
             case 3:
                  onAction(selitem.value);
                  showScreen(selitem.value);
                  repaint();
                  break;

             case 4: // cycle to the next option
                  MenuItem[] options = loadOptions(selitem.target);

                  if (options != null)
                  {
                    int foff, doff;
                    String fval = settings.getValue(selitem.target, null);

                    foff = doff = -1;

                    for (int i = 0; i < options.length; i++)
                    {
                      MenuItem item = options[i];

                      if (item.isDefault)
                      {
                        doff = i;
                      }

                      if (fval != null)
                      {
                        if (item.extra.toLowerCase().compareTo(fval.toLowerCase()) == 0)
                        {
                          foff = i;
                        }
                      }
                    }

                    // An unmatched stored value counts as the last default option.
                    if (foff < 0)
                    {
                      foff = doff;
                    }

                    // Moves to the next option with wraparound, so index 2 of 3 goes to 0. The
                    // next option is stored whether or not it is the default.
                    foff = (foff < options.length - 1) ? (foff + 1) : 0;

                    settings.setValue(selitem.target, options[foff].extra);

                    repaint();
                  }

                  break;
           }
           break;
    }

    // The key is passed on to Canvas after the menu has handled it.
    super.keyPressed(keyCode);
  }

  protected final void setSettings(SettingsStore settings)
  {
    this.settings = settings;
  }

  protected final void initDefaults(String screen)
  {
    MenuItem[] items = loadItems(screen);

    for (int i = 0; i < items.length; i++)
    {
      MenuItem item = items[i];

      if (item.type == 4)
      {
        MenuItem[] options = loadOptions(item.target);

        if (options != null)
        {
          MenuItem found, dflt;
          String   fval = settings.getValue(item.target, null);

          found = dflt = null;

          for (int j = 0; j < options.length; j++)
          {
            MenuItem optitem = options[j];

            if (optitem.isDefault)
            {
              dflt = optitem;
            }

            if (fval != null)
            {
              if (optitem.extra.toLowerCase().compareTo(fval.toLowerCase()) == 0)
              {
                found = optitem;
              }
            }
          }

          // Only an unmatched or absent value is overwritten, because the match ignores case. For
          // example, a stored "ON" matches an option whose extra is "on" and is kept.
          if (found == null)
          {
            settings.setValue(item.target, dflt.extra);
          }
        }
      }
    }
  }

  private void showScreen(String screen)
  {
    currentScreen = screen;
    items         = loadItems(screen);
    // scrollTop is worked out again from selection 0 on the next paint.
    selected      = 0;
  }
}
