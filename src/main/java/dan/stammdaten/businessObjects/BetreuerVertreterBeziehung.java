package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;

/**
 * Vertretung eines Betreuers: eine Zeile in CLIENT_BETREUER, deren IST_VERTRET_VON_ID auf den
 * vertretenen Betreuer zeigt.
 */
public class BetreuerVertreterBeziehung extends BetreuerBeziehung
{
	public BetreuerVertreterBeziehung()
	{
		super();
	}

	public BetreuerVertreterBeziehung(Long pId)
	{
		super(pId);
	}

	protected BetreuerVertreterBeziehung(BetreuerVertreterBeziehung pBeziehung)
	{
		super(pBeziehung);
	}

	@Override
	public Object clone()
	{
		return new BetreuerVertreterBeziehung(this);
	}

	/** true, wenn der Betreuer beim Bewohner einen Vertreter hat. */
	public static boolean existsBetreuerVertreterBeziehung(Bewohner pBewohner, Betreuer pBetreuer) throws Exception
	{
		DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
		QueryDefinition lQuery = new QueryDefinition(BetreuerBeziehung.class);
		lQuery.setWhereClause(lFormat.formatWhereLong(CLBT_PERSCLIENT_ID, pBewohner) + " AND " + lFormat.formatWhereLong(IST_VERTRET_VON_ID, pBetreuer));
		return !lQuery.executeQuery().isEmpty();
	}
}
