/*
 * Checks the question book loaded from one archive file against its known content, with no
 * emulator running. The book is loaded once and shared by every test. The tests cover the header
 * counts and flags, the three topic ranges, one record decoded from raw bytes, and the strings of
 * all 485 entries. They also check that the sequential reader returns the same records in order,
 * and that the shuffler draws without repeats within the book or within one topic's range.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The question book: header, topics, index records, strings, the sequential reader and the draw. */
public class BookRulesTest {
    /**
     * Loaded once by load() before any test runs, and only read afterwards, so the tests do not
     * depend on their order.
     */
    private static Book book;

    @BeforeClass
    public static void load() throws Exception {
        book = Book.load("/data/archive.mobi", null);
    }

    @Test
    public void loadReadsHeaderFlagsAndTopicRanges() {
        // Three topics, four answers per question and 485 questions. These are the numbers the
        // topic and shuffler checks below rely on.
        assertEquals(3, book.getPageCount());
        assertEquals(4, book.getAnswerCount());
        assertEquals(485, book.getQuestionCount());
        assertTrue(book.isLowercaseAllowed());
        assertFalse(book.isRandomAnswersForced());
        // Each index record takes 11 bytes, the length of the raw record decoded in
        // questionRecordDecodesLittleEndianFields.
        assertEquals(11 * 485, book.getDataLength());
        String[] names = {"ADDIZIONI E SOTTRAZIONI", "MISURE E CONVERSIONI", "MOLTIPLICAZIONI E DIVISIONI"};
        // The ranges are 1-based, inclusive and back to back, and together they cover 1..485: 160,
        // 155 and 170 questions.
        int[] starts = {1, 161, 316};
        int[] ends = {160, 315, 485};
        for (int i = 0; i < 3; i++) {
            Page page = book.getPage(i);
            assertEquals(names[i], page.getName());
            assertEquals(i + 1, page.getId());
            assertEquals(starts[i], page.getStart());
            assertEquals(ends[i], page.getEnd());
            // Topic ids are 1-based, so getPageById(i + 1) must return the same page as
            // getPage(i).
            assertEquals(page, book.getPageById(page.getId()));
        }
    }

    @Test
    public void questionRecordDecodesLittleEndianFields() {
        Question q = new Question();
        // Each field is read low byte first. For example, 0x2C,0x01 gives 0x012C = 300, and
        // 0x10,0x20,0x01 gives the offset 0x012010.
        q.load(new byte[] {0x2C, 0x01, 0x02, 0x00, 3, 0, 0x10, 0x20, 0x01, 0, (byte) 0x9A});
        assertEquals(300, q.getRecordIndex());
        assertEquals(2, q.getPageIndex());
        assertEquals(3, q.getRightAnswer());
        assertEquals(0x012010, q.getOffset());
        assertEquals(0x9A, q.getTextKey());
        assertEquals(300, q.copy().getRecordIndex());
    }

    @Test
    public void entriesReadTheirStringsWithEntitiesDecoded() throws Exception {
        // Entry numbers run 1..485, the same numbering as the topic ranges.
        for (int n = 1; n <= 485; n++) {
            Question q = book.getEntry(n);
            assertEquals(n, q.getRecordIndex());
            Page topic = book.getPageById(q.getPageIndex());
            // The topic id stored in each record must name the topic whose range holds the entry's
            // number.
            assertTrue(n >= topic.getStart() && n <= topic.getEnd());
            String[] texts = q.readStrings(book);
            // The question text comes first, then one string per answer. getRightAnswer() is
            // therefore a direct index into this array.
            assertEquals(5, texts.length);
            // An ampersand left in the text would mean an entity was not decoded.
            assertFalse(texts[0], texts[0].indexOf('&') >= 0);
            if (texts[0].indexOf("FAHRENHEIT") >= 0) {
                // Keeps only digits and minus signs to read the Celsius value. Java division
                // truncates toward zero, so -7 gives -63/5 = -12, and -12 + 32 = 20 °F.
                int celsius = Integer.parseInt(texts[0].replaceAll("[^-0-9]", ""));
                assertTrue(texts[0].endsWith(" \u00b0C?"));
                assertEquals((celsius * 9 / 5 + 32) + " \u00b0F", texts[q.getRightAnswer()]);
            }
            if (texts[0].indexOf("QUOZIENTE") >= 0) {
                // Angle brackets are expected around QUOZIENTE whenever the word appears.
                assertTrue(texts[0], texts[0].indexOf("<QUOZIENTE>") >= 0);
            }
        }
    }

    @Test
    public void readerReadsEveryRecordInOrderThenStops() throws Exception {
        // open() must come before readNext(), and close() ends the read.
        BookReader reader = new BookReader(book);
        reader.open();
        for (int n = 1; n <= 485; n++) {
            assertTrue(reader.readNext());
            assertEquals(n, reader.getRecord().getRecordIndex());
            // currentText holds the question string, the first of readStrings for the same record.
            assertEquals(book.getEntry(n).readStrings(book)[0], reader.currentText);
        }
        // After the last record, readNext() returns false instead of wrapping around.
        assertFalse(reader.readNext());
        reader.close();
    }

    /**
     * Draws with the given topic (-1 for the whole book) and size. It then checks that every drawn
     * number lies in first..last and that no number repeats.
     */
    private static void assertDraw(int topic, int count, int first, int last) {
        QuestionShuffler shuffler = new QuestionShuffler(book);
        shuffler.topic = topic;
        shuffler.questionCount = count;
        shuffler.shuffle();
        // A requested size past the range is cut down to the range's size, for example 200 to 160
        // for topic 1.
        assertEquals(Math.min(count, last - first + 1), shuffler.questionCount);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < shuffler.questionCount; i++) {
            int n = shuffler.getOrderAt(i);
            assertTrue(n + " in " + first + ".." + last, n >= first && n <= last);
            assertTrue("drawn twice: " + n, seen.add(n));
        }
    }

    @Test
    public void shufflerDrawsWithoutRepeatsFromTheBookOrOneTopic() {
        assertDraw(-1, 485, 1, 485);
        // Topic 2 spans 161..315, so asking for 155 draws the whole topic once, in some order.
        assertDraw(2, 155, 161, 315);
        // A size past the topic's range draws each question of the topic once.
        assertDraw(1, 200, 1, 160);
    }
}
