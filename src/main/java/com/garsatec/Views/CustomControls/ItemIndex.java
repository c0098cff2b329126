/*
 * Holds three strings for one index entry, a text, an image text and a function, with plain
 * getters and setters and no checks.
 */
package com.garsatec.Views.CustomControls;

public class ItemIndex {
	
	private String Text;
	private String TextImage;
	private String Function;
	public String getText() {
		return Text;
	}
	public void setText(String text) {
		Text = text;
	}
	public String getTextImage() {
		return TextImage;
	}
	public void setTextImage(String textImage) {
		TextImage = textImage;
	}
	public String getFunction() {
		return Function;
	}
	public void setFunction(String function) {
		Function = function;
	}
	
	
}
