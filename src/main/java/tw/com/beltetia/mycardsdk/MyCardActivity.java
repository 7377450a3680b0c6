package tw.com.beltetia.mycardsdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens MyCard's payment page for one order, signed for this device. It is no Android Activity:
 * it opens the page from the Activity it is created with.
 */
public class MyCardActivity {
	Activity act;
	Connection connection = new Connection();
	DeviceInformation deviceInformation;
	
	public MyCardActivity(Activity act){
		this.act = act;
		deviceInformation = new DeviceInformation(act);
	}
	
	public void changeCP_TxID(String CP_TxID){
		connection.CP_TxID = CP_TxID;
	}
	public void changeRealm_ID(String Realm_ID){
		connection.Realm_ID = Realm_ID;
	}
	public void changeRealm_Name(String Realm_Name){
		connection.Realm_Name = Realm_Name;
	}
	public void changeCharacter_ID(String Character_ID){
		connection.Character_ID = Character_ID;
	}
	public void changeCharacter_Name(String Character_Name){
		connection.Character_Name = Character_Name;
	}
	
	/**
	 * The Hash is getSHA1Hash over the request's query, with the company's security key.
	 */
	public void callUniqueTransaction(int amount, String productName){
		String query = "Game_ID=" + Uri.encode(connection.Game_ID) + "&CP_TxID=" + Uri.encode(connection.CP_TxID)
				+ "&Realm_ID=" + Uri.encode(connection.Realm_ID) + "&Realm_Name=" + Uri.encode(connection.Realm_Name)
				+ "&Character_ID=" + Uri.encode(connection.Character_ID) + "&Character_Name=" + Uri.encode(connection.Character_Name)
				+ "&Amount=" + amount + "&Product_Name=" + Uri.encode(productName)
				+ "&Device_ID=" + Uri.encode(deviceInformation.getDeviceID());
		String url = (connection.isTestServer ? "https://test.mycard.example" : "https://www.mycard.example")
				+ "/MyCardPay/?" + query + "&Hash=" + deviceInformation.getSHA1Hash(query, connection.CompanySecurityKey);
		if (connection.showDebugger){
			System.out.println("MyCard request: " + url);
		}
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
