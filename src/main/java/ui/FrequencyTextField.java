/*
 * Text field that re-checks its content on every document change. It turns light red when it is
 * editable and its text is empty, not a number, or outside 150 to 174. It turns white otherwise,
 * including whenever it is not editable. Each check updates the flag returned by isValid and
 * notifies the optional listener.
 */
package ui;

import java.awt.Color;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/**
 * Pole tekstowe o ograniczonym zakresie wartości.
 */
public class FrequencyTextField extends JTextField {

	private static final long serialVersionUID = 1L;
	
	private int minValue, maxValue;
    private boolean valid;
    private LimitedTextFieldListener listener;

    FrequencyTextField() {
        init();
    }

    FrequencyTextField(int columns) {
        super(columns);
        init();
    }

    FrequencyTextField(String text) {
        super(text);
        init();
    }

    FrequencyTextField(String text, int columns) {
        super(text, columns);
        init();
    }

    FrequencyTextField(Document doc, String text, int columns) {
        super(doc, text, columns);
        init();
    }

    /**
     * The listener is attached to the document present at construction.
     */
    private void init() {
        listener = null;
        valid = true;
        setMinValue(0);
        setMaxValue(255);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent arg0) {
                contentChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent arg0) {
                contentChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent arg0) {
                contentChanged();
            }
        });
    }

    /**
     * For example, "162.5" passes, while "175", "abc" and "" fail.
     */
    private void contentChanged() {
        if (!isEditable()) {
            setValid();
            return;
        }
        
        String text = getText();

        if (text.isEmpty()) {
            setInvalid();
            return;
        }

        try {
            double val = Double.parseDouble(getText());
            if (val>=150.0 && val<=174.0)
                setValid();
            else
                setInvalid();
        } catch (Exception e) {
            setInvalid();
        }
    }

    /**
     * Background changes are applied on the event thread, either directly or posted to it.
     */
    private void setColor(final Color color) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                setBackground(color);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * The listener is told on every check, even when the state has not changed.
     */
    private synchronized void setValid() {
        setColor(Color.WHITE);
        valid = true;
        if (listener != null) {
            listener.validChanged(true);
        }
    }

    private synchronized void setInvalid() {
        final Color lightRed = new Color(255, 150, 150);
        setColor(lightRed);
        valid = false;
        if (listener != null) {
            listener.validChanged(false);
        }
    }

    /**
     * Returns the input validity from the latest content check.
     */
    @Override
    public synchronized boolean isValid() {
        return valid;
    }

    public void setListener(LimitedTextFieldListener listener) {
        this.listener = listener;
    }

    public int getMinValue() {
        return minValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }
}
