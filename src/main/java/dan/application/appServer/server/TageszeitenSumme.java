package dan.application.appServer.server;

/**
 * Summe der Werte einer Tageszeit, die der Applikationsserver je Bewohner mitliefert. Auf diesem Rechner gibt es
 * keinen Applikationsserver; der Bewohner führt die Summen nur mit.
 */
public class TageszeitenSumme {
}
