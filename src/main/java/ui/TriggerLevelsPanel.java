/*
 * Shows and edits trigger-level parameters held in static Parameter entries. update fills the
 * fields from those entries, or blanks them, on the Swing event thread. setParams copies the field
 * text back into Parameter and queues three communication tasks. The editable flag, fixed at
 * construction, decides whether the resistor choice is a combo box or a read-only text field, and
 * whether the 2EOL level fields exist.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Parameter;
import rep.Resistors;

import util.Common;

public class TriggerLevelsPanel extends ParamPanel{
	JTextField txtShortLo, txtShortHi, txtBreakLo, txtBreakHi, txt2EOLLo, txt2EOLHi, txtBatLo, txtBatHi, txtVccLo, txtVccHi;
	JComboBox<Resistors> cmbResistors;
	JTextField txtResistors;
	
	/**
	 * editable is set once by the constructor; valid records the flag last passed to update.
	 */
	boolean editable, valid;
	public TriggerLevelsPanel(boolean _editable){
		
		super();
		editable = _editable;
		// Zero rows with two columns lets the grid add rows as needed, pairing each label with its
		// control.
		setLayout(new GridLayout(0, 2, 5, 12));
		
		String panelCaption = "Wartość rezystorów";
		setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder(panelCaption),
						BorderFactory.createEmptyBorder(2,5,10,5))));

		
		txtShortLo = new JTextField();
        txtShortHi = new JTextField();
        txtBreakHi = new JTextField();
        txtBreakLo = new JTextField();
        
        add(new JLabel("Rezystory 2EOL:", SwingConstants.RIGHT));
        Box box;
        add(box = Box.createHorizontalBox());
        // Only one of cmbResistors and txtResistors is created, so any code touching either must
        // go by editable.
        if (editable) {
        	box.add(cmbResistors = new JComboBox<Resistors>(Resistors.values()));
        }
        else
        	box.add(txtResistors = new JTextField());
        box.add(Box.createHorizontalStrut(5));
		box.add(new JLabel("kOmów"));
		// The 2EOL level fields exist only in read-only mode, and update writes them only in that
		// branch.
		if(!editable){
			txt2EOLHi = new JTextField();
	        txt2EOLLo = new JTextField();
		}
	        
        txtBatLo = new JTextField();
        txtBatHi = new JTextField();
        // In read-only mode the Common helper turns off editing for every text field in this
        // panel.
        if (!editable)
        	Common.setEditableForAllTextFields(false, this);
	}

	@Override
	public void update(boolean _valid) {
		this.valid = _valid;
		Runnable r = new Runnable() {
			public void run() {
				if(!_valid){
					Common.setTextForAllTextFields("", TriggerLevelsPanel.this);
				} else {
					txtShortLo.setText("" + Parameter.TRIGGER_LEVEL_SHORT_LO.value);
					txtShortHi.setText("" + Parameter.TRIGGER_LEVEL_SHORT_HI.value);
					txtBreakLo.setText("" + Parameter.TRIGGER_LEVEL_BREAK_LO.value);
					txtBreakHi.setText("" + Parameter.TRIGGER_LEVEL_BREAK_HI.value);
					
			        if (editable)
			        	cmbResistors.setSelectedIndex(Resistors.getIdx(Parameter.TRIGGER_2EOL_RESISTORS.value));
			        else {
			        	// Shows the text of the Resistors constant found through getIdx, not the
			        	// raw stored parameter value.
			        	txtResistors.setText(Resistors.values()[Resistors.getIdx(Parameter.TRIGGER_2EOL_RESISTORS.value)].toString());
			        	txt2EOLLo.setText("" + Parameter.TRIGGER_LEVEL_2EOL_LO.value);
			        	txt2EOLHi.setText("" + Parameter.TRIGGER_LEVEL_2EOL_HI.value);
			        }
			        
			        txtBatLo.setText("" + Parameter.TRIGGER_LEVEL_BAT_LO.value);
			        txtBatHi.setText("" + Parameter.TRIGGER_LEVEL_BAT_HI.value);
				}
			}
		};
	    // Swing components are updated on the event thread: the update runs at once when already
	    // there, otherwise it is queued with invokeLater.
	    if (SwingUtilities.isEventDispatchThread())
	        r.run();
	    else
	        SwingUtilities.invokeLater(r);
	}

	@Override
	public void setParams() {
		// The resistor parameter takes the value field of the selected Resistors constant, which
		// needs cmbResistors, created only when editable.
		Parameter.setNumParam(Parameter.TRIGGER_2EOL_RESISTORS, Long.valueOf(Resistors.values()[cmbResistors.getSelectedIndex()].value));
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_SHORT_LO, txtShortLo.getText());
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_SHORT_HI, txtShortHi.getText());
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_BREAK_LO, txtBreakLo.getText());
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_BREAK_HI, txtBreakHi.getText());
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_BAT_LO, txtBatLo.getText());
		Parameter.setNumParam(Parameter.TRIGGER_LEVEL_BAT_HI, txtBatHi.getText());
		
		// Tasks are queued in this order: write trigger levels, save settings, then read trigger
		// levels back.
		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_TRIGGER_LEVELS);
		MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_TRIGGER_LEVELS);
	}
	
}
