/*
 * Shows the device's basic settings and power readings, and queues requests to read or write them
 * through MAIN.comEngine. BasicOptionPanel lays out the read-only info grid, a limits panel and
 * the nested PowerInfoPanel, and update copies values from the shared Parameter fields into the
 * text fields on the Swing event thread. The shared ButtonAction instances either queue a ComTask
 * or open a dialog. The PowerInfoPanel "Zmień" buttons prompt for a number, check its range, store
 * it with setNumParam and then queue a write task, so the Parameter value is set before the write
 * is queued.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Parameter;

import util.Common;
import util.Time;

/**
 * Read-only view of device parameters; every text field is filled from Parameter by update, never
 * typed by the user.
 */
public class BasicOptionPanel extends JPanel {
	JTextField txtId = new JTextField();
	JTextField txtName = new JTextField();
	JTextField txtVersion = new JTextField();
	JTextField txtRTC = new JTextField();
	JTextField txtDateTime = new JTextField();
	
	JTextField txtEventId = new JTextField();
	JTextField txtEventAd = new JTextField();
	
	/**
	 * Static, so every panel instance shares these actions; ButtonAction.actionPerformed tells
	 * them apart by identity against these fields.
	 */
	public static ButtonAction actionTest = new ButtonAction("Test połączenia");
	public static ButtonAction actionRead = new ButtonAction("Odczyt");
	public static ButtonAction actionTerm = new ButtonAction("Terminal");
	public static ButtonAction actionDateTime = new ButtonAction("Ustaw datę i czas");
	public static ButtonAction actionDebug = new ButtonAction("Debug test");
	public static ButtonAction actionLimits = new ButtonAction("Zmień ograniczenie");

	public PowerInfoPanel powerInfoPanel = new PowerInfoPanel();
	public RadioPanel.LimitsPanel limitsPanel = new RadioPanel.LimitsPanel(false);
		
	/**
	 * Holds the most recently opened date and time dialog; each click on actionDateTime replaces
	 * it with a new dialog.
	 */
	static RTCDialog rtcDialog;	
	
	/**
	 * Dispatches on which static action instance fired: three of them queue a ComTask, two open a
	 * dialog and actionTerm does nothing.
	 */
	public static class ButtonAction extends AbstractAction {
		public ButtonAction(String name) {
			super(name);
		}
		
		public void actionPerformed(ActionEvent ev) {
			if (this == actionTest) {
				MAIN.comEngine.queueTask(ComTask.TaskId.PING);
			}
			else if (this == actionRead) {
				MAIN.comEngine.queueTask(ComTask.TaskId.BASIC_STATUS);
			}
			else if (this == actionTerm) {
				// terminal action has no handler
			}
			else if (this == actionDebug) {
				MAIN.comEngine.queueTask(ComTask.TaskId.PARAM_TEST);
			}
			else if (this == actionDateTime) {
				rtcDialog = new RTCDialog();
				rtcDialog.setLocationRelativeTo(MAIN.frame);
				rtcDialog.setVisible(true);
			}
			else if (this == actionLimits) {
				// Opens an editable LimitsPanel (constructed with true), while the panel shown
				// inline in this view is built with false.
				GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana ograniczenia liczby alarmów", new RadioPanel.LimitsPanel(true));
				dialog.setLocationRelativeTo(MAIN.frame);
				dialog.setVisible(true);
			}
		}
	}
	
	public BasicOptionPanel() {

		// The blank panel fills the left grid cell so that the button sits in the value column, as
		// with the date and time button below.
		limitsPanel.add(new JPanel());
		limitsPanel.add(new JButton(actionLimits));
		
		setLayout(new BorderLayout());
		JPanel info = new JPanel();
		info.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
						.createCompoundBorder(BorderFactory
								.createTitledBorder("Ustawienia podstawowe"),
								BorderFactory
										.createEmptyBorder(2, 5, 5, 5))));
		// Zero rows with two columns lets the grid grow one row per label and field pair added
		// below.
		info.setLayout(new GridLayout(0, 2, 5, 12));
		info.add(new JLabel("ID urządzenia", SwingConstants.RIGHT));
		info.add(txtId);
		txtId.setColumns(14);
		info.add(new JLabel("Nazwa urządzenia", SwingConstants.RIGHT));
		info.add(txtName);
		info.add(new JLabel("Wersja firmware", SwingConstants.RIGHT));
		info.add(txtVersion);
		info.add(new JLabel("Data i czas", SwingConstants.RIGHT));
		info.add(txtDateTime);
		
		info.add(new JPanel());
		info.add(new JButton(actionDateTime));
		// Called on info only, before it is nested; PowerInfoPanel makes its own matching call for
		// its fields.
		Common.setEditableForAllTextFields(false, info);
		
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		
		JPanel north = new JPanel(new BorderLayout());

		JPanel infoAndLimits = new JPanel(new BorderLayout());
		infoAndLimits.add(info, BorderLayout.NORTH);
		infoAndLimits.add(limitsPanel, BorderLayout.SOUTH);
		
		JPanel powerTempPanel = new JPanel(new BorderLayout());
		powerTempPanel.add(powerInfoPanel, BorderLayout.WEST);
		
		JPanel infoAndLimitsAndPower = new JPanel(new BorderLayout());
		infoAndLimitsAndPower.add(infoAndLimits, BorderLayout.NORTH);	
		infoAndLimitsAndPower.add(powerInfoPanel, BorderLayout.SOUTH);	
		
		north.add(infoAndLimitsAndPower, BorderLayout.WEST);
		
		add(north, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
		
		
	}
	
	/**
	 * Sets Swing components, so the work always runs on the event dispatch thread: directly when
	 * already on it, otherwise posted with invokeLater.
	 */
	public void update(final boolean valid) {
		Runnable r = new Runnable() {
			public void run() {
				if (!valid) {
					// When the data is not valid, every text field in this panel gets the same
					// placeholder text and no Parameter is read.
					Common.setTextForAllTextFields("brak danych", BasicOptionPanel.this);
					return;
				}	
				else {
					txtId.setText(""+Parameter.DEVICE_ID.value);
					txtName.setText(""+Parameter.DEVICE_NAME.string);
					// Joins version and revision with a colon, e.g. version 3 and revision 12 give
					// "3:12".
					txtVersion.setText(Parameter.FIRMWARE_VERSION.value + ":" + Parameter.FIRMWARE_REVISION.value);
					
					txtRTC.setText(""+Parameter.RTC_SEC.value);
					
					txtEventId.setText(""+Parameter.DB_EVENT_ID.value);
					// Shows the record value as eight zero-padded hex digits, e.g. 4096 becomes
					// "0x00001000".
					txtEventAd.setText(String.format("0x%08x",Parameter.DB_FREE_RECORD.value));
					
					txtDateTime.setText(Time.sec2Time(Parameter.RTC_SEC.value));
				}
			}
		};
		
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}

	/**
	 * Inner class of the outer panel; its "Zmień" handlers validate input before changing
	 * Parameter and queueing a write.
	 */
	public class PowerInfoPanel extends JPanel {
		
		JTextField txtMainVoltage;
		JTextField txtTrgtVoltage;
		JTextField txtCurrent;
		JTextField txtDAC;
		JTextField txtTemp1;
		JTextField txtTemp2;
		JTextField txtLowBat;
		JTextField txtHighBat;
		JTextField txtBatLowRepetitionTime;
		JTextField txtLowBatAlarmDelay;
		JButton changeLowBat;
		JButton changeHighBat;

		PowerInfoPanel() {
			super(new GridLayout(0, 2, 5, 12));
			this.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory
							.createCompoundBorder(BorderFactory
									.createTitledBorder("Zasilanie"),
									BorderFactory
											.createEmptyBorder(2, 5, 10, 5))));
		
			this.add(new JLabel("Napięcie aktualne:", SwingConstants.RIGHT));
			Box box;
			this.add(box = Box.createHorizontalBox());
			box.add(txtMainVoltage = new JTextField());
			
			// Created but not placed in the grid; update still sets its text, as with txtDAC and
			// txtTemp2.
			txtTrgtVoltage = new JTextField();
			
			this.add(new JLabel("Prąd ładowarki:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			box.add(txtCurrent = new JTextField());
			this.add(new JLabel("Niski stan akumulatora:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			
			box.add(txtLowBat = new JTextField());
			box.add(Box.createHorizontalStrut(5));
			changeLowBat = new JButton("Zmień");
			box.add(changeLowBat);
			changeLowBat.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// A cancelled or non-numeric entry makes parseInt throw, and the catch below
					// ends the handler with no Parameter change and no task queued.
					String value = JOptionPane.showInputDialog(null, "Niski stan akumulatora", "Wprowadź wartość", JOptionPane.PLAIN_MESSAGE);
					try {
						long val = Integer.parseInt(value);
						// Accepts 11000 to 13800 inclusive, in the millivolt units shown by
						// txtLowBat.
						if(val < 11000 || val > 13800){
							System.err.println("val" + val);
							JOptionPane.showMessageDialog(null, "Podaj wartośc z zakresu 11000mV - 13800mV", "Błąd", JOptionPane.ERROR_MESSAGE);
						} else {
							// Keeps the low level no higher than the stored high level; with HI at
							// 13000, 13200 is within range but is rejected here, while 13000 is
							// accepted.
							if(val > Parameter.TRIGGER_LEVEL_BAT_HI.value){
								JOptionPane.showMessageDialog(null, "Wartość musi być mniejsza niż " + txtHighBat.getText(), "Błąd", JOptionPane.ERROR_MESSAGE);
							}
							else {
								// The value is stored first because the queued
								// WRITE_TRIGGER_LEVELS task runs later and sends whatever the
								// Parameter holds then.
								Parameter.TRIGGER_LEVEL_BAT_LO.setNumParam(val);
								MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_TRIGGER_LEVELS);
							}
						}
					} catch (Exception e2){
							
					}
				}
				
			});
			
			this.add(new JLabel("Wysoki stan akumulatora:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			
			
			box.add(txtHighBat = new JTextField());
			box.add(Box.createHorizontalStrut(5));
			changeHighBat = new JButton("Zmień");
			box.add(changeHighBat);
			changeHighBat.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					String value = JOptionPane.showInputDialog(null, "Wysoki stan akumulatora", "Wprowadź wartość", JOptionPane.PLAIN_MESSAGE);
					try {
						long val = Integer.parseInt(value);
						if(val < 11000 || val > 13800){
							JOptionPane.showMessageDialog(null, "Podaj wartośc z zakresu 11000mV - 13800mV", "Błąd", JOptionPane.ERROR_MESSAGE);
						} else {
							// Mirror of the low-level check: with LO at 11500, 11200 passes the
							// range test but is refused; a value equal to LO is allowed.
							if(val < Parameter.TRIGGER_LEVEL_BAT_LO.value){
								JOptionPane.showMessageDialog(null, "Wartość musi być większa niż " + txtLowBat.getText(), "Błąd", JOptionPane.ERROR_MESSAGE);
							}
							else {
								Parameter.TRIGGER_LEVEL_BAT_HI.setNumParam(val);
								MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_TRIGGER_LEVELS);
							}
						}
					} catch (Exception e2){
							
					}
					
				}
				
			});
			
			this.add(new JLabel("Powtarzanie alarmu awarii akumulatora:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			
			box.add(txtBatLowRepetitionTime = new JTextField());
			box.add(Box.createHorizontalStrut(5));
			JButton changeRepetitionButton = new JButton("Zmień");
			box.add(changeRepetitionButton);
			changeRepetitionButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					String value = JOptionPane.showInputDialog(null, "Powtarzanie alarmu awarii akumulatora", "Wprowadź wartość", JOptionPane.PLAIN_MESSAGE);
					try {
						long val = Integer.parseInt(value);
						// Range in minutes, 0 to 1440 inclusive; a one-day maximum.
						if(val < 0 || val > 1440){
							JOptionPane.showMessageDialog(null, "Podaj wartośc z zakresu 0 min - 1440 min", "Błąd", JOptionPane.ERROR_MESSAGE);
						} else {
							Parameter.POWER_BATLOW_REPETITION_TIME.setNumParam(val);
							MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_POWER_CONFIG);
						}
					} catch (Exception e2){
							
					}
					
				}
				
			});
			
			this.add(new JLabel("Opóźnienie alarmu awarii akumulatora:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			
			box.add(txtLowBatAlarmDelay = new JTextField());
			box.add(Box.createHorizontalStrut(5));
			JButton changeDelayButton = new JButton("Zmień");
			box.add(changeDelayButton);
			changeDelayButton.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					String value = JOptionPane.showInputDialog(null, "Opóźnienie alarmu awarii akumulatora", "Wprowadź wartość", JOptionPane.PLAIN_MESSAGE);
					try {
						long val = Integer.parseInt(value);
						// Range in seconds, 0 to 65535 inclusive, the span of an unsigned 16-bit
						// value.
						if(val < 0 || val > 65535){
							JOptionPane.showMessageDialog(null, "Podaj wartośc z zakresu 0s - 65535s", "Błąd", JOptionPane.ERROR_MESSAGE);
						} else {
							Parameter.POWER_LOW_BAT_ALARM_DELAY_S.setNumParam(val);
							MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_POWER_CONFIG);
						}
					} catch (Exception e2){
							
					}
					
				}
				
			});
			
			
			txtDAC = new JTextField();
			
			this.add(new JLabel("Temperatura:", SwingConstants.RIGHT));
			this.add(box = Box.createHorizontalBox());
			box.add(txtTemp1 = new JTextField());
			txtTemp2 = new JTextField();			

			Common.setEditableForAllTextFields(false, this);			
		}

		/**
		 * Reads Parameter directly without posting to the event thread, so callers off the event
		 * thread must post it themselves.
		 */
		public void update(boolean valid) {
			
			txtMainVoltage.setText(Parameter.POWER_MAIN_VOLTAGE.value + " mV");
			txtTrgtVoltage.setText(Parameter.POWER_MAIN_VOLTAGE_TGT.value + "mV");
			txtCurrent.setText(Parameter.POWER_CURRENT.value + " mA");
			txtDAC.setText(""+Parameter.POWER_DAC.value);
			
			// Integer.MAX_VALUE marks a missing sensor reading
			long temp = Parameter.TEMPERATURE1.value;
			// Readings are in thousandths of a degree, e.g. 23500 shows as "23.5 °C"; the marker
			// value shows "brak" instead.
			txtTemp1.setText(temp == Integer.MAX_VALUE ? "brak" : Parameter.TEMPERATURE1.value / 1000.0 + " °C");
			
			temp = Parameter.TEMPERATURE2.value;
			txtTemp2.setText(temp == Integer.MAX_VALUE ? "brak" : Parameter.TEMPERATURE2.value / 1000.0 + " °C");
			
			txtLowBat.setText(Parameter.TRIGGER_LEVEL_BAT_LO.value + " mV");
			txtHighBat.setText(Parameter.TRIGGER_LEVEL_BAT_HI.value + " mV");
			txtBatLowRepetitionTime.setText(Parameter.POWER_BATLOW_REPETITION_TIME.value + " min");
			txtLowBatAlarmDelay.setText(Parameter.POWER_LOW_BAT_ALARM_DELAY_S.value + " s");
		}
	}
}
