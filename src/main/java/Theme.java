/*
 * Builds a colour scheme for drawing from a theme name. fromName starts from the defaults set in
 * the private constructor, then tests the name against each known scheme and overwrites every
 * field in a matching block. An unrecognised name keeps the defaults. The random scheme draws each
 * channel from a range and then picks black or white text by a brightness test.
 */
import javax.microedition.lcdui.Graphics;

public final class Theme {
  public int barColor;
  public int pageColor;
  public int shadowColor;
  public int borderColor;
  public int textColor;
  public int focusBorderColor;
  public int focusTextColor;
  public int selectedColor;
  public int selectedTextColor;
  public int visitedTextColor;
  public int linkColor;
  public int separatorStyle;
  public int highlightColor;
  public int visitedColor;
  public int hoverColor;
  /**
   * shadeLevel is 5 in the default and most named schemes and 6 in the three black-and-white ones.
   */
  public int shadeLevel;
  
  /**
   * These values are what fromName returns for any name that none of its blocks match.
   */
  private Theme() {
	this.barColor = ImageUtil.rgb(64, 96, 160);
	this.pageColor = 0x00FFFFFF;
	this.shadowColor = 0x00000000;
	this.borderColor = 0x00000000;
	this.textColor = ImageUtil.rgb(127, 127, 127);
	this.focusBorderColor = 0x00000000;
	this.focusTextColor = 0x00C0C0C0;
	this.selectedColor = 0x00FFFF7F;
	this.selectedTextColor = 0x00000000;
	this.visitedTextColor = 0x00000000;
	this.linkColor = 0x00000000;
	this.separatorStyle = Graphics.DOTTED;
	this.highlightColor = 0x00C0E0FF;
	this.visitedColor = 0x00FFFFFF;
	this.hoverColor = 0x00E0FFE0;
	this.shadeLevel = 5;
  }
  
  /**
   * compareTo returns 0 only for equal strings, so matching is exact and case-sensitive, and
   * "Chiari" falls back to the defaults; a null name throws NullPointerException at the first
   * test.
   */
  public static Theme fromName(String name) {
	 Theme t = new Theme();
	 if(name.compareTo("chiari") == 0) {
		t.barColor = ImageUtil.rgb(208, 208, 208);
		t.pageColor = 0x00FFFFFF;
		t.shadowColor = 0x00000000;
		t.borderColor = ImageUtil.rgb(127, 127, 127);
		t.textColor = 0x00E0F0FF;
		t.focusBorderColor = ImageUtil.rgb(127, 127, 127);
		// focusTextColor copies textColor after it is set, so the two always match in this scheme.
		t.focusTextColor = t.textColor;
		t.selectedColor = 0x00B0D0FF;
		t.selectedTextColor = 0x00000000;
		t.visitedTextColor = 0x00000000;
		t.linkColor = ImageUtil.rgb(127, 127, 127);
		t.separatorStyle = Graphics.DOTTED;
		t.highlightColor = ImageUtil.rgb(0, 0, 127);
		t.visitedColor = 0x00000000;
		t.hoverColor = ImageUtil.rgb(0, 0, 255);
		t.shadeLevel = 5;
	 }
	 // The tests are separate ifs rather than else-if, so every later comparison still runs after
	 // a match, but the names differ and no second block can apply.
	 if(name.compareTo("multicolor") == 0) {
		t.barColor = ImageUtil.rgb(255, 208, 208);
		t.pageColor = 0x00FFFFFF;
		t.shadowColor = ImageUtil.rgb(0, 0, 208);
		t.borderColor = ImageUtil.rgb(240, 0, 0);
		t.textColor = ImageUtil.rgb(232, 255, 192);
		t.focusBorderColor = ImageUtil.rgb(0, 0, 255);
		t.focusTextColor = ImageUtil.rgb(208, 224, 160);
		t.selectedColor = ImageUtil.rgb(240, 255, 64);
		t.selectedTextColor = 0x00000000;
		t.visitedTextColor = 0x00000000;
		t.linkColor = ImageUtil.rgb(0, 0, 127);
		t.separatorStyle = Graphics.SOLID;
		t.highlightColor = ImageUtil.rgb(0, 0, 255);
		t.visitedColor = ImageUtil.rgb(0, 0, 127);
		t.hoverColor = ImageUtil.rgb(0, 0, 127);
		t.shadeLevel = 5;
	}
	// bianco e nero con selezione rossa
	if(name.compareTo("monorosso") == 0) {
		t.barColor = 0x00000000;
		t.pageColor = 0x00000000;
		t.shadowColor = 0x00FFFFFF;
		t.borderColor = 0x00FFFFFF;
		t.textColor = 0x00000000;
		t.focusBorderColor = 0x00FFFFFF;
		t.focusTextColor = 0x00000000;
		t.selectedColor = ImageUtil.rgb(224, 0, 0);
		t.selectedTextColor = 0x00FFFFFF;
		t.visitedTextColor = 0x00FFFFFF;
		t.linkColor = 0x00FFFFFF;
		t.separatorStyle = Graphics.DOTTED;
		t.highlightColor = ImageUtil.rgb(255, 0, 0);
		t.visitedColor = 0x00FFFFFF;
		t.hoverColor = 0x00FFFFFF;
		t.shadeLevel = 6;
	}
	// bianco e nero con selezione blu
	if(name.compareTo("monoblu") == 0) {
		// Differs from the red scheme only in selectedColor and highlightColor.
		t.barColor = 0x00000000;
		t.pageColor = 0x00000000;
		t.shadowColor = 0x00FFFFFF;
		t.borderColor = 0x00FFFFFF;
		t.textColor = 0x00000000;
		t.focusBorderColor = 0x00FFFFFF;
		t.focusTextColor = 0x00000000;
		t.selectedColor = ImageUtil.rgb(0, 0, 240);
		t.selectedTextColor = 0x00FFFFFF;
		t.visitedTextColor = 0x00FFFFFF;
		t.linkColor = 0x00FFFFFF;
		t.separatorStyle = Graphics.DOTTED;
		t.highlightColor = ImageUtil.rgb(0, 0, 255);
		t.visitedColor = 0x00FFFFFF;
		t.hoverColor = 0x00FFFFFF;
		t.shadeLevel = 6;
	}
	// bianco e nero semplice
	if(name.compareTo("mono") == 0) {
		// Unlike the two tinted black-and-white schemes, this one uses a solid separator, white
		// selection and highlight, and black link and visited text.
		t.barColor = 0x00000000;
		t.pageColor = 0x00000000;
		t.shadowColor = 0x00FFFFFF;
		t.borderColor = 0x00FFFFFF;
		t.textColor = 0x00000000;
		t.focusBorderColor = 0x00FFFFFF;
		t.focusTextColor = 0x00000000;
		t.selectedColor = 0x00FFFFFF;
		t.selectedTextColor = 0x00FFFFFF;
		t.visitedTextColor = 0x00000000;
		t.linkColor = 0x00000000;
		t.separatorStyle = Graphics.SOLID;
		t.highlightColor = 0x00FFFFFF;
		t.visitedColor = 0x00FFFFFF;
		t.hoverColor = 0x00FFFFFF;
		t.shadeLevel = 6;
	}
	// combinazione casuale
	 if(name.compareTo("random") == 0) {
		// Bar and page channels are each drawn between 160 and 255, while border and focus border
		// channels are drawn between 0 and 64.
		t.barColor = ImageUtil.rgb(ImageUtil.randomInRange(160, 255), ImageUtil.randomInRange(160, 255), ImageUtil.randomInRange(160, 255));
		t.pageColor = ImageUtil.rgb(ImageUtil.randomInRange(160, 255), ImageUtil.randomInRange(160, 255), ImageUtil.randomInRange(160, 255));
		t.shadowColor = 0x00000000;
		t.borderColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 64), ImageUtil.randomInRange(0, 64), ImageUtil.randomInRange(0, 64));
		t.focusBorderColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 64), ImageUtil.randomInRange(0, 64), ImageUtil.randomInRange(0, 64));
		t.focusTextColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255));
		// textColor reuses focusTextColor, so both come from the same random draw.
		t.textColor = t.focusTextColor;
		t.selectedColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255));
		// Brightness above 60 picks black text, otherwise white; selectedTextColor is decided from
		// focusTextColor and visitedTextColor from selectedColor.
		if(ImageUtil.brightness(t.focusTextColor) > 60) t.selectedTextColor = 0x00000000;
		else t.selectedTextColor = 0x00FFFFFF;
		if(ImageUtil.brightness(t.selectedColor) > 60) t.visitedTextColor = 0x00000000;
		else t.visitedTextColor = 0x00FFFFFF;
		t.linkColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255), ImageUtil.randomInRange(0, 255));
		t.separatorStyle = Graphics.DOTTED;
		// Highlight, visited and hover channels are each drawn independently between 0 and 128.
		t.highlightColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128));
		t.visitedColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128));
		t.hoverColor = ImageUtil.rgb(ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128), ImageUtil.randomInRange(0, 128));
		t.shadeLevel = 5;
	 }
	 return t;
  }
}
