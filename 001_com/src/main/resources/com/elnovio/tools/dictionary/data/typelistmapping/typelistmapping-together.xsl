<?xml version="1.0" encoding="UTF-8"?>
<!-- The typelist mapping (Typelists/Typelist with Typekey and Reference children) as CSV: a header
     line, then a line a typekey and a line an entity field that refers to the typelist, the typelist
     first. The values are quoted for CSV already. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>
  <xsl:template match="/Typelists">
    <xsl:text>Typelist,Table,Kind,Code,Name,Description,Priority,Entity,Field&#10;</xsl:text>
    <xsl:for-each select="Typelist">
      <xsl:for-each select="Typekey">
        <xsl:value-of select="concat(../@typelistName, ',', ../@tableName, ',Typekey,', Code, ',', Name, ',', Description, ',', Priority, ',,&#10;')"/>
      </xsl:for-each>
      <xsl:for-each select="Reference">
        <xsl:value-of select="concat(../@typelistName, ',', ../@tableName, ',Reference,,,,,', Entity, ',', Field, '&#10;')"/>
      </xsl:for-each>
    </xsl:for-each>
  </xsl:template>
</xsl:stylesheet>
