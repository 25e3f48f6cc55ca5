/*
 * A read-only form that shows a question and its answer under bold, underlined headings, with an
 * OK command that returns to the screen it came from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class QuestionScreen extends Form implements CommandListener
{
  private Mininterno        midlet;
  private Displayable       previous;
  private Command           okCommand = new Command("OK", Command.OK, 1);

  public QuestionScreen(Mininterno midlet, Displayable previous, String question, String answer,
                        int index, int count)
  {
    // For example, index 3 and count 10 give the title "Quiz n.3/10".
    super("Quiz n." + String.valueOf(index) + "/" + String.valueOf(count));

    this.midlet = midlet;
    this.previous = previous;

    Font tb = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
    Font td = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    StringItem si1 = new StringItem("", "DOMANDA:\n");
    si1.setFont(tb);
    append(si1);

    StringItem si2 = new StringItem("", question + "\n\n");
    si2.setFont(td);
    append(si2);

    StringItem si3 = new StringItem("", "RISPOSTA:\n");
    si3.setFont(tb);
    append(si3);

    StringItem si4 = new StringItem("", answer + "\n\n");
    si4.setFont(td);
    append(si4);

    addCommand(okCommand);
    setCommandListener(this);
  }

  public final void commandAction(Command c, Displayable d)
  {
    if (c == okCommand)
    {
      // Shows the Displayable passed in at construction again. Any other command is ignored.
      Mininterno.showForm(previous); return;
    }
  }
}
