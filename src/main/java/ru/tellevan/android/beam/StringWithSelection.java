/*
 * Snapshot of a text's content and selection bounds, either given directly or read from an
 * EditText. Helpers count characters or digits on either side of the selection. The static digit
 * counters strip every non-digit from the part before the start or after the end and return the
 * length of what is left.
 */
package ru.tellevan.android.beam;

import android.widget.EditText;

public class StringWithSelection{
  String string;

  int selectionStart;
  int selectionEnd;


  StringWithSelection(String string,int selectionStart, int selectionEnd){
    this.string = string;
    this.selectionStart = selectionStart;
    this.selectionEnd = selectionEnd;
  }

  StringWithSelection(EditText et){
    this.string = et.getText().toString();
    this.selectionStart = et.getSelectionStart();
    this.selectionEnd = et.getSelectionEnd();
  }

  public String getString(){
    return string;
  }

  public void setSelectionStart(int selectionStart) {
	this.selectionStart = selectionStart;
  }

  public void setSelectionEnd(int selectionEnd) {
	this.selectionEnd = selectionEnd;
  }

  public int getSelectionStart() {
    return selectionStart;
  }

  public int getSelectionEnd() {
    return selectionEnd;
  }

  /**
   * Needs selectionEnd between 1 and the string length, otherwise charAt throws
   * StringIndexOutOfBoundsException; a cursor at 0 asks for index -1.
   */
  public boolean lastSymbolOfSelectionIsNumber() {
    return symbolIsNumber(string,selectionEnd-1);
  }

  public boolean symbolIsNumber(String string, int i) {
    return Character.isDigit(string.charAt(i));
  }

  public int howManyNumbersBeforeSelectionStart() {
    return StringWithSelection.howManyNumbersBeforeSelectionStart(this);
  }

  public int howManyNumbersAfterSelectionEnd() {
    return StringWithSelection.howManyNumbersAfterSelectionEnd(this);
  }
  
  public int howManySymbolsBeforeSelectionStart() {
	  return selectionStart;
  }
  
  public int howManySymbolsAfterSelectionEnd() {
	  return string.length()-selectionEnd;
  }

  /**
   * Example: "+7 (912)" with start 4 takes "+7 (", keeps "7" and returns 1. A start beyond the
   * length counts the whole string. An empty string gives 0.
   */
  public static int howManyNumbersBeforeSelectionStart(StringWithSelection s) {
    String r = "";
    int l = s.getString().length();
    if (l > 0 ) {
      if (l >= s.getSelectionStart()) {
        r = s.getString().substring(0,s.getSelectionStart()).replaceAll("[^0-9]","");
      } else {
        r = s.getString().substring(0,l).replaceAll("[^0-9]","");
      }
    }
    return r.length();
  }

  /**
   * Example: "12-34" with end 2 takes "-34", keeps "34" and returns 2. An end at or past the
   * length gives 0.
   */
  public static int howManyNumbersAfterSelectionEnd(StringWithSelection s) {
    String r = "";
    int l = s.getString().length();
    if (l > 0){
      if (s.getSelectionEnd() < l ) {
        r = s.getString().substring(s.getSelectionEnd(),l).replaceAll("[^0-9]","");
      }
    }
    return r.length();
  }

  public boolean endEqualsStart() {
    return selectionStart == selectionEnd;
  }
 
}
