/*
 * Renders table column headers in bold and centred, taking font and colours from the table's own
 * header or, without one, from the look-and-feel defaults. The editable attribute names are
 * fetched once through CytoUtil and cached in a static list that every renderer shares. They are
 * read again only when refreshEditableAttributes is called, and a header whose text is in that
 * list is drawn in EDITABLE_COLUMN_COLOR.
 */
package com.telvizo.cgh.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import org.apache.log4j.Logger;

/**
 * The header of the program's tables: the column name in bold, centred, with a tooltip. The
 * columns of editable record attributes show in blue, so the user sees which values can be
 * changed in the table.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private static Logger objLogger = Logger.getLogger(HeaderRenderer.class.getName());

    /** The colour of an editable attribute's header. */
    public static final Color EDITABLE_COLUMN_COLOR = new Color(0, 70, 160);

    /** The names of the editable record attributes, loaded on first use. */
    private static volatile List<String> editableAttributes;

    public HeaderRenderer() {
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Reads the editable record attributes again, after they were changed. */
    public static void refreshEditableAttributes() {
        try {
            // The cached list is only ever replaced as a whole and is volatile, so painting
            // threads see either the old set or the new one.
            editableAttributes = new ArrayList<String>(CytoUtil.getEditableAttributeName());
        } catch (RuntimeException e) {
            objLogger.error("Cannot read the editable attributes", e);
            // After a failure the empty list is kept, so every header shows the normal colour, and
            // the lookup is not tried again until the next refresh.
            editableAttributes = new ArrayList<String>();
        }
    }

    private static List<String> getEditableAttributes() {
        if (editableAttributes == null) {
            refreshEditableAttributes();
        }
        return editableAttributes;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        // One renderer instance is reused for every header cell, so text, tooltip, font, colours
        // and border must all be set again on each call.
        String name = value == null ? "" : value.toString();
        setText(name);
        // A blank column name gets a null tooltip, which shows none, rather than an empty box.
        setToolTipText(name.isEmpty() ? null : name);
        JTableHeader header = table == null ? null : table.getTableHeader();
        Font font = header != null ? header.getFont() : UIManager.getFont("TableHeader.font");
        if (font != null) {
            setFont(font.deriveFont(Font.BOLD));
        }
        setBackground(header != null ? header.getBackground() : UIManager.getColor("TableHeader.background"));
        Color foreground = header != null ? header.getForeground() : UIManager.getColor("TableHeader.foreground");
        setForeground(getEditableAttributes().contains(name) ? EDITABLE_COLUMN_COLOR : foreground);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return this;
    }
}
