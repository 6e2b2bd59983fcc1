/*
 * Imports CSV files from the directory named by the system property "path" into business objects
 * through subclass-supplied readers and line readers. doWork waits, lists the eligible files and
 * passes each one through error handling, reading and deletion in that order. Column definitions
 * (Spalte) register in a list and map shared by all files, and each header line binds them to
 * positions again. Line readers turn cell values into typed values or look up business objects
 * within the current mandant. A file with any recorded error is kept, and its error log, written
 * beside it, keeps it out of later runs.
 */
package dan.util.schnittstelleImport;

import dan.application.Application;
import dan.controlling.errorInfoHandling.ErrorHandling;
import dan.database.DanConnection;
import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.SQLKeyWords;
import dan.database.metaData.ColumnDescription;
import dan.exceptionHandling.DanDateException;
import dan.exceptionHandling.DanValidationException;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.TransactionHandler;
import dan.util.CSVReader;
import dan.util.DanDate;
import dan.util.DanUtil;
import dan.util.Money;
import dan.util.Prozentsatz;
import dan.util.logging.DanLogger;
import dan.util.schnittstelle.Schnittstelle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Liest CSV Dateien aus dem Import Verzeichnis (Systemeigenschaft "path").
 * Die erste Zeile ist der Kopf, daraus werden die Spalten zugeordnet; jede weitere Zeile
 * wird von einem ImportLineReader verarbeitet. Fehler werden in eine gleichnamige Log Datei geschrieben.
 */
public abstract class ImportAbstract_Schnittstelle implements Schnittstelle, SQLKeyWords {

	/**
	 * Set through setDanConnection; query, queryAll and getValueMoney use it, so it must be set
	 * before doWork runs.
	 */
	protected
	DanConnection iDanConnection;

	/**
	 * Called once per file, so each file gets a new reader whose header starts out unset.
	 */
	abstract protected
	ImportFileReader buildFileReader(String pFileName, ArrayList<String> pFehlerList);

	abstract protected
	Charset getCharsetForFile(String pFileName);

	/**
	 * Auf diesem Stream kann Java Code ausgeführt werden bevor die Datei (CSV) gelesen wird.
	 */
	protected
	InputStream buildPreParser(InputStream pInput){
		return pInput;
	};

	/**
	 * Builds the 26 single-letter names "A" to "Z", in order, as the digits for the spreadsheet
	 * column name conversions.
	 */
	protected static
	ArrayList<String> buildSingleExcellList() {
		ArrayList<String> lList = new ArrayList<String>();
		for (int i = 0; i < 26; i++){
			lList.add(Character.toString((char)('A' + i)));
		}
		return lList;
	}

	/**
	 * Converts a spreadsheet column name to a zero-based number, reading letters from the right,
	 * e.g. "B" gives 1 and "BA" gives 52*1 + 0 = 52. Any character outside "A" to "Z", including
	 * lowercase, gives -1.
	 */
	private
	static int getSpalteNrExcel(String pSpalteName) {
		ArrayList<String> lList = buildSingleExcellList();
		int lPosition = 0;
		int lZahlNr = 0;
		for(int i = pSpalteName.length() - 1; i >= 0; i--){
			String lChar = pSpalteName.substring(i, i + 1);
			int lIndexOf = lList.indexOf(lChar);
			if (lIndexOf==-1){
				return -1;
			} else {
				if (lZahlNr>0){
					lPosition += Math.round(Math.pow((lIndexOf+1)*lList.size()/*26=Anzahl*/, lZahlNr));
				} else { if (lZahlNr==0){
					lPosition += lIndexOf;
				}}
				lZahlNr++;
			}
		}
		return lPosition;
	}
	private
	static String getSpalteNrExcel(int pSpalteNr) {
		if (pSpalteNr<0){
			return "-1";
		}
		ArrayList<String> lList = buildSingleExcellList();
		int lCount = 0;
		// Spalten mit einem Buchstaben
		for (int i = 0; i < lList.size(); i++){
			if (lCount==pSpalteNr){
				return lList.get(i);
			}
			lCount++;
		}
		// Spalten mit zwei Buchstaben
		for (int j = 0; j < lList.size(); j++){
			for (int i = 0; i < lList.size(); i++){
				if (lCount==pSpalteNr){
					return lList.get(j)+lList.get(i);
				}
				lCount++;
			}
		}
		// Spalten mit drei Buchstaben
		for (int k = 0; k < lList.size(); k++){
			for (int j = 0; j < lList.size(); j++){
				for (int i = 0; i < lList.size(); i++){
					if (lCount==pSpalteNr){
						return lList.get(k)+lList.get(j)+lList.get(i);
					}
					lCount++;
				}
			}
		}
		return null;
	}

	@Override
	public
	String getUtilityName() {
		return getClass().getName();
	}

	@Override
	public
	void setDanConnection(DanConnection pDanConnection) {
		iDanConnection = pDanConnection;
	}

	/**
	 * sleep time before reading the files
	 */
	protected
	long getSleepTime(){
		// Milliseconds that doWork waits before listing the import directory.
		return 5000;
	}

	protected
	char getCsvSeparator() {
		return ';';
	}
	private
	String getCsvSeparatorString() {
		return Character.toString(getCsvSeparator());
	}

	private
	String getFilenameLog(String pFileName) {
		// Drops the last four characters, the ".csv" the file filter requires, e.g. "data.csv"
		// becomes "data.log".
		return pFileName.substring(0, pFileName.length() - 4) + ".log";
	}

	private
	File[] readFilePath() throws Exception {
		// No default is passed, so a missing or empty "path" property fails with a validation
		// exception.
		File lPath = checkImportPath(System.getProperty("path"), "path", null);
		DanLogger.getLogger().info("Prüfe Verzeichnis: " + lPath.getCanonicalPath());

		return lPath.listFiles(new FilenameFilter() {
			public
			boolean accept(File pDir, String pName) {
				File lFile = new File(pDir, pName);
				// Accepts only readable regular files ending in ".csv", in any case, that have no
				// log file beside them.
				return lFile.isFile() && lFile.canRead() &&
						lFile.getName().toLowerCase().endsWith(".csv") &&
						checkLog(lFile);
			}

			private
			boolean checkLog(File pFile) {
				boolean lLogExists;
				try {
					lLogExists = new File(getFilenameLog(pFile.getCanonicalPath())).exists();
					if (lLogExists){
						DanLogger.getLogger().error("File \"" + pFile.getCanonicalPath() + "\" nicht bearbeiten, es ist ein gleichnamige Log Datei da.");
					}
				} catch (Exception pEx) {
					// If the log path cannot be resolved, the file is accepted rather than
					// skipped.
					return true;
				}
				return !lLogExists;
			}
		});
	}

	private
	File checkImportPath(String pPath, String pString, String pPathnameDefault) throws Exception {
		String lPath = pPath;
		// pString is used only in the message that names the missing -D parameter.
		if (DanUtil.isEmpty(lPath)) {
			lPath = pPathnameDefault;
		}
		if (DanUtil.isEmpty(lPath)) {
			throw new DanValidationException("Es wurde kein Import Pfad als Parameter \"-D" + pString + "=<Pfad>\" übergeben.");
		} else {
			File lFile = new File(lPath);
			if (!lFile.exists() || !lFile.isDirectory()) {
				throw new DanValidationException("Der Pfad \"" + lPath + "\" konnte nicht gefunden werden.");
			} else {
				return lFile;
			}
		}
	}

	private final
	String FEHLER_PRE = "ERROR: ";
	protected
	void addFehler(ArrayList<String> pFehlerList, List<String> pFields, String pMessage){
		DanLogger.getLogger().error(pMessage);
		if (DanUtil.isNotEmpty(pFields)){
			ArrayList<String> lFields = new ArrayList<String>();
			String lCsvSeparatorString = getCsvSeparatorString();
			for (String lField : pFields){
				if (lField.indexOf(lCsvSeparatorString)!=-1){
					lField = '"' + lField + '"';
				}
				lFields.add(lField);
			}

			pFehlerList.add(DanUtil.append(lCsvSeparatorString, lFields));
		} else {
			pFehlerList.add("Probleme bei Zeilen lesen ");
		}
		pFehlerList.add(FEHLER_PRE + pMessage);
		pFehlerList.add("");
	}
	protected
	void addFehler(ArrayList<String> pFehlerList, String pMessage){
		pFehlerList.add(FEHLER_PRE + pMessage);
		DanLogger.getLogger().error(pMessage);
	}

	@Override
	public
	void doWork() throws Exception {
		Thread.sleep(getSleepTime());

		File[] lListFiles = readFilePath();

		// Files are handled one after another; each gets its own error list and log.
		for (File lFile : lListFiles) {
			String lDateiname = lFile.getCanonicalPath();
			readDatenAbstract2FehlerHandling(lDateiname);
		}
	}

	private
	void readDatenAbstract2FehlerHandling(String pFileName) throws Exception {
		ArrayList<String> lFehlerList = new ArrayList<String>();
		// Exceptions are caught here so that one file's failure, including the deliberate one when
		// errors were recorded, does not stop the remaining files.
		try {
			readDatenAbstract3mitLoeschen(pFileName, lFehlerList);

			// Reached only when no exception was raised, i.e. for files read without errors. Usage
			// counts are not reset, so they add up across files.
			iSpalteList.stream().forEach(pSpalte -> pSpalte.checkSpalteNutzung());
		} catch (Exception pEx) {
			ErrorHandling.printStackTraceOfException(pEx);
		}
		if (DanUtil.isNotEmpty(lFehlerList)) {
			// The log is written only if errors exist. Its presence then makes the file filter
			// skip this CSV on later runs.
			DanUtil.writeFile(getFilenameLog(pFileName), lFehlerList);
		}
	}

	private
	void readDatenAbstract3mitLoeschen(String pFileName, ArrayList<String> pFehlerList) throws Exception {
		// Throws when any error was recorded, so the file is deleted only after an error-free
		// read.
		readDatenAbstract4csvReader(pFileName, pFehlerList);

		// Datei löschen
		new File(pFileName).delete();
		if (new File(pFileName).isFile()){
			// A failed deletion is recorded so that a log is written and the undeleted file is not
			// imported again.
			addFehler(pFehlerList, null, "Die Datei konnte nicht gelöscht werden: \"" + pFileName + "\"");
		}
	}

	protected
	void readDatenAbstract4csvReader(String pFileName, ArrayList<String> pFehlerList) throws Exception {
		DanLogger.getLogger().info("Datei lesen: " + pFileName);
		// The reader is built before the stream is opened and receives the same error list that
		// the line handlers fill.
		ImportFileReader lFileReader = buildFileReader(pFileName, pFehlerList);
		InputStream lIn = new FileInputStream(pFileName);
		try {
			// The subclass pre-parser sees the buffered raw bytes before they are decoded with the
			// file's charset.
			InputStreamReader lInputForCsvReader = new InputStreamReader(buildPreParser(new BufferedInputStream(lIn)), getCharsetForFile(pFileName));
			CSVReader lCsvReader = new CSVReader(false, getCsvSeparator(), lInputForCsvReader);
			while (lCsvReader.hasNext()){
				List<String> lFields = null;
				try {
					// If next() itself fails, lFields stays null and the error entry uses the
					// placeholder text instead of the line.
					lFields = new ArrayList<String>(lCsvReader.next());
					lFileReader.readLine(lFields);
				} catch (Exception pEx) {
					ErrorHandling.printStackTraceOfException(pEx);
					// A failing line is recorded and skipped; reading continues with the next
					// line.
					addFehler(pFehlerList, lFields, "Die Zeile wurde nicht angelegt: " + pEx.getMessage());
				}
			}
		} finally {
			// Closes the file before the error check, so the deletion afterwards is not blocked by
			// an open stream.
			lIn.close();
		}
		// bei Fehlern wird die Datei nicht gelöscht
		if (DanUtil.isNotEmpty(pFehlerList)) {
			throw new Exception("Es gibt Fehler im Datei");
		}
	}

	protected
	abstract
	class ImportFileReader {
		protected
		String iFileName;
		protected
		ArrayList<String> iFehlerList;

		public
		ImportFileReader(String pFileName, ArrayList<String> pFehlerList) {
			iFileName = pFileName;
			iFehlerList = pFehlerList;
		}

		protected
		List<String> iKopf;

		/**
		 * The first line received is taken as the header; every later line goes to a new line
		 * reader.
		 */
		protected
		void readLine(List<String> pFields) throws Exception {
			if (iKopf==null){
				iKopf = pFields;
				// Kopf wird gelesen
				// FEHLER -Prüfen: Spalten die nicht gefunden werden können
				iSpalteList.stream().forEach(pSpalte -> pSpalte.iColumnNr = -1);
				for (int i = 0; i < iKopf.size(); i++){
					// Header names are lowercased to match the lowercased Spalte names; header
					// cells without a Spalte are ignored.
					String lColumnName = getSpalteColumnName(iKopf.get(i));
					Spalte lColumn = iSpalteMap.get(lColumnName);
					if (lColumn!=null){
						lColumn.setColumnNr(i);
					}
				}
				// Any Spalte whose name is absent from the header adds an error, which later keeps
				// the file from being deleted.
				iSpalteList.stream().forEach(pSpalte -> pSpalte.checkSpalte(iFehlerList));
				if (Application.isDeveloper()){
					DanLogger.getLogger().error("Active Anzahl spalten: " + iSpalteMap.values().size());
				}
			} else {
				readLineDetail(pFields);
			}
		}

		protected
		void readLineDetail(List<String> pFields) throws Exception {
			buildLineReader(pFields).readLineDetail();
		}

		abstract protected
		ImportLineReader buildLineReader(List<String> pFields);

		public
		abstract
		class ImportLineReader {
			protected
			List<String> iFields;

			public
			ImportLineReader(List<String> pFields) {
				iFields = pFields;
			}

			protected
			<E extends BusinessObject> E doMapping(Spalte pSpalte, Class<E> pBoClass, String pColumnName) throws Exception {
				String lValue = getValue(pSpalte);

				if (!DanUtil.isEmpty(lValue)){
					E lBO = query(pBoClass, pColumnName, lValue);
					if (lBO != null){
						return lBO;
					} else {
						addFehlerMappingNichtGefunden(pBoClass, pSpalte, lValue);
					}
				}
				return null;
			}
			protected
			<E extends BusinessObject> void doMapping(Spalte pSpalte, Class<E> pBoClass, String pColumnName, BusinessObject pTargetBO, String pTargetColumnName) throws Exception {
				pTargetBO.setValue(pTargetColumnName, doMapping(pSpalte, pBoClass, pColumnName));
			}
			public
			void addFehler(String pMessage) {
				ImportAbstract_Schnittstelle.this.addFehler(iFehlerList, iFields, pMessage);
			}
			public
			void addFehlerFeldFehlt(String pBO, Spalte pFeld) {
				addFehler("Für der BO \"" + pBO + "\" ist keine \"" + pFeld + "\" eingegeben.");
			}
			public
			void addFehlerMappingNichtGefunden(Class<? extends BusinessObject> pBoClass, Spalte pFeld, String pValue) {
				addFehler("Kein BO \"" + pBoClass.getSimpleName() + "\" für \"" + pFeld + "\" nicht gefunden: \"" + pValue + "\"");
			}

			protected
			String getValue(Spalte pSpalte) {
				return getValueInternal(iFields, pSpalte);
			}
			protected
			Boolean getValueBoolean(Spalte pColumnName) {
				String lValue = getValue(pColumnName);
				if (DanUtil.isEmpty(lValue)){
					return null;
				}
				lValue = lValue.toLowerCase();
				if ("ja".equals(lValue)){
					return Boolean.TRUE;
				} else if ("nein".equals(lValue)) {
					return Boolean.FALSE;
				}
				return null;
			}
			protected
			DanDate getValueDanDate(Spalte pColumnName) {
				try {
					String lValue = getValue(pColumnName);
					if (DanUtil.isEmpty(lValue)){
						return null;
					}
					return new DanDate(lValue, "dd.MM.yyyy");
				} catch (DanDateException pEx){
					addFehler("Ungültiges Datum in \"" + pColumnName + "\": " + pEx.getMessage());
					return null;
				}
			}
			protected
			Long getValueLong(Spalte pColumnName) {
				try {
					String lValue = getValue(pColumnName);
					if (DanUtil.isEmpty(lValue)){
						return null;
					}
					return new Long(lValue.trim());
				} catch (Exception pEx){
					addFehler("Ungültige Zahl in \"" + pColumnName + "\": " + pEx.getMessage());
					return null;
				}
			}
			protected
			Prozentsatz getValueProzenzsatz(Spalte pColumnName) {
				try {
					Double lDouble = getValueDouble(pColumnName);
					if (lDouble==null){
						return null;
					}
					return new Prozentsatz(lDouble);
				} catch (Exception pEx){
					return null;
				}
			}
			protected
			Money getValueMoney(Spalte pColumnName) {
				try {
					Double lDouble = getValueDouble(pColumnName);
					if (lDouble==null){
						return null;
					}
					return new Money(new BigDecimal(lDouble), iDanConnection.getHauswaehrung());
				} catch (Exception pEx){
					return null;
				}
			}
			protected
			Double getValueDouble(Spalte pColumnName) {
				try {
					String lValue = getValue(pColumnName);
					if (DanUtil.isEmpty(lValue)){
						return null;
					}
					return new Double(DanUtil.replaceAll(lValue.trim(), ",", "."));
				} catch (Exception pEx){
					addFehler("Ungültige Zahl in \"" + pColumnName + "\": " + pEx.getMessage());
					return null;
				}
			}

			abstract
			protected
			void readLineDetail() throws Exception;

			protected
			void readLineDetailData(ArrayList<Supplier<ReadImportDetailData>> pDetailImportList) {
				for (Supplier<ReadImportDetailData> lDetailImportSupplier : pDetailImportList){
					try {
						ReadImportDetailData lDetailData = lDetailImportSupplier.get();
						lDetailData.doImport();
						// List-based detail data saves its collected objects only after its
						// doImport completed without an exception.
						if (lDetailData instanceof ReadImportDetailDataBOList){
							((ReadImportDetailDataBOList) lDetailData).save();
						}
					} catch (Exception pEx) {
						ErrorHandling.printStackTraceOfException(pEx);
						addFehler(pEx.getMessage());
					}
				}
			}

			protected
			abstract
			class ReadImportDetailDataBOList implements ReadImportDetailData {
				private
				ArrayList<BusinessObject> iSaveList = new ArrayList<BusinessObject>();
				protected
				void addBO(BusinessObject pBO){
					iSaveList.add(pBO);
				}
				protected
				void save() throws Exception {
					if (DanUtil.isNotEmpty(iSaveList)){
						TransactionHandler.save(iSaveList);
					}
				}

				protected
				<E extends BusinessObject> E doMappingOderNeuAnlegen(Spalte pSpalte, Class<E> pBoClass, String pColumnName, Function<String, E> pNewBO) throws Exception {
					return doMappingOderNeuAnlegen(getValue(pSpalte), pBoClass, pColumnName, pNewBO);
				}
				protected
				<E extends BusinessObject> E doMappingOderNeuAnlegen(String pValue, Class<E> pBoClass, String pColumnName, Function<String, E> pNewBO) throws Exception {
					if (!DanUtil.isEmpty(pValue)){
						E lBO = query(pBoClass, pColumnName, pValue);
						if (lBO == null){
							lBO = pNewBO.apply(pValue);
							addBO(lBO);
						}
						return lBO;
					}
					return null;
				}

				protected
				<E extends BusinessObject> void doMappingOderNeuAnlegen(Spalte pSpalte, Class<E> pBoClass, String pColumnName, Function<String, E> pNewBO, BusinessObject pTargetBO, String pTargetColumnName) throws Exception {
					pTargetBO.setValue(pTargetColumnName, doMappingOderNeuAnlegen(pSpalte, pBoClass, pColumnName, pNewBO));
				}
				protected
				<E extends BusinessObject> void doMappingOderNeuAnlegen(String pValue, Class<E> pBoClass, String pColumnName, Function<String, E> pNewBO, BusinessObject pTargetBO, String pTargetColumnName) throws Exception {
					pTargetBO.setValue(pTargetColumnName, doMappingOderNeuAnlegen(pValue, pBoClass, pColumnName, pNewBO));
				}
			}

		}

	}

	protected
	<E extends BusinessObject> E query(Class<E> pBoClass, String pColumnName, String pValue) throws Exception {
		DatabaseFormatter lFormat = iDanConnection.getDatabaseFormatter();
		ColumnDescription lColumn = BusinessObject.getTableDescription(pBoClass).getColumn(pColumnName);
		return query(pBoClass, lFormat.formatWhereString(lColumn, pValue));
	}
	protected
	<E extends BusinessObject> E query(Class<E> pBoClass, String pWhere) throws Exception {
		ArrayList<E> lResult = queryAll(pBoClass, pWhere);
		// No match gives null; more than one match throws, naming the class and the condition.
		if (DanUtil.isEmpty(lResult)){
			return null;
		} else if (lResult.size()>1){
			throw new DanValidationException("Mehrere BO \"" + pBoClass.getSimpleName() + "\" gefunden: " + pWhere);
		} else {
			return lResult.get(0);
		}
	}
	protected
	<E extends BusinessObject> ArrayList<E> queryAll(Class<E> pBoClass, String pWhere) throws Exception {
		QueryDefinition lQuery = new QueryDefinition(pBoClass);
		// Every lookup is limited to the current mandant by putting its condition before the given
		// one.
		lQuery.setWhereClause(iDanConnection.getDatabaseFormatter().formatWhereCurrentMandant(pBoClass) + " AND " + pWhere);
		return lQuery.executeQuery(iDanConnection);
	}

	protected
	String getValueInternal(List<String> pFields, Spalte pSpalte) {
		try {
			int lColumnNr = pSpalte.getColumnNr();
			if (lColumnNr==-1){
				return null;
			}
			String lValue = pFields.get(lColumnNr);
			if (!DanUtil.isEmpty(lValue)){
				return lValue;
			}
			return null;
		} catch (Exception pEx){
			return null;
		}
	}

	private
	static String getSpalteColumnName(String pColumnName) {
		if (pColumnName==null){
			return null;
		}
		return pColumnName.toLowerCase();
	}

	protected
	class Spalte {
		private final
		String iColumnName;
		private
		int iColumnNr = -1;
		// zählt die Zugriffe über getColumnNr, um nicht genutzte Spalten zu melden
		private
		int iSpalteBenutzt = 0;

		public
		Spalte(String pColumnName){
			iColumnName = getSpalteColumnName(pColumnName);
			iSpalteMap.put(iColumnName, this);
			iSpalteList.add(this);
		}

		public
		String getColumnName() {
			return iColumnName;
		}
		@Override
		public
		String toString(){
			return getColumnName();
		}

		public
		int getColumnNr() {
			iSpalteBenutzt++;
			return iColumnNr;
		}

		/**
		 * Nimmt die ERSTE aktive
		 * @param pColumnNr
		 */
		public
		void setColumnNr(int pColumnNr) {
			if (iColumnNr==-1){
				iColumnNr = pColumnNr;
			}
		}

		public
		void checkSpalte(ArrayList<String> pFehlerList) {
			if (iColumnNr == -1){
				String lMessage = "Predefinierte Spalte nicht im CSV gefunden: \"" + iColumnName + "\"";
				addFehler(pFehlerList, lMessage);
			}
		}
		public
		void checkSpalteNutzung() {
			// Only reported in developer mode, and never written to the error list, so it does not
			// block deletion.
			if (iSpalteBenutzt == 0){
				String lMessage = "Predefinierte Spalte nicht benutzt: \"" + iColumnName + "\" (oder wegen zu wenig testdaten nicht zur kode-stelle gekommen)";
				if (DanProgram.getActivatedProgram().getDeveloperStatus().isDeveloper()){
					DanLogger.getLogger().error(lMessage);
				}
			}
		}

	}

	/**
	 * All Spalte objects in creation order, used for resetting, checking and usage reporting.
	 */
	private
	ArrayList<Spalte> iSpalteList = new ArrayList<Spalte>();
	/**
	 * Lowercased column name to Spalte, used to bind header cells to definitions.
	 */
	private
	HashMap<String, Spalte> iSpalteMap = new HashMap<String, Spalte>();

	@FunctionalInterface
	protected
	interface ReadImportDetailData {

		void doImport() throws Exception;

	}

}
