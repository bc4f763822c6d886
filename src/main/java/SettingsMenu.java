/*
 * Holds the settings screen's state in static fields, paints it, changes it from key codes, and
 * stores it as a six-character record in the "setting" record store. drawSettings reads
 * selectedItem and the six setting fields to paint one row per setting: label, left arrow, value,
 * right arrow. handleKey moves the selection, keeps values within fixed ranges, and sets
 * AppState.nextScreen and screenState to leave the screen. loadSettings and saveSettings turn the
 * fields into digit characters and back through accessRecordStore, which returns either record
 * contents or a status string. activate sends an SMS built from partnerId, the screen size and
 * buildDeviceId, and on success stores the ID and sets AppState.activated.
 */
import java.io.DataInputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SettingsMenu {
	/**
	 * Prefix of every device ID from buildDeviceId; activate strips these two characters again
	 * when building the SMS text.
	 */
	public static String activationKeyCode = "10";
	/**
	 * Sent inside the activation SMS; loadPartnerId replaces it with the contents of /partner.id,
	 * or resets it to "00" on failure.
	 */
	public static String partnerId = "00";
	/**
	 * Row index 0..5 highlighted by drawSettings; handleKey can push it above 5, and drawSettings
	 * pulls it back to 5 on the next paint.
	 */
	private static int selectedItem = 0;
	/**
	 * Kept in -1..1 by handleKey; saveSettings stores it as '0'..'2' by adding 49.
	 */
	public static int fontSize      = 0;
	/**
	 * This field and iButtonsEnabled toggle between 0 and 1, wrapping in either direction;
	 * drawSettings shows no value text for any other number.
	 */
	public static int dButtonsEnabled = 1;
	public static int iButtonsEnabled = 0;
	/**
	 * Kept in 1..2 by handleKey and drawn as "x1" or "x2".
	 */
	public static int multiplier = 2;
	public static int speed = 0;
	public static int soundVolume = 4;

	public SettingsMenu() {
	}
	/**
	 * Rows follow selectedItem order and start 4 pixels below and 8 right of
	 * AppState.menuPosition, each one font height below the last; the selected label is yellow,
	 * other labels light grey, arrows blue.
	 */
	public static void drawSettings(Graphics g){
		Font fnt = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		g.setFont(fnt);
		g.setColor(236,218,0); //yellow
		// Reading the colour back after setColor yields the packed RGB int, so each later colour
		// switch is a single call.
		int colorYellow = g.getColor();
		g.setColor(17,151,216);  //blue
		int colorBlue   = g.getColor();
		g.setColor(220,220,220);  //light grey
		int colorWhite  = g.getColor();
		// The clamped value also sticks, so later key handling acts on row 5.
		if (selectedItem > 5){
			selectedItem = 5;
		}
		int posX = AppState.menuPosition[0] + 8;
		int posY = AppState.menuPosition[1] + 4;

		//zoom
		g.setColor(colorWhite);
		if (selectedItem == 0){
			g.setColor(colorYellow);
		}
		g.drawString("\u0423\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0438\u0435:", posX, posY, Graphics.LEFT | Graphics.TOP);
		posX = posX + fnt.stringWidth("\u0423\u0432\u0435\u043b\u0438\u0447\u0435\u043d\u0438\u0435:") + 8;

		g.setColor(colorBlue);
		// Moves to the row's vertical middle so the arrow tips sit on the text's centre line; the
		// value is drawn half a font height up, back at the row top.
		posY = posY + fnt.getHeight()/2;
		int tempY    = posY;
		int tempX    = posX;
		// Left arrow: a triangle 3 pixels wide and 4 tall with its tip at posX; the value starts 8
		// pixels after the tip.
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		g.drawString("x"+Integer.toString(multiplier), posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
		posX = posX + fnt.stringWidth("x"+Integer.toString(multiplier)) + 3;

		g.setColor(colorBlue);
		tempY    = posY;
		// Mirrored right arrow, starting 3 pixels after the value text.
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
		// back from the arrow middle to the next row's top
		posY = tempY - fnt.getHeight()/2 + fnt.getHeight();

		//font
		g.setColor(colorWhite);
		if (selectedItem == 1){
			g.setColor(colorYellow);
		}
		g.drawString("\u0428\u0440\u0438\u0444\u0442:", AppState.menuPosition[0] + 8, posY, Graphics.LEFT | Graphics.TOP);
		posX = AppState.menuPosition[0] + 8 + fnt.stringWidth("\u0428\u0440\u0438\u0444\u0442:") + 8;

		g.setColor(colorBlue);
		posY = posY + fnt.getHeight()/2;
		tempY    = posY;
		tempX    = posX;
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		// Only -1, 0 and 1 have text; any other value draws nothing, so the right arrow follows
		// directly at the value position.
		switch (fontSize){
			case 1: {
				g.drawString("\u0431\u043e\u043b\u044c\u0448\u0435", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u0431\u043e\u043b\u044c\u0448\u0435") + 3;
				break;
			}

			case 0: {
				g.drawString("\u043d\u043e\u0440\u043c\u0430\u043b.", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u043d\u043e\u0440\u043c\u0430\u043b.") + 3;
				break;
			}
			case -1: {
				g.drawString("\u043c\u0435\u043d\u044c\u0448\u0435", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u043c\u0435\u043d\u044c\u0448\u0435") + 3;
				break;
			}
		}

		g.setColor(colorBlue);
		tempY    = posY;
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
		// With a 14-pixel font and a row top at 40, the arrows sit at y=47, the value at 47-7=40,
		// and the next row starts at 47-7+14=54.
		posY = tempY - fnt.getHeight()/2 + fnt.getHeight();

		//speed
		g.setColor(colorWhite);
		if (selectedItem == 2){
			g.setColor(colorYellow);
		}
		g.drawString("\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c:", AppState.menuPosition[0] + 8, posY, Graphics.LEFT | Graphics.TOP);
		posX = AppState.menuPosition[0] + 8 + fnt.stringWidth("\u0421\u043a\u043e\u0440\u043e\u0441\u0442\u044c:") + 8;

		g.setColor(colorBlue);
		posY = posY + fnt.getHeight()/2;
		tempY    = posY;
		tempX    = posX;
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		// Zero speed is shown as the letter "A" rather than 0.
		if (speed == 0){
			g.drawString("A", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
			posX = posX + fnt.stringWidth("A") + 3;
		}else{
			g.drawString(Integer.toString(speed), posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
			posX = posX + fnt.stringWidth(Integer.toString(speed)) + 3;
		}

		g.setColor(colorBlue);
		tempY    = posY;
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
		posY = tempY - fnt.getHeight()/2 + fnt.getHeight();

		//sound
		g.setColor(colorWhite);
		if (selectedItem == 3){
			g.setColor(colorYellow);
		}
		g.drawString("\u0417\u0432\u0443\u043a (\u0433\u0440):", AppState.menuPosition[0] + 8, posY, Graphics.LEFT | Graphics.TOP);
		posX = AppState.menuPosition[0] + 8 + fnt.stringWidth("\u0417\u0432\u0443\u043a (\u0433\u0440):") + 8;

		g.setColor(colorBlue);
		posY = posY + fnt.getHeight()/2;
		tempY    = posY;
		tempX    = posX;
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		// Zero volume is shown as a word rather than the digit.
		if (soundVolume == 0){
			g.drawString("\u0432\u044b\u043a\u043b", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
			posX = posX + fnt.stringWidth("\u0432\u044b\u043a\u043b") + 3;
		}else{
			g.drawString(Integer.toString(soundVolume), posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
			posX = posX + fnt.stringWidth(Integer.toString(soundVolume)) + 3;
		}

		g.setColor(colorBlue);
		tempY    = posY;
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
		posY = tempY - fnt.getHeight()/2 + fnt.getHeight();

		g.setColor(colorWhite);
		if (selectedItem == 4){
			g.setColor(colorYellow);
		}
		g.drawString("\u0414.\u041a\u043d\u043e\u043f\u043a\u0438:", AppState.menuPosition[0] + 8, posY, Graphics.LEFT | Graphics.TOP);
		posX = AppState.menuPosition[0] + 8 + fnt.stringWidth("\u0414.\u041a\u043d\u043e\u043f\u043a\u0438:") + 8;

		g.setColor(colorBlue);
		posY = posY + fnt.getHeight()/2;
		tempY    = posY;
		tempX    = posX;
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		switch (dButtonsEnabled){
			case 1: {
				g.drawString("\u0432\u043a\u043b.", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u0432\u043a\u043b.") + 3;
				break;
			}
			case 0: {
				g.drawString("\u043e\u0442\u043a\u043b.", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u043e\u0442\u043a\u043b.") + 3;
				break;
			}
		}

		g.setColor(colorBlue);
		tempY    = posY;
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
		posY = tempY - fnt.getHeight()/2 + fnt.getHeight();

		g.setColor(colorWhite);
		if (selectedItem == 5){
			g.setColor(colorYellow);
		}
		g.drawString("\u0418.\u041a\u043d\u043e\u043f\u043a\u0438:", AppState.menuPosition[0] + 8, posY, Graphics.LEFT | Graphics.TOP);
		posX = AppState.menuPosition[0] + 8 + fnt.stringWidth("\u0418.\u041a\u043d\u043e\u043f\u043a\u0438:") + 8;

		g.setColor(colorBlue);
		posY = posY + fnt.getHeight()/2;
		tempY    = posY;
		tempX    = posX;
		g.drawLine(posX, posY, posX+3, posY-2);
		g.drawLine(posX, posY, posX+3, posY+2);
		g.drawLine(posX+3, posY-2, posX+3, posY+2);
		posX = tempX + 8;
		posY = tempY;

		g.setColor(colorWhite);
		switch (iButtonsEnabled){
			case 1: {
				g.drawString("\u0432\u043a\u043b.", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u0432\u043a\u043b.") + 3;
				break;
			}
			case 0: {
				g.drawString("\u043e\u0442\u043a\u043b.", posX, posY - fnt.getHeight()/2, Graphics.LEFT | Graphics.TOP);
				posX = posX + fnt.stringWidth("\u043e\u0442\u043a\u043b.") + 3;
				break;
			}
		}

		g.setColor(colorBlue);
		g.drawLine(posX+3, posY, posX, posY-2);
		g.drawLine(posX+3, posY, posX, posY+2);
		g.drawLine(posX, posY-2, posX, posY+2);
	}
	/**
	 * Key codes -1 and -2 move the selection, -3 and -4 lower or raise the selected setting, and
	 * -5, -7 and -6 request a screen change. Only the static fields change; nothing is stored
	 * until saveSettings runs.
	 */
	public static void handleKey(int keys){
		if (keys == -1){
			selectedItem--;
			if (selectedItem < 0){
				selectedItem = 0;
			}
		}
		if (keys == -2){
			// No upper bound here; until drawSettings clamps it, a value above 5 matches no case
			// in the -3 and -4 switches.
			selectedItem++;
		}
		if (keys == -3){
			switch (selectedItem){
				case 2: {//speed
					speed--;
					if (speed < 0){
						speed = 0;
					}
					break;
				}
				case 1: {//font
					fontSize--;
					if (fontSize < -1){
						fontSize = -1;
					}
					// Runs after every font step, even when fontSize was already at its limit,
					// passing row 0 of Levels.levelGrid through Levels.formatLevel and
					// Levels.updateLevel.
					Levels.updateLevel(Levels.formatLevel(Levels.levelGrid[0][0]),
									   Levels.levelGrid[0][1],
									   Levels.levelGrid[0][2]);
					break;
				}
				case 0: {//zoom
					multiplier--;
					if (multiplier <= 1){
						multiplier = 1;
					}
					break;
				}
				case 3: {//sound
					soundVolume--;
					if (soundVolume < 0){
						soundVolume = 0;
					}
					break;
				}
				case 4: {
					dButtonsEnabled--;
					// Stepping down from 0 gives 1, so this and the matching step up both just
					// toggle between 0 and 1.
					if (dButtonsEnabled < 0){
						dButtonsEnabled = 1;
					}
					break;
				}
				case 5: {
					iButtonsEnabled--;
					if (iButtonsEnabled < 0){
						iButtonsEnabled = 1;
					}
					break;
				}
			}
		}
		if (keys == -4){
			switch (selectedItem){
				case 2: {//speed
					speed++;
					// speed and soundVolume stop at 9 so each stays one digit when saveSettings
					// writes it as one character.
					if (speed > 9){
						speed = 9;
					}
					break;
				}
				case 1: {//font
					fontSize++;
					if (fontSize > 1){
						fontSize = 1;
					}
					Levels.updateLevel(Levels.formatLevel(Levels.levelGrid[0][0]),
									   Levels.levelGrid[0][1],
									   Levels.levelGrid[0][2]);
					break;
				}
				case 0: {//zoom
					multiplier++;
					if (multiplier > 2){
						multiplier = 2;
					}
					break;
				}
				case 3: {//sound
					soundVolume++;
					if (soundVolume > 9){
						soundVolume = 9;
					}
					break;
				}
				case 4: {
					dButtonsEnabled++;
					if (dButtonsEnabled > 1){
						dButtonsEnabled = 0;
					}
					break;
				}
				case 5: {
					iButtonsEnabled++;
					if (iButtonsEnabled > 1){
						iButtonsEnabled = 0;
					}
					break;
				}
			}
		}
		if (keys == -5 || keys == -7){
			// Levels.screenFor picks the target from AppState.activated; every screen change in
			// this class also sets screenState to 2.
			AppState.nextScreen = Levels.screenFor(AppState.activated);
			AppState.screenState = 2;
		}
		if (keys == -6){
			AppState.nextScreen = "set_help";
			AppState.screenState = 2;
		}
	}
	public static void loadSettings(){
		String set = accessRecordStore("setting", "", 0, 10).intern();
		int len = set.length();
		// Short results such as a bare "OK" are ignored, keeping the current values.
		if (len < 6){
			return;
		}
		// Status strings can be 6 characters or longer, e.g. "ERR:NOREC" on the first run with an
		// empty store, so the prefix is checked before decoding; intern() lets == compare the
		// text.
		if (set.substring(0,4).intern() == "ERR:"){
			return;
		}
		char[] ch = set.toCharArray();
		// Each character minus 48 gives one digit; "201410" gives multiplier 2, fontSize '0'-49 =
		// -1, speed 1, soundVolume 4, dButtonsEnabled 1, iButtonsEnabled 0. Values are not
		// range-checked here.
		multiplier = ch[0]-48;
		fontSize = ch[1]-49;
		speed = ch[2]-48;
		soundVolume = ch[3]-48;
		dButtonsEnabled = ch[4]-48;
		iButtonsEnabled = ch[5]-48;
	}
	/**
	 * One character per setting, fontSize shifted by 49 so -1..1 becomes '0'..'2'; the defaults
	 * give "214410". The store is rewritten and the returned status is discarded.
	 */
	public static void saveSettings(){
		StringBuffer buf = new StringBuffer();
		buf.append((char)(multiplier+48));
		buf.append((char)(fontSize+49));
		buf.append((char)(speed+48));
		buf.append((char)(soundVolume+48));
		buf.append((char)(dButtonsEnabled+48));
		buf.append((char)(iButtonsEnabled+48));
		accessRecordStore("setting", buf.toString(), 1, 10);
		buf.setLength(0);
	}
	/**
	 * Expects "number:text": the part before the first colon is the SMS destination and the rest
	 * leads the message. Without a colon indexOf returns -1 and substring throws.
	 */
	public static void activate(String phoneNumber){
		int k = phoneNumber.indexOf(":");
		String displayNumber = phoneNumber.substring(0, k);
		phoneNumber = phoneNumber.substring(k+1);
		// The message is "text:partnerId:WIDTHXHEIGHT:platform", with substring(2) dropping the
		// two-character key code that buildDeviceId put in front.
		String content = phoneNumber + ":" + partnerId + ":" +
						 Integer.toString(AppState.screenWidth) + "X" + Integer.toString(AppState.screenHeight) +
						 ":" + buildDeviceId(activationKeyCode).substring(2);
		boolean ok = sendSms(displayNumber, content);
		if (ok) {
			// Only after a successful send: the full device ID replaces the "activation" store,
			// level grid rows 0..7 get 1 in column 0, and AppState.activated becomes 1.
			accessRecordStore("activation", buildDeviceId(activationKeyCode), 1, 48);
			for (int i=0; i<8; i++){
				Levels.levelGrid[i][0] = 1;
			}
			AppState.activated = 1;
			AppState.nextScreen = "act_ok";
		} else {
			AppState.nextScreen = "act_er";
		}
		AppState.screenState = 2;
	}
	private static boolean sendSms(String displayNumber, String phoneNumber) {
		MessageConnection mc = null;
		TextMessage msg;
		boolean ok;
		try {
			mc = (MessageConnection) Connector.open("sms://" + displayNumber);
			msg = (TextMessage) mc.newMessage(MessageConnection.TEXT_MESSAGE);
			msg.setPayloadText(phoneNumber);
			mc.send(msg); // might throw exceptions...
			mc.close();
			ok = true;
		} catch (Exception ex) {
			ok = false;
		} finally {
			if (mc != null) try { mc.close(); } catch (Exception ex) {}
		}
		return ok;
	}
	/**
	 * textString 1 rewrites the store with msgStr and returns "OK:SAVE"; 0 reads, returning the
	 * record's contents on success; failures return strings starting with "ERR:". Other textString
	 * values only return "OK" or an open error. maxLengthString sizes the read buffer.
	 */
	public static String accessRecordStore(String recordStoreName,String msgStr,int textString,int maxLengthString){
		RecordStore recordStore = null;
		String errorText = "OK";
		String crack = "";
		byte[] msg = msgStr.getBytes();
		// Deleting the store first makes the write leave exactly one record, with ID 1 in the
		// fresh store; a missing store throws and is ignored.
		if (textString == 1) {
			try {
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception ex) {
			}
		}
		try {
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
		} catch (RecordStoreNotFoundException ex) {
			errorText = "ERR:NORMS";
		} catch (RecordStoreException ex) {
			errorText = "ERR:OPEN";
		}
		// A non-empty MIDlet-2 value in the manifest replaces any status with "ERR:CRACK", which
		// skips both the read and the write below.
		crack = readManifestAttribute("MIDlet-2:").intern();
		if (crack != "") {
			errorText = "ERR:CRACK";
		}
		if (textString == 0 && errorText.intern() == "OK") {
			byte[] recData = new byte[maxLengthString];
			int len;
			try {
				// Reads the record whose ID equals the record count, 1 after a write; an empty
				// store gives ID 0 and InvalidRecordIDException, so "ERR:NOREC". A record longer
				// than the buffer raises ArrayIndexOutOfBoundsException.
				len = recordStore.getRecord(recordStore.getNumRecords(), recData, 0);
				int i;
				// on success the record contents are returned instead of a status
				errorText = "";
				for (i=0; i<len; i++){
					// Each byte becomes one char with no charset decoding.
					errorText = errorText + (char)recData[i];
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				errorText = "ERR:LEN>" + Integer.toString(maxLengthString);
			} catch (InvalidRecordIDException ex) {
				errorText = "ERR:NOREC";
			} catch (RecordStoreException ex) {
				errorText = "ERR:*";
			}
		}
		if (textString == 1 && errorText.intern() == "OK") {
			try {
				recordStore.addRecord(msg, 0, msg.length);
				errorText = "OK:SAVE";
			} catch (RecordStoreFullException ex) {
				errorText = "ERR:LEN";
			} catch (RecordStoreException ex) {
				errorText = "ERR:*";
			}
		}
		// Closed whenever opening succeeded; a close failure replaces the earlier status.
		if (recordStore != null) {
			try {
				recordStore.closeRecordStore();
			} catch (RecordStoreException ex) {
				errorText = "ERR:CLOSE";
			}
		}
		return errorText;
	}
	/**
	 * Returns a two-character key code followed by the upper-case letters and digits of the
	 * microedition.platform property, capped at 40 characters; for "Ab12-XY" and key "10" it
	 * returns "10A12XY".
	 */
	public static String buildDeviceId(String keyCode ) {
		String platform, com, com1, keyCodeSms;
		StringBuffer digPlatform = new StringBuffer();
		// A one-character key code gets a leading zero so callers can drop exactly two characters;
		// longer codes are used unchanged.
		if (keyCode.length()==1){
			keyCodeSms = "0" + keyCode;
		} else {
			keyCodeSms = keyCode;
		}
		platform = System.getProperty("microedition.platform");
		char[] ch = platform.toCharArray();
		for (int i=0; i<platform.length(); i++){
			if ((ch[i]>='A' && ch[i]<='Z') || (ch[i]>='0' && ch[i]<='9')){
				digPlatform.append(ch[i]);
			}
		}
		if (digPlatform.toString().length() > 40){
			com = digPlatform.toString().substring(0,40);
		} else {
			com = digPlatform.toString();
		}
		// With no usable characters the ID becomes the key code plus "UNKNOWN", e.g. "10UNKNOWN".
		if (digPlatform.toString().length() == 0){
			keyCodeSms = keyCodeSms + "UNKNOWN";
		}
		com1 = keyCodeSms + com;
		return com1;
	}

	/**
	 * Reads /partner.id into partnerId, one char per byte, line breaks included. A missing
	 * resource gives a null stream whose first read throws, which, like any other error, resets
	 * partnerId to "00".
	 */
	public static void loadPartnerId(){
		StringBuffer stringbuffer = new StringBuffer();
		int i;
		DataInputStream datainputstream = new DataInputStream(getDemoclass().getResourceAsStream("/partner.id"));
		try {
			while((i = datainputstream.read()) != -1){
				stringbuffer.append((char)i);
			}
			datainputstream.close();
			partnerId = stringbuffer.toString();
			stringbuffer.setLength(0);
		}
		catch(Exception exception)
		{
			partnerId = "00";
		}
	}

	/**
	 * Returns the value from the last line whose start matches the key, ignoring case, and that is
	 * longer than the key. Lines end at CR or LF and are only checked there, so a final line
	 * without a break is not compared. The value skips the key plus one character and is trimmed:
	 * key "MIDlet-2:" and line "MIDlet-2: X" yield "X". On a read error it prints to standard
	 * error and returns what was found so far.
	 */
	public static String readManifestAttribute(String algoritm)
	{
		String result = "";
		StringBuffer stringbuffer = new StringBuffer();
		int filesOrData;
		DataInputStream datainputstream = new DataInputStream(getDemoclass().getResourceAsStream("/META-INF/MANIFEST.MF"));
		try {
			while((filesOrData = datainputstream.read()) != -1){
				if (filesOrData == 10 || filesOrData == 13){
					if (stringbuffer.toString().length() > algoritm.length()){
						if (stringbuffer.toString().toUpperCase().substring(0, algoritm.length()).intern() == algoritm.toUpperCase().intern()){
							result = stringbuffer.toString().substring(algoritm.length()+1).trim();
						}
					}
					stringbuffer.setLength(0);
					continue;
				}
				// Bytes 192..255 are raised by 848 before becoming chars, e.g. 192 becomes 1040;
				// other bytes stay as they are.
				if (filesOrData >= 192 && filesOrData <= 255){
					filesOrData =  filesOrData + 848;
				}
				stringbuffer.append((char)filesOrData);
			}
		}
		catch(Exception exception)
		{
			System.err.println("ERROR in MANIFEST.MF " + exception);
		}
		return result;
	}

	// class used for resource lookups, loaded by name on first use
	private static Class democlass;

	/**
	 * Loads the class named "SettingsMenu" on the first call and caches it in democlass; its
	 * getResourceAsStream serves the absolute resource paths above.
	 */
	private static Class getDemoclass(){
		if (democlass == null){
			democlass = loadClass("SettingsMenu");
		}
		return democlass;
	}
	/**
	 * Wraps ClassNotFoundException in a NoClassDefFoundError with the same message, so callers
	 * need no checked-exception handling.
	 */
	private static Class loadClass(String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classnotfoundexception)
		{
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}
}
