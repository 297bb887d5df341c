/*
 * Shows and edits the retransmitter settings: the general fields in BasicPanel and 20 transmitter
 * identifier rows. A read-only instance has Read and Edit buttons, and Edit opens a dialog holding
 * a new editable instance. update copies the parameters into the fields on the Swing event thread.
 * For each row, it decodes the stored code with Lars into sender, system and group. setParams does
 * the reverse: it encodes the fields into codes, stores every parameter, and queues a write, a
 * save and a read-back. When RADIO_PROTOCOL is 1, octal mode is used, and only in that mode is the
 * group id used.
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
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import rep.Lars;
import rep.Parameter;

import util.Common;
import util.XPrintF;

public class RetransPanel extends ParamPanel {

	public class Action extends AbstractAction {

		public Action(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (this == actionRead) {
				MAIN.comEngine.queueTask(ComTask.TaskId.READ_RETRANS_CONFIG);
			}
			else if (this == actionEdit) {
				// The dialog gets a new editable panel, which has no Read and Edit buttons.
				GenericParamEditDialog dlg = new GenericParamEditDialog("Identyfikatory retransmitowanych nadajników", new RetransPanel(true));
				dlg.setVisible(true);
			}
		}
	}

	public static class BasicPanel extends JPanel {

		JCheckBox chkRetransmissionEnabled;
		JTextField txtRetransFreq;
		JTextField txtRetransDelay;
		JTextField txtRetransCodes;
		JTextField txtRetransReps;
		boolean editable;
		Dimension dim;

		public BasicPanel(boolean editable) {
			super(new BorderLayout());
			this.editable = editable;
			JTextField txt = new JTextField();
			// The maximum size is 400 pixels wide and as tall as a default text field, and it caps
			// each input field.
			dim = new Dimension(400, txt.getPreferredSize().height);

			JPanel p;
			Box b;
			JPanel northPanel = new JPanel(new GridLayout(0, 2, 5, 7));
			add(northPanel, BorderLayout.NORTH);
			northPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Retransmiter"),
				BorderFactory.createEmptyBorder(2, 5, 10, 5))));

			northPanel.add(new JLabel("Retransmisja włączona:", SwingConstants.RIGHT));
			northPanel.add(chkRetransmissionEnabled = new JCheckBox());
			// The check box is disabled, not made read-only, because it is not a text field.
			chkRetransmissionEnabled.setEnabled(editable);

			northPanel.add(new JLabel("Opóźnienie:", SwingConstants.RIGHT));
			p = new JPanel(new BorderLayout());
			northPanel.add(p);
			b = Box.createHorizontalBox();
			p.add(b, BorderLayout.WEST);
			b.add(txtRetransDelay = new JTextField());
			txtRetransDelay.setMaximumSize(dim);
			txtRetransDelay.setColumns(10);
			b.add(Box.createHorizontalStrut(5));
			b.add(new JLabel("s"));
			b.add(Box.createHorizontalStrut(5));

			northPanel.add(new JLabel("Liczba kodów do przełączenia:", SwingConstants.RIGHT));
			p = new JPanel(new BorderLayout());
			northPanel.add(p);
			b = Box.createHorizontalBox();
			p.add(b, BorderLayout.WEST);
			b.add(txtRetransCodes = new JTextField());
			txtRetransCodes.setMaximumSize(dim);
			txtRetransCodes.setColumns(10);
			b.add(Box.createHorizontalStrut(5));
			b.add(new JLabel("  "));
			b.add(Box.createHorizontalStrut(5));

			northPanel.add(new JLabel("Liczba powtórzeń retransmisji:", SwingConstants.RIGHT));
			p = new JPanel(new BorderLayout());
			northPanel.add(p);
			b = Box.createHorizontalBox();
			p.add(b, BorderLayout.WEST);
			b.add(txtRetransReps = new JTextField());
			txtRetransReps.setMaximumSize(dim);
			txtRetransReps.setColumns(10);
			b.add(Box.createHorizontalStrut(5));
			b.add(new JLabel("  "));
			b.add(Box.createHorizontalStrut(5));

			northPanel.add(new JLabel("Częstotliwość retransmisji:", SwingConstants.RIGHT));
			p = new JPanel(new BorderLayout());
			northPanel.add(p);
			b = Box.createHorizontalBox();
			p.add(b, BorderLayout.WEST);
			b.add(txtRetransFreq = new JTextField());
			txtRetransFreq.setMaximumSize(dim);
			txtRetransFreq.setColumns(10);
			b.add(Box.createHorizontalStrut(5));
			b.add(new JLabel("MHz"));
			b.add(Box.createHorizontalStrut(5));

			northPanel.add(new JLabel("", SwingConstants.RIGHT)); // empty
			northPanel.add(new JLabel("0 - ta sama co nadajnik", SwingConstants.LEFT));

			// Makes all text fields inside this panel read-only on a display-only instance.
			if (!editable) {
				Common.setEditableForAllTextFields(false, BasicPanel.this);
			}
		}

		/**
		 * Unparseable text keeps the value of init. The result converts MHz to Hz by multiplying
		 * by 1e6 and truncating, so "868" becomes 868000000.
		 */
		public long parseFreq(String freq, double init) {
			double f = init;
			try {
				f = Double.parseDouble(freq);
			}
			catch (NumberFormatException e) {
				// NOP
			}
			long x = (long) (f * 1e6);
			XPrintF.xprintfn("Freq: " + x);
			return x;
		}

		public void update() {
			// The fields are filled on the event thread. When called from another thread, this
			// runs later, after update has returned.
			Runnable r = new Runnable() {

				@Override
				public void run() {
					chkRetransmissionEnabled.setSelected(Parameter.RADIO_RETRANS_ENABLED.value == 1);
					// The stored value is in Hz and is shown in MHz, so 868000000 is shown as
					// "868.0".
					txtRetransFreq.setText((Parameter.RADIO_RETRANS_FREQ.value / 1.0e6) + "");
					txtRetransDelay.setText(Parameter.RADIO_RETRANS_DELAY.value + "");
					txtRetransCodes.setText(Parameter.RADIO_RETRANS_CODES.value + "");
					txtRetransReps.setText(Parameter.RADIO_RETRANS_REPS.value + "");
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			}
			else {
				SwingUtilities.invokeLater(r);
			}
		}
	}
	JTextField[] txtCode;
	JTextField[] txtSenderId;
	JTextField[] txtSystemId;
	JTextField[] txtGroupId;
	boolean editable;
	boolean valid;
	public Action actionRead = new Action("Odczytaj");
	public Action actionEdit = new Action("Zmień");
	BasicPanel basicPanel;

	public RetransPanel(boolean editable) {
		super();
		this.editable = editable;
		JTextField txt = new JTextField();
		Dimension d = new Dimension(40, txt.getPreferredSize().height);

		JPanel retp = new JPanel();
		retp.setLayout(new GridLayout(0, 2, 5, 12));
		retp.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(5, 5, 5, 5),
			BorderFactory.createCompoundBorder(
			BorderFactory.createTitledBorder("Identyfikatory retransmitowanych nadajników"),
			BorderFactory.createEmptyBorder(10, 5, 10, 5))));
		Box b;
		// All the loops below assume exactly 20 rows.
		txtCode = new JTextField[20];
		txtSystemId = new JTextField[20];
		txtSenderId = new JTextField[20];
		txtGroupId = new JTextField[20];

		// The grid has two columns, so two header cells are needed, one above each column of
		// entries.
		retp.add(b = Box.createHorizontalBox());
		b.add(Box.createHorizontalStrut(5));
		JLabel l;
		b.add(l = new JLabel("    ", SwingConstants.RIGHT));
		l.setPreferredSize(new Dimension(20, d.height));
		b.add(Box.createHorizontalStrut(5));
		b.add(l = new JLabel("32bitowy kod, nadajnik, system, grupa"));
		l.setPreferredSize(new Dimension(80, d.height));
		b.add(Box.createHorizontalStrut(5));

		retp.add(b = Box.createHorizontalBox());
		b.add(Box.createHorizontalStrut(5));
		b.add(l = new JLabel("    ", SwingConstants.RIGHT));
		l.setPreferredSize(new Dimension(20, d.height));
		b.add(Box.createHorizontalStrut(5));
		b.add(l = new JLabel("32bitowy kod, nadajnik, system, grupa"));
		l.setPreferredSize(new Dimension(80, d.height));
		b.add(Box.createHorizontalStrut(5));

		// With the two-column grid, entries fill across each row: entries 1 and 2 share the first
		// row.
		for (int i = 0; i < 20; i++) {
			retp.add(b = Box.createHorizontalBox());
			b.add(Box.createHorizontalStrut(5));
			b.add(l = new JLabel(String.format("%2d:", i + 1), SwingConstants.RIGHT));
			l.setPreferredSize(new Dimension(20, d.height));
			b.add(Box.createHorizontalStrut(5));
			b.add(txtCode[i] = new JTextField());
			txtCode[i].setPreferredSize(new Dimension(80, d.height));
			// The code field is always read-only because setParams computes it from the other
			// three fields.
			txtCode[i].setEditable(false);
			b.add(Box.createHorizontalStrut(5));
			b.add(txtSenderId[i] = new JTextField());
			txtSenderId[i].setPreferredSize(new Dimension(50, d.height));
			b.add(Box.createHorizontalStrut(5));
			b.add(txtSystemId[i] = new JTextField());
			txtSystemId[i].setPreferredSize(new Dimension(20, d.height));
			b.add(Box.createHorizontalStrut(5));
			b.add(txtGroupId[i] = new JTextField());
			txtGroupId[i].setPreferredSize(new Dimension(20, d.height));
			b.add(Box.createHorizontalStrut(5));
		}
		// This note sits after the 20 entries in the next free grid cell.
		retp.add(new JLabel("    Wartość 0 jest ignorowana."));

		JPanel p = new JPanel(new BorderLayout());
		p.add(b = Box.createVerticalBox(), BorderLayout.WEST);
		b.add(basicPanel = new BasicPanel(editable));
		b.add(retp);
		setLayout(new BorderLayout());
		add(p, BorderLayout.NORTH);
		if (!editable) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new FlowLayout());
			buttonPanel.add(new JButton(actionRead));
			buttonPanel.add(new JButton(actionEdit));
			add(buttonPanel, BorderLayout.SOUTH);
		}
		if (!editable) {
			Common.setEditableForAllTextFields(editable, RetransPanel.this);
		}
	}

	@Override
	public void setParams() {
		// The octal flag comes from the protocol parameter as it is now; only in octal mode is the
		// group field parsed.
		boolean octal = Parameter.RADIO_PROTOCOL.value == 1;
		Lars l = new Lars();
		for (int i = 0; i < 20; i++) {
			long code = 0;
			// If any field fails to parse, code stays 0, the hex field is left unchanged, and 0 is
			// stored for that slot.
			try {
				l.system = Long.parseLong(txtSystemId[i].getText());
				l.sender = Long.parseLong(txtSenderId[i].getText());
				if (octal) {
					l.group = Long.parseLong(txtGroupId[i].getText());
				}
				else {
					l.group = 0;
				}
				code = l.encode(octal);
				txtCode[i].setText(String.format("%08x", code));
			}
			catch (NumberFormatException e) {
				// NOP
			}
			// Parameter.offset picks the slot that is i places after RADIO_RETRANS_0.
			Parameter.setNumParam(Parameter.offset(Parameter.RADIO_RETRANS_0, i), code);
		}
		// The fallback value is 0.00; the other general fields are passed to setNumParam as raw
		// text.
		Parameter.setNumParam(Parameter.RADIO_RETRANS_FREQ, Common.parseFreq(basicPanel.txtRetransFreq.getText(), 0.00));
		Parameter.setNumParam(Parameter.RADIO_RETRANS_REPS, basicPanel.txtRetransReps.getText());
		Parameter.setNumParam(Parameter.RADIO_RETRANS_CODES, basicPanel.txtRetransCodes.getText());
		Parameter.setNumParam(Parameter.RADIO_RETRANS_DELAY, basicPanel.txtRetransDelay.getText());
		Parameter.setNumParam(Parameter.RADIO_RETRANS_ENABLED, basicPanel.chkRetransmissionEnabled.isSelected() ? 1L : 0L);
		// After the write and the save, the configuration is read back from the device.
		MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RETRANS_CONFIG);
		MAIN.comEngine.queueTask(ComTask.TaskId.SAVE_SETTINGS);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RETRANS_CONFIG);
	}

	@Override
	public void update(final boolean valid) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				// When the data is invalid, the fields are cleared and the method returns before
				// any decoding and before basicPanel.update.
				if (!valid) {
					Common.setTextForAllTextFields("", RetransPanel.this);
					return;
				}

				boolean octal = Parameter.RADIO_PROTOCOL.value == 1;
				Lars l = new Lars();
				for (int i = 0; i < 20; i++) {
					// The hex field shows the stored code as it is, before decoding.
					txtCode[i].setText(String.format("%08x", Parameter.offset(Parameter.RADIO_RETRANS_0, i).value));
					l.decode(Parameter.offset(Parameter.RADIO_RETRANS_0, i).value, octal);
					// The group field is editable only in octal mode on an editable instance;
					// otherwise it is cleared and locked.
					if (octal) {
						txtGroupId[i].setText(l.group + "");
						if (editable) {
							txtGroupId[i].setEditable(true);
						}
					}
					else {
						txtGroupId[i].setText("");
						txtGroupId[i].setEditable(false);
					}
					txtSystemId[i].setText(l.system + "");
					txtSenderId[i].setText(l.sender + "");
				}
				basicPanel.update();
			}
		};
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		}
		else {
			SwingUtilities.invokeLater(r);
		}
	}
}
