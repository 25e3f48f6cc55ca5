/**
 * The type codes are 1 for link, 2 for page link, 3 for back, 4 for external and 5 for option. The
 * private constructor sets type 1, and each factory then overrides it.
 */
public final class MenuItem {
  public int type;
  public String text;
  public String target;
  public String value = null;
  public String extra = null;
  public boolean selectable = false;
  
  private MenuItem(String target, String text) {
	this.type = 0x01;
	this.target = target;
	this.text = text;
	this.value = null;
	this.extra = null;
	this.selectable = false;
  }
  
  public static MenuItem createLink(String text, String url) {
	return new MenuItem(url, text);
  }
  
  /**
   * A page link keeps its address in value, not in target, and target stays null.
   */
  public static MenuItem createPageLink(String text, String url) {
	MenuItem i = new MenuItem(null, text);
	i.type = 0x02;
	i.value = url;
	return i;
  }
  
  public static MenuItem createBack(String value) {
	MenuItem i = new MenuItem(null, "< Indietro");
	i.type = 0x03;
	i.value = value;
	return i;
  }
  
  public static MenuItem createExternal(String text, String url) {
	MenuItem i = new MenuItem(url, text);
	i.type = 0x04;
	return i;
  }
  
  /**
   * For options, value goes into extra and selectable holds the selected state passed in, not
   * whether the item can be chosen.
   */
  public static MenuItem createOption(String name, String value, boolean selected) {
	MenuItem i = new MenuItem(null, name);
	i.type = 0x05;
	i.extra = value;
	i.selectable = selected;
	return i;
  }
  
}
