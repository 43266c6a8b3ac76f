/*
 * Mouse listener for a JideTable that extends the selection on Ctrl-click. When attached to the
 * import-samples table, it passes the current selected rows to the import parameter panel, which
 * it looks up from the WorkSpace registry. The panel reference is looked up again on each press
 * and release, because it may be registered after this listener is built.
 */
package com.telvizo.cyto.ui.workflow;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.jidesoft.grid.JideTable;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class RowMouseListener extends MouseAdapter {
	JideTable table;
	boolean fromImportSamples = true;
	NewImportSamplesParamPanel paramPanel = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(
			CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);

	public RowMouseListener(JideTable table, boolean fromImportSamples) {
		super();
		this.table = table;
		this.fromImportSamples = fromImportSamples;
	}

	public void mousePressed(MouseEvent mouseEvent) {
		super.mousePressed(mouseEvent);
		int rowSelected = table.rowAtPoint(mouseEvent.getPoint());
		// Ctrl-press adds the row under the cursor to the selection without clearing the other
		// rows.
		if (mouseEvent.isControlDown()) {
			if (!table.isRowSelected(rowSelected)) {
				table.addRowSelectionInterval(rowSelected, rowSelected);
			}
		}
		if (this.fromImportSamples) {
			paramPanel = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(
					CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
			if (paramPanel != null) {
				// Sends the full selection, read after the Ctrl addition above, so the panel's
				// button state reflects that row.
				paramPanel.enableButtons(table.getSelectedRows());
			}
		}

	}

	public void mouseReleased(MouseEvent e) {
		if (this.fromImportSamples)
			paramPanel = (NewImportSamplesParamPanel) WorkSpace.getInstance().get(
					CytoWorkspaceKeys.IMPORT_SAMPLE_PARAM_PANEL);
		super.mouseReleased(e);
	}
}
