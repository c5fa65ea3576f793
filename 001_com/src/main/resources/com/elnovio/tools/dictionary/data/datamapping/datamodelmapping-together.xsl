<?xml version="1.0" encoding="UTF-8"?>
<!-- The data model mapping (Datamodel/Table/Field) as CSV: a header line, then a line a field, the
     entity (or staging table) first. The values are quoted for CSV already. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:variable name="fields" select="'Name,JavaFieldType,ADTFieldType,ADTFieldTypeShort,ADTFieldLength,ADTFieldPrecision,ADTFieldScale,ADTFieldTypeList,ADTFieldFKEntity,ADTFieldArrayEntity,IsExtension,IsSubtypeField,DefaultValue,IsNullable,IsImportable,IsExportable,Description,SequenceNumber'"/>
  <xsl:template match="/Datamodel">
    <xsl:value-of select="concat('Entity,Table,', $fields, '&#10;')"/>
    <xsl:for-each select="Table/Field">
      <xsl:value-of select="concat(../@entityName, ',', Table, ',', Name, ',', JavaFieldType, ',', ADTFieldType, ',',
          ADTFieldTypeShort, ',', ADTFieldLength, ',', ADTFieldPrecision, ',', ADTFieldScale, ',', ADTFieldTypeList, ',',
          ADTFieldFKEntity, ',', ADTFieldArrayEntity, ',', IsExtension, ',', IsSubtypeField, ',', DefaultValue, ',',
          IsNullable, ',', IsImportable, ',', IsExportable, ',', Description, ',', SequenceNumber, '&#10;')"/>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
