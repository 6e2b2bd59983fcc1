package dan.database.metaData.archivierung;

import dan.bewegungsdaten.bewohner.archivierung.MDBewohnerLoeschHandler;
import dan.database.metaData.archivierung.columns.ArchivColumnHandlerBuilderAbstract;
import dan.stammdaten.businessObjects.BusinessObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Wie die Zeilen einer Tabelle archiviert und beim Loeschen eines Bewohners entfernt werden:
 * Bedingungen je geloeschtem Bewohner, Spalten bei Verbindungen, Behandlung einzelner Spalten
 * und Arbeiten nach dem Loeschen.
 */
public class ArchivDescription
{
	private final ArrayList<Function<BusinessObject, String>> iBuildWhereBewohnerDelete = new ArrayList<>();
	private Supplier<ArrayList<String>> iBuildWantedColumnsOnJoin;
	/** Spaltenname (null: alle uebrigen Spalten) -> Behandlung */
	private final LinkedHashMap<String, ArchivColumnHandlerBuilderAbstract> iColumnHandlerBuilder = new LinkedHashMap<>();
	private BiFunction<MDBewohnerLoeschHandler, String, Runnable> iBuildAfterDeleteRunnable;
	private BiConsumerWithExceptionNullable iAfterDelete;
	private ILongTextLongModuleIntegration iLongTextMapping;

	/** Bedingung fuer die Zeilen, die mit einem geloeschten Bewohner geloescht werden */
	public void addBuildWhereBewohnerDelete(Function<BusinessObject, String> pBuildWhere)
	{
		iBuildWhereBewohnerDelete.add(pBuildWhere);
	}

	/** Spalten, die gelesen werden, wenn archivierte Zeilen mit dieser Tabelle verbunden werden */
	public void setBuildWantedColumnsOnJoinSupplier(Supplier<ArrayList<String>> pSupplier)
	{
		iBuildWantedColumnsOnJoin = pSupplier;
	}

	/** Besondere Behandlung einer Spalte (null: aller Spalten ohne eigene Behandlung) */
	public void addColumnHandlerBuilder(String pColumnName, ArchivColumnHandlerBuilderAbstract pBuilder)
	{
		iColumnHandlerBuilder.put(pColumnName, pBuilder);
	}

	/** Arbeit nach dem Loeschen von Bewohnern (Loeschhandler, Bedingung der geloeschten Zeilen) */
	public void setBuildAfterDeleteRunnable(BiFunction<MDBewohnerLoeschHandler, String, Runnable> pBuild)
	{
		iBuildAfterDeleteRunnable = pBuild;
	}

	/** Arbeit nach dem Loeschen archivierter Zeilen */
	public void setBuildAfterDeleteRunnable(BiConsumerWithExceptionNullable pAfterDelete)
	{
		iAfterDelete = pAfterDelete;
	}

	public void setLongTextMapping(ILongTextLongModuleIntegration pMapping)
	{
		iLongTextMapping = pMapping;
	}
}
