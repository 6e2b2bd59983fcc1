package dan.stammdaten.adressen.krankenpflegekasse;

import dan.bewegungsdaten.bewohner.BewohnerAuswahlComboBoxModel;
import dan.controlling.basic.BasicPanel;
import dan.controlling.basic.component.BasicComponent;
import dan.controlling.basic.detaildata.BasicTable;
import dan.controlling.basic.dialog.BasicZeilenPanel.Feld;
import dan.gui.GUIFactory;
import dan.gui.comboBox.DanComboBox2;
import dan.shared.StatPflegeRechte;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.KrankenPflegeKasse;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.ZuordnungPapierKasse;
import dan.util.DTA_Verfahren;

import java.awt.event.ActionListener;

/**
 * Dialog der alternativen Papierannahmestellen einer Kasse für ein DTA-Verfahren: die Zuordnungen der Kasse zu
 * anderen Kassen, die ihre Papierunterlagen annehmen.
 */
public class AlternativePapierannahmestellenController extends KassenZeilenController
{
	public AlternativePapierannahmestellenController()
	{
		super(StatPflegeRechte.TAB_ADRESSEN_PAPIERANNAHMESTELLE, "papierannahmestellen.titel");
	}

	public void setPapierannahmestelleFilter(DTA_Verfahren pVerfahren, KrankenPflegeKasse pKasse)
	{
		setKasseUndVerfahren(pKasse, pVerfahren);
	}

	protected BasicPanel buildPanel() throws Exception
	{
		return new KassenZeilenPanel(this, resources, ZuordnungPapierKasse.class, ZuordnungPapierKasse.ZPAK_PERSKASSE_ID,
				ZuordnungPapierKasse.ZPAK_VERFAHREN, null, new Feld(ZuordnungPapierKasse.ZPAK_PERSPAPIER_ID, "papierannahmestellen.label.papierannahmestelle"))
		{
			private static final long serialVersionUID = 1L;

			/**
			 * Auswahl unter den Kranken-/Pflegekassen; der gespeicherte Wert wird über die Id auf den Eintrag abgebildet.
			 */
			protected BasicComponent createComponent(BasicTable pTable, String pSpalte, String pLabel, Long pPersonentyp)
			{
				return new BasicComponent(pTable, createKassenAuswahl(this), pLabel, pSpalte);
			}
		};
	}

	/**
	 * Auswahlliste der Kranken-/Pflegekassen des Mandanten. Der gespeicherte Verweis ist als juristische Person gelesen
	 * und wird über die Id auf den Eintrag der Liste abgebildet.
	 */
	private DanComboBox2 createKassenAuswahl(ActionListener pListener)
	{
		BewohnerAuswahlComboBoxModel lModel = new BewohnerAuswahlComboBoxModel(this, KrankenPflegeKasse.class, Person.PTYP_KRANKEN_PFLEGE_KASSE);
		lModel.requery();
		DanComboBox2 lAuswahl = new DanComboBox2(lModel)
		{
			private static final long serialVersionUID = 1L;

			public void setSelectedItem(Object pItem)
			{
				Object lEintrag = pItem;
				for (int i = 0; pItem instanceof BusinessObject && ((BusinessObject)pItem).getId() != null && i < getItemCount(); i++)
				{
					if (getItemAt(i) instanceof BusinessObject && ((BusinessObject)pItem).getId().equals(((BusinessObject)getItemAt(i)).getId()))
					{
						lEintrag = getItemAt(i);
					}
				}
				super.setSelectedItem(lEintrag);
			}
		};
		lAuswahl.addActionListener(pListener);
		GUIFactory.setComponentSize(lAuswahl, 250);
		return lAuswahl;
	}
}
