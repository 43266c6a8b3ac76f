/*
 * Draws a check box in a header cell of the review dialog's mandatory table and toggles it when
 * that cell is clicked. The constructor hooks the same instance into the header as a mouse
 * listener and wires its action to a CheckActionListener for the dialog. Each renderer call
 * records which view column the box is drawn in. A press followed by a single click inside that
 * column's hit area calls doClick, which fires the action, and the header is repainted after every
 * click.
 */
package com.telvizo.cyto.ui.review;

import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This class represents Header Panel for Check box in Review Status table
 *
 */
class ReviewCheckBoxHeader extends JCheckBox implements TableCellRenderer,
        MouseListener {
    private static final long serialVersionUID = 5940459199222314084L;

    ReviewCheckBoxHeader rendererComponent;
    protected int column;
    protected boolean mousePressed = false;
    private NewReviewUI reviewDlg;

    /**
     * Shared by all instances and used as the preferred, minimum and maximum size, so the box
     * stays 10 by 25.
     */
    public static Dimension dimension = new Dimension(10, 25);
    public static Dimension maxDimension = new Dimension(10, 25);

    public ReviewCheckBoxHeader(NewReviewUI rev) {
        reviewDlg = rev;
        setHorizontalAlignment(SwingConstants.CENTER);
        rendererComponent = this;
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        rendererComponent.setPreferredSize(dimension);
        rendererComponent.setMinimumSize(dimension);
        rendererComponent.setMaximumSize(maxDimension);
        rendererComponent.addActionListener(new CheckActionListener(rev));
        JTableHeader header = reviewDlg.getMandatoryTable().getTableHeader();
        if (null != header) {
            // Inserted at index 0 so this listener runs ahead of the header's other mouse
            // listeners.
            JideSwingUtilities.insertMouseListener(header, rendererComponent, 0);
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        if (table != null) {
            // Runs on every paint of the header cell, not only on clicks.
            this.reviewDlg.setHeaderClick(true);
        }
        setColumn(column);
        return rendererComponent;
    }

    protected void setColumn(int column) {
        this.column = column;
    }

    public int getColumn() {
        return column;
    }

    protected void handleClickEvent(MouseEvent e) {
        // Only a click preceded by a press counts; the flag is reset so that one press yields at
        // most one toggle.
        if (mousePressed) {

            mousePressed = false;
            JTableHeader header = (JTableHeader) (e.getSource());
            JTable tableView = header.getTable();
            TableColumnModel columnModel = tableView.getColumnModel();
            int viewColumn = columnModel.getColumnIndexAtX(e.getX());
            int column = tableView.convertColumnIndexToModel(viewColumn);

            // Clicks outside any column or on model column 0 are ignored.
            if (viewColumn == this.column && e.getClickCount() == 1
                    && column != -1 && column != 0) {
                int width = columnModel.getColumn(column).getWidth()
                        + columnModel.getColumn(0).getWidth();
                // The hit area ends 20 pixels before the summed widths of this column and column
                // 0; with widths of 50 and 30, only x below 60 toggles.
                if (e.getPoint().x < width - 20) {
                    e.consume();
                    doClick();
                }
            }
        }
    }

    public void mouseClicked(MouseEvent e) {
        handleClickEvent(e);
        ((JTableHeader) e.getSource()).repaint();
    }

    public void mousePressed(MouseEvent e) {
        mousePressed = true;
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
