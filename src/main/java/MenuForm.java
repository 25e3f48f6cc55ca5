/*
 * Builds the app's menu tree from string keys: loadItems turns a page key into its entries,
 * loadOptions gives the choices of a setting, and onAction runs the leaf links. From "main", page
 * links lead to the random-test page, to the topic list with one "m_arg_<id>" page per book page,
 * and to two option pages; each page's back entry names its parent page. Opening a topic page
 * stores its id in the app's mopt_IndiceArgomento, and a "dom_N" link stores N in mopt_NumQuesiti
 * just before showTest is called. Building "main" again resets both fields to -1.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Menu pages and settings are identified by string keys. loadItems returns the entries of a page,
 * and loadOptions returns the options of a setting.
 */
public final class MenuForm extends ItemScreen {
    /**
     * Source of the settings and the book, and the target of every navigation call.
     */
    private Mininterno app;

    public MenuForm(Mininterno mininterno) {
        this.app = mininterno;
    }

    /**
     * Before every show, each option of the two option pages whose stored value matches none of
     * its choices is set to its default, because the entries depend on book flags and settings.
     */
    protected final void showNotify() {
        // The settings go to the base screen first, so the defaults below are checked against the
        // current store.
        super.setSettings(this.app.getSettings());
        super.initDefaults("m_opzioni");
        super.initDefaults("m_opzioniric");
        super.showNotify();
    }

    public final MenuItem[] loadItems(String str) {
        Vector vector = new Vector();
        // compareTo() == 0 is exact string equality. The blocks are not chained with else, but any
        // key matches at most one of them, because only topic pages start with "m_arg_".
        if (str.compareTo("main") == 0) {
            vector.addElement(MenuItem.createPageLink("Nuovo test casuale", "m_newcasuale"));
            vector.addElement(MenuItem.createPageLink("Nuovo test per argomento", "m_newargom"));
            vector.addElement(MenuItem.createLink("Ricerca", "ricerca"));
            vector.addElement(MenuItem.createPageLink("Opzioni generali", "m_opzioni"));
            vector.addElement(MenuItem.createPageLink("Opzioni ricerca", "m_opzioniric"));
            vector.addElement(MenuItem.createLink("Informazioni", "info"));
            vector.addElement(MenuItem.createLink("Esci", "exit"));
            // Reaching the main page clears both the topic and the question count. A test started
            // from "m_newcasuale" therefore keeps topic -1.
            this.app.mopt_IndiceArgomento = -1;
            this.app.mopt_NumQuesiti = -1;
        }
        if (str.compareTo("m_opzioni") == 0) {
            vector.addElement(MenuItem.createExternal("Colori", "colori"));
            vector.addElement(MenuItem.createExternal("Effetti grafici", "effetti"));
            // When the book forces random answers, their option is hidden and forced to
            // "si". When it does not allow lowercase, that option is hidden and forced to "no".
            if (!this.app.getDoc().isRandomAnswersForced()) {
                vector.addElement(MenuItem.createExternal("Risposte casuali", "risprandom"));
            } else {
                // The forced value is written on every build of this page, so readers of the
                // setting, such as the search form, see "si" even though the option is hidden.
                this.app.getSettings().setValue("risprandom", "si");
            }
            if (this.app.getDoc().isLowercaseAllowed()) {
                vector.addElement(MenuItem.createExternal("Caratteri minuscoli", "carmin"));
            } else {
                // Stored as "no" so that the search form's lowercase titles stay off; that form
                // also checks the book flag itself.
                this.app.getSettings().setValue("carmin", "no");
            }
            vector.addElement(MenuItem.createBack("main"));
        }
        if (str.compareTo("m_opzioniric") == 0) {
            vector.addElement(MenuItem.createExternal("Azzera testo", "azztesto"));
            vector.addElement(MenuItem.createExternal("Modo ricerca", "modoric"));
            vector.addElement(MenuItem.createExternal("Lista risultati", "risulric"));
            vector.addElement(MenuItem.createBack("main"));
        }
        if (str.compareTo("m_newargom") == 0) {
            // One link per book page, in index order. The link key carries the page id, not the
            // index, so a page with id 7 gives "m_arg_7".
            int pageCount = this.app.getDoc().getPageCount();
            for (int i = 0; i < pageCount; i++) {
                Page page = this.app.getDoc().getPage(i);
                vector.addElement(MenuItem.createPageLink(page.getName(), "m_arg_" + String.valueOf(page.getId())));
            }
            vector.addElement(MenuItem.createBack("main"));
        }
        if (str.compareTo("m_newcasuale") == 0 || str.startsWith("m_arg_")) {
            String str2 = "main";
            if (str.startsWith("m_arg_")) {
                // substring(6) drops the "m_arg_" prefix, so "m_arg_7" stores topic 7.
                this.app.mopt_IndiceArgomento = Integer.parseInt(str.substring(6));
                // The back entry returns to the topic list when the page came from a topic, and to
                // "main" for a random test.
                str2 = "m_newargom";
            }
            // Each link key is "dom_" plus the question count, which onAction parses back into a
            // number.
            vector.addElement(MenuItem.createLink("Test di 15 domande", "dom_15"));
            vector.addElement(MenuItem.createLink("Test di 30 domande", "dom_30"));
            vector.addElement(MenuItem.createLink("Test di 60 domande", "dom_60"));
            vector.addElement(MenuItem.createLink("Test di 90 domande", "dom_90"));
            vector.addElement(MenuItem.createLink("Test di 150 domande", "dom_150"));
            vector.addElement(MenuItem.createBack(str2));
        }
        // The entries are copied into an array of exact size. A key that matches no page gives an
        // empty array.
        MenuItem[] menuItemArr = new MenuItem[vector.size()];
        vector.copyInto(menuItemArr);
        return menuItemArr;
    }

    /**
     * Each key yields a fixed array built on every call. A key with no options returns null.
     */
    public final MenuItem[] loadOptions(String str) {
        MenuItem[] menuItemArr = null;
        if (str.compareTo("timer") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("10 min.", "10min", false), MenuItem.createOption("30 min.", "30min", false), MenuItem.createOption("60 min.", "60min", false), MenuItem.createOption("1h 30 min.", "90min", false), MenuItem.createOption("10s x domanda", "d10sec", false), MenuItem.createOption("15s x domanda", "d15sec", false), MenuItem.createOption("30s x domanda", "d30sec", false), MenuItem.createOption("60s x domanda", "d60sec", false), MenuItem.createOption("NO", "no", true)};
        }
        if (str.compareTo("risprandom") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("SI", "si", true), MenuItem.createOption("NO", "no", false)};
        }
        if (str.compareTo("carmin") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("SI", "si", true), MenuItem.createOption("NO", "no", false)};
        }
        if (str.compareTo("colori") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("chiari", "chiari", true), MenuItem.createOption("normali", "standard", false), MenuItem.createOption("mono", "mono", false), MenuItem.createOption("mono-rosso", "monorosso", false), MenuItem.createOption("mono-blu", "monoblu", false), MenuItem.createOption("random", "random", false)};
        }
        if (str.compareTo("effetti") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("SI", "si", true), MenuItem.createOption("NO", "no", false)};
        }
        if (str.compareTo("sillabe") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("SI", "si", false), MenuItem.createOption("NO", "no", true)};
        }
        if (str.compareTo("azztesto") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("SI", "si", false), MenuItem.createOption("NO", "no", true)};
        }
        if (str.compareTo("modoric") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("esatta", "exact", false), MenuItem.createOption("parole", "word", true)};
        }
        if (str.compareTo("risulric") == 0) {
            menuItemArr = new MenuItem[]{MenuItem.createOption("interna", "normal", false), MenuItem.createOption("a parte", "modal", true)};
        }
        // Still null here when the key matched none of the option blocks.
        return menuItemArr;
    }

    /**
     * Actions that match none of the branches do nothing.
     */
    public final void onAction(String str) {
        if (str.compareTo("exit") == 0) {
            this.app.quitProgram();
        } else if (str.startsWith("dom_")) {
            // substring(4) drops "dom_", so "dom_30" sets 30 questions. The count is stored before
            // showTest creates the quiz screen.
            this.app.mopt_NumQuesiti = Integer.parseInt(str.substring(4));
            this.app.showTest();
        } else if (str.compareTo("ricerca") == 0) {
            this.app.showRicerca();
        } else if (str.compareTo("info") == 0) {
            this.app.showAboutForm();
        }
    }

    public final Image loadLogo() throws IOException {
        // Loaded from the application's resources by absolute path; a read failure reaches the
        // caller as IOException.
        return Image.createImage("/images/logo1_90.png");
    }
}
