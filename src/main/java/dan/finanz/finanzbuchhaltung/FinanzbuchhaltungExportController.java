package dan.finanz.finanzbuchhaltung;

import dan.application.Application;
import dan.controlling.DanFactoryFibu;
import dan.controlling.basic.BasicModel;
import dan.controlling.basic.BasicPanel;
import dan.finanz.interfaces.AbstractFibuInterface;
import dan.finanz.interfaces.util.FibuInterfacesUtils;
import dan.stammdaten.businessObjects.Rechnung;
import dan.util.DanDate;
import dan.util.Uhr;

import java.io.File;
import java.util.ArrayList;

/**
 * Maske "Übergabe an die Finanzbuchhaltung": zeigt die noch nicht übergebenen Rechnungen des Zeitraums (nach
 * Rechnungsdatum) und übergibt sie mit den Zahlungen des Zeitraums und den Personenkonten über die Fibu-Schnittstelle
 * des Mandanten in den Exportordner.
 */
public class FinanzbuchhaltungExportController extends AbstractFinanzbuchhaltungController
{
	private DanDate iVon = Uhr.getTime().getMonatsanfang();
	private DanDate iBis = Uhr.getTime().getMonatsende();

	public FinanzbuchhaltungExportController()
	{
		super();
	}

	@Override
	public String getUebergabeTyp()
	{
		return AbstractFibuInterface.UEBERGABETYP_BUCHUNGEN;
	}

	public DanDate getVon()
	{
		return iVon;
	}

	public DanDate getBis()
	{
		return iBis;
	}

	@Override
	protected BasicModel buildModel() throws Exception
	{
		return new BasicModel(this, resources)
		{
			@Override
			public String getTitel()
			{
				return resources.getString("finanzbuchhaltung.title");
			}

			@Override
			protected ArrayList queryBusinessObjectList() throws Exception
			{
				return AbstractFibuInterface.queryRechnungen(iVon, iBis);
			}
		};
	}

	@Override
	protected BasicPanel buildPanel() throws Exception
	{
		return new FinanzbuchhaltungExportPanel(this, resources);
	}

	/** Die Rechnungen der Liste bleiben, wie sie mit ihrem Empfänger gelesen wurden. */
	@Override
	protected void readDetailData()
	{
	}

	/** Liest die Rechnungen des Zeitraums neu. */
	void setZeitraum(DanDate pVon, DanDate pBis)
	{
		iVon = pVon;
		iBis = pBis;
		reloadAndRequeryMaske(null);
	}

	/** @return die zu übergebenden Rechnungen */
	ArrayList<Rechnung> getRechnungen()
	{
		return new ArrayList(getModel().getBusinessObjectList());
	}

	void pruefeDebitorennummern()
	{
		FibuInterfacesUtils.detectAndShowDoppeltVerwendeteDebitorenNummern(getRechnungen(), this);
	}

	/**
	 * Übergibt den Zeitraum in den Ordner.
	 * 
	 * @return Ergebnis (Dateien, Anzahl, Meldungen), null nach einem Fehler
	 */
	String exportiere(File pOrdner)
	{
		AbstractFibuInterface lInterface;
		Application.startWaitCursor();
		try
		{
			lInterface = DanFactoryFibu.getFibuInterface(getDanConnection(), getUebergabeTyp());
			lInterface.exportiere(iVon, iBis, pOrdner);
		}
		catch (Exception pEx)
		{
			findAndShowErrorMessage(pEx);
			return null;
		}
		finally
		{
			Application.stopWaitCursor();
			reloadAndRequeryMaske(null);
		}
		StringBuilder lErgebnis = new StringBuilder(resources.getString("finanzbuchhaltung.ergebnis")
				.replace("<ANZAHL>", String.valueOf(lInterface.getAnzahlExportierteRechnungen()))
				.replace("<DATEI>", lInterface.getNameOfExportFile()).replace("<DEBITOREN>", new File(lInterface.getNameOfPersKontoExportFile()).exists() ? lInterface.getNameOfPersKontoExportFile() : "-"));
		for (String lMeldung : lInterface.getExportErrorMessages())
		{
			lErgebnis.append("\n").append(lMeldung);
		}
		FibuInterfacesUtils.showDoppeltVerwendeteDebitorenNummern(this, lInterface.getVerwendeteFibuKonten(), true);
		return lErgebnis.toString();
	}
}
