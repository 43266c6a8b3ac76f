package com.telvizo.cyto.ui.review;
import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHPanel;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.FilterableTableModelEvent;
import com.jidesoft.grid.FilterableTableModelListener;
import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableSplitPane;
import com.jidesoft.paging.PageNavigationBar;
import com.jidesoft.paging.PageNavigationSupport;
import com.jidesoft.swing.StyledLabel;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

public class NewReviewUI extends CGHDialog {

	private static WorkSpace ws = WorkSpace.getInstance();
	
	private SortableTable mandatoryTable;
	private SortableTable varyingTable;

	private ArrayList<String> selectedColumnList = null; 

	// button to show and hide the varying table
	private JButton showHideBtn;
	private JButton saveUserNotesBtn;

	private PageNavigationBar pageNavigationBar;
	private JTabbedPane tabbedPane;

	private CGHPanel tabContainerPanel;
	private CGHPanel buttonContainerPanel;
	private CGHPanel searchPanel;

	private CGHPanel tableContainer = new CGHPanel(new GridBagLayout());
	private CGHPanel filterPanel = new CGHPanel();
	private SampleReviewTableModel reviewTableModel;
	
	private StyledLabel appliedFilterLbl;
	private QuickTableFilterField filterField;

	private static URL resource = ImageResource.class
	.getResource("jideIcons/attributeTab.png");

	private static URL genomeResource = ImageResource.class
	.getResource("jideIcons/genomeTab.png");

	private JButton clearFilterBtn = new JButton(CGHMessages.getMessage(81347));


	public void createUI(JPanel panel) {
		// initialize Filterable column lists
		try {
			initFloatColumnsList();
			initCustomizeDateList();
			initIntegerColumnsList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		panel.setDoubleBuffered(true);

		panel.setLayout( new GridBagLayout());
		
		panel.add(getDescriptionPanel(),getConstraints(0, 0, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 2, 0, 2),0,0));
		panel.add(getTabbedPane(),getConstraints(0, 1, 1, 1, 1.0D, 1.0D, 18, 1, new Insets(2, 2, 2, 2),0,0));	
		panel.add(this.getbuttonPanel(),getConstraints(0, 2, 1, 1, 1.0D, 0.0D, 18, 2, new Insets(2, 2, 2, 2),0,0));
		
		// Column widths are set after the tables exist in the tabbed pane.
		setTableColumnWidth();
	}
	

	/**
	 * Holds the welcome panel 
	 */
	public JPanel getDescriptionPanel() {
		return CytoUtil.createDescriptionBoxes(CGHMessages
				.getMessage(80980), null);
	}
	
	
	/**
	 * Creates a search panel to filter specified columns in the table 
	 * @return CGHPanel
	 */
	public CGHPanel getSearchPanel() {
		// filterField must already be assigned before this is called.
		filterField.setHintText(CGHMessages.getMessage(81089));
		filterField.setObjectConverterManagerEnabled(true);
		searchPanel = CGHPanel.createNewPanel();
		searchPanel.setLayout(new BorderLayout());

		searchPanel.add(this.filterField);
		return searchPanel;
	}

	/**
	 * Initializes review table
	 * 
	 * @return CGHPanel
	 */
	public CGHPanel getTabbedPane() {
		
		TableSplitPane splitPane = getSplitPane();
		// Put the first split-pane divider at 200 px.
		splitPane.setDividerLocation(0, 200);
		
		
		// tableContainer's component 0 must stay this split pane; the tab listener casts it back.
		tableContainer.add(splitPane, new GridBagConstraints( 0, // gridX
				0, // gridY
				1, // gridWidth
				1, // gridHeight
				1.0,
				1.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		
		CGHPanel panel = new CGHPanel();
		panel.setLayout(new BorderLayout());
		panel.add(getFilterInfoPanel(true),BorderLayout.NORTH);
		panel.add(tableContainer, BorderLayout.CENTER);
		tabbedPane = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
		
		// style the tabbed pane with the secondary style
		AgilentLafControl.get().setStyle(tabbedPane, ":agilentlaf:Secondary");
		
		
		tabbedPane.addTab(CGHMessages.getMessage(81090),
				new ImageIcon(resource), panel);
		tabbedPane.addTab(CGHMessages.getMessage(81091),
				new ImageIcon(genomeResource), new CGHPanel());

		tabContainerPanel = new CGHPanel();
		tabContainerPanel.setLayout(new CustomLayout());
		
		tabContainerPanel.add(getSearchPanel());
		tabContainerPanel.add(tabbedPane);
		
		// Change Listener to move the table between tabs and update the page size
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
							
				
				// Show the wait cursor while rows, columns and page size are rebuilt; it is reset
				// at the end.
				tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				TableSplitPane splitPane = (TableSplitPane)tableContainer.getComponent(0);
			
				// Read the viewport height before the table moves to the other tab, while it still
				// shows the size laid out for the current tab.
				int tableHeight =  splitPane.getTableScrollPanes()[0].getViewport().getHeight();
				if (tabbedPane.getSelectedIndex() == 1) {
					// A Swing component has only one parent, so the filter-info panel and
					// tableContainer are moved from tab 0 into tab 1 rather than shared. Component
					// 0 of the tab panel is the filter-info panel added first in getTabbedPane.
					CGHPanel cPanel1 = (CGHPanel) tabbedPane.getComponentAt(0);
					CGHPanel panel = (CGHPanel) cPanel1.getComponent(0);
					cPanel1.remove(panel);

					CGHPanel cPanel2 = (CGHPanel) tabbedPane.getComponentAt(1);
					cPanel2.setLayout(new BorderLayout());

					cPanel2.add(panel, BorderLayout.NORTH);
					cPanel2.add(tableContainer, BorderLayout.CENTER);
					mandatoryTable.setRowHeight(100);
					varyingTable.setRowHeight(100);
				
					// Page size is the visible height divided by the row height, using integer
					// division. For example, 500 px / 100 gives 5 rows, and at 25 px the same
					// height gives 20. A viewport shorter than one row gives 0.
					int numRows = tableHeight / getMandatoryTable().getRowHeight();
					
					PageNavigationSupport support = (PageNavigationSupport) TableModelWrapperUtils
					.getActualTableModel(getMandatoryTable().getModel(),PageNavigationSupport.class);
					
					support.setPageSize(numRows);
					ReviewTableColumnModel columnModel = null;

					// Show only one column in Genome View
					String selectedColumnIndex = (String) ws
					.get(31796);
					selectedColumnList = CGHUtil
					.convertPipeSeparatorStringToArrayList(selectedColumnIndex);					
					columnModel = (ReviewTableColumnModel) varyingTable.getColumnModel();
					
																	
					// Hide one varying column per entry in the pipe-separated list, starting at
					// model index 10, then show the last model column, which is visible only on
					// this tab.
					for(int i=0; i< (selectedColumnList.size()); i++){
						columnModel.setColumnVisible(columnModel.getColumnByModelIndex(i+10), false);						
					}
					columnModel.setColumnVisible(columnModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), true);
					
					// disable the show/hide button 
					showHideBtn.setEnabled(false);	
					mandatoryTable.clearSelection();

				} else {
					// Move the shared panels back to tab 0 and restore 25 px rows, all varying
					// columns, and the hidden last column.
					CGHPanel cPanel1 = (CGHPanel) tabbedPane.getComponentAt(1);
					CGHPanel panel = (CGHPanel) cPanel1.getComponent(0);

					cPanel1.remove(panel);
					CGHPanel cPanel2 = (CGHPanel) tabbedPane.getComponentAt(0);

					cPanel2.setLayout(new BorderLayout());

					cPanel2.add(panel, BorderLayout.NORTH);
					cPanel2.add(tableContainer, BorderLayout.CENTER);

					mandatoryTable.setRowHeight(25);
					varyingTable.setRowHeight(25);
					
					int numRows = tableHeight / getMandatoryTable().getRowHeight();
					PageNavigationSupport support = (PageNavigationSupport) TableModelWrapperUtils
					.getActualTableModel(getMandatoryTable()
							.getModel(),
							PageNavigationSupport.class);
					support.setPageSize(numRows);
					
					ReviewTableColumnModel columnModel = (ReviewTableColumnModel) varyingTable
					.getColumnModel();
					columnModel.setAllColumnsVisible();
					columnModel.setColumnVisible(columnModel.getColumnByModelIndex(reviewTableModel.getColumnCount()-1), false);					
					
					// enable the show/hide button 
					showHideBtn.setEnabled(true);
				}

				buttonContainerPanel.updateUI();
				
				/*
				 * update the check box in header whenever tab change event occurs
				 */
				ReviewPageNavigationBar bar = (ReviewPageNavigationBar)pageNavigationBar;
				
				bar.updateHeaderCheckBox();
				tabbedPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}

		});

		/*
		 * update the label to show the filter that has been applied.
		 * Adds filterable change listener.
		 * When the first filter is applied enable the clear filter button.
		 */
		TableModel model = TableModelWrapperUtils.getActualTableModel(mandatoryTable.getModel(), FilterableTableModel.class);
		((FilterableTableModel)model).addFilterableTableModelListener(new FilterableTableModelListener() {
			public void filterableTableModelChanged(FilterableTableModelEvent event) {
			
				// Only events tied to a real column update the label; events with a negative
				// column are ignored.
				if ((event.getColumn()) >= 0) {
					String text = appliedFilterLbl.getText();
					if (((FilterableTableModel) event.getSource()).hasFilter(event.getColumn())) {
						//if there was no filter applied and user applied the filter first
						
						if(text.equals("   "+CGHMessages.getMessage(81092)+" "+CGHMessages.getMessage(31047))){
							appliedFilterLbl.setText("   "+CGHMessages.getMessage(81092)+" "+model.getColumnName(event.getColumn()));
							appliedFilterLbl.updateUI();
							clearFilterBtn.setEnabled(true);
							
						} else if( text.lastIndexOf(model.getColumnName(event.getColumn())) ==-1) {				
						
							appliedFilterLbl.setText(text + ", "+model.getColumnName(event.getColumn()));
							appliedFilterLbl.updateUI();
						}
											
					} else {

						int index = text.lastIndexOf(model.getColumnName(event.getColumn()));

						// When a comma follows the removed name, cut from the name through that
						// comma. Otherwise it is the last entry, so the two characters before it
						// (the ", " separator) are also dropped.
						int secondaryindex = text.indexOf(",", index);
						if (secondaryindex != -1) {
							appliedFilterLbl.setText(text.substring(0, index) + text.substring(secondaryindex + 1, text.length()));
							appliedFilterLbl.updateUI();
						} else {

							appliedFilterLbl.setText(text.substring(0, index - 2));

							// If only the prefix remains, restore the no-filter text and disable
							// the clear button.
							if(CGHMessages.getMessage(81092).trim().equals((text.substring(0, index)).trim())) {
								appliedFilterLbl.setText("   "+CGHMessages.getMessage(81092)+" "+CGHMessages.getMessage(31047));
								//if Clear Filter button is Enabled and last filter is deleted disable the clear filter button. 
								clearFilterBtn.setEnabled(false);
							}
							appliedFilterLbl.updateUI();
						}						
					}	
					
					// Navigation, repaint and refresh errors are printed so the label update above
					// still stands.
					try {
						ReviewPageNavigationBar bar = (ReviewPageNavigationBar) pageNavigationBar;
						bar.updateNavigationField();
						
						mandatoryTable.repaint();
						varyingTable.repaint();
						
						// refresh the filtered table model
						((FilterableTableModel) model).refresh();
					} catch (Exception e) {
						e.printStackTrace();
					}
					//update the filter panel
					filterPanel.updateUI();
				}
			}
		});
	
		// special style for sub panels
		tableContainer.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		
		panel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		tabContainerPanel.setBizLafStyle(CGHPanel.TOOLBAR_SUB_PANEL);
		
		return tabContainerPanel;
	}
	

	
	public void displaySaveUserChangesButton(boolean selected) {
		saveUserNotesBtn.setVisible(selected);
		// Revalidate the parent so the layout reflects the visibility change; the button must
		// already be added to a container.
		saveUserNotesBtn.getParent().validate();
	}
}
