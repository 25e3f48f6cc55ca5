/*
 * Shows an information form holding a plain text block and a hyperlink item under one OK command;
 * the form is its own command listener, so any command on it hands control back to the midlet's
 * main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen extends Form implements CommandListener {
  private Mininterno midlet;
  
  public AboutScreen(Mininterno midlet) {
    super("Quizsito.example");
    this.midlet = midlet;
    // The text is built by appending pieces in order, and the lone blank-line piece separates the
    // credit sentence from the closing invitation.
    String s = "";
    s += "Quizsito.example ";
    s += "ATA - AA" + " ";
    s += "\u00e8 un software creato e distribuito da Studio Esempio.\n";
    s += "\n";
    s += "Tutti i diritti riservati. ";
    s += "Per ulteriori informazioni, visitare il sito:\n";
    StringItem si1 = new StringItem("", s, Item.PLAIN);
    StringItem si2 = new StringItem("", "http://www.quizsito.example", Item.HYPERLINK);
    Command cm1 = new Command("OK", Command.SCREEN, 1);
    append(si1); append(si2);
    addCommand(cm1);
    setCommandListener(this);
  }
  
  public final void commandAction(Command c, Displayable d) {
    // l'unico comando possibile torna al menu principale
	  midlet.showMainMenu();
  }
}
