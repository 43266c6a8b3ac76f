/*
 * Stand-in for JIDE Grids' QuickTableFilterField (commercial JIDE, not served by any registry): a
 * text field whose text filters the rows of a table model; getDisplayTableModel() shows only the
 * rows where one of the searching columns matches. Its label menu sets the match options and the
 * searching columns.
 */
package com.jidesoft.grid;

import java.awt.Color;
import java.util.Arrays;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.swing.JidePopupMenu;
import com.jidesoft.swing.LabeledTextField;

public class QuickTableFilterField extends LabeledTextField {

    private static final long serialVersionUID = 1L;

    private static final Color MISMATCH_COLOR = new Color(255, 200, 200);

    private final FilterableTableModel _displayModel;
    private final Timer _timer;
    private int[] _searchingColumnIndices;
    private boolean _caseSensitive;
    private boolean _wildcardEnabled;
    private boolean _regexEnabled;
    private boolean _fromStart;
    private boolean _fromEnd;
    private boolean _showMismatchColor;
    private boolean _objectConverterManagerEnabled;
    private String _filterText = "";
    private Pattern _pattern;

    public QuickTableFilterField(TableModel model) {
        super(JideIconsFactory.getImageIcon(JideIconsFactory.Arrow.DOWN));
        _displayModel = new FilterableTableModel(model);
        _timer = new Timer(300, e -> applyFilter());
        _timer.setRepeats(false);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                _timer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _timer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                _timer.restart();
            }
        });
    }

    /** The model showing only the rows that match the text. */
    public TableModel getDisplayTableModel() {
        return _displayModel;
    }

    public int[] getSearchingColumnIndices() {
        if (_searchingColumnIndices == null) {
            int[] all = new int[_displayModel.getColumnCount()];
            Arrays.setAll(all, i -> i);
            return all;
        }
        return _searchingColumnIndices.clone();
    }

    public void setSearchingColumnIndices(int[] indices) {
        _searchingColumnIndices = indices == null ? null : indices.clone();
        applyFilter();
    }

    public boolean isCaseSensitive() {
        return _caseSensitive;
    }

    public void setCaseSensitive(boolean value) {
        _caseSensitive = value;
        applyFilter();
    }

    public void setWildcardEnabled(boolean value) {
        _wildcardEnabled = value;
        applyFilter();
    }

    public void setRegexEnabled(boolean value) {
        _regexEnabled = value;
        applyFilter();
    }

    public boolean isFromStart() {
        return _fromStart;
    }

    public void setFromStart(boolean value) {
        _fromStart = value;
        applyFilter();
    }

    public boolean isFromEnd() {
        return _fromEnd;
    }

    public void setFromEnd(boolean value) {
        _fromEnd = value;
        applyFilter();
    }

    public void setShowMismatchColor(boolean value) {
        _showMismatchColor = value;
        updateMismatchColor();
    }

    /** Matches cells by the text ObjectConverterManager gives them instead of toString(). */
    public void setObjectConverterManagerEnabled(boolean value) {
        _objectConverterManagerEnabled = value;
        applyFilter();
    }

    /** Called with true after the user changed an option or the columns in the menu. */
    protected void setConfigurationChanged(boolean configurationChanged) {
        if (configurationChanged) {
            applyFilter();
        }
    }

    /** Whether the cell value o, at the row and column of the model being filtered, matches value. */
    protected boolean compare(Object o, String value, int row, int column) {
        if (o == null) {
            return false;
        }
        TableModel model = _displayModel.getActualModel();
        String text = _objectConverterManagerEnabled
                ? ObjectConverterManager.toString(o, model.getColumnClass(column), model instanceof MultiTableModel
                        ? ((MultiTableModel) model).getConverterContextAt(row, column) : null)
                : null;
        if (text == null) {
            text = o.toString();
        }
        if (_pattern != null) {
            return _pattern.matcher(text).find();
        }
        if (!_caseSensitive) {
            text = text.toUpperCase();
            value = value.toUpperCase();
        }
        if (_fromStart && _fromEnd) {
            return text.equals(value);
        }
        return _fromStart ? text.startsWith(value) : _fromEnd ? text.endsWith(value) : text.contains(value);
    }

    @Override
    protected JidePopupMenu createContextMenu() {
        JidePopupMenu menu = super.createContextMenu();
        menu.add(optionItem("Case sensitive", _caseSensitive, () -> setCaseSensitive(!_caseSensitive)));
        menu.add(optionItem("Wildcards (* and ?)", _wildcardEnabled, () -> setWildcardEnabled(!_wildcardEnabled)));
        menu.add(optionItem("Regular expression", _regexEnabled, () -> setRegexEnabled(!_regexEnabled)));
        menu.add(optionItem("Match from start", _fromStart, () -> setFromStart(!_fromStart)));
        menu.add(optionItem("Match from end", _fromEnd, () -> setFromEnd(!_fromEnd)));
        menu.addSeparator();
        JMenuItem all = new JMenuItem("All columns");
        all.setName("Search.all");
        all.addActionListener(e -> {
            _searchingColumnIndices = null;
            setConfigurationChanged(true);
        });
        menu.add(all);
        int[] searching = getSearchingColumnIndices();
        for (int column = 0; column < _displayModel.getColumnCount(); column++) {
            final int col = column;
            boolean selected = Arrays.stream(searching).anyMatch(c -> c == col);
            JCheckBoxMenuItem item = optionItem(_displayModel.getColumnName(column), selected, () -> {
                int[] current = getSearchingColumnIndices();
                _searchingColumnIndices = selected ? Arrays.stream(current).filter(c -> c != col).toArray()
                        : Arrays.copyOf(current, current.length + 1);
                if (!selected) {
                    _searchingColumnIndices[current.length] = col;
                }
            });
            item.setName(_displayModel.getColumnName(column));
            menu.add(item);
        }
        return menu;
    }

    private JCheckBoxMenuItem optionItem(String text, boolean selected, Runnable toggle) {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, selected);
        item.addActionListener(e -> {
            toggle.run();
            setConfigurationChanged(true);
        });
        return item;
    }

    private void applyFilter() {
        _filterText = getText() == null ? "" : getText();
        _pattern = null;
        if (_filterText.length() > 0 && (_regexEnabled || _wildcardEnabled)) {
            String regex = _regexEnabled ? _filterText
                    : Pattern.quote(_filterText).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
            regex = (_fromStart ? "^" : "") + regex + (_fromEnd ? "$" : "");
            try {
                _pattern = Pattern.compile(regex, _caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            } catch (PatternSyntaxException e) {
                _pattern = Pattern.compile(Pattern.quote(_filterText));
            }
        }
        _displayModel._rowFilter = _filterText.length() == 0 ? null : this::isRowAccepted;
        _displayModel.refresh();
        updateMismatchColor();
    }

    private boolean isRowAccepted(int row) {
        TableModel model = _displayModel.getActualModel();
        for (int column : getSearchingColumnIndices()) {
            if (column >= 0 && column < model.getColumnCount() && compare(model.getValueAt(row, column), _filterText, row, column)) {
                return true;
            }
        }
        return false;
    }

    private void updateMismatchColor() {
        boolean mismatch = _showMismatchColor && _filterText.length() > 0 && _displayModel.getRowCount() == 0;
        getTextField().setBackground(mismatch ? MISMATCH_COLOR : UIManager.getColor("TextField.background"));
    }
}
