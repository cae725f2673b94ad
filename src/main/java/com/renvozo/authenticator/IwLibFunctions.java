/*
 * Runs the token client's two-step server operations for the Android app and keeps the client's
 * state in a private file. Callers first store inputs such as the PIN, pending code, alias, push
 * token and service rank through static setters, then call startAction. executeAction maps an
 * integer action code to one start or finalize method. Start codes are small numbers, and their
 * finalize codes are mostly the start code times ten, plus 81 and 121. Most steps call
 * UiFunctions.tokenManager and then saveInternalData, which rewrites the data file when the client
 * reports a change. All state is static and shared by every caller, and init creates the client
 * when none exists, configures it and loads the saved data.
 */
package com.renvozo.authenticator;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.renvozo.protocol.TokenClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class IwLibFunctions {

	/**
	 * Set by enableOfflinePin and consumed by generateOfflineOtp through getAndSet(false), so each
	 * preparation allows at most one computeResponse call; getLastOtp also clears it when a new
	 * OTP arrives.
	 */
	public static final AtomicBoolean offlineOtpReady = new AtomicBoolean(false);
	/**
	 * Holds the start code of the last setup step; isActionPending compares finalize codes against
	 * it, e.g. 10 counts as pending only while this holds 1. Nothing in this class writes it.
	 */
	public static final AtomicInteger lastSetupAction = new AtomicInteger(0);
	/**
	 * Sent by finalizePushRegistration; if setPushToken was never called, the empty default is
	 * sent.
	 */
	private static String pushToken = "";
	private static String alias = "";
	/**
	 * The accept or decline answer passed to answerPushActivateCA and to both answerPushOtp
	 * variants.
	 */
	private static boolean acceptPush = false;
	private static String appVersion = "";
	/**
	 * Filled in init from the "renvozo.server" system property, or from its default when the
	 * property is absent.
	 */
	private static String serverUrl = "";
	public static String senderId = "";	
	/**
	 * One value in milliseconds: it is given to the token client and used as both the connect and
	 * read timeout for logo downloads, so 60000 allows up to a minute for each.
	 */
	private static int timeoutMs = 60000;
	/**
	 * SharedPreferences file that readInternalData falls back to, looked up under a key equal to
	 * the data file name.
	 */
	private static String prefsName = "authenticator";
	/**
	 * Private app file holding the client's serialized data; init reads it and saveInternalData
	 * rewrites it.
	 */
	private static String dataFileName = "data";
	
	
	/**
	 * Index of the service that OTP, service name and online-OTP flag calls use; the default 0
	 * selects the first service.
	 */
	private static int serviceRank = 0;
	
	/* Temporary data */
	private static String pendingCode = "";
	/**
	 * Kept between setPin and the finalize step that sends it; most finalize methods reset it to
	 * "" when the server returns an error.
	 */
	static String pin = "";
	/**
	 * Read only by finalizeChangePassword.
	 */
	static String oldPin = "";
	/**
	 * Cached value returned by getLastOtp until the client's result flags report a new OTP.
	 */
	static String lastOtp = "";
	/**
	 * Sent in place of the PIN by the biometric paths (mode 1) and together with the PIN by
	 * finalizeBioKey.
	 */
	private static String bioKey = "";

	public IwLibFunctions() {
	}
	
	
	/**
	 * Like the other start and finalize methods here, it returns the client's code unchanged, with
	 * 0 read as success by the callers' branches. It saves afterwards so that state changed by the
	 * request survives a restart.
	 */
	private static long startPushRegistration (Activity parent){
		long err = UiFunctions.tokenManager.requestPushRegistration();
		UiFunctions.logDebug("iwLibFunctions - PushRegistrationStart - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	private static long finalizePushRegistration(Activity parent) {
		long err = UiFunctions.tokenManager.registerPush(pushToken);
		UiFunctions.logDebug("iwLibFunctions - PushRegistrationFinalize - err " + err);
		saveInternalData(parent);
		return err;
	}
	private static long startPushActivation(Activity parent){
		// Uses the alias set through setAlias; finalizePushActivation must send the same alias.
		long err = UiFunctions.tokenManager.requestPushActivateCa(alias);
		UiFunctions.logDebug("iwLibFunctions - PushActivateStart - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	private static long finalizePushActivation(Activity parent){
		// Sends alias, PIN and acceptPush together, so all three setters need to run before action
		// 90.
		long err = UiFunctions.tokenManager.answerPushActivateCA(alias, pin, acceptPush);
		UiFunctions.logDebug("iwLibFunctions - PushActivateFinalize - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	private static long startPushOtp(Activity parent){
		long err = UiFunctions.tokenManager.requestPushOtp(alias);
		UiFunctions.logDebug("iwLibFunctions - PushOtpStart - err " + err);
		saveInternalData(parent);
		return err;
	}
	

	
	private static long finalizePushOtp(Activity parent){
		// Starts at 1, so when the client call throws, the method still returns a nonzero code and
		// skips saving.
		long err = 1;
		UiFunctions.logDebug("iwLibFunctions - PushOtpFinalize - alias is "+ alias);
		UiFunctions.logDebug("iwLibFunctions - PushOtpFinalize - acceptPush is  "+ acceptPush);
		
		try {
			// The last argument 0 selects the PIN answer; finalizePushOtpExt passes 1 with bioKey
			// instead.
			err = UiFunctions.tokenManager.answerPushOtp(alias, pin, acceptPush,0);
			UiFunctions.logDebug("iwLibFunctions - PushOtpFinalize - err " + err);
			saveInternalData(parent);
		} catch (Exception e) {
			UiFunctions.logDebug("iwLibFunctions - PushOtpFinalize error - Retrying");
			err = 1;
		}

		return err;
	}
	
	/**
	 * Runs for action 121: the same exchange as finalizePushOtp, answered with bioKey in mode 1,
	 * with exceptions turned into code 1.
	 */
	private static long finalizePushOtpExt(Activity parent){
		long err = 1;
		UiFunctions.logDebug("iwLibFunctions - PushOtpFinalizeEXT - alias is "+ alias);
		UiFunctions.logDebug("iwLibFunctions - PushOtpFinalizeEXT - acceptPush is  "+ acceptPush);
		
		try {
			err = UiFunctions.tokenManager.answerPushOtp(alias, bioKey, acceptPush,1);
			UiFunctions.logDebug("iwLibFunctions - PushOtpFinalizeExt - err " + err);
			saveInternalData(parent);
		} catch (Exception e) {
			UiFunctions.logDebug("iwLibFunctions - PushOtpFinalizeExt error - Retrying");
			err = 1;
		}

		return err;
	}

	
	/**
	 * Decodes the file that syncLogos saved, named "logo" plus a number. syncLogos names files by
	 * session id, so passing getServiceIdAt(i) finds the logo of list position i. Returns null
	 * when the file is missing or unreadable, and the error is only logged.
	 */
	public static Bitmap loadLogo(Activity parent, int rank) { 
		 Bitmap bmp = null;
		 FileInputStream fis = null;
	     try {
	         fis = parent.openFileInput(logoFileName(rank));
	         bmp = BitmapFactory.decodeStream(fis);
	     }
	     catch(Exception e) {
	    	 UiFunctions.logException("iwLibFunctions", "cannot load logo : " + e.getMessage(), e);
	     } finally {
	         if (fis != null) {
	             try {
	                 fis.close();
	             } catch (Exception ignored) {
	             }
	         }
	     }
	     return bmp;
	}
	
	public static String getAppVersion() {
		return appVersion;
	}
	
	/**
	 * Returns the file's lines joined without separators. A missing file is created empty first,
	 * so a first run reads "" instead of failing. The SharedPreferences string stored under the
	 * same name is used only when opening or reading throws, and "" is returned when that entry
	 * does not exist.
	 */
	private static String readInternalData(final Activity parent, final String filename) {
		FileInputStream fis = null;
		InputStreamReader inputStreamReader = null;
		// The variable first holds the files-directory path and is later reused as the line
		// buffer.
		String text = new ContextWrapper(parent).getFilesDir().getPath();
		File file = new File(text,filename);
		
		// Creating the file up front keeps openFileInput below from throwing FileNotFoundException
		// on a first run.
		if (!file.exists()){
			try {
				Boolean returnVal = file.createNewFile();
				if (!returnVal){
					UiFunctions.logError("Authenticator Error while creating the new file");
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Reading the file
		BufferedReader bufferedReader = null;
		try {
			fis = parent.openFileInput(filename);
			inputStreamReader = new InputStreamReader(fis);
			bufferedReader = new BufferedReader(inputStreamReader);

			StringBuilder sb = new StringBuilder();
			
			// readLine strips line terminators, so content "ab\ncd" comes back as "abcd".
			while ((text = bufferedReader.readLine()) != null) {
				sb.append(text);
			}

			// The finally block still closes all three streams before this value leaves the
			// method.
			return sb.toString();

		} catch (Exception e) {
			UiFunctions.logException("iwLibFunctions", "cannot load internal data", e);
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (Exception e) {
					UiFunctions.logException("iwLibFunctions", "Exception while closing bufferedReader", e);
				}
			}
			if (inputStreamReader != null) {
				try {
					inputStreamReader.close();
				} catch (Exception e) {
					UiFunctions.logException("iwLibFunctions", "Exception while closing inputStreamReader", e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					UiFunctions.logException("iwLibFunctions", "Exception while closing fileInputStreamReader", e);
				}
			}
		}
		//cannot read file, trying shared_preferences
		SharedPreferences settings = parent.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getString(filename, "");
	}
	
	public static void setServiceRank(final int rank) {
		serviceRank = rank;
	}
	
	/**
	 * Wraps step 1 and the action code in the message Bundle and queues it on the handler's
	 * thread. syncLogos sends negative codes here to report progress.
	 */
	private static void sendActionMessage(int action, final Handler handler) {
		final Message msg = handler.obtainMessage();
		final Bundle bundle = new Bundle();
		bundle.putInt("step", 1);
		bundle.putInt("action", action);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
	
	/**
	 * Only the first call creates a client and sets the device identity. The later settings are
	 * applied again on every call, and then the saved data is loaded. On a first run loadData
	 * receives "".
	 */
	public static void init(final Activity parent) {
		if (UiFunctions.tokenManager == null) {
			UiFunctions.tokenManager = new TokenClient();
			UiFunctions.tokenManager.setDeviceIdentity(getDeviceImei(parent), "_");
		}
		
		
		appVersion = "4.3.0";
		senderId = "YOUR_SENDER_ID";
		// A system property can point the client at another server without changing this code.
		serverUrl = System.getProperty("renvozo.server", "https://www.authserver.example");
		UiFunctions.tokenManager.setBaseUrl(serverUrl);
		UiFunctions.tokenManager.setUserAgent("Android_auth-" + appVersion);
		UiFunctions.tokenManager.setTimeout(timeoutMs);
		UiFunctions.tokenManager.setPushType("firebase");

		// Loaded after the base URL, user agent, timeout and push type are set on the client.
		String data = IwLibFunctions.readInternalData(parent, dataFileName);
		UiFunctions.tokenManager.loadData(data);
		return;
	}
	
	/**
	 * Each call starts a separate ActionThread and returns as soon as it starts, so the calling
	 * thread does not wait for the network.
	 */
	public static void startAction(Activity parent, int action, Handler handler) {
		ActionThread authThread;
		authThread = new ActionThread(parent, action, handler);
		UiFunctions.logDebug("iwLibFunctions - process new thread for action: " + action);
		UiFunctions.logDebug("iwLibFunctions - lastSetup action is: " + lastSetupAction.get());
		authThread.start();
		return;
	}


	public static void setAcceptPush(boolean accept) {
		acceptPush = accept;
	}

	
	public static boolean isNonEmpty(String str) {
		if ((str == null) || (str.length() == 0)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Parses the current service's session id; a non-numeric id makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getServiceId() {
		return Integer.parseInt(UiFunctions.tokenManager.getSessionId(serviceRank));
	}
	
	public static int getServiceIdAt(int rank) {
		return Integer.parseInt(UiFunctions.tokenManager.getSessionId(rank));
	}

	/**
	 * For service i it first posts progress code -1 - i, so three services report -1, -2 and -3.
	 * Its icon is then downloaded unless the service map already links that session id to the same
	 * URL. Each logo is scaled to 128x128 and saved as a private PNG named by session id. A failed
	 * download is logged and the loop moves on, and the method always returns 0.
	 */
	static int syncLogos(Activity parent, Handler handler) {
		for (int i = 0; i < UiFunctions.tokenManager.getServiceCount(); i++) {
			sendActionMessage(-1 - i, handler);//for progress
			String hintUrl = UiFunctions.tokenManager.getServiceIconUrl(i);
			String sessionId = UiFunctions.tokenManager.getSessionId(i);
			// check in cache
			if (UiFunctions.getServiceMap() != null) {
				String correspondingUrl = UiFunctions.getServiceMap().get(sessionId);
				if (correspondingUrl != null && correspondingUrl.equals(hintUrl)) {
					//cache OK, logo unchanged, we do not download it again
					continue;
				}
			}
			// This parse is outside the try block, so a non-numeric session id throws
			// NumberFormatException out of syncLogos.
			String filename = logoFileName(Integer.parseInt(sessionId));
			
			final String source = UiFunctions.tokenManager.getServiceIconUrl(i);
			InputStream is = null;
			FileOutputStream outputStream = null;
			try {
				URL url = new URL(source);
				URLConnection connection = url.openConnection();
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);

				is = connection.getInputStream();
				// If the stream does not decode, decodeStream returns null and createScaledBitmap
				// throws. The catch below logs it before any file is opened, so an older logo file
				// stays in place.
				Bitmap bmp = BitmapFactory.decodeStream(is);
				bmp = Bitmap.createScaledBitmap(bmp, 128, 128, true);
				outputStream = parent.openFileOutput(filename, Context.MODE_PRIVATE);
				// PNG is lossless, so the quality value 100 has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			} catch (Exception e) {
				UiFunctions.logException("iwLibFunctions", "cannot save logo", e);
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Synchronized on the class, so only one action runs at a time among threads sharing this
	 * static state. Start codes: 1 activation, 2 synchronize, 3 upgrade, 4 add service, 5 reset, 6
	 * activation code, 7 change password, 8 online OTP, 9 push activation, 11 push registration,
	 * 12 push OTP, 13 check push, 14 bio key. Finalizers use the code times ten, plus 81 and 121
	 * for the bio-key variants. An unknown code does nothing and returns 0.
	 */
	static synchronized long executeAction(int action, Activity parent, Handler handler) {
		long err = 0;
		if (action == 1) {
			err = IwLibFunctions.startActivation(parent);
		} else if (action == 10) {
			err = IwLibFunctions.finalizeActivation(parent);
		} else if (action == 2) {
			err = IwLibFunctions.startSynchronize(parent);
		} else if (action == 20) {
			// The service map is loaded before synchronizing, so syncLogos can compare icon URLs
			// against it. Message 20 is posted before the network call starts.
			UiFunctions.loadServiceMap();
			sendActionMessage(20, handler);
			long syncErr = IwLibFunctions.finalizeSynchronize(parent);
			
			// logos are only fetched when a PIN was given; the result is reported whatever the PIN
			if (!IwLibFunctions.pin.equals("")) {
				if (syncErr == 0) {
					IwLibFunctions.syncLogos(parent, handler);
				}
			}
			err = syncErr;
		}  else if (action == 6) {
			err = IwLibFunctions.startActivationCode(parent);
		} else if (action == 60) {
			err = IwLibFunctions.finalizeActivationCode(parent);
		} else if (action == 4) {
			err = IwLibFunctions.startAddService(parent);
		} else if (action == 40) {
			err = IwLibFunctions.finalizeAddService(parent);
		} else if (action == 5) {
			err = IwLibFunctions.startReset(parent);
		} else if (action == 50) {
			err = IwLibFunctions.finalizeReset(parent);
		} else if (action == 7) {
			err = IwLibFunctions.startChangePassword(parent);
		} else if (action == 70) {
			err = IwLibFunctions.finalizeChangePassword(parent);
		} else if (action == 3) {
			err = IwLibFunctions.startUpgrade(parent);
		} else if (action == 11) {
			err = IwLibFunctions.startPushRegistration(parent);
		} else if (action == 110) {
			err = IwLibFunctions.finalizePushRegistration(parent);
		} else if (action == 13) {
			err = IwLibFunctions.checkPush(parent);
		} else if (action == 12) {
			err = IwLibFunctions.startPushOtp(parent);
		} else if (action == 120){//PushOTPFinalize
			err = IwLibFunctions.finalizePushOtp(parent);
		} else if (action == 121){//BioOTPFinalize
			err = IwLibFunctions.finalizePushOtpExt(parent);
		} else if (action == 9){
			err = startPushActivation(parent);
		}else if (action == 90){
			err = finalizePushActivation(parent);
		} else if (action == 8){
			err = startOnlineOtp(parent);
		} else if (action == 80){
			err = finalizeOnlineOtp(parent);
		} else if (action == 81){//BioOTPFinalize
			err = finalizeBioOtp(parent);
		} else if (action == 14){//Start Set Biokey
			err = startBioKey(parent);
		} else if (action == 140){//Finalize Set Biokey
			err = finalizeBioKey(parent);
		}
		return err;
	}
	
	/**
	 * Bit 0x02 of the result flags marks a new OTP: flags 3 (binary 11) include it, so the OTP is
	 * fetched and saved, while flags 1 do not, so the cached value returns. Taking a new OTP also
	 * disarms offlineOtpReady.
	 */
	public static String getLastOtp(Activity parent) {
		long resFlags = UiFunctions.tokenManager.getResultFlags();
		if ((resFlags & 0x02) != 0) {
			// If we have a new Otp value
			lastOtp= UiFunctions.tokenManager.getOtp();
			saveInternalData(parent);
			offlineOtpReady.set(false);
		}
		return lastOtp;
	}
	/**
	 * Accepts any non-empty string; the 4-to-6 length and variety rules are applied only by
	 * isValidPin.
	 */
	public static boolean isValidPinLength(String pin){
		if(pin != null && pin.length() > 0){
			return true;
		}
		return false;
	}
	
	public static String getPendingCode() {
		return pendingCode;
	}
	
	/**
	 * Any nonzero result from isRecentOtp, negative ones included, returns true.
	 */
	public static boolean shouldSynchronize(int rank) {
		long check = UiFunctions.tokenManager.isRecentOtp(rank);
		UiFunctions.logDebug("iwLibFunctions - shouldSynchronize for service rank " + rank + " is: " + check);
		if (check != 0)
			return true;
		return false;
	}
	
	/**
	 * Clears the PIN so a new one has to be set before generateOfflineOtp, arms offlineOtpReady
	 * and asks the client to prepare an OTP for the current service. The result is true when
	 * prepareOtp returns a nonzero pin mode.
	 */
	public static boolean enableOfflinePin(Activity parent) {		
		pin = "";
		
		offlineOtpReady.set(true);
		long pinMode = UiFunctions.tokenManager.prepareOtp(IwLibFunctions.serviceRank);
		UiFunctions.logDebug("iwLibFunctions - offline pinMode is " + pinMode);
		
		saveInternalData(parent);
		
		if (pinMode != 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * A PIN needs 4 to 6 characters, at least two distinct values and no character from the
	 * special set. For example "1111" has one distinct value and fails, "1121" passes, and "12#4"
	 * fails on '#'.
	 */
	public static boolean isValidPin(String pinToVerify){
		if(pinToVerify == null || pinToVerify.length() < 4 || pinToVerify.length() > 6){
			return false;
		}
		ArrayList<String> digits = new ArrayList<String>();
		digits.add("0");
		digits.add("1");
		digits.add("2");
		digits.add("3");
		digits.add("4");
		digits.add("5");
		digits.add("6");
		digits.add("7");
		digits.add("8");
		digits.add("9");
		
		//compute the digits variety
		ArrayList<Integer> digitsPresenceArray = new ArrayList<Integer>();
		for(int i = 0; i < pinToVerify.length(); i++){
			// indexOf gives -1 for any non-digit, so all non-digits count together as one value;
			// "aa11" therefore has two distinct values.
			int searchTerm = digits.indexOf(new String(new char[]{pinToVerify.charAt(i)}));
			if(!digitsPresenceArray.contains(searchTerm)){
				digitsPresenceArray.add(searchTerm);
			}
		}
		if(digitsPresenceArray.size() >= 2 && !containsSpecialChar(pinToVerify)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Stops at the first character of the set found anywhere in str, so "12 4" returns true
	 * because of the space.
	 */
	private static boolean containsSpecialChar(String str){
		String searchTerms = "()+ *#$-,.PW";
		char[] charsToSearch = searchTerms.toCharArray();
		
		boolean containsSpecialChar = false;
		for(char c : charsToSearch){
			if(str.indexOf(c) != -1){
				containsSpecialChar = true;
				break;
			}
		}
		return containsSpecialChar;
	}
	
	public static String getServiceName() {
		return UiFunctions.tokenManager.getServiceName(serviceRank);
	}
	
	/**
	 * Returns null unless pin, parent and client are non-null and offlineOtpReady was armed.
	 * Because getAndSet(false) clears the flag atomically, two calls after one enableOfflinePin
	 * give one OTP and then null.
	 */
	public static String generateOfflineOtp(Activity parent) {
		String offlineOtp = null;
		UiFunctions.logDebug("iwLibFunctions - Generating Offline OTP");
		
		if ((IwLibFunctions.pin != null) && (parent != null) && (UiFunctions.tokenManager != null)) {
			if( offlineOtpReady.getAndSet(false)) {
				offlineOtp = UiFunctions.tokenManager.computeResponse(pin);
				UiFunctions.logDebug("iwLibFunctions - Generated offline OTP");
				saveInternalData(parent);
			}
		}
		return offlineOtp;
	}
	
	public static void setPendingCode(String code) {
		pendingCode = code;
	}
	
	/**
	 * These are the start codes. Their finalize counterparts are listed in isFinalizeAction.
	 */
	public static boolean isStartAction(int action) {
		// Code 3 has no finalize counterpart because startUpgrade runs both of its steps itself.
		if (action == 1 || action == 2  || action == 4 || action == 5 
				|| action == 6 || action == 7 || action == 9 || action == 12 
				|| action == 8 || action == 11 || action == 13
				|| action == 14 || action == 3)
			return true;
		return false;
	}
	
	public static int getPushServiceRank() {
		return UiFunctions.tokenManager.getPushServiceIndex();
	}
	
	/**
	 * Clears the client session, then persists it; the file is written only if the client reports
	 * a change.
	 */
	public static void useOtp(Activity activity) {
		UiFunctions.logDebug("iwLibFunctions - use OTP");
		UiFunctions.tokenManager.clearSession();
		saveInternalData(activity);
	}
	
	public static void setAlias(String currentAlias) {
		alias = currentAlias;
	}
	
	/**
	 * Codes 30 and 130 are absent because actions 3 and 13 finish in one step.
	 */
	public static boolean isFinalizeAction(int action) {
		if (action == 10 || action == 20  || action == 40 || action == 50 
				|| action == 60 || action == 70 || action == 90 || action == 110 
				|| action == 120 || action == 80 || action == 140
				|| action == 81 || action == 121)
			return true;
		return false;
	}
	
	public static String getPushAlias() {
		return UiFunctions.tokenManager.getPushAlias();
	}
	
	/**
	 * Replaces a null device id with the literal "IMEI", so setDeviceIdentity in init never
	 * receives null from here.
	 */
	private static String getDeviceImei(final Activity parent) {		
		String imei = ((TelephonyManager)parent.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		if (imei == null) {
			imei = "IMEI";
		}
		return imei;
	}
	
	public static void setPushToken(String aPushToken) {
		pushToken = aPushToken;
	}
	
	/**
	 * Maps each finalize code to the start code that must precede it; 121 and 81 accept the same
	 * start codes, 12 and 8, as 120 and 80 do. Start codes and unknown codes fall through the
	 * switch and return false.
	 */
	public static boolean isActionPending(int action){
		boolean isPending = false;
		switch (action) {
			case 10:
				if(lastSetupAction.get() == 1){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 20:
				if(lastSetupAction.get() == 2){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 40:
				if(lastSetupAction.get() == 4){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 50:
				if(lastSetupAction.get() == 5){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 60:
				if(lastSetupAction.get() == 6){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 70:
				if(lastSetupAction.get() == 7){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 90:
				if(lastSetupAction.get() == 9){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 110:
				if(lastSetupAction.get() == 11){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 120:
				if(lastSetupAction.get() == 12){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 121:
				if(lastSetupAction.get() == 12){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
				
			case 140:
				if(lastSetupAction.get() == 14){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 81:
				if(lastSetupAction.get() == 8){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
			case 80:
				if(lastSetupAction.get() == 8){
					isPending = true;
				} else {
					isPending = false;
				}
				break;
		}
		return isPending;
	}
	
	public static String getPushAction() {
		return UiFunctions.tokenManager.getPushAction();
	}
	
	/**
	 * For example, 7 gives "logo7"; loadLogo and syncLogos both rely on this one naming rule.
	 */
	private static String logoFileName(int idx) {
		return "logo" + idx;
	}
	
	/**
	 * Writes only when needsSave() reports a change. The file is rewritten whole, not
	 * appended, so it always holds the latest profile data.
	 */
	private static void saveInternalData(final Activity parent) {
		UiFunctions.logDebug("iwLibFunctions - checkData");
		// Only a positive needsSave result writes; zero or a negative value leaves the file
		// untouched.
		if (UiFunctions.tokenManager.needsSave() > 0) {
			String content = "";
			content = UiFunctions.tokenManager.getData(); 
			FileOutputStream outputStream = null;
			try {
				outputStream = parent.openFileOutput(dataFileName, Context.MODE_PRIVATE);
				// getBytes uses the platform default charset, the same one readInternalData's
				// InputStreamReader decodes with.
				outputStream.write(content.getBytes());
			} catch (Exception e) {
				UiFunctions.logException("iwLibFunctions", "cannot save internal data", e);		
			} finally {
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (Exception e) {
						UiFunctions.logException("iwLibFunctions", "Exception while closing file", e);
					}
				}
			}
		} else {
			UiFunctions.logDebug("iwLibFunctions - checkData nothing changed");
		}
	}
	public static void setPin(String aPin) {
		pin = aPin;
	}
	
	/**
	 * Action 13 is a single step with no finalize code.
	 */
	private static long checkPush(Activity parent){
		long err = UiFunctions.tokenManager.checkPush();
		UiFunctions.logDebug("iwLibFunctions - checkPush - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	public static String getPushContext() {
		return UiFunctions.tokenManager.getPushContext();
	}
	
	public static void setOldPin(String anOldPin) {
		oldPin = anOldPin;
	}
	
	private static long startOnlineOtp (Activity parent){
		// Requests an OTP for the current service. Either finalizeOnlineOtp (PIN, code 80) or
		// finalizeBioOtp (bio key, code 81) completes it, and both are pending after start code 8.
		long err = UiFunctions.tokenManager.requestOtp(serviceRank);
		UiFunctions.logDebug("iwLibFunctions - online OTP Start - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	public static void setBioKey (String aBiokey){
		bioKey = aBiokey;
		UiFunctions.logDebug("iwLibFunctions - set currentBioKey");
	}
	
	/**
	 * Any value other than 1 counts as not activated.
	 */
	public static boolean isNotActivated() {
		return(UiFunctions.tokenManager.isActivated() != 1);
	}
	
	public static long getPinMode() {
		long pinMode = UiFunctions.tokenManager.getTokenType();
		UiFunctions.logDebug("iwLibFunctions - PIN Mode requested. PIN Mode is: " + pinMode);
		return pinMode;
	}
	

	private static long finalizeOnlineOtp(Activity parent) {
		// Mode 0 sends the PIN; finalizeBioOtp sends bioKey in mode 1.
		long err = UiFunctions.tokenManager.computeOtp(serviceRank, pin, 0);
		UiFunctions.logDebug("iwLibFunctions - online OTP Finalize - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	/**
	 * Returns the client's upgrade flag as a raw number, not a boolean.
	 */
	public static long hasNoPin() {
		long upgradeFlag = UiFunctions.tokenManager.getUpgradeFlag();
		UiFunctions.logDebug("iwLibFunctions - hasNoPin is: " + upgradeFlag);
		return upgradeFlag;
	}
	
	private static long finalizeBioOtp(Activity parent) {
		UiFunctions.logDebug("iwLibFunctions - currentBioKey set");
		long err = UiFunctions.tokenManager.computeOtp(serviceRank, bioKey, 1);
		UiFunctions.logDebug("iwLibFunctions - online OTP Finalize - res " + err);
		saveInternalData(parent);
		return err;
	}
	
	public static long allowOnlineOtp() {
		// The flag is read twice, once for this log line and once for the return value.
		UiFunctions.logDebug("iwUiFunctions - allowOnlineOtp is " + UiFunctions.tokenManager.getOnlineOTPFlag(serviceRank));
		return UiFunctions.tokenManager.getOnlineOTPFlag(serviceRank);
	}
	
	private static long startBioKey(Activity parent){
		long err = UiFunctions.tokenManager.startBiokeySetup();
		UiFunctions.logDebug("iwLibFunctions - Start BioKey - res " + err);
		saveInternalData(parent);
		return err;
	}
	
	private static long finalizeBioKey(Activity parent){
		// Sends both the bio key and the PIN, so setBioKey and setPin both need to run before code
		// 140.
		long err = UiFunctions.tokenManager.confirmBiokeySetup(IwLibFunctions.bioKey, pin);
		UiFunctions.logDebug("iwLibFunctions - Finalize BioKey - res " + err);
		saveInternalData(parent);
		return err;
	}
	
	public static boolean pushShouldSynchronize() {
		return (UiFunctions.tokenManager.hasPushRequest() != 0); 
	}
	
	private static long startActivation(Activity parent){
		long err = UiFunctions.tokenManager.requestActivation(pendingCode);
		UiFunctions.logDebug("iwLibFunctions - activation Start - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	private static long finalizeActivation(Activity parent){
		// The device label is the model, " / " and the upper-cased manufacturer; model M1 from
		// maker acme gives "M1 / ACME".
		long err = UiFunctions.tokenManager.activateDevice(pendingCode, pin, (android.os.Build.MODEL + " / " + android.os.Build.MANUFACTURER.toUpperCase()));
		UiFunctions.logDebug("iwLibFunctions - activation Finalize - err " + err);
		// On failure the PIN is cleared so it is not resent. On success the pending code is
		// cleared, and the service list is reloaded in either case before saving.
		if (err != 0){
			pin = ""; 
		} else {
			pendingCode = "";
		}
		UiFunctions.reloadServices();
		saveInternalData(parent);
		return err;
	}
	private static long startSynchronize(Activity parent){
		long err = UiFunctions.tokenManager.requestSynchro();
		UiFunctions.logDebug("iwLibFunctions - Start synchronize - err " + err);
		saveInternalData(parent);
		return err;
	}
	private static long finalizeSynchronize (Activity parent){
		// Sends the PIN; with an empty PIN, executeAction still reports this result but skips
		// syncLogos.
		long err = UiFunctions.tokenManager.confirmSynchro(pin);
		UiFunctions.logDebug("iwLibFunctions - Finalize synchronize - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	
	private static long startActivationCode(Activity parent){
		// Needs no input; the finalize step reads the new code back through getChallenge.
		long err = UiFunctions.tokenManager.requestActivateTokenBank();
		UiFunctions.logDebug("iwLibFunctions - Start generate activation code - err " + err);
		saveInternalData(parent);
		return err;
	}
	
	/**
	 * On success the new activation code is read through getChallenge and kept in pendingCode. A
	 * null code clears the PIN while err stays 0.
	 */
	private static long finalizeActivationCode (Activity parent){
		long err = UiFunctions.tokenManager.activateTokenBank(pin);
		UiFunctions.logDebug("iwLibFunctions - Finalize generate activation code - err " + err);
		if (err != 0){
			pin = ""; 
		} else {
			String activationCode = UiFunctions.tokenManager.getChallenge();
			saveInternalData(parent);
			if (activationCode == null){
				pin = ""; 
			} else {
				pendingCode = activationCode;
			}
		}
		return err;
	}
	private static long startAddService(Activity parent){
		// Sends the code stored with setPendingCode; confirmAddService must receive the same code
		// together with the PIN.
		long err = UiFunctions.tokenManager.requestAddService(pendingCode);
		UiFunctions.logDebug("iwLibFunctions - Start Add Service - err " + err);
		saveInternalData(parent);
		return err;
	}
	private static long finalizeAddService (Activity parent){
		long err = UiFunctions.tokenManager.confirmAddService(pendingCode, pin);
		UiFunctions.logDebug("iwLibFunctions - Finalize Add Service - err " + err);
		if (err != 0){
			pin = ""; 
		} else {
			pendingCode = "";
		}
		saveInternalData(parent);
		return err;
	}
	private static long startReset(Activity parent){
		// The pending code given here is sent again with the PIN by finalizeReset.
		long err = UiFunctions.tokenManager.requestReset(pendingCode);
		UiFunctions.logDebug("iwLibFunctions - Start Reset/Unlock - err " + err);
		saveInternalData(parent);
		return err;
	}
	private static long finalizeReset(Activity parent){
		long err = UiFunctions.tokenManager.confirmReset(pendingCode, pin);
		UiFunctions.logDebug("iwLibFunctions - Finalize Reset/Unlock - err " + err );
		if (err != 0){
			pin = ""; 
		} else {
			pendingCode = "";
		}
		saveInternalData(parent);
		return err;
	}
	private static long startChangePassword(Activity parent){
		long err = UiFunctions.tokenManager.requestPasswordChange();
		UiFunctions.logDebug("iwLibFunctions - Start change Password - err " + err );
		saveInternalData(parent);
		return err;
	}
	private static long finalizeChangePassword (Activity parent){
		// Sends the old PIN first and the new PIN second. After a failure both fields are cleared.
		long err = UiFunctions.tokenManager.changePassword(oldPin, pin);
		UiFunctions.logDebug("iwLibFunctions - finalize change Password - err " + err );
		saveInternalData(parent);
		if (err != 0){
			pin = ""; 
			oldPin = "";
		} else {
			pin = oldPin;
		}
		return err;
	}
	
	/**
	 * Runs both steps in one action: upgradeDevice is called at once, with the PIN and device id,
	 * only when requestUpgrade returns 0. Data is saved after each step, and the returned code
	 * comes from whichever step ran last.
	 */
	private static long startUpgrade(Activity parent) {
		long err = UiFunctions.tokenManager.requestUpgrade();
		UiFunctions.logDebug("iwLibFunctions - Start upgrade - err " + err);
		saveInternalData(parent);
		if (err == 0) {
			//start de suite
			err = UiFunctions.tokenManager.upgradeDevice(pin, getDeviceImei(parent));
			UiFunctions.logDebug("iwLibFunctions - Finalize upgrade - err " + err);
			saveInternalData(parent);
		}
		return err;
	}
}
