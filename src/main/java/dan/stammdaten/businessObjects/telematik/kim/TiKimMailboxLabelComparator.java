/*
 * Orders TiKimMailbox objects by getLabel through DanUtil.compareString with true as third
 * argument, which the class comment describes as ignoring case.
 */
package dan.stammdaten.businessObjects.telematik.kim;

import dan.util.DanUtil;

import java.util.Comparator;

/**
 * Sortiert KIM-Postfaecher nach ihrer Bezeichnung (LABEL), ohne Gross-/Kleinschreibung.
 */
public class TiKimMailboxLabelComparator implements Comparator<TiKimMailbox>
{
  @Override
  public int compare(final TiKimMailbox pMailbox1, final TiKimMailbox pMailbox2)
  {
    return DanUtil.compareString(pMailbox1.getLabel(), pMailbox2.getLabel(), true);
  }
}
