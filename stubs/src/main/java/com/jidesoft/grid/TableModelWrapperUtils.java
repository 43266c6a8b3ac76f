/*
 * Stand-in for JIDE Grids' TableModelWrapperUtils (commercial JIDE, not served by any registry):
 * walks a chain of wrapping table models to find a model or map a row back to the wrapped model.
 */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public class TableModelWrapperUtils {

    /** The first model of the chain, from the outside in, that is of the given type, or null. */
    public static TableModel getActualTableModel(TableModel model, Class<?> type) {
        while (model != null) {
            if (type.isInstance(model)) {
                return model;
            }
            model = model instanceof TableModelWrapper ? ((TableModelWrapper) model).getActualModel() : null;
        }
        return null;
    }

    /** Maps a row of the model down the chain to the row of the first model of the given type. */
    public static int getActualRowAt(TableModel model, int row, Class<?> type) {
        while (model instanceof TableModelWrapper && !type.isInstance(model) && row >= 0) {
            row = ((TableModelWrapper) model).getActualRowAt(row);
            model = ((TableModelWrapper) model).getActualModel();
        }
        return row;
    }

    /** Maps a row of the model to the row of the innermost model of the chain. */
    public static int getActualRowAt(TableModel model, int row) {
        return getActualRowAt(model, row, Void.class);
    }
}
