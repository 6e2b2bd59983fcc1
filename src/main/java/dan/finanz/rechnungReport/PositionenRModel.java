/*
 * Turns a list of invoice positions into rows of a report table and fills the computed columns of
 * each row. getPositionenModelDef defines the column layout, and the first four columns must stay
 * in the order that the COL_ index constants expect. The constructor hands the positions to the
 * base model and then calls init. init sorts the rows with a rule chosen by licence and
 * cost-bearer type, then setValues fills the columns row by row using data from the
 * RechnungQueryCache. The running-number column exists only while CustomID80086 is active, and
 * setValues checks the same flag before writing to it.
 */
package dan.finanz.rechnungReport;

import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.controlling.systemproperties.customids.CustomID80086;
import dan.danReport.model.BusinessObjectModel;
import dan.danReport.model.DanRFlexibleColumnDef;
import dan.danReport.model.DanRModelDefImplementation;
import dan.database.ColumnNames;
import dan.project.ambulant.DanAmbulant;
import dan.project.reporter.core.model.DanRModelDef;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Rechnung;
import dan.stammdaten.businessObjects.RechnungsPosition;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.KostentraegerArt;
import dan.util.Money;
import dan.util.Sammelgruppe;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * basic class for report positions for reports
 */
public class PositionenRModel extends BusinessObjectModel implements ColumnNames
{

    public static final String HEIMKOSTEN_MODEL = "HEIMKOSTEN_MODEL";

    public static final String ABWESENHEITS_POSITIONEN_MODEL = "ABWESENHEITS_POSITIONEN_MODEL";

    public static final String HEIMKOSTEN_ABZUEGE_MODEL = "HEIMKOSTEN_ABZUEGE_MODEL";

    public static final String SONSTIGE_MODEL = "SONSTIGE_MODEL";

    public static final String SONSTIGE_ABZUEGE_MODEL = "SONSTIGE_ABZUEGE_MODEL";

    public static final String ENTLASSUNGS_POS_MODEL = "ENTLASSUNGS_POS_MODEL";

    public final static String REPO_GUELTIG_VON_QUARTAL = "REPO_GUELTIG_VON_QUARTAL";

    public final static String REPO_GUELTIG_BIS_QUARTAL = "REPO_GUELTIG_BIS_QUARTAL";

    public final static String REPO_ANZAHL_FORMATIERT = "REPO_ANZAHL_FORMATIERT";

    public final static String REPO_ANTEIL_EMPFAENGER_PTYP = "REPO_ANTEIL_EMPFAENGER_PTYP";

    public final static String LAUFENDE_NR = "LAUFENDE_NR";

    private static final int COL_VON_QUARTAL = 0;

    private static final int COL_BIS_QUARTAL = 1;

    private static final int COL_ANZAHL_FORMAT = 2;

    private static final int COL_EMPFAENGER_PP = 3;

    /**
     * Number of decimals used to format REPO_ANZAHL. It keeps the default of 4 if reading the
     * table description throws.
     */
    private static int iNachkommastellen = 4;

    static
    {
        try
        {
            // Reads the decimal count from the REPO_ANZAHL column of the RechnungsPosition table
            // description. Because this runs once at class load, every instance shares the same
            // value.
            iNachkommastellen = (BusinessObject.getTableDescription(RechnungsPosition.class)).getColumn("REPO_ANZAHL").getNumberOfDecimals();
        } catch (Exception ex)
        {
            ErrorHandling.printStackTraceOfException(ex);
        }
    }
    
    /**
     * Null when the model is built through the four-argument constructor.
     */
    protected Pflegeart iPflegeart;

    /**
     * @param pPositionen all Rechnung Positionen which should be displayed in the report
     */
    public PositionenRModel(DanRModelDef pModelDef, ArrayList pPositionen, Rechnung pRechnung, RechnungQueryCache pCache)
            throws Exception
    {
        this(pModelDef, pPositionen, pRechnung, pCache, null);
    }

    public PositionenRModel(DanRModelDef pModelDef, ArrayList pPositionen, Rechnung pRechnung,
            RechnungQueryCache pCache, Pflegeart pPflegeart) throws Exception
    {
        super(pModelDef, pPositionen);
        // Assigned before init so that an overriding init or setValues can already read it.
        iPflegeart = pPflegeart;
        init(pRechnung, pCache);
    }

    public static DanRModelDef getPositionenModelDef(String pModelName) throws Exception
    {
        // Columns are added in a fixed order: von-quarter is 0, bis-quarter is 1, formatted Anzahl
        // is 2 and the Pflegepauschale recipient is 3. setValues writes to these by the COL_
        // constants, so inserting a column ahead of them shifts every write.
        DanRModelDefImplementation modelDef = new DanRModelDefImplementation(pModelName, pModelName, true);

        DanRFlexibleColumnDef lColumn = null;

        lColumn = new DanRFlexibleColumnDef(REPO_GUELTIG_VON_QUARTAL, DanDate.class, true, 10, null,
                REPO_GUELTIG_VON_QUARTAL);
        modelDef.addColumnDef(lColumn);

        lColumn = new DanRFlexibleColumnDef(REPO_GUELTIG_BIS_QUARTAL, DanDate.class, true, 10, null,
                REPO_GUELTIG_BIS_QUARTAL);
        modelDef.addColumnDef(lColumn);

        lColumn = new DanRFlexibleColumnDef(REPO_ANZAHL_FORMATIERT, String.class, true, 10, null,
                REPO_ANZAHL_FORMATIERT);
        modelDef.addColumnDef(lColumn);

        // Column 3 is itself a model definition, and setValues casts it back to DanRModelDef when
        // it builds the nested recipient model.
        modelDef.addColumnDef(SingleTextFieldRModel.getSingleTextFieldModelDef("EMPFAENGER_PFLEGEPAUSCHALE"));

        modelDef.addColumnDef(new DanRFlexibleColumnDef("REPO_TEXT", String.class));
        // Adds the RechnungsPosition business-object columns. REPO_TEXT is passed in the list
        // because the line above already defines it as a plain String column.
        modelDef.addBusinessObjectColumns(
                RechnungsPosition.class, DanUtil.buildArrayList("REPO_TEXT"));

        lColumn = new DanRFlexibleColumnDef(REPO_ANTEIL_EMPFAENGER_PTYP, String.class, true, 10, null,
                REPO_ANTEIL_EMPFAENGER_PTYP);
        modelDef.addColumnDef(lColumn);

        // This must match the check in setValues, which writes LAUFENDE_NR only under the same
        // flag.
        if (CustomID80086.isAktive())
        {
            lColumn = new DanRFlexibleColumnDef(LAUFENDE_NR, Long.class, true, 10, null, LAUFENDE_NR);
            modelDef.addColumnDef(lColumn);
        }

        return modelDef;
    }

    /**
     * Liefert den Restanspruch Kurzzeitpflege der letzten nicht stornierten Position mit Restanspruch.
     */
    protected Money getRestanspruchKurzzeit()
    {
        Money restanspruch = null;
        // Later rows overwrite earlier ones, so the result comes from the last qualifying row.
        // Example: row 0 flagged with 10, row 1 a storno, row 2 flagged with 5 gives 5. If no row
        // qualifies, the result is null.
        for (int i = 0; i < getRowCount(); i++)
        {
            RechnungsPosition position = (RechnungsPosition) getRow(i);
            if (position.isHatRestanspruchKurzzeit())
            {
                if (!position.isStornoPosition())
                {
                    restanspruch = position.getRestanspruchKurzzeit();
                }
            }
        }
        return restanspruch;
    }

    /**
     * werden alle Werte von allen Spalten in das Model gefuellt.
     */
    protected void init(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception
    {
        // Sorting must happen before setValues, because setValues writes by row index and the
        // values have to land on the rows in their final order.
        if (DanAmbulant.isLicenceAmbulantAbrechnungValid())
        {
            sortDataList(new AmbulantComparator());
        }
        else
        {
            // pRechnung must be non-null on this path. Self-payer, social-welfare and
            // care-insurance invoices keep the default sort, and every other cost bearer moves
            // negative positions to the back.
            KostentraegerArt kArt = pRechnung.getKostentraegerArt();
            if (KostentraegerArt.createSelbstzahlerKostentraegerArt().equals(kArt)
                    || KostentraegerArt.createSozialhilfeKostentraegerArt().equals(kArt)
                            || KostentraegerArt.createPflegekasseKostentraegerArt().equals(kArt))
            {
                sortDataList();
            }
            else
            {
                sortDataList(new NegativComparator());
            }
        }
        setValues(pRechnung, pCache);
    }

    protected void setValues(Rechnung pRechnung, RechnungQueryCache pCache) throws Exception
    {
        // A negative index means the model has no ZWISCHEN_SUMMEN_TYP column. The running-number
        // step below relies on that.
        int lColumnIndex = getModelDef().getColumnIndex("ZWISCHEN_SUMMEN_TYP");
        for (int i = 0; i < getRowCount(); i++)
        {
            RechnungsPosition position = (RechnungsPosition) getRow(i);

            setValueAt(position.getGueltigVonInclQuartal(), i, COL_VON_QUARTAL);
            setValueAt(position.getGueltigBisInclQuartal(), i, COL_BIS_QUARTAL);
            setValueAt(getAnzahlFormatted(position), i, COL_ANZAHL_FORMAT);
            // The recipient's person type is shown only for invoices that are version 2 or higher
            // under the cache's cost split. pCache must be non-null here.
            if (pRechnung != null && pRechnung.isVersion2oderGroesser(pCache.getKostenaufteilung()))
            {
                if (position.getAnteilEmpfaenger() != null)
                {
                    setValueAt(position.getAnteilEmpfaenger().getPersonentyp().toString(), i,
                            getModelDef().getColumnIndex(REPO_ANTEIL_EMPFAENGER_PTYP));
                }
            }

            if (position.getEmpfaengerPflegepauschale() != null)
            {
                // The recipient person is looked up through the cache and shown in parentheses
                // inside a nested single-text model placed in column 3.
                Person empfaenger = pCache.getEmpfaenger(position.getEmpfaengerPflegepauschale());
                String empfaengerPP = "(" + empfaenger + ")";

                SingleTextFieldRModel empfModel = new SingleTextFieldRModel(
                        (DanRModelDef) iModelDef.getColumnDef(COL_EMPFAENGER_PP), empfaengerPP);
                setValueAt(empfModel, i, COL_EMPFAENGER_PP);
            }

            if (CustomID80086.isAktive())
            {
                // Rows that have a non-null ZWISCHEN_SUMMEN_TYP value get no number. The counter
                // lives in pCache, so numbering continues across every row that draws from the
                // same cache.
                if(lColumnIndex < 0 || getValueAt(i,lColumnIndex) == null) {
                    setValueAt(pCache.getNextLaufendeNr(),i,getModelDef().getColumnIndex(LAUFENDE_NR));
                }
            }

            String lRepoText = (String) position.getValue("REPO_TEXT");
            // The position number is appended only when all of these hold: the ambulant module is
            // inactive, the invoice goes to a health insurer, and the service has a type. The
            // service must also be billed to a health insurer and belong to collection group C or
            // R. Finally, the cache must report an intensive-care history for the resident within
            // the position's validity period.
            if (!DanAmbulant.isActive() && pRechnung != null
                    && pRechnung.getKostentraegerArt().equals(KostentraegerArt.createKrankenkasseKostentraegerArt())
                            && position.getLeistung() != null
                            && position.getLeistung().getLeistungstyp() != null)
            {
                if (KostentraegerArt.createKrankenkasseKostentraegerArt()
                        .equals(position.getLeistung().getKostentraegerArt()))
                {
                    if (Sammelgruppe.C.getSchluessel().equals(position.getLeistung().getSammelgruppe())
                            || Sammelgruppe.R.getSchluessel().equals(position.getLeistung().getSammelgruppe()))
                    {
                        if(pCache.hasIntensivpflegeHistorie(position.getBewohner(), position.getGueltigVon(), position.getGueltigBis())) {
                            String lPositionsnummer = pCache.getPositionsnummerSGBVHandler().getPositionsnummer(position);
                            if(lPositionsnummer != null) {
                                // Example: text "X" with position number "N" becomes "X, N". If
                                // the number is null, the text is left unchanged.
                                lRepoText += ", " + lPositionsnummer;
                            }
                        }
                    }
                }
            }
            // This write happens for every row, so REPO_TEXT always holds the possibly extended
            // text rather than the raw value.
            setValueAt(lRepoText, i, "REPO_TEXT");
        }
    }

    protected String getAnzahlFormatted(RechnungsPosition position)
    {
        // Uses the class-wide decimal count read from the table description.
        return position.getAnzahlFormatted(iNachkommastellen).toString();
    }

    /**
     * Comparator, der negative Rechnungspositionen (ausser Zuzahlungen) hinter positive Positionen sortiert.
     */
    private class NegativComparator implements Comparator<DataCarrier>
    {
        @Override
        public int compare(DataCarrier o1, DataCarrier o2)
        {
            RechnungsPosition pos1 = (RechnungsPosition) o1.getBO();
            RechnungsPosition pos2 = (RechnungsPosition) o2.getBO();

            // Wenn pos2 positiv und pos1 negativ, dann positve sortieren wir nach vorne
            boolean lHinten1 = pos1.getGesamtSumme().isNegativ() && !pos1.isZuzahlungsPosition();
            boolean lHinten2 = pos2.getGesamtSumme().isNegativ() && !pos2.isZuzahlungsPosition();
            // Boolean.compare orders false before true, so non-negative positions and negative
            // co-payments come first. Example: a -50 regular position against a +20 position gives
            // compare(true, false) = 1, so the -50 row moves behind. Two rows on the same side
            // compare as 0.
            return Boolean.compare(lHinten1, lHinten2);
        }
    }

    /**
     * Sort order for the ambulant licence: positions without a total come first, and all others
     * are ordered by their sort number.
     */
    private class AmbulantComparator implements Comparator<DataCarrier>
    {
        @Override
        public int compare(DataCarrier o1, DataCarrier o2)
        {
            RechnungsPosition pos1 = (RechnungsPosition) o1.getBO();
            RechnungsPosition pos2 = (RechnungsPosition) o2.getBO();

            // Null totals are checked before getSortierNr is called, so two rows with a total are
            // the only case that reaches the sort-number comparison.
            if (pos1.getGesamtSumme() == null && pos2.getGesamtSumme() == null)
            {
                return 0;
            }

            if (pos1.getGesamtSumme() == null)
            {
                return -1;
            }

            if (pos2.getGesamtSumme() == null)
            {
                return 1;
            }

            return pos1.getSortierNr().compareTo(pos2.getSortierNr());
        }
    }

    public Money getGesamtSumme() throws Exception
    {
        // Sums the REPO_GESAMT_SUMME column across all rows through the base model and casts the
        // result to Money.
        return (Money) getSum("REPO_GESAMT_SUMME");
    }
}
