/*
 * Shows the type and switch-on duration of two outputs from Parameter, with buttons that queue a
 * read from the device or open an edit dialog. The dialog gets a fresh editable OutputsSubPanel;
 * its setParams stores the chosen values in Parameter and queues write, save and read-back tasks
 * on MAIN.comEngine. update(valid) refreshes both OutputPanels, which take their values from
 * Parameter entries offset by output index.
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
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import rep.OutputType;
import rep.Parameter;

import util.Common;
import util.XPrintF;

//=====================================================================================
public class OutputsPanel extends JPanel
{
  boolean editable;

  OutputsSubPanel subPanel;

  public final ButtonAction actionOut1On = new ButtonAction("Out1On");
  public final ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
  public final ButtonAction actionChange = new ButtonAction("Zmie\u0144 ustawienia");

  /**
   * One action class tells its buttons apart by comparing itself with the three final fields, so a
   * new button needs both a field and a branch here.
   */
  public class ButtonAction extends AbstractAction
  {
    public ButtonAction(String name)
    {
      super(name);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
      if(this == actionOut1On)
      {
        // The trigger is stored in Parameter before the write task is queued.
        Parameter.setNumParam(Parameter.TEST_TRIGGER, 1L);
        MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_TEST);
      }
      else if(this == actionRead)
      {
        MAIN.comEngine.queueTask(ComTask.TaskId.READ_OUTPUT_CONFIG);
      }
      else if(this == actionChange)
      {
        // Each click makes a new editable sub-panel, which its OutputPanel constructors fill from
        // Parameter.
        GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana ustawie\u0144 wyj\u015b\u0107", new OutputsSubPanel(true)) ;
        dialog.setVisible(true);
      }
    }
  }  //class ButtonAction

  public static class OutputPanel extends JPanel
  {
    JTextField txtType;
    JTextField txtDuration;
    public JComboBox<OutputType> cmbType;
    boolean editable;
    Dimension d;
    /**
     * 0 for the first output and 1 for the second; it offsets the OUTPUT_1_* entries, and the
     * title shows idx+1.
     */
    int idx ;

    public OutputPanel(int idx, boolean editable)
    {
      super(new BorderLayout()) ;
      this.editable = editable;
      this.idx = idx ;

      JTextField txt = new JTextField();
      d = new Dimension(40,txt.getPreferredSize().height) ;

      JPanel north = new JPanel(new GridLayout(0, 2, 5,12));
      add(north, BorderLayout.NORTH);
      north.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), 
          BorderFactory.createCompoundBorder(
              BorderFactory.createTitledBorder("Wyj\u015bcie " + (idx+1)),
              BorderFactory.createEmptyBorder(2, 5, 10, 5))));

      north.add(new JLabel("Typ:", JLabel.RIGHT));
      // Editable panels get a combo box and leave txtType null, while read-only ones get a text
      // field and leave cmbType null; update and setParams depend on this split.
      if(editable == true) north.add(cmbType = new JComboBox<OutputType>(OutputType.outputValues()));
      else north.add(txtType=new JTextField()) ;

      north.add(new JLabel("Czas trwania za\u0142\u0105czenia:",JLabel.RIGHT));
      Box box ;
      north.add(box=Box.createHorizontalBox()) ;
      box.add(txtDuration=new JTextField()) ;
      txtDuration.setPreferredSize(new Dimension(200,d.height)) ;
      box.add(Box.createHorizontalStrut(5)) ;
      box.add(new JLabel("s")) ;
      box.add(Box.createHorizontalStrut(5)) ;
      if(editable == false) Common.setEditableForAllTextFields(false,this) ;

      update();
    } //constructor OutputPanel

    public void update()
    {
      txtDuration.setText(""+Parameter.offset(Parameter.OUTPUT_1_DURATION, idx).value);
      // The stored type value is used as an index into OutputType.outputValues(), so 2 selects the
      // third entry. Read-only mode shows that entry's name, looked up by its code.
      if(editable == true) cmbType.setSelectedIndex((int) Parameter.offset(Parameter.OUTPUT_1_TYPE, idx).value);     //Wyświetlanie parametrów typu edycyjnego
      else txtType.setText(OutputType.get(OutputType.outputValues().get((int) Parameter.offset(Parameter.OUTPUT_1_TYPE,idx).value).code).name);
    } //update()
  } //class OutputPanel

  //===========================================================================================
  public class OutputsSubPanel extends ParamPanel
  {
    final boolean editable;
    OutputPanel out1;
    OutputPanel out2;

    public OutputsSubPanel(boolean editable)
    {
      this.editable = editable;

      setLayout(new BorderLayout()) ;
      add(out1 = new OutputPanel(0,editable),BorderLayout.NORTH) ;
      add(out2 = new OutputPanel(1,editable),BorderLayout.SOUTH) ;
    } //contructor OutputsSubPanel

    @Override
    public void setParams()
    {
      // Needs an editable panel; an empty selection yields -1, and the list lookup then throws.
      int idx1 = out1.cmbType.getSelectedIndex() ;
      int idx2 = out2.cmbType.getSelectedIndex() ;

      Parameter.setNumParam(Parameter.OUTPUT_1_TYPE,(long) OutputType.outputValues().get(idx1).code);
      Parameter.setNumParam(Parameter.OUTPUT_2_TYPE, (long) OutputType.outputValues().get(idx2).code);

      XPrintF.xprintfn("Output1 idx:%d param:%d  Output2 idx:%d param:%d  ", idx1, Parameter.OUTPUT_1_TYPE.value, idx2, Parameter.OUTPUT_2_TYPE.value);

      // Non-numeric duration text throws NumberFormatException here, after both types are already
      // stored and before any task is queued.
      Parameter.setNumParam(Parameter.OUTPUT_1_DURATION,Long.parseLong(out1.txtDuration.getText())) ;
      Parameter.setNumParam(Parameter.OUTPUT_2_DURATION,Long.parseLong(out2.txtDuration.getText())) ;
      MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_OUTPUT_CONFIG);
      MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
      MAIN.comEngine.queueTask(ComTask.TaskId.READ_OUTPUT_CONFIG);
    }

    @Override
    public void update(boolean valid)
    {
      // The validity flag is ignored; both outputs always show the current Parameter values.
      out1.update() ;
      out2.update() ;
    }
  } //class OutputsSubPanel

  //===========================================================================================
  public OutputsPanel(boolean editable)
  {
    super(new BorderLayout()) ;
    this.editable = editable;

    //Panel z przyciskami
    JPanel buttons = new JPanel(new FlowLayout()) ;
    buttons.add(new JButton(actionRead)) ;
    buttons.add(new JButton(actionChange)) ;

    subPanel = new OutputsSubPanel(editable);
    JPanel north = new JPanel(new BorderLayout()) ;
    north.add(subPanel,BorderLayout.WEST) ;
    add(north,BorderLayout.NORTH) ;
    add(buttons,BorderLayout.SOUTH) ;
  } //constructor OutputsPanel
//----------------------------------------------------------------------------------------------------

  public void update(boolean valid)
  {
    subPanel.update(valid);
  }
} //class OutputsPanel
