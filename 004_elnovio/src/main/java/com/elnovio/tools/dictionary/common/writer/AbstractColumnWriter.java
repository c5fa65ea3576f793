package com.elnovio.tools.dictionary.common.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.tools.dictionary.data.DictionaryWriterUtil;
import com.elnovio.util.StringUtil;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.entity.IEntityType;
import gw.lang.parser.ScriptabilityModifiers;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base for column writers. Each column is written as HTML and is also recorded in the static
 * _columnMap, which writeAllColumns later renders as an index.
 */
public abstract class AbstractColumnWriter {

	/** The column map. */
	public static Map<String, List<String>> _columnMap = new HashMap<String, List<String>>();

	/**
	 * Write column title.
	 *
	 * @param pw the pw
	 * @param name the name
	 * @param titleDesc the title desc
	 * @param attributes the attributes
	 * @param isExtension the is extension
	 */
	private static void writeColumnTitle( PrintWriter pw, String name, String titleDesc, String [] attributes, boolean isExtension ) {
		String spanClassName = isExtension ? "exttitle" : "coltitle";
		pw.println(	"<span class=\"" + spanClassName + "\">" + name + "</span>" +
				DictionaryWriterUtil.getSpacerString(2) +
				"<span class=\"titleDesc\">" + titleDesc + "</span>" + DictionaryWriterUtil.getSpacerString(4) );

		// write attributes line
		String attString = "";
		// Attributes are joined with a four-space spacer, with none after the last one. An empty
		// array gives an empty span.
		for( int i=0; i<attributes.length; i++ ) {
			attString += attributes[i];
			if( i < attributes.length - 1 )
				attString += DictionaryWriterUtil.getSpacerString(4);
		}

		pw.print("<span class = \"spaceandsize\">");
		pw.print(attString);
		pw.println("</span>");

	}

	/**
	 * Write column description.
	 *
	 * @param pw the pw
	 * @param desc the desc
	 */
	private static void writeColumnDescription( PrintWriter pw, String desc, IEntityType tableClass ) {
		// A null description prints an empty span.
		pw.println( "<span class=\"desc\">" + ((desc == null) ?
				"" : resolveJavadocLinks( desc, tableClass ) ) + "</span>"  );
	}

	private static String resolveJavadocLinks( String desc, IEntityType tableClass )
	{
		// Without a type, no anchor can be built for bare member references, so the text is
		// returned unchanged.
		if (tableClass == null) {
			return desc;
		}
		// turn {@link Entity#member} tags into html links
		Pattern p = Pattern.compile("\\{@link ([^#\\}]*)(#[^\\}]*)?\\}");
		Matcher m = p.matcher(desc);
		StringBuffer resolvedDesc = new StringBuffer();
		while(m.find()) {
			String linkText = "";
			String href = "";
			String entity = m.group(1);
			if(entity.length() > 0 ) {
				// Keep only the simple name. For example, "entity.Claim" gives href "Claim.html"
				// and text "Claim".
				entity = entity.substring(entity.lastIndexOf(".")+1) + ".html";
				href += entity;
				linkText = entity.substring(0, entity.length() - 5);
			}
			String memberName = m.group(2);
			String anchor = memberName;
			String propName = "";
			if(anchor != null && anchor.length()>0) {
				// Typecode references go to the typelist page. For example, "{@link
				// ClaimState#TC_OPEN}" gives href "ClaimState_tl.html#open" and text "open".
				if(anchor.contains("TC_"))
				{
					if(href.length() > 0)
						href = href.substring(0,href.length()-5)+"_tl.html";
					propName = anchor.substring(anchor.indexOf("TC_")+3).toLowerCase();
					anchor = "#" + propName;
				} else {
					Pattern property = Pattern.compile("#(get|set)([^(]*)");
					Matcher propM = property.matcher(anchor);
					if(propM.find()) {
						anchor="#";
						if(entity.length() > 0) {
							anchor += linkText + "_";
						}
						else {
							// A bare reference uses the current table. For example, "{@link
							// #getStatus()}" on Claim gives href "#claim_status" and text
							// "Status", matching the anchors written by writeBasicColumn.
							anchor += tableClass.getRelativeName() + "_";
						}
						propName = propM.group(2);
						anchor += propName;
						anchor=anchor.toLowerCase();
					}
					else {
						// Any other member gets no anchor. The text becomes "Entity.member" with
						// the arguments dropped; for example, "{@link Claim#doIt(x)}" gives
						// "Claim.doIt".
						anchor = "";
					}
				}
				anchor = StringUtil.asStringOrEmpty(anchor);
				href += anchor;
				if(anchor.length() > 0) {
					linkText = propName;
				}
				else {
					if(linkText.length() >0) {
						linkText += ".";
					}
					if (memberName.indexOf('(')==-1) {
						linkText += memberName.substring(1);
					} else {
						linkText += memberName.substring(1, memberName.indexOf('('));
					}
				}
			}
			m.appendReplacement(resolvedDesc,"<a href='" +href + "'>" + linkText +"</a>");
		}
		m.appendTail(resolvedDesc);
		return resolvedDesc.toString();
	}

	/**
	 * Write column i.
	 *
	 * @param pw the pw
	 * @param name the name
	 * @param titleDesc the title desc
	 * @param attributes the attributes
	 * @param desc the desc
	 * @param isExtension the is extension
	 */
	protected static void writeColumnI( PrintWriter pw, String name, String titleDesc, String [] attributes, String desc, boolean isExtension, boolean isDeprecated, IEntityType tableClass, List refItemLinks ) {
		// For example, "Claim_Status" becomes the anchor "claim_status" once it is lowercased in
		// writeBasicColumn.
		String elementName = tableClass.getRelativeName() + "_" + name;
		writeBasicColumn( pw, elementName, name, titleDesc, attributes, isExtension, isDeprecated, desc, tableClass );

		if( DictionaryWriterUtil.getScreenRefWriter() != null ) {
			try {
				DictionaryWriterUtil.getScreenRefWriter().writeScreenRefs( tableClass.getRelativeName(), name, new CheckedPrintWriter( pw ), refItemLinks );
			} catch ( IOException e ) {
				throw new UncheckedIOException( e );
			}
		}

		// map the column to a page
		// if multiple pages use the same column name, make a list of them
		List<String> pages = _columnMap.get( name );
		// The first type to use a name creates the list, and later types append to it. Duplicates
		// are allowed here and are removed in writeAllColumns.
		if( pages == null )
		{
			pages = new ArrayList<String>();
			// write out the type name, marked as an extension if isExtension is true
			pages.add( tableClass.getRelativeName() + (isExtension ? " (extension)" : "") );
			_columnMap.put( name, pages );
		}
		else
			pages.add( tableClass.getRelativeName() + (isExtension ? " (extension)" : "") );
	}

	/**
	 * Writes out a column given the name, type, attributes, description and anchor
	 * These columns do not pull any other information, such as screens lists or where used.
	 *
	 * @param pw PrintWriter to write html to
	 * @param elementName Name of the anchor
	 * @param name Name of the column
	 * @param titleDesc Type of the column
	 * @param attributes Attributes for the columns
	 * @param isExtension True if this is a column from an extension
	 * @param desc Description, null if not set
	 */
	public static void writeBasicColumn( PrintWriter pw, String elementName, String name, String titleDesc, String[] attributes, boolean isExtension, boolean isDeprecated, String desc, IEntityType tableClass ) {
		pw.println("<a name=\"" + elementName.toLowerCase() + "\"></a>");
		pw.println( "<p class=\"column\">" );
		writeColumnTitle( pw, name, titleDesc, attributes, isExtension );
		pw.println("<br>");
		if(isDeprecated) {
			pw.println("<b><i>Deprecated</i></b><br>");
		}
		writeColumnDescription( pw, desc,  tableClass );
	}

	/**
	 * Gets the attribute list.
	 * @param column the column
	 * @param type the type
	 * @return the attribute list
	 */
	protected String[] getAttributeList( IFieldNode column, IEntityTypeInternal type, boolean isLocalizable )	{
		ArrayList<String> attList = new ArrayList<String>();

		// add type specific attributes
		attList.addAll( getTypeSpecificAttributes( column, type ) );

		// find the remaining attributes
		if( column.getColumnName().equalsIgnoreCase( "displayname" ) )
			return new String[]{"(virtual property)" + DictionaryWriterUtil.getGlossaryLink( "virtual property", "The system creates no physical database column for this key." )};
		// The database column is shown only when it differs from the property name. The comparison
		// is case-sensitive.
		if( ! column.getColumnName().equals( column.getName() ) )
			attList.add( "(database column: " + column.getColumnName() + ")" );
		IEntityPropInfoInternal property = (IEntityPropInfoInternal) type.getTypeInfo().getProperty( column.getName() );
		// Virtual array properties are not marked as virtual.
		if( ColumnInfo.isVirtual( type, (IEntityPropInfoInternal) property ) && !property.isArray())
			attList.add("(virtual property)" + DictionaryWriterUtil.getGlossaryLink( "virtual property", "The system creates no physical database column for this key." ));

		if( type.isExportable() && column.isExportable() )
			attList.add("(exportable)" + DictionaryWriterUtil.getGlossaryLink( "exportable", "The entity is available to the SOAP APIs." ));
		if( column.getSetterScriptability().isVisible(ScriptabilityModifiers.SCRIPTABLE)) {
			attList.add("(writable)" + DictionaryWriterUtil.getGlossaryLink( "writable", "The property can be written to via Gosu or the IDataObjectAPI." ));
		}

		if( isLocalizable ) {
			attList.add( "(localized)" + DictionaryWriterUtil.getGlossaryLink( "localized", "The property is represented by a different localized table." ) );
		}

		// The sort is alphabetical by label text, so the output order does not depend on the order
		// the attributes were added.
		Collections.sort( attList );
		return attList.toArray( new String[ attList.size() ] );
	}

	/**
	 * Get the specific attributes for the type of field.
	 *
	 * @param column the column
	 * @param type the type
	 * @return the type specific attributes
	 */
	protected abstract List<String> getTypeSpecificAttributes( IFieldNode column, IEntityTypeInternal type );

	/**
	 * Write the column map.
	 *
	 * @param writer the PrintWriter to write out to
	 */
	public static void writeAllColumns( PrintWriter writer )	{
		List<String> columns = new ArrayList<String>( _columnMap.keySet() );
		// Column names are listed case-insensitively, so "status" and "Status" sort next to each
		// other.
		Collections.sort( columns, String.CASE_INSENSITIVE_ORDER );

		for( String name : columns ) {
			List<String> entities = _columnMap.get( name );

			// The same type can register a name more than once, so the list is deduplicated and
			// then sorted.
			HashSet<String> unique = new HashSet<String>( entities );
			entities = new ArrayList<String>( unique );
			Collections.sort( entities );

			writer.println("<span class='coltitle'>" + name + "</span><br>");

			Iterator<String> it = entities.iterator();
			while( it.hasNext() ) {
				String entity = it.next();
				writer.println( DictionaryWriterUtil.buildTypeLink( entity, "data/" ) + "<br>" );
			}
			writer.println("<br>");
		}
	}

	/**
	 * Strip the "Base" suffix from an entity name
	 * @param mainFkEntity a full entity type, with or without relative name
	 * @return a type stripped of the trailing "Base"
	 */
	protected String stripBase( String mainFkEntity ) {
		String entityName;
		// The match is case-sensitive. For example, "ClaimBase" gives "Claim", and "Base" alone
		// gives an empty string.
		if ( mainFkEntity.endsWith("Base") ) {
			entityName = mainFkEntity.substring(0, mainFkEntity.length() - "Base".length());
		} else {
			entityName =  mainFkEntity;
		}
		return entityName;
	}
}
