/*
 * Read-only view of the signed-in user of a connection: id, Handzeichen (written as last user by
 * UpdateDefinition), current and permitted Mandanten, mail flag, name and business contact data.
 */
package dan.database;

import dan.stammdaten.businessObjects.Anrede;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Titel;

import java.util.ArrayList;

/**
 * Der angemeldete Benutzer einer Verbindung.
 */
public interface User
{
	Long getId();

	String getHandzeichen();

	Mandant getCurrentMandant();

	/** Mandanten, in denen der Benutzer arbeiten darf */
	ArrayList<Mandant> getErlaubteMandanten();

	Boolean getHasNeueMail();

	Anrede getAnrede();

	Titel getTitel();

	String getVorname();

	String getNachname();

	String getEmail();

	String getTelefonDienstlich();

	String getHandyDienstlich();

	String getFaxDienstlich();
}
