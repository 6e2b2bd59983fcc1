/*
 * Marks a resident's dependent records as touched. save() first passes the resident and the
 * reservation flag to Bewohner.updateBewohnerBewerber, then writes one shared current time into
 * the ZZ timestamp column of eight tables keyed by the resident id. Six of these updates go
 * through UpdateDefinition. CLIENT_BETREUER and CLIENT_KOSTENTRAEG are updated with hand-built SQL
 * that also sets the last user and the normal timestamp.
 */
package dan.stammdaten.businessObjects;

import dan.application.Application;
import dan.database.ColumnNames;
import dan.database.DanConnection;
import dan.database.TableNames;
import dan.database.UpdateDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.database.implementation.SQLKeyWords;
import dan.util.DanDate;
import dan.util.Uhr;

class UpdateBewohnerBewerberZZTimestamp implements Transaction,
		ColumnNames, TableNames, SQLKeyWords {
	/**
	 * The resident whose id selects the rows in every update that save() issues.
	 */
	private final Bewohner iBewohner;
	
	/**
	 * Passed unchanged as the third argument to Bewohner.updateBewohnerBewerber.
	 */
	private final boolean iReservierungVorhanden;

	public UpdateBewohnerBewerberZZTimestamp(Bewohner pBewohner, boolean pReservierungVorhanden) {
		iBewohner = pBewohner;
		iReservierungVorhanden = pReservierungVorhanden;
	}

	@Override
	public void rollback() throws Exception {
	}

	@Override
	public Object save() throws Exception {
		/*
		 * Die Bewohnerdaten werden nicht geändert, sondern nur der ZZ-Timestamp
		 * auf jeweils Uhr.getTime() gesetzt
		 */

		// Setzen des zz-Felder auf den aktuellen Zeitpunkt

		Bewohner.updateBewohnerBewerber(iBewohner, true, iReservierungVorhanden);

		DatabaseFormatter format = BusinessObjectUtil.getFormat();
		// Read once so that every table receives the same instant. Reading the clock per statement
		// could leave the related rows a few milliseconds apart.
		DanDate sysdate = Uhr.getTime();
		UpdateDefinition update = null;

		// CLAE: Arztbezogene Angehörigenverhältnisse
		update = new UpdateDefinition(ArztBeziehung.class);
		update.setValue("CLAE_ZZ_TIMESTAMP", sysdate);
		// The where clause is plain SQL text built from the formatted resident id. Each block
		// below repeats this pattern with its own column prefix.
		update.setWhereClause("CLAE_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// CLAN: Alle Angehörigenverhältnisse
		update = new UpdateDefinition(AngehoerigenBeziehung.class);
		update.setValue("CLAN_ZZ_TIMESTAMP", sysdate);
		update.setWhereClause("CLAN_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// CLBT: Clientzugeordnete Betreuer
		DanConnection danConnection = Application.getInstance()
				.getDanConnection();
		// The current user's Handzeichen is formatted against the PERS_HANDZEICHEN column
		// description of Mitarbeiter. The resulting literal is reused in both hand-built
		// statements below.
		String userString = format.formatString(danConnection.getCurrentUser()
				.getHandzeichen(), BusinessObject.getTableDescription(
				Mitarbeiter.class).getColumn("PERS_HANDZEICHEN"));

		// Unlike the UpdateDefinition blocks, this statement also sets CLBT_LAST_USER and
		// CLBT_TIMESTAMP explicitly. Both timestamp columns get the same sysdate.
		String updateString = " UPDATE CLIENT_BETREUER SET "
				+ "CLBT_ZZ_TIMESTAMP" + " = "
				+ format.formatTimestamp(sysdate) + ", " + "CLBT_LAST_USER"
				+ " = " + userString + "," + "CLBT_TIMESTAMP" + " = "
				+ format.formatTimestamp(sysdate) + " WHERE " + "CLBT_PERSCLIENT_ID"
				+ " = " + format.formatLong(iBewohner.getId());
		// Runs directly on the application's DanConnection instead of through UpdateDefinition.
		danConnection.executeUpdate(updateString);

		// CLKO: Clientzugeordnete Kostenträger
		updateString = " UPDATE CLIENT_KOSTENTRAEG SET " + "CLKO_ZZ_TIMESTAMP"
				+ " = " + format.formatTimestamp(sysdate) + ", "
				+ "CLKO_LAST_USER" + " = " + userString + "," + "CLKO_TIMESTAMP" + " = "
				+ format.formatTimestamp(sysdate) + " WHERE " + "CLKO_PERSCLIENT_ID"
				+ " = " + format.formatLong(iBewohner.getId());
		danConnection.executeUpdate(updateString);

		// CLEI: Eigentum von Bewohnern
		update = new UpdateDefinition(Eigentum.class);
		update.setValue("CLEI_ZZ_TIMESTAMP", sysdate);
		update.setWhereClause("CLEI_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// CLLE: Leihvorgänge bei Bewohnern
		update = new UpdateDefinition(Leihvorgang.class);
		update.setValue("CLLE_ZZ_TIMESTAMP", sysdate);
		update.setWhereClause("CLLE_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// PFLH: Historie der Pflegestufen
		update = new UpdateDefinition(Pflegestufenhistorie.class);
		update.setValue("PFLH_ZZ_TIMESTAMP", sysdate);
		update.setWhereClause("PFLH_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// CLSA: Sonstige Adressen
		update = new UpdateDefinition(SonstigeAdressenBeziehung.class);
		update.setValue("CLSA_ZZ_TIMESTAMP", sysdate);
		update.setWhereClause("CLSA_PERSCLIENT_ID" + " = "
				+ format.formatLong(iBewohner.getId()));
		update.executeUpdate();

		// The transaction produces no result for its caller.
		return null;
	}

}
