/*
 * Builds the Swing screen for a radio transmitter's settings. Each sub-panel's update copies
 * values from the static Parameter entries into its fields, and setParams copies them back and
 * queues write, save, read-back and reset tasks on MAIN.comEngine. RadioPanel shows a read-only
 * RadioSubPanel, and its edit action opens a GenericParamEditDialog around a second, editable
 * RadioSubPanel. Field validity flows from the text-field callbacks through LARSPanel and
 * FreqPanel to RadioSubPanel.validChanged, which turns the dialog's save button on or off. Every
 * update body runs on the Swing event thread, either directly or through invokeLater.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rep.Lars;
import rep.Parameter;

import util.Common;
import util.XPrintF;

/**
 * Top-level panel holding the read-only settings view and one button that opens the editor;
 * update(valid) is the single entry point for refreshing what it shows.
 */
public class RadioPanel extends JPanel {
	/**
	 * Command codes are stored in Parameter.RADIO_COMMAND before a WRITE_RADIO_COMMAND task is
	 * queued. They are public static and not final, so other code can reassign them. TxTestPanel
	 * treats a command of 0 as "nothing selected", so none of these may be 0.
	 */
	public static long ResetRadioCommand = 0x0101;
	public static long RadioOffCommand= 0x0202;
	public static long SendTestCommand = 0x0505;
	public static long CarrierOnCommand = 0x0606;
	public static long Mod900OnCommand = 0x0707;
	public static long Mod1500OnCommand=0x0808;
	public static long StopSendingCommand=0x0909;
	public static long TestAntennaCommand=0xA901;
	
	/**
	 * One action class serves three buttons: actionPerformed picks its branch by comparing this
	 * against the three final fields. Any other instance created with the same name would do
	 * nothing when fired.
	 */
	public class ButtonAction extends AbstractAction {
		public ButtonAction(String name) { super(name); }

		@Override
		public void actionPerformed(ActionEvent arg0) {
			
			// The editable sub-panel must exist before the dialog that wraps it.
			// setParamEditDialog then gives the panel the dialog reference and runs validChanged
			// at once, so the save button starts in the state that matches the freshly created
			// fields.
			if(this==actionEdit) {
				RadioSubPanel editDialogPanel=new RadioSubPanel(true);
				GenericParamEditDialog dialog=new GenericParamEditDialog("Zmiana ustawień radia", editDialogPanel);
				editDialogPanel.setParamEditDialog(dialog);
				dialog.setLocationRelativeTo(MAIN.frame);
				dialog.setVisible(true);
			 }
			else if(this==actionRead) {
				// The two reads are queued on the event thread. A separate thread then stores
				// SendTestCommand and queues one command write followed by five execute tasks, all
				// behind the reads. This is the same command TxTestPanel's send button uses, but
				// RADIO_TEMP_CODE is not set here, so whatever code it already holds is used.
				MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CONFIG);
				MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CODES);
				// The anonymous Runnable runs off the Swing thread, so from here queueTask is also
				// called from a second thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Parameter.setNumParam(Parameter.RADIO_COMMAND,SendTestCommand);
						MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
							}
					// Thread.sleep clears the interrupt status when it throws; the exception is
					// printed and the method returns normally, so the caller cannot tell the sleep
					// was cut short.
					private void sleepMs(int i) {
						try {
							Thread.sleep(i);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						}
				}
				).start();
			}
			else if(this==actionMonitor) 
			{
				// Each click flips the engine's autoRadioMonitor flag, so two clicks restore the
				// previous state. Only the switch-on path prints to the console.
				if(MAIN.comEngine.autoRadioMonitor) MAIN.comEngine.autoRadioMonitor=false;
				else {
					MAIN.comEngine.autoRadioMonitor=true;
					System.out.println("FDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDDD");
				}
			}
		}
	}
	
	/**
	 * These identities are what ButtonAction compares against, so they must stay final. The
	 * constructor puts only actionEdit on a button.
	 */
	public final ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
	public final ButtonAction actionMonitor = new ButtonAction("Monitoruj Moc");
	public final ButtonAction actionEdit = new ButtonAction("Zmień ustawienia");
	 /**
	  * The read-only view built by the constructor; update(valid) forwards to it.
	  */
	 RadioSubPanel subPanel;

	/**
	 * The array index is the stored value. RADIO_PROTOCOL 0 means the first entry and 1 the
	 * second, and RADIO_LARS_PARITY runs 0 to 2. FreqPanel.update indexes these arrays with the
	 * parameter values, so a value outside those ranges throws ArrayIndexOutOfBoundsException in
	 * read-only mode.
	 */
	static final String[] protocols = new String[]{"LARS decymalny","LARS oktalny"};
	static final String[] parity = new String[]{"normalna","zanegowana","dowolna"};


		/**
		 * Parses base-16 text and returns 0 whenever Long.parseLong throws, which covers null,
		 * empty, non-hex and out-of-range input. Examples: "1F" gives 31, "zz" gives 0, and "-1"
		 * gives -1 because a leading sign is accepted. A blank code field is therefore written as
		 * 0, not rejected.
		 */
		public static long parseHex(String s) {
		long l=0;
		try {
			l = Long.parseLong(s, 16);
		} catch (NumberFormatException e) {
		
		}
		return l;
	}	
		
		
	
	/**
	 * Groups the frequency, LARS, transmitter, receiver, limits and codes panels. In editable mode
	 * it also listens to field validity and drives the dialog's save button. It is an inner class,
	 * so each instance belongs to a RadioPanel.
	 */
	public class RadioSubPanel extends ParamPanel implements LimitedTextFieldListener {
		
		/**
		 * Decides whether the edit-only parts exist: the listener wiring in the constructor, and
		 * the test panel, which is built only when this is false.
		 */
		final boolean editable;
		public RadioSubPanel(boolean editable) {
		this.editable = editable;

			Box box;
			// Three columns side by side. The left one holds the frequency panel on its east side
			// with the LARS panel filling the rest. The right one stacks the transmitter and
			// receiver panels at the top.
			add(box=Box.createHorizontalBox());
			JPanel left = new JPanel(new BorderLayout());
			JPanel center = new JPanel(new BorderLayout());
			JPanel right = new JPanel(new BorderLayout());
			box.add(left);
			box.add(center);
			box.add(right);
			// codesPanel and limitsPanel are built even though this layout never adds them,
			// because setParams writes their field texts back. update fills them from Parameter
			// first; if it has not run, their empty texts go out as 0 through parseHex, or as
			// whatever Parameter.setNumParam makes of "".
			codesPanel = new CodesPanel(editable);
			freqPanel = new FreqPanel(editable);
			larsPanel = new LARSPanel(editable);
			// The protocol combo reads and rewrites the LARS fields when the selection changes, so
			// it needs larsPanel. That is why larsPanel is created first. In read-only mode the
			// frequency panel has no combo and this call does nothing.
			freqPanel.setLars(larsPanel);
			left.add(freqPanel,"East");
			left.add(larsPanel,"Center");
			box = Box.createVerticalBox();
			center.add(box,"North");
			// The codes and the limits are shown in the Zdarzenia and Podstawowe tabs instead.
			limitsPanel = new LimitsPanel(editable);
			box = Box.createVerticalBox();
			right.add(box,"North");
			box.add(transPanel = new TransPanel(editable));
			box.add(rcvPanel=new RcvPanel(editable));
			// Built only for the read-only view and not placed in this layout. update checks the
			// same flag before touching it, because it stays null in editable instances.
			if(!editable) {
				txTestPanel = new TxTestPanel();
			}
			
			if(editable) {
				// Only the editable instance subscribes, so only edits made in the dialog reach
				// validChanged and the save button.
				larsPanel.setListener(this);
				freqPanel.setListener(this);
			}
			
		}
	
		
		
		/**
		 * Stores the dialog and immediately re-evaluates every field. The true argument is not
		 * read by validChanged, which recomputes validity from the fields themselves.
		 */
		public void setParamEditDialog(GenericParamEditDialog paramEditDialog) {
			this.paramEditDialog =paramEditDialog;
			validChanged(true);
		}

		/**
		 * Stays null in the read-only view; validChanged then only logs to stderr.
		 */
		private GenericParamEditDialog paramEditDialog;
		
		 LimitsPanel limitsPanel;
		 LARSPanel larsPanel;
		 FreqPanel freqPanel;
		 CodesPanel codesPanel;
		 TransPanel transPanel;
		 public RcvPanel rcvPanel;
		 public TxTestPanel txTestPanel;


		/**
		 * Stops without writing anything if the checked fields are invalid. Otherwise it copies
		 * every field into Parameter and queues the device tasks. The six hour/minute/second
		 * fields are not checked here; their parse methods fall back to 10 seconds on non-numeric
		 * text, and validChanged already keeps the save button off while they are invalid.
		 */
		@Override
		public void setParams() {
			System.out.println("parameters valid check!");
			boolean parametersValid=true;
			parametersValid = parametersValid && larsPanel.txtSystemId.isValid();
			parametersValid =parametersValid && larsPanel.txtTransmitterId.isValid();
			parametersValid =parametersValid && larsPanel.txtGroupId.isValid();
			parametersValid =parametersValid && larsPanel.txtCodesPerMessage.isValid();
			parametersValid =parametersValid && larsPanel.txtAlarmRepeats.isValid();
			parametersValid =parametersValid && larsPanel.txtTestRepeats.isValid();
			parametersValid =parametersValid && larsPanel.txtAlarmRepeatTimeS.isValid();
			
			parametersValid =parametersValid && freqPanel.txtBaseFreq.isValid();

			// Returning before any setNumParam call leaves every parameter, and the device,
			// unchanged when one field is bad.
			if(!parametersValid) {
				
				JOptionPane.showMessageDialog(this,"Błąd jednego lub więcej parametrów\nZmiany nie zostaną zapisane","Błąd parametrów",JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// Recomputes the measured-frequency field from the global correction. It does not
			// modify the correction or base fields, so the values written below are the texts as
			// typed. It dereferences txtMeasFreq, which only the editable FreqPanel creates.
			freqPanel.corrCheck(false);
			
			
						// The longs stored here are the values FreqPanel.update divides by
						// 1,000,000 for display. Common.parseFreq gets a fallback for the base
						// frequency and 0 for the corrections.
						long freqBase = Common.parseFreq(freqPanel.txtBaseFreq.getText(),160);
						long freqCorr150 = Common.parseFreq(freqPanel.txtFreqCorr[1].getText(),0d);
						long freqCorr174 = Common.parseFreq(freqPanel.txtFreqCorr[2].getText(),0d);
						
						Parameter.setNumParam(Parameter.RADIO_BASE_FREQ, freqBase);
						Parameter.setNumParam(Parameter.RADIO_FREQ_CORR_150, freqCorr150);
						Parameter.setNumParam(Parameter.RADIO_FREQ_CORR_174, freqCorr174);
						
						long freqGlobalCorr= Common.parseFreq(freqPanel.txtFreqCorr[0].getText(),0d);
						Parameter.setNumParam(Parameter.RADIO_FREQ_CORR, freqGlobalCorr);
			
						// The combos' selected indices are stored directly, so the order of the
						// protocols and parity arrays is the encoding the parameters use.
						Parameter.setNumParam(Parameter.RADIO_PROTOCOL,Long.valueOf(freqPanel.cmbProtocol.getSelectedIndex()));
						Parameter.setNumParam(Parameter.RADIO_LARS_PARITY,Long.valueOf(freqPanel.cmbParity.getSelectedIndex()));
						
						// These overloads pass field text straight to Parameter, which does the
						// number conversion.
						Parameter.setNumParam(Parameter.RADIO_SYSTEM_ID,larsPanel.txtSystemId.getText());
						
						Parameter.setNumParam(Parameter.RADIO_GROUP_ID,larsPanel.txtGroupId.getText());
						Parameter.setNumParam(Parameter.RADIO_TRANSMITTER_ID,larsPanel.txtTransmitterId.getText());
						Parameter.setNumParam(Parameter.RADIO_CODES_PER_MESSAGE,larsPanel.txtCodesPerMessage.getText());
						Parameter.setNumParam(Parameter.RADIO_ALARM_REPS,larsPanel.txtAlarmRepeats.getText());
						Parameter.setNumParam(Parameter.RADIO_TEST_REPS,larsPanel.txtTestRepeats.getText());
						Parameter.setNumParam(Parameter.RADIO_ALARM_REP_DELAY,larsPanel.txtAlarmRepeatTimeS.getText());
						// Both delays go out as total seconds from the hour, minute and second
						// fields. For example, 1 h 2 m 3 s is stored as 3723.
						Parameter.setNumParam(Parameter.RADIO_TEST_REP_DELAY,larsPanel.parseTestRepeatTime());
						Parameter.setNumParam(Parameter.POWER_NO_ACC_ALARM_DELAY,larsPanel.parseAccAlarmDelayTime());
						// Checkboxes are stored as 1 or 0; update treats only 1 as checked.
						Parameter.setNumParam(Parameter.RADIO_ALARM_RESETS_TEST,larsPanel.chkTestReset.isSelected()?1L:0L);
						
							
						Parameter.setNumParam(Parameter.RADIO_SPIRIT_POWER,freqPanel.txtSpiritPower.getText());
						
						Parameter.setNumParam(Parameter.RADIO_ALARM_MAX_PER_PERIOD,limitsPanel.txtMaxPerPeriod.getText());
						Parameter.setNumParam(Parameter.RADIO_ALARM_MAX_PERIOD,limitsPanel.txtPeriod.getText());
						Parameter.setNumParam(Parameter.RADIO_ALARM_BLACKOUT,limitsPanel.txtBlackout.getText());
						
						// InputPanel.alarmLines sizes the CodesPanel arrays and bounds this loop,
						// so the two always agree. Parameter.offset(base, i) selects line i's
						// entry counted from the line-0 parameter, for each of the four alarm-code
						// kinds.
						for(int i=0;i<InputPanel.alarmLines;i++) {
							Parameter.setNumParam(Parameter.offset(Parameter.ALARM_CODE_ACTIVE_LINE0,i),parseHex(codesPanel.txtActive[i].getText()));
							System.out.println(codesPanel.txtActive[i].getText());
							Parameter.setNumParam(Parameter.offset(Parameter.ALARM_CODE_INACTIVE_LINE0,i),parseHex(codesPanel.txtInactive[i].getText()));
							Parameter.setNumParam(Parameter.offset(Parameter.ALARM_CODE_SHORTED_LINE0,i),parseHex(codesPanel.txtShorted[i].getText()));
							Parameter.setNumParam(Parameter.offset(Parameter.ALARM_CODE_OPEN_LINE0,i),parseHex(codesPanel.txtOpen[i].getText()));
						}

						// Event codes are hex text, so "1A" is stored as 26 and a blank field as
						// 0.
						Parameter.setNumParam(Parameter.ALARM_CODE_MAINS_OUT,parseHex(codesPanel.txtMainsOut.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_MAINS_OK,parseHex(codesPanel.txtMainsOk.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_BATTERY_BAD,parseHex(codesPanel.txtBattBad.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_BATTERY_OK,parseHex(codesPanel.txtBattOk.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_TEST,parseHex(codesPanel.txtTest.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_ACTIVE_TAMPER,parseHex(codesPanel.txtTamper.getText()));
						Parameter.setNumParam(Parameter.ALARM_CODE_INACTIVE_TAMPER,parseHex(codesPanel.txtTamperReturn.getText()));
						
						
						
						Parameter.setNumParam(Parameter.RADIO_BUSY_CHECK, transPanel.chkBusyMonitor.isSelected()?1L:0L);
						Parameter.setNumParam(Parameter.RADIO_BUSY_THRESHOLD,transPanel.txtBusyThreshold.getText());
						Parameter.setNumParam(Parameter.RADIO_BUSY_TIMEOUT,transPanel.txtBusyTimeout.getText());

						Parameter.setNumParam(Parameter.RADIO_RCV_ENABLED, rcvPanel.chkRcvEnabled.isSelected()?1L:0L);
						Parameter.setNumParam(Parameter.RADIO_RCV_STORE_CODES, rcvPanel.chkStoreCodes.isSelected()?1L:0L);
						Parameter.setNumParam(Parameter.RADIO_ALARM_GROUP_TIME, rcvPanel.txtAlarmGroupTime.getText());
						Parameter.setNumParam(Parameter.RADIO_RCV_RSSI_THRESHOLD, rcvPanel.txtRcvThreshold.getText());
						// Queued in this order: write config, write codes, persist, read both back
						// so the view can refresh from the device, then the reset command.
						// RADIO_COMMAND is stored before its write task is queued, as every
						// command sender in this file does.
						MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CONFIG);
						MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CODES);
						MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
						MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CONFIG);
						MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CODES);
						
						Parameter.setNumParam(Parameter.RADIO_COMMAND,ResetRadioCommand);
						MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
		}

		/**
		 * Each sub-panel schedules its own refresh. valid is passed only to the limits and codes
		 * panels, and neither body reads it.
		 */
		@Override
		public void update(boolean valid) {
			freqPanel.update();
			transPanel.update();
			larsPanel.update();
			limitsPanel.update(valid);
			codesPanel.update(valid);
			rcvPanel.update();
			// Mirrors the constructor, which creates txTestPanel only for read-only instances.
			if(!editable) {
				txTestPanel.update();
			}
		}
		/**
		 * Ignores its argument and rechecks all fourteen watched fields on every call: seven LARS
		 * fields, six time fields and the base frequency. The save button is therefore enabled
		 * only when all of them are valid at once, not just the field that changed.
		 */
		@Override
		public void validChanged(boolean valid) {
			
			boolean allFieldsValid=true;
			allFieldsValid = allFieldsValid && larsPanel.txtSystemId.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtTransmitterId.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtGroupId.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtCodesPerMessage.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtAlarmRepeats.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtTestRepeats.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtAlarmRepeatTimeS.isValid();
			
			allFieldsValid =allFieldsValid && larsPanel.txtTestRepeatTimeH.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtTestRepeatTimeM.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtTestRepeatTimeS.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtAccAlarmDelayH.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtAccAlarmDelayM.isValid();
			allFieldsValid =allFieldsValid && larsPanel.txtAccAlarmDelayS.isValid();
			
			allFieldsValid =allFieldsValid && freqPanel.txtBaseFreq.isValid();
			if(paramEditDialog!=null) {
				if (allFieldsValid) {
					paramEditDialog.setSaveButtonEnabled(true);
				} else {
					paramEditDialog.setSaveButtonEnabled(false);
				}
			} else System.err.println("no param edit Dialog");
			System.out.println("valid changed!!!!!!!!!!!!2 "+allFieldsValid);
			
		}
		
	}

	/**
	 * LARS frame parameters laid out as label and field pairs, each with a range check. In
	 * editable mode, validity changes are forwarded to the registered listener. The protocol combo
	 * and update switch its ranges and hints between the decimal and octal forms.
	 */
	public static class LARSPanel extends JPanel implements LimitedTextFieldListener {

		LimitedTextField txtSystemId;
		LimitedTextField txtTransmitterId;
		LimitedTextField txtGroupId;
		LimitedTextField txtCodesPerMessage;
		LimitedTextField txtAlarmRepeats;
		LimitedTextField txtTestRepeats;
		LimitedTextField txtAlarmRepeatTimeS;
		TimeTextField txtTestRepeatTimeH;
		TimeTextField txtTestRepeatTimeM;
		TimeTextField txtTestRepeatTimeS;
		TimeTextField txtAccAlarmDelayH;
		TimeTextField txtAccAlarmDelayM;
		TimeTextField txtAccAlarmDelayS;
		/**
		 * Set only by the editable RadioSubPanel; validChanged does nothing while it is null.
		 */
		LimitedTextFieldListener listener;
		JLabel lblTransmitterId;
		JLabel lblSystemId;
		JLabel lblGroupId;
		JCheckBox chkTestReset;
		boolean editable;
		Dimension d;

		public void setListener(LimitedTextFieldListener listener) {
			this.listener=listener;
		}

		/**
		 * Keeps a field together with its hint label so protocol switches can rewrite the hint
		 * text later.
		 */
		class TxtLbl {
			LimitedTextField txt;
			JLabel lbl;
			TxtLbl(LimitedTextField t, JLabel l) {
				txt = t;
				lbl = l;
			}
		}

		/**
		 * Adds one grid cell holding a 4-column field and an optional hint label, and returns
		 * both. width is not read. With a null label, lbl is null and later setText calls on it
		 * would fail, so every caller passes a label.
		 */
		private TxtLbl addPanelWithHint(int width, String label) {
			JLabel lbl = null;
			JPanel p;
			add(p=new JPanel(new BorderLayout()));
			Box box = Box.createHorizontalBox();
			p.add(box,BorderLayout.WEST);
			LimitedTextField txt;
			box.add(txt=new LimitedTextField());
			txt.setColumns(4);
			box.add(Box.createHorizontalStrut(5));
			if(label!=null) {
				box.add(lbl=new JLabel(label));
			}
			return new TxtLbl(txt,lbl);
		}

		/**
		 * Same cell layout as addPanelWithHint, but returns only the field; the label cannot be
		 * changed later.
		 */
		private LimitedTextField addPanel(int width, String label) {
			JPanel p;
			add(p=new JPanel(new BorderLayout()));
			Box box = Box.createHorizontalBox();
			p.add(box,BorderLayout.WEST);
			LimitedTextField txt;
			box.add(txt=new LimitedTextField());
			txt.setColumns(4);
			box.add(Box.createHorizontalStrut(5));
			if(label!=null) {
				box.add(new JLabel(label));
			}
			return txt;
		}

		private JTextField addPanel(int width) {
			return addPanel(width,null);
		}

		public LARSPanel(boolean editable) {
			this.editable = editable;
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Parametry ramki"),
						BorderFactory.createEmptyBorder(2,5,10,5))));
			JTextField txt = new JTextField();
			d = new Dimension(40,txt.getPreferredSize().height);

			// GridLayout(0,2) fills rows left to right, so every label add must be followed by
			// exactly one field add or all later rows shift by one cell.
			setLayout(new GridLayout(0,2,5,12));
			add(new JLabel("Numer systemu:",JLabel.RIGHT));
			TxtLbl tl = addPanelWithHint(80,"0 - 7");
			txtSystemId = tl.txt;
			// The initial ranges are those of the decimal protocol. ProtocolCombo narrows the
			// system range to 0..3 for octal. Group 0..15 matches the sixteen letters A to P in
			// the hint.
			txtSystemId.setValidValuesSpan(0,7);
			txtSystemId.setListener(this);
			lblSystemId = tl.lbl;

			add(new JLabel("Numer nadajnika:",JLabel.RIGHT));
			tl = addPanelWithHint(80,"0 - 8191");
			txtTransmitterId = tl.txt;
			txtTransmitterId.setValidValuesSpan(0,8191);
			txtTransmitterId.setListener(this);
			lblTransmitterId = tl.lbl;

			add(new JLabel("Grupa:",JLabel.RIGHT));
			tl = addPanelWithHint(80,"A - P");
			txtGroupId = tl.txt;
			txtGroupId.setValidValuesSpan(0,15);
			txtGroupId.setGroup();
			txtGroupId.setLarsGroupCodingPattern();
			txtGroupId.setListener(this);
			lblGroupId = tl.lbl;

			add(new JLabel("Liczba kodów w telegramie:",JLabel.RIGHT));
			txtCodesPerMessage = addPanel(40,"1 - 9");
			txtCodesPerMessage.setValidValuesSpan(1,9);
			txtCodesPerMessage.setListener(this);

			add(new JLabel("Liczba powtórzeń alarmu:",JLabel.RIGHT));
			txtAlarmRepeats = addPanel(40,"1 - 9");
			txtAlarmRepeats.setValidValuesSpan(1,9);
			txtAlarmRepeats.setListener(this);

			add(new JLabel("Liczba powtórzeń testu:",JLabel.RIGHT));
			txtTestRepeats = addPanel(40,"1 - 9");
			txtTestRepeats.setValidValuesSpan(1,9);
			txtTestRepeats.setListener(this);

			add(new JLabel("Czas powtarzania:",JLabel.RIGHT));
			txtAlarmRepeatTimeS = addPanel(40,"s   1 - 30");
			txtAlarmRepeatTimeS.setValidValuesSpan(1,30);
			txtAlarmRepeatTimeS.setListener(this);

			// Each of the three time fields gets references to all three, so the limit applies to
			// the combined value. 172800 seconds is 48 hours.
			add(new JLabel("Czas pomiędzy testami:",JLabel.RIGHT));
			Box box;
			add(box=Box.createHorizontalBox());
			box.add(txtTestRepeatTimeH = new TimeTextField());
			txtTestRepeatTimeH.setColumns(2);
			txtTestRepeatTimeH.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("h"));
			box.add(Box.createHorizontalStrut(5));
			box.add(txtTestRepeatTimeM = new TimeTextField());
			txtTestRepeatTimeM.setColumns(2);
			txtTestRepeatTimeM.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("m"));
			box.add(Box.createHorizontalStrut(5));
			box.add(txtTestRepeatTimeS = new TimeTextField());
			txtTestRepeatTimeS.setColumns(2);
			txtTestRepeatTimeS.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("s"));
			txtTestRepeatTimeH.setHMSComponents(txtTestRepeatTimeH,txtTestRepeatTimeM,txtTestRepeatTimeS);
			txtTestRepeatTimeM.setHMSComponents(txtTestRepeatTimeH,txtTestRepeatTimeM,txtTestRepeatTimeS);
			txtTestRepeatTimeS.setHMSComponents(txtTestRepeatTimeH,txtTestRepeatTimeM,txtTestRepeatTimeS);
			txtTestRepeatTimeH.setSecondsLimit(172800);
			txtTestRepeatTimeM.setSecondsLimit(172800);
			txtTestRepeatTimeS.setSecondsLimit(172800);

			add(new JLabel("Opóźnienie alarmu zasilania:",JLabel.RIGHT));
			add(box=Box.createHorizontalBox());
			box.add(txtAccAlarmDelayH = new TimeTextField());
			txtAccAlarmDelayH.setColumns(2);
			txtAccAlarmDelayH.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("h"));
			box.add(Box.createHorizontalStrut(5));
			box.add(txtAccAlarmDelayM = new TimeTextField());
			txtAccAlarmDelayM.setColumns(2);
			txtAccAlarmDelayM.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("m"));
			box.add(Box.createHorizontalStrut(5));
			box.add(txtAccAlarmDelayS = new TimeTextField());
			txtAccAlarmDelayS.setColumns(2);
			txtAccAlarmDelayS.setListener(this);
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("s"));
			txtAccAlarmDelayH.setHMSComponents(txtAccAlarmDelayH,txtAccAlarmDelayM,txtAccAlarmDelayS);
			txtAccAlarmDelayM.setHMSComponents(txtAccAlarmDelayH,txtAccAlarmDelayM,txtAccAlarmDelayS);
			txtAccAlarmDelayS.setHMSComponents(txtAccAlarmDelayH,txtAccAlarmDelayM,txtAccAlarmDelayS);
			// 14400 seconds is 4 hours.
			txtAccAlarmDelayH.setSecondsLimit(14400);
			txtAccAlarmDelayM.setSecondsLimit(14400);
			txtAccAlarmDelayS.setSecondsLimit(14400);

			add(new JLabel("Alarm zeruje czas do testu:",JLabel.RIGHT));
			add(chkTestReset = new JCheckBox());
			// Read-only mode blocks typing in every text field of this panel and disables the
			// checkbox.
			if(!editable) {
				Common.setEditableForAllTextFields(false, this);
				chkTestReset.setEnabled(false);
			}
		}

		// falls back to 10 s when any field is not a number
		public long parseAccAlarmDelayTime() {
			long l = 10;
			try {
				// Example: H "1", M "2", S "3" gives 3600 + 120 + 3 = 3723. An empty field throws
				// and leaves the 10-second fallback. No range check is made here; the time fields'
				// own limits decide validity.
				l = Long.parseLong(txtAccAlarmDelayH.getText())*3600
					+ Long.parseLong(txtAccAlarmDelayM.getText())*60
					+ Long.parseLong(txtAccAlarmDelayS.getText());
			} catch (NumberFormatException e) {
			}
			return l;
		}

		// falls back to 10 s when any field is not a number
		public long parseTestRepeatTime() {
			// Same arithmetic as parseAccAlarmDelayTime, applied to the test-interval fields.
			long l = 10;
			try {
				l = Long.parseLong(txtTestRepeatTimeH.getText())*3600
					+ Long.parseLong(txtTestRepeatTimeM.getText())*60
					+ Long.parseLong(txtTestRepeatTimeS.getText());
			} catch (NumberFormatException e) {
			}
			return l;
		}

		/**
		 * The panel background is read before the Runnable so read-only fields can be painted with
		 * it. Stored seconds are split into hours, minutes and seconds: 3723 gives 1, 3723 % 3600
		 * / 60 = 2, and 3723 % 60 = 3.
		 */
		public void update() {
			Color gray = this.getBackground();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					txtTransmitterId.setText("" + Parameter.RADIO_TRANSMITTER_ID.value);
					txtGroupId.setText("" + Parameter.RADIO_GROUP_ID.value);
					txtCodesPerMessage.setText("" + Parameter.RADIO_CODES_PER_MESSAGE.value);
					txtAlarmRepeats.setText("" + Parameter.RADIO_ALARM_REPS.value);
					txtTestRepeats.setText("" + Parameter.RADIO_TEST_REPS.value);
					txtSystemId.setText("" + Parameter.RADIO_SYSTEM_ID.value);
					txtAlarmRepeatTimeS.setText("" + Parameter.RADIO_ALARM_REP_DELAY.value);
					long sec = Parameter.RADIO_TEST_REP_DELAY.value;
					txtTestRepeatTimeH.setText("" + sec/3600);
					txtTestRepeatTimeM.setText("" + sec%3600/60);
					txtTestRepeatTimeS.setText("" + sec%60);
					sec = Parameter.POWER_NO_ACC_ALARM_DELAY.value;
					txtAccAlarmDelayH.setText("" + sec/3600);
					txtAccAlarmDelayM.setText("" + sec%3600/60);
					txtAccAlarmDelayS.setText("" + sec%60);
					chkTestReset.setSelected(Parameter.RADIO_ALARM_RESETS_TEST.value==1);

					// Protocol 0 clears and disables the group field and shows decimal hints. Any
					// other value keeps group enabled and pads the transmitter text just set
					// above, so "7" becomes "007" and "42" becomes "042".
					if (Parameter.RADIO_PROTOCOL.value == 0) {
						lblSystemId.setText("0 - 7");
						lblTransmitterId.setText("0 - 8191");
						txtGroupId.setText("");
						txtGroupId.setEnabled(false);
						lblGroupId.setText("nie dotyczy");
					} else {
						// octal transmitter ids are shown with three digits
						String transmitterId = txtTransmitterId.getText();
						if (transmitterId.length() == 2) transmitterId = "0" + transmitterId;
						if (transmitterId.length() == 1) transmitterId = "00" + transmitterId;
						txtTransmitterId.setText(transmitterId);
						lblSystemId.setText("0 - 3");
						lblTransmitterId.setText("0 - 777");
						txtGroupId.setEnabled(true);
						lblGroupId.setText("A - P");
					}

					// Non-editable fields get the panel's own background so they blend in rather
					// than looking like input boxes.
					if (!editable) {
						txtTransmitterId.setBackground(gray);
						txtGroupId.setBackground(gray);
						txtCodesPerMessage.setBackground(gray);
						txtAlarmRepeats.setBackground(gray);
						txtTestRepeats.setBackground(gray);
						txtSystemId.setBackground(gray);
						txtAlarmRepeatTimeS.setBackground(gray);
						txtTestRepeatTimeH.setBackground(gray);
						txtTestRepeatTimeM.setBackground(gray);
						txtTestRepeatTimeS.setBackground(gray);
						txtAccAlarmDelayH.setBackground(gray);
						txtAccAlarmDelayM.setBackground(gray);
						txtAccAlarmDelayS.setBackground(gray);
					}
				}
			};
			// Runs synchronously when already on the event thread, so a caller there sees the
			// fields updated on return; from any other thread the refresh happens later.
			if (SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeLater(r);
		}

		@Override
		public void validChanged(boolean valid) {
			// Read-only instances never report, even if a listener was set.
			if(editable && listener!=null) listener.validChanged(valid);
		}
	}

	/**
	 * Alarm rate-limit settings: the maximum count, its period and the blackout time. Its
	 * setParams writes just these three parameters without any range check, then queues the same
	 * write, save, read-back and reset sequence as RadioSubPanel, including the codes write.
	 */
	static public class LimitsPanel extends ParamPanel {

		JTextField txtMaxPerPeriod;
		JTextField txtPeriod;
		JTextField txtBlackout;
		public LimitsPanel(boolean editable) {
		// The editable and d fields are declared below; they have no initializers, so assigning
		// them here in the constructor is kept.
		this.editable= editable;
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Ograniczenie liczby alarmów"),
						BorderFactory.createEmptyBorder(2,5,10,5))));
			JTextField txt = new JTextField();
			
			d = new Dimension(40,txt.getPreferredSize().height);

			setLayout(new GridLayout(0,2,5,12));
			add(new JLabel("Maksymalnie: ",JLabel.RIGHT));
			txtMaxPerPeriod = addPanel(40," alarmów z danej linii");
			add(new JLabel("wysłanych w ciągu: ",JLabel.RIGHT));
			txtPeriod = addPanel(40," minut.");
			add(new JLabel("Po przekroczenia ignoruj linię przez:",JLabel.RIGHT));
			txtBlackout = addPanel(40," minut.");
			if(!editable) {
				Common.setEditableForAllTextFields(false, this);
			}
		}
		boolean editable;
		Dimension d;

		/**
		 * Adds a plain 4-column JTextField with no validation and an optional unit label; width is
		 * not read.
		 */
		private JTextField addPanel(int width, String label) {

			JTextField txt;
			JPanel p;
			add(p=new JPanel(new BorderLayout()));
			
			Box box = Box.createHorizontalBox();
			p.add(box,BorderLayout.WEST);
			box.add(txt=new JTextField());
			txt.setColumns(4);
			box.add(Box.createHorizontalStrut(5));
			if(label!=null) {
				box.add(new JLabel(label));
				
			}
			return txt;
		}
		JTextField addPanel(int width) {
			return addPanel(width,null);
		}
		
		@Override
		public void setParams() {
			// Unlike RadioSubPanel.setParams, there is no validity check, so any text is handed to
			// Parameter as typed.
			System.out.println("set params invoked");
			Parameter.setNumParam(Parameter.RADIO_ALARM_MAX_PER_PERIOD, txtMaxPerPeriod.getText());
			Parameter.setNumParam(Parameter.RADIO_ALARM_MAX_PERIOD, txtPeriod.getText());
			Parameter.setNumParam(Parameter.RADIO_ALARM_BLACKOUT, txtBlackout.getText());
			MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CONFIG);
			MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_CODES);
			MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
			MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CONFIG);
			MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_CODES);
			Parameter.setNumParam(Parameter.RADIO_COMMAND,ResetRadioCommand);
			MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
			MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
		}

		/**
		 * The valid argument is not read; the fields are always refilled from Parameter.
		 */
		@Override
		public void update(boolean valid) {
			Runnable r = new Runnable() {
				@Override
				public void run() {

						txtMaxPerPeriod.setText(""+Parameter.RADIO_ALARM_MAX_PER_PERIOD.value);

						txtPeriod.setText(""+Parameter.RADIO_ALARM_MAX_PERIOD.value);
							
						txtBlackout.setText(""+Parameter.RADIO_ALARM_BLACKOUT.value);
					
				}};
				if(SwingUtilities.isEventDispatchThread()) r.run();
				else SwingUtilities.invokeLater(r);
		}	
	}

	/**
	 * When the selection moves between the two protocol forms, the combo converts the current LARS
	 * system, transmitter and group values to the other form and resets field ranges, octal mode
	 * and hints. sel holds the last index acted on, starting at 0 to match the first item.
	 */
	public static class ProtocolCombo extends JComboBox<String> {
		int sel=0;
		public ProtocolCombo() {

			super(protocols);
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					try {
						// JComboBox fires an action event whenever setSelectedIndex is called,
						// including from FreqPanel.update with the same index. This check makes a
						// repeat of the current index a no-op instead of converting the values
						// again.
						if (getSelectedIndex()!=sel) {
							// sel is updated before converting, so if the conversion throws,
							// choosing the same item again will not retry it.
							sel = getSelectedIndex();
							if (sel == 0) {
								System.out.println("lars decymalny");
								Lars l = new Lars();
								try {
									// Non-numeric text in any of the three fields, an empty one
									// included, sets all three to 0 before conversion.
									l.group = Long.parseLong(larsPanel.txtGroupId.getText());
									l.system = Long.parseLong(larsPanel.txtSystemId.getText());
									l.sender = Long.parseLong(larsPanel.txtTransmitterId.getText());
								} catch (Exception e2) {
									l.group = 0;
									l.system = 0;
									l.sender = 0;
								}

								// The values go through Lars.encode and Lars.decode with the flags
								// shown, and only system and sender are read back. The group field
								// is disabled and cleared because this form does not use it.
								l.isOctal = true;
								long code = l.encode(true);
								l.decode(code, false);
								larsPanel.txtGroupId.setEnabled(false);
								larsPanel.txtSystemId.setText("" + l.system);
								larsPanel.txtSystemId.setValidValuesSpan(0, 7);
								larsPanel.txtGroupId.setOctal(false);
								larsPanel.txtGroupId.setText("");
								larsPanel.txtTransmitterId.setOctal(false);
								larsPanel.txtTransmitterId.setText("" + l.sender);
								larsPanel.lblSystemId.setText("0 - 7");
								larsPanel.lblTransmitterId.setText("0 - 8191");
								larsPanel.lblGroupId.setText("nie dotyczy");

							} else {
								System.out.println("lars oktalny");
								// Only system and sender are parsed. Group keeps whatever a new
								// Lars holds, and decode supplies the group value shown in the
								// now-enabled field.
								Lars l = new Lars();
								try {
									l.system = Long.parseLong(larsPanel.txtSystemId.getText());
									l.sender = Long.parseLong(larsPanel.txtTransmitterId.getText());
								} catch (Exception e2) {
									l.system = 0;
									l.sender = 0;
								}
								l.isOctal = false;
								long code = l.encode(false);
								l.decode(code, true);
								larsPanel.txtGroupId.setEnabled(true);
								larsPanel.txtSystemId.setText("" + l.system);
								// Narrows the system range to 0..3; the decimal branch restores
								// 0..7.
								larsPanel.txtSystemId.setValidValuesSpan(0, 3);
								larsPanel.txtGroupId.setOctal(true);
								larsPanel.txtGroupId.setText("" + l.group);
								System.out.println("set this as octal");
								larsPanel.txtTransmitterId.setOctal(true);
								larsPanel.txtTransmitterId.setText("" + l.sender);
								larsPanel.lblSystemId.setText("0 - 3");
								larsPanel.lblTransmitterId.setText("000 - 777");
								larsPanel.lblGroupId.setText("A - P");

							}
						}
					}
					catch(NumberFormatException ex){
						System.out.println("catch!!!!!!!!!!!!!!!!!!!!");
					}
				}
			});			
		}
		/**
		 * Assigned by FreqPanel.setLars. The listener dereferences it without a null check, so it
		 * must be set before the user can change the selection.
		 */
		public LARSPanel larsPanel;
		
		
	}
	
	/**
	 * Frequency, correction, power, protocol and parity fields. In editable mode it adds a
	 * measured-frequency field and combos; read-only mode shows protocol and parity as text.
	 * corrCheck keeps the measured frequency and the global correction consistent with each other.
	 */
	public static class FreqPanel extends JPanel implements LimitedTextFieldListener {
		
		public void setListener(LimitedTextFieldListener listener) {
			this.listener=listener;
		}

		
		
		public FreqPanel(boolean editable) {
			super(new BorderLayout());
			this.editable = editable;
			JPanel freqNorth = new JPanel(new GridLayout(0,2,5,12));
			add(freqNorth,BorderLayout.NORTH);
			
			
			freqNorth.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Radio"),
				BorderFactory.createEmptyBorder(2,5,10,5))));
			
			freqNorth.add(new JLabel("Częstotliwość zadana:",JLabel.RIGHT));
			
			JPanel p;
			Box box;
			freqNorth.add(p=new JPanel(new BorderLayout()));
			
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			box.add(txtBaseFreq = new FrequencyTextField());
			txtBaseFreq.setListener(this);
			txtBaseFreq.setColumns(9);
			box.add(Box.createHorizontalStrut(5));
			
			box.add(new JLabel("MHz"));
			box.add(Box.createHorizontalStrut(5));

			// The measured-frequency field exists only here. Leaving it derives the global
			// correction from it. Because corrCheck reads this field, it must only run on editable
			// instances; update calls it only when editable.
			if(editable) {
			freqNorth.add(new JLabel("Częstotliwość zmierzona:",JLabel.RIGHT));
			freqNorth.add(p=new JPanel(new BorderLayout()));
			
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			box.add(txtMeasFreq = new JTextField());
			txtMeasFreq.setColumns(9);
			txtMeasFreq.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					super.focusLost(arg0);
					corrCheck(true);
				}					
			});
			
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("MHz"));
			box.add(Box.createHorizontalStrut(5));
			}
			txtFreqCorr = new JTextField[3];
			// Index 0 is the global correction, 1 is at 150 MHz and 2 at 174 MHz. The label is 150
			// + (i - 1) * 24, so i = 2 gives 174. setParams and corrCheck depend on this order.
			for(int i=0;i<3;i++) {
				String cap = "Korekta częst.glob.:";
				if(i>0) {
					cap = String.format("Korekta częst.[@%dMHz]:",150+(i-1)*24);
				}
				
				freqNorth.add(new JLabel(cap,JLabel.RIGHT));
				freqNorth.add(p=new JPanel(new BorderLayout()));
				
				p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
				
				box.add(txtFreqCorr[i] = new JTextField());
				txtFreqCorr[i].setColumns(9);
				
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			// Leaving the global-correction field recomputes the measured frequency from it, the
			// reverse direction of the measured field's listener.
			txtFreqCorr[0].addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent arg0) {
					super.focusLost(arg0);
					corrCheck(false);
				}					
			});
			
			freqNorth.add(new JLabel("Moc:",JLabel.RIGHT));
			freqNorth.add(p=new JPanel(new BorderLayout()));
			
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
		
			box.add(txtSpiritPower = new JTextField());
			txtSpiritPower.setColumns(9);
	
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("dBm"));
			box.add(Box.createHorizontalStrut(5));
			
					freqNorth.add(new JLabel("Kodowanie:",JLabel.RIGHT));

					// Exactly one of cmbProtocol and txtProtocol, and one of cmbParity and
					// txtParity, is non-null, chosen by editable. update picks the same one by the
					// same flag.
					if(editable) {
				freqNorth.add(cmbProtocol = new ProtocolCombo());
					}

					else freqNorth.add(txtProtocol = new JTextField(""));
				
					freqNorth.add(new JLabel("Parzystość:",JLabel.RIGHT));
					if(editable) {
						freqNorth.add(cmbParity = new JComboBox<String>(parity));
					}
					else freqNorth.add(txtParity = new JTextField(""));
			if(!editable) {
				Common.setEditableForAllTextFields(false, this);
			}

		}
		
		/**
		 * m is true when the measured field was edited: a non-zero measurement then overwrites the
		 * global correction. Otherwise, or when the measurement parses as 0, the measured field is
		 * recomputed from the correction. A band correction is added only when both the 150 MHz
		 * and 174 MHz corrections are non-zero; if either is 0 the corrected base equals the base.
		 */
		public void corrCheck(boolean m) {
			long freqBase = Common.parseFreq(txtBaseFreq.getText(),160);
			long freqCorr150 = Common.parseFreq(txtFreqCorr[1].getText(),0d);
			long freqCorr174 = Common.parseFreq(txtFreqCorr[2].getText(),0d);
			
			long freqBaseCorr = freqBase;
			long freqBandCorr=0;
			if(freqCorr150!=0 && freqCorr174!=0) {
			// linear interpolation between the 150 MHz and 174 MHz corrections
			long y = freqCorr174-freqCorr150;
			// Example: base 160000000, corr150 1000, corr174 3400 gives y = 2400, and 1000 +
			// 10000000 * (2400 / 24000000) = 2000, so the corrected base is 160002000. Equal
			// corrections give y = 0, and corr150 is used directly.
			if(y!=0L)
				freqBandCorr = Math.round(freqCorr150+(freqBase-150000000d)*(y/24000000d));
			else freqBandCorr = freqCorr150;
			
			freqBaseCorr = freqBase+freqBandCorr;
			}

			XPrintF.xprintfn("Base:%d  corr150:%d  corr174:%d, corr:%d  corrected base:%d", freqBase,freqCorr150,freqCorr174,freqBandCorr,freqBaseCorr);
			
			long freqGlobalCorr = Common.parseFreq(txtFreqCorr[0].getText(), 0d);
			long freqMeas = Common.parseFreq(txtMeasFreq.getText(), 0);
			if (m && freqMeas != 0) {
				// Continuing the example, a measurement of 160001500 gives a global correction of
				// 500, shown as 500 / 1e6. Double.toString writes values below 0.001 in exponent
				// form, so the field reads "5.0E-4".
				freqGlobalCorr = freqBaseCorr - freqMeas;
				txtFreqCorr[0].setText("" + (freqGlobalCorr / 1000000d));
			} else {
				// The inverse of the derivation above, so leaving either field keeps the other.
				freqMeas = freqBaseCorr - freqGlobalCorr;
				txtMeasFreq.setText("" + (freqMeas / 1000000d));
			}
		}

		boolean editable;

		JTextField txtSpiritPower;
		JTextField txtMeasFreq;
		JTextField[] txtFreqCorr;
		JTextField txtProtocol;
		JTextField txtParity;
		FrequencyTextField txtBaseFreq;
		private LimitedTextFieldListener listener;
		ProtocolCombo cmbProtocol;
		JComboBox<String> cmbParity;

		/**
		 * Read-only panels have no combo, so the LARS panel is not attached and protocol changes
		 * never rewrite its fields.
		 */
		public void setLars(LARSPanel p) {
			if(cmbProtocol!=null) {
			cmbProtocol.larsPanel=p;
		}
		}

		/**
		 * Stored frequency values are divided by 1,000,000 for display. In editable mode, setting
		 * the combo indices may run ProtocolCombo's conversion when the index differs from sel,
		 * and corrCheck then refreshes the measured field from the correction just loaded.
		 */
		public void update() {
			Color gray = this.getBackground();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					txtBaseFreq.setText("" + Parameter.RADIO_BASE_FREQ.value / 1000000d);
					txtFreqCorr[0].setText("" + Parameter.RADIO_FREQ_CORR.value / 1000000d);
					txtFreqCorr[1].setText("" + Parameter.RADIO_FREQ_CORR_150.value / 1000000d);
					txtFreqCorr[2].setText("" + Parameter.RADIO_FREQ_CORR_174.value / 1000000d);
					txtSpiritPower.setText("" + Parameter.RADIO_SPIRIT_POWER.value);


					if (editable) {
						// JComboBox.setSelectedIndex throws IllegalArgumentException for indices
						// outside the list, so RADIO_PROTOCOL must be 0 or 1 and RADIO_LARS_PARITY
						// 0 to 2.
						cmbProtocol.setSelectedIndex((int) Parameter.RADIO_PROTOCOL.value);
						cmbParity.setSelectedIndex((int) Parameter.RADIO_LARS_PARITY.value);
						corrCheck(false);
					} else {
						txtBaseFreq.setBackground(gray);
						txtProtocol.setText(protocols[(int) Parameter.RADIO_PROTOCOL.value]);
						txtParity.setText(parity[(int) Parameter.RADIO_LARS_PARITY.value]);
					}

				}
			};
			if (SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeLater(r);
		}

		@Override
		public void validChanged(boolean valid) {
			
			if(listener!=null) listener.validChanged(valid);
			
			
		}

		
		
	}
	
	/**
	 * Settings for waiting on a free channel: whether to check, the busy threshold in dBm and the
	 * maximum wait in seconds. Read-only mode blocks text entry and disables the checkbox.
	 */
	static public class TransPanel extends JPanel {
		
		public TransPanel(boolean editable) {
			super(new BorderLayout());
			this.editable = editable;
			
			
			
			JTextField txt = new JTextField();
			d = new Dimension(40,txt.getPreferredSize().height);

			JPanel freqNorth = new JPanel(new GridLayout(0,2,5,12));
			add(freqNorth,BorderLayout.NORTH);
			
			
			freqNorth.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Nadajnik"),
				BorderFactory.createEmptyBorder(2,5,10,5))));
			freqNorth.add(new JLabel("Oczekiwanie na wolny kanał:",JLabel.RIGHT));
			freqNorth.add((chkBusyMonitor = new JCheckBox()));
			chkBusyMonitor.setEnabled(editable);
		
			freqNorth.add(new JLabel("Próg zajętości kanału:", JLabel.RIGHT));
			Box box;
			JPanel p;
			freqNorth.add(p=new JPanel(new BorderLayout()));
			
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			
			box.add(txtBusyThreshold = new JTextField());
			txtBusyThreshold.setColumns(9);
	
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("dBm"));
			box.add(Box.createHorizontalStrut(5));
			
			freqNorth.add(new JLabel("Max czas oczekiwania:",JLabel.RIGHT));
			freqNorth.add(p=new JPanel(new BorderLayout()));
		
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			box.add(txtBusyTimeout = new JTextField());
			txtBusyTimeout.setColumns(9);
	
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("s"));
			box.add(Box.createHorizontalStrut(5));
			if(!editable) {
				Common.setEditableForAllTextFields(false, this);
			}
			
		}
		
		
		
		/**
		 * Refills the fields from Parameter and reapplies the checkbox's enabled state from
		 * editable; the checkbox shows as ticked only when the stored value is exactly 1.
		 */
		public void update() {
		
			Runnable r = new Runnable() {
				@Override
				public void run() {
					
						chkBusyMonitor.setSelected(Parameter.RADIO_BUSY_CHECK.value==1);
						chkBusyMonitor.setEnabled(editable);
					
						txtBusyThreshold.setText(""+Parameter.RADIO_BUSY_THRESHOLD.value);
			
						txtBusyTimeout.setText(""+Parameter.RADIO_BUSY_TIMEOUT.value);
					
				}};
				if(SwingUtilities.isEventDispatchThread()) r.run();
				else SwingUtilities.invokeLater(r);
		}
		JTextField txtBusyThreshold;
		JTextField txtBusyTimeout;
		JCheckBox  chkBusyMonitor;
		boolean editable;
		Dimension d;
		
	}
	
	/**
	 * Receiver settings plus the last RSSI reading. Text fields follow editable, and the RSSI
	 * field is then forced read-only because it only displays a value; setParams never writes it
	 * back.
	 */
	static public class RcvPanel extends JPanel {
		public RcvPanel(boolean editable) {
			super(new BorderLayout());
			this.editable = editable;

			JPanel diagNorth = new JPanel(new GridLayout(0,2,5,12));
			add(diagNorth,BorderLayout.NORTH);
			
			
			diagNorth.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),  	
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Odbiornik"),
				BorderFactory.createEmptyBorder(2,5,10,5))));
		diagNorth.add(new JLabel("Odbiornik włączony:",JLabel.RIGHT));
			diagNorth.add((chkRcvEnabled = new JCheckBox()));
			chkRcvEnabled.setEnabled(editable);
			diagNorth.add(new JLabel("Rejestracja wszystkich kodów:",JLabel.RIGHT));
			diagNorth.add((chkStoreCodes = new JCheckBox()));
			chkStoreCodes.setEnabled(editable);
			diagNorth.add(new JLabel("Próg załączenia odbiornika:", JLabel.RIGHT));
			
			JPanel p;
		
			diagNorth.add(p=new JPanel(new BorderLayout()));
			Box box;
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			
			box.add(txtRcvThreshold = new JTextField());
			txtRcvThreshold.setColumns(9);
	
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("dBm"));
			box.add(Box.createHorizontalStrut(5));
			diagNorth.add(new JLabel("Czas grupowania alarmów:",JLabel.RIGHT));
			
			p=new JPanel(new BorderLayout());
			diagNorth.add(p);
			p.add(box=Box.createHorizontalBox(),BorderLayout.WEST);
			box.add(txtAlarmGroupTime = new JTextField());
			txtAlarmGroupTime.setColumns(9);
	
			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("s"));
			box.add(Box.createHorizontalStrut(5));
				
			diagNorth.add(new JLabel("Ostatnie rssi:",JLabel.RIGHT));
			diagNorth.add(box=Box.createHorizontalBox());
			box.add(txtRssi = new JTextField());

			box.add(Box.createHorizontalStrut(5));
			box.add(new JLabel("dBm"));
			box.add(Box.createHorizontalStrut(5));
			// Must run before the next line: this call sets every text field here, including
			// txtRssi, to editable, and the following call then overrides txtRssi alone.
			Common.setEditableForAllTextFields(editable, this);
			txtRssi.setEditable(false);
		}
	
		/**
		 * Fills the checkboxes, where only 1 counts as set, and all three fields from Parameter,
		 * including the latest RADIO_RCV_RSSI.
		 */
		public void update() {
			Runnable r = new Runnable() {
				@Override
				public void run() {
				
					chkRcvEnabled.setSelected(Parameter.RADIO_RCV_ENABLED.value==1);
					chkStoreCodes.setSelected(Parameter.RADIO_RCV_STORE_CODES.value==1);
					chkRcvEnabled.setEnabled(editable);
					chkStoreCodes.setEnabled(editable);
					
					txtRcvThreshold.setText(""+Parameter.RADIO_RCV_RSSI_THRESHOLD.value);
					txtRssi.setText(""+Parameter.RADIO_RCV_RSSI.value);
					txtAlarmGroupTime.setText(""+Parameter.RADIO_ALARM_GROUP_TIME.value);
				} };
				if(SwingUtilities.isEventDispatchThread()) r.run();
				else SwingUtilities.invokeLater(r);
		
		}
		JTextField txtRcvThreshold, txtRssi, txtAlarmGroupTime;
		JCheckBox  chkRcvEnabled,chkStoreCodes;
		boolean editable;	
	}
	
	/**
	 * Manual transmitter tests: send one event code with optional flag bits, or send one of the
	 * fixed radio commands. update shows the stored test code in the same bit layout that the send
	 * button builds.
	 */
	static public class TxTestPanel extends JPanel {
		
		JTextField txtCode;
		JCheckBox chkTest;
		JCheckBox chkRetrans;
		
		public Action radioSendTest = new Action("Wyślij zdarzenie");
		public Action radioCarrierOn = new Action("Włącz nośną");
		public Action radioMod900On = new Action("Włącz modulację 900Hz");
		public Action radioMod1500On = new Action("Włącz modulację 1500Hz");
		public Action radioOff = new Action("Wyłącz nadajnik");
		public Action radioReset = new Action("Reset radia");
		public Action radioStopSending = new Action("Resetuj kolejkę alarmów");

		/**
		 * Dispatches on which field this instance is. Send-test stores a temp code and queues
		 * write, read and execute; the other buttons only write and execute their command.
		 */
		public class Action extends AbstractAction {
			public Action(String name) { super(name); }

			@Override
			public void actionPerformed(ActionEvent arg0) {
				if(this == radioSendTest) {
					// The hex code sits in the low bits, chkTest sets 0x100 and chkRetrans sets
					// 0x200. For example, "2A" with both boxes ticked gives 0x32A. Unparseable
					// text gives a base of 0, so only the flag bits remain.
					long temp = parseHex(txtCode.getText());
					if(chkTest.isSelected()) temp |= 0x100;
					if(chkRetrans.isSelected()) temp |= 0x200;
					Parameter.setNumParam(Parameter.RADIO_TEMP_CODE,temp);
					Parameter.setNumParam(Parameter.RADIO_COMMAND,SendTestCommand);
					
					MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
					MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_COMMAND);
					MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
					
				} else {
					long cmd = 0;
					if(this == radioCarrierOn) cmd = CarrierOnCommand;
					else if(this == radioMod900On) cmd = Mod900OnCommand;else if(this == radioMod1500On) cmd = Mod1500OnCommand;
					else if(this == radioOff) cmd = RadioOffCommand;else if(this == radioReset) cmd = ResetRadioCommand;else if(this == radioStopSending) cmd = StopSendingCommand;
					// cmd stays 0 when no branch matched, and then nothing is stored or queued.
					if(cmd!=0){
                        Parameter.setNumParam(Parameter.RADIO_COMMAND,cmd);
						MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
						MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
					}
				}
			}
		}
		
		public TxTestPanel() {
			super(new BorderLayout());
			
			// Two-column grid of labels and controls. The last added box holds only a strut, so it
			// fills one extra cell on its own. The seven action buttons go in a two-column grid at
			// the bottom.
			JPanel diagNorth = new JPanel(new GridLayout(0,2,5,7));
			add(diagNorth,BorderLayout.NORTH);
			
			
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
					BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Test Nadajnika"),
							BorderFactory.createEmptyBorder(2,5,10,5))));

			diagNorth.add(new JLabel("Kod zdarzenia:",JLabel.RIGHT));
			JPanel p=new JPanel(new BorderLayout());
			diagNorth.add(p);
			p.add(txtCode = new JTextField(),BorderLayout.WEST);
			 txtCode.setColumns(2);
			diagNorth.add(new JLabel("Test:",JLabel.RIGHT));
			Box box;
			diagNorth.add(box=Box.createHorizontalBox());
			box.add(chkTest = new JCheckBox());
			diagNorth.add(new JLabel("Retransmisja:",JLabel.RIGHT));
			diagNorth.add(box=Box.createHorizontalBox());
			chkRetrans = new JCheckBox();
			box.add(chkRetrans);
			diagNorth.add(box=Box.createHorizontalBox());
			box.add(Box.createHorizontalStrut(5));
			add(p = new JPanel(new GridLayout(0,2,5,5)), BorderLayout.SOUTH);
			p.add(new JButton(radioSendTest));
			p.add(new JButton(radioCarrierOn));
			p.add(new JButton(radioMod900On));
			p.add(new JButton(radioMod1500On));
			p.add(new JButton(radioOff));
			p.add(new JButton(radioReset));
			p.add(new JButton(radioStopSending));
		
		}
		
		
	
		/**
		 * Reverses the send-test packing: 0x32A shows "2a" (lower-case, two digits) with both
		 * checkboxes ticked. Only the low byte is displayed, so bits above 0x200 are lost on the
		 * next send.
		 */
		public void update() {
		
			Runnable r = new Runnable() {
				@Override
				public void run() {
					long temp = Parameter.RADIO_TEMP_CODE.value;
					txtCode.setText(String.format("%02x",temp&0xff));
					chkTest.setSelected((temp&0x100)!=0);
					chkRetrans.setSelected((temp&0x200)!=0);
				

				}};
			
			if(SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeLater(r);
			
		
		}
		
	}
	
	/**
	 * Editors for the event codes: four hex codes per alarm line in one row each, then the tamper,
	 * mains, battery and periodic-test codes in a four-column grid. update writes upper-case hex,
	 * and RadioSubPanel.setParams reads the texts back with parseHex.
	 */
	static public class CodesPanel extends JPanel {
		
		public CodesPanel(boolean editable) {
			super(new BorderLayout());
			this.editable = editable;

			JPanel north = new JPanel(new BorderLayout());
			add(north,BorderLayout.NORTH);
			
			
			north.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),
				BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Kody zdarzeń"),
				BorderFactory.createEmptyBorder(2,5,10,5))));

		
			// All four arrays use InputPanel.alarmLines, the same bound that update and setParams
			// loop over.
			txtActive = new JTextField[InputPanel.alarmLines];
			txtInactive = new JTextField[InputPanel.alarmLines];
			txtShorted = new JTextField[InputPanel.alarmLines];
			txtOpen = new JTextField[InputPanel.alarmLines];
			Box vbox = Box.createVerticalBox();
			
			north.add(vbox,BorderLayout.CENTER);
			for(int i=0;i<InputPanel.alarmLines;i++) {
				Box box;
				vbox.add(box = Box.createHorizontalBox());
			
				box.add(new JLabel("Linia " + (i + 1) + ": alarm ", JLabel.RIGHT));
				box.add(Box.createHorizontalStrut(5));
				JPanel p = new JPanel(new BorderLayout());
				p.add(txtActive[i] = new JTextField(), BorderLayout.WEST);
				txtActive[i].setColumns(2);
				
				box.add(p);
			box.add(Box.createHorizontalStrut(10));
				box.add(new JLabel("powrót ", JLabel.RIGHT));
				box.add(Box.createHorizontalStrut(5));
				p = new JPanel(new BorderLayout());
				p.add(txtInactive[i] = new JTextField(), BorderLayout.WEST);
				txtInactive[i].setColumns(2);
				box.add(p);
				box.add(Box.createHorizontalStrut(10));
				box.add(new JLabel("2EOL: zwarcie ",JLabel.RIGHT));
				box.add(Box.createHorizontalStrut(5));
				p = new JPanel(new BorderLayout());
				p.add(txtShorted[i] = new JTextField(), BorderLayout.WEST);
				txtShorted[i].setColumns(2);
				box.add(p);
				box.add(Box.createHorizontalStrut(10));
				box.add(new JLabel("przerwa ",JLabel.RIGHT));
				box.add(Box.createHorizontalStrut(5));
				p = new JPanel(new BorderLayout());
				p.add(txtOpen[i] = new JTextField(), BorderLayout.WEST);
				txtOpen[i].setColumns(2);
				box.add(p);
				box.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
				vbox.add(Box.createVerticalStrut(5));
			}
			// GridLayout(0,4) holds two label and field pairs per row, so adds must stay in label,
			// field order.
			JPanel otherCodes = new JPanel(new GridLayout(0,4,5,10));
			vbox.add(otherCodes);
			otherCodes.add(new JLabel("Sabotaż:",JLabel.RIGHT));
			JPanel p = new JPanel(new BorderLayout());
			p.add(txtTamper = new JTextField(),BorderLayout.WEST);
			txtTamper.setColumns(2);
			otherCodes.add(p);
			otherCodes.add(new JLabel("Powrót z sabotażu:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtTamperReturn= new JTextField(),BorderLayout.WEST);
			txtTamperReturn.setColumns(2);
			otherCodes.add(p);
			
			otherCodes.add(new JLabel("Brak zasilania:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtMainsOut = new JTextField(),BorderLayout.WEST);
			txtMainsOut.setColumns(2);
			otherCodes.add(p);
			otherCodes.add(new JLabel("Powrót zasilania:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtMainsOk= new JTextField(),BorderLayout.WEST);
			txtMainsOk.setColumns(2);
			otherCodes.add(p);
			
			otherCodes.add(new JLabel("Alarm akumulatora:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtBattBad= new JTextField(),BorderLayout.WEST);
			txtBattBad.setColumns(2);
			otherCodes.add(p);
			otherCodes.add(new JLabel("Powrót alarmu akumulatora:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtBattOk= new JTextField(),BorderLayout.WEST);
			txtBattOk.setColumns(2);
			otherCodes.add(p);
			
			otherCodes.add(new JLabel("Test okresowy:",JLabel.RIGHT));
			p = new JPanel(new BorderLayout());
			p.add(txtTest= new JTextField(),BorderLayout.WEST);
			txtTest.setColumns(2);
			otherCodes.add(p);
			
			otherCodes.setBorder(BorderFactory.createEmptyBorder(2,5,2,5));
			if(!editable) {
				Common.setEditableForAllTextFields(false, this);
			}
		}
		
		
		/**
		 * valid is not read. Codes are formatted with at least two upper-case hex digits: 5 shows
		 * "05", and a value above 0xFF such as 0x1AB shows "1AB", which parseHex reads back
		 * unchanged.
		 */
		public void update(boolean valid) {
		
			Runnable r = new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<InputPanel.alarmLines;i++) {
						txtActive[i].setText(String.format("%02X",Parameter.offset(Parameter.ALARM_CODE_ACTIVE_LINE0,i).value));
						txtInactive[i].setText(String.format("%02X",Parameter.offset(Parameter.ALARM_CODE_INACTIVE_LINE0,i).value));
						txtShorted[i].setText(String.format("%02X",Parameter.offset(Parameter.ALARM_CODE_SHORTED_LINE0,i).value));
						txtOpen[i].setText(String.format("%02X",Parameter.offset(Parameter.ALARM_CODE_OPEN_LINE0,i).value));
					}
					txtMainsOut.setText(String.format("%02X",Parameter.ALARM_CODE_MAINS_OUT.value));
					txtMainsOk.setText(String.format("%02X",Parameter.ALARM_CODE_MAINS_OK.value));
					txtBattBad.setText(String.format("%02X",Parameter.ALARM_CODE_BATTERY_BAD.value));
					txtTest.setText(String.format("%02X",Parameter.ALARM_CODE_TEST.value));
					txtTamper.setText(String.format("%02X",Parameter.ALARM_CODE_ACTIVE_TAMPER.value));
					txtTamperReturn.setText(String.format("%02X",Parameter.ALARM_CODE_INACTIVE_TAMPER.value));
					txtBattOk.setText(String.format("%02X",Parameter.ALARM_CODE_BATTERY_OK.value));
										
				}};
			if(SwingUtilities.isEventDispatchThread()) r.run();
			else SwingUtilities.invokeLater(r);
		}
	
		JTextField[] txtActive;
		JTextField[] txtInactive;
		JTextField[] txtShorted;
		JTextField[] txtOpen;
		JTextField txtTest;
			JTextField txtMainsOut;
			JTextField txtMainsOk;
			JTextField txtBattBad;
			JTextField txtBattOk;
			JTextField txtTamper;
			JTextField txtTamperReturn;
		Dimension d;
		
		boolean editable;
		
	}

	/**
	 * The sub-panel's editable flag comes from the caller. The south bar carries only the edit
	 * button, which always opens a separate editable copy.
	 */
	public RadioPanel(boolean editable) {
		super(new BorderLayout());
		subPanel=new RadioSubPanel(editable);
		add(subPanel,BorderLayout.NORTH);

		JPanel south=new JPanel();
		south.setLayout(new FlowLayout());
		
		south.add(new JButton(actionEdit));
		add(south,BorderLayout.SOUTH);
		
		
	}
	/**
	 * Delegates to the sub-panel, which schedules each child refresh on the event thread.
	 */
	public void update(boolean valid) {
		subPanel.update(valid);
	}
}
