<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows the rule repository report (RuleRepositoryReport.xml) as an HTML page: the rule sets of
     each type, and each rule with its conditions, actions and subrules. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/report">
    <html>
      <head><title><xsl:value-of select="@title"/></title></head>
      <body>
        <h1><xsl:value-of select="@title"/></h1>
        <xsl:apply-templates select="rulesets"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="rulesets">
    <h2><xsl:value-of select="@type"/></h2>
    <xsl:apply-templates select="ruleset"/>
  </xsl:template>

  <xsl:template match="ruleset">
    <h3><xsl:value-of select="@name"/></h3>
    <p><xsl:value-of select="@description"/></p>
    <xsl:apply-templates select="rules"/>
  </xsl:template>

  <xsl:template match="rules">
    <ol><xsl:apply-templates select="rule"/></ol>
  </xsl:template>

  <xsl:template match="rule">
    <li>
      <b><xsl:value-of select="@name"/></b>
      <div>Conditions:</div>
      <pre><xsl:value-of select="conditions"/></pre>
      <div>Actions:</div>
      <pre><xsl:value-of select="actions"/></pre>
      <xsl:apply-templates select="rules"/>
    </li>
  </xsl:template>
</xsl:stylesheet>
