/*
 * Hashtable subclass adding no behaviour; null keys or values throw.
 */
package dan.util;

import java.util.Hashtable;

/**
 * Hashtable des Programms.
 */
public class DanHashtable<K, V> extends Hashtable<K, V>
{
	private static final long serialVersionUID = 1L;
}
