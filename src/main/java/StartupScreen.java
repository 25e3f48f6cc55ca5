/*
 * A splash canvas. showNotify starts a thread running run, which paints a gradient and a title,
 * then creates the face images, the settings and the book and hands each to the midlet. It prints
 * a progress line before each stage and finally calls showMainMenu. If loading the book fails, the
 * message is shown for five seconds and startup goes on without calling setDoc. drawText writes
 * each line below the last and flushes it to the screen at once.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class StartupScreen extends GameCanvas implements Runnable
{
  private int                lineY    = 0;
  private Graphics           graphics = getGraphics();
  private Mininterno         midlet;
  private volatile Thread    thread;

  public StartupScreen(Mininterno midlet, boolean suppressKeyEvents)
  {
    super(suppressKeyEvents);

    this.midlet = midlet;
  }

  protected final void showNotify()
  {
    // Each showNotify starts a new thread. run never reads this field, so clearing it in
    // hideNotify does not stop a startup that is already running.
    thread = new Thread(this);

    thread.start();
  }

  protected final void hideNotify()
  {
    thread = null;
  }

  public final void run()
  {
    Image image = ImageUtil.createGradient(getWidth(), getHeight(), ImageUtil.rgb(128, 192, 255),
                                           ImageUtil.rgb(255, 255, 255));

    graphics.drawImage(image, 0, 0, Graphics.LEFT|Graphics.TOP);

    drawText("Mininterno.net", true);
    drawText("ATA - AA " + midlet.getVersion(), true);

    // Leaves a 12-pixel gap between the title lines and the progress lines.
    lineY += 12;

    drawText("Loading resources...", false);

    FaceImages resources = new FaceImages(this);

    midlet.setResources(resources);

    SettingsStore settings = new SettingsStore(this);

    midlet.setSettings(settings);

    drawText("Loading data...", false);

    try
    {
      Book archive = Book.load("/data/archive.mobi", this);

      midlet.setDoc(archive);
    }
    catch (Exception x)
    {
      drawText("FAILED: " + x.getMessage(), false);

      sleepSeconds(5);
    }

    drawText("Starting application...", false);

    sleepSeconds(1);

    midlet.showMainMenu();
  }

  private static void sleepSeconds(int seconds)
  {
    try
    {
      // Waits seconds * 1000 milliseconds. An interruption simply ends the wait early.
      Thread.sleep(seconds * 1000);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Public, so code other than run can add a progress line below the last one.
   */
  public final void showStatus(String message)
  {
    drawText(message, false);
  }

  private void drawText(String text, boolean center)
  {
    Font font;
    int  half = 0;

    if (center)
    {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
      graphics.setFont(font);
      graphics.setColor(0x000000);
      graphics.drawString(text, getWidth() >> 1, lineY, Graphics.HCENTER|Graphics.TOP);
    }
    else
    {
      font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      graphics.setFont(font);
      graphics.setColor(0x000000);
      // half is 0, so progress lines start at the left edge.
      graphics.drawString(text, half, lineY, Graphics.LEFT|Graphics.TOP);
    }

    lineY += font.getHeight();

    // GameCanvas draws off screen, so each line only appears once it is flushed.
    flushGraphics();

    Thread.yield();
  }
}
