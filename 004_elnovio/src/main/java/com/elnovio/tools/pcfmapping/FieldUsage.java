/*
 * Records one place where a value widget shows an entity property: the PCF file, the label display
 * key, the value expression, the editable expression, and the set of pages found for the widget's
 * section. The constructor climbs from the given section through its SectionWidget ancestors and
 * looks each one up in the context's usage map. Ordering compares only the PCF file string.
 */
package com.elnovio.tools.pcfmapping;

import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class FieldUsage
    implements Comparable
{
    private String _label;
    private String _pcfFile;
    private String _value;
    private String _editable;
    private Set _pages;

    public FieldUsage(PCFVerificationContext context,
                      String pcfFile,
                      String label,
                      String value,
                      String editable,
                      SectionWidget containingSection)
    {
        this._pcfFile = pcfFile;
        this._label = label;
        this._value = value;
        this._editable = editable;
        Map usageMap = context.getUsageMap();
        if( containingSection != null && usageMap != null )
        {
            // The key is the section id, plus "." and the mode when a mode is set. For example,
            // section "S" in mode "m" is looked up as "S.m", and on a miss the loop moves to the
            // nearest SectionWidget ancestor. The first non-null set ends the loop, and if no
            // ancestor matches, _pages stays null.
            while( containingSection != null && _pages == null )
            {
                String key = containingSection.getId();
                if( ! StringUtils.isEmpty( containingSection.getMode() ) )
                  {
                    key += "." + containingSection.getMode();
                  }
                _pages = (Set) usageMap.get( key );
                containingSection = (SectionWidget) PCFElementFindUtil.findAncestor( containingSection, SectionWidget.class );
            }
        }
    }

    public String getEditable()
    {
        return _editable;
    }


    public String getLabel()
    {
        return _label;
    }

    public String getPcfFile()
    {
        return _pcfFile;
    }

    public String getValue()
    {
        return _value;
    }

    public Set getPages()
    {
        return _pages;
    }

    @Override
    public int compareTo(Object o)
    {
        // Only the PCF file is compared, so two usages from the same file sort as equal, and so
        // does any object that is not a FieldUsage.
        if (o instanceof FieldUsage)
            return _pcfFile.compareTo(((FieldUsage) o)._pcfFile);
        return 0;
    }
}
