package ui;

import javax.swing.JPanel;

/** Klasa umożliwiająca wspólne wywołanie update poszczególnych paneli z parametrami **/
//==================================================================================================================
public abstract class ParamPanel extends JPanel
{
  /**
   * Subclasses copy edited fields into parameters here and reload them in update.
   */
  public abstract void setParams() ;

  public abstract void update(boolean valid) ;
}
