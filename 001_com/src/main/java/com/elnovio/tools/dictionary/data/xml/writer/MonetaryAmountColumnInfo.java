/*
 * Describes one monetary-amount field of an entity and writes it to the data dictionary XML. The
 * constructor reads everything from the field node and property info into fields, and writeXml
 * then emits a monetaryamount element. That element holds the shared attributes, the type-specific
 * attributes and the tags, in that order.
 */
package com.elnovio.tools.dictionary.data.xml.writer;

import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.metadata.schema.dm2.IFieldNode;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IMonetaryAmountPropertyInfo;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class MonetaryAmountColumnInfo extends AbstractFieldInfo{
  String _amountPropertyName;
  String _currencyPropertyName;

  public MonetaryAmountColumnInfo( IFieldNode column, IMonetaryAmountPropertyInfo propertyInfo, IEntityTypeInternal baseEntity) {
    super(column, propertyInfo);

    // Monetary amounts are marked virtual whatever the property info reports.
    _isVirtualProperty = true;

    if( propertyInfo.isScriptable() && propertyInfo.isWritable()) // writability of a monetary amount is determined by whether or not its script-accessible
    {
      _isWritable = true;
    }

    IEntityPropInfoInternal entPropInfo = InternalMethods.asIEntityPropInfoInternal( propertyInfo );

    // The field is exportable only when both the owning entity and the property are exportable.
    // Otherwise the constructor leaves the flag unset.
    if( baseEntity.isExportable() && entPropInfo.isExportable() )  {
      _isExportable = true;
    }

    _typeDescription = propertyInfo.getFeatureType().getName();

    // Both names come from the internal view of the property info and are written as plain
    // attributes naming the two backing properties.
    _amountPropertyName = InternalMethods.asIMonetaryAmountPropertyInfoInternal( propertyInfo ).getAmountPropertyName();
    _currencyPropertyName = InternalMethods.asIMonetaryAmountPropertyInfoInternal( propertyInfo ).getCurrencyPropertyName();
  }

  public void writeXml( XMLStreamWriter writer ) throws XMLStreamException {
    writer.writeStartElement( "monetaryamount" );
    writeBasicAttributes(writer);
    writeTypeSpecificAttributes( writer );
    writeTags(writer);
    writer.writeEndElement();
  }

  public void writeTypeSpecificAttributes( XMLStreamWriter writer ) throws XMLStreamException {
    writer.writeAttribute( "typeDescription", _typeDescription );
    writer.writeAttribute( "amountProperty", _amountPropertyName );
    writer.writeAttribute( "currencyProperty", _currencyPropertyName );

    // The isWritable and isExportable flags are written only when true, so the output never
    // contains a "false" value for either.
    if( _isWritable )
      writer.writeAttribute( "isWritable", Boolean.toString( _isWritable ) );

    if( _isExportable )
      writer.writeAttribute( "isExportable", Boolean.toString( _isExportable ) );
  }
}
