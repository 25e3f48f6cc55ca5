/**
 * Describes one menu entry whose type code, 1 to 5, is set by a factory method, since the
 * constructor is private. Links keep their address in target with type 1 and external entries do
 * the same with type 4, page links and back entries keep theirs in value with types 2 and 3, and
 * options use extra and isDefault with type 5.
 */
public final class MenuItem {
  public int type;
  public String text;
  public String target;
  public String value = null;
  public String extra = null;
  public boolean isDefault = false;
  
  private MenuItem(String target, String text) {
	this.type = 0x01;
	this.target = target;
	this.text = text;
	this.value = null;
	this.extra = null;
	this.isDefault = false;
  }
  
  public static MenuItem createLink(String text, String url) {
	return new MenuItem(url, text);
  }
  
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
   * For options, value goes into extra and isDefault marks the option that a setting takes when
   * its stored value matches none.
   */
  public static MenuItem createOption(String name, String value, boolean isDefault) {
	MenuItem i = new MenuItem(null, name);
	i.type = 0x05;
	i.extra = value;
	i.isDefault = isDefault;
	return i;
  }
  
}
