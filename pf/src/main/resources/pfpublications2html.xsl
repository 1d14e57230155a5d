<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows a PF publication list (unencoded or encoded) as an HTML list. -->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:pf="http://www.tilburguniversity.edu/namespaces/purefacade"
	exclude-result-prefixes="pf">

	<xsl:output method="html" encoding="UTF-8"/>

	<xsl:template match="/pf:result">
		<html>
			<head>
				<title>Publications</title>
			</head>
			<body>
				<ol>
					<xsl:for-each select="pf:publications/pf:publication">
						<li>
							<xsl:choose>
								<xsl:when test="@encoded = 'true'">
									<xsl:value-of select="." disable-output-escaping="yes"/>
								</xsl:when>
								<xsl:otherwise>
									<xsl:copy-of select="div/node()"/>
								</xsl:otherwise>
							</xsl:choose>
						</li>
					</xsl:for-each>
				</ol>
			</body>
		</html>
	</xsl:template>

</xsl:stylesheet>
