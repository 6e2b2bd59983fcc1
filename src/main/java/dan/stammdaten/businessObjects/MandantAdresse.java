package dan.stammdaten.businessObjects;

import dan.database.metaData.TableDescription;

/**
 * Die Adressdaten eines Mandanten (Name, Anschrift, Kontakt, IK-, Steuer- und
 * Umsatzsteuer-ID-Nummer) als Zeile in PERSONEN; der Mandant verweist ueber MAND_PERS_ID darauf.
 */
public class MandantAdresse extends JuristischePerson
{
	public MandantAdresse()
	{
		super();
	}

	public MandantAdresse(Long pId)
	{
		super(pId);
	}

	protected MandantAdresse(MandantAdresse pAdresse)
	{
		super(pAdresse);
	}

	@Override
	public Object clone()
	{
		return new MandantAdresse(this);
	}

	public static TableDescription getTableDescription() throws Exception
	{
		TableDescription lTable = TableDescription.copyFromSuperclass(MandantAdresse.class, "onlyItem.mandantAdresse", true, false, false);
		lTable.changeReadRights(null);
		return lTable;
	}

	public String getHilfsmittelIKNr()
	{
		return (String) getValue("PERS_HILFSMITTEL_IK_NR");
	}

	public String getSteuerNr()
	{
		return (String) getValue("PERS_STEUER_NR");
	}

	public String getUmsatzsteuerIDNr()
	{
		return (String) getValue("PERS_UMSATZSTEUER_ID_NR");
	}
}
