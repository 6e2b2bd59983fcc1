package dan.database.batch;

import dan.database.metaData.DependendTable;
import dan.database.metaData.TableDescription;
import dan.database.metaData.databaseCreation.DatabaseManipulator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * Ordnet die Tabellenbeschreibungen nach ihren Abhängigkeiten (abhängige Tabellen über ihre
 * Fremdschlüsselspalte): Master-Tabellen vor den Tabellen, die auf sie verweisen.
 */
public class DescriptionAbhaengigkeiten
{
	private static ArrayList<TableDescription>	sSortiert;

	/**
	 * Sortiert die Beschreibungen aller Tabellen und merkt sich das Ergebnis.
	 * @param pAbhaengigeZuerst umgekehrte Reihenfolge (abhängige Tabellen zuerst, z.B. zum Löschen)
	 * @return die sortierten TableDescriptions; Tabellen in einem Zyklus folgen in ihrer alten
	 *         Reihenfolge
	 */
	public static synchronized ArrayList<TableDescription> createSortedTableDescriptions(boolean pAbhaengigeZuerst)
					throws Exception
	{
		if (sSortiert == null)
		{
			sSortiert = sortiere(DatabaseManipulator.getAllTableDescriptionsDirectSubclassBO());
		}
		ArrayList<TableDescription> lListe = new ArrayList<>(sSortiert);
		if (pAbhaengigeZuerst)
		{
			Collections.reverse(lListe);
		}
		return lListe;
	}

	private static ArrayList<TableDescription> sortiere(ArrayList pDescriptions) throws Exception
	{
		LinkedHashMap<String, TableDescription> lTabellen = new LinkedHashMap<>();
		for (Object lObject : pDescriptions)
		{
			TableDescription lTable = (TableDescription)lObject;
			lTabellen.put(lTable.getTableName(), lTable);
		}
		// Je Tabelle die Master-Tabellen, auf die sie verweist
		HashMap<String, HashSet<String>> lMaster = new HashMap<>();
		for (TableDescription lTable : lTabellen.values())
		{
			lMaster.putIfAbsent(lTable.getTableName(), new HashSet<>());
			for (DependendTable lDependend : lTable.getDependedTables())
			{
				String lDetail = lDependend.getDatabaseTable().getTableName();
				if (!lDetail.equals(lTable.getTableName()) && lTabellen.containsKey(lDetail))
				{
					lMaster.computeIfAbsent(lDetail, pKey -> new HashSet<>()).add(lTable.getTableName());
				}
			}
		}
		ArrayList<TableDescription> lSortiert = new ArrayList<>();
		HashSet<String> lErledigt = new HashSet<>();
		boolean lWeiter = true;
		while (lWeiter)
		{
			lWeiter = false;
			for (TableDescription lTable : lTabellen.values())
			{
				String lName = lTable.getTableName();
				if (!lErledigt.contains(lName) && lErledigt.containsAll(lMaster.get(lName)))
				{
					lSortiert.add(lTable);
					lErledigt.add(lName);
					lWeiter = true;
				}
			}
		}
		for (TableDescription lTable : lTabellen.values())
		{
			if (lErledigt.add(lTable.getTableName()))
			{
				lSortiert.add(lTable);
			}
		}
		return lSortiert;
	}
}
