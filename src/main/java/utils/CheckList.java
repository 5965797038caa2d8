package utils;

import java.awt.Component;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * List whose rows show a check box, ticked while the row is selected.
 */
@SuppressWarnings("rawtypes")
public class CheckList extends JList {
	/**
	 * Rows ticked before the latest click, kept by the window that listens to the selection.
	 */
	public Set<Integer> selectionCache = new HashSet<Integer>();

	@SuppressWarnings("unchecked")
	public CheckList() {
		setCellRenderer(new ListCellRenderer() {
			private final JCheckBox box = new JCheckBox();

			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				box.setText(String.valueOf(value));
				box.setSelected(isSelected);
				box.setFont(list.getFont());
				box.setBackground(list.getBackground());
				box.setForeground(list.getForeground());
				return box;
			}
		});
	}
}
