/*
 * Runs the Swing merge tool for a configuration upgrade. It builds per-file merge infos from the
 * active and target configs, and records which files are marked resolved in a plain list file, one
 * relative path per line. It keeps per-status and resolved/unresolved counts in the filter
 * checkbox labels, and it opens premerge, preformat, external merge or editor steps for a single
 * file, copying chosen results into the new configuration module. The constructor picks the flags
 * file, creates the frame and then refreshes. A refresh compiles the merge list, applies the saved
 * flags, rebuilds the tree and calls update(). Every flag change rewrites the whole flags file
 * before calling update(), which recounts, then reapplies filters, then refreshes the action
 * panel.
 */
package com.elnovio.tools.upgrade2.merge.app;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.elnovio.tools.upgrade2.IAppConfig;
import com.elnovio.tools.upgrade2.UpgraderLogger;
import com.elnovio.tools.upgrade2.merge.ConfigMergeList;
import com.elnovio.tools.upgrade2.merge.MergeFileInfo;
import com.elnovio.tools.upgrade2.merge.MergeFileStatus;
import com.elnovio.tools.upgrade2.merge.PreMergeFormatter;
import com.elnovio.tools.upgrade2.merge.PreMergeFormatterFactory;
import com.elnovio.tools.upgrade2.merge.premerge.Premerger;
import com.ibm.icu.text.MessageFormat;

import gw.pl.util.FileUtil;
import gw.pl.util.StringUtil;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.swing.JOptionPane;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;
import net.sf.cotta.io.LineProcessor;

class ConfigMergeController
{
  /**
   * Indexes into the array returned by countSelectedInfosAndMaybeSetAccepted: 0 counts complex
   * changes that are left alone, 1 counts customer changes that are copied and accepted, 2 counts
   * the rest, which are only accepted. That method and copyAndAcceptSelectedInfos use the literal
   * numbers rather than these constants.
   */
  static final int INFOS_TO_IGNORE_IDX = 0;
  static final int INFOS_TO_COPY_AND_ACCEPT_IDX = 1;
  static final int INFOS_TO_ACCEPT_IDX = 2;

  /**
   * The action invokeUIAppImpl takes for one file: determineOperation chooses it, and
   * handleOperation carries it out.
   */
  private enum Operation {
    MERGE,
    EDIT_RESULT,
    REVIEW,
    CANCEL
  }

  /**
   * One status filter per MergeFileStatus, in the enum's declaration order. The LinkedHashMap
   * keeps that order for the checkboxes, and the counts are indexed by ordinal. The map is static,
   * so every controller shares these filter objects.
   */
  public static final LinkedHashMap<MergeFileStatus, Filter.Status> STATUS_FILTERS = new LinkedHashMap<>();
  static
  {
    for( MergeFileStatus status : MergeFileStatus.values() )
    {
      STATUS_FILTERS.put( status, new Filter.Status( status ) );
    }
  }

  /**
   * Index 0 is the resolved filter (true) and index 1 the unresolved one (false), matching the
   * isAccepted() ? 0 : 1 indexing of _acceptedFilterCounts.
   */
  public static final List<Filter.Accepted> ACCEPTED_FILTERS = new ArrayList<>();
  static
  {
    ACCEPTED_FILTERS.add( new Filter.Accepted( "Resolved", true ) );
    ACCEPTED_FILTERS.add( new Filter.Accepted( "Unresolved", false ) );
  }

  private final SystemAppUtil _systemAppUtil;
  private final TFile _acceptedFlagsFile;
  private final TDirectory _newAppConfigConfigurationModule;
  private final ConfigMergeList  _mergeList; // A reusable object for collecting merge info
  private List<MergeFileInfo>   _infoList = Collections.emptyList(); // List of file merge info
  /**
   * Sized from the static filter collections at construction, one slot per status ordinal and one
   * per resolved state; countStatuses refills them on each update.
   */
  private final int[]           _statusFilterCounts = new int[STATUS_FILTERS.size()];
  private final int[]           _acceptedFilterCounts = new int[ACCEPTED_FILTERS.size()];
  /**
   * {0} is the prior customized file's name and {1} the last path element of the target, as filled
   * in by invokeUIApp.
   */
  private final MessageFormat _copyMessage = new MessageFormat( "Save changes from {0} as {1} in the new configuration module?" ) ;

  private final ConfigMergeFrame _frame;
  private final PreMergeFormatterFactory _preFormatterFactory = new PreMergeFormatterFactory();
  /**
   * When false, invokeUIApp passes no formatter factory, so neither premerge nor preformat runs.
   */
  private boolean _preFormattedMergeEnabled = true;

  ConfigMergeController( String appName,
                         IAppConfig activeConfig, IAppConfig targetConfig,
                         SystemAppUtil systemAppUtil, String excludePattern ) throws TIoException
  {
    _systemAppUtil = systemAppUtil;

    // Guava's Iterables.find throws NoSuchElementException when no target module matches, so
    // construction fails if the target has no configuration module.
    _newAppConfigConfigurationModule = Iterables.find( targetConfig.getModules(), IAppConfig.IS_CONFIGURATION );
    _mergeList = new ConfigMergeList( appName, activeConfig, targetConfig, excludePattern );

    // The flags file's old home is under the target root; if it is still there it keeps being read
    // and written in place, with warnings, instead of the active root's copy.
    TFile oldAcceptedFlagsFile = targetConfig.getRoot().file( "merge/accepted_files.lst" );
    TFile newAcceptedFlagsFile = activeConfig.getRoot().file( "merge/accepted_files.lst" );

    if(oldAcceptedFlagsFile.exists()) {
      UpgraderLogger.warn("Found accepted_files.lst at " + oldAcceptedFlagsFile.toCanonicalPath() +
        ", which is the old location for this file.");

      UpgraderLogger.warn("Please move this file to " + newAcceptedFlagsFile.toCanonicalPath() + " .");
      UpgraderLogger.warn("This file will be read out of its old (present) location until you move it, but you may miss out on new features.");

      _acceptedFlagsFile = oldAcceptedFlagsFile;
    } else {
      // ensureExists creates the file if needed, so the first load after a fresh start reads an
      // empty list rather than failing.
      _acceptedFlagsFile = newAcceptedFlagsFile.ensureExists();
    }

    // The frame must exist before refreshFromFileSystem, because the refresh builds its tree and
    // updates its action panel.
    _frame = new ConfigMergeFrame( this );
    clearStatusCounts();
    refreshFromFileSystem();
  }

  /**
   * Recompiles the merge list from disk and applies the saved flags. Any failure is logged and
   * printed, and the tree is left as the last successful build.
   */
  void refreshFromFileSystem()
  {
    try
    {
      _infoList = _mergeList.compile().getMergeFiles();

      Set<String> acceptedInfos = loadAcceptedFlagsFromFile( _acceptedFlagsFile );
      for( MergeFileInfo info : _infoList )
      {
        // Matching is by exact relative path string, so a file whose path is not in the flags file
        // becomes unresolved on every refresh.
        info.setAccepted( acceptedInfos.contains( info.getRelativePath().toPathString() ) );
      }
      _frame.getTree().buildTree( _infoList );
      update();
    }
    catch( Exception e )
    {
      UpgraderLogger.error( "could not refresh: " + e );
      e.printStackTrace();
    }
  }

  /**
   * Returning early when the flag is unchanged avoids rewriting the flags file and redrawing.
   */
  public void setAcceptedFlag( MergeFileInfo info, boolean value )
  {
    if( info.isAccepted() == value ) {
      return;
    }
    info.setAccepted( value );
    saveAcceptedFlagsToFile();
    update();
  }

  void update()
  {
    countStatuses();
    filtersChanged();
    _frame.getActionPanel().update();
  }

  void copyAndAcceptSelectedInfos()
  {
    // confirm dialog shows:
    //  how many will be marked accepted
    //  how many copies
    Collection<MergeFileInfo> selectedInfos = _frame.getTree().getSelectedMergeFileInfos();
    // The first pass only counts (setAccepted false) so that the dialog can report the numbers
    // before anything changes. The second pass on OK repeats the classification and applies it.
    int[] infoCounts = countSelectedInfosAndMaybeSetAccepted( selectedInfos, false );

    // For example, if the selection has 2 complex, 1 customer and 3 other items, infoCounts is {2,
    // 1, 3}: the text reports 3 items to be marked resolved, then 1 to be copied, then 2 to be
    // ignored.
    String msg =
      new StringBuilder().append( infoCounts[ 2 ] ).append( " items are " ).append( MergeFileStatus.NO_CHANGE ).append( ", " ).
        append( MergeFileStatus.GW_ADD ).append( ", " ).append( MergeFileStatus.GW_EDIT ).
        append( ", " ).append( MergeFileStatus.GW_DELETE ).append( ", or " ).append( MergeFileStatus.Unmergeable ).append( ".\n" ).
        append( "  Each of these items will be marked resolved.\n" ).toString();
    msg = new StringBuilder( msg ).append( infoCounts[ 1 ] ).append( " items are " ).append( MergeFileStatus.CUSTOMER_ADD ).
      append( ", " ).append( MergeFileStatus.CUSTOMER_EDIT ).
      append( ", or " ).append( MergeFileStatus.CUSTOMER_DELETE ).append( ".\n" ).
      append( "  The prior customized file for each of these items will be copied into the target configuration module\n" ).
      append( "  (if a file isn't in the target already) and then each item will be marked resolved.\n" ).toString();
    msg =
      new StringBuilder( msg ).append( infoCounts[ 0 ] ).append( " items are other complex changes.\n" ).
        append( "  Each of these items needs manual attention, and thus will be ignored at this time." ).toString();

    int response = showConfirmDialog( _frame, msg, "Please confirm", JOptionPane.OK_CANCEL_OPTION );
    if( response == JOptionPane.OK_OPTION )
    {
      countSelectedInfosAndMaybeSetAccepted( selectedInfos, true );
    }

    // Runs whether or not OK was chosen; after a cancel no flag has changed, so the same content
    // is written again.
    saveAcceptedFlagsToFile();
    update();
  }

  /**
   * Complex change is tested before customer change, so a status that answers true to both is
   * counted and skipped as complex.
   */
  int[] countSelectedInfosAndMaybeSetAccepted( Collection<MergeFileInfo> selectedInfos, boolean setAccepted )
  {
    int[] infoCounts = new int[ 3 ];
    for( MergeFileInfo info : selectedInfos )
    {
      if( info.getStatus().isComplexChange() )
      {
        infoCounts[ 0 ]++;
      }
      else if( info.getStatus().isCustomerChange() )
      {
        infoCounts[ 1 ]++;
        if( setAccepted )
        {
          // The prior customized file is copied only when the new customized file has not already
          // been modified, so existing work in the target module is not overwritten.
          if( !info.isNewCustFileModified() )
          {
            try
            {
              info.copyToNewCustomerModule( info.getOldCustFile(), getNewAppConfigConfigurationModule() );
            }
            catch( TIoException e )
            {
              // A failed copy is logged and shown in a dialog, and the loop continues; the item is
              // still marked accepted at the next line.
              UpgraderLogger.error( e.getMessage() );
              JOptionPane.showMessageDialog( null, "File copy failed!\nPlease review logs.\n" + e + " : " + e.getMessage() );
            }
          }
          info.setAccepted( true );
        }
      }
      else
      {
        infoCounts[ 2 ]++;
        if( setAccepted )
        {
          info.setAccepted( true );
        }
      }
    }
    return infoCounts;
  }

  /**
   * Clears the flag on every selected item, including ones already unresolved, then saves once and
   * refreshes once.
   */
  void unacceptSelectedInfos()
  {
    Collection<MergeFileInfo> selectedInfos = _frame.getTree().getSelectedMergeFileInfos();
    for( MergeFileInfo info : selectedInfos )
    {
      info.setAccepted( false );
    }
    saveAcceptedFlagsToFile();
    update();
  }

  /**
   * Rewrites the whole file from _infoList. The paths are sorted so the file is stable across
   * saves; for example, accepted b/x.xml and a/y.xml are written as "a/y.xml\nb/x.xml\n". A write
   * failure is only logged, so the in-memory flags can differ from the file.
   */
  void saveAcceptedFlagsToFile()
  {
    try
    {
      List<String> acceptedInfos = new ArrayList<>();
      for( MergeFileInfo info : _infoList )
      {
        if( info.isAccepted() )
        {
          acceptedInfos.add( info.getRelativePath().toPathString() );
        }
      }
      Collections.sort( acceptedInfos );
      StringBuffer sb = StringUtil.join( "\n", acceptedInfos );
      sb.append( "\n" );
      _acceptedFlagsFile.save( sb.toString() );
    }
    catch( TIoException e )
    {
      UpgraderLogger.error( "could not save accepted flags to file: " + e.getPath() );
    }
  }

  /**
   * Each line read is added as it is, without trimming, so paths only match if they were written
   * in exactly the same form. If reading fails, the error is logged and whatever lines were
   * already collected are returned, which is an empty set when the file cannot be opened.
   */
  static Set<String> loadAcceptedFlagsFromFile( TFile acceptedFlagsFile )
  {
    final Set<String> acceptedInfos = new HashSet<>();

    try
    {
      acceptedFlagsFile.open( new LineProcessor() {
        public void process( String line )
        {
          acceptedInfos.add( line );
        }
      } );
    }
    catch( TIoException e )
    {
      UpgraderLogger.error( "could not load accepted flags from file: " + e.getPath() );
    }

    return acceptedInfos;
  }

  /**
   * Recomputes both count arrays from scratch and writes them into the checkbox labels; for
   * example, three infos with two accepted give "Resolved (2)" and "Unresolved (1)".
   */
  void countStatuses()
  {
    clearStatusCounts();
    for( MergeFileInfo info : _infoList )
    {
      _statusFilterCounts[ info.getStatus().ordinal() ]++;
      _acceptedFilterCounts[ info.isAccepted() ? 0 : 1 ]++;
    }
    for( Filter.Status filter : STATUS_FILTERS.values() )
    {
      int statusCount = _statusFilterCounts[ filter.getStatus().ordinal() ];
      filter.getCheckBox().setText( filter.getStatus() + " (" + statusCount + ")" );
      filter.setStatusCount( statusCount );
    }
    for( Filter.Accepted filter : ACCEPTED_FILTERS )
    {
      int statusCount = _acceptedFilterCounts[ filter.isAccepted() ? 0 : 1 ];
      filter.getCheckBox().setText( filter.getName() + " (" + statusCount + ")" );
      filter.setStatusCount( statusCount );
    }
  }

  private void clearStatusCounts()
  {
    Arrays.fill( _statusFilterCounts, 0 );
    Arrays.fill( _acceptedFilterCounts, 0 );
  }

  /**
   * Collects only the checked boxes of each group. A group with nothing checked passes an empty
   * set to the tree.
   */
  void filtersChanged()
  {
    Set<MergeFileStatus> statusFilters = new HashSet<>();
    for( Filter.Status filter : STATUS_FILTERS.values() )
    {
      if( filter.getCheckBox().isSelected() )
      {
        statusFilters.add( filter.getStatus() );
      }
    }

    Set<Boolean> acceptedFilters = new HashSet<>();
    for( Filter.Accepted filter : ACCEPTED_FILTERS )
    {
      if( filter.getCheckBox().isSelected() )
      {
        acceptedFilters.add( filter.isAccepted() );
      }
    }

    _frame.getTree().setFilters( statusFilters, acceptedFilters );
  }

  /**
   * Touches only the status checkboxes, not the resolved/unresolved ones, and does not call
   * filtersChanged itself.
   */
  void setAllFiltersState( boolean state )
  {
    for( Filter.Status filter : STATUS_FILTERS.values() )
    {
      filter.getCheckBox().setSelected( state );
    }
  }

  void invokeUIApp( MergeFileInfo info )
  {
    // Stays null if createTempDir throws; the cleanup in finally then fails, and that failure is
    // caught and logged there.
    TDirectory tempDir = null;
    try
    {
      tempDir = createTempDir();

      final TemporaryMergeFileInfo temporaryInfo = new TemporaryMergeFileInfo( info, tempDir );

      // The factory is passed only when the pre-formatted merge is enabled and the new customized
      // file is still untouched. Otherwise preMergeIfNeeded returns null at once and the
      // interactive path runs.
      TFile premerge = preMergeIfNeeded( info, _preFormattedMergeEnabled && !info.isNewCustFileModified() ? _preFormatterFactory : null, temporaryInfo );

      if (premerge != null)
      {
        int option = showConfirmDialog(getFrame(),
                                       "File could be automatically merged. Accept the result of automatic merge?",
                                       "Accept automatic merge?", JOptionPane.YES_NO_OPTION);
        // JOptionPane.YES_OPTION is 0, so 0 means the user accepted the automatic merge.
        if( 0 == option )
        {
          // The flag is cleared before the copy, so the merged file is shown as unresolved until
          // the user resolves it.
          setAcceptedFlag(info, false);
          copyToNewCustomerModule(info, premerge);
          // The action panel is updated here because the return skips the update at the end of the
          // method; the finally block still deletes the temp directory.
          getFrame().getActionPanel().update();
          return;
        }
      }

      // A second temporary info is built over the same temp directory inside invokeUIAppImpl.
      // Unlike the premerge call, the factory here does not depend on whether the new customized
      // file was modified.
      TFile appResult = invokeUIAppImpl( info, getSystemAppUtil(), _preFormattedMergeEnabled ? _preFormatterFactory : null, tempDir, _frame );

      if( appResult != null )
      {
        int option;
        // A result equal to the new customized file has already been written in place, so there is
        // nothing to copy and only the flag is cleared. Any other file is a temp result that is
        // copied only after the user confirms.
        if( !Objects.equals( appResult, info.getNewCustFile() ) )
        {
          if( info.isPreProcessed() )
          {
            option = showConfirmDialog(getFrame(), _copyMessage.format( new Object[] { info.getOldCustFile().name(), info.getTargetRelativePath().lastElementName() } ), "Save changes to new file?", JOptionPane.YES_NO_OPTION);
          }
          else if ( info.getMergeableDecider().isXmlFile( appResult ) && !info.getMergeableDecider().isXmlFileValid( appResult ))
          {
            option = showConfirmDialog(getFrame(), "Copy customized file to new configuration module?\nWARNING: merged file is not a well-formed XML file!", "Copy?", JOptionPane.YES_NO_OPTION);
          }
          else
          {
            option = showConfirmDialog(getFrame(), "Copy customized file to new configuration module?", "Copy?", JOptionPane.YES_NO_OPTION);
          }
          if( 0 == option )
          {
            setAcceptedFlag( info, false );
            copyToNewCustomerModule( info, appResult );
          }
        }
        else
        {
          setAcceptedFlag( info, false );
        }
      }
    }
    catch( IOException e )
    {
      UpgraderLogger.error( e.toString() );
    }
    finally
    {
      try
      {
        tempDir.deleteAll();
      }
      catch( Exception e )
      {
        UpgraderLogger.error( "could not delete temp directory: " + tempDir );
      }
    }

    getFrame().getActionPanel().update();
  }

  /**
   * Copies the given file into the configuration module through the info. A copy failure is logged
   * and shown in a dialog, and the check below still runs.
   */
  void copyToNewCustomerModule( MergeFileInfo info, TFile appResult )
  {
    try
    {
      info.copyToNewCustomerModule( appResult, getNewAppConfigConfigurationModule() );
    }
    catch( TIoException e )
    {
      UpgraderLogger.error( "Copy to new customer module failed with error: " + e.getMessage() );
      JOptionPane.showMessageDialog( null, "File copy failed!\nPlease review logs.\n" + e + " : " + e.getMessage() );
    }

    // If the info still reports the new customized file as unmodified after the copy, the user is
    // told that the new base file stays in use. The source is named "Prior Customized" when it is
    // the old customized file and "Merged" otherwise.
    if( !info.isNewCustFileModified() )
    {
      final String resultingFile = appResult.equals( info.getOldCustFile() ) ? "Prior Customized" : "Merged";

      JOptionPane.showMessageDialog( _frame, "New Base File is still used, since " + resultingFile + " File and New Base File have the same content.", "New Base File is still used!", JOptionPane.INFORMATION_MESSAGE );
    }
  }

  /**
   * Uses the lowest free numbered child of a fixed folder in the deletable temp area; for example,
   * if 0 and 1 exist, .../gwCfgUpgrader/2 is created and returned. Once all 1000 names are taken,
   * it falls back to FileUtil.createTempDir.
   */
  private TDirectory createTempDir() throws IOException
  {
    String parentDirName = "gwCfgUpgrader";
    TDirectory parentTmpDir = TFileFactory.physicalDir( FileUtil.getDeletableTempFileDirectory() ).dir( parentDirName );

    // reuse the first free numbered subdirectory
    for( int i = 0; i < 1000; i++ )
    {
      final TDirectory child = parentTmpDir.dir( Integer.toString( i ) );
      if( !child.exists() )
      {
        return child.ensureExists();
      }
    }

    return TFileFactory.physicalDir( FileUtil.createTempDir( parentDirName ) );
  }

  /**
   * Holds the Alt key down through a Robot while the dialog is open. If the dialog throws
   * ClassCastException, it is shown once more. Alt is released in finally on every path, including
   * when pressing it failed.
   */
  static int showConfirmDialog( Component parentComponent, Object message, String title, int optionType ) {
    try {
      pressAlt();
      return JOptionPane.showConfirmDialog( parentComponent, message, title, optionType );
    } catch (ClassCastException e) {
      return JOptionPane.showConfirmDialog( parentComponent, message, title, optionType );
    } finally {
      releaseAlt();
    }
  }

  /**
   * A new Robot is created on each call. A failure to create it or to press the key is only
   * logged, so the dialog still opens.
   */
  private static void pressAlt() {
    try {
      Robot r = new Robot();
      r.keyPress(KeyEvent.VK_ALT);
    } catch (AWTException ex) {
      UpgraderLogger.error("Failed to push Alt button. ", ex);
    }
  }
  private static void releaseAlt() {
    try {
      Robot r = new Robot();
      r.keyRelease(KeyEvent.VK_ALT);
    } catch (AWTException ex) {
      UpgraderLogger.error("Failed to release Alt button. ", ex);
    }
  }

  /**
   * @param info                    data object about files to merge
   * @param appUtil                 launcher of external apps
   * @param preMergeFormatterFactory optional premerge formatter factory. null could be passed
   * @param tempDir                 temp directory for storing pre-merged resources
   * @param frame                   parent frame for dialogs, may be null
   * @return file to copy to new customer module. Could be null. Value could be equal to info.getNewCustFile.
   */
  static TFile invokeUIAppImpl( MergeFileInfo info, ISystemAppUtil appUtil, PreMergeFormatterFactory preMergeFormatterFactory, TDirectory tempDir, ConfigMergeFrame frame )
  {
    // The operation is chosen, which may show dialogs, before any temp files are prepared.
    // Preformatting below runs even when the choice is CANCEL.
    Operation operation = determineOperation( info, frame );
    TemporaryMergeFileInfo temporaryInfo = new TemporaryMergeFileInfo( info, tempDir );
    // either confirm merge
    // or review existing operation result (without review merging)
    // or review merge
    // or edit operation result
    // or cancel
    temporaryInfo.setPreFormatted( preFormatIfNeeded( info, preMergeFormatterFactory, temporaryInfo ) );

    SystemAppFileInfo resultingInfo = handleOperation( temporaryInfo, appUtil, frame, operation );
    // Only a result reporting changed() yields a file. The REVIEW and MERGE handlers decide that
    // themselves, while EDIT_RESULT always reports a change.
    return resultingInfo != null && resultingInfo.changed() ? resultingInfo.getTempFile() : null;
  }

  /**
   * Maps the chosen operation to a result descriptor, or null when nothing was produced.
   */
  private static SystemAppFileInfo handleOperation( TemporaryMergeFileInfo temporaryInfo, ISystemAppUtil appUtil, ConfigMergeFrame frame, Operation operation )
  {
    switch( operation )
    {
      case EDIT_RESULT -> {
        SystemAppFileInfo info = temporaryInfo.getNewCustFileInfo();

        // This wrapper makes the editor open the new customized file itself rather than a temp
        // copy, and always reports a change, so invokeUIApp treats any edit session as a result.
        SystemAppFileInfo targetFileInfo = new SystemAppFileInfo( info.getLabel(), info.getFile(), info.getTempDir() )
        {
          @Override
          public TFile getTempFile()
          {
            return getFile();
          }

          @Override
          public boolean changed()
          {
            return true;
          }
        };

        appUtil.invokeEditorApp( targetFileInfo );
        return targetFileInfo;
      }
      case REVIEW, MERGE -> {
        // Dispatches to the handler for the file's status; the last argument is true only for
        // MERGE, so REVIEW opens the same handler in review mode.
        return MergeStatusHandler.getByStatus( temporaryInfo.getFileInfo().getStatus() ).invokeUIApp( temporaryInfo, appUtil, frame, operation == Operation.MERGE );
      }
      case CANCEL -> {
        return null;
      }
      default -> throw new IllegalArgumentException( "Unexpected operation" + ": " + operation );
    }
  }

  /**
   * An unresolved file whose new customized file is untouched goes straight to MERGE with no
   * dialog. Otherwise editing is offered only when a new customized file exists and the status is
   * a complex or customer change. With no frame, or when editing is not allowed, the file is
   * opened for review.
   */
  private static Operation determineOperation( MergeFileInfo info, ConfigMergeFrame frame )
  {
    if( !info.isAccepted() && !info.isNewCustFileModified() )
    {
      return Operation.MERGE;
    }

    //by default just open operation result
    MergeFileStatus status = info.getStatus();
    boolean allowToEdit = info.getNewCustFile() != null && ( status.isComplexChange() || status.isCustomerChange() );

    if( frame == null || !allowToEdit )
    {
      return Operation.REVIEW;
    }

    String[] options = {
      "Review (no edits allowed)",
      info.isAccepted() ? "Edit Resolved File" : "Edit Merged File",
      "Cancel"
    };

    String message = "File has already been merged" + ( info.isAccepted() ? " and marked as Resolved" : "" ) + ". Do you want to review or edit this file?";
    int selectedOption = JOptionPane.showOptionDialog( frame, message, "File Review",
                                                       JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                                                       null, options, null );
    // -1 is returned when the option dialog is closed; 0, 1 and 2 follow the order of the options
    // array.
    switch( selectedOption )
    {
      case -1:
      case 2:
        return Operation.CANCEL;
      case 0:
        return Operation.REVIEW;
      case 1:
        if( info.isAccepted() )
        {
          // Only an explicit Cancel returns CANCEL here; OK or closing the confirmation goes on to
          // edit. The flag itself is cleared later by invokeUIApp when a result comes back.
          int confirmOption = showConfirmDialog( frame,  "File status will be changed to Unresolved!", "Edit File", JOptionPane.OK_CANCEL_OPTION );
          if( confirmOption == JOptionPane.CANCEL_OPTION )
          {
            return Operation.CANCEL;
          }
        }
        return Operation.EDIT_RESULT;
      default:
        throw new IllegalArgumentException( "Unexpected selected option: " + selectedOption );
    }
  }

  /**
   * Attempts an automatic merge only for BOTH_EDIT files that have a premerger. The premerger
   * receives the old base, new base, old customized and new customized temp files. It returns the
   * new customized temp file when the premerger reports success, and null when it reports failure
   * or throws, the throw being logged.
   */
  private static TFile preMergeIfNeeded( MergeFileInfo info, PreMergeFormatterFactory preMergeFormatterFactory, TemporaryMergeFileInfo temporaryInfo )
  {
    if( preMergeFormatterFactory == null || info.getStatus() != MergeFileStatus.BOTH_EDIT )
    {
      return null;
    }

    Premerger premerger = preMergeFormatterFactory.getMerger( info );

    if( premerger == null )
    {
      return null;
    }

    try
    {
      if( !premerger.merge( temporaryInfo.getOldBaseFileInfo().getTempFile(),
                           temporaryInfo.getNewBaseFileInfo().getTempFile(),
                           temporaryInfo.getOldCustFileInfo().getTempFile(),
                           temporaryInfo.getNewCustFileInfo().getTempFile()))
      {
        return null;
      }
      return  temporaryInfo.getNewCustFileInfo().getTempFile();
    }
    catch( Exception e )
    {
      UpgraderLogger.error( "could not premerge files", e );
      return null;
    }
  }

  /**
   * Preformats only BOTH_ADD, BOTH_EDIT and GW_EDIT files for which the factory has a formatter.
   * The formatter gets the old base, new base and old customized temp files. Success is returned
   * so invokeUIAppImpl can record it on the temporary info; any exception is logged and counts as
   * not formatted.
   */
  private static boolean preFormatIfNeeded( MergeFileInfo info, PreMergeFormatterFactory preMergeFormatterFactory, TemporaryMergeFileInfo temporaryInfo )
  {
    if( preMergeFormatterFactory == null || !ImmutableSet.of( MergeFileStatus.BOTH_ADD, MergeFileStatus.BOTH_EDIT, MergeFileStatus.GW_EDIT ).contains( info.getStatus() ) )
    {
      return false;
    }

    PreMergeFormatter preMergeFormatter = preMergeFormatterFactory.getFormatter( info );

    if( preMergeFormatter == null )
    {
      return false;
    }

    try
    {
      preMergeFormatter.format( temporaryInfo.getOldBaseFileInfo().getTempFile(),
                                temporaryInfo.getNewBaseFileInfo().getTempFile(),
                                temporaryInfo.getOldCustFileInfo().getTempFile() );
      return true;
    }
    catch( Exception e )
    {
      UpgraderLogger.error( "could not preformat files", e );
      return false;
    }
  }

  /**
   * Returns the live array, so later recounts show through to the caller.
   */
  int[] getStatusCounts()
  {
    return _statusFilterCounts;
  }

  private SystemAppUtil getSystemAppUtil()
  {
    return _systemAppUtil;
  }

  TDirectory getNewAppConfigConfigurationModule()
  {
    return _newAppConfigConfigurationModule;
  }

  ConfigMergeFrame getFrame()
  {
    return _frame;
  }

  /**
   * Read on each invokeUIApp call, so a change applies to the next file opened.
   */
  void setPreFormattedMergeEnabled( boolean preFormattedMergeEnabled )
  {
    _preFormattedMergeEnabled = preFormattedMergeEnabled;
  }
}
