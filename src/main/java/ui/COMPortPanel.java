/*
 * Lets the user pick a serial port and baud rate, open or close the connection, and shows the link
 * state. PortAction handlers act on the shared MAIN.transport and flags, then call update to
 * refresh the controls. portScan fills the port list from jssc's SerialPortList and falls back to
 * a single "brak" entry, which update uses to disable the open button. The ComTransport opened
 * here is given a COMCallBack, which posts update onto the event thread when the transport reports
 * a change.
 */
package ui;

import ctrl.ComTransport;
import ctrl.MAIN;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import jssc.SerialPortList;

import util.CallBack;
import util.Common;
import util.Settings;
import util.XPrintF;

public class COMPortPanel extends JPanel {
	
	public static final boolean sendPanelEnabled = false;

	String[] portNames;
	JButton btnRescan;
	JButton btnOpen;
	JButton btnClose;
	JButton btnSend;
	JButton btnFreeze;
	JButton btnClear;
	JCheckBox chkShowAll;
	JCheckBox chkComWatch;
	
	/**
	 * Toggled by actionFreeze and reset by actionClear; update uses it to restyle btnFreeze.
	 */
	boolean consoleFreeze = false;
	Color freezeDefaultColor;

	
	JComboBox<String> cmbCOM;
	JComboBox<Integer> cmbBaud;
	JTextField txtState;
	JTextField txtCommand;

	/**
	 * Passed to each ComTransport so that its notifications refresh this panel on the event thread
	 * rather than on the transport's own thread.
	 */
	public class COMCallBack implements CallBack {
		public void call() {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update();
				}
			});
			
		}
	};

	/**
	 * Inner class, so each panel has its own action fields and every handler ends by calling
	 * update.
	 */
	public class PortAction extends AbstractAction {
		public PortAction(String name) {
			super(name);
		}
		
		public void actionPerformed(ActionEvent ev) {
			if (this == actionOpen) {
				// Any previous transport is closed before a new one replaces it in MAIN.transport.
				if (MAIN.transport != null)
					MAIN.transport.close();
				
				String com = (String)cmbCOM.getSelectedItem();
				// Indexing works because cmbBaud was built from this same BaudRates array, so list
				// index and array index agree.
				int baud = ComTransport.BaudRates[cmbBaud.getSelectedIndex()];
				
				XPrintF.xprintfn("Opening " + com +", baud " + baud);
				MAIN.transport = new ComTransport(com, baud, new COMCallBack());
				// The transport runs on its own thread; this handler returns at once and the state
				// shown updates through the callback.
				new Thread(MAIN.transport).start();
			}
			else if (this == actionClose) {
				if (MAIN.transport != null)
					MAIN.transport.close();
			}
			else if (this == actionRescan) {
				portScan();
			}
			else if (this == actionSend) {
				if (MAIN.transport != null) {
					String command = txtCommand.getText();
					if (command.length() != 0) {

						// Commands are sent with a leading '!', added when missing, e.g. "status"
						// is sent as "!status"; an empty field sends nothing.
						if ((command.charAt(0) != '!'))
						{
							command = "!" + command;
						}

						MAIN.transport.writeString(command);
					}
				}
				else {
					XPrintF.xprintfn(Common.colorRed, "Port closed");
				}
			}
			else if (this == actionFreeze) {
				consoleFreeze = !consoleFreeze;
				MainPanel.console.freeze(consoleFreeze);
			}
			else if (this == actionClear) {
				MainPanel.console.clear();
				// Clearing also ends any freeze, so the console resumes after a clear.
				consoleFreeze = false;
				MainPanel.console.freeze(consoleFreeze);
			}
			else if (this == actionShowAll) {
				MAIN.showAll = chkShowAll.isSelected();
			}
			else if (this == actionComWatch) {
				MAIN.comWatch = chkComWatch.isSelected();
			}			
			update();
		}
	}

	public PortAction actionOpen = new PortAction("Otwórz połączenie");
	public PortAction actionClose = new PortAction("Zamknij połączenie");
	public PortAction actionRescan = new PortAction("Szukaj portów");
	public PortAction actionSend = new PortAction("Wyślij Komendę");
	public PortAction actionFreeze = new PortAction("Zatrzymaj Konsolę");
	public PortAction actionClear = new PortAction("Wyczyść Konsolę");
	public PortAction actionShowAll = new PortAction("");
	public PortAction actionComWatch = new PortAction("");

	/**
	 * Called from the constructor before btnOpen and cmbCOM exist, hence the null checks.
	 */
	public void portScan() {
		portNames = SerialPortList.getPortNames();
		if (btnOpen != null)
			btnOpen.setEnabled(portNames.length > 0);
		
		// Substituted after btnOpen is set, so the placeholder entry never enables opening.
		if (portNames.length == 0)
			portNames = new String[] { "brak" };
		if (cmbCOM != null) {
			cmbCOM.setModel(new DefaultComboBoxModel<String>(portNames));
			
			// Reselects the saved port name, ignoring case; if it is absent the combo keeps its
			// default first entry.
			for (int i = 0; i < portNames.length; i++) 
				if (Settings.comPort.equalsIgnoreCase(portNames[i]))
						cmbCOM.setSelectedIndex(i);

			cmbCOM.repaint();
		}
	}

	public COMPortPanel() {
		portScan();

		JPanel connectionPanel = this;
		connectionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));

		JPanel p1 = new JPanel();
		p1.add(new JLabel("Stan:", SwingConstants.RIGHT));
		p1.add(txtState = new JTextField());
		txtState.setPreferredSize(new Dimension(120, 20));
		txtState.setHorizontalAlignment(SwingConstants.CENTER);
		txtState.setEditable(false);
		connectionPanel.add(p1);
		
		JPanel p2 = new JPanel();
		p2.add(new JLabel("Port:", SwingConstants.RIGHT));
		p2.add(cmbCOM = new JComboBox<String>(portNames));
		connectionPanel.add(p2);
		
		JPanel p3 = new JPanel();
		p3.add(new JLabel("Szybkość:", SwingConstants.RIGHT));
		p3.add(cmbBaud = new JComboBox<Integer>(ComTransport.BaudRates),
				BorderLayout.WEST);
		connectionPanel.add(p3);
		
		connectionPanel.add(btnOpen = new JButton(actionOpen));
		connectionPanel.add(btnRescan = new JButton(actionRescan));
		connectionPanel.add(btnClose = new JButton(actionClose));
		
		// Preselects the saved baud rate; an unlisted rate leaves the first entry selected.
		for (int i = 0; i < ComTransport.BaudRates.length;i ++)
			if (Settings.comBaudRate == ComTransport.BaudRates[i])
				cmbBaud.setSelectedIndex(i);

		for (int i =0 ; i <portNames.length; i++)
			if (Settings.comPort.equalsIgnoreCase(portNames[i]))
				cmbCOM.setSelectedIndex(i);
		
		update();
	}

	public void open() {
		// The null event is never read, because actionPerformed dispatches only on which action
		// instance it is.
		actionOpen.actionPerformed(null);
	}
	
	/**
	 * When isOk is false and the port is closed, the text is left as it was, so "port zamknięty"
	 * set by update stays visible.
	 */
	public synchronized void setTxtCommunicationState(final boolean isOk){
		Runnable r = new Runnable() {
			public void run() {
				if(isOk){
					txtState.setText("komunikacja ok");
					txtState.setBackground(Common.colorGreenBackground);
				}
				else {
					if (MAIN.transport != null && MAIN.transport.isOpen()){
						txtState.setText("brak komunikacji");
						txtState.setBackground(Common.colorYellow);
					}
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
	 * Resets the state text from whether the transport is open; an open port starts as "brak
	 * komunikacji" until setTxtCommunicationState reports success.
	 */
	public synchronized void update() {
		System.err.println("update invoked");
		boolean open = false;

		if (MAIN.transport != null && MAIN.transport.isOpen()) {
			open = true;
		}
		
		if(open)
		{
			txtState.setText("brak komunikacji");
			txtState.setBackground(Common.colorYellow);
		}
		else {
			txtState.setText("port zamknięty");
			txtState.setBackground(Common.colorRedBackground);
		}

		cmbCOM.setEnabled(true);
		cmbBaud.setEnabled(true);
		btnRescan.setEnabled(true);
		btnClose.setEnabled(true);
		// portScan leaves the single entry "brak" when there is no port to open.
		btnOpen.setEnabled(!"brak".equals(portNames[0]));
		// btnSend, txtCommand and btnFreeze are not built by the constructor, so each is checked
		// for null before use.
		if (btnSend != null)
			btnSend.setEnabled(open);
		if (txtCommand != null)
			txtCommand.setEnabled(open);
		if (btnFreeze != null) {
			if (consoleFreeze) {
				btnFreeze.setText("Konsola zatrzymana");
				btnFreeze.setBackground(Common.colorRedBackground);
				btnFreeze.setContentAreaFilled(false);
				btnFreeze.setOpaque(true);
			}
			else {
				btnFreeze.setText("Zatrzymaj konsolę");
				btnFreeze.setBackground(freezeDefaultColor);
				btnFreeze.setContentAreaFilled(true);
				btnFreeze.setOpaque(false);
			}
		}
		repaint();
		
	}
	
}
