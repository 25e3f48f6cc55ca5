/**
 * Holds a page's name, id and first question index; end stays 0 until Book.load sets it to the
 * next page's start minus one, or to the question count for the last page.
 */
public final class Page {

  private String name;
  private int id;
  private int start;
  private int end;
  
  public Page(String name, int id, int start) {
	this.name = name;
	this.id = id;
    this.start = start;
	this.end = 0;	
  }
  
  public final String getName() {
	return this.name;
  }
  
  public final int getId() {
	return this.id;
  }
  
  public final int getStart() {
    return this.start;
  }
  
  public final int getEnd() {
    return this.end;
  }
  
  public final void setEnd(int end) {
    this.end = end;
  }

}
