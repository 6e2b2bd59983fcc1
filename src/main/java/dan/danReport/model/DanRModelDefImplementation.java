package dan.danReport.model;

import dan.database.metaData.ColumnDescription;
import dan.project.reporter.core.model.DanRColumnDef;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;

/**
 * Beschreibung eines Berichtsmodells: Name, Titel und die Spalten in ihrer Reihenfolge. Spalten können selbst
 * Modelle sein (Untermodelle). Ein Modell wird als Tabelle (eine Zeile je Datensatz) oder als Formular (Feld: Wert
 * je Datensatz) gedruckt.
 */
public class DanRModelDefImplementation implements DanRModelDef
{
	private final String iName;
	private final String iTitel;
	private final boolean iTabelle;
	private final ArrayList<DanRColumnDef> iColumns = new ArrayList<DanRColumnDef>();

	/**
	 * @param pTitel Überschrift im Druck
	 * @param pTabelle true: als Tabelle drucken, false: als Formular
	 */
	public DanRModelDefImplementation(String pName, String pTitel, boolean pTabelle)
	{
		iName = pName;
		iTitel = pTitel;
		iTabelle = pTabelle;
	}

	@Override
	public String getName()
	{
		return iName;
	}

	public String getTitel()
	{
		return iTitel != null ? iTitel : iName;
	}

	public boolean isTabelle()
	{
		return iTabelle;
	}

	/**
	 * Ein Untermodell wird als eigene Tabelle gedruckt, nicht als Spalte; eine Breite hat es daher nicht.
	 */
	@Override
	public void setMDSize(double pSize)
	{
	}

	@Override
	public int getColumnCount()
	{
		return iColumns.size();
	}

	@Override
	public DanRColumnDef getColumnDef(int pIndex)
	{
		return iColumns.get(pIndex);
	}

	@Override
	public void addColumnDef(DanRColumnDef pColumnDef)
	{
		iColumns.add(pColumnDef);
	}

	/**
	 * Fügt die Spalten der Tabelle der Klasse an (ohne die Standardspalten, ohne pOhne und ohne die, die das Modell
	 * schon hat); ihre Werte liefert das Business-Object der Zeile, ihre Überschrift ist der Anzeigename der Spalte.
	 */
	public void addBusinessObjectColumns(Class<? extends BusinessObject> pKlasse, ArrayList<String> pOhne)
	{
		for (ColumnDescription lColumn : BusinessObject.getTableDescription(pKlasse).getColumnsWithoutStandardColumns())
		{
			if ((pOhne == null || !pOhne.contains(lColumn.getName())) && getColumnIndex(lColumn.getName()) < 0)
			{
				DanRFlexibleColumnDef lDef = new DanRFlexibleColumnDef(lColumn.getName(), lColumn.getCorrespondingClass(), true, lColumn.getFieldWidth(),
						lColumn.getDisplayName(), lColumn.getName());
				lDef.setBusinessObjectColumn(true);
				addColumnDef(lDef);
			}
		}
	}
}
