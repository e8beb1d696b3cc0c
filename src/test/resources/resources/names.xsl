<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:template match="/config">
    <names><xsl:for-each select="items/item"><n><xsl:value-of select="."/></n></xsl:for-each></names>
  </xsl:template>
</xsl:stylesheet>
