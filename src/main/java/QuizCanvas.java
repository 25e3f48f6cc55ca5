/*
 * Runs a full-screen quiz on a MIDP GameCanvas, driven by one worker thread that showNotify
 * starts. The thread shows a loading message and has QuestionShuffler pick and order the
 * questions. Each question is then drawn as a scrollable text panel above a list of answer images
 * built by ListRenderer. Every tick polls keys into one command that moves the highlight, scrolls
 * or confirms through chooseAnswer, which reveals the result, updates the shuffler's counts and
 * either advances through showQuestion or shows the final score and returns to the menu. layout
 * fills the geometry and item offset fields that updateScrollBounds, animateScroll and render
 * read, so it must run after the answers are rendered and before the scroll bounds are computed;
 * setting gameThread to null ends every waiting loop.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class QuizCanvas extends GameCanvas implements Runnable {

	/**
	 * Loops in run and waitForKey continue only while this still refers to the running thread, so
	 * exitToMenu and an interrupted pause stop them by clearing it; it is also the monitor used to
	 * park the thread while hidden.
	 */
	private Thread gameThread = null;
	private Mininterno midlet;

	private QuestionShuffler quiz;
	private Book questionBank;
	private ListRenderer listRenderer;
	private Question currentQuestion;
	private Theme palette;
	private ColorScheme colorScheme;
	private Random random = new Random();

	/**
	 * Raw key code from keyPressed, held only until the next pollKeys consumes it; if several keys
	 * arrive between polls, only the last one is kept.
	 */
	private int lastKey = 0;
	private int keyStates = 0;
	private int command = 0;
	/**
	 * True only between the end of setup in run and the end of its loop, so sizeChanged never lays
	 * out before the renderer and question exist.
	 */
	private boolean running;
	/**
	 * Written by the UI thread in showNotify and hideNotify, and read by the game thread each
	 * tick.
	 */
	private boolean visible = false;
	/**
	 * Zero-based screen position of the highlighted answer; this is separate from
	 * quiz.currentIndex, which counts questions.
	 */
	private int currentIndex = 0;
	/**
	 * questionOrder[i] is the bank index of the answer shown at screen position i.
	 */
	private int[] questionOrder = new int[30];
	private Graphics graphics = getGraphics();
	private int width = 0;
	private int height = 0;
	/**
	 * Geometry fields computed by layout and read by render and the scroll code.
	 */
	private int panelWidth = 0;
	private int topPanelHeight = 0;
	private int drawWidth = 0;
	private int drawHeight = 0;
	private int maxScroll = 0;
	private int bottomPanelWidth = 0;
	private int contentWidth = 0;
	private int bottomPanelY = 0;
	private int contentY = 0;
	private int listAreaHeight = 0;
	/**
	 * Vertical offset into the question header image, kept in 0..maxScroll by clampOffset and
	 * changed with left and right.
	 */
	private int scrollOffset;
	/**
	 * targetScroll is where the answer list should be scrolled and currentScroll is where it is
	 * drawn; animateScroll moves the second toward the first.
	 */
	private int targetScroll;
	private int currentScroll;
	private int maxTarget;
	private int minTarget;
	private boolean canScroll;
	/**
	 * Inner corner of the progress box, set by drawZoomedImage and used by showProgress to place
	 * its text.
	 */
	private int boxX;
	private int boxY;
	private int boxBottom;
	private long startTime;
	/**
	 * Top of each answer inside the list's own coordinates, with a one-pixel gap after each item
	 * that matches the separator line drawn by render.
	 */
	private int[] itemOffsets;
	private int[] itemHeights;
	private boolean effectsEnabled = false;
	private boolean randomOrder = true;
	private boolean lowercaseMode = false;
	private String colorSetting = "";
	private String debugLabel = "no debug";

	/**
	 * Each boolean setting is true only when its stored value is exactly "si"; the theme's colours
	 * are mapped into the ColorScheme that ListRenderer uses.
	 */
	public QuizCanvas(Mininterno midlet, boolean fullscreen) {
		// Passing false keeps key events flowing to keyPressed, which pollKeys needs to see digit
		// and soft keys.
		super(false);
		this.midlet = midlet;
		this.questionBank = this.midlet.getDoc();
		this.effectsEnabled = this.midlet.getSettings()
				.getValue("effetti", null).compareTo("si") == 0;
		this.randomOrder = this.midlet.getSettings().getValue("risprandom", null)
				.compareTo("si") == 0;
		this.lowercaseMode = this.midlet.getSettings().getValue("carmin", null)
				.compareTo("si") == 0;
		this.colorSetting = this.midlet.getSettings().getValue("colori", null);
		this.palette = Theme.fromName(this.colorSetting);
		this.colorScheme = new ColorScheme();
		this.colorScheme.headerTextColor = this.palette.shadowColor;
		this.colorScheme.headerBackColor = this.palette.pageColor;
		this.colorScheme.itemTextColor = this.palette.selectedTextColor;
		this.colorScheme.itemBackColor = this.palette.focusTextColor;
		this.colorScheme.selectedItemTextColor = this.palette.visitedTextColor;
		this.colorScheme.selectedItemBackColor = this.palette.selectedColor;
	}

	/**
	 * The first show starts the game thread; later shows wake the thread that run parked while
	 * hidden, and notify must hold the gameThread monitor.
	 */
	protected final void showNotify() {
		setFullScreenMode(true);
		// Graphics is fetched again after the switch to full-screen mode.
		this.graphics = getGraphics();
		if (this.gameThread == null) {
			this.gameThread = new Thread(this);
			this.gameThread.start();
			this.visible = true;
		} else {
			synchronized (this.gameThread) {
				this.visible = true;
				this.gameThread.notify();
			}
		}
	}

	protected final void hideNotify() {
		this.visible = false;
	}

	/**
	 * Before running becomes true, layout and render would touch a renderer or question that
	 * doesn't exist yet, so resizes are ignored.
	 */
	protected final void sizeChanged(int width, int height) {
		super.sizeChanged(width, height);
		if (this.running) {
			layout();
			render(true);
		}
	}

	public final void run() {
		this.running = false;
		this.startTime = 0L;
		updateSize();
		fillScreen(0x000000);
		fillScreen(0xFFFFFF);
		this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		this.graphics.setColor(0x4040FF);
		this.graphics.drawString("Estrazione dei", (this.width >> 1),
				(this.height >> 1) - 25, Graphics.HCENTER | Graphics.TOP);
		this.graphics.drawString("quesiti in corso!", (this.width >> 1),
				(this.height >> 1), Graphics.HCENTER | Graphics.TOP);
		flushGraphics();
		// A count of zero or less falls back to 100 questions.
		int quizQuestions = this.midlet.mopt_NumQuesiti;
		if (quizQuestions <= 0) {
			quizQuestions = 100;
		}
		this.quiz = new QuestionShuffler(this.questionBank);
		this.quiz.questionCount = quizQuestions;
		this.quiz.topic = this.midlet.mopt_IndiceArgomento;
		this.quiz.shuffle();
		this.quiz.currentIndex = 0;
		// Keeps the loading message on screen for at least half a second.
		pause(500);
		fillScreen(0);
		flushGraphics();
		// The widths 2 and 2 are replaced when layout runs, because drawWidth is width minus 18
		// and contentWidth is width minus 8, and the two can never both equal 2.
		this.listRenderer = new ListRenderer(this.questionBank, 2, 2,
				this.colorScheme);
		this.running = true;
		// Discards any key pressed during loading so it isn't taken as the first command.
		resetKeys();
		showQuestion(this.quiz.currentIndex);
		render(true);
		while (this.gameThread == Thread.currentThread()) {
			// Set by any branch that changed what the screen shows; render runs once at the end of
			// the tick.
			int redraw = 0;
			updateSize();
			pollKeys();
			// FIRE confirms the highlighted answer, and confirming the last one can end the game,
			// so the loop returns if the thread was cleared.
			if (this.command == FIRE) {
				chooseAnswer(this.currentIndex, true);
				if (this.gameThread == null) {
					return;
				}
			}
			// Opens the progress overlay. The command it returns, FIRE or KEY_NUM9, is cleared so
			// the checks below don't act on it a second time; KEY_NUM9 has already gone to
			// exitToMenu inside showProgress.
			if (this.command == -6 || this.command == KEY_NUM7) {
				showProgress();
				resetKeys();
			}
			// Digit keys 1 to 5 map to screen positions 0 to 4; chooseAnswer ignores a position
			// beyond the last answer.
			if (this.command == KEY_NUM1) {
				chooseAnswer(0, true);
			}
			if (this.command == KEY_NUM2) {
				chooseAnswer(1, true);
			}
			if (this.command == KEY_NUM3) {
				chooseAnswer(2, true);
			}
			if (this.command == KEY_NUM4) {
				chooseAnswer(3, true);
			}
			if (this.command == KEY_NUM5) {
				chooseAnswer(4, true);
			}
			if (this.command == UP) {
				// scroll the selected answer first, then move the selection
				boolean moveUp = true;
				if (this.canScroll) {
					// Example: with targetScroll 40 and minTarget 30, the first press clamps to 30
					// and only scrolls; the next press finds nothing left to scroll and moves the
					// selection up.
					int nextScroll = this.targetScroll - 15;
					if (nextScroll <= this.minTarget) {
						nextScroll = this.minTarget;
					}
					if (this.targetScroll != nextScroll) {
						this.targetScroll = nextScroll;
						moveUp = false;
					}
				}
				if (moveUp) {
					if (this.currentIndex > 0) {
						this.currentIndex--;
					} else {
						// Wraps from the first answer to the last.
						this.currentIndex = this.questionBank.getAnswerCount() - 1;
					}
					// Recomputes the scroll range for the new item and snaps targetScroll into it.
					updateScrollBounds();
					redraw = 1;
				}
			}
			if (this.command == DOWN) {
				boolean moveDown = true;
				if (this.canScroll) {
					// Example: with targetScroll 30 and maxTarget 50, presses give 45, then 50,
					// and only the third press moves the selection down.
					int nextScroll = this.targetScroll + 15;
					if (nextScroll >= this.maxTarget) {
						nextScroll = this.maxTarget;
					}
					if (this.targetScroll != nextScroll) {
						this.targetScroll = nextScroll;
						moveDown = false;
					}
				}
				if (moveDown) {
					if (this.currentIndex < this.questionBank.getAnswerCount() - 1) {
						this.currentIndex++;
					} else {
						// Wraps from the last answer to the first.
						this.currentIndex = 0;
					}
					updateScrollBounds();
					redraw = 1;
				}
			}
			if (this.command == KEY_NUM9) {
				exitToMenu();
				return;
			}
			// Left and right are read from the held-key bits rather than from command, so holding
			// them scrolls the question text by 3 pixels every tick.
			if ((this.keyStates & LEFT_PRESSED) != 0) {
				int previousOffset = this.scrollOffset;
				this.scrollOffset -= 3;
				clampOffset();
				if (previousOffset != this.scrollOffset) {
					redraw = 1;
				}
			}
			if ((this.keyStates & RIGHT_PRESSED) != 0) {
				int previousOffset = this.scrollOffset;
				this.scrollOffset += 3;
				clampOffset();
				if (previousOffset != this.scrollOffset) {
					redraw = 1;
				}
			}
			// Steps the answer list toward targetScroll once per tick, which produces the smooth
			// scroll.
			if (animateScroll()) {
				redraw = 1;
			}
			if (redraw != 0) {
				render(true);
			}
			// While hidden, the thread waits on the gameThread monitor until showNotify sets
			// visible and notifies; the inner while loop re-checks the flag after each wake-up.
			// When visible, the 20 ms pause sets the tick rate.
			if (!this.visible) {
				synchronized (this.gameThread) {
					while (!this.visible) {
						try {
							this.gameThread.wait();
						} catch (Exception ex) {
						}
					}
				}
			} else {
				pause(20);
			}
		}
		// Lets sizeChanged know the loop has ended.
		this.running = false;
	}

	private void pause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// An interrupt is treated as a request to stop: clearing gameThread ends run and
			// waitForKey.
			this.gameThread = null;
		}
	}

	/**
	 * Resets scroll state, shows the title screen and builds a new display order of the answers.
	 * questionOrder holds 30 entries, so getAnswerCount() must not exceed 30.
	 */
	private void showQuestion(int index) {
		int total = this.questionBank.getAnswerCount();
		this.scrollOffset = 0;
		this.targetScroll = 0;
		this.currentScroll = 0;
		this.maxTarget = 0;
		this.minTarget = 0;
		this.canScroll = false;
		// Keeps the shuffler's position in step with the question being shown.
		this.quiz.currentIndex = index;
		this.currentIndex = 0;
		// Maps the quiz position to the bank entry chosen by the shuffler.
		int questionIndex = this.quiz.getOrderAt(index);
		this.currentQuestion = this.questionBank.getEntry(questionIndex);

		fillScreen(this.palette.focusTextColor);
		this.graphics.setColor(this.palette.selectedTextColor);
		String title = "Quesito n." + (this.quiz.currentIndex + 1) + " di "
				+ this.quiz.questionCount;
		String topicName = this.questionBank.getPageById(
				this.currentQuestion.getPageIndex()).getName();
		this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		this.graphics.drawString(title, (this.width >> 1), (this.height >> 1) - 25,
				Graphics.HCENTER | Graphics.TOP);
		this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
		this.graphics.drawString(topicName, (this.width >> 1), (this.height >> 1) + 15,
				Graphics.HCENTER | Graphics.TOP);
		flushGraphics();
		this.startTime = System.currentTimeMillis();
		// Starts from the identity order, so without randomOrder the answers appear in bank order.
		for (int i = 0; i < total; i++) {
			this.questionOrder[i] = i;
		}
		if (this.randomOrder) {
			// Thirty random swaps of two positions; a draw where both positions match is skipped.
			// Random.nextInt throws on a bound of zero, so total must be at least 1.
			for (int i = 0; i < 30; i++) {
				int first = this.random.nextInt(total);
				int second = this.random.nextInt(total);
				if (first != second) {
					int temp = this.questionOrder[first];
					this.questionOrder[first] = this.questionOrder[second];
					this.questionOrder[second] = temp;
				}
			}
		}
		try {
			// Builds the answer images in the order just chosen; any failure here is handed to
			// Mininterno.crash.
			this.listRenderer.setQuestion(this.currentQuestion, this.questionOrder, this.lowercaseMode);
		} catch (Exception ex) {
			Mininterno.crash("context.SetQ: " + ex.getMessage());
		}
		// keep the title screen visible for at least one second
		try {
			long elapsed = System.currentTimeMillis() - this.startTime;
			// Guards against the clock stepping backwards, which would give a negative elapsed
			// time.
			if (elapsed < 0L) {
				elapsed = 0L;
			}
			// Example: if rendering the answers took 300 ms, the thread sleeps a further 700 ms.
			long remaining = 1000L - elapsed;
			if (remaining > 0L) {
				Thread.sleep(remaining);
			}
		} catch (Exception ex) {
		}
		// layout needs the item images from setQuestion to measure item heights, and
		// updateScrollBounds reads the offsets that layout fills, so the order matters.
		layout();
		updateScrollBounds();
	}

	/**
	 * A press on an answer that isn't highlighted only moves the highlight. Only a second press on
	 * the same answer confirms it. flush is passed on to render.
	 */
	private void chooseAnswer(int selectedIndex, boolean flush) {
		try {
			// Example: key 5 gives position 4, which is ignored when there are only 4 answers, the
			// last being position 3.
			if (selectedIndex > this.questionBank.getAnswerCount() - 1) {
				return;
			}
			if (this.currentIndex != selectedIndex) {
				this.currentIndex = selectedIndex;
				updateScrollBounds();
				render(flush);
				return;
			}

			try {
				// The curtain and message are drawn over this copy of the screen, so each frame
				// darkens the original pixels instead of darkening again.
				Image snapshot = captureFrame();
				flushGraphics();
				pause(1);
				// With effects on, the curtain height goes 8, 16, 24, 32, 33 across five frames;
				// with effects off it is drawn once at its full 33.
				for (int offset = 0; offset < 33;) {
					if (this.effectsEnabled) {
						offset += 8;
						if (offset > 33) {
							offset = 33;
						}
					} else {
						offset = 33;
					}
					drawCurtain(snapshot, offset);
					flushGraphics();
					pause(10);
				}

				Font messageFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
				this.graphics.setFont(messageFont);
				// getRightAnswerPosition is 1-based and currentIndex is 0-based, hence the -1.
				if (getRightAnswerPosition() - 1 == this.currentIndex) {
					this.graphics.drawImage(this.midlet.getResources().faceMid1, 1, this.height - 33 + 2 + 3,
							Graphics.TOP | Graphics.LEFT);
					this.graphics.setColor(0x7FFF7F);
					this.graphics.drawString("RISPOSTA ESATTA!", 28, this.height - 33 + 2 + 7,
							Graphics.TOP | Graphics.LEFT);
					this.quiz.correctCount++;
					flushGraphics();
					// Waits with no timeout for FIRE before moving on.
					waitForKey(false, -1);
				} else {
					// move the selection onto the right answer, then show the message
					chooseAnswer(getRightAnswerPosition() - 1, false);
					boolean showWrong = true;
					// Counts frames before the list starts scrolling to the right answer: the
					// scroll begins on the third frame with effects and on the fifth without.
					int steps = 3;
					if (!this.effectsEnabled) {
						steps = 5;
					}
					boolean shouldQuit = false;
					do {
						if (--steps <= 0) {
							// showWrong turns false once animateScroll stops moving the list,
							// which ends the loop; each frame redraws the list without flushing
							// and takes a new snapshot, so the curtain covers the updated list.
							showWrong = animateScroll();
							render(false);
							snapshot = captureFrame();
						}
						drawCurtain(snapshot, 33);
						String wrong = "Risp. esatta: - "
								+ (char) ('1' + getRightAnswerPosition() - 1) + " -";
						this.graphics.drawImage(this.midlet.getResources().faceMid2, 1,this.height - 33 + 2 + 3, Graphics.TOP | Graphics.LEFT);
						this.graphics.setColor(0xFFFFFF);
						this.graphics.drawString("RISPOSTA SBAGLIATA!", 28, this.height - 33 + 2, Graphics.TOP | Graphics.LEFT);
						this.graphics.setColor(0xFFFFFF);
						this.graphics.drawString(wrong, 28,this.height - 33 + 2 + messageFont.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
						flushGraphics();
						pause(15);
						pollKeys();
						// FIRE during the reveal ends it at once, and the later wait for a key is
						// then skipped.
						if (this.command == FIRE) {
							shouldQuit = true;
							break;
						}
					} while (showWrong);
					this.quiz.wrongCount++;
					if (!shouldQuit) {
						waitForKey(false, -1);
					}
				}

				// currentIndex is the 0-based current question, so this is true after the last one.
				if (this.quiz.currentIndex >= this.quiz.questionCount - 1) {
					// Integer percentage: for example, 7 right out of 9 gives 700 / 9 = 77, which
					// falls in the "Discreto..." band.
					int percentage = this.quiz.correctCount * 100
							/ (this.quiz.correctCount + this.quiz.wrongCount);
					Image backdrop = null;
					String finishMessage = null;
					if (percentage > 100) {
						percentage = 100;
					}
					// Bands are 100 exactly, 85 to 99, 40 to 84, and below 40, each with its own
					// gradient and message.
					if (percentage == 100) {
						backdrop = ImageUtil.createGradient(this.width, this.height,
								ImageUtil.rgb(0, 128, 64), ImageUtil.rgb(0, 208, 0));
						finishMessage = "PERFETTO!!!";
					} else if (percentage >= 85) {
						backdrop = ImageUtil.createGradient(this.width, this.height,
								ImageUtil.rgb(0, 96, 32), ImageUtil.rgb(0, 192, 0));
						finishMessage = "OTTIMO!";
					} else if (percentage >= 40) {
						backdrop = ImageUtil.createGradient(this.width, this.height,
								ImageUtil.rgb(80, 80, 32), ImageUtil.rgb(160, 160, 0));
						finishMessage = "Discreto...";
					} else {
						backdrop = ImageUtil.createGradient(this.width, this.height,
								ImageUtil.rgb(192, 0, 64), ImageUtil.rgb(255, 0, 0));
						finishMessage = "Male!!!";
					}
					String percentLabel = String.valueOf(percentage) + "%";
					fillScreen(0xFFFFFF);
					this.graphics.drawImage(backdrop, 0, 0, Graphics.TOP | Graphics.LEFT);
					this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
					this.graphics.setColor(0x40D0F0);
					this.graphics.drawString("Test", (this.width >> 1), (this.height >> 1) - 45,
							Graphics.HCENTER | Graphics.TOP);
					this.graphics.drawString("concluso!", (this.width >> 1),
							(this.height >> 1) - 25, Graphics.HCENTER | Graphics.TOP);
					this.graphics.setColor(0xFFFFFF);
					this.graphics.drawString("Risultato:", (this.width >> 1),
							(this.height >> 1) + 10, Graphics.HCENTER | Graphics.TOP);
					Font scoreFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
					this.graphics.setFont(scoreFont);
					this.graphics.drawString(percentLabel, (this.width >> 1),
							(this.height >> 1) + 10 + 20, Graphics.HCENTER | Graphics.TOP);
					this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
					this.graphics.drawString(finishMessage, (this.width >> 1),
							(this.height >> 1) + 10 + 20 + 5
									+ scoreFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
					flushGraphics();
					// The result screen stays until FIRE or for at most 10 seconds.
					waitForKey(false, 10);
					fillScreen(0x000000);
					flushGraphics();
					// exitToMenu clears gameThread, which the check in run after chooseAnswer uses
					// to return.
					exitToMenu();
					return;
				}

				// showQuestion resets the highlight to the first answer and clears all scroll
				// state for the next question.
				this.quiz.currentIndex++;
				showQuestion(this.quiz.currentIndex);
				render(true);
			} catch (Exception ex) {
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Returns the 1-based position on screen of the right answer. getRightAnswer() is its 1-based
	 * index in the bank. Returns -1 if it is not found.
	 */
	private int getRightAnswerPosition() {
		for (int i = 0; i < this.questionBank.getAnswerCount(); i++) {
			if (this.questionOrder[i] == this.currentQuestion.getRightAnswer() - 1) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * Polls every 100 ms, so seconds are turned into ticks (10 s gives 100). A negative timeout
	 * waits forever. Returns FIRE, KEY_NUM9 when navigation is allowed, otherwise -1.
	 */
	private int waitForKey(boolean allowNavigation, int timeoutSeconds) {
		int result = -1;
		if (timeoutSeconds > 0) {
			timeoutSeconds *= 10;
		}
		// The loop also ends if the thread is replaced or cleared, and then returns -1.
		while (this.gameThread == Thread.currentThread()) {
			pollKeys();
			if (this.command == FIRE) {
				result = this.command;
				break;
			}
			if (allowNavigation && this.command == KEY_NUM9) {
				result = this.command;
				break;
			}
			pause(100);
			if (timeoutSeconds >= 0 && --timeoutSeconds == 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Darkens the bottom curtainHeight - 1 rows from the snapshot and draws a white line just
	 * above them; at 33 this band holds the message area that chooseAnswer draws at height - 33.
	 */
	private void drawCurtain(Image snapshot, int curtainHeight) {
		darkenRegion(snapshot, 0, this.height - curtainHeight + 1,
				this.width, curtainHeight - 1);
		this.graphics.setColor(0xFFFFFF);
		this.graphics.drawLine(0, this.height - curtainHeight, this.width,
				this.height - curtainHeight);
	}

	/**
	 * percent scales the box: left and right are scaled toward 0, and top and bottom are scaled
	 * toward the screen bottom, so the box grows from the bottom-left corner. Example: height 320,
	 * margin 16 and percent 50 give a top of 320 - (279 * 50 / 100) = 181. The box fields get
	 * their defaults first, so a box too small to draw still leaves usable values.
	 */
	private void drawZoomedImage(Image snapshot, int margin, int percent) {
		int left = margin;
		int top = margin + 25;
		int right = this.width - margin;
		int bottom = this.height - margin;

		this.boxX = 2;
		this.boxY = 2;
		this.boxBottom = this.height - 10;
		try {
			int boxLeft = left * percent / 100;
			int boxRight = right * percent / 100;
			int boxTop = this.height - (this.height - top) * percent / 100;
			int boxBottomPx = this.height - (this.height - bottom) * percent / 100;
			if (boxLeft >= boxRight) {
				return;
			}
			if (boxTop >= boxBottomPx) {
				return;
			}
			this.boxX = boxLeft + 2;
			this.boxY = boxTop + 2;
			this.boxBottom = boxBottomPx - 2;
			int boxHeight = boxBottomPx - boxTop + 1;
			int boxWidth = boxRight - boxLeft + 1;
			if (boxWidth > 2 && boxHeight > 2) {
				darkenRegion(snapshot, boxLeft + 1, boxTop + 1,
						boxWidth - 2, boxHeight - 2);
			}
			this.graphics.setColor(0xFFFFFF);
			this.graphics.drawRect(boxLeft, boxTop, boxWidth, boxHeight);
		} catch (Exception ex) {
		}
	}

	/**
	 * The opening animation doubles percent to 2, 4, 8, 16, 32, 64 and then 100, or jumps straight
	 * to 100 without effects. After the text is drawn, the overlay waits for FIRE or 9. The
	 * closing animation then doubles the margin until it reaches twice the width, which shrinks
	 * the box until drawZoomedImage stops drawing it.
	 */
	private void showProgress() {
		Image snapshot = captureFrame();
		flushGraphics();
		pause(1);
		for (int percent = 1; percent < 100;) {
			if (this.effectsEnabled) {
				percent <<= 1;
				if (percent > 100) {
					percent = 100;
				}
			} else {
				percent = 100;
			}
			this.graphics.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawZoomedImage(snapshot, 16, percent);
			flushGraphics();
			pause(20);
		}

		String questionLabel = "Quesito n."
				+ String.valueOf(this.quiz.currentIndex + 1) + " di "
				+ this.quiz.questionCount;
		String scoreText = "" + this.quiz.correctCount + " su "
				+ (this.quiz.correctCount + this.quiz.wrongCount);
		String topicName = this.questionBank.getPageById(
				this.currentQuestion.getPageIndex()).getName();
		Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
		Font bodyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Line step for the text rows inside the box: one bold line height plus 3 pixels.
		int spacing = titleFont.getHeight() + 3;
		int bodyHeight = titleFont.getHeight();
		this.graphics.setColor(0xFFFFFF);
		this.graphics.setFont(titleFont);
		this.graphics.drawString(questionLabel, this.boxX + 2, this.boxY + 2, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("Risposte esatte:", this.boxX + 2, this.boxY + 2
				+ spacing * 2 + 2, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString(scoreText, this.boxX + 2, this.boxY + 2 + spacing * 3, Graphics.TOP | Graphics.LEFT);
		this.graphics.setFont(bodyFont);
		this.graphics.drawString(topicName, this.boxX + 2, this.boxY + 2 + spacing, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("Premi OK per continuare.", this.boxX + 2, this.boxBottom - 2
				- spacing * 3, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("Premi -9- x interrompere", this.boxX + 2, this.boxBottom - 2
				- spacing - bodyHeight, Graphics.TOP | Graphics.LEFT);
		this.graphics.drawString("il test corrente.", this.boxX + 2, this.boxBottom - 2
				- spacing, Graphics.TOP | Graphics.LEFT);
		flushGraphics();
		boolean commandReceived = true;
		int keyCommand = waitForKey(true, -1);
		// Starts from the margin the overlay opened with, 16, so the first closing frame uses 32.
		for (int zoom = 16; zoom < (this.width << 1);) {
			zoom <<= 1;
			this.graphics.drawImage(snapshot, 0, 0, Graphics.TOP | Graphics.LEFT);
			drawZoomedImage(snapshot, zoom, 100);
			flushGraphics();
			pause(20);
		}
		// Redraws the quiz screen that the overlay covered.
		render(true);
		if (keyCommand == KEY_NUM9) {
			exitToMenu();
		}
	}

	/**
	 * Example for 240 by 320: panelWidth 226, topPanelHeight 104, drawWidth 222, drawHeight 100,
	 * contentWidth 232, bottomPanelY 110, contentY 112, listAreaHeight 200. The renderer is
	 * rebuilt only when its widths no longer match, for instance after a resize.
	 */
	private void layout() {
		try {
			updateSize();
			this.panelWidth = this.width - 2 - 12;
			this.bottomPanelWidth = this.width - 2 - 2;
			this.topPanelHeight = this.height / 3 - 2;
			this.drawWidth = this.panelWidth - 4;
			this.drawHeight = this.topPanelHeight - 4;
			this.contentWidth = this.bottomPanelWidth - 4;
			if (this.listRenderer.getHeaderWidth() != this.drawWidth
					|| this.listRenderer.getItemWidth() != this.contentWidth) {
				this.listRenderer = new ListRenderer(this.questionBank,
						this.drawWidth, this.contentWidth, this.colorScheme);
				this.listRenderer.setQuestion(this.currentQuestion,
						this.questionOrder, this.lowercaseMode);
			}
			// How far the question text can scroll: the header height beyond the visible 100 rows
			// of the example, or 0 if it fits.
			this.maxScroll = this.listRenderer.getHeader().getHeight()
					- this.drawHeight;
			if (this.maxScroll < 0) {
				this.maxScroll = 0;
			}
			clampOffset();
			this.bottomPanelY = 2 + this.topPanelHeight + 4;
			this.contentY = this.bottomPanelY + 2;
			this.listAreaHeight = this.height - 6 - this.contentY - 2;
			this.itemOffsets = new int[this.questionBank.getAnswerCount()];
			this.itemHeights = new int[this.questionBank.getAnswerCount()];
			// Example: item heights 20 and 35 give offsets 0 and 21, and the next item would start
			// at 57.
			int offset = 0;
			for (int i = 0; i < this.questionBank.getAnswerCount(); i++) {
				int height = this.listRenderer.getItem(i).getHeight();
				this.itemHeights[i] = height;
				this.itemOffsets[i] = offset;
				offset += height + 1;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * For an item taller than the list area, maxTarget is above minTarget; targetScroll ends at
	 * minTarget, the item's top, and DOWN can then scroll toward maxTarget. Example: top 21,
	 * height 250 and area 200 give a range of 21 to 71, and canScroll is true. For a short item,
	 * maxTarget is below minTarget, canScroll is false, and targetScroll is only clamped into that
	 * range and to 0 or more.
	 */
	private void updateScrollBounds() {
		int itemTop = this.itemOffsets[this.currentIndex];
		this.maxTarget = itemTop + this.itemHeights[this.currentIndex]
				- this.listAreaHeight;
		this.minTarget = itemTop;
		int totalSpace = this.maxTarget - this.minTarget;
		this.canScroll = totalSpace > 2;
		if (this.targetScroll < this.maxTarget) {
			this.targetScroll = this.maxTarget;
		}
		if (this.targetScroll > this.minTarget) {
			this.targetScroll = this.minTarget;
		}
		if (this.targetScroll < 0) {
			this.targetScroll = 0;
		}
	}

	/**
	 * With effects on, each call moves half the remaining distance and at least 1: from 0 to 21 it
	 * goes 10, 15, 18, 19, 20, 21. With effects off it snaps in one call. It returns true only
	 * when it stepped in the effects branch.
	 */
	private boolean animateScroll() {
		boolean moved = false;
		if (this.targetScroll != this.currentScroll) {
			if (!this.effectsEnabled) {
				this.currentScroll = this.targetScroll;
			} else {
				int step = 0;
				if (this.currentScroll < this.targetScroll) {
					step = this.targetScroll - this.currentScroll >> 1;
					if (step == 0) {
						step = 1;
					}
					this.currentScroll += step;
					moved = true;
				}
				if (this.currentScroll > this.targetScroll) {
					step = this.currentScroll - this.targetScroll >> 1;
					if (step == 0) {
						step = 1;
					}
					this.currentScroll -= step;
					moved = true;
				}
			}
		}
		return moved;
	}

	/**
	 * The upper bound is checked first, so a negative maxScroll would still leave the offset at 0.
	 */
	private void clampOffset() {
		if (this.scrollOffset > this.maxScroll) {
			this.scrollOffset = this.maxScroll;
		}
		if (this.scrollOffset < 0) {
			this.scrollOffset = 0;
		}
	}

	private void setBackgroundColor() {
		this.graphics.setColor(this.palette.barColor);
	}

	/**
	 * Draws the background, the question panel with its scroll bar, the visible slice of the
	 * question text, then the answer panel and the visible parts of each answer, flushing only
	 * when flush is true.
	 */
	private void render(boolean flush) {
		setBackgroundColor();
		this.graphics.fillRect(0, 0, this.width, this.height);
		this.graphics.setColor(this.palette.pageColor);
		this.graphics.fillRoundRect(2, 2, this.panelWidth, this.topPanelHeight, 6, 6);
		this.graphics.setColor(this.palette.borderColor);
		this.graphics.drawRoundRect(2, 2, this.panelWidth, this.topPanelHeight, 6, 6);

		// scroll bar beside the question panel
		int barX = this.width - 9;
		int barRight = this.width - 3;
		int panelBottom = 2 + this.topPanelHeight;
		boolean canScrollUp = this.scrollOffset > 0;
		boolean canScrollDown = this.scrollOffset < this.maxScroll;
		int arrowCenterX = barX + (barRight - barX) / 2;
		int trackBottom = panelBottom - 9;

		this.graphics.setColor(this.palette.hoverColor);
		if (canScrollUp) {
			this.graphics.drawLine(barX, 5, barRight, 5);
			this.graphics.drawLine(barX, 5, arrowCenterX, 2);
			this.graphics.drawLine(barX, 5, arrowCenterX, 8);
		}
		if (canScrollDown) {
			this.graphics.drawLine(barRight, panelBottom - 3, barX, panelBottom - 3);
			this.graphics.drawLine(barRight, panelBottom - 3, arrowCenterX, panelBottom - 6);
			this.graphics.drawLine(barRight, panelBottom - 3, arrowCenterX, panelBottom);
		}
		this.graphics.setColor(this.palette.visitedColor);
		this.graphics.drawRect(barX, 10, barRight - barX + 1, trackBottom - 10 + 1);
		setBackgroundColor();
		this.graphics.fillRect(barX + 1, 11, barRight - barX - 2, trackBottom - 10 - 1);
		// The thumb is drawn only when scrolling is possible, which means maxScroll is above 0, so
		// the division below is never by zero. Example: topPanelHeight 104 and maxScroll 50 give a
		// track of 86, a thumb of 57 (67 percent), and a position of 14 at scrollOffset 25.
		if (canScrollUp || canScrollDown) {
			try {
				int barHeight = trackBottom - 10 + 1;
				int documentHeight = panelBottom - 2 + 1;
				int documentSize = documentHeight + this.maxScroll;
				int thumbPercent = documentHeight * 100 / documentSize;
				int trackHeight = barHeight - 2;
				int thumbHeight = trackHeight * thumbPercent / 100;
				int thumbPosition = (trackHeight - thumbHeight) * this.scrollOffset / this.maxScroll;
				if (thumbPosition < 0) {
					thumbPosition = 0;
				}
				if (thumbPosition + thumbHeight > (trackHeight - 1)) {
					thumbHeight = trackHeight - thumbPosition - 1;
				}
				if (thumbHeight <= 1) {
					thumbHeight = 1;
				}
				this.graphics.setColor(this.palette.highlightColor);
				this.graphics.fillRect(barX + 2, thumbPosition + 12, barRight - barX - 2, thumbHeight);
			} catch (Exception ex) {
			}
		}

		try {
			RenderedPage page = this.listRenderer.getHeader();
			Image pageImage = page.getImage();
			// Copies no more than the visible drawHeight rows, starting at scrollOffset.
			int copyHeight = pageImage.getHeight() - this.scrollOffset;
			if (copyHeight > this.drawHeight) {
				copyHeight = this.drawHeight;
			}
			this.graphics.drawRegion(pageImage, 0, this.scrollOffset, this.drawWidth, copyHeight, Sprite.TRANS_NONE, 4, 4, Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
			// A drawing failure replaces the whole screen with the exception text.
			String debugMessage = "E4I:" + this.debugLabel + " " + ex.toString();
			fillScreen(0x000000);
			this.graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			this.graphics.setColor(0xFFFFFF);
			this.graphics.drawString(debugMessage, 0, 0, Graphics.TOP | Graphics.LEFT);
			flushGraphics();
		}

		this.graphics.setColor(this.palette.textColor);
		this.graphics.fillRoundRect(2, this.bottomPanelY, this.bottomPanelWidth, this.height - 6 - this.bottomPanelY, 6, 6);
		this.graphics.setColor(this.palette.focusBorderColor);
		this.graphics.drawRoundRect(2, this.bottomPanelY, this.bottomPanelWidth, this.height - 6 - this.bottomPanelY, 6, 6);

		int y = this.contentY;
		// contentConsumed counts rows already filled in the list area; adding currentScroll and
		// subtracting the item's offset gives the first row of that item to show. Example: with
		// currentScroll 30, an item at 0 with height 20 gets a height of -10 and is skipped, while
		// an item at 21 with height 35 is drawn from row 9, 26 rows tall.
		int contentConsumed = 0;
		int remainingHeight = this.listAreaHeight;
		for (int i = 0; i < this.questionBank.getAnswerCount(); i++) {
			if (remainingHeight <= 0) {
				break;
			}
			RenderedPage pageItem = null;
			if (this.currentIndex == i) {
				pageItem = this.listRenderer.getSelectedItem(i);
			} else {
				pageItem = this.listRenderer.getItem(i);
			}
			int sourceY = contentConsumed - this.itemOffsets[i];
			sourceY += this.currentScroll;
			if (sourceY < 0) {
				sourceY = 0;
			}
			int itemHeight = this.itemHeights[i] - sourceY;
			if (itemHeight > remainingHeight) {
				itemHeight = remainingHeight;
			}
			if (itemHeight <= 0) {
				continue;
			}
			Image itemImage = pageItem.getImage();
			this.graphics.drawRegion(itemImage, 0, sourceY, this.contentWidth, itemHeight, Sprite.TRANS_NONE, 4, y, Graphics.TOP | Graphics.LEFT);
			y += itemHeight;
			contentConsumed += itemHeight;
			remainingHeight -= itemHeight;
			// The separator is drawn only if a row remains, and it takes one row, matching the
			// one-pixel gap in itemOffsets.
			if (remainingHeight >= 1) {
				this.graphics.setColor(this.palette.linkColor);
				this.graphics.setStrokeStyle(this.palette.separatorStyle);
				this.graphics.drawLine(3, y, 2 + this.bottomPanelWidth - 2, y);
				this.graphics.setStrokeStyle(Graphics.SOLID);
				y++;
				contentConsumed++;
				remainingHeight--;
			}
		}
		if (flush) {
			flushGraphics();
		}
	}

	/**
	 * GameCanvas.paint draws the off-screen buffer, so this copies what is currently shown.
	 */
	private Image captureFrame() {
		Image snapshot = Image.createImage(this.width, this.height);
		paint(snapshot.getGraphics());
		return snapshot;
	}

	/**
	 * Reads pixels from the snapshot, not from the screen, so repeated curtain frames don't darken
	 * any further. Example: with shade level 3 a channel value of 200 becomes 400 / 3 = 133; the
	 * other levels scale by 8/9, 4/5, 4/7, 4/9 and by default 1/3. width and height must be
	 * positive.
	 */
	private void darkenRegion(Image snapshot, int x, int y, int width, int height) {
		// lookup table that darkens each colour channel by the theme's factor
		int mode = this.palette.shadeLevel;
		int[] lookup = new int[256];
		for (int i = 0; i < 256; i++) {
			switch (mode) {
			case 1:
				lookup[i] = (i << 3) / 9;
				break;
			case 2:
				lookup[i] = (i << 2) / 5;
				break;
			case 3:
				lookup[i] = (i << 1) / 3;
				break;
			case 4:
				lookup[i] = (i << 2) / 7;
				break;
			case 5:
				lookup[i] = (i << 2) / 9;
				break;
			default:
				lookup[i] = i / 3;
			}
		}
		int[] rgb = new int[width * height];
		snapshot.getRGB(rgb, 0, width, x, y, width, height);
		for (int i = 0; i < rgb.length; i++) {
			int red = rgb[i] >> 16 & 0xFF;
			int green = rgb[i] >> 8 & 0xFF;
			int blue = rgb[i] & 0xFF;
			rgb[i] = (lookup[red] << 16) | (lookup[green] << 8) | lookup[blue];
		}
		Image resultImage = Image.createImage(width, height);
		Graphics resultGraphics = resultImage.getGraphics();
		resultGraphics.drawRGB(rgb, 0, width, 0, 0, width, height, false);
		this.graphics.drawImage(resultImage, x, y, Graphics.TOP | Graphics.LEFT);
	}

	protected final void keyPressed(int keyCode) {
		// Keeps GameCanvas key handling and records the code for pollKeys.
		super.keyPressed(keyCode);
		this.lastKey = keyCode;
	}

	/**
	 * Game actions count only on the poll where they first appear. If several are new at once, the
	 * last checked wins, so DOWN takes priority over UP.
	 */
	private void pollKeys() {
		int previousKeys = this.keyStates;
		this.keyStates = getKeyStates();
		this.command = 0;
		checkKey(previousKeys, FIRE_PRESSED, FIRE);
		checkKey(previousKeys, LEFT_PRESSED, LEFT);
		checkKey(previousKeys, RIGHT_PRESSED, RIGHT);
		checkKey(previousKeys, UP_PRESSED, UP);
		checkKey(previousKeys, DOWN_PRESSED, DOWN);
		// soft keys and digit keys override the game action
		if (this.lastKey == -7 || this.lastKey == -6
				|| (this.lastKey >= KEY_NUM0 && this.lastKey <= KEY_NUM9)) {
			this.command = this.lastKey;
		} else {
			// Any other raw key code fills command only when no game action was detected; with no
			// key at all, command stays 0.
			if (this.command == 0) {
				this.command = this.lastKey;
			}
		}
		this.lastKey = 0;
	}

	private void resetKeys() {
		this.command = 0;
		this.keyStates = 0;
		this.lastKey = 0;
	}

	/**
	 * Requires the bit to be set now and clear on the last poll, so holding a key gives one
	 * command.
	 */
	private void checkKey(int previousKeys, int flag, int commandCode) {
		if ((this.keyStates & flag) != 0 && (previousKeys & flag) == 0) {
			this.command = commandCode;
		}
	}

	/**
	 * gameThread is cleared before the menu is shown, so every loop on the game thread ends at its
	 * next check.
	 */
	private void exitToMenu() {
		this.gameThread = null;
		this.midlet.showMainMenu();
	}

	private void updateSize() {
		this.width = getWidth();
		this.height = getHeight();
	}

	/**
	 * Refreshes the size first, so the fill covers the whole current screen.
	 */
	private void fillScreen(int color) {
		updateSize();
		this.graphics.setColor(color);
		this.graphics.fillRect(0, 0, this.width, this.height);
	}
}
