import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SearchResultsList extends List implements CommandListener {
    private Mininterno app = null;
    private Displayable parentScreen;
    private Command okCommand;
    private Command backCommand;
    private Question[] questions;

    /**
     * results and searchResults are parallel: the title at index i belongs to the question at
     * index i. The list is IMPLICIT, so selecting an item fires SELECT_COMMAND.
     */
    public SearchResultsList(Mininterno midlet, Displayable parentScreen, String[] results, Question[] searchResults) {
        super("Trovati " + results.length + " quiz", List.IMPLICIT, results, null);
        this.okCommand = new Command("OK", Command.ITEM, 0);
        this.backCommand = new Command("Indietro", Command.BACK, 0);
        this.questions = null;
        super.setCommandListener(this);
        super.addCommand(this.okCommand);
        super.addCommand(this.backCommand);
        this.app = midlet;
        this.parentScreen = parentScreen;
        this.questions = searchResults;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand || command == List.SELECT_COMMAND) {
            try {
                int selectedIndex = super.getSelectedIndex();
                Question question = this.questions[selectedIndex];
                String[] texts = question.readStrings(this.app.getDoc());
                // Element 0 of the texts is the question and the answer sits at getRightAnswer().
                // Any failure is dropped and the list stays shown.
                QuestionScreen questionScreen = new QuestionScreen(this.app, this, texts[0], texts[question.getRightAnswer()], question.getRecordIndex(), question.getPageIndex());
                Mininterno.showForm(questionScreen);
            } catch (Exception e) {
            }
        } else if (command == this.backCommand) {
            Mininterno.showForm(this.parentScreen);
        }
    }
}
