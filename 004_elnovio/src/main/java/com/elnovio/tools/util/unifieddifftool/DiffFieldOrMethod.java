/*
 * Records how one field or method differs between an old and a new scan, and renders that
 * difference as an HTML list fragment. Four static factories set the diff state (same, modified,
 * new or removed) and the diffed object inherited from DiffHolder. Only the modified factory also
 * keeps the old member in _movedFrom and works out up front whether the modifiers and the
 * signature differ. getDiffDescription reads those flags when rendering and calls getTypeChanges
 * to turn JVM type descriptors into readable "from X to Y" pairs through BCEL Type. It then
 * appends any documentation found in the caller's map under the member's full description. Report
 * generation for a single member is not supported and throws.
 */
package com.elnovio.tools.util.unifieddifftool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.bcel.generic.Type;

//Represents a diff between two simple fields or methods also public, protected, private, static, final are treated as
//modifiers

class DiffFieldOrMethod extends DiffHolder
{
    // Have the modifiers changed
    private boolean _isModifierChanged = false;

    // Has the signature changed
    private boolean _isSignatureChanged = false;

    static private final String FIELD_OR_METHOD_REPORT_HTML_SUFFIX = "\n";
    static private final String MOD_FIELD_OR_METHOD_MODIFIER_REPORT_PREFIX = "\n* The modifiers for this field/method have changed: from ";
    static private final String MOD_FIELD_OR_METHOD_SIGNATURE_REPORT_PREFIX = "\n* The signature of this field/method has changed: ";
    static private final String NEW_FIELD_OR_METHOD_REPORT = "\n* This field/method has been added";
    static private final String OLD_FIELD_OR_METHOD_REPORT = "\n* This field/method has been removed";

    /**
     * Private so that instances come only from the factories, each of which sets _diffState and
     * _diffedObject.
     */
    private DiffFieldOrMethod()
    {
        // instances are created through the factory methods
    }

    // Builder for a field that is unchanged.
    public static DiffFieldOrMethod createSameDiffFieldOrMethod(ScannedFieldOrMethod fieldOrMethodBeingDiffed)
    {
        DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod();
        diffFieldOrMethod._diffedObject = fieldOrMethodBeingDiffed;
        diffFieldOrMethod._diffState = DiffHolder.DIFF_SAME;
        return diffFieldOrMethod;
    }

    // Builder for a simple field that is modified
    public static DiffFieldOrMethod
    createModDiffFieldOrMethod(ScannedFieldOrMethod oldFieldOrMethodBeingDiffed, ScannedFieldOrMethod newFieldOrMethodBeingDiffed)
    {
        DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod();
        // For a modified member the new version is the diffed object, so getFullName reports the
        // current description, while the old version goes into _movedFrom for getDiffDescription
        // to compare against.
        diffFieldOrMethod._diffedObject = newFieldOrMethodBeingDiffed;
        diffFieldOrMethod._diffState = DiffHolder.DIFF_MOD;
        diffFieldOrMethod._movedFrom = oldFieldOrMethodBeingDiffed;
        // Both flags are computed once here and stored as booleans, so later changes to either
        // scanned member are not reflected in isModifierChanged or isSignatureChanged.
        diffFieldOrMethod._isModifierChanged = oldFieldOrMethodBeingDiffed.getModifiers() != newFieldOrMethodBeingDiffed.getModifiers();
        diffFieldOrMethod._isSignatureChanged = !oldFieldOrMethodBeingDiffed.getSignature().equals(newFieldOrMethodBeingDiffed.getSignature());

        return diffFieldOrMethod;
    }

    // Builder for a simple field that is new
    public static DiffFieldOrMethod createNewDiffFieldOrMethod(ScannedFieldOrMethod newFieldOrMethodBeingDiffed)
    {
        DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod();
        diffFieldOrMethod._diffedObject = newFieldOrMethodBeingDiffed;
        diffFieldOrMethod._diffState = DiffHolder.DIFF_NEW;
        return diffFieldOrMethod;
    }

    // Builder for a simple field that is removed.
    public static DiffFieldOrMethod
    createOldDiffFieldOrMethod(ScannedFieldOrMethod oldFieldOrMethodBeingDiffed)
    {
        DiffFieldOrMethod diffFieldOrMethod = new DiffFieldOrMethod();
        diffFieldOrMethod._diffedObject = oldFieldOrMethodBeingDiffed;
        diffFieldOrMethod._diffState = DiffHolder.DIFF_OLD;
        return diffFieldOrMethod;
    }

    /**
     * Returns null unless _movedFrom was set, which in this class only createModDiffFieldOrMethod
     * does.
     */
    public String getMovedFromFullDesc()
    {
        return _movedFrom == null ? null : ((ScannedFieldOrMethod) _movedFrom).getFullDesc();
    }

    /**
     * Return the fully qualified name of the field/method.
     * @return the fully qualified name
     */
    public String getFullName()
    {
        ScannedFieldOrMethod scannedFieldOrMethod = (ScannedFieldOrMethod) _diffedObject;
        return scannedFieldOrMethod.getFullDesc();
    }

    public boolean isModifierChanged()
    {
        return _isModifierChanged;
    }

    public boolean isSignatureChanged()
    {
        return _isSignatureChanged;
    }


    /**
     * Returns two-element String arrays of {old, new} readable type names, with the return-type
     * change (if any) before per-argument changes. The return type is the text after the last ')'.
     * For a field descriptor there is no ')', so lastIndexOf gives -1 and substring(0) takes the
     * whole descriptor.
     */
    private List getTypeChanges(boolean isField, String oldSignature, String newSignature)
    {
        List typeChanges = new ArrayList();

        int lastIndex = oldSignature.lastIndexOf(')');

        String oldReturnType = oldSignature.substring(lastIndex + 1);

        lastIndex = newSignature.lastIndexOf(')');

        String newReturnType = newSignature.substring(lastIndex + 1);

        if (!oldReturnType.equals(newReturnType))
        {
            String[] typeChange = new String[2];
            // Type.getType converts a descriptor into its Java spelling; for example, "(I)V"
            // yields "V" above, which becomes "void" here, and "I" becomes "int".
            typeChange[0] = Type.getType(oldReturnType).toString();
            typeChange[1] = Type.getType(newReturnType).toString();
            typeChanges.add(typeChange);
        }
        // Argument comparison is skipped for fields, whose descriptors have no parameter list for
        // getArgumentTypes to read.
        if (!isField)
        {
            Type[] oldArgs = Type.getArgumentTypes(oldSignature);
            Type[] newArgs = Type.getArgumentTypes(newSignature);

            // Arguments are matched by position, and the loop covers the longer of the two signatures.
            for (int i = 0; i < Math.max(oldArgs.length, newArgs.length); i++)
            {
                // A position that one side lacks compares as the empty string. Example: old
                // (int,long) against new (int) matches position 0 and records {"long", ""} for
                // position 1.
                String oldArg = i < oldArgs.length ? oldArgs[i].toString() : "";
                String newArg = i < newArgs.length ? newArgs[i].toString() : "";

                if (!oldArg.equals(newArg))
                {
                    String[] typeChange = new String[2];
                    typeChange[0] = oldArg;
                    typeChange[1] = newArg;
                    typeChanges.add(typeChange);
                }
            }

        }
        return typeChanges;
    }


    /**
     * Return a string describing the differences for the field or method
     * @return a string describing the differences for the field or method
     */
    public String getDiffDescription(Map docMappings)
    {
        StringBuffer description = new StringBuffer();

       // The member's full description is always emitted first as a list item, whatever the diff
       // state.
       description.append("<li>");
       description.append(this.getFullName());
       description.append("</li>\n");
       if (isMod())
       {
            // These casts rely on the modified state having been built by
            // createModDiffFieldOrMethod, which fills _movedFrom with the old member.
            ScannedFieldOrMethod oldFieldOrMethod = (ScannedFieldOrMethod) getMovedFrom();
            ScannedFieldOrMethod newFieldOrMethod = (ScannedFieldOrMethod) getDiffedObject();
            if (isModifierChanged())
            {
                description.append(MOD_FIELD_OR_METHOD_MODIFIER_REPORT_PREFIX);
                description.append(oldFieldOrMethod.getModifierString());
                description.append(" to ");
                description.append(newFieldOrMethod.getModifierString());
                description.append("<BR/>\n");
            }

            if (isSignatureChanged())
            {
                description.append(MOD_FIELD_OR_METHOD_SIGNATURE_REPORT_PREFIX);

                // The field-or-method decision is taken from the old member only.
                List typeChanges = getTypeChanges(oldFieldOrMethod.isField(), oldFieldOrMethod.getSignature(), newFieldOrMethod.getSignature());

                // Each pair renders as " from X to Y;", so a return type changed from void to int
                // plus a dropped long argument gives " from void to int; from long to ;".
                for (int i = 0; i < typeChanges.size(); i++)
                {
                    String[] typeChange = (String[]) typeChanges.get(i);
                    description.append(" from ");
                    description.append(typeChange[0]);
                    description.append(" to ");
                    description.append(typeChange[1]);
                    description.append(";");
                }
                description.append("<BR/>\n");
            }
        }
        else if (isNew() || isOld())
        {
        }

        // The documentation lookup uses the same full description that heads the list item, so map
        // keys must match getFullDesc output exactly.
        Object doc = docMappings.get(this.getFullName());
        if (doc != null) {
            description.append("Documented: ").append(doc).append("<BR/>\n");
        }
        description.append("\n");
        return description.toString();
    }

    /**
     * A single member has no page of its own; its text is produced only through getDiffDescription
     * inside a class report.
     */
    protected void generateReport(String outputDir, Map docMappings, String title) throws IOException
    {
        throw new IOException("Cannot generate report for a field or method");
    }

}
