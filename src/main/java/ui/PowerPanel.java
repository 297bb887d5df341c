/*
 * Shows charger power readings, the charging current limit and a temperature-dependent current
 * limit table, all taken from Parameter. PowerPanel holds a read-only PowerSubPanel, which stacks
 * PowerInfoPanel and CurrentLimitPanel beside a CorrectionsPanel.CorrSubPanel; update(valid)
 * passes through each of them. Its buttons queue reads of the power configuration and the current
 * correction, or open a dialog around a new editable PowerSubPanel. That sub-panel's setParams
 * stores the edits and queues write, save and read tasks.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rep.Parameter;

import util.Common;
import util.XPrintF;

//==========================================================================================
public class PowerPanel extends JPanel
{
  final boolean editable ;
  PowerSubPanel subPanel ;

  public final ButtonAction actionRead = new ButtonAction("Odczytaj") ;
  public final ButtonAction actionEdit = new ButtonAction("Zmie\u0144") ;

  /**
   * Dispatches by identity against actionRead and actionEdit; any other instance does nothing.
   */
  public class ButtonAction extends AbstractAction
  {
    public ButtonAction(String name)
    {
      super(name) ;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if(this == actionRead)
      {
        // Both reads are queued because the panel shows the power configuration and the correction
        // table together.
        MAIN.comEngine.queueTask(ComTask.TaskId.READ_POWER_CONFIG) ;
        MAIN.comEngine.queueTask(ComTask.TaskId.READ_CUR_CORR) ;
      }
      else if(this == actionEdit)
      {
        // Each click builds a fresh editable sub-panel for the dialog.
        GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana korekty pr\u0105du \u0142adowania",new PowerSubPanel(true)) ;
        dialog.setVisible(true);
      }
    }
  }  //class ButtonAction

  //=======================================================================================
  public PowerPanel(boolean editable)
  {
    this.editable=editable ;
    setLayout(new BorderLayout()) ;

    JPanel north = new JPanel(new BorderLayout()) ;
    add(north,BorderLayout.NORTH) ;
    JPanel west = new JPanel(new FlowLayout()) ;
    north.add(west,BorderLayout.WEST) ;
    // The embedded sub-panel is always the read-only variant; editing happens only through the
    // dialog.
    west.add(subPanel = new PowerSubPanel(false)) ;

    JButton btnRead = new JButton(actionRead) ;
    JPanel btnPanel = new JPanel();
    btnPanel.setLayout(new FlowLayout()) ;
    btnPanel.add(btnRead) ;
    btnPanel.add(new JButton(actionEdit)) ;
    add(btnPanel,BorderLayout.SOUTH) ;

    // Turns off editing for the text fields under this panel.
    Common.setEditableForAllTextFields(false, this) ;
  } //constructor PowerPanel

  /**
   * Forwards the flag to the embedded sub-panel only.
   */
  public void update(boolean valid)
  {
    subPanel.update(valid) ;
  } //update

  //================================================================================================
  public class CurrentLimitPanel extends JPanel
  {
    /**
     * In edit mode only the maximum current is shown. Read-only mode adds the temperature-adjusted
     * limit, so txtCurrentLimit stays null when editable.
     */
    boolean editable ;
    JTextField txtMaxCurrent ;
    JTextField txtCurrentLimit ;

    //--------------------------------------------------------------------------------
    CurrentLimitPanel(boolean editable)
    {
      super(new GridLayout(0, 2, 5, 12)) ;
      this.editable=editable ;
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), 
          BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder("Maksymalny pr\u0105d \u0142adowarki"),
              BorderFactory.createEmptyBorder(2, 5, 10, 5))));

      JTextField txt = new JTextField();
      // Caps both fields at 400 pixels wide while keeping a normal text field's height.
      Dimension d = new Dimension(400,txt.getPreferredSize().height) ;

      add(new JLabel("Maksymalny pr\u0105d:", JLabel.RIGHT));
      Box box ;
      add(box=Box.createHorizontalBox()) ;
      box.add(txtMaxCurrent = new JTextField()) ;
      box.add(Box.createHorizontalStrut(5)) ;
      box.add(new JLabel("mA")) ;
      txtMaxCurrent.setEditable(editable);
      txtMaxCurrent.setMaximumSize(d) ;
      if(editable == false)
      {
        add(new JLabel("<html>Po uwzgl\u0119dnieniu<br>temperatury:</html>", JLabel.RIGHT)) ;
        add(box=Box.createHorizontalBox()) ;
        box.add(txtCurrentLimit = new JTextField()) ;
        box.add(Box.createHorizontalStrut(5)) ;
        box.add(new JLabel("mA")) ;
        txtCurrentLimit.setEditable(editable);
        txtCurrentLimit.setMaximumSize(d) ;
      }
    }

    //--------------------------------------------------------------------------------
    public void update(boolean valid)
    {
      // Invalid parameters give empty fields; valid ones show the raw values next to the mA
      // labels.
      txtMaxCurrent.setText("" + (valid ? Parameter.POWER_MAX_CURRENT.value : "")) ;
      if(editable == false) txtCurrentLimit.setText("" + (valid ? Parameter.POWER_ACT_CURRENT_LIMIT.value : "")) ;
    }

    //--------------------------------------------------------------------------------
    public void setParams()
    {
      // Hands the raw text to Parameter; only the maximum current is editable here.
      Parameter.setNumParam(Parameter.POWER_MAX_CURRENT, txtMaxCurrent.getText()) ;
    }


  } //class CurrentLimitPanel

  //=======================================================================================
  public class PowerInfoPanel extends JPanel
  {
    JTextField txtMainVoltage ;
    JTextField txtTrgtVoltage ;
    JTextField txtCurrent ;
    JTextField txtDAC ;
    JTextField txtTemp1 ;
    JTextField txtTemp2 ;

    //-------------------------------------------------------------------------------
    PowerInfoPanel()
    {
      super(new GridLayout(0, 2, 5, 12)) ;
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), 
          BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder("Zasilanie"),
              BorderFactory.createEmptyBorder(2, 5, 10, 5)))) ;


      add(new JLabel("Napi\u0119cie aktualne:", JLabel.RIGHT));
      Box box ;
      add(box=Box.createHorizontalBox()) ;
      box.add(txtMainVoltage = new JTextField()) ;
      box.add(Box.createHorizontalStrut(5)) ;
      box.add(new JLabel("mV")) ;
      // Pole tworzone, ale nie wyświetlane
      txtTrgtVoltage = new JTextField();

      add(new JLabel("Pr\u0105d \u0142adowarki:", JLabel.RIGHT));
      add(box=Box.createHorizontalBox()) ;
      box.add(txtCurrent = new JTextField()) ;
      box.add(Box.createHorizontalStrut(5)) ;
      box.add(new JLabel("mA")) ;

      // Pole tworzone, ale nie wyświetlane
      txtDAC = new JTextField();

      add(new JLabel("Temperatura 1:", JLabel.RIGHT)) ;
      add(box=Box.createHorizontalBox()) ;
      box.add(txtTemp1 = new JTextField()) ;
      box.add(Box.createHorizontalStrut(20)) ;
      box.add(new JLabel("\u00b0C")) ;

      // Pole tworzone, ale nie wyświetlane
      txtTemp2 = new JTextField();

      Common.setEditableForAllTextFields(false, this) ;
    } //constructor PowerInfoPanel

    //----------------------------------------------------------------------------------------------------
    public void update(boolean valid)
    {
      // Ignores the validity flag and always writes the current Parameter values.
      txtMainVoltage.setText("" + Parameter.POWER_MAIN_VOLTAGE.value);
      txtTrgtVoltage.setText("" + Parameter.POWER_MAIN_VOLTAGE_TGT.value);
      txtCurrent.setText("" + Parameter.POWER_CURRENT.value);
      txtDAC.setText("" + Parameter.POWER_DAC.value);
      long temp = Parameter.TEMPERATURE1.value ;
      // Integer.MAX_VALUE marks a missing reading and shows "brak"; any other value is divided by
      // 1000.0, so 23500 shows as 23.5.
      txtTemp1.setText(temp == Integer.MAX_VALUE ? "brak" : "" + Parameter.TEMPERATURE1.value/1000.0);
      temp = Parameter.TEMPERATURE2.value ;
      txtTemp2.setText(temp == Integer.MAX_VALUE ? "brak" : "" + Parameter.TEMPERATURE2.value/1000.0);
    }
  } //class PowerInfoPanel

  //=======================================================================================
  public class PowerSubPanel extends ParamPanel
  {
    /**
     * Decides whether PowerInfoPanel exists and whether the limit and table fields accept input.
     */
    final boolean editable ;

    CurrentLimitPanel currLimit ;
    PowerInfoPanel infoPanel ;
    CorrectionsPanel.CorrSubPanel currCorr ;

    //-----------------------------------------------------------
    public PowerSubPanel(boolean editable)
    {
      this.setLayout(new FlowLayout()) ;

      XPrintF.xprintfn("Settings saved") ;
      this.editable=editable ;

      Box box ;
      add(box=Box.createVerticalBox()) ;
      // The info panel exists only in read-only mode; update checks the same flag before touching
      // it.
      if(editable == false)
      {
        box.add(infoPanel = new PowerInfoPanel()) ;
      }
      box.add(currLimit = new CurrentLimitPanel(editable)) ;

      add(box = Box.createVerticalBox()) ;
      // The table is bound to parameter ids POWER_CURR_TEMP_T0, POWER_CURR_TEMP_C0 and
      // POWER_CURR_TEMP_CNT, and it follows this panel's editable flag.
      box.add(currCorr = new CorrectionsPanel.CorrSubPanel("<html>Ograniczenie pr\u0105du \u0142adowania w zale\u017cno\u015bci<br>od temperatury</html>",
          "Temperatura [\u00b0C]", "t", Parameter.POWER_CURR_TEMP_T0.id, 1,
          "Maxymalny pr\u0105d [mA]", "I", Parameter.POWER_CURR_TEMP_C0.id, 0,
          Parameter.POWER_CURR_TEMP_CNT.id, editable)) ;
    }

    @Override
    public void setParams()
    {
      // The table and the limit go into Parameter before the tasks are queued. The tasks write the
      // correction, save, then read back both the correction and the power configuration.
      currCorr.setParams() ;
      currLimit.setParams() ;
      MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_CUR_CORR) ;
      MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS) ;
      MAIN.comEngine.queueTask(ComTask.TaskId.READ_CUR_CORR) ;
      MAIN.comEngine.queueTask(ComTask.TaskId.READ_POWER_CONFIG) ;
    }  //setParams

    @Override
    public void update(boolean valid)
    {
      // The flag guard keeps update away from the absent info panel in edit mode.
      if(editable == false) infoPanel.update(valid) ;
      currLimit.update(valid) ;
      currCorr.update(valid) ;
    } //update

  } //class PowerSubPanel


} //class PowerPanel
