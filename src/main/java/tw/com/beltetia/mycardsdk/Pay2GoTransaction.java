/*
 * Holds one transaction record: game id, sequence number, originating game id and its SHA-1
 * signature string.
 */
package tw.com.beltetia.mycardsdk;

public class Pay2GoTransaction {
	String MyGameID ;
	String Pay2go_Seq ;
	String From_GameID;
	String signstring;
	
	public Pay2GoTransaction(String GameID,String pay2go_seq,String fromGameID,String sha1_str){
		MyGameID= GameID;
		Pay2go_Seq = pay2go_seq;
		From_GameID =fromGameID;
		signstring=sha1_str;	
	}
}
