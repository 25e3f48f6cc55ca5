/*
 * Drives the running program through the user's jobs with key presses and screen commands, using
 * the MidletHarness base class. Each test starts from the main menu, and a test that enters a quiz
 * returns there by pressing 9. Private fields are read by reflection to check state that is not
 * visible on screen, such as the drawn question numbers, the current highlight and the stored
 * settings. Work the program does on its own threads is awaited by polling a condition.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** One test a job of the program, each run as a user runs it: from the main menu, with the keys. */
public class JobsTest extends MidletHarness {

    @Test
    public void startLoadsImagesSettingsAndBookThenShowsTheMainMenu() {
        // Start-up is over only when the main menu is current, and the images, the book and the
        // settings are loaded by then.
        MenuForm menu = waitFor(MenuForm.class);
        assertEquals(485, midlet.getDoc().getQuestionCount());
        assertNotNull(midlet.getResources().faceMid1);
        assertNotNull(field(menu, "logo"));
        assertEquals("Nuovo test casuale", items(menu)[0].text);
        // The main menu has seven entries, at indices 0..6.
        assertEquals("Esci", items(menu)[6].text);
        // The menu stores the default of every option it shows.
        assertEquals("chiari", midlet.getSettings().getValue("colori", null));
        assertEquals("word", midlet.getSettings().getValue("modoric", null));
    }

    @Test
    public void menuArrowsWrapFireFollowsLinksAndBackReturns() {
        MenuForm menu = waitFor(MenuForm.class);
        // UP from the first entry moves the selection to the last entry, 6, and DOWN from there
        // moves it back to 0.
        action(Canvas.UP);
        waitUntil("UP to wrap to the last entry", () -> selected(menu) == 6);
        action(Canvas.DOWN);
        waitUntil("DOWN to wrap to the first entry", () -> selected(menu) == 0);
        choose("Nuovo test per argomento");
        choose("MISURE E CONVERSIONI");
        // The same MenuForm object changes its items in place, so the wait is for the text and not
        // for a new screen.
        waitUntil("the test sizes", () -> items(menu)[0].text.equals("Test di 15 domande"));
        // MISURE E CONVERSIONI is topic 2, and the menu stores the chosen topic's id.
        assertEquals(2, midlet.mopt_IndiceArgomento);
        choose("< Indietro");
        choose("< Indietro");
        waitUntil("the main page", () -> items(menu)[0].text.equals("Nuovo test casuale"));
        // The first back returns to the topic list and the second to the main page. Leaving the
        // topic list resets the topic to -1, the value meaning the whole book.
        assertEquals(-1, midlet.mopt_IndiceArgomento);
    }

    /**
     * Opens a random test when topic is null, or else a test on the named topic, with the given
     * size taken from the size list.
     */
    private static QuizCanvas startTest(String topic, int size) {
        if (topic == null) {
            choose("Nuovo test casuale");
        } else {
            choose("Nuovo test per argomento");
            choose(topic);
        }
        choose("Test di " + size + " domande");
        QuizCanvas quiz = waitFor(QuizCanvas.class);
        // Returns only once the canvas has both its shuffler and its item offsets, so callers can
        // read them at once.
        waitUntil("the questions", () -> field(quiz, "quiz") != null && field(quiz, "itemOffsets") != null);
        return quiz;
    }

    /**
     * Reads the drawn numbers out of the shuffler and checks their count, their range and that
     * none repeats.
     */
    private static int[] drawn(QuizCanvas quiz, int size, int first, int last) {
        QuestionShuffler shuffler = (QuestionShuffler) field(quiz, "quiz");
        int[] numbers = (int[]) field(shuffler, "questions");
        assertEquals(size, numbers.length);
        Set<Integer> seen = new HashSet<Integer>();
        for (int n : numbers) {
            assertRange(n, first, last);
            assertTrue("drawn twice: " + n, seen.add(n));
        }
        return numbers;
    }

    /**
     * The 9 key leaves a running test, and the call returns once the main menu is current again.
     */
    private static void leaveWithNine() {
        press(Canvas.KEY_NUM9);
        waitFor(MenuForm.class);
    }

    @Test
    public void randomTestDrawsItsSizeFromTheWholeBook() {
        QuizCanvas quiz = startTest(null, 15);
        int[] numbers = drawn(quiz, 15, 1, 485);
        boolean outsideFirstTopic = false;
        for (int n : numbers) {
            // The first topic ends at 160, so any number past it shows the draw is not confined to
            // one topic.
            outsideFirstTopic |= n > 160;
        }
        assertTrue(outsideFirstTopic);
        // The first question shown is the first one drawn.
        assertEquals(numbers[0], ((Question) field(quiz, "currentQuestion")).getRecordIndex());
        leaveWithNine();
    }

    @Test
    public void topicTestDrawsOnlyFromThatTopic() {
        QuizCanvas quiz = startTest("MOLTIPLICAZIONI E DIVISIONI", 150);
        // This topic spans 316..485, 170 questions, and 150 of them are drawn.
        drawn(quiz, 150, 316, 485);
        Question shown = (Question) field(quiz, "currentQuestion");
        // The topic's id is 3, which is also its 1-based place in the book.
        assertEquals(3, shown.getPageIndex());
        assertEquals("MOLTIPLICAZIONI E DIVISIONI", midlet.getDoc().getPageById(shown.getPageIndex()).getName());
        leaveWithNine();
    }

    private static int currentIndex(QuizCanvas quiz) {
        return ((Integer) field(quiz, "currentIndex")).intValue();
    }

    /** The 0-based place on screen of the right answer of the question shown. */
    private static int rightPlace(QuizCanvas quiz) {
        // questionOrder maps each place on screen to a 0-based answer index, while getRightAnswer
        // is 1-based. For example, a right answer of 3 is index 2, and with order {1,3,2,0} the
        // method returns place 2.
        int[] order = (int[]) field(quiz, "questionOrder");
        int right = ((Question) field(quiz, "currentQuestion")).getRightAnswer() - 1;
        for (int i = 0; i < 4; i++) {
            if (order[i] == right) {
                return i;
            }
        }
        throw new AssertionError("right answer not shown");
    }

    /** Highlights the answer at place with its digit key, then confirms it with a second press. */
    private static void answer(QuizCanvas quiz, int place) {
        // The first press of a digit only moves the highlight, and a press on the already
        // highlighted place confirms the answer. The first press is skipped when that place is
        // already highlighted.
        if (currentIndex(quiz) != place) {
            press(Canvas.KEY_NUM1 + place);
            waitUntil("the highlight", () -> currentIndex(quiz) == place);
        }
        press(Canvas.KEY_NUM1 + place);
    }

    @Test
    public void answeringCountsRightAndWrongAndEndsOnTheMenu() {
        QuizCanvas quiz = startTest(null, 15);
        QuestionShuffler score = (QuestionShuffler) field(quiz, "quiz");
        int last = 0;
        for (int k = 0; k < 15; k++) {
            int question = k;
            // The shuffler's currentIndex counts the questions, which is different from the
            // canvas's currentIndex, the highlighted place.
            waitUntil("question " + k, () -> score.currentIndex == question);
            // A highlight that differs from the last question's and from 0 shows the loop runs.
            int probe = last == 1 ? 2 : 1;
            press(Canvas.KEY_NUM1 + probe);
            waitUntil("the question to take keys", () -> currentIndex(quiz) == probe);
            int right = rightPlace(quiz);
            // Only question 1 is answered wrongly, one place past the right answer modulo 4; a
            // right answer at place 3 gives place 0. That makes 14 right and 1 wrong.
            answer(quiz, k == 1 ? (right + 1) % 4 : right);
            waitUntil("the answer to count", () -> score.correctCount + score.wrongCount == question + 1);
            last = currentIndex(quiz);
            // After an answer, the highlight moves to the right answer, even when the chosen
            // answer was wrong.
            assertEquals(right, last);
            // FIRE moves on to the next question. After the last question it instead opens the
            // result screen.
            if (k < 14) {
                action(Canvas.FIRE);
            }
        }
        assertEquals(14, score.correctCount);
        assertEquals(1, score.wrongCount);
        action(Canvas.FIRE);
        // The result screen closes by itself after ten seconds.
        waitFor(MenuForm.class);
        // Once the test ends and the menu is shown again, the game thread is cleared.
        assertEquals(null, field(quiz, "gameThread"));
    }

    @Test
    public void sevenShowsProgressAndNineThereLeavesTheTest() {
        QuizCanvas quiz = startTest(null, 15);
        press(Canvas.KEY_NUM2);
        waitUntil("the question to take keys", () -> currentIndex(quiz) == 1);
        // Hidden by another screen, as by a call, and shown again, the test goes on.
        display().getDisplay().setCurrent(new Form("Chiamata"));
        waitUntil("the test to be hidden", () -> !((Boolean) field(quiz, "visible")).booleanValue());
        display().getDisplay().setCurrent(quiz);
        assertSame(quiz, waitFor(QuizCanvas.class));
        // The 3 key still moves the highlight after the canvas is shown again, so the test went
        // on.
        press(Canvas.KEY_NUM3);
        waitUntil("the question to take keys again", () -> currentIndex(quiz) == 2);
        press(Canvas.KEY_NUM7);
        // The progress overlay pressed with 7 moves boxY past 2 once it is drawn.
        waitUntil("the progress overlay", () -> ((Integer) field(quiz, "boxY")).intValue() > 2);
        leaveWithNine();
    }

    private static String setting(String key) {
        return midlet.getSettings().getValue(key, null);
    }

    /** Cycles an option with FIRE the given number of times. */
    private static void cycle(String label, String key, int times) {
        // Each FIRE must change the stored value, and the loop waits for that change before the
        // next press, so each press is counted once.
        for (int i = 0; i < times; i++) {
            String before = setting(key);
            choose(label);
            waitUntil(key + " to change", () -> !setting(key).equals(before));
        }
    }

    /** Cycles Colori the given number of times and the three yes/no options once each. */
    private static void cycleGeneralOptions(int colours, String colori, String yesNo) {
        // Opens the general options, cycles each option, checks the stored values and goes back to
        // the main menu.
        choose("Opzioni generali");
        cycle("Colori", "colori", colours);
        cycle("Effetti grafici", "effetti", 1);
        cycle("Risposte casuali", "risprandom", 1);
        cycle("Caratteri minuscoli", "carmin", 1);
        assertEquals(colori, setting("colori"));
        assertEquals(yesNo, setting("effetti"));
        assertEquals(yesNo, setting("risprandom"));
        assertEquals(yesNo, setting("carmin"));
        choose("< Indietro");
    }

    @Test
    public void generalOptionsCycleAreStoredAndUsedByTheTest() {
        // One step from the defaults turns chiari into standard and each si into no.
        cycleGeneralOptions(1, "standard", "no");

        QuizCanvas quiz = startTest(null, 15);
        assertFalse(((Boolean) field(quiz, "effectsEnabled")).booleanValue());
        ColorScheme colours = (ColorScheme) field(quiz, "colorScheme");
        // These are the colours of the standard scheme, the same ones Theme.fromName gives for an
        // unknown name.
        assertEquals(0xC0C0C0, colours.itemBackColor);
        assertEquals(0xFFFF7F, colours.selectedItemBackColor);
        int[] order = (int[]) field(quiz, "questionOrder");
        for (int i = 0; i < 4; i++) {
            // With random answers off, each answer stays in its place, so the place-to-answer
            // order is the identity.
            assertEquals(i, order[i]);
        }
        String[] texts = (String[]) field(field(quiz, "listRenderer"), "texts");
        // With lowercase off, the text is shown all in capitals.
        assertEquals(texts[0].toUpperCase(), texts[0]);
        leaveWithNine();

        // Cycling on wraps around to the first choices, the defaults.
        cycleGeneralOptions(5, "chiari", "si");
        // The five further steps make six Colori steps in all, which bring the value back to
        // chiari, and one more step brings each yes/no option back to si.
        quiz = startTest(null, 15);
        assertTrue(((Boolean) field(quiz, "effectsEnabled")).booleanValue());
        texts = (String[]) field(field(quiz, "listRenderer"), "texts");
        // With lowercase on, only the first character keeps its case and the rest are shown in
        // lower case.
        assertEquals(texts[0].charAt(0) + texts[0].substring(1).toLowerCase(), texts[0]);
        leaveWithNine();
    }

    /**
     * Types the text into the form's first field and runs Trova. It waits first for a new search
     * thread, then for that thread to end, so the old thread is never mistaken for the new one.
     */
    private static SearchForm search(SearchForm form, String text) {
        Object before = field(form, "searchThread");
        ((TextField) form.get(0)).setString(text);
        command("Trova");
        waitUntil("the search to run", () -> field(form, "searchThread") != before);
        waitUntil("the search to end", () -> !((Thread) field(form, "searchThread")).isAlive());
        return form;
    }

    private static String status(SearchForm form) {
        return ((StringItem) field(form, "statusItem")).getText();
    }

    private static void cycleSearchOptions(String clear, String mode, String list) {
        choose("Opzioni ricerca");
        cycle("Azzera testo", "azztesto", 1);
        cycle("Modo ricerca", "modoric", 1);
        cycle("Lista risultati", "risulric", 1);
        assertEquals(clear, setting("azztesto"));
        assertEquals(mode, setting("modoric"));
        assertEquals(list, setting("risulric"));
        choose("< Indietro");
    }

    @Test
    public void searchOptionsCycleAreStoredAndUsedByTheSearch() {
        // One step from the defaults no, word and modal.
        cycleSearchOptions("si", "exact", "normal");
        choose("Ricerca");
        SearchForm form = waitFor(SearchForm.class);
        assertEquals("Testo da cercare", form.get(0).getLabel());
        // In exact mode the words are matched in their given order, so the reversed text below
        // finds nothing.
        search(form, "gradi fahrenheit");
        assertEquals("Trovati 5 quiz.", status(form));
        // With the clearing option on, the text field is emptied after the search.
        assertEquals("", ((TextField) form.get(0)).getString());
        ChoiceGroup results = (ChoiceGroup) field(form, "resultsGroup");
        // The normal list option shows the results inside the form instead of opening a separate
        // list.
        assertEquals(5, results.size());
        search(form, "fahrenheit gradi");
        assertEquals("Nessun risultato.", status(form));
        command("Indietro");

        // Cycling on wraps around to the defaults.
        cycleSearchOptions("no", "word", "modal");
    }

    @Test
    public void searchFindsByWordsStopsPastHundredAndOpensTheRightAnswer() {
        choose("Ricerca");
        SearchForm form = waitFor(SearchForm.class);
        // In the default word mode, the words match in any order and in any case.
        search(form, "zebra");
        assertEquals("Nessun risultato.", status(form));
        search(form, "Fahrenheit GRADI");
        List list = waitFor(SearchResultsList.class);
        assertEquals(5, list.size());
        command("OK");
        Form shown = waitFor(QuestionScreen.class);
        // Item 1 of the question screen holds the question and item 3 holds the right answer.
        String question = ((StringItem) shown.get(1)).getText().trim();
        String answer = ((StringItem) shown.get(3)).getText().trim();
        int celsius = Integer.parseInt(question.replaceAll("[^-0-9]", ""));
        assertEquals((celsius * 9 / 5 + 32) + " \u00b0F", answer);
        command("OK");
        // OK returns to the same list object, and Indietro then to the same form.
        assertSame(list, waitFor(SearchResultsList.class));
        command("Indietro");
        assertSame(form, waitFor(SearchForm.class));
        search(form, "quanto");
        // A word this common matches more than 100 questions, and the list stops at 100.
        assertEquals(100, waitFor(SearchResultsList.class).size());
        command("Indietro");
        waitFor(SearchForm.class);
        command("Indietro");
        waitFor(MenuForm.class);
    }

    @Test
    public void aboutOpensAndOkReturnsToTheMenu() {
        choose("Informazioni");
        waitFor(AboutScreen.class);
        command("OK");
        waitFor(MenuForm.class);
    }
}
