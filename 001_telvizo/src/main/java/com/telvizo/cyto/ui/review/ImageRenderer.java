package com.telvizo.cyto.ui.review;

import com.telvizo.cgh.ui.components.CGHPanel;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class ImageRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	/**
	 * One panel and one label are shared by every cell this renderer draws.
	 */
	CGHPanel panel = CGHPanel.createNewPanel();
	JLabel label = new JLabel();

	public ImageRenderer() {
		createUI();
	}

	private void createUI() {
		panel.setLayout(new FlowLayout());
		panel.add(label);
		label.setOpaque(false);
		panel.setOpaque(false);
	}

	public Component getTableCellRendererComponent(JTable table, // the JTable
			Object value, // the value of the cell to be rendered
			boolean isSelected, // is the cell selected
			boolean hasFocus, // the cell has the focus
			int row, // the row of the cell to render
			int column) // the column of the cell to render
	{
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		label.setIcon(null);
		if (value != null) {

			if (value instanceof BufferedImage) {
				// The image is shown through the shared label, and the renderer's own text is
				// cleared.
				label.setIcon(new ImageIcon((BufferedImage) value));
				setText("");
			} else {
				// A non-image value gets a fresh centered "NA" label instead of the shared panel.
				JLabel label = new JLabel("NA");
				label.setHorizontalAlignment(SwingConstants.CENTER);
				return label;
			}
		}
		setHorizontalAlignment(SwingConstants.CENTER);
		return panel;
	}
}
