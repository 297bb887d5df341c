/*
 * Appends text to the end of a Swing text pane in a fixed monospace font, optionally in a given
 * foreground colour, and moves the caret after it. Once the document grows past a size bound it is
 * emptied before the next append. While frozen, every append is dropped. The coloured variants
 * swap the foreground in the shared attribute set for one call and then put the previous colour
 * back.
 */
package ui;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import util.XPrintF;

/**
 * Okno tekstowe do którego można dodawać tekst.
 *
 */
public class ConsolePane extends JTextPane {

	static final boolean top = false;

	/**
	 * Maksymana długość tekstu
	 */
	private static final int MAX_LENGTH = 965530;

	SimpleAttributeSet conAttr;

	private static final boolean color = false;

	double r = Math.random();
	double g = Math.random();
	double b = Math.random();

	double r2 = Math.random();
	double g2 = Math.random();
	double b2 = Math.random();

	/**
	 * While true, both add and both addln variants discard their text without touching the
	 * document.
	 */
	boolean frozen = false;

	public ConsolePane() {
		this.setText("");
		conAttr = new SimpleAttributeSet();
		StyleConstants.setFontFamily(conAttr, "Courier New");
	}

	public void freeze(boolean f) {
		frozen = f;
	}

	public void clear() {
		this.setText("");
	}

	public void add(String s) {
		if (frozen)
			return;
		try {
			StyledDocument document = this.getStyledDocument();

			// The new text is then inserted into the emptied document, so the pane keeps only
			// output written after the wipe.
			if (document.getLength() > MAX_LENGTH) {
				this.setText("");
			}

			document.insertString(document.getLength(), s, conAttr);
			// Moving the caret to the end keeps the view on the newest text.
			this.setCaretPosition(document.getLength());
		} catch (BadLocationException ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	public void addln(String s) {
		add(s + "\n");
		XPrintF.flushOutFile();
	}

	public synchronized void add(String s, Color c) {
		// The previous colour is restored after the append, so a later plain add keeps using the
		// earlier foreground.
		Color prev = StyleConstants.getForeground(conAttr);
		StyleConstants.setForeground(conAttr, c);
		add(s);
		StyleConstants.setForeground(conAttr, prev);
	}

	public void addln(String s, Color c) {
		Color prev = StyleConstants.getForeground(conAttr);
		StyleConstants.setForeground(conAttr, c);
		addln(s);
		StyleConstants.setForeground(conAttr, prev);
	}
}
