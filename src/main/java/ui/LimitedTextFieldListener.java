/*
 * Receives every validity verdict a LimitedTextField computes, valid or not.
 */
package ui;

public interface LimitedTextFieldListener
{
  public void validChanged(boolean valid) ;
}
