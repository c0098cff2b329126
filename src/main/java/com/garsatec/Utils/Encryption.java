/*
 * AES encryption helpers with Base64 or hex output, plus MD5 digests and hex conversion. The
 * passphrase constructor builds the key from the passphrase bytes and the IV from rawSecretKey.
 * encrypt and encryptAsBase64 use that key, so with the no-arg constructor they have no key to
 * initialise the cipher with. encryptftcws needs no instance state: it derives a 16-byte key from
 * the MD5 of its passphrase and returns upper-case hex. Failures in encryption or hashing return
 * null.
 */
package com.garsatec.Utils;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.iharder.Base64;

public class Encryption {
	public static final String TAG = "smsfwd";

	private Cipher aesCipher;

	private SecretKey secretKey;

	private IvParameterSpec ivParameterSpec;

	private static String CIPHER_ALGORITHM = "AES";

	private static byte[] rawSecretKey = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	public Encryption(String passphrase) {

		// Uses the platform default charset. AES accepts only 16, 24 or 32 key bytes; other
		// lengths make cipher init fail, and encrypt then returns null.
		byte[] passwordKey = passphrase.getBytes();

		secretKey = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);
		ivParameterSpec = new IvParameterSpec(rawSecretKey);

	}
	
	public Encryption() {
		
	}

	public String encryptAsBase64(String clearData) {
		
		 // Returns the Base64 text of the ciphertext; encrypt's null result is passed straight to
		 // Base64.encodeBytes.
		 byte[] encryptedData = encrypt(clearData.getBytes());
	        
		 return Base64.encodeBytes(encryptedData);
	}
	
	public byte[] encrypt(byte[] clearData) {
		
		try {
			 // Block-aligned input uses NoPadding, so the ciphertext has the same length. Other
			 // input is padded to the next multiple of 16, e.g. 20 bytes become 32.
			 if(( clearData.length % 16) == 0)
			 {
			     aesCipher = Cipher.getInstance("AES/CBC/NoPadding");
			 }
			 else
			 {
				 aesCipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
			 }
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
		}

	    try {
	        aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
	    } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
	        return null;
	    }  
	    
	    byte[] encryptedData = null;
	    try {
	        encryptedData = aesCipher.doFinal(clearData);
	    }
	    catch (IllegalBlockSizeException | BadPaddingException e) 
	    {
			 return null;
	    }
	    
	 return encryptedData;

	}


    /**
     * BigInteger with signum 1 reads the digest as positive. toString(16) drops leading zeros, so
     * the loop pads the result back to 32 lowercase hex characters, e.g. a digest starting with
     * byte 0x0a gives 31 digits and gets one "0".
     */
    public String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            byte[] messageDigest = digest.digest(s.getBytes());
            BigInteger number = new BigInteger(1,messageDigest);
        	String md5 = number.toString(16);

            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
        }
        
        return null;
    }
    
    public byte[] md5byte(String s) {
        MessageDigest digest;
        byte[] md5 = null;
        
        try {
            digest = MessageDigest.getInstance("MD5");
            md5 = digest.digest(s.getBytes());

        } catch (NoSuchAlgorithmException e) {
        }
        
        return md5;
    }    
    
    
	public String encryptftcws(byte[] clearData, String passphrase) {
		
    	Cipher aesCipherx = null;
    	SecretKey secretKeyx;
    	IvParameterSpec ivParameterSpecx;
		
    	try {
    		aesCipherx = Cipher.getInstance("AES/CBC/PKCS7Padding");
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
		}

	    try {
			// MD5 always yields 16 bytes, so the key is AES-128 whatever the passphrase length.
			byte[] passwordKey = md5byte(passphrase);
			
			secretKeyx = new SecretKeySpec(passwordKey, CIPHER_ALGORITHM);
			ivParameterSpecx = new IvParameterSpec(rawSecretKey);		    	
	    	
	    	aesCipherx.init(Cipher.ENCRYPT_MODE, secretKeyx, ivParameterSpecx);
	    } catch (InvalidKeyException | InvalidAlgorithmParameterException e) {
	        return null;
	    }
	    
	    byte[] encryptedData = null;
	    try {
	    	encryptedData = aesCipherx.doFinal(clearData);
	    }
	    catch (IllegalBlockSizeException | BadPaddingException e) {
			 return null;
	    }
	    
	  
	 return toHex(encryptedData);

	}
	
	
	private static final String HEX = "0123456789ABCDEF";
	
	public static String toHex(String txt) {
		return toHex(txt.getBytes());
	}

	public static String fromHex(String hex) {
		return new String(toByte(hex));
	}

	/**
	 * Each pair of hex characters becomes one byte, and a trailing odd character is ignored, e.g.
	 * "1F3" gives {0x1F}. "FF" parses as 255, and byteValue turns it into -1.
	 */
	public static byte[] toByte(String hexString) {
		int len = hexString.length() / 2;
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2),
					16).byteValue();
		return result;
	}

	/**
	 * Returns "" for null, so encryptftcws yields "" rather than null when encryption produced
	 * nothing.
	 */
	public static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	/**
	 * Writes the high nibble, then the low one. The mask removes sign extension, so byte -1 (0xFF)
	 * becomes "FF".
	 */
	private static void appendHex(StringBuffer sb, byte b) {
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

}
