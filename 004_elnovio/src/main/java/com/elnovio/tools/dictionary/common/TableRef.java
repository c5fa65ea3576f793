/*
 * Names a table, or one of its link or array fields, with a string used for sorting and equality,
 * and derives an HTML link target for it. A subtype links to an anchor on the page of the
 * supertype returned by TableWriter.getSuperTypeRecursive.
 */
package com.elnovio.tools.dictionary.common;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;
import com.elnovio.tools.dictionary.common.writer.TableWriter;

import gw.entity.IEntityType;
import gw.lang.reflect.IType;

import java.util.Map;

public class TableRef implements Comparable {

	/** The link text. */
	public String linkText;

	/** The link name. */
	public String linkName;

	/**
	 * Instantiates a new table ref.
	 */
	public TableRef( EntityNodeBase table, Map<EntityNodeBase, IEntityType> objectDataToITypeMap  )	{
		linkName = table.getEntityName();
		setLinkText( table, objectDataToITypeMap );
	}

	public TableRef( EntityNodeBase table, ILinkNode fk, Map<EntityNodeBase, IEntityType> objectDataToITypeMap  )	{
		// Field references are named table.field, so table A with link b gives A.b, and references
		// from the same table sort next to each other.
		linkName = table.getEntityName() + "." + fk.getName();
		setLinkText( table, objectDataToITypeMap );
	}

	public TableRef( EntityNodeBase table, IArrayNode arr, Map<EntityNodeBase, IEntityType> objectDataToITypeMap )	{
		linkName = table.getEntityName() + "." + arr.getName();
		setLinkText( table, objectDataToITypeMap );
	}

	@Override
	public int compareTo(Object o) {
		// Ordering, equals and hashCode all use only linkName, so two refs with the same name
		// count as duplicates even if their link text differs; a non-TableRef argument fails the
		// cast.
		return linkName.compareTo( ((TableRef) o).linkName );
	}

	public boolean equals( Object obj )		{
		return obj instanceof TableRef && ((TableRef)obj).linkName.equals(linkName);
	}

	@Override
	public int hashCode()	{
		return linkName == null ? 0 : linkName.hashCode();
	}

	// links subtypes to an anchor on their supertype's page
	private void setLinkText( EntityNodeBase table, Map<EntityNodeBase, IEntityType> objectDataToITypeMap )	{

		IEntityType type = objectDataToITypeMap.get( table );

		IType superType = TableWriter.getSuperTypeRecursive( type );

		String entityName = "";
		String subtypeLink = "";
		// When the type has a distinct supertype, a subtype Sub under Super gives Super.html#Sub;
		// otherwise the result is just Sub.html.
		if ( superType != null && !type.equals( superType ) )	{
			entityName = superType.getRelativeName();
			subtypeLink = "#" + table.getEntityName();
		}
		else
			entityName = table.getEntityName();

		linkText = entityName + ".html" + subtypeLink;
	}

}
