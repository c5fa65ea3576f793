/*
 * Upgrades a module's scheduler configuration XML. Each config/scheduler/scheduler-config.*.xml
 * file is parsed, its schema reference is made to name scheduler-config.xsd, and the process
 * attribute of ProcessSchedule elements is renamed through a fixed case-insensitive lookup table.
 * A file is rewritten only when either step reports a change. Parse or write failures are logged
 * per file and do not stop the remaining files.
 */
package com.elnovio.tools.upgrade2.bedrock;

import com.elnovio.pl.system.util.XMLUtil;
import com.elnovio.tools.config.XMLUpgradeParser;
import com.elnovio.tools.upgrade2.ConfigUpgraderStep;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;

import org.w3c.dom.Document;

public class SchedulerConfigUpgrade
  extends ConfigUpgraderStep
{
  private static final String SCHEDULER_DIR = "config/scheduler";
  private static final String PROCESS_SCHEDULE_TAG = "ProcessSchedule";
  private static final String PROCESS_ATTRIBUTE = "process";
  private static final String NEW_SCHEMA = "scheduler-config.xsd";
  /**
   * Built lazily on the first getMap call and reused for every file this instance handles.
   */
  private Map<String, String> _map = null;

  public SchedulerConfigUpgrade()
  {
  }

  /**
   * Keys are lowercase old process names and values are the new names; several old spellings share
   * one new name, e.g. "collateraleffective" and "colleffective" both give "CollEffective", and
   * "userstatistics" and "userstats" both give "UserStats".
   */
  private Map<String, String> getMap()
  {
      if (_map != null)
      {
        return _map;
      }

      Map<String, String> map = new HashMap<String, String>();
      map.put("abcontactscoring", "ABContactScoring");
      map.put("abgeocode", "ABGeocode");
      map.put("accountinactivity", "AccountInactivity");
      map.put("activityescalation", "ActivityEsc");
      map.put("advanceexpiration", "AdvanceExpiration");
      map.put("agencysuspensepayment", "AgencySuspensePayment");
      map.put("audittask", "AuditTask");
      map.put("automaticdisbursement", "AutomaticDisbursement");
      map.put("boundpolicyexception", "BoundPolicyException");
      map.put("branchsnapshot", "BranchSnapshot");
      map.put("bulkinvoicesescalation", "BulkInvoiceEsc");
      map.put("bulkinvoicesworkflow", "BulkInvoiceWF");
      map.put("chargeproratatx", "ChargeProRataTx");
      map.put("claimexception", "ClaimException");
      map.put("closedpolicyexception", "ClosedPolicyException");
      map.put("collateraleffective", "CollEffective");
      map.put("collateralexpiration", "CollExpiration");
      map.put("colleffective", "CollEffective");
      map.put("collexpiration", "CollExpiration");
      map.put("commissionpayable", "CmsnPayable");
      map.put("commissionpayment", "CommissionPmt");
      map.put("contactautosync", "ContactAutoSync");
      map.put("dashboardstatistics", "DashboardStatistics");
      map.put("disbursement", "Disbursement");
      map.put("excessfund", "ExcessFund");
      map.put("exchangerate", "ExchangeRate");
      map.put("financialsescalation", "FinancialsEsc");
      map.put("fullpaydiscount", "FullPayDiscount");
      map.put("geocode", "Geocode");
      map.put("groupexception", "GroupException");
      map.put("idleclaimexception", "IdleClaim");
      map.put("invoice", "Invoice");
      map.put("invoicedue", "InvoiceDue");
      map.put("jobexpire", "JobExpire");
      map.put("letterofcredit", "LetterOfCredit");
      map.put("newpayment", "NewPayment");
      map.put("openpolicyexception", "OpenPolicyException");
      map.put("paymentrequest", "PaymentRequest");
      map.put("policyclosure", "PolicyClosure");
      map.put("policyrenewalstart", "PolicyRenewalStart");
      map.put("premiumreportingreportdue", "PremiumReportReportDue");
      map.put("premiumreportreportdue", "PremiumReportReportDue");
      map.put("producerpayment", "ProducerPayment");
      map.put("receivableaging", "ReceivableAging");
      map.put("releasechargeholds", "ReleaseChargeHolds");
      map.put("releasettktholdtypes", "ReleaseTtktHoldTypes");
      map.put("reviewsync", "ReviewSync");
      map.put("statementbilled", "StatementBilled");
      map.put("statementdue", "StatementDue");
      map.put("statistics", "Statistics");
      map.put("statreport", "StatReport");
      map.put("suitehistorycleanup", "SuiteHistoryCleanup");
      map.put("suspensepayment", "SuspensePayment");
      map.put("taccountescalation", "TAccountEsc");
      map.put("testtimestats", "TestTimeStatistics");
      map.put("troubleticketescalation", "TroubleTicketEsc");
      map.put("userexception", "UserException");
      map.put("userstatistics", "UserStats");
      map.put("userstats", "UserStats");
      map.put("workflow", "Workflow");

      _map = map;
      return _map;
  }

  public void executeOnModule(TDirectory module)
    throws Exception
  {
    // The scheduler directory is resolved relative to the module; if it is absent, the module is
    // left untouched.
    TDirectory schdrDir = module.dir(SCHEDULER_DIR);
    if (schdrDir.exists())
    {
      TFileFilter filter = new TFileFilter()
      {
        public boolean accept(TFile file)
        {
          // Accepts e.g. "scheduler-config.xml" and "scheduler-config.test.xml" but not
          // "scheduler-config-old.xml", because the dot after "config" is required.
          return file.name().startsWith("scheduler-config.") && file.name().endsWith(".xml");
        }
      };
      for (TFile file : schdrDir.listFiles(filter))
      {
        doAFile(file);
      }
    }
  }

  /**
   * Exceptions are caught and logged here, so one bad file does not abort the loop in
   * executeOnModule.
   */
  void doAFile(TFile tfile)
  {
    File file = tfile.toJavaFile();
    try
    {
      Document root = XMLUpgradeParser.parse(file, true);
      if (handleChanges(root))
      {
        XMLUtil.write(FileUtil.getFileWriter(tfile), root, true);
      }
    }
    catch (Exception e)
    {
      UpgraderLogger.error("Problem upgrading file: " + file, e);
    }
  }
  
  public boolean handleChanges(Document doc)
  {
    // The schema step is stored first, and the replacement call sits on the left of "||", so both
    // always run; with the operands swapped, a schema change would short-circuit and skip the
    // renaming.
    boolean changes = XMLUpgradeParser.ensureSchemaValues(doc, NEW_SCHEMA);
    return XMLUpgradeParser.replaceAttributeValueIgnoreCase(doc, PROCESS_SCHEDULE_TAG, PROCESS_ATTRIBUTE, getMap()) || changes;
  }

  public String getDescription()
  {
    return "Perform upgrades to scheduler-config.xml";
  }
}
