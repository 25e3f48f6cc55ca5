/*
 * Runs a text search over every question of the book and lists the questions that match. The
 * constructor reads four settings that fix the match mode, where the results go, whether the field
 * is cleared and whether titles are lowercased. run reads the questions in order through
 * BookReader, collects up to 100 matches with short titles, and updates a gauge and a status line.
 * Results then go either into an inline multiple-choice group, where checking an entry opens it,
 * or to a separate SearchResultsList. The UI thread and the search thread share the searching and
 * stopRequested flags.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The search runs on a new thread each time Trova is chosen. setSearching hides Trova during a
 * run, and a Trova chosen while a run is alive is ignored, so only one run can be started.
 */
public final class SearchForm extends Form implements Runnable, CommandListener, ItemCommandListener, ItemStateListener {
    private Mininterno app;
    private TextField searchField = null;
    private StringItem statusItem = new StringItem(null, "");
    private Gauge progressGauge = new Gauge(null, false, 100, 0);
    private ChoiceGroup resultsGroup = null;
    private Command findCommand = new Command("Trova", Command.SCREEN, 1);
    private Command backCommand = new Command("Indietro", Command.BACK, 3);
    /**
     * These two flags record whether the status item and the gauge are in the form, so they are
     * inserted only once and the gauge can be deleted at index 2.
     */
    private boolean statusShown = false;
    private boolean gaugeShown = false;
    private boolean searching = false;
    /**
     * Set on the UI thread when the results group changes during a search, and read by run every
     * 64 questions.
     */
    private boolean stopRequested = false;
    private boolean clearText = false;
    private boolean wordMode = false;
    private boolean inlineResults = false;
    private boolean lowerCase = false;
    /**
     * Kept in step with the result entries: element i is the question behind the i-th inline entry
     * or title.
     */
    private Vector resultQuestions = null;
    private int resultCount = 0;
    private Thread searchThread;

    public SearchForm(Mininterno midlet) {
        super("Ricerca");
        this.app = midlet;
        // Each of these four settings must already be stored, because getValue returns null for a
        // missing key and the call on that null then throws.
        this.clearText = this.app.getSettings().getValue("azztesto", null).compareTo("si") == 0;
        this.wordMode = this.app.getSettings().getValue("modoric", null).compareTo("word") == 0;
        this.inlineResults = this.app.getSettings().getValue("risulric", null).compareTo("normal") == 0;
        this.lowerCase = this.app.getSettings().getValue("carmin", null).compareTo("si") == 0;
        if (this.wordMode) {
            this.searchField = new TextField("Parole da cercare", null, 80, TextField.ANY);
        } else {
            this.searchField = new TextField("Testo da cercare", null, 80, TextField.ANY);
        }
        super.append(this.searchField);
        // The results group exists only in inline mode and stays null otherwise. Every use of it
        // is guarded by inlineResults.
        if (this.inlineResults) {
            this.resultsGroup = new ChoiceGroup("Risultati:", Choice.MULTIPLE);
            super.append(this.resultsGroup);
            this.resultsGroup.setItemCommandListener(this);
        }
        this.searchField.setItemCommandListener(this);
        super.setCommandListener(this);
        super.setItemStateListener(this);
        // Adds both commands; the gauge is not shown yet, so nothing is deleted.
        setSearching(false);
    }

    /**
     * Touching the results during a search only asks the search to stop. Otherwise the first
     * checked entry is opened.
     */
    public final void itemStateChanged(Item item) {
        if (item == this.resultsGroup && this.inlineResults) {
            if (this.searching) {
                this.stopRequested = true;
            } else {
                openSelectedResult();
            }
        }
    }

    public final void commandAction(Command command, Item item) {
        handleCommand(command);
    }

    public final void commandAction(Command command, Displayable displayable) {
        handleCommand(command);
    }

    private void handleCommand(Command command) {
        if (command == this.findCommand && (this.searchThread == null || !this.searchThread.isAlive())) {
            this.searchThread = new Thread(this);
            this.searchThread.start();
        } else if (command == this.backCommand) {
            this.app.showMainMenu();
        }
    }

    private void openSelectedResult() {
        if (!this.inlineResults) return;
        // There are at most 100 results, so 101 slots always cover the group, as getSelectedFlags
        // needs.
        boolean[] flags = new boolean[101];
        int selected = -1;
        this.resultsGroup.getSelectedFlags(flags);
        // Picks the lowest checked index and clears every check, so an entry can be checked again
        // later. With entries 2 and 5 checked, entry 2 opens and both checks are cleared.
        for (int i = 0; i < this.resultCount; i++) {
            if (flags[i]) {
                flags[i] = false;
                if (selected < 0) {
                    selected = i;
                }
            }
        }
        if (selected >= 0) {
            try {
                Question question = (Question) this.resultQuestions.elementAt(selected);
                String[] texts = question.readStrings(this.app.getDoc());
                QuestionScreen questionScreen = new QuestionScreen(this.app, this, texts[0], texts[question.getRightAnswer()], question.getRecordIndex(), question.getPageIndex());
                // The cleared checks are written back only after the question screen is built, so
                // a failed read leaves the checks as they were.
                this.resultsGroup.setSelectedFlags(flags);
                Mininterno.showForm(questionScreen);
            } catch (Exception e) {
            }
        }
    }

    public final void run() {
        boolean interrupted = false;
        boolean tooMany = false;
        // The query is trimmed and lowercased, and each question text is lowercased before
        // matching, so the search ignores case. In exact mode an empty query matches every
        // question, because indexOf("") is 0, so the run stops at the 100 limit.
        String query = this.searchField.getString().trim().toLowerCase();
        if (this.clearText) this.searchField.setString("");
        setSearching(true);
        Book doc = this.app.getDoc();
        int questionCount = doc.getQuestionCount();
        // Lowercase titles need both the user setting and the book's permission.
        boolean lowerCaseTitles = this.lowerCase & doc.isLowercaseAllowed();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String[] words = null;
        Vector titles = null;
        if (this.wordMode) words = ImageUtil.split(query, " ");
        this.statusItem.setText("Ricerca in corso...");
        if (this.inlineResults) this.resultsGroup.deleteAll();
        else titles = new Vector();
        this.progressGauge.setValue(0);
        // The maximum is set to the question count so that value i shows how far the scan has
        // gone.
        this.progressGauge.setMaxValue(questionCount);
        this.resultCount = 0;
        this.resultQuestions = new Vector();
        // Gives the UI thread a chance to show the new status before the scan starts.
        Thread.yield();
        BookReader bookReader;
        int i;
        // If the reader cannot be opened, the error is shown and the commands come back, ending
        // the run.
        try {
            bookReader = new BookReader(doc);
            bookReader.open();
            i = 0;
        } catch (Exception e) {
            this.statusItem.setText("ERRORE NELLA RICERCA: " + e.getMessage());
            setSearching(false);
            return;
        }
        while (i < questionCount) {
            // True when i is 0, 64, 128 and so on. The stop flag and the gauge are handled only
            // there, so a stop takes effect within 64 reads.
            if ((i & 63) == 0) {
                if (this.stopRequested) {
                    interrupted = true;
                    break;
                } else {
                    this.progressGauge.setValue(i);
                    Thread.yield();
                }
            }
            // A question that fails to read or match is skipped silently, but i still moves on, so
            // the loop always ends.
            try {
                bookReader.readNext();
                boolean matches = this.wordMode ? containsAllWords(bookReader.currentText.toLowerCase(), words) : bookReader.currentText.toLowerCase().indexOf(query) >= 0;
                if (matches) {
                    // The 101st match sets tooMany and ends the loop, leaving resultCount at 100.
                    if (this.resultCount >= 100) {
                        tooMany = true;
                        break;
                    }
                    String title;
                    // Texts of 45 characters or less are kept whole; longer ones are cut to 44
                    // characters, trimmed and given "...". With lowercasing, the first character
                    // keeps its case and the rest are lowered, so "CHE COSA" becomes "Che cosa".
                    if (bookReader.currentText.length() <= 45) title = lowerCaseTitles ? bookReader.currentText.substring(0, 1) + bookReader.currentText.substring(1).toLowerCase() : bookReader.currentText;
                    else title = lowerCaseTitles ? bookReader.currentText.substring(0, 1) + bookReader.currentText.substring(0, 44).trim().substring(1).toLowerCase() + "..." : bookReader.currentText.substring(0, 44).trim() + "...";
                    if (this.inlineResults) {
                        this.resultsGroup.append(title, null);
                        // resultCount is still the index of the entry just appended, because it is
                        // incremented later.
                        this.resultsGroup.setFont(this.resultCount, font);
                    } else {
                        titles.addElement("- " + title);
                    }
                    // A copy of the reader's record is stored, not the reader's own record object.
                    this.resultQuestions.addElement(bookReader.getRecord().copy());
                    this.resultCount++;
                }
            } catch (Exception e2) {
            }
            i++;
        }
        // Reached after a break as well as after a full scan, so the reader is closed either way.
        bookReader.close();
        this.progressGauge.setValue(questionCount);
        // Message order: no results, whether the search was stopped or not; then more than 100
        // found; then stopped; then the count.
        if (this.resultCount == 0) {
            if (interrupted) {
                this.statusItem.setText("Ricerca interrotta.");
            } else {
                this.statusItem.setText("Nessun risultato.");
            }
        } else if (tooMany) {
            this.statusItem.setText("Trovati >100 quiz.");
        } else if (interrupted) {
            this.statusItem.setText("Ricerca interrotta.");
        } else {
            this.statusItem.setText("Trovati " + this.resultCount + " quiz.");
        }
        this.searchField.setString(this.searchField.getString());
        if (!interrupted) Thread.yield();
        // The commands come back before any result is opened, so the user can search again or go
        // back.
        setSearching(false);
        if (this.resultCount > 0) {
            if (this.inlineResults) {
                // In inline mode a stopped search acts on the touch that stopped it by opening the
                // checked entry.
                if (interrupted) openSelectedResult();
            } else {
                // In list mode the titles and questions are copied into parallel arrays and shown
                // as a list whose back command returns to this form.
                this.statusItem.setText("");
                String[] titleArray = new String[this.resultQuestions.size()];
                Question[] questionArray = new Question[this.resultQuestions.size()];
                titles.copyInto(titleArray);
                this.resultQuestions.copyInto(questionArray);
                this.resultQuestions = null;
                Mininterno.showForm(new SearchResultsList(this.app, this, titleArray, questionArray));
            }
        }
    }

    /**
     * Returns true when every query word equals some whole word of the text; order and repeats do
     * not matter. An empty word array returns true.
     */
    private static boolean containsAllWords(String text, String[] words) {
        String[] textWords = ImageUtil.splitWords(text);
        for (int i = 0; i < words.length; i++) {
            boolean found = false;
            int j = 0;
            while (j < textWords.length) {
                if (words[i].compareTo(textWords[j]) == 0) {
                    found = true;
                    break;
                }
                j++;
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starting hides both commands, shows the status item at index 1 and the gauge at index 2, and
     * clears the stop flag. Ending restores the commands and removes only the gauge, so the last
     * status message stays visible. Any form error is dropped.
     */
    private void setSearching(boolean active) {
        try {
            if (active) {
                try {
                    removeCommand(this.findCommand);
                } catch (Exception e) {
                }
                try {
                    removeCommand(this.backCommand);
                } catch (Exception e) {
                }
                // Inserting at index 1 moves the results group, which sits just after the text
                // field, down to index 3 once the gauge is also in, so delete(2) always removes
                // the gauge.
                if (!this.statusShown) insert(1, this.statusItem);
                if (!this.gaugeShown) insert(2, this.progressGauge);
                this.gaugeShown = true;
                this.statusShown = true;
                this.searching = true;
                this.stopRequested = false;
                return;
            }
            this.searching = false;
            addCommand(this.findCommand);
            addCommand(this.backCommand);
            if (this.gaugeShown) {
                delete(2);
                this.gaugeShown = false;
            }
        } catch (Exception e) {
        }
    }
}
