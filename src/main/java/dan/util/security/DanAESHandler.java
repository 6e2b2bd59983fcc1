package dan.util.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Verschlüsselt Texte umkehrbar mit AES (GCM, 128 Bit). Der AES-Schlüssel wird aus dem übergebenen Schlüsseltext per
 * SHA-256 gebildet; das Ergebnis ist Base64 aus Zufalls-IV und Chiffrat.
 */
public final class DanAESHandler
{
	/** Schlüsseltext für Kennwörter, die zum Anmelden mit Schlüssel gespeichert werden */
	public static final String iKeyForDBPW = "DAN-Heimverwaltung/Kennwort";

	private static final String TRANSFORMATION = "AES/GCM/NoPadding";
	private static final int IV_LAENGE = 12;
	private static final int TAG_BITS = 128;

	private static final DanAESHandler INSTANCE = new DanAESHandler();

	private final SecureRandom iRandom = new SecureRandom();

	private DanAESHandler()
	{
	}

	public static DanAESHandler getInstance()
	{
		return INSTANCE;
	}

	private static SecretKeySpec buildKey(String pSchluessel) throws Exception
	{
		byte[] lHash = MessageDigest.getInstance("SHA-256").digest(pSchluessel.getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(lHash, 0, 16, "AES");
	}

	/** @return der verschlüsselte Text (Base64) oder null für null */
	public String encrypt(String pSchluessel, String pText) throws Exception
	{
		if (pText == null)
		{
			return null;
		}
		byte[] lIv = new byte[IV_LAENGE];
		iRandom.nextBytes(lIv);
		Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
		lCipher.init(Cipher.ENCRYPT_MODE, buildKey(pSchluessel), new GCMParameterSpec(TAG_BITS, lIv));
		byte[] lChiffrat = lCipher.doFinal(pText.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LAENGE + lChiffrat.length).put(lIv).put(lChiffrat).array());
	}

	/** @return der entschlüsselte Text oder null für null */
	public String decrypt(String pSchluessel, String pVerschluesselt) throws Exception
	{
		if (pVerschluesselt == null)
		{
			return null;
		}
		byte[] lDaten = Base64.getDecoder().decode(pVerschluesselt);
		Cipher lCipher = Cipher.getInstance(TRANSFORMATION);
		lCipher.init(Cipher.DECRYPT_MODE, buildKey(pSchluessel), new GCMParameterSpec(TAG_BITS, lDaten, 0, IV_LAENGE));
		return new String(lCipher.doFinal(lDaten, IV_LAENGE, lDaten.length - IV_LAENGE), StandardCharsets.UTF_8);
	}
}
