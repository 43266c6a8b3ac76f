/*
 * Works out which reports are selected, joins their constants into one string, and saves it as the
 * "GeneratedReports" property of each record in the workspace's current record list. Report
 * definitions come from the `Reports`/`Report` elements under the XML root. Each report is
 * selected by a boolean flag stored in the workspace under the report's numeric key, and may be
 * narrowed by a report-type value. When records, root, `Reports` element or constants are missing,
 * the job only logs, and `doJob` still returns true.
 */
package com.telvizo.cartagenia.workers;

import com.telvizo.cartagenia.util.CartageniaXMLReader;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom2.Element;

/**
 * Stateless worker; all input comes from the XML root and the shared `WorkSpace`, and all output
 * goes to the persisted records.
 */
public class WUpdatedRecordsForCartagenia extends Worker
{
	private static Logger objLogger = Logger.getLogger(WUpdatedRecordsForCartagenia.class.getName());
	/**
	 * Element names looked up in the XML: the `Reports` container directly under the root, holding
	 * `Report` children.
	 */
	private static final String REPORTS = "Reports";
	private static final String REPORT = "Report";

	/**
	 * Returns true on every path, so a caller cannot tell from the result whether any record was
	 * changed.
	 */
	public boolean doJob()
	{
		Element root = CartageniaXMLReader.getRoot();

		WorkSpace ws = WorkSpace.getInstance();

		// Constants are appended with no separator, so constants "A" and "B" produce "AB".
		String generatedReports = "";
		
		Object recordListObject = ws.get(CytoWorkspaceKeys.CURRENT_RECORD_LIST);
		
		if (recordListObject != null)
		{
			@SuppressWarnings("unchecked")
			List<Record> recordList = (List<Record>)recordListObject;
			// An empty record list skips the XML scan entirely, because there would be nothing to
			// write to.
			if (recordList.size() > 0)
			{
				Element reports = null;
				if (root != null)
				{
					reports = root.getChild(REPORTS);
					if (reports != null)
					{
						List reportList = reports.getChildren(REPORT);
						if (reportList != null && reportList.size() > 0)
						{
							for (Object o : reportList)
							{
								Element report = (Element) o;

								if (report != null)
								{
									String reportName = report.getAttributeValue("name");
									objLogger.debug("Report: " + reportName );
									boolean selected = false;
									String reportKey = report.getAttributeValue(CartageniaXMLReader.REPORT_KEY);
									// A report whose key attribute is missing or blank is never
									// selected.
									if (reportKey != null && reportKey.trim().length() > 0 )
									{
										reportKey = reportKey.trim();
										// The key attribute must be an integer; `Integer.valueOf`
										// throws `NumberFormatException` otherwise, and nothing
										// here catches it.
										Object value = ws.get(Integer.valueOf(reportKey));
										// Only a value whose text is "true" in any letter case
										// selects the report; `Boolean.TRUE` or "TRUE" selects it,
										// "yes" or "1" does not.
										if (value != null && Boolean.valueOf(value.toString()))
										{
											selected = true;
											
											// Deselect the report if the current report type value is not in the configured list
											String reportTypeKey = report.getAttributeValue(CartageniaXMLReader.REPORT_TYPE_KEY);
											String reportTypeValueList = report.getAttributeValue(CartageniaXMLReader.REPORT_TYPE_VALUE);
											// The report stays selected when there is no type key,
											// when the workspace holds no value for it, or when
											// there is no value-list attribute.
											if (reportTypeKey != null && reportTypeKey.trim().length() > 0 )
											{
												reportTypeKey = reportTypeKey.trim();
												String currentReportTypeValue = null;
												Object reportTypeValue = ws.get(Integer.valueOf(reportTypeKey));
												if ( reportTypeValue != null )
												{
													currentReportTypeValue = reportTypeValue.toString();
												}
												if( currentReportTypeValue != null && reportTypeValueList != null )
												{
													// Multi-select values are matched with contains()
													if ( ! reportTypeValueList.contains( currentReportTypeValue ) )
													{
														// `contains` is a substring test: with a list
														// "CNV,SNP", a current value "SNP" keeps the report,
														// and so does "NV".
														selected = false;
													}
												}
											}
										}										
									}
									if (selected)
									{
										String reportConstant = report.getAttributeValue(CartageniaXMLReader.REPORT_CONSTANT);
										// A selected report with a blank constant adds nothing to
										// the result.
										if (reportConstant != null && reportConstant.trim().length() > 0)
										{
											reportConstant = reportConstant.trim();
											generatedReports += reportConstant;
										}
									}
									else{
										objLogger.debug( reportName+ " not selected");								
									}
								}
							}
						}
					}
					else
					{
						objLogger.debug("Reports element not found");
					}
				
				}
				else
				{
					objLogger.debug("root element not found");
				}
				
				// If no constant was gathered, no record is touched.
				if (generatedReports.trim().length() > 0)
				{ 
					objLogger.debug("GeneratedReports: "+ generatedReports);
					// Update the generated reports attribute
					for (Record record : recordList)
					{
						// The record's own properties map is changed in place and then handed to
						// persistence as a whole.
						Map properties = record.getProperties();
					
						try
						{
							// Update the generated reports attribute
							properties.put("GeneratedReports",  generatedReports.trim());
							// The trimmed string replaces any earlier GeneratedReports value on
							// each record.
							PersistenceManager.getReference().setValue("Record",  record.getRecordId(), "properties", properties, null); //update current record with modified/updated attributes
						}
						catch (CGHException e)
						{
							// A failed save is logged, and the loop goes on with the next record.
							objLogger.error( new CGHException(1000, e).toString());
						}				
					}
				}
				else{
					objLogger.debug("Not a single report generated");
				}
				
			}
			else
			{
				objLogger.debug("No record found to set GeneratedReports property1");
			}
		}
		else
		{
			objLogger.debug("No record found to set GeneratedReports property");					
		}
		
		return true;
	}
}
