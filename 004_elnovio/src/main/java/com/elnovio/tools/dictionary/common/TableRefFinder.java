package com.elnovio.tools.dictionary.common;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.commons.metadata.schema.dm2.FieldNodeBase;
import com.elnovio.commons.metadata.schema.dm2.IArrayNode;
import com.elnovio.commons.metadata.schema.dm2.ILinkNode;

import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stateless singleton; all inputs are passed per call.
 */
public class TableRefFinder	{

	/** The instance. */
	private static TableRefFinder ourInstance = new TableRefFinder();

	/**
	 * Gets the single instance of TableRefFinder.
	 * @return single instance of TableRefFinder
	 */
	public static TableRefFinder getInstance() {
		return ourInstance;
	}

	/**
	 * Instantiates a new table ref finder.
	 */
	private TableRefFinder() {	}

	/**
	 * Collects foreign keys, in any listed table, whose target is tableBase. Only declared fields
	 * are scanned, so a link appears under the table that declares it. With findVirtualFKs only
	 * links with no database column are collected, else only those with one.
	 */
	public TableRef[] compileFKRefList(Map<EntityNodeBase, IEntityType> objectDataToITypeMap, List<EntityNodeBase> sortedTableArray, EntityNodeBase tableBase, boolean findVirtualFKs) {
		ArrayList<TableRef> refs = new ArrayList<TableRef>();
		for( EntityNodeBase table : sortedTableArray ) {
			for( FieldNodeBase field : table.getDeclaredFields() )
				if( field instanceof ILinkNode ) {
					ILinkNode fk = (ILinkNode)field;
					if(fk.getTargetEntity().equals(tableBase) && fk.isColumnInDb() != findVirtualFKs) {
						TableRef ref = new TableRef( table, fk, objectDataToITypeMap );
						refs.add( ref );
					}
				}
		}

		// Sorting by linkName makes the result independent of the order of sortedTableArray.
		Collections.sort( refs );
		return refs.toArray( new TableRef[ refs.size() ] );
	}

	public TableRef[] compileArrayRefList(Map<EntityNodeBase, IEntityType> objectDataToITypeMap, List<EntityNodeBase> sortedTableArray, EntityNodeBase tableBase)
	{
		ArrayList<TableRef> refs = new ArrayList<TableRef>();
		for( EntityNodeBase table : sortedTableArray ) {
			for( FieldNodeBase field : table.getDeclaredFields() )
				if( field instanceof IArrayNode ) {
					IArrayNode arr = (IArrayNode)field;
					// Collects array fields, in any listed table, whose target entity is
					// tableBase.
					if(arr.getTargetEntity().equals(tableBase)) {
						TableRef ref = new TableRef( table, arr, objectDataToITypeMap );
						refs.add( ref );
					}
				}
		}

		Collections.sort( refs );
		return refs.toArray( new TableRef[ refs.size() ] );
	}

}
