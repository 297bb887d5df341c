/*
 * Shows the record table and two controls: a toggle that starts or stops automatic reading of
 * records through the communication engine, and a button that empties the shared record store. The
 * toggle follows the engine's autoReadRecords flag rather than its own selection. Each branch sets
 * the button's selected state to match the flag. Starting a readout resets the readout address to
 * 0, sets the flag, and queues READ_RECORDS.
 */
package ui;

import ctrl.ComTask;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import rep.Database;

public class RecordPanel extends JPanel {

	public class ButtonAction extends AbstractAction {

		public ButtonAction(String name) {
			super(name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (this == actionRead) {
				System.out.println("actionREAD");
				// The flag decides the branch, so a toggle that is out of step with the flag is
				// corrected here.
				if (MAIN.comEngine.autoReadRecords) {
					disableReadout();
				}
				else {
					enableReadout();
				}
			}
			else if (this == actionClear) {
				// The shared map is replaced with a new empty one, and the table is rebuilt from
				// it at once, so its rows clear immediately.
				Database.records = new TreeMap<>();
				recordTable.reload();
			}
		}
	}
	public RecordTable recordTable = new RecordTable();
	public boolean reading;
	public ButtonAction actionRead = new ButtonAction("Odczytaj rejestrator");
	public ButtonAction actionClear = new ButtonAction("Wyczyść tablicę");
	public JToggleButton btnReadRecords;
	public JToggleButton btnAutoUpdate;

	public void disableReadout() {
		System.out.println("disable Readout");
		MAIN.comEngine.autoReadRecords = false;
		btnReadRecords.setSelected(false);
	}

	public void enableReadout() {
		System.out.println("enable Readout");
		// The readout restarts from address 0, before the flag is set and the task is queued.
		Database.readoutAddress = 0;
		MAIN.comEngine.autoReadRecords = true;
		btnReadRecords.setSelected(true);
		MAIN.comEngine.queueTask(ComTask.TaskId.READ_RECORDS);
	}

	public RecordPanel() {
		super();

		setLayout(new BorderLayout());
		add(new JScrollPane(recordTable), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		add(buttonPanel, BorderLayout.SOUTH);
		btnReadRecords = new JToggleButton(actionRead);
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(btnReadRecords);
		buttonPanel.add(new JButton(actionClear));
	}
}
