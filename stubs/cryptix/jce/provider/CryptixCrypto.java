/*
 * Stand-in for the Cryptix JCE provider, which no registry serves here. The tools only insert it
 * into the provider list; it offers no algorithms.
 */
package cryptix.jce.provider;

import java.security.Provider;

public class CryptixCrypto extends Provider {

	private static final long serialVersionUID = 1L;

	public CryptixCrypto() {
		super("CryptixCrypto", "1.0", "Stand-in for the Cryptix JCE provider");
	}
}
