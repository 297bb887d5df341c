/*
 * Shows a modal dialog where the user picks a date and time, stores it in seconds as the RTC_SEC
 * parameter, and queues a clock write followed by a status read. Both buttons and the window close
 * button go through one shared action handler, which tells them apart by object identity. The
 * picker starts at the current time, and its text editor is read-only, so a value can only be
 * chosen through the picker.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import rep.Parameter;

import util.Time;
import util.XPrintF;

public class RTCDialog extends JDialog {

	public class ButtonAction extends AbstractAction {

		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The action tells Set from Cancel by comparing itself with the outer fields; the
			// event is never read, which lets the window listener pass null.
			if (this == actionSet) {
				long p = Time.DateTime2Sec(dtp.getDate());
				XPrintF.xprintfn("Set " + dtp.getDate() + "  sec: " + p);
				// Steps run in this order: the value is stored first, then the dialog is closed,
				// then the clock write and a status refresh are queued in that order.
				Parameter.setNumParam(Parameter.RTC_SEC, p);
				RTCDialog.this.setVisible(false);
				RTCDialog.this.dispose();
				MAIN.comEngine.queueTask(ComTask.TaskId.WRITE_RTC);
				MAIN.comEngine.queueTask(ComTask.TaskId.BASIC_STATUS);
			}
			else if (this == actionCancel) {
				System.out.println("Cancel");
				// After Cancel, dtp is null, so anything that reads it later must check for null.
				dtp = null;
				RTCDialog.this.setVisible(false);
				RTCDialog.this.dispose();
			}
		}
	}
	public DateTimePicker dtp;
	public final ButtonAction actionSet = new ButtonAction("Zapisz");
	public final ButtonAction actionCancel = new ButtonAction("Anuluj");

	public RTCDialog() {
		super(MAIN.frame, "Zmiana daty i czasu", true);
		setLocationRelativeTo(MAIN.frame);
		// Closing the window runs the Cancel path, so nothing is stored or queued.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent we) {
				actionCancel.actionPerformed(null);
			}
		});

		setLayout(new BorderLayout());
		dtp = new DateTimePicker();
		// The date uses the SHORT style and the time uses the MEDIUM style; both are locale
		// dependent.
		dtp.setFormats(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM));
		dtp.setTimeFormat(DateFormat.getTimeInstance(DateFormat.MEDIUM));
		dtp.getEditor().setEditable(false);
		dtp.setDate(new Date());

		JPanel northPanel = new JPanel(new FlowLayout());
		northPanel.add(new JLabel("Data i czas:", SwingConstants.RIGHT));
		northPanel.add(dtp);

		JPanel buttonPanel = new JPanel(new FlowLayout());
		buttonPanel.add(new JButton(actionSet));
		buttonPanel.add(new JButton(actionCancel));

		add(northPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}
}
