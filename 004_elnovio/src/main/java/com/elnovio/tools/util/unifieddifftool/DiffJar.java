/*
 * Builds the HTML reports for a whole comparison of scanned jar collections. DiffJar holds the old
 * bucket as its diffed object, and its child diffs are per-class holders (cast to DiffPublicClass)
 * split into modified, new and old states. generateReport first asks each modified and each new
 * class to write its own report, then writes one summary page. That page has four sections (added,
 * changed, moved and deleted classes), each reached from a top index by named anchors. Within a
 * section a package heading is emitted only when the package differs from the previous entry, so a
 * package whose classes are not adjacent in the arrays gets more than one heading.
 * generateRemovedHtml writes a separate removed-classes page, and getDiffDescription is not
 * supported for a jar.
 */
package com.elnovio.tools.util.unifieddifftool;

import com.elnovio.util.FileUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DiffJar extends DiffHolder
{
    private DiffJar(ScannedBucketOfJars oldJar)
    {
        super(2);
        // The old bucket of jars is what this holder diffs against; the per-class results live in
        // the inherited child arrays.
        _diffedObject = oldJar;
    }

    // Removed.html.
    private static final String REMOVED_HTML_FILENAME = "removed.html";
    private static final String REMOVED_HTML_HEAD_HEADER = "<HTML><HEAD><TITLE>Removed classes in diff ";
    private static final String REMOVED_HTML_HEAD_FOOTER = "</TITLE></HEAD>\n<BODY>\nThese classes have been removed from the previous version of the Jar:\n<UL>\n";
    private static final String REMOVED_HTML_FOOTER = "</UL></BODY></HTML>\n";

    /**
     * The DiffJar summary report.
     */
    private static final String SUMMARY_HTML_FILENAME =  "Diff_Report";
    private static final String SUMMARY_HTML_HEAD_HEADER = "<HTML><HEAD><TITLE>Summary of Differences in Diff ";
    private static final String SUMMARY_HTML_HEAD_FOOTER = "</TITLE></HEAD>\n<BODY>\n";
    private static final String SUMMARY_HTML_FOOTER = "</BODY></HTML>\n";
    private static final String SUMMARY_CLASSES_ADDED = "Added Classes";
    private static final String ANCHOR_CLASSES_ADDED = "<a name=\"added\">";
    private static final String HREF_CLASSES_ADDED = "<a href=\"#added\">";
    private static final String SUMMARY_CLASSES_CHANGED = "Changed Classes";
    private static final String ANCHOR_CLASSES_CHANGED = "<a name=\"changed\">";
    private static final String HREF_CLASSES_CHANGED = "<a href=\"#changed\">";
    private static final String SUMMARY_CLASSES_MOVED = "Moved Classes";
    private static final String ANCHOR_CLASSES_MOVED = "<a name=\"moved\">";
    private static final String HREF_CLASSES_MOVED = "<a href=\"#moved\">";
    private static final String SUMMARY_CLASSES_REMOVED = "Deleted Classes";
    private static final String ANCHOR_CLASSES_REMOVED = "<a name=\"removed\">";
    private static final String HREF_CLASSES_REMOVED = "<a href=\"#removed\">";
    private static final String ANCHOR_LINKS = "<a name=\"links\">";
    private static final String BACK_TO_LINKS = "<a href=\"#links\">Back to top</a>";

    private static final String TABLE_HEADER_MOVED_CLASSES =
                                    "<TABLE border = \"1\"><TR>" +
                                    "<TH align=\"left\">From package</TH>" +
                                    "<TH align=\"left\">Class name</TH>" +
                                    "<TH align=\"left\">To package</TH></TR>";

    private static final String TABLE_FOOTER_MOVED_CLASSES = "</TABLE>";

    public static DiffJar createDiffJar(ScannedBucketOfJars oldJar)
    {
        return new DiffJar(oldJar);
    }

    /**
     * Builds one list line from the class's simple name, with the extra text (null meaning
     * nothing) appended directly after it.
     */
    private String getListItem(DiffPublicClass diffClass, String extra) {
        return "<LI>" +
                diffClass.getClassName() + (extra==null?"":extra) +
                "</LI>\n";
    }

    private String getSectionHeader(String sectionTitle) {
        return "<h2>" + sectionTitle + "</h2>\n";
    }

    private void generateRemovedHtml(String outputDir, String title, DiffHolder[] removedClasses) throws IOException
    {
        // outputDir is concatenated without a separator, so it must already end with one; "out/"
        // gives "out/removed.html".
        Writer removedHtmlWriter = FileUtil.getFileWriter(outputDir + REMOVED_HTML_FILENAME);
        PrintWriter removedHtmlPrintWriter = new PrintWriter(removedHtmlWriter);

        removedHtmlPrintWriter.println(REMOVED_HTML_HEAD_HEADER);
        removedHtmlPrintWriter.println((title));
        removedHtmlPrintWriter.println(REMOVED_HTML_HEAD_FOOTER);

        for (int i = 0; i < removedClasses.length; i++)
        {
            // Every removed child must be a DiffPublicClass, or this cast throws
            // ClassCastException.
            removedHtmlPrintWriter.println(getListItem((DiffPublicClass) removedClasses[i], null  /*extra*/));
        }
        removedHtmlPrintWriter.println(REMOVED_HTML_FOOTER);
        // Closing the PrintWriter flushes its buffered output to the file.
        removedHtmlPrintWriter.close();
    }

    private void generateSummaryHtml(String outputDir, Map docMappings, String title, DiffHolder[] modClasses, DiffHolder[] oldClasses, DiffHolder[] newClasses)
            throws IOException
    {
        // The title is part of the file name with spaces turned into underscores, so outputDir
        // "out/" and title "Release 2" give "out/Diff_Report_Release_2.html". A null title fails
        // here.
        PrintWriter writer = new PrintWriter(FileUtil.getFileWriter(outputDir + SUMMARY_HTML_FILENAME + "_" + title.replace(' ', '_') + ".html"));

        writer.println(SUMMARY_HTML_HEAD_HEADER);
        writer.println(title);
        writer.println(SUMMARY_HTML_HEAD_FOOTER);
        writer.println("<h1>Acme Public Interface Comparison Report</h1>");

        writer.println("<h2>" + title + "</h2>");
        writer.println("<h3>" + ANCHOR_LINKS + "Links</h3>");
        writer.println("<ul>");
        writer.println("<li>" + HREF_CLASSES_ADDED + SUMMARY_CLASSES_ADDED + "</a></li>");
        writer.println("<li>" + HREF_CLASSES_CHANGED + SUMMARY_CLASSES_CHANGED + "</a></li>");
        writer.println("<li>" + HREF_CLASSES_MOVED + SUMMARY_CLASSES_MOVED + "</a></li>");
        writer.println("<li>" + HREF_CLASSES_REMOVED + SUMMARY_CLASSES_REMOVED + "</a></li>");
        writer.println("</ul>");

        writer.println(getSectionHeader(ANCHOR_CLASSES_ADDED + SUMMARY_CLASSES_ADDED));
        writer.println(BACK_TO_LINKS);
        writer.println("<h4><a name=\"addedpkgs\">Packages with Added Classes</a></h4>");
        writer.println("<ul>");
        // lastPackageName tracks the package of the previous entry; an index link or heading is
        // written only when it changes.
        String lastPackageName = "";
        for (int i = 0; i < newClasses.length; i++)
        {
            String packageName = ((DiffPublicClass) newClasses[i]).getPackageName();
            if (lastPackageName.compareTo(packageName) != 0)
            {
                lastPackageName = packageName;
                writer.println("<li><a href=\"#" + "added" + packageName + "\">" + packageName + "</a></li>");
            }
        }
        writer.println("</ul>");
        lastPackageName = "";
        for (int i = 0; i < newClasses.length; i++)
        {
            DiffPublicClass currentClass = (DiffPublicClass) newClasses[i];
            String packageName = currentClass.getPackageName();
            if (lastPackageName.compareTo(packageName) != 0)
            {
                // Closes the previous package's list and adds a back link before opening the next
                // package, but not before the first group.
                if (lastPackageName.compareTo("") != 0)
                {
                    writer.println("</ul>");
                    writer.println("<a href=\"#addedpkgs\"><small>Back to list of packages</small></a>");
                }

                lastPackageName = packageName;
                // The anchor name is "added" plus the package name, matching the index links
                // written in the loop above.
                writer.println("<h3><a name=\"" + "added" + packageName + "\">" + packageName + "</a></h3>");
                writer.println("<a href=\"#addedpkgs\"><small>Back to list of packages with added classes</small></a>");
                writer.println("<ul>");
            }
            // Documentation is looked up by the class's full name and shown in parentheses after
            // the class name.
            Object doc = docMappings.get(currentClass.getFullName());
            writer.println(getListItem(currentClass, doc == null?null:"(Documented:" + doc + ")"));
        }
        writer.println("</ul>");
        writer.println("<a href=\"#addedpkgs\"><small>Back to list of packages with added classed</small></a><br/>");
        writer.println("<br/>[End of Added Classes]<br/>" + BACK_TO_LINKS);


        // Only modified classes with at least one added, changed or removed member go into the
        // Changed section. A class with counts 0, 1 and 0 is kept, and one with all zeros is left
        // out.
        List justMod = new ArrayList();
        for (int i = 0; i < modClasses.length; i++) {
            DiffHolder modClass = modClasses[i];
            if (modClass.getNumModObjects() + modClass.getNumNewObjects() + modClass.getNumOldObjects() > 0)
                justMod.add(modClass);
        }

        writer.println(getSectionHeader(ANCHOR_CLASSES_CHANGED + SUMMARY_CLASSES_CHANGED));
        writer.println(BACK_TO_LINKS);
        writer.println("<h4><a name=\"changedpkgs\">Packages with Changed Classes</a></h4>");
        writer.println("<ul>");
        lastPackageName = "";
        for (int i = 0; i < justMod.size(); i++)
        {
            DiffPublicClass currentClass = (DiffPublicClass) justMod.get(i);
            String packageName = currentClass.getPackageName();
            if (lastPackageName.compareTo(packageName) != 0)
            {
                lastPackageName = packageName;
                writer.println("<li><a href=\"#" + "changed" + packageName + "\">" + packageName + "</a></li>");
            }
        }
        writer.println("</ul>");
        writer.println("<h3><a name=\"changedclasseslist\">List of Changed Classes</a></h3>");

        lastPackageName = "";
        for (int i = 0; i < justMod.size(); i++)
        {
            DiffPublicClass currentClass = (DiffPublicClass) justMod.get(i);
            String packageName = currentClass.getPackageName();
            if (lastPackageName.compareTo(packageName) != 0)
            {
                if (lastPackageName.compareTo("") != 0)
                {
                    writer.println("</ul>");
                    writer.println("<a href=\"#changedpkgs\"><small>Back to list of packages with changed classes</small></a>");
                }
                lastPackageName = packageName;
                writer.println("<h4><a name=\"changed" + packageName + "\">" + packageName + "</a></h4>");
                writer.println("<a href=\"#changedpkgs\"><small>Back to list of packages</small></a>");
                writer.println("<ul>");
            }
            // The target is "changed" plus the simple class name, the same anchor written for each
            // class in the details loop below.
            writer.println("<li><a href=\"#changed" + currentClass.getClassName() + "\">" + currentClass.getClassName() + "</a></li>");
        }
        writer.println("</ul>");
        writer.println("<a href=\"#changedpkgs\"><small>Back to list of packages with changed classes</small></a><br/>");
        writer.println("<h3><a name=\"changedclasses\">Changed Classes Details</a></h3>");

        for (int i = 0; i < justMod.size() ; i++ )
        {
            DiffPublicClass currentClass = (DiffPublicClass) justMod.get(i);
            String packageName = currentClass.getPackageName();
            String className = currentClass.getClassName();

            writer.println("<a name=\"changed" + className + "\"/><br/>");
            writer.println("<table frame=\"border\"><tr><td>");
            // The package link jumps back to that package's heading in the list of changed
            // classes.
            writer.println("<small><a href=\"#changed" + packageName + "\">" + packageName + "</small></a><h3>" + className + "</h3>");
            Object doc = docMappings.get(currentClass.getFullName());
            if (doc != null)
                writer.println("<h4>Documented:" + doc + "</h4>");
            writer.println("</tr></td><tr><td>");
            writer.println("<table frame=\"border\">");
            // Added, changed and removed members each get a bordered block only when that group is
            // non-empty. Each member is rendered by its own getDiffDescription.
            DiffHolder[] fieldsAndMethods = currentClass.getNewChildObjects();
            if (fieldsAndMethods.length > 0)
            {
                writer.println("<tr><td colspan=\"2\">");
                writer.println("<table frame=\"border\"><tr><td>");
                writer.println("<h5>Added</h5>");
                writer.println("</td></tr>");
                writer.println("<tr><td>&nbsp;</td><td>");
                writer.println("<ul>");
                for (int j = 0; j < fieldsAndMethods.length; j++)
                {
                    writer.println(fieldsAndMethods[j].getDiffDescription(docMappings));
                }
                writer.println("</ul>");
                writer.println("</td></tr></table>");
                writer.println("</td></tr>");
            }
            fieldsAndMethods = currentClass.getModChildObjects();
            if (fieldsAndMethods.length > 0)
            {
                writer.println("<tr><td colspan=\"2\">");
                writer.println("<table frame=\"border\"><tr><td>");
                writer.println("<h5>Changed</h5>");
                writer.println("</td></tr>");
                writer.println("<tr><td>&nbsp;</td><td>");
                writer.println("<ul>");
                for (int j = 0; j < fieldsAndMethods.length; j++)
                {
                    writer.println(fieldsAndMethods[j].getDiffDescription(docMappings));
                }
                writer.println("</ul>");
                writer.println("</td></tr></table>");
                writer.println("</td></tr>");
            }
            fieldsAndMethods = currentClass.getOldChildObjects();
            if (fieldsAndMethods.length > 0)
            {
                writer.println("<tr><td colspan=\"2\">");
                writer.println("<table frame=\"border\"><tr><td>");
                writer.println("<h5>Removed</h5>");
                writer.println("</td></tr>");
                writer.println("<tr><td>&nbsp;</td><td>");
                writer.println("<ul>");
                for (int j = 0; j < fieldsAndMethods.length; j++)
                {
                    writer.println(fieldsAndMethods[j].getDiffDescription(docMappings));
                }
                writer.println("</ul>");
                writer.println("</td></tr></table>");
                writer.println("</td></tr>");
            }
            writer.println("</table>");
            writer.println("</td></tr></table>");
        }
        writer.println("<a href=\"#changedpkgs\"><small>Back to list of packages with changed classes</small></a><br/>");
        writer.println("<br/>[End of Changed Classes]<br/>" + BACK_TO_LINKS);



        writer.println(getSectionHeader(ANCHOR_CLASSES_MOVED + SUMMARY_CLASSES_MOVED));
        writer.println(BACK_TO_LINKS);
        writer.println(TABLE_HEADER_MOVED_CLASSES);
        // Moved classes are drawn from every modified class, not the filtered list, so a class
        // that changed only its package still appears here.
        for (int i = 0; i < modClasses.length; i++) {
            DiffPublicClass currentClass = (DiffPublicClass)modClasses[i];

            if (currentClass.getMovedFrom() == null) // only classes that moved to another package are listed
                continue;
            // The fourth cell carries documentation text for the class, or stays empty when the
            // map has none.
            Object doc = docMappings.get(currentClass.getFullName());
            // class is moved from its old package to currentClass package.
            writer.println("<TR>" +
                       "<TD>" + currentClass.getMovedFromPackageName() + "</TD>" +
                       "<TD>" + currentClass.getClassName() + "</TD>" +
                       "<TD>" + currentClass.getPackageName() + "</TD>" +
                       "<TD>" + (doc == null ? "" : "Documented:" + doc) + "</TD>" +
                       "</TR>");
        }
        writer.println(TABLE_FOOTER_MOVED_CLASSES);
        writer.println("[End of Moved Classes]<br/>" + BACK_TO_LINKS);



        writer.println(getSectionHeader(ANCHOR_CLASSES_REMOVED + SUMMARY_CLASSES_REMOVED));
        writer.println(BACK_TO_LINKS);
        writer.println("<h4><a name=\"removedpackages\">Packages with Removed Classes</a></h4>");

        writer.println("<ul>");
        lastPackageName = "";
        for (int i = 0; i < oldClasses.length; i++) {
            String packageName = ((DiffPublicClass)oldClasses[i]).getPackageName();
            if (lastPackageName.compareTo(packageName) != 0) {
                lastPackageName = packageName;
                // Removed-section anchors use the bare package name with no prefix, unlike the
                // "added" and "changed" anchors.
                writer.println("<li><a href=\"#" + packageName + "\">" + packageName + "</a></li>");
            }
        }
        writer.println("</ul>");
        lastPackageName = "";
        for (int i = 0; i < oldClasses.length; i++) {
            DiffPublicClass currentClass = (DiffPublicClass)oldClasses[i];
            String packageName = currentClass.getPackageName();
            if (lastPackageName.compareTo(packageName) != 0) {
                if (lastPackageName.compareTo("") != 0) {
                    writer.println("</ul>");
                    writer.println("<a href=\"#removedpackages\"><small>Back to list of packages with removed classes</small></a>");
                }

                lastPackageName = packageName;
                writer.println("<h3><a name=\"" + packageName + "\">" + packageName + "</a></h3>");
                writer.println("<ul>");
            }
            Object doc = docMappings.get(currentClass.getFullName());
            writer.println(getListItem(currentClass, doc == null?null:"(Documented:" + doc + ")"));
        }
        writer.println("</ul>");
        writer.println("<a href=\"#removedpackages\"><small>Back to list of packages wiht removed classes</small></a><br/>");
        writer.println("<br/>[End of Deleted Classes]<br/>" + BACK_TO_LINKS);






        writer.println(SUMMARY_HTML_FOOTER);
        writer.close();
    }

    /**
     * Each class report gets a null title; this method only forwards outputDir and docMappings.
     */
    private void generateReportForClasses(String outputDir, Map docMappings, DiffHolder[] diffClasses) throws IOException {
        for (int i = 0; i < diffClasses.length; i++)
        {
            diffClasses[i].generateReport(outputDir, docMappings, null);
        }
    }

    /**
     * Generate the reports for the changed and added classes, then the summary report.
     * @param outputDir
     * @throws IOException
     */
    public void generateReport(String outputDir, Map docMappings, String title) throws IOException
    {
        // Per-class pages are written for modified and new classes only; removed classes appear
        // only in the summary page.
        generateReportForClasses(outputDir, docMappings, getModChildObjects());
        generateReportForClasses(outputDir, docMappings, getNewChildObjects());

        // The arrays are passed in the order of the summary's parameters: modified, then old
        // (removed), then new (added).
        generateSummaryHtml(outputDir, docMappings, title, getModChildObjects(), getOldChildObjects(), getNewChildObjects());
    }


    /**
     * Not supported for a jar; always throws.
     * @param docMappings
     */
    public String getDiffDescription(Map docMappings)
    {
        // Always throws, because a jar is reported only through generateReport.
        throw new RuntimeException("This is not implemented for DiffJar");
    }
}
