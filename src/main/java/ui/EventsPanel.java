/*
 * Places a read-only RadioPanel.CodesPanel on the west edge and forwards each update call to it.
 */
package ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class EventsPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	
	RadioPanel.CodesPanel codesPanel;
    
    public EventsPanel()  {
        setLayout(new BorderLayout());
        codesPanel = new RadioPanel.CodesPanel(false);
        add(codesPanel,BorderLayout.WEST);
    }
    
    public void update(boolean valid)  {
        codesPanel.update(valid);
    }
}
