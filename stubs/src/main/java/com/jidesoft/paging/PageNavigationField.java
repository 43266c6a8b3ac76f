/*
 * Stand-in for JIDE Grids' PageNavigationField (commercial JIDE, not served by any registry): the
 * text field of a PageNavigationBar, showing the current page (type 1) or record (type 2) of the
 * total; its label menu switches the type. A preferred size set lower than the field's own
 * height (as one set from its height before it is laid out, 0) keeps the field's own height.
 */
package com.jidesoft.paging;

import java.awt.Dimension;

import javax.swing.JCheckBoxMenuItem;

import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.LabeledTextField;

public class PageNavigationField extends LabeledTextField {

    private static final long serialVersionUID = 1L;

    static final int TYPE_PAGE = 1;
    static final int TYPE_RECORD = 2;

    private int _type = TYPE_PAGE;

    public PageNavigationField() {
        super(JideIconsFactory.getImageIcon(JideIconsFactory.Arrow.DOWN));
    }

    public int getType() {
        return _type;
    }

    /** TYPE_PAGE or TYPE_RECORD; tells the "type" property listeners. */
    public void setType(int type) {
        int old = _type;
        _type = type;
        firePropertyChange("type", old, type);
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (isPreferredSizeSet() && getLayout() != null) {
            int height = getLayout().preferredLayoutSize(this).height;
            if (size.height < height) {
                size = new Dimension(size.width, height);
            }
        }
        return size;
    }

    @Override
    protected JidePopupMenu createContextMenu() {
        JidePopupMenu menu = super.createContextMenu();
        JCheckBoxMenuItem page = new JCheckBoxMenuItem("Show current page", _type == TYPE_PAGE);
        page.addActionListener(e -> setType(TYPE_PAGE));
        menu.add(page);
        JCheckBoxMenuItem record = new JCheckBoxMenuItem("Show current record", _type == TYPE_RECORD);
        record.addActionListener(e -> setType(TYPE_RECORD));
        menu.add(record);
        return menu;
    }
}
