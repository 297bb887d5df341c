/*
 * Builds a radio test-mode screen that shows three test frequencies, frequency corrections and
 * output powers, a permanent test-mode flag and antenna-test settings, all held in static
 * Parameter entries. Values flow from Parameter into the text fields through update, and from the
 * fields back into Parameter through setParams. After setParams, tasks are queued on
 * MAIN.comEngine to move the values to or from the device. TestModePanel stacks a TestFreqPanel
 * and an AntennaPanel and forwards update to both. Two shared static actions either open an
 * editable copy of the frequency panel in a dialog or queue a read of the test configuration.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Parameter;

import util.Common;
import util.XPrintF;

public class TestModePanel extends JPanel
{
	/**
	 * Created in the constructor and kept so that update can refresh it.
	 */
	TestFreqPanel testFreqPanel;
	AntennaPanel antennaPanel;

	/**
	 * Static, so every TestModePanel shares these two instances; actionPerformed tells them apart
	 * by identity, which ties the read and edit behaviour to these exact objects.
	 */
	public static ButtonAction actionRead = new ButtonAction("Odczytaj ustawienia");
	public static ButtonAction actionEdit = new ButtonAction("Zmień ustawienia");

	/**
	 * One class serves both buttons; an instance other than actionRead or actionEdit does nothing
	 * when fired.
	 */
	public static class ButtonAction extends AbstractAction
	{
		public ButtonAction(String name)
		{
			super(name);
		}
		@Override public void actionPerformed(ActionEvent e)
		{
			if (this == actionEdit)
			{
				// Edits happen in a separate, newly built editable panel; the fields of any panel
				// already on screen change only when update is called on that panel.
				GenericParamEditDialog dialog = new GenericParamEditDialog("Zmiana częstotliwości testowych radia",
						new TestFreqPanel(true));
				dialog.setVisible(true);
			}
			else if (this == actionRead)
			{
				// Only the test configuration is requested; this action does not touch the antenna
				// fields.
				MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_TEST_CONFIG);
			}
		}
	}

	/**
	 * Form for the antenna test: step, maximum sample count and carrier-on time, stored in the
	 * RADIO_ANT_TEST_* parameters. Start copies these into Parameter and then runs the
	 * antenna-test command on the radio.
	 */
	public static class AntennaPanel extends ParamPanel
	{
		JTextField txtStep;

		JTextField txtTotal;

		JTextField txtDuration;

		JButton btnStart;

		Dimension d;

		public AntennaPanel()
		{
			setLayout(new BorderLayout());
			
			JPanel vert;
			// Two-column grid with the label on the left and the field group on the right. Rows
			// are added in label-then-field pairs, so the order of the add calls sets the layout.
			add(vert = new JPanel(new GridLayout(0, 2, 5, 12)), BorderLayout.CENTER);
			JPanel sub;
			setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5, 5, 5, 5), 
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Test anteny"), 
								BorderFactory.createEmptyBorder(2, 5, 10, 5))
						));
			vert.add(new JLabel("Odstęp:", SwingConstants.RIGHT));
			vert.add(sub = new JPanel(new BorderLayout()));
			{
				Box boxh;
				// The box sits in the WEST of a BorderLayout panel so the field keeps its 7-column
				// preferred width instead of stretching across the grid cell.
				sub.add(boxh = Box.createHorizontalBox(), BorderLayout.WEST);
				boxh.add(txtStep = new JTextField());
				txtStep.setColumns(7);
				boxh.add(Box.createHorizontalStrut(5));
				// The step is entered in units of 10 ms, so typing 5 means 50 ms.
				boxh.add(new JLabel(" x 10 ms"));
				boxh.add(Box.createHorizontalStrut(5));
			}
			vert.add(new JLabel("Maksymalnie próbek:", SwingConstants.RIGHT));
			vert.add(sub = new JPanel(new BorderLayout()));
			{
				Box boxh;
				sub.add(boxh = Box.createHorizontalBox(), BorderLayout.WEST);
				boxh.add(txtTotal = new JTextField());
				txtTotal.setColumns(7);
				boxh.add(Box.createHorizontalStrut(5));
				// The empty label keeps this row built the same way as the rows that show a unit.
				boxh.add(new JLabel(""));
				boxh.add(Box.createHorizontalStrut(5));
			}
			vert.add(new JLabel("Czas załączenia nośnej:", SwingConstants.RIGHT));
			vert.add(sub = new JPanel(new BorderLayout()));
			{
				Box boxh;
				sub.add(boxh = Box.createHorizontalBox(), BorderLayout.WEST);
				boxh.add(txtDuration = new JTextField());
				txtDuration.setColumns(7);
				boxh.add(Box.createHorizontalStrut(5));
				boxh.add(new JLabel(" ms"));
				boxh.add(Box.createHorizontalStrut(5));
			}
			JPanel bottom;
			add(bottom = new JPanel(new BorderLayout()), BorderLayout.SOUTH);
			bottom.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));
			bottom.add(btnStart = new JButton("Start"), BorderLayout.SOUTH);
			btnStart.addActionListener(new ActionListener()
			{
				@Override public void actionPerformed(ActionEvent e)
				{
					// setParams copies the fields into Parameter before WRITE_ANTENNA_TEST_PARAMS
					// is queued. RADIO_COMMAND is also set to the antenna-test command before the
					// write and execute tasks are queued, so the new values are in place before
					// the tasks that use them.
					XPrintF.xprintfn("Run test");
					setParams();
					MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_ANTENNA_TEST_PARAMS);
					Parameter.setNumParam(Parameter.RADIO_COMMAND, RadioPanel.TestAntennaCommand);
					MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
					MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
				}
			});
		}

		@Override
		public void update(final boolean valid)
		{
			// Swing components must be changed on the event dispatch thread. The runnable runs at
			// once when already on that thread and is posted with invokeLater otherwise, so update
			// may be called from any thread.
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					// When the data is invalid, every text field in the panel is blanked instead
					// of showing stale values.
					if(!valid)
						Common.setTextForAllTextFields("", AntennaPanel.this);
					else
					{
						// Values are shown as stored, without conversion, so the step stays in the
						// 10 ms unit the label names.
						txtStep.setText(Parameter.RADIO_ANT_TEST_STEP.value + "");
						txtTotal.setText(Parameter.RADIO_ANT_TEST_TOTAL.value + "");
						txtDuration.setText(Parameter.RADIO_ANT_TEST_DURATION_MS.value + "");
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		}

		@Override
		public void setParams()
		{
			// The raw text is passed on; converting or rejecting it is left to
			// Parameter.setNumParam.
			Parameter.setNumParam(Parameter.RADIO_ANT_TEST_STEP, txtStep.getText());
			Parameter.setNumParam(Parameter.RADIO_ANT_TEST_TOTAL, txtTotal.getText());
			Parameter.setNumParam(Parameter.RADIO_ANT_TEST_DURATION_MS, txtDuration.getText());
		}
	}

	/**
	 * Form for three test channels, each with a frequency and a correction in MHz and a power in
	 * dBm, plus the permanent test-mode flag. The editable flag decides whether the form accepts
	 * input. setParams writes the settings, saves them, reads them back and resets the radio.
	 */
	public static class TestFreqPanel extends ParamPanel
	{
		JTextField txtSpiritPower1;
		JTextField txtSpiritPower2;
		JTextField txtSpiritPower3;

		JTextField txtTestFreq1;
		JTextField txtTestFreq2;
		JTextField txtTestFreq3;
		
		JTextField txtFreqCorr1;
		JTextField txtFreqCorr2;
		JTextField txtFreqCorr3;

		/**
		 * Its enabled state follows editable, both at construction and on every valid update.
		 */
		JCheckBox chkPermanentTestMode;

		boolean editable;

		Dimension d;

		public TestFreqPanel(boolean editable)
		{
			setLayout(new BorderLayout());
			this.editable = editable;
			JPanel freqNorth;
			// Placed in NORTH so the grid keeps its preferred height when the panel sits in a
			// taller dialog.
			add(freqNorth = new JPanel(new GridLayout(0, 2, 5, 12)), BorderLayout.NORTH);
			JPanel p;
			Box box;
			freqNorth.setBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(5, 5, 5, 5), 
						BorderFactory.createCompoundBorder(
								BorderFactory.createTitledBorder("Tryb testowy"), 
								BorderFactory.createEmptyBorder(2, 5, 10, 5))
						));
			freqNorth.add(new JLabel("Tryb testowy:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(chkPermanentTestMode = new JCheckBox());
				chkPermanentTestMode.setEnabled(editable);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("(efekt po resecie)"));
				box.add(Box.createHorizontalStrut(5));
			}

			freqNorth.add(new JLabel("Częstotliwość testowa 1:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtTestFreq1 = new JTextField());
				txtTestFreq1.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Korekta testowa 1:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtFreqCorr1 = new JTextField());
				txtFreqCorr1.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Moc testowa 1:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtSpiritPower1 = new JTextField());
				txtSpiritPower1.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("dBm"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Częstotliwość testowa 2:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtTestFreq2 = new JTextField());
				txtTestFreq2.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Korekta testowa 2:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtFreqCorr2 = new JTextField());
				txtFreqCorr2.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Moc testowa 2:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtSpiritPower2 = new JTextField());
				txtSpiritPower2.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("dBm"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Częstotliwość testowa 3:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtTestFreq3 = new JTextField());
				txtTestFreq3.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Korekta testowa 3:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtFreqCorr3 = new JTextField());
				txtFreqCorr3.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("MHz"));
				box.add(Box.createHorizontalStrut(5));
			}
			freqNorth.add(new JLabel("Moc testowa 3:", SwingConstants.RIGHT));
			freqNorth.add(p = new JPanel(new BorderLayout()));
			{
				p.add(box = Box.createHorizontalBox(), BorderLayout.WEST);
				box.add(txtSpiritPower3 = new JTextField());
				txtSpiritPower3.setColumns(9);
				box.add(Box.createHorizontalStrut(5));
				box.add(new JLabel("dBm"));
				box.add(Box.createHorizontalStrut(5));
			}
			// Read-only mode is applied after all fields exist, so the helper reaches every text
			// field added above.
			if (!editable)
			{
				Common.setEditableForAllTextFields(false, this);
				chkPermanentTestMode.setEnabled(false);
			}
		}

		/**
		 * Converts a MHz string to whole Hz: "160.5" gives 160500000. Text that is not a number,
		 * including an empty field, falls back to def, so "" with def 160 gives 160000000. The
		 * long cast truncates toward zero rather than rounding.
		 */
		public long parseFreq(String s, double def)
		{
			double d = def;
			try
			{
				d = Double.parseDouble(s);
			}
			catch (NumberFormatException nfe)
			{
			}
			long l = (long)(d * 1000000.0);
			XPrintF.xprintfn("Freq: " + l);
			return l;
		}
		@Override
		public void update(final boolean valid)
		{
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
					if(!valid)
						Common.setTextForAllTextFields("", TestFreqPanel.this);
					else
					{
						// The flag is stored as 1 for on; any other value shows as unchecked.
						chkPermanentTestMode.setSelected(Parameter.RADIO_PERMANENT_TEST_MODE.value == 1);
						chkPermanentTestMode.setEnabled(editable);

						// Stored Hz are shown in MHz as a double, so 160000000 becomes "160.0",
						// the same unit parseFreq expects back.
						txtTestFreq1.setText("" + (Parameter.RADIO_TEST_FREQ1.value / 1e6));
						txtTestFreq2.setText("" + (Parameter.RADIO_TEST_FREQ2.value / 1e6));
						txtTestFreq3.setText("" + (Parameter.RADIO_TEST_FREQ3.value / 1e6));
						txtFreqCorr1.setText("" + (Parameter.RADIO_TEST_CORR1.value / 1e6));
						txtFreqCorr2.setText("" + (Parameter.RADIO_TEST_CORR2.value / 1e6));
						txtFreqCorr3.setText("" + (Parameter.RADIO_TEST_CORR3.value / 1e6));
						// Power is shown as stored, with no scaling.
						txtSpiritPower1.setText("" + (Parameter.RADIO_TEST_POWER1.value));
						txtSpiritPower2.setText("" + (Parameter.RADIO_TEST_POWER2.value));
						txtSpiritPower3.setText("" + (Parameter.RADIO_TEST_POWER3.value));
					}
				}
			};
			if (SwingUtilities.isEventDispatchThread())
				r.run();
			else
				SwingUtilities.invokeLater(r);
		}

		@Override
		public void setParams()
		{
			// Frequencies that do not parse default to 160 MHz and corrections to 0. Power text is
			// passed on unparsed.
			Parameter.setNumParam(Parameter.RADIO_TEST_FREQ1, parseFreq(txtTestFreq1.getText(), 160));
			Parameter.setNumParam(Parameter.RADIO_TEST_FREQ2, parseFreq(txtTestFreq2.getText(), 160));
			Parameter.setNumParam(Parameter.RADIO_TEST_FREQ3, parseFreq(txtTestFreq3.getText(), 160));
			Parameter.setNumParam(Parameter.RADIO_TEST_CORR1, parseFreq(txtFreqCorr1.getText(), 0));
			Parameter.setNumParam(Parameter.RADIO_TEST_CORR2, parseFreq(txtFreqCorr2.getText(), 0));
			Parameter.setNumParam(Parameter.RADIO_TEST_CORR3, parseFreq(txtFreqCorr3.getText(), 0));
			Parameter.setNumParam(Parameter.RADIO_TEST_POWER1, txtSpiritPower1.getText());
			Parameter.setNumParam(Parameter.RADIO_TEST_POWER2, txtSpiritPower2.getText());
			Parameter.setNumParam(Parameter.RADIO_TEST_POWER3, txtSpiritPower3.getText());
			// The checkbox maps to 1 or 0, matching the == 1 test in update.
			Parameter.setNumParam(Parameter.RADIO_PERMANENT_TEST_MODE,
					(long)(chkPermanentTestMode.isSelected() ? 1 : 0));

			// Write test config, save settings and read it back
			MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_TEST_CONFIG);
			MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
			MAIN.comEngine.queueTask(ComTask.TaskId.READ_RADIO_TEST_CONFIG);

			// Issue reset
			Parameter.setNumParam(Parameter.RADIO_COMMAND, RadioPanel.ResetRadioCommand);
			// The reset is queued after the save, so the permanent test-mode flag, whose label
			// says it takes effect after reset, is saved before the reset is issued.
			MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RADIO_COMMAND);
			MAIN.comEngine.queueTask(ComTask.TaskId.RADIO_EXECUTE_COMMAND);
		}

	}

	/**
	 * editable applies only to the TestFreqPanel; the antenna fields are always editable.
	 */
	public TestModePanel(boolean editable)
	{
		setLayout(new BorderLayout());
		JPanel top;
		add(top = new JPanel(new BorderLayout()), BorderLayout.NORTH);
		Box box;
		// A vertical box in the WEST of the top area stacks the two forms at their preferred sizes
		// in the top-left corner.
		top.add(box = Box.createVerticalBox(), BorderLayout.WEST);
		box.add(testFreqPanel = new TestFreqPanel(editable));
		box.add(antennaPanel = new AntennaPanel());
		JPanel buttons;
		add(buttons = new JPanel(), BorderLayout.SOUTH);
		buttons.setLayout(new FlowLayout());
		// Both buttons wrap the static actions, so they share name and enabled state with the
		// buttons in any other TestModePanel.
		buttons.add(new JButton(actionEdit));
		buttons.add(new JButton(actionRead));
	}

	/**
	 * Refreshes both forms from Parameter, or blanks them when valid is false; each form handles
	 * the switch to the event dispatch thread itself.
	 */
	public void update(final boolean valid)
	{
		testFreqPanel.update(valid);
		antennaPanel.update(valid);
	}
}
