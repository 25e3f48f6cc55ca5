import java.util.Random;

public final class QuestionShuffler {
    private Book book;
    private int[] questions;
    public int currentIndex;
    public int correctCount;
    public int wrongCount;
    public int topic = 0;
    public int questionCount;

    public QuestionShuffler(Book book) {
        this.questionCount = 30;
        this.book = book;
    }

    public final int getOrderAt(int i) {
        return this.questions[i];
    }

    /**
     * Fills questions with questionCount numbers from an inclusive range: the topic page's start
     * to end, or 1 to total when topic is 0. For example, start 11 and end 20 give count 10 and a
     * pool of 11..20. Only the first count pool slots hold question numbers, so a questionCount
     * past count is cut to count.
     */
    public final void shuffle() {
        Random random = new Random();
        int total = this.book.getQuestionCount();
        int[] pool = new int[total];
        int first;
        int last;
        if (this.topic > 0) {
            Page page = this.book.getPageById(this.topic);
            first = page.getStart();
            last = page.getEnd();
        } else {
            first = 1;
            last = total;
        }
        // the range of question numbers is inclusive on both ends
        int count = last - first + 1;
        for (int i = 0; i < count; i++) {
            pool[i] = first + i;
        }
        // Mixes by random pair swaps, 2 × total of them, scaled to the whole book rather than the
        // range. A pair with the same index is skipped.
        for (int i = 0; i < (total << 1); i++) {
            int one = random.nextInt(count);
            int other = random.nextInt(count);
            if (one != other) {
                int swap = pool[one];
                pool[one] = pool[other];
                pool[other] = swap;
            }
        }
        if (this.questionCount > count) {
            this.questionCount = count;
        }
        this.questions = new int[this.questionCount];
        for (int i = 0; i < this.questionCount; i++) {
            this.questions[i] = pool[i];
        }
    }
}
