/*
 * The MIDlet entry point and the hub shared by all screens. startApp keeps the Display in a static
 * field and shows the startup screen. The book, settings and face images are reached through
 * getters and are filled by setters called elsewhere. Screens switch through the static showForm,
 * which needs startApp to have run first. The class also shows popup alerts and a blocking crash
 * form, and appends log records to a record store.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Mininterno extends MIDlet {

	/**
	 * Static so that the static helpers can switch screens. It stays null until startApp runs.
	 */
	private static Display display;
	private FaceImages resources;
	private SettingsStore settings;
	private Book doc;
	private StartupScreen startScreen;

	/**
	 * Topic page id chosen in the menu, or -1 when there is none.
	 */
	public int mopt_IndiceArgomento;
	/**
	 * Number of questions chosen in the menu, or -1 after the main page is built.
	 */
	public int mopt_NumQuesiti;

	public void startApp() {
		display = Display.getDisplay(this);
		this.startScreen = new StartupScreen(this, true);
		display.setCurrent(this.startScreen);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean b) {
	}

	public String getVersion() {
		return this.getAppProperty("MIDlet-Version");
	}

	public FaceImages getResources() {

		return this.resources;
	}

	public void setResources(FaceImages nuovorisorse) {
		this.resources = nuovorisorse;
	}

	public SettingsStore getSettings() {
		return this.settings;
	}

	public void setSettings(SettingsStore nuoveset) {
		this.settings = nuoveset;
	}

	public static Mininterno getMininterno() {
		return null;
	}

	/**
	 * Shows the message form and never returns: the loop sleeps and yields forever, so the calling
	 * thread stays held while the form remains on screen.
	 */
	public static void crash(String errore) {
		Form crashForm = new Form("Fatal error");
		StringItem msgItem = new StringItem("", errore);
		msgItem.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
				Font.SIZE_MEDIUM));
		crashForm.append(msgItem);
		Mininterno.showForm(crashForm);
		while (true) {
			try {
				Thread.sleep(50);
			} catch (Exception aexc) {
			}
			Thread.yield();
		}

	}

	public static void showForm(Displayable f) {
		display.setCurrent(f);
	}

	public void showMainMenu() {
		MenuForm m = new MenuForm(this);
		Mininterno.showForm(m);
	}

	public void showAboutForm() {
		AboutScreen m = new AboutScreen(this);
		Mininterno.showForm(m);
	}

	public void showRicerca() {
		SearchForm m = new SearchForm(this);
		Mininterno.showForm(m);
	}

	public void showTest() {
		QuizCanvas m = new QuizCanvas(this, false);
		Mininterno.showForm(m);
	}

	public Book getDoc() {
		return this.doc;
	}

	public void setDoc(Book b) {
		this.doc = b;
	}

	public void message(String s) {
		Mininterno.message(s, display);
	}

	public static void message(String s, Display dis) {
		Mininterno.message(s, dis, false);
	}

	/**
	 * Error alerts stay until the user dismisses them; other alerts close after 1500 ms. Either
	 * way, the screen that was current comes back afterwards.
	 */
	public static void message(String s, Display dis, boolean isError) {
		Alert popup = new Alert(s);
		if (isError) {
			popup.setTimeout(Alert.FOREVER);
		} else {
			popup.setTimeout(1500);
		}
		dis.setCurrent(popup, dis.getCurrent());
	}

	/**
	 * Each call appends a new record to "LogRMS" and opens and closes the store around it, also
	 * when the append fails. Any storage failure is silently dropped.
	 */
	public static void writeLog(String txt) {
		try {
			RecordStore debugRs = RecordStore.openRecordStore("LogRMS", true);
			byte[] bytes = txt.getBytes();
			try {
				debugRs.addRecord(bytes, 0, bytes.length);
			} finally {
				debugRs.closeRecordStore();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Ends the MIDlet directly, without calling destroyApp.
	 */
	public void quitProgram() {
		this.notifyDestroyed();
	}


}
