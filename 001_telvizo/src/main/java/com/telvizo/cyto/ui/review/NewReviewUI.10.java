package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.UserPrivilegesUtil;
import com.jidesoft.grid.SortableTable;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class NewReviewUI extends CGHDialog  {
	private static WorkSpace ws = WorkSpace.getInstance();

	private SortableTable mandatoryTable;
	public ArrayList<String> checkedJobs = new ArrayList<String>();
	
	private JButton CGHSNPPlotBtn;
	private JButton reportsBtn;
	private JButton reanalyzeBtn;
	private JButton partnersBtn;
	private JButton searchButton;
	private JButton QCMetricsBtn;
	private JButton stackedTriage;
	private JButton stackedSingleCellTriage;	
	
	private JTabbedPane tabbedPane;
	private CGHPanel searchPanel;
	private ArrayList<String> mandatoryColumns = new ArrayList<String>(); 
	private Map<String, SampleReviewRow>  reviewRowMap = new LinkedHashMap<String, SampleReviewRow>();
	
	/**
	 * Shared handler for the review toolbar buttons. Every job in checkedJobs must be a key in
	 * reviewRowMap, because the status lookups dereference the row without a null check.
	 */
	private class ReviewButtonsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (checkedJobs.size() > 0) {
				// Auto-refresh is paused while an action runs and turned back on at the end of the
				// handled branch. A denied privilege returns before that point.
				setAutoRefreshing(false);

				if (e.getSource().equals(CGHSNPPlotBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Opening of Triage" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						// A denied privilege also drops the current selection, so the user has to
						// re-check rows before retrying.
						checkedJobs.clear();
						return;
					}
					
					openCGHSNPPlot();
					checkedJobs.clear();
				} else if (e.getSource().equals(reportsBtn)) {
					// Only the first checked job is opened here. Any further checked jobs are
					// ignored and cleared.
					String status = reviewRowMap.get(checkedJobs.get(0)).getStatus();

					// Jobs that are not finished (Running, Waiting, Failed or Aborted) have no
					// report, so their sample summary is shown instead.
					if (status.equals("Running")|| status.equals("Failed") || status.equals("Aborted") || status.equals("Waiting")) {
						openSampleSummaryDialog(checkedJobs.get(0));
					} else {
						openReport(checkedJobs.get(0));
					}
					checkedJobs.clear();
				} else if (e.getSource().equals(stackedTriage) || e.getSource().equals(stackedSingleCellTriage)) {
					try {
						if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
							CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getPattern(84069,
									new Object[] { "Opening of Triage" }),
								CGHMessages.getMessage(81009),
								JOptionPane.ERROR_MESSAGE);
							checkedJobs.clear();
							return;
						}
						
						boolean available = true;
						// A single unfinished job blocks the whole stacked view. None of the
						// checked jobs are opened in that case.
						for (String checkedJob : checkedJobs) {
							String status = reviewRowMap.get(checkedJob).getStatus();
							if (status.equals("Running") || status.equals("Waiting") || status.equals("Failed") || status.equals("Aborted") ) {
								available = false;
								break;
							}
						}
						if (!available) {
							CGHJOptionPane.showMessageDialog(
				 					CGHUIManager.getParentComponent(),
				 					CGHMessages.getMessage(80856),
				 					CGHMessages.getMessage(2005),
				 					JOptionPane.ERROR_MESSAGE);
							checkedJobs.clear();
						} else {
							if (e.getSource().equals(stackedSingleCellTriage)) {
								openSingleCellTriageView();
							} else {
								openStackedTriageView();
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else if (e.getSource().equals(reanalyzeBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Workflow Submission")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Workflow Submission" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						checkedJobs.clear();
						return;
					}
					
					reanalyzeSelectedJobs();
					checkedJobs.clear();
				} else if (e.getSource().equals(searchButton)) {
					calling_Interval_Gene_SearchDialog();
					checkedJobs.clear();
				} else if (e.getSource().equals(partnersBtn)) {
					// Unlike the other buttons, sending to partners leaves checkedJobs untouched.
					calling_SendToPartners();
				} else if (e.getSource().equals(QCMetricsBtn)) {
					if (!UserPrivilegesUtil.isCurrentUserHasPrvlg("Opening of Triage")) {
						CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(84069,
								new Object[] { "Opening of Triage" }),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
						checkedJobs.clear();
						return;
					}
					
					openQCMetricDialog();
					checkedJobs.clear();
				}
				setAutoRefreshing(true);
				// Unticks the header "select all" box after any completed action.
				ReviewCheckBoxHeader rCBH = (ReviewCheckBoxHeader) getCheckTableColumn().getHeaderRenderer();
				setHeaderClick(false);
				rCBH.rendererComponent.setSelected(false);
				updateButtonVisibilty();
			} else {
				// With nothing checked, only the search button still works. Every other button
				// reports an error that is titled with its own label.
				if (!e.getSource().equals(searchButton)) {
					String text = ((JButton) e.getSource()).getText();
					String messageInfo = CGHMessages.getMessage(80851);
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), messageInfo, CGHMessages.getMessage(2005) + " Opening " + text,
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					calling_Interval_Gene_SearchDialog();
				}
			}
			// Keeps the select-all checkbox consistent with an empty selection.
			if (checkedJobs.size() == 0) {
				setSelectAllCheckbox(false);
			}
		}
	}

	/**
	 * Places the search panel at the top right, beside the tab strip, with the tabbed pane filling
	 * the rest.
	 */
	private class CustomLayout implements LayoutManager {

		@Override
		public void removeLayoutComponent(Component arg0) {
		}

		@Override
		public void addLayoutComponent(String arg0, Component arg1) {
		}

		@Override
		public void layoutContainer(Container parent) {
			Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int height = parent.getHeight() - insets.top - insets.bottom;
			Dimension searchPanelSize = searchPanel.getPreferredSize();
			// The search panel is inset 5 px from the right and top edges and is made 5 px taller
			// than its preferred height.
			searchPanel.setBounds(insets.left + width - searchPanelSize.width - 5, insets.top + 5, searchPanelSize.width,
				searchPanelSize.height + 5);

			int tabsHeight = getTabsHeight();
			// The tabbed pane moves down only by the amount the search panel is taller than the
			// tab strip. For example, with a 40 px panel and 25 px tabs it starts 15 + 3 px down
			// and loses 15 px of height.
			int searchPanelHeight = searchPanel.getHeight() - tabsHeight;
			if (searchPanelHeight < 0) {
				tabbedPane.setBounds(insets.left, insets.top + 3, width, height);
			} else {
				tabbedPane.setBounds(insets.left, insets.top + searchPanelHeight + 3, width, height - searchPanelHeight);
			}
		}

		/**
		 * Height of the tallest tab. Tabs whose bounds are null are skipped.
		 */
		private int getTabsHeight() {
			int retVal = 0;
			int numTabs = tabbedPane.getTabCount();
			for (int ii = 0; ii < numTabs; ii++) {
				Rectangle rc = tabbedPane.getBoundsAt(ii);
				if (rc != null) {
					retVal = Math.max(retVal, rc.height);
				}
			}
			return Math.max(retVal, 0);
		}

		/**
		 * Sum of all tab widths, so the preferred width can fit the tabs and the search panel side
		 * by side.
		 */
		private int getTabsWidth() {
			int retVal = 0;
			int numTabs = tabbedPane.getTabCount();
			for (int ii = 0; ii < numTabs; ii++) {
				Rectangle rc = tabbedPane.getBoundsAt(ii);
				if (rc != null) {
					retVal += rc.width;
				}
			}

			return Math.max(retVal, 0);
		}

		@Override
		public Dimension minimumLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension searchPanelSize = searchPanel.getMinimumSize();
			Dimension tabbedPaneSize = tabbedPane.getMinimumSize();
			return new Dimension(Math.max(searchPanelSize.width, tabbedPaneSize.width) + insets.left + insets.right, Math
				.max(searchPanelSize.height, tabbedPaneSize.height)
				+ insets.top + insets.bottom);
		}

		@Override
		public Dimension preferredLayoutSize(Container parent) {
			Insets insets = parent.getInsets();
			Dimension searchPanelSize = searchPanel.getPreferredSize();
			int tabsWidth = getTabsWidth();
			// This uses the pane's current size, not its preferred size.
			Dimension tabbedPaneSize = tabbedPane.getSize();
			return new Dimension(Math.max(searchPanelSize.width + tabsWidth, tabbedPaneSize.width) + insets.left + insets.right, Math
				.max(searchPanelSize.height, tabbedPaneSize.height)
				+ insets.top + insets.bottom);
		}
	}

	static class RowRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 2503993195461303487L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// With a null table, the renderer is returned unconfigured.
			if (table != null) {
				// indent every column but the first
				if (column != 0)
					value = "  " + value;

				super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

			}
			return this;
		}
	}

	static class BooleanRenderer extends JCheckBox implements TableCellRenderer, javax.swing.plaf.UIResource {
		private static final long serialVersionUID = -9156306098910435190L;
		private final Border noFocusBorder = new EmptyBorder(3, 2, 2, 2);
		private final Color selColor = new Color(182, 186, 197);

		public BooleanRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
			setBorderPainted(true);
			setOpaque(true);
			setBorderPaintedFlat(true);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				setBackground(selColor);
			} else {
				// Unselected rows alternate between white and the shared colored-row shade.
				setBackground((row % 2 == 0) ? Color.WHITE : MainMenuTabs.Table_Row_Colored);
			}
			// A null value renders as unchecked.
			setSelected((value != null && ((Boolean) value).booleanValue()));
			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}
			return this;
		}
	}

	class StatusCellRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 4061136991384647841L;
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			// The status text is wrapped in HTML so Running shows blue, Aborted and Failed show
			// red, and anything else shows black.
			String colorStart = "<html><font color=", colorEnd = "</html>";

			if(value != null) {
				if (value.equals("Running"))
					value = colorStart + "blue><&nbsp &nbsp " + value + colorEnd;
				else if ((value.equals("Aborted") || value.equals("Failed")))
					value = colorStart + "red><&nbsp &nbsp " + value + colorEnd;
				else {
					value = colorStart + "black><&nbsp &nbsp " + value + colorEnd;
					setForeground(Color.BLACK);
				}
				// The model value in view column 0 must be an Integer, because the tooltip is
				// keyed by it.
				setToolTipText(NewReviewUI.this.getToolText((Integer) table.getValueAt(row, 0), column, table.getRowCount()));
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class ReviewMandatoryTableColModel extends DefaultTableColumnModel {
		private static final long serialVersionUID = 432553346927665378L;

		@Override
		public void moveColumn(int old, int newColNo) {
			// Columns 0 and 1 are pinned. Moves from or into them are ignored.
			if (old != 0 && old != 1) {
				if (newColNo != 0 && newColNo != 1) {
					super.moveColumn(old, newColNo);
					mandatoryTable.convertColumnIndexToView(newColNo);
					mandatoryTable.convertColumnIndexToView(old);

					Enumeration cols = getColumns();
					int i = 0;

					mandatoryColumns.clear();
					// Stores at most the first 10 header names, in view order, under workspace key
					// 31813.
					while (cols.hasMoreElements() && i < 10) {
						TableColumn tb = (TableColumn) cols.nextElement();
						mandatoryColumns.add(tb.getHeaderValue().toString());
						i++;
					}
					String mandatoryColumnString = CGHUtil.convertArrayListToString(mandatoryColumns);
					ws.set(31813, mandatoryColumnString);
				}
			}
		}
	}
	
} // end of NewReviewUI class
