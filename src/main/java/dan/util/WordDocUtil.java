/*
 * Mail merge on a Word template in two calls that must run in order. The first copies the template
 * to a timestamped .docx in the temp directory and returns it with a matching .csv path; that CSV
 * must exist before the second call. doExportWord reads the CSV, rewrites word/document.xml inside
 * the in-memory zip package with one filled copy of the body per record, writes the package back
 * over the same file, and opens it in Word. Merge fields are matched to CSV columns by trimmed,
 * upper-cased name.
 */
package dan.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import dan.exceptionHandling.DanValidationException;
import dan.gui.DanTempDir;

/**
 * Serienbrief mit einer Word-Vorlage (.docx/.dotx): die Vorlage wird kopiert, ihre Seriendruckfelder (MERGEFIELD)
 * werden mit den Sätzen einer CSV-Datei (Kopfzeile = Feldnamen, Trenner ";") gefüllt, je Satz eine Seite. Das
 * fertige Dokument wird anschließend in Word geöffnet.
 */
public final class WordDocUtil
{
	/**
	 * WordprocessingML namespace. Every lookup and every created element uses it, so elements from
	 * other namespaces are never matched.
	 */
	private static final String W_NS = "http://schemas.openxmlformats.org/wordprocessingml/2006/main";
	/**
	 * Zip entry holding the main body; doExportWord fails if it is missing.
	 */
	private static final String DOCUMENT_XML = "word/document.xml";
	/**
	 * Package part listing content types. It is edited so that a copied .dotx opens as a document.
	 */
	private static final String CONTENT_TYPES = "[Content_Types].xml";
	/**
	 * Instruction must start with optional spaces and MERGEFIELD in any case, followed by a quoted
	 * name that may contain spaces or the next non-space word; switches after it are ignored. For
	 * example, MERGEFIELD "Vor Name" \* MERGEFORMAT captures "Vor Name" with its quotes.
	 */
	private static final Pattern MERGEFIELD = Pattern.compile("^\\s*MERGEFIELD\\s+(\"[^\"]+\"|\\S+)", Pattern.CASE_INSENSITIVE);

	private WordDocUtil()
	{
	}

	/**
	 * Kopiert die Vorlage in das temporäre Verzeichnis.
	 *
	 * @return (Pfad des Word-Dokuments, Pfad der zugehörigen CSV-Datei)
	 */
	public static DanUtil.DanPair<String, String> copyVorlageFileAndReturnDocxAndCsvFilenames(String pVorlage) throws Exception
	{
		File lVorlage = new File(pVorlage);
		String lName = lVorlage.getName();
		// Lower-cased text after the last dot. A name without a dot gives an empty extension and
		// is rejected, which also protects the substring call on the next lines.
		String lEndung = lName.lastIndexOf('.') < 0 ? "" : lName.substring(lName.lastIndexOf('.') + 1).toLowerCase();
		if (!"docx".equals(lEndung) && !"dotx".equals(lEndung))
		{
			throw new DanValidationException("Die Vorlage \"" + pVorlage + "\" ist kein Word-Dokument (.docx oder .dotx).");
		}
		// Both output files share this base of name plus time to the second, and the copy is
		// always named .docx even for a .dotx template. Two calls in the same second produce the
		// same name, and REPLACE_EXISTING then overwrites the earlier copy.
		String lBasis = lName.substring(0, lName.lastIndexOf('.')) + "_" + Uhr.getTime().toFreeFormatString("yyyyMMdd_HHmmss");
		File lDocx = new File(DanTempDir.getInstance().getDirectory(), lBasis + ".docx");
		File lCsv = new File(DanTempDir.getInstance().getDirectory(), lBasis + ".csv");
		Files.copy(lVorlage.toPath(), lDocx.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return new DanUtil.DanPair<String, String>(lDocx.getPath(), lCsv.getPath());
	}

	/**
	 * Füllt die Seriendruckfelder des Dokuments pDocx mit den Sätzen aus pCsv und öffnet es in Word.
	 */
	public static void doExportWord(String pDocx, String pCsv) throws Exception
	{
		// The CSV is read first, so a missing or unreadable CSV fails before the document file is
		// changed.
		List<Map<String, String>> lSaetze = readCsv(pCsv);
		Map<String, byte[]> lTeile = readZip(new File(pDocx));
		byte[] lDocumentXml = lTeile.get(DOCUMENT_XML);
		if (lDocumentXml == null)
		{
			throw new DanValidationException("\"" + pDocx + "\" enthält kein Word-Dokument.");
		}
		lTeile.put(DOCUMENT_XML, merge(lDocumentXml, lSaetze));
		byte[] lContentTypes = lTeile.get(CONTENT_TYPES);
		if (lContentTypes != null)
		{
			// aus einer Dokumentvorlage (.dotx) wird ein Dokument
			lTeile.put(CONTENT_TYPES, new String(lContentTypes, StandardCharsets.UTF_8)
					.replace("wordprocessingml.template.main+xml", "wordprocessingml.document.main+xml").getBytes(StandardCharsets.UTF_8));
		}
		// Every other part is written back unchanged in its original order.
		writeZip(new File(pDocx), lTeile);
		WordApplication.getInstance().open(new File(pDocx));
	}

	private static List<Map<String, String>> readCsv(String pCsv) throws Exception
	{
		List<Map<String, String>> lSaetze = new ArrayList<Map<String, String>>();
		try (InputStream lIn = new FileInputStream(pCsv))
		{
			byte[] lBytes = lIn.readAllBytes();
			// Skips a UTF-8 byte order mark so that the first header name does not start with it
			// and still matches its field.
			int lStart = lBytes.length >= 3 && lBytes[0] == (byte)0xEF && lBytes[1] == (byte)0xBB && lBytes[2] == (byte)0xBF ? 3 : 0;
			Reader lReader = new InputStreamReader(new java.io.ByteArrayInputStream(lBytes, lStart, lBytes.length - lStart),
					StandardCharsets.UTF_8);
			CSVReader lCsvReader = new CSVReader(false, ';', lReader);
			// The first row is the header. An empty file gives an empty header and no records, and
			// merge then leaves a body with no content.
			List<String> lKopf = lCsvReader.hasNext() ? lCsvReader.next() : new ArrayList<String>();
			while (lCsvReader.hasNext())
			{
				List<String> lFelder = lCsvReader.next();
				Map<String, String> lSatz = new HashMap<String, String>();
				for (int i = 0; i < lKopf.size(); i++)
				{
					// Keys are trimmed and upper-cased to match getFeldname. A row shorter than
					// the header gets empty strings, extra columns are dropped, and a repeated
					// header name keeps the value of its last column.
					lSatz.put(lKopf.get(i).trim().toUpperCase(), i < lFelder.size() ? lFelder.get(i) : "");
				}
				lSaetze.add(lSatz);
			}
		}
		return lSaetze;
	}

	private static byte[] merge(byte[] pDocumentXml, List<Map<String, String>> pSaetze) throws Exception
	{
		DocumentBuilderFactory lFactory = DocumentBuilderFactory.newInstance();
		lFactory.setNamespaceAware(true);
		// Parsing throws if document.xml contains a DOCTYPE declaration.
		lFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document lDocument = lFactory.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(pDocumentXml));
		// Takes the first w:body; a document without one fails with a cast or null error below.
		Element lBody = (Element)lDocument.getElementsByTagNameNS(W_NS, "body").item(0);

		// Inhalt der Vorlage (ohne die Abschnittseigenschaften am Ende)
		List<Node> lInhalt = new ArrayList<Node>();
		// The section properties stay as the insertion point, so every copy lands before them.
		// Without sectPr this stays null, and insertBefore with null appends at the end instead.
		Node lSectPr = null;
		for (Node lKind = lBody.getFirstChild(); lKind != null; lKind = lKind.getNextSibling())
		{
			if (lKind instanceof Element && "sectPr".equals(lKind.getLocalName()))
			{
				lSectPr = lKind;
			}
			else
			{
				lInhalt.add(lKind);
			}
		}
		// Original content is detached and kept only as the pattern for the copies.
		for (Node lKind : lInhalt)
		{
			lBody.removeChild(lKind);
		}
		for (int lNr = 0; lNr < pSaetze.size(); lNr++)
		{
			// A page break goes between records but not before the first; three records give copy,
			// break, copy, break, copy.
			if (lNr > 0)
			{
				lBody.insertBefore(seitenumbruch(lDocument), lSectPr);
			}
			for (Node lKind : lInhalt)
			{
				// Deep clone per record, so filling one copy leaves the pattern and the other
				// copies untouched.
				Node lKopie = lKind.cloneNode(true);
				lBody.insertBefore(lKopie, lSectPr);
				// Text and other non-element nodes directly under the body are copied unfilled.
				if (lKopie instanceof Element)
				{
					fillFields((Element)lKopie, pSaetze.get(lNr));
				}
			}
		}

		ByteArrayOutputStream lOut = new ByteArrayOutputStream();
		javax.xml.transform.Transformer lTransformer = TransformerFactory.newInstance().newTransformer();
		lTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		lTransformer.transform(new DOMSource(lDocument), new StreamResult(lOut));
		return lOut.toByteArray();
	}

	private static Element seitenumbruch(Document pDocument)
	{
		// Builds w:p containing w:r containing w:br with type page, which Word renders as a page
		// break.
		Element lAbsatz = pDocument.createElementNS(W_NS, "w:p");
		Element lRun = pDocument.createElementNS(W_NS, "w:r");
		Element lBreak = pDocument.createElementNS(W_NS, "w:br");
		lBreak.setAttributeNS(W_NS, "w:type", "page");
		lRun.appendChild(lBreak);
		lAbsatz.appendChild(lRun);
		return lAbsatz;
	}

	/** @return der Feldname eines MERGEFIELD-Befehls oder null */
	private static String getFeldname(String pInstr)
	{
		Matcher lMatcher = MERGEFIELD.matcher(pInstr);
		// Quotes are removed and the name is trimmed and upper-cased, so "Vor Name" becomes VOR
		// NAME and matches the CSV key.
		return lMatcher.find() ? lMatcher.group(1).replace("\"", "").trim().toUpperCase() : null;
	}

	/** Ersetzt einfache (fldSimple) und zusammengesetzte (fldChar) Seriendruckfelder durch die Werte des Satzes. */
	private static void fillFields(Element pElement, Map<String, String> pSatz)
	{
		NodeList lSimple = pElement.getElementsByTagNameNS(W_NS, "fldSimple");
		// Iterates backwards because the NodeList is live and each replacement removes a field
		// from it; going forward would skip entries.
		for (int i = lSimple.getLength() - 1; i >= 0; i--)
		{
			Element lFeld = (Element)lSimple.item(i);
			String lName = getFeldname(lFeld.getAttributeNS(W_NS, "instr"));
			if (lName != null)
			{
				// The first run inside the field supplies the formatting; without one the new run
				// carries no run properties.
				Element lRunVorlage = (Element)lFeld.getElementsByTagNameNS(W_NS, "r").item(0);
				// A name missing from the record gives null from get, which textRun turns into an
				// empty text.
				lFeld.getParentNode().replaceChild(textRun(lFeld.getOwnerDocument(), lRunVorlage, pSatz.get(lName)), lFeld);
			}
		}

		// zusammengesetzte Felder: begin - instrText - separate - Ergebnis - end, je in eigenen Runs
		NodeList lRunListe = pElement.getElementsByTagNameNS(W_NS, "r");
		// Runs are copied into a list because the loop below removes runs, and a live NodeList
		// would shift under it.
		List<Element> lRuns = new ArrayList<Element>();
		for (int i = 0; i < lRunListe.getLength(); i++)
		{
			lRuns.add((Element)lRunListe.item(i));
		}
		for (int i = 0; i < lRuns.size(); i++)
		{
			if (!"begin".equals(getFldCharType(lRuns.get(i))))
			{
				continue;
			}
			StringBuilder lInstr = new StringBuilder();
			Element lErgebnisRun = null;
			boolean lErgebnis = false;
			int lEnde = -1;
			// Scans forward from begin until end. Runs before separate contribute instruction
			// text, and only the first run after separate is kept as the formatting source. A
			// nested begin stops the scan, so the outer field is left as it is and the inner one
			// is handled when the outer loop reaches it.
			for (int j = i + 1; j < lRuns.size(); j++)
			{
				String lTyp = getFldCharType(lRuns.get(j));
				if ("end".equals(lTyp))
				{
					lEnde = j;
					break;
				}
				if ("begin".equals(lTyp))
				{
					break;
				}
				if ("separate".equals(lTyp))
				{
					lErgebnis = true;
				}
				else if (lErgebnis)
				{
					lErgebnisRun = lErgebnisRun == null ? lRuns.get(j) : lErgebnisRun;
				}
				else
				{
					NodeList lTexte = lRuns.get(j).getElementsByTagNameNS(W_NS, "instrText");
					for (int k = 0; k < lTexte.getLength(); k++)
					{
						lInstr.append(lTexte.item(k).getTextContent());
					}
				}
			}
			// Without a matching end, or when the instruction is not MERGEFIELD (for example
			// PAGE), the field is left unchanged.
			String lName = lEnde < 0 ? null : getFeldname(lInstr.toString());
			if (lName == null)
			{
				continue;
			}
			Element lNeu = textRun(lRuns.get(i).getOwnerDocument(), lErgebnisRun, pSatz.get(lName));
			// The new run goes in before begin, and then begin through end are removed, including
			// the field's old displayed result.
			lRuns.get(i).getParentNode().insertBefore(lNeu, lRuns.get(i));
			for (int j = i; j <= lEnde; j++)
			{
				lRuns.get(j).getParentNode().removeChild(lRuns.get(j));
			}
			// The loop's increment then moves past the removed end run to the next run not yet
			// visited.
			i = lEnde;
		}
	}

	private static String getFldCharType(Element pRun)
	{
		NodeList lFldChars = pRun.getElementsByTagNameNS(W_NS, "fldChar");
		// Only the first fldChar of the run counts; a run without one gives null and is treated as
		// ordinary text.
		return lFldChars.getLength() == 0 ? null : ((Element)lFldChars.item(0)).getAttributeNS(W_NS, "fldCharType");
	}

	/** Ein Run mit dem Text (Formatierung aus dem Run der Vorlage); Zeilenumbrüche werden zu w:br. */
	private static Element textRun(Document pDocument, Element pRunVorlage, String pText)
	{
		Element lRun = pDocument.createElementNS(W_NS, "w:r");
		if (pRunVorlage != null)
		{
			NodeList lRPr = pRunVorlage.getElementsByTagNameNS(W_NS, "rPr");
			if (lRPr.getLength() > 0)
			{
				lRun.appendChild(lRPr.item(0).cloneNode(true));
			}
		}
		// The limit -1 keeps empty lines. For example, a, empty line, b gives three w:t elements
		// with two w:br between them; null text gives a single empty w:t.
		String[] lZeilen = (pText == null ? "" : pText).split("\r\n|\r|\n", -1);
		for (int i = 0; i < lZeilen.length; i++)
		{
			if (i > 0)
			{
				lRun.appendChild(pDocument.createElementNS(W_NS, "w:br"));
			}
			Element lText = pDocument.createElementNS(W_NS, "w:t");
			// Preserve keeps leading and trailing spaces of the value, which Word would otherwise
			// drop.
			lText.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");
			lText.setTextContent(lZeilen[i]);
			lRun.appendChild(lText);
		}
		return lRun;
	}

	private static Map<String, byte[]> readZip(File pDatei) throws Exception
	{
		// LinkedHashMap keeps the entry order, so writeZip writes parts in the order they were
		// read; a repeated entry name keeps only its last content.
		Map<String, byte[]> lTeile = new java.util.LinkedHashMap<String, byte[]>();
		try (ZipInputStream lZip = new ZipInputStream(new FileInputStream(pDatei)))
		{
			ZipEntry lEintrag;
			while ((lEintrag = lZip.getNextEntry()) != null)
			{
				lTeile.put(lEintrag.getName(), lZip.readAllBytes());
			}
		}
		return lTeile;
	}

	private static void writeZip(File pDatei, Map<String, byte[]> pTeile) throws Exception
	{
		// Each part gets a fresh ZipEntry with default settings; only names and contents carry
		// over from the original package.
		try (OutputStream lOut = new FileOutputStream(pDatei); ZipOutputStream lZip = new ZipOutputStream(lOut))
		{
			for (Map.Entry<String, byte[]> lTeil : pTeile.entrySet())
			{
				lZip.putNextEntry(new ZipEntry(lTeil.getKey()));
				lZip.write(lTeil.getValue());
				lZip.closeEntry();
			}
		}
	}
}
