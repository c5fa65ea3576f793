/*
 * Describes one typekey field of an entity and writes it to the data dictionary XML as a typekey
 * element. That element names its target typelist and has one nested keyFilter element per key
 * filter. The constructor copies the typekey node's settings and resolves the typelist name.
 * setTypeDetails then works out the type filter and, for each key filter, the typelist it ends on,
 * by following the filter's dotted path through foreign keys. writeXml only reads these fields, so
 * it depends on the constructor having run setTypeDetails.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.commons.metadata.schema.dm2.ITypekeyNode;
import com.elnovio.commons.metadata.schema.dm2.KeyfilterNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.entity.ITypekeyPropertyInfo;
import gw.lang.reflect.IPropertyInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class TypekeyInfo extends AbstractFieldInfo{
  String _typelistName;
  String _typeFilter;
  String _default;
  List<KeyFilter> _keyFilters;

  public TypekeyInfo( IFieldNode column, IPropertyInfo propertyInfo, IEntityTypeInternal baseEntity, Map typelistMap ) {
    super(column, propertyInfo);

    ITypekeyNode typekeyNode = (ITypekeyNode) column;
    // The typelist map is keyed by lower-cased name. When it has no entry, the name is kept
    // exactly as the node spells it.
    _typelistName = (String) typelistMap.get(typekeyNode.getTypelist().toLowerCase());
    if( _typelistName == null )
      _typelistName = typekeyNode.getTypelist();
    
    _default = typekeyNode.getDefault();
    // The node stores "null allowed", so the non-null flag is its inverse.
    _isNonNull = !typekeyNode.isNullok();
    _isLoadable = isLoadable( baseEntity, propertyInfo, typekeyNode );
    _isOverwrittenOnLoad = typekeyNode.isOverwrittenInStagingTable();
    
    setTypeDetails( typekeyNode, baseEntity );
    setCommonAttributes( typekeyNode, baseEntity );
  }

  public void writeXml( XMLStreamWriter writer ) throws XMLStreamException {
    writer.writeStartElement( "typekey" );
    writeBasicAttributes(writer);
    writeAttributes( writer );

    // The type filter is null when the node has none, and also for a Subtype column on its own
    // typelist. In either case the attribute is left out.
    if( _typeFilter != null )
      writer.writeAttribute( "typeFilter", _typeFilter );

    writer.writeStartElement( "targetTypelist" );
    writer.writeAttribute( "idref", _typelistName );
    writer.writeEndElement();

    // Each key filter becomes its own element, holding its dotted name and a nested reference to
    // the typelist that the path ends on.
    for(KeyFilter keyFilter : _keyFilters ){
      writer.writeStartElement( "keyFilter" );
      writer.writeAttribute( "name", keyFilter.filterName );

      writer.writeStartElement( "targetTypelist" );
      writer.writeAttribute( "idref", keyFilter.typelistName );
      writer.writeEndElement();

      writer.writeEndElement();
    }

    writeTags( writer );
    writer.writeEndElement();
  }

  /**
   * Each attribute is written only when it has a value or is true.
   */
  public void writeTypeSpecificAttributes( XMLStreamWriter writer ) throws XMLStreamException {
    if( _default != null )
      writer.writeAttribute( "default", _default ) ;

    if( _isLoadable )
      writer.writeAttribute( "isLoadable", Boolean.toString( _isLoadable ) );

    if( _isOverwrittenOnLoad )
      writer.writeAttribute( "isOverwrittenOnLoad", Boolean.toString( _isOverwrittenOnLoad ) );

    if( _isNonNull )
      writer.writeAttribute( "isNonNull", Boolean.toString( _isNonNull ) );

  }

  /**
   * Fills _keyFilters, which is never null after this call, and _typeFilter. It needs the entity
   * type to resolve key filter paths.
   */
  private void setTypeDetails( ITypekeyNode column, IEntityType tableClass ) {
    _keyFilters = new ArrayList<KeyFilter>();

    String tableName = tableClass.getRelativeName();
    // For a column named Subtype (any case) on an entity whose relative name exactly equals the
    // column's typelist, no type filter or key filters are recorded.
    if( column.getColumnName().equalsIgnoreCase( "Subtype" ) && tableName.equals( column.getTypelist() ))
    {
      _typeFilter = null;
    }
    else
    {
      _typeFilter = column.getTypefilter();

      List<? extends KeyfilterNode> keyFilters = column.getKeyfilters();
      for(int cntr = 0; cntr < keyFilters.size(); cntr ++ ){
        KeyfilterNode filter = keyFilters.get(cntr);
        String filterName = filter.getName();

        // Walk the dotted filter path, following each foreign key to the next entity
        IEntityType fkTable = tableClass;
        IQueryablePropertyInfo fkColumn = null;
        int dotPos = 0;
        // For example, filter "Owner.State": the first pass takes "Owner" from the starting entity
        // and moves dotPos past the dot to 6. The second pass finds no dot, takes "State" from
        // Owner's entity type, and ends the loop.
        while (dotPos != -1)
        {
          int orig = dotPos;
          dotPos = filterName.indexOf('.', orig);
          CharSequence node = filterName.subSequence(orig, dotPos == -1 ? filterName.length() : dotPos);

          if (fkColumn != null)
          {
            // Every segment after the first is looked up on the entity type of the property found
            // for the previous segment.
            fkTable = (IEntityType) fkColumn.getFeatureType();
          }

          fkColumn = fkTable.getTypeInfo_Entity().getProperty(node);

          if (dotPos != -1)
          {
            dotPos++;
          }
        }

        // The last property on the path must be a typekey property. Its typelist's relative name
        // becomes the key filter's target.
        String typelistName = InternalMethods.asITypekeyPropInfoInternal((ITypekeyPropertyInfo) fkColumn).getTypeList().getRelativeName();
        _keyFilters.add( new KeyFilter( filterName, typelistName ) );
      }
    }
  }

  private class KeyFilter{
    String filterName;
    String typelistName;

    KeyFilter( String filter, String typelist ){
      filterName = filter;
      typelistName = typelist;
    }
  }
}
