/*
 * Holds the game, realm and character identifiers, company security key, and debug and test-server
 * flags.
 */
package tw.com.beltetia.mycardsdk;

public class Connection {
	String CP_TxID ="";
	String Game_ID ="168";
	String Realm_ID ="";
	String Realm_Name ="";
	String Character_ID ="";
	String Character_Name ="";
	String CompanySecurityKey ="YOUR_COMPANY_SECURITY_KEY";
	Boolean showDebugger = true;
	public Boolean isTestServer = true;
}
