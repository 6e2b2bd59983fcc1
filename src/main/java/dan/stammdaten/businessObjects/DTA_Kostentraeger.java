/*
 * Describes the table DTA_KOSTENTRAEGER and builds a tooltip from it. getTableDescription declares
 * the IK, the Verfahren, the name, the IK and name of the data acceptance point, and the IK of the
 * paper acceptance point. getDAV_Info_as_HTML searches that table using the IK typed in a text
 * field, the database tag of the Verfahren and the given Mandant, and renders the first hit as
 * HTML. The query refers to the column constants declared here, so renaming one changes both the
 * schema and the lookup.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.IndexDescription;
import dan.database.metaData.TableDescription;
import dan.gui.DanTextField;
import dan.shared.StatPflegeRechte;
import dan.util.DTA_Verfahren;
import dan.util.DanUtil;

import java.util.ArrayList;

/**
 * Eintrag der Kostentraegerdatei der Kassen (DAV) fuer den Datentraegeraustausch: Kasse (IK) mit
 * Datenannahmestelle und Papierannahmestelle je Verfahren, eingelesen je Mandant.
 */
public class DTA_Kostentraeger extends BusinessObject
{
	public static final String DTA_KOSTENTRAEGER = "DTA_KOSTENTRAEGER";
	public static final String DTAK_IK = "DTAK_IK";
	public static final String DTAK_VERFAHREN = "DTAK_VERFAHREN";
	public static final String DTAK_NAME = "DTAK_NAME";
	public static final String DTAK_ANNAHME_IK = "DTAK_ANNAHME_IK";
	public static final String DTAK_ANNAHME_NAME = "DTAK_ANNAHME_NAME";
	public static final String DTAK_PAPIER_IK = "DTAK_PAPIER_IK";

	public DTA_Kostentraeger()
	{
		super();
	}

	public DTA_Kostentraeger(Long pId)
	{
		super(pId);
	}

	protected DTA_Kostentraeger(DTA_Kostentraeger pKostentraeger)
	{
		super(pKostentraeger);
	}

	@Override
	public Object clone()
	{
		return new DTA_Kostentraeger(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// Access uses StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, the same right that
		// DtaSondertarifHistorie passes for its table.
		TableDescription lTable = new TableDescription(DTA_KOSTENTRAEGER, StatPflegeRechte.TAB_ADRESSEN_KRANKEN_PFLEGE_KASSE, "adressen", "onlyItem.dtaKostentraeger");
		lTable.setAlias("DTAK");
		lTable.setCorrespondingClass(DTA_Kostentraeger.class);
		// The index on DTAK_IK matches the first condition of the lookup in getDAV_Info_as_HTML.
		IndexDescription lIndex = new IndexDescription("DTAK_IK_IND");
		lIndex.addColumnName(DTAK_IK);
		lTable.addIndex(lIndex);
		// The IK columns are 9 characters wide. DTAK_VERFAHREN holds 2 characters, the value
		// compared with pVerfahren.getDatabaseTag(). Only DTAK_IK and DTAK_VERFAHREN have the flag
		// false.
		lTable.addColumn(new ColumnDescription(DTAK_IK, lTable, false, 9, String.class, "label.ikNr"));
		lTable.addColumn(new ColumnDescription(DTAK_VERFAHREN, lTable, false, 2, DTA_Verfahren.class, "label.dtaVerfahren"));
		lTable.addColumn(new ColumnDescription(DTAK_NAME, lTable, true, 100, String.class, "label.name"));
		lTable.addColumn(new ColumnDescription(DTAK_ANNAHME_IK, lTable, true, 9, String.class, "label.datenannahmestelle"));
		lTable.addColumn(new ColumnDescription(DTAK_ANNAHME_NAME, lTable, true, 100, String.class, "label.datenannahmestelle.name"));
		lTable.addColumn(new ColumnDescription(DTAK_PAPIER_IK, lTable, true, 9, String.class, "label.papierannahmestelle"));
		return lTable;
	}

	/**
	 * Tooltip (HTML) mit den Angaben der Kostentraegerdatei zum IK im Feld fuer das Verfahren und den
	 * Mandanten; null ohne IK oder ohne Eintrag.
	 * @param pKasse die Kasse (fuer den Namen, falls die Datei keinen hat)
	 */
	public static String getDAV_Info_as_HTML(KrankenPflegeKasse pKasse, DTA_Verfahren pVerfahren, DanTextField pIKFeld, Mandant pMandant) throws Exception
	{
		// Reads the field's current text at call time, so unsaved input is looked up. Text that
		// DanUtil.isEmpty counts as empty returns null and runs no query.
		String lIK = pIKFeld.getText();
		if (DanUtil.isEmpty(lIK))
		{
			return null;
		}
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(DTA_Kostentraeger.class);
		TableDescription lTable = lQuery.getTableDescription();
		// The IK is trimmed here and again in the heading, so " 123456789 " is matched and shown
		// as "123456789". pVerfahren must not be null, because its tag is read here.
		lQuery.setWhereClause(lFormat.formatWhereString(lTable.getColumn(DTAK_IK), lIK.trim()) + " AND "
						+ lFormat.formatWhereString(lTable.getColumn(DTAK_VERFAHREN), pVerfahren.getDatabaseTag()) + " AND "
						+ lFormat.formatWhereLong("DTAK_MAND_ID", pMandant));
		ArrayList<DTA_Kostentraeger> lListe = lQuery.executeQuery();
		if (lListe.isEmpty())
		{
			return null;
		}
		// When several rows match, only the first is used. The query sets no order, so which row
		// that is stays open.
		DTA_Kostentraeger lEintrag = lListe.get(0);
		String lName = (String) lEintrag.getValue(DTAK_NAME);
		StringBuilder lHtml = new StringBuilder("<html><b>").append(pVerfahren).append(" IK ").append(lIK.trim()).append("</b>");
		// The second line is always present: it shows the file's name, else the Kasse's name, else
		// nothing.
		lHtml.append("<br>").append(lName != null ? lName : (pKasse != null ? pKasse.getName() : ""));
		// Each acceptance-point line appears only when its IK is set. The data acceptance point's
		// name is added only together with its IK.
		if (lEintrag.getValue(DTAK_ANNAHME_IK) != null)
		{
			lHtml.append("<br>Datenannahmestelle: ").append(lEintrag.getValue(DTAK_ANNAHME_IK));
			if (lEintrag.getValue(DTAK_ANNAHME_NAME) != null)
			{
				lHtml.append(" ").append(lEintrag.getValue(DTAK_ANNAHME_NAME));
			}
		}
		if (lEintrag.getValue(DTAK_PAPIER_IK) != null)
		{
			lHtml.append("<br>Papierannahmestelle: ").append(lEintrag.getValue(DTAK_PAPIER_IK));
		}
		return lHtml.append("</html>").toString();
	}
}
