/*
 * Provides static helpers for batch interface jobs: starting the utility program with or without a
 * database connection, reading date filters and export settings from JVM system properties,
 * building a CSV export container, and running worker objects across the Mandant list and their
 * admitted Bewohner. A date filter comes either from one relative property or from separate
 * absolute date properties, and a non-empty relative property always wins. The doWork overloads
 * call init once, then switch the connection's current Mandant before each worker call, and call
 * finish once at the end. In the Klient variant, rows gather in a flexible model that finish hands
 * to the export. Several helpers read the clock through DanProgram.getActivatedProgram(), so they
 * expect a program to have been activated, as startUtilityTouchPflege does.
 */
package dan.util.schnittstelle;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.danReport.model.DanRFlexibleModel;
import dan.danReport.model.DanRFlexibleModelDef;
import dan.database.DanConnection;
import dan.exceptionHandling.DanValidationException;
import dan.project.reporter.core.model.DanRModel;
import dan.project.reporter.export.DanReportExportUtil;
import dan.project.reporter.export.ExcelExportContainer;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.shared.DanProgramHandlerOldFramework;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanUtil;
import dan.util.Uhr;
import dan.util.ZeitPeriode;
import dan.util.comparator.BusinessObjectFieldsComparator;
import dan.util.comparator.BusinessObjectFieldsDefinition;
import dan.util.logging.DanLogger;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class SchnittstelleUtil {

	// ################################################################
	// Startup
	// ################################################################

	public static void startUtilityTouchPflege(final Schnittstelle pSchnittstelle) {
		// Exceptions from setup, connecting or doWork are only logged here and not rethrown, so
		// the caller cannot see whether the run succeeded.
		try {
			DanProgram.Utility.setUp(pSchnittstelle.getUtilityName());
			// The framework is installed before the Pflege is set and the program is activated;
			// this variant uses the database-backed Pflege.
			new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Utility);

			DanProgram.Utility.setPflege(new SchnittstelleUtilPflegeMitDatenbank());
			DanProgram.Utility.activate();

			DanConnection lDanConnection = null;
			try {
				lDanConnection = DanConnection.getDanConnection();
				// The Application instance is obtained with this connection before connectOwner,
				// and the interface receives the connection only after it is connected.
				Application.getInstance(lDanConnection);
				lDanConnection.connectOwner();

				pSchnittstelle.setDanConnection(lDanConnection);

				pSchnittstelle.doWork();
			} finally {
				// The connection is closed only if it was obtained and is still connected. A
				// failing disconnect is printed and swallowed, so it does not replace an exception
				// thrown by doWork.
				if (null != lDanConnection && lDanConnection.isConnected()) {
					try {
						lDanConnection.disconnect();
					} catch (Exception pEx) {
						ErrorHandling.printStackTraceOfException(pEx);
					}
				}
			}
		} catch (Exception pEx) {
			DanLogger.getLogger().error("Fehler im Schnittstelle: " + pEx, pEx);
		}
	}

	/**
	 * Startet nur das Utility-Programm, ohne Datenbankverbindung und ohne Schnittstelle.
	 * 
	 * @param pUtilityName
	 */
	public static void startUtilityTouchPflege(final String pUtilityName) {
		// Runs the same activation sequence as the overload above, but with the Pflege without
		// database, and opens no connection and calls no doWork.
		DanProgram.Utility.setUp(pUtilityName);
		new DanProgramHandlerOldFramework().installOldStyleFramework(DanProgram.Utility);

		DanProgram.Utility.setPflege(new SchnittstelleUtilPflegeOhneDatenbank());
		DanProgram.Utility.activate();

	}

	// ################################################################
	// Filter
	// ################################################################

	/**
	 * Value muss vorhanden sein. Normalerweise wird nur <code>pParamRel</code> oder nur <code>pParamVon</code> und
	 * <code>pParamBis</code> eingegeben.
	 * <p>
	 * Wenn diese Methode einen Fehler schmeißt ist etwas mit dem Filter schief gegangen!
	 * 
	 * @param pParamRel
	 * @param pParamVon
	 * @param pParamBis
	 */
	public static ZeitPeriode getFilterPeriodeWithValidation(final String pParamRel, final String pParamVon, final String pParamBis) throws Exception {
		// Uses the defaulting variant. If neither von nor bis is given, both become the current
		// time, and the same-day check below then rejects the period.
		final ZeitPeriode lFilterPeriode = getFilterPeriode(pParamRel, pParamVon, pParamBis);
		if (null == lFilterPeriode) {
			throw new Exception("Filter-Periode fehlt");
		} else if (null == lFilterPeriode.getVon()) {
			throw new Exception("Von Datum fehlt");
		} else if (null == lFilterPeriode.getBis()) {
			throw new Exception("Bis Datum fehlt");
		} else if (lFilterPeriode.getVon().isGreaterThanOrEqualToOhneZeit(lFilterPeriode.getBis())) {
			throw new Exception("Von Datum muss kleiner sein als Bis Datum");
		}
		return lFilterPeriode;
	}

	public static ZeitPeriode getFilterPeriode(final String pParamRel, final String pParamVon, final String pParamBis) throws Exception {
		return getFilterPeriode(pParamRel, pParamVon, pParamBis, true);
	}

	/**
	 * Fehlende von/bis Werte werden mit der aktuellen Zeit belegt, wenn <code>pDefaults</code> gesetzt ist.
	 * 
	 * @param pParamRel
	 * @param pParamVon
	 * @param pParamBis
	 * @param pDefaults
	 */
	public static ZeitPeriode getFilterPeriode(final String pParamRel, final String pParamVon, final String pParamBis, boolean pDefaults) throws Exception {
		// When the relative property is set, the von and bis properties are not read at all.
		final String lRelativ = System.getProperty(pParamRel);
		
		if (DanUtil.isNotEmpty(lRelativ)) {
			return getRelativ(pParamRel);
		}

		DanDate lNow = null;
		// Without defaults lNow stays null, so a missing date property yields null instead of the
		// current time.
		if (pDefaults) {
			lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		}
		
		final DanDate lVon = getDatum(pParamVon, lNow);
		final DanDate lBis = getDatum(pParamBis, lNow);

		// Returns null only when neither date resolved. A single missing side stays null inside
		// the ZeitPeriode.
		if (null == lVon && null == lBis) {
			return null;
		} else {
			return new ZeitPeriode(lVon, lBis);
		}
	}

	/**
	 * Man kann antage das diese Methode nicht null zurueckgibt
	 * <pre>
	 * Liste
	 * ;
	 * (tag | woche | monat | jahr)
	 * ;
	 * neg = in die vergangenheit
	 * null = jetzt/heute start
	 * pos = in die zukunft
	 * ;
	 * Dauer 
	 * >0
	 * 
	 * z.B. -Dfilter_periode=tag;-2;10
	 * 	liegt um 2 Tage in der Vergangenheit
	 * 	dauert 10 Tage 
	 * </pre>
	 * 
	 * @param pParamRel
	 */
	public static ZeitPeriode getRelativ(final String pParamRel) throws Exception {
		// Expects "periode;start;dauer". For example, with now in mid-March, "monat;-1;1" gives
		// von as 1 February (the first of the month moved back one month) and bis one month later,
		// 1 March.
		final DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		final String lRelativ = System.getProperty(pParamRel);
		final ArrayList<String> lSplit = DanUtil.split(lRelativ, ";");
		if (DanUtil.isNotEmpty(lSplit)) {
			if (lSplit.size() == 3) {
				final String lPeriod = lSplit.get(0);
				// A non-numeric start or duration throws NumberFormatException, which propagates
				// to the caller.
				final int lStart = Integer.parseInt(lSplit.get(1));
				final int lDuration = Integer.parseInt(lSplit.get(2));
				// Only the duration must be positive. A negative start moves the window into the
				// past.
				if (lDuration <= 0) {
					throw new Exception("Problem mit relative datum: <dauer> darf nur positive nummer sein [" + lDuration + "]");
				}
				if ("tag".equalsIgnoreCase(lPeriod)) {
					final DanDate lVon = lNow.getNextDay(lStart);
					final DanDate lBis = lVon.getNextDay(lDuration);
					return new ZeitPeriode(lVon, lBis);
				} else if ("woche".equalsIgnoreCase(lPeriod)) {
					// Weeks are aligned to the first day of the current week before the offset is
					// applied.
					final DanDate lVon = DanDateUtil.getFirstDayOfWeek(lNow).getNextWeek(lStart);
					final DanDate lBis = lVon.getNextWeek(lDuration);
					return new ZeitPeriode(lVon, lBis);
				} else if ("monat".equalsIgnoreCase(lPeriod)) {
					final DanDate lVon = lNow.getDayOfMonthFirst().getNextMonth(lStart);
					final DanDate lBis = lVon.getNextMonth(lDuration);
					return new ZeitPeriode(lVon, lBis);
				} else if ("jahr".equalsIgnoreCase(lPeriod)) {
					final DanDate lVon = lNow.getDayOfYearFirst().getNextYear(lStart);
					final DanDate lBis = lVon.getNextYear(lDuration);
					return new ZeitPeriode(lVon, lBis);
				} else if ("heute".equalsIgnoreCase(lPeriod)) {
					final DanDate lVon = lNow;
					final DanDate lBis = lVon.getNextDay();
					return new ZeitPeriode(lVon, lBis);
				} else if ("gestern".equalsIgnoreCase(lPeriod)) {
					final DanDate lVon = lNow.getPreviousDay();
					final DanDate lBis = lNow;
					return new ZeitPeriode(lVon, lBis);
				} else {
					throw new Exception("Problem mit relative datum (unbekannte <periode>): [" + lPeriod + "]");
				}
			} else {
				// Any part count other than three fails, so a bare "heute" is rejected here,
				// unlike in getRelativStichtag.
				throw new Exception("Problem mit relative datum (falsche anzahl parameter): [" + lRelativ + "]");
			}
		} else {
			throw new Exception("Problem mit relative datum (nichts eingegeben): [" + lRelativ + "]");
		}
	}

	public static DanDate getFilterStichtagWithValidation(final String pParamRel, final String pParamTag) throws Exception {
		final DanDate lStichtag = getFilterStichtag(pParamRel, pParamTag);
		if (null == lStichtag) {
			throw new Exception("Stichtag fehlt");
		}
		return lStichtag;
	}

	public static DanDate getFilterStichtag(String pParamRel, String pParamTag) throws Exception {
		// The current time of the activated program is the fallback when no date property is set.
		DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		return getFilterStichtag(pParamRel, pParamTag, lNow);
	}

	/**
	 * The relative property takes precedence. Otherwise the absolute date is read, and pDefault is
	 * used if it is empty.
	 */
	public static DanDate getFilterStichtag(String pParamRel, String pParamTag, DanDate pDefault) throws Exception {
		String lRelativ = System.getProperty(pParamRel);
		if (DanUtil.isNotEmpty(lRelativ)) {
			return getRelativStichtag(pParamRel);
		} else {
			return getDatum(pParamTag, pDefault);
		}
	}

	/**
	 * Erlaubt "heute", "gestern", "vorgestern" oder "tag;&lt;versatz&gt;".
	 * 
	 * @param pParamRel
	 */
	public static DanDate getRelativStichtag(final String pParamRel) throws Exception {
		final DanDate lNow = DanProgram.getActivatedProgram().getUhrHandler().getTime();
		final String lRelativ = System.getProperty(pParamRel);
		final ArrayList<String> lSplit = DanUtil.split(lRelativ, ";");
		if (DanUtil.isNotEmpty(lSplit)) {
			final String lPeriod = lSplit.get(0);
			// An unknown single word falls through to the size check below and fails with "falsche
			// anzahl parameter".
			if (1 == lSplit.size()) {
				if ("heute".equalsIgnoreCase(lPeriod)) {
					return lNow;
				} else if ("gestern".equalsIgnoreCase(lPeriod)) {
					return lNow.getPreviousDay();
				} else if ("vorgestern".equalsIgnoreCase(lPeriod)) {
					return lNow.getPreviousDay(2);
				}

			}
			if (2 == lSplit.size()) {
				// Only "tag" allows an offset. For example, "tag;-3" gives the moment three days
				// before now.
				final int lStart = Integer.parseInt(lSplit.get(1));
				if ("tag".equalsIgnoreCase(lPeriod)) {
					return lNow.getNextDay(lStart);
				} else {
					throw new Exception("Problem mit Stichtag (unbekannte <periode>): [" + lPeriod + "]");
				}
			} else {
				throw new Exception("Problem mit Stichtag (falsche anzahl parameter): [" + lRelativ + "]");
			}
		} else {
			throw new Exception("Problem mit Stichtag (nichts eingegeben): [" + lRelativ + "]");
		}
	}

	/**
	 * Parses the date by length: exactly eight characters are read as yyyyMMdd (e.g. 20111130),
	 * anything else as dd.MM.yyyy (e.g. 30.11.2011).
	 */
	public static DanDate getDatum(final String pDateName, final DanDate pDefault) {
		try {
			final String lDate = System.getProperty(pDateName);
			if (DanUtil.isEmpty(lDate)) {
				// A missing property is thrown here only so that the catch below can turn it into
				// the default.
				throw new Exception("Parameter \"" + pDateName + "\" fehlt");
			} else if (8 == lDate.length()) {
				return new DanDate(lDate, "yyyyMMdd");
			} else {
				return new DanDate(lDate, "dd.MM.yyyy");
			}

		} catch (Exception lLEx) {
			// The property is read again to tell a missing value, which returns pDefault, from an
			// unparsable one, which becomes an IllegalArgumentException carrying the parse error.
			if (DanUtil.isEmpty(System.getProperty(pDateName))) {
				return pDefault;
			}
			throw new IllegalArgumentException("Parameter \"" + pDateName + "\" enthaelt kein gueltiges Datum", lLEx);
		}
	}
	
	/**
	 * Each bound may be relative or absolute. Von is widened to the start of its day and bis to
	 * the end of its day, a missing side stays null, and pDefault is returned only when both are
	 * missing.
	 */
	public static ZeitPeriode getFilterZeitPeriode2(final String pTagVon, final String pTagBis, final ZeitPeriode pDefault) {
		final DanDate lVon = readFilterZeitPeriode2Tag(pTagVon);
		final DanDate lBis = readFilterZeitPeriode2Tag(pTagBis);
		
		if (null == lVon && null == lBis) {
			return pDefault;
		} else {
			return new ZeitPeriode(
					(null != lVon)  ?   lVon.getStartOfDay()  :  null, 
					(null != lBis)  ?   lBis.getEndOfDay()  :  null );
		}
	}
	/**
	 * The same property name is tried as a relative Stichtag first, and any failure there is
	 * swallowed. For example, "20111130" fails the relative parse because it is one unknown word,
	 * and is then parsed as an absolute date. A missing value gives null, and an invalid date
	 * still throws.
	 */
	public static DanDate readFilterZeitPeriode2Tag(final String pTag) {
		DanDate lStichtag = null;
		try {
			lStichtag = getRelativStichtag(pTag);
		} catch (Exception lEx) {
			lStichtag = null;
		}
		if (null != lStichtag) {
			return lStichtag;
		} else {
			return getDatum(pTag, null);
		}
	}

	// ################################################################
	// ExcelExportContainer Helper -01 - Def
	// ################################################################

	protected static final String fPATH = "path";
	protected static final String fDATEINAME = "dateiname";
	protected static final String fDATUMFORMAT = "datumformat";
	public static final String fDATUMFORMAT_DEFAULT = "yyyyMMdd";
	protected static final String fTRENNZEICHEN = "trennzeichen";
	protected static final String fDEZIMAL = "dezimal";
	/**
	 * Read directly in buildExcelExportContainer, independent of the builder's property names.
	 */
	protected static final String fSTR_HOCHKOMMA = "str_hochkomma";
	
	// -------------------------------------------------------- Extra Prop
	
	public static String getExtraProp(final String pValue, final String pDefault) {
		String lProperty = System.getProperty(pValue);
		if (DanUtil.isEmpty(lProperty)) {
			return pDefault;
		} else {
			return lProperty;
		}
	}
	
	// -------------------------------------------------------- helper
	
	public static ExcelExportContainer buildExcelExportContainer(final String pFilenameDefault) throws DanValidationException {
		final SchnittstelleUtilExportContainerBuilder lBuilder = new SchnittstelleUtilExportContainerBuilder(pFilenameDefault);
		return buildExcelExportContainer(lBuilder);
	}
	
	public static ExcelExportContainer buildExcelExportContainer(final String pPathnameDefault, final String pFilenameDefault) throws DanValidationException {
		final SchnittstelleUtilExportContainerBuilder lBuilder = new SchnittstelleUtilExportContainerBuilder(pFilenameDefault);
		lBuilder.setPathnameDefault(pPathnameDefault);
		return buildExcelExportContainer(lBuilder);
	}
	
	/**
	 * With a stream, no path, file name or date format is read; the output goes to the stream.
	 */
	public static ExcelExportContainer buildExcelExportContainer(final OutputStream pOut) throws DanValidationException {
		final SchnittstelleUtilExportContainerBuilder lBuilder = new SchnittstelleUtilExportContainerBuilder(pOut);
		return buildExcelExportContainer(lBuilder);
	}
	
	/**
	 * Baut den Export-Container aus den Angaben des Builders und den System-Properties.
	 */
	public static ExcelExportContainer buildExcelExportContainer(final SchnittstelleUtilExportContainerBuilder pBuilder) throws DanValidationException {
		// The builder supplies only the property names; the values come from system properties.
		final String lTrennzeichen;
		{
			final String lTemp = System.getProperty(pBuilder.getTrenn());
			if (DanUtil.isEmpty(lTemp)) {
				// The default separator is ";". The word "tab", in any case, maps to a tab
				// character. Any other value is used verbatim, even if it is longer than one
				// character.
				lTrennzeichen = ";";	
			} else if ("tab".equalsIgnoreCase(lTemp)) {
				lTrennzeichen = "\t";
			} else {
				lTrennzeichen = lTemp;
			}
		}

		final String lDezimal;
		{
			final String lTemp = System.getProperty(pBuilder.getDez());
			if (DanUtil.isEmpty(lTemp)) {
				lDezimal = ",";
			} else {
				lDezimal = lTemp;	
			}
		}

		final ExcelExportContainer lExport;
		// Without an output stream a file is built from path, file name and a formatted date.
		if (null == pBuilder.getOut()) {
			final File lPath;
			{
				final String lPathString = System.getProperty(pBuilder.getPath());
				// The path property, or else the builder default, is validated and created if
				// needed by checkPath.
				lPath = checkPath(lPathString, pBuilder.getPath(), pBuilder.getPathnameDefault());
			}

			final String lDateiname;
			{
				final String lTemp = System.getProperty(pBuilder.getFilename());
				if (DanUtil.isEmpty(lTemp)) {
					lDateiname = pBuilder.getFilenameDefault();
				} else {
					lDateiname = lTemp;
				}
			}

			final String lDateFormat;
			{
				final String lTemp = System.getProperty(pBuilder.getDateFormat());
				if (DanUtil.isEmpty(lTemp)) {
					lDateFormat = pBuilder.getDateFormatDefault();
				} else {
					lDateFormat = lTemp;
				}
			}

			final String lDateString;
			{
				// The builder's date is used if set, otherwise the current time from Uhr.
				DanDate lTime = pBuilder.getDate();
				if (null == lTime) {
					lTime = Uhr.getTime();
				}
				// The pattern comes from a property. An invalid pattern makes SimpleDateFormat
				// throw IllegalArgumentException, not DanValidationException.
				final SimpleDateFormat lDateformat = new SimpleDateFormat(lDateFormat);
				lDateString = lDateformat.format(lTime.getDate());
			}

			// wird z.B.:
			// <pfad>\<dateiname>_20111130.csv
			lExport = new ExcelExportContainer(new File(lPath, lDateiname + "_" + lDateString + ".csv"), lTrennzeichen, lDezimal);
		} else {
			lExport = new ExcelExportContainer(pBuilder.getOut(), lTrennzeichen, lDezimal);
		}

		// Applies to both the file and the stream container. Only the value "true", in any case,
		// enables quoting; otherwise the container keeps its own setting.
		final boolean lStrHochkomma = "true".equalsIgnoreCase(System.getProperty(SchnittstelleUtil.fSTR_HOCHKOMMA));
		if (lStrHochkomma) {
			lExport.setHochkommaFuerStrings(Boolean.TRUE);
		}

		return lExport;
	}

	/**
	 * Legt das Verzeichnis bei Bedarf an und prueft, ob es ein Verzeichnis ist.
	 * 
	 * @param pPath
	 * @param pString
	 * @param pPathnameDefault
	 */
	public static File checkPath(final String pPath, final String pString, final String pPathnameDefault ) throws DanValidationException {

		final String lPath;
		{
			final String lTemp = pPath;
			// pString is used only to name the missing property in the error message.
			if (DanUtil.isEmpty(lTemp)) {
				lPath = pPathnameDefault;
			} else {
				lPath = lTemp;
			}
		}

		if (DanUtil.isEmpty(lPath)) {
			throw new DanValidationException("Es wurde kein Export Pfad als Parameter \"-D" + pString + "=<Pfad>\" übergeben.");
		}

		final File lFile = new File(lPath);
		if (!lFile.exists()) {
			// The result of mkdirs is not checked directly. The re-check below catches a failed
			// creation, as well as a path that exists as a plain file.
			lFile.mkdirs();
		}
		if (!lFile.exists() || !lFile.isDirectory()) {
			throw new DanValidationException("Der Pfad \"" + lPath + "\" konnte nicht gefunden werden.");
		} else {
			return lFile;
		}
	}
	

	public static ArrayList <Mandant> queryMandantList() throws Exception {
		// All Mandants are sorted by MAND_BEZEICHNUNG, which sets the order in which doWork visits
		// them.
		ArrayList<Mandant> lMandantList = BusinessObjectUtil.queryAll(Mandant.class);
		BusinessObjectFieldsComparator lCompare = new BusinessObjectFieldsComparator();
		lCompare.addColumn(new BusinessObjectFieldsDefinition("MAND_BEZEICHNUNG"));
		Collections.sort(lMandantList, lCompare);
		return lMandantList;
	}
	
	// ################################################################
	// Worker  Mandant Loop
	// ################################################################

	public static abstract class SchnittstelleWorkerMandantDefault implements SchnittstelleWorkerMandant {
		/**
		 * Defaults for a Mandant worker: no period, and init and finish do nothing.
		 */
		public DanDate getVon() {
			return null;
		}
		public DanDate getBis() {
			return null;
		}
		public void init() {
		}
		public void finish() throws Exception {
		}
	}


	// ################################################################
	// Worker  Klient Loop
	// ################################################################

	public static abstract class SchnittstelleWorkerKlientDefault extends SchnittstelleWorkerDefault implements SchnittstelleWorkerKlient {
		/**
		 * One container and one model are shared across every Mandant and Klient call. Rows
		 * accumulate in iExportModel and are written only once, in finish.
		 */
		protected ExcelExportContainer iExportContainer;
		protected DanRFlexibleModel iExportModel;
		protected DanRFlexibleModelDef iExportModelDef;
		
		protected int iRowNr = 0;
		
		public SchnittstelleWorkerKlientDefault(final ExcelExportContainer pExportContainer) {
			iExportContainer = pExportContainer;
		}

		
		/**
		 * Sets the period to today before building the model. That period is what the Mandant loop
		 * uses to query Bewohner. The model is null until init runs, which doWork does first.
		 */
		public void init() {
			setVonBisHeute();
			iExportModelDef = buildModelDef();
			iExportModel = new DanRFlexibleModel(iExportModelDef);
		}
		
		protected abstract DanRFlexibleModelDef buildModelDef();
		
		/**
		 * Writes the whole accumulated model in one export after all Mandants are processed.
		 */
		public void finish() throws Exception {
			SchnittstelleUtil.doExport(iExportContainer, iExportModel);
		}

		public String convertToStringOhneZeit(final DanDate pDate) {
			return SchnittstelleUtil.convertToStringOhneZeit(pDate);
		}
	}
	
	/**
	 * Returns null for a null date instead of throwing.
	 */
	public static String convertToStringOhneZeit(final DanDate pDate) {
		if (null == pDate) {
			return null;
		}
		return pDate.toDateString();
	}
	
	
	// ################################################################
	// WorkerDefault
	// ################################################################


	public static abstract class SchnittstelleWorkerDefault implements SchnittstelleWorker {
		private DanDate iVon;
		private DanDate iBis;

		public SchnittstelleWorkerDefault setVonBis(final DanDate pVon, final DanDate pBis) {
			setVon(pVon);
			setBis(pBis);
			return this;
		}
		public SchnittstelleWorkerDefault setVonBisHeute() {
			// Starts at midnight today, and bis is the next midnight, exclusive. For example,
			// 30.11 at 14:00 gives von 30.11 00:00 and bis 01.12 00:00.
			final DanDate lVon = DanProgram.getActivatedProgram().getUhrHandler().getTime().getStartOfDay();
			setVon(lVon);
			setBis(lVon.getNextDay());	// ist ok!!! bis ist immer exclusive!!!
			return this;
		}
		
		public void setVon(DanDate pVon) {
			iVon = pVon;
		}
		public DanDate getVon() {
			return iVon;
		}
		
		public void setBis(DanDate pBis) {
			iBis = pBis;
		}
		public DanDate getBis() {
			return iBis;
		}
	}
	
	
	// ################################################################
	// Loop Mandant 
	// ################################################################

	public static class SchnittstelleWorkerMandantLoopKlients extends SchnittstelleWorkerDefault implements SchnittstelleWorkerMandant {
		/**
		 * The wrapped worker receives each Bewohner. This wrapper's own von and bis are not used
		 * for the query.
		 */
		private SchnittstelleWorkerKlient iKlientWorker;
		private String[] iExtraWantedColumns;
		
		public SchnittstelleWorkerMandantLoopKlients(final SchnittstelleWorkerKlient pKlientWorker, final String ... pExtraWantedColumns) {
			iKlientWorker = pKlientWorker;
			iExtraWantedColumns = pExtraWantedColumns;
		}
		
		protected SchnittstelleWorkerKlient getKlientWorker() {
			return iKlientWorker;
		}
		protected String[] getExtraWantedColumns() {
			return iExtraWantedColumns;
		}

		
		/**
		 * Delegates init so that the Klient worker's period is set before the first Bewohner
		 * query.
		 */
		public void init() {
			iKlientWorker.init();
		}

		/**
		 * Handles only the connection's current Mandant, which the Mandant loop sets before each
		 * call.
		 */
		public void doWork(DanConnection pDanConnection) throws Exception {
			for (Bewohner lKlient : getKlientListForMandant(pDanConnection)) {
				getKlientWorker().doWork(pDanConnection, lKlient);
			}
		}
		
		public void finish() throws Exception {
			getKlientWorker().finish();
		}


		protected ArrayList<Bewohner> getKlientListForMandant(final DanConnection pDanConnection) throws Exception {
			// Looks up the module by key, casts it, and queries the Bewohner admitted in the
			// Klient worker's von/bis window, adding the extra requested columns.
			return ((DanModuleRegister.WBModuleVSoft) DanModule.getHandler().find("MODULE_VSOFT")).getNursingBridge().queryAufgenommeneBewohner(
																							pDanConnection.getCurrentMandant(), 
																							getKlientWorker().getVon(), 
																							getKlientWorker().getBis(), 
																							getExtraWantedColumns());
		}
		
		
	}
	
	/**
	 * Wraps the Klient worker in a Mandant loop, so each Mandant's admitted Bewohner are passed to
	 * it.
	 */
	public static void doWork(final DanConnection pDanConnection, final SchnittstelleWorkerKlient pWorker, final String... pExtraWantedKlientColumns) throws Exception {
		doWork(pDanConnection, new SchnittstelleWorkerMandantLoopKlients(pWorker, pExtraWantedKlientColumns));
	}

	/**
	 * If doWork throws for one Mandant, the loop stops and finish is not called. After the loop
	 * the connection keeps the last Mandant as current.
	 */
	public static void doWork(final DanConnection pDanConnection, final SchnittstelleWorkerMandant pWorker) throws Exception {
		pWorker.init();
		for (Mandant lMandant : queryMandantList()) {
			pDanConnection.setCurrentMandant(lMandant);
			pWorker.doWork(pDanConnection);
		}
		pWorker.finish();
	}

	// ################################################################
	// Export Helper
	// ################################################################

	public static void doExport(final ExcelExportContainer pExport, final DanRModel pData) throws Exception {
		// Uses DanReportExportUtil's simple export to write the model to the container.
		new DanReportExportUtil().simpleExport(pData, pExport);
	}

}
