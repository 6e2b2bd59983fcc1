package dan.bewegungsdaten.bewohner;

import dan.gui.DanTextField;
import dan.stammdaten.adressen.SerienbriefHandler;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Kostentraeger;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.util.KostentraegerArt;

import java.util.ResourceBundle;

/**
 * Register mit den Beziehungen des Bewohners zu einer Art von Kostenträgern (Kranken-, Pflegekassen, Sozialämter,
 * Rentenstellen) und ihrem Gültigkeitszeitraum.
 */
public abstract class BewohnerKostentraegerPanel extends BewohnerRegisterPanel
{
	private static final long serialVersionUID = 1L;

	private final KostentraegerArt iArt;
	private KostentraegerBeziehung iNewKostentraegerBeziehung;
	/** der Kostenträger der gewählten Beziehung neben dem Knopf für Anschreiben (Serienbrief) */
	private final DanTextField iSerienbriefKostentraeger = new DanTextField();

	/**
	 * @param pArt Kostenträgerart neuer Beziehungen, null: sie wird im Register gewählt
	 */
	protected BewohnerKostentraegerPanel(BewohnerController pController, ResourceBundle pResources, int pRegisterNr,
		Class<? extends KostentraegerBeziehung> pKlasse, KostentraegerArt pArt, Long pPersonentyp, Feld... pWeitereFelder)
	{
		super(pController, pResources, pRegisterNr, pKlasse, KostentraegerBeziehung.CLKO_PERSCLIENT_ID, felder(pPersonentyp, pWeitereFelder));
		iArt = pArt;
		iFibuSpalte = KostentraegerBeziehung.CLKO_FIBU_KONTO_NR;
		iSerienbriefKostentraeger.setName("LOCAL_SERIENBRIEF_KOSTENTRAEGER");
		iSerienbriefKostentraeger.setEditable(false);
		try
		{
			addToPanel(new SerienbriefHandler(pController, iSerienbriefKostentraeger).buildSerienbriefPanel(), 0, iNaechsteZeile++, 2, HORIZONTAL);
		}
		catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}
	}

	/**
	 * Zeigt die Beziehung; der Knopf für Anschreiben folgt ihrem Kostenträger.
	 */
	public void setDetailData(BusinessObject pDetailData)
	{
		super.setDetailData(pDetailData);
		zeigeSerienbriefKostentraeger();
	}

	public void clearDetailData()
	{
		super.clearDetailData();
		zeigeSerienbriefKostentraeger();
	}

	private void zeigeSerienbriefKostentraeger()
	{
		try
		{
			Kostentraeger lKostentraeger = getKostentraeger();
			iSerienbriefKostentraeger.setText(lKostentraeger == null ? "" : lKostentraeger.readFallsSpalteNull().getName());
		}
		catch (Exception lEx)
		{
			controller.findAndShowErrorMessage(lEx);
		}
		boolean lIgnoreVorher = controller.ignoreSaveEvents();
		controller.setIgnoreSaveEvents(true);
		iSerienbriefKostentraeger.postActionEvent();
		controller.setIgnoreSaveEvents(lIgnoreVorher);
	}

	private static Feld[] felder(Long pPersonentyp, Feld[] pWeitereFelder)
	{
		Feld[] lFelder = new Feld[4 + pWeitereFelder.length];
		lFelder[0] = new Feld(KostentraegerBeziehung.CLKO_PERSKOST_ID, "label.kostentraeger", pPersonentyp);
		lFelder[1] = new Feld(KostentraegerBeziehung.CLKO_GUELTIG_VON, "label.gueltigVon");
		lFelder[2] = new Feld(KostentraegerBeziehung.CLKO_GUELTIG_BIS, "label.gueltigBis");
		lFelder[3] = new Feld(KostentraegerBeziehung.CLKO_FIBU_KONTO_NR, "label.abweichendeDebitorennummer");
		System.arraycopy(pWeitereFelder, 0, lFelder, 4, pWeitereFelder.length);
		return lFelder;
	}

	/**
	 * Der Kostenträger der gewählten Beziehung, null ohne.
	 */
	public Kostentraeger getKostentraeger()
	{
		BusinessObject lBeziehung = getCurrentDetailData();
		return lBeziehung == null ? null : ((KostentraegerBeziehung) lBeziehung).getKostentraeger();
	}

	/**
	 * Die Beziehung mit ihrer Kostenträgerart; eine neue wird gemerkt ({@link #getNewKostentraegerBeziehung()}).
	 */
	public BusinessObject getSaveDetailData() throws Exception
	{
		KostentraegerBeziehung lBeziehung = (KostentraegerBeziehung) super.getSaveDetailData();
		if (lBeziehung != null)
		{
			if (iArt != null)
			{
				lBeziehung.setKostentraegerArt(iArt);
			}
			if (lBeziehung.getId() == null)
			{
				iNewKostentraegerBeziehung = lBeziehung;
			}
		}
		return lBeziehung;
	}

	/**
	 * Die zuletzt neu gespeicherte Beziehung (für die Kostenaufteilung danach), null wenn keine.
	 */
	public KostentraegerBeziehung getNewKostentraegerBeziehung()
	{
		return iNewKostentraegerBeziehung;
	}

	public void resetNewKostentraegerBeziehung()
	{
		iNewKostentraegerBeziehung = null;
	}
}
