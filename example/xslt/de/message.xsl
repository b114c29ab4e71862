<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:param name="dateOfReceipt"/>
	<xsl:template match="/">
		<fo:root font-family="Liberation Sans" font-size="11pt">
			<fo:layout-master-set>
				<fo:simple-page-master master-name="A4" page-width="210mm" page-height="297mm" margin="20mm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="A4">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-weight="bold" space-after="5mm">Eingangsdatum: <xsl:value-of select="$dateOfReceipt"/></fo:block>
					<xsl:for-each select="//*[normalize-space(text())]">
						<fo:block><xsl:value-of select="local-name()"/>: <xsl:value-of select="normalize-space(text())"/></fo:block>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
