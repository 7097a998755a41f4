/*
 * Records player log entries into a persisted list held by PlayerLogsFile, and turns network
 * status changes into JSON log entries. Every entry goes through saveLog, which drops the entry
 * unless player config enables logging or the entry is tagged "NetworkRecovery". It then loads the
 * current list, appends one PlayerLog stamped with the current time and writes the whole list
 * back. Exceptions raised while building or saving an entry are caught and logged, not passed to
 * the caller.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.DbMachineLocation;
import net.dravavan.android.imsmediaplayer.common.model.MachineDbLocationBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerConfigBackFile;
import net.dravavan.android.imsmediaplayer.common.model.PlayerLogsFile;
import net.dravavan.android.imsmediaplayer.common.model.config.PlayerConfig;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.NetworkRecoveryStatusLog;
import net.dravavan.android.imsmediaplayer.common.model.network.dravavan.PlayerLog;
import net.dravavan.android.imsmediaplayer.common.settings.PreferencesManager;

import org.joda.time.DateTime;

public class Logging {
	public static int PLAYER_LOG_SENT_MINIMUM_COUNT = 100;


	/**
	 * Builds the recovery record from preferences, the stored machine location and live network
	 * checks. It saves the record with module and method both set to "NetworkRecovery", which lets
	 * it skip the logging-enabled check. The network type is "LAN" when isLanOn sees eth0 up and
	 * "WLAN" otherwise, even when nothing is connected.
	 */
	public static void log(NetworkStatus networkStatus){
		try{
			L.i("networkStatus: "+networkStatus);
			NetworkRecoveryStatusLog networkRecoveryStatusLog = new NetworkRecoveryStatusLog();
			networkRecoveryStatusLog.setMachineName(PreferencesManager.getInstance().getMachineName());
			final DbMachineLocation machineLocation = MachineDbLocationBackFile.getInstance().getDbMachineLocation();
			// Without a stored location, the location ID is left unset.
			if(machineLocation != null){
				networkRecoveryStatusLog.setLocationID((int)machineLocation.getLocationID());
			}
			networkRecoveryStatusLog.setNetworkType(NetworkUtils.isLanOn() ? "LAN" : "WLAN");
			networkRecoveryStatusLog.setNwStatus(networkStatus.getID());
			networkRecoveryStatusLog.setMachineIP(NetworkUtils.getIPAddress(true));
			String JSON = new Gson().toJson(networkRecoveryStatusLog);
			log(JSON, "NetworkRecovery", "NetworkRecovery");
		}catch(Exception e){
			L.i("Error in player logging::" + e.getMessage());
		}
	}

	public static void log(String message, String moduleName, String methodName){
		saveLog(message, moduleName, methodName, null);
	}

	public static void log(String message, String moduleName){
		// The module name goes into the dynamic slot, so TraceHelper supplies the method name and
		// the recovery check sees a null module and method. Entries saved this way are kept only
		// when logging is enabled, even if the module is "NetworkRecovery".
		saveLog(message, null, null, moduleName);
	}

	// save log with method as dynamic
	private static void saveLog(String message, String moduleName, String methodName, String moduleNameDynamic){
		try{
			if(!isItNetworkRecoveryLog(moduleName, methodName) && !isLoggingEnabled()) {
				L.i("Neither it is a networking recovery log nor logging enabled");
				return;
			}

			// A missing list starts a new one. The full list is written back each time, so it
			// grows by one entry per saved log.
			List<PlayerLog> playerLogs = PlayerLogsFile.getInstance().getPlayerLogList();
			if(playerLogs == null) playerLogs = new ArrayList<PlayerLog>();
			PlayerLog playerLog = new PlayerLog();
			if(moduleNameDynamic != null) {
				playerLog.setMethodName(TraceHelper.getMethodName(moduleNameDynamic));
				playerLog.setModuleName(moduleNameDynamic);
			}
			else{
				playerLog.setMethodName(methodName == null ? "" : methodName);
				playerLog.setModuleName(moduleName == null ? "" : moduleName);
			}
			playerLog.setLogTimeStamp(DateTime.now());
			playerLog.setLogMessage(message == null ? "" : message);
			playerLogs.add(playerLog);
			PlayerLogsFile.getInstance().setPlayerLogList(playerLogs);
		}catch(Exception e){
			L.i("error in saving log::" + e.getMessage());
		}
	}

	static boolean isLoggingEnabled(){
		boolean isLoggingModule = false;
		try{
			//Check here normal logging enabled
			PlayerConfig playerConfig =  PlayerConfigBackFile.getInstance().getPlayerConfig();
			if(playerConfig != null && playerConfig.isLogging()) {
				isLoggingModule = true;
			}
			return isLoggingModule;
		}catch(Exception e){
			L.i("Error in getting isLoggingEnabled::"+e.getMessage());
			return false;
		}
	}

	static boolean isItNetworkRecoveryLog(String moduleName, String methodName){
		try{
			boolean isNetworkRecovery = false;
			if((moduleName != null && moduleName.equals("NetworkRecovery")) || (methodName != null && methodName.equals("NetworkRecovery")))
				isNetworkRecovery = true;

			return isNetworkRecovery;
		}catch(Exception e){
			L.i("Error in getting isItNetworkRecoveryLog::"+e.getMessage());
			return false;
		}
	}
}
