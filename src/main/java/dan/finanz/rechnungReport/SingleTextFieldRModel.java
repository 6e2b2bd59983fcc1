package dan.finanz.rechnungReport;

import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.project.reporter.core.model.DanRModelDef;

/**
 * Untermodell mit einem einzigen Text (eine Zeile, Spalte {@link #TEXT}).
 */
public class SingleTextFieldRModel extends DanRFlexibleModel
{
	public static final String TEXT = "TEXT";

	public SingleTextFieldRModel(DanRModelDef pModelDef, String pText)
	{
		super(pModelDef);
		setValueAt(pText, 0, TEXT);
	}

	/**
	 * @return Beschreibung eines Textmodells mit dem Namen
	 */
	public static DanRModelDef getSingleTextFieldModelDef(String pName)
	{
		DanRFlexibleModelDef lDef = new DanRFlexibleModelDef(pName);
		lDef.addColumnDef(new DanRFlexibleColumnDef(TEXT, String.class));
		return lDef;
	}
}
