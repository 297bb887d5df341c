package util;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * A Box whose factory methods return a MyBox; the struts are Box's own.
 */
public class MyBox extends Box {

	public MyBox(int axis) {
		super(axis);
	}

	public static MyBox createHorizontalBox() {
		return new MyBox(BoxLayout.X_AXIS);
	}

	public static MyBox createVerticalBox() {
		return new MyBox(BoxLayout.Y_AXIS);
	}
}
