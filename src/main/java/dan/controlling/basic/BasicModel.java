package dan.controlling.basic;

import dan.database.QueryDefinition;
import dan.database.metaData.TableDescription;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.stammdaten.shared.AktuellComboBoxModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Modell einer Maske: die Liste der Business-Objects (nach dem Filter der Liste) und das aktuelle Objekt.
 * Unterklassen geben die Klasse der Objekte an ({@link #getBusinessObjectClass()}) oder fragen die Liste selbst
 * ab ({@link #queryBusinessObjectList()}); gespeichert wird über den {@link TransactionHandler}.
 */
public class BasicModel
{
	/** zuletzt gewählter Filter der Liste je Modell-Klasse (für die nächste Anzeige der Maske) */
	private static final HashMap<Class<?>, String> sGespeicherteFilter = new HashMap<Class<?>, String>();

	protected final BasicController controller;
	protected final ResourceBundle resources;

	private ArrayList<BusinessObject> iBusinessObjectList = new ArrayList<BusinessObject>();
	private BusinessObject iCurrentBusinessObject;
	private String iFilter;
	private boolean iSaveFilter = true;

	public BasicModel(BasicController pController, ResourceBundle pResources)
	{
		controller = pController;
		resources = pResources;
	}

	/**
	 * Klasse der Objekte der Liste; null, wenn die Unterklasse die Liste selbst abfragt.
	 */
	protected Class<? extends BusinessObject> getBusinessObjectClass()
	{
		return null;
	}

	/**
	 * Titel der Maske: Anzeigename der Tabelle.
	 */
	public String getTitel()
	{
		try
		{
			return getBusinessObjectClass() == null ? "" : BusinessObject.getTableDescription(getBusinessObjectClass()).getDisplayName();
		}
		catch (RuntimeException pEx)
		{
			return getBusinessObjectClass().getSimpleName();
		}
	}

	/**
	 * Fragt die Objekte der Liste ab: die des aktuellen Mandanten, bei einer Spalte &lt;Alias&gt;_AKTUELL_KZ nach dem
	 * Filter (aktuelle / ehemalige).
	 */
	protected ArrayList queryBusinessObjectList() throws Exception
	{
		Class<? extends BusinessObject> lKlasse = getBusinessObjectClass();
		if (lKlasse == null)
		{
			return new ArrayList();
		}
		QueryDefinition lQuery = new QueryDefinition(lKlasse);
		TableDescription lTable = lQuery.getTableDescription();
		String lWhere = lTable.getMandantColumn() == null ? "" : BusinessObjectUtil.getFormat().formatWhereCurrentMandant(lKlasse);
		String lAktuell = lTable.getAlias() + "_AKTUELL_KZ";
		if (lTable.getColumn(lAktuell) != null && (AktuellComboBoxModel.AKTUELLE.equals(iFilter) || AktuellComboBoxModel.EHEMALIGE.equals(iFilter)))
		{
			lWhere += (lWhere.isEmpty() ? "" : " AND ")
					+ BusinessObjectUtil.getFormat().formatWhereBoolean(lAktuell, Boolean.valueOf(AktuellComboBoxModel.AKTUELLE.equals(iFilter)), lTable.getAlias());
		}
		if (lWhere.isEmpty())
		{
			lQuery.setNeedsAWhereClause(false);
		}
		else
		{
			lQuery.setWhereClause(lWhere);
		}
		return lQuery.executeQuery(controller.getDanConnection());
	}

	/**
	 * Fragt die Liste neu ab; das aktuelle Objekt bleibt, wenn es noch in der Liste steht.
	 */
	public void requery() throws Exception
	{
		iBusinessObjectList = new ArrayList<BusinessObject>(queryBusinessObjectList());
		if (iCurrentBusinessObject != null)
		{
			iCurrentBusinessObject = findInList(iCurrentBusinessObject.getId());
		}
	}

	public ArrayList<BusinessObject> getBusinessObjectList()
	{
		return iBusinessObjectList;
	}

	/**
	 * @return das Objekt der Liste mit der Id, null wenn keines
	 */
	public BusinessObject findInList(Long pId)
	{
		if (pId == null)
		{
			return null;
		}
		for (BusinessObject lObject : iBusinessObjectList)
		{
			if (pId.equals(lObject.getId()))
			{
				return lObject;
			}
		}
		return null;
	}

	/**
	 * Ersetzt den Eintrag der Liste mit derselben Id (nach dem Speichern).
	 */
	public void replaceInList(BusinessObject pObject)
	{
		int lIndex = iBusinessObjectList.indexOf(pObject);
		if (lIndex >= 0)
		{
			iBusinessObjectList.set(lIndex, pObject);
		}
		if (pObject.equals(iCurrentBusinessObject))
		{
			iCurrentBusinessObject = pObject;
		}
	}

	public BusinessObject getCurrentBusinessObject()
	{
		return iCurrentBusinessObject;
	}

	public void setCurrentBusinessObject(BusinessObject pObject)
	{
		iCurrentBusinessObject = pObject;
	}

	/**
	 * Liest das aktuelle Objekt vollständig neu aus der Datenbank und ersetzt es in der Liste.
	 */
	public void readCurrentBusinessObject() throws Exception
	{
		if (iCurrentBusinessObject == null || iCurrentBusinessObject.getId() == null)
		{
			return;
		}
		BusinessObject lNeu = BusinessObjectUtil.getBusinessObject(iCurrentBusinessObject.getId(), iCurrentBusinessObject.getClass(),
				controller.getDanConnection());
		if (lNeu != null)
		{
			replaceInList(lNeu);
			iCurrentBusinessObject = lNeu;
		}
	}

	/**
	 * Speichert die Objekte in einer Transaktion.
	 */
	public void save(ArrayList<? extends BusinessObject> pObjects) throws Exception
	{
		if (!pObjects.isEmpty())
		{
			TransactionHandler.save(pObjects);
		}
	}

	/**
	 * Löscht das Objekt in der Datenbank.
	 */
	public void delete(BusinessObject pObject) throws Exception
	{
		BusinessObject lLoeschen = (BusinessObject)pObject.clone();
		lLoeschen.setShouldBeDeleted(true);
		TransactionHandler.save(lLoeschen);
	}

	/**
	 * Entfernt das gelöschte Objekt aus der Liste; aktuell wird sein Nachfolger (sonst Vorgänger).
	 */
	public void updateModelAfterDatabaseDelete(BusinessObject pObject) throws Exception
	{
		int lIndex = iBusinessObjectList.indexOf(pObject);
		if (lIndex >= 0)
		{
			iBusinessObjectList.remove(lIndex);
		}
		if (pObject.equals(iCurrentBusinessObject))
		{
			if (iBusinessObjectList.isEmpty())
			{
				iCurrentBusinessObject = null;
			}
			else
			{
				iCurrentBusinessObject = iBusinessObjectList.get(Math.min(Math.max(lIndex, 0), iBusinessObjectList.size() - 1));
			}
		}
	}

	// ---------------------------------------------------------------- Filter der Liste

	/**
	 * @return der Filter der Liste (ein Wert aus {@link AktuellComboBoxModel}), null ohne Filter
	 */
	public String getFilter()
	{
		return iFilter;
	}

	/**
	 * Setzt den Filter; wenn er gemerkt wird ({@link #setSaveFilter(boolean)}), gilt er auch bei der nächsten
	 * Anzeige der Maske.
	 */
	public void setFilter(String pFilter)
	{
		iFilter = pFilter;
		if (iSaveFilter && pFilter != null)
		{
			synchronized (sGespeicherteFilter)
			{
				sGespeicherteFilter.put(getClass(), pFilter);
			}
		}
		iSaveFilter = true;
	}

	/**
	 * @return der gemerkte Filter, ohne die aktuellen Einträge
	 */
	public String getGespeicherterFilter()
	{
		synchronized (sGespeicherteFilter)
		{
			String lFilter = sGespeicherteFilter.get(getClass());
			return lFilter != null ? lFilter : AktuellComboBoxModel.AKTUELLE;
		}
	}

	/**
	 * @param pSaveFilter false: die nächste Filteränderung wird nicht gemerkt (z.B. weil sie nur einen bestimmten
	 *            Eintrag zeigen soll)
	 */
	public void setSaveFilter(boolean pSaveFilter)
	{
		iSaveFilter = pSaveFilter;
	}

	public boolean isFilterAktiv()
	{
		return iFilter != null && !AktuellComboBoxModel.ALLE.equals(iFilter);
	}
}
