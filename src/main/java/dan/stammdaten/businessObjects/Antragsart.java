/*
 * Describes the ANTRAGSARTEN master-data table (a label plus an AntragsartTyp) and wraps its rows,
 * whose toString yields the label. The static queryOffeneAntragString reads a resident's open
 * Antrag rows, joined with their Antragsart and cost-bearer Person, and folds them into a short
 * text and a long text. It depends on Antragsart.toString, because each request's type reference
 * is turned into text through String.valueOf.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.metaData.ColumnDescription;
import dan.database.metaData.TableDescription;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.util.AntragsartTyp;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Art eines Antrags (bei welchem Kostentraeger, z.B. Sozialhilfe), Stammdaten des Antragsmanagements.
 */
public class Antragsart extends BusinessObject
{
	public static final String ANTRAGSARTEN = "ANTRAGSARTEN";
	public static final String ANAR_BEZEICHNUNG = "ANAR_BEZEICHNUNG";
	public static final String ANAR_TYP = "ANAR_TYP";

	public Antragsart()
	{
		super();
	}

	public Antragsart(Long pId)
	{
		super(pId);
	}

	protected Antragsart(Antragsart pObject)
	{
		super(pObject);
	}

	@Override
	public Object clone()
	{
		return new Antragsart(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		// The label holds up to 50 characters; ANAR_TYP is stored with length 2 and mapped to the
		// AntragsartTyp type.
		TableDescription lTable = new TableDescription(ANTRAGSARTEN, StatPflegeRechte.TAB_BEWOHNER_ANTRAGSMANAGEMENT, "bewohner", "onlyItem.antragsart");
		ColumnDescription lColumn = null;
		lTable.setAlias("ANAR");
		lTable.setCorrespondingClass(Antragsart.class);
		lColumn = new ColumnDescription(ANAR_BEZEICHNUNG, lTable, false, 50, String.class, "label.bezeichnung");
		lTable.addColumn(lColumn);
		lColumn = new ColumnDescription(ANAR_TYP, lTable, false, 2, AntragsartTyp.class, "label.typ");
		lTable.addColumn(lColumn);
		return lTable;
	}

	public String getBezeichnung()
	{
		return (String) getValue(ANAR_BEZEICHNUNG);
	}

	@Override
	public String toString()
	{
		// Falls back to the superclass text when no label is set, so an unlabelled type still
		// prints something.
		return getBezeichnung() == null ? super.toString() : getBezeichnung();
	}

	/**
	 * Die offenen (nicht erledigten, nicht stornierten) Antraege des Bewohners: [0] die Antragsarten
	 * kommagetrennt, [1] je Antrag eine Zeile mit Antragsart, Antragsdatum und Kostentraeger.
	 */
	public static String[] queryOffeneAntragString(Bewohner pBewohner) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(Antrag.class);
		// The two joins read the referenced Antragsart and Person with the same query, so their
		// text forms appear in the strings built below.
		lQuery.addJoinQuery(Antrag.ANTR_ANAR_ID, new QueryDefinition(Antragsart.class));
		lQuery.addJoinQuery(Antrag.ANTR_PERSKOST_ID, new QueryDefinition(Person.class));
		// Open means: belongs to this resident, has no completion date and is not cancelled.
		lQuery.setWhereClause(lFormat.formatWhereLong(Antrag.ANTR_PERSCLIENT_ID, pBewohner) + " AND " + Antrag.ANTR_ERLEDIGT_AM + " IS NULL AND "
						+ lFormat.formatWhereBoolean(Antrag.ANTR_STORNIERT_KZ, Boolean.FALSE));
		// Ascending request date fixes the order of both texts, so the short list names each type
		// in the order it was first requested.
		lQuery.setOrderByClause(" ORDER BY " + Antrag.ANTR_BEANTRAGT_AM);
		ArrayList<Antrag> lAntraege = lQuery.executeQuery();
		StringBuilder lKurz = new StringBuilder();
		StringBuilder lLang = new StringBuilder();
		HashSet<String> lArten = new HashSet<String>();
		for (Antrag lAntrag : lAntraege)
		{
			String lArt = String.valueOf(lAntrag.getValue(Antrag.ANTR_ANAR_ID));
			// HashSet.add returns false for a type already seen, so the short text lists each type
			// once while the long text still gets one line per request; e.g. requests of types A,
			// B, A give "A, B" and three lines.
			if (lArten.add(lArt))
			{
				lKurz.append(lKurz.length() > 0 ? ", " : "").append(lArt);
			}
			Object lBeantragt = lAntrag.getValue(Antrag.ANTR_BEANTRAGT_AM);
			Object lKostentraeger = lAntrag.getValue(Antrag.ANTR_PERSKOST_ID);
			// Date and cost bearer are appended only when present, so a request with neither
			// yields just the type name on its line.
			lLang.append(lLang.length() > 0 ? "\n" : "").append(lArt).append(lBeantragt != null ? " beantragt am " + lBeantragt : "")
							.append(lKostentraeger != null ? " bei " + lKostentraeger : "");
		}
		return new String[] { lKurz.toString(), lLang.toString() };
	}
}
